/*
 * Holds a shared static Typeface, read by the list adapter and battery panel.
 */
package com.welbetro;

import android.graphics.Typeface;

public class AppSize {

	public long size;
	public static Typeface typeface;

}
