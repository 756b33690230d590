package com.welbetro;

import android.graphics.drawable.Drawable;

import java.util.Comparator;

/**
 * One installed app in the app manager's list. The natural order is by name, A to Z ignoring
 * case; COMPARE_BY_SIZE puts the largest first and COMPARE_BY_DATE the newest first.
 */
public class PInfo implements Comparable<PInfo> {

	String appname = "";
	String pname = "";
	String versionName = "";
	// APK size in KB, as getApkSize gives it
	long appsize;
	long installdate;
	boolean selected;
	Drawable icon;
	Drawable checked;

	public static final Comparator<PInfo> COMPARE_BY_SIZE = new Comparator<PInfo>() {
		@Override
		public int compare(PInfo one, PInfo other) {
			// The arguments are swapped to put the largest first; Long.compare needs no
			// subtraction that could overflow.
			return Long.compare(other.appsize, one.appsize);
		}
	};

	public static final Comparator<PInfo> COMPARE_BY_DATE = new Comparator<PInfo>() {
		@Override
		public int compare(PInfo one, PInfo other) {
			return Long.compare(other.installdate, one.installdate);
		}
	};

	@Override
	public int compareTo(PInfo other) {
		// Names that differ only in case compare equal, so a stable sort keeps their order.
		return appname.compareToIgnoreCase(other.appname);
	}
}
