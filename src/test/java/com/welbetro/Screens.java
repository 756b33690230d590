/*
 * Each helper works on Robolectric's main looper. launch runs MainActivity up to resumed. page
 * turns the pager without animation, idles, then finds the fragment. waitUntil keeps the looper
 * and real time moving while the app's own threads work.
 */
package com.welbetro;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.widget.TextView;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;

/** Launches MainActivity, turns its pages and waits on the main looper, for the tests. */
final class Screens {

	private Screens() {
	}

	static MainActivity launch() {
		return Robolectric.setupActivity(MainActivity.class);
	}

	@SuppressWarnings("unchecked")
	static <T extends Fragment> T page(MainActivity activity, int position) {
		activity.pager.setCurrentItem(position, false);
		shadowOf(Looper.getMainLooper()).idle();
		// FragmentPagerAdapter tags each page it adds as android:switcher:<pager id>:<position>,
		// so this finds the page at that position, or null if the pager has not made it.
		return (T) activity.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.pager + ":" + position);
	}

	/** Runs the main looper until done holds; the app's threads post to it. */
	static void waitUntil(BooleanSupplier done, long millis) throws InterruptedException {
		long until = System.currentTimeMillis() + millis;
		while (!done.getAsBoolean() && System.currentTimeMillis() < until) {
			// Advances the looper's clock 10 ms so delayed posts run, then sleeps 10 real ms so
			// background threads can post.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
			Thread.sleep(10);
		}
		// Fails, naming the wait time, if done still does not hold.
		assertTrue("waited " + millis + " ms", done.getAsBoolean());
	}

	static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	static int resource(Drawable drawable) {
		// Robolectric's record of the resource id the drawable was made from, which the tests
		// compare with R.drawable ids.
		return shadowOf(drawable).getCreatedFromResId();
	}
}
