/*
 * Drives the boost. The dashboard's boost button vibrates and starts Loading, whose CacheTask runs
 * behind a progress dialog until the dialog closes. After that, the Glavna that Loading holds
 * carries the cache total, the memory freed and the history count. Device gives the apps, their
 * cache sizes and the browser history first. The running processes come only after Loading exists,
 * because each new ActivityManager adds the app's own process to the list.
 */
package com.welbetro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.ApplicationPackageManager;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Vibrator;
import android.widget.TextView;

import com.welbetro.stubs.Device;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowApplicationPackageManager;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class BoostTest {

	@Test
	public void boostScansKillsAndCountsTheHistory() throws Exception {
		Device.battery(45, 50, 4150, 315);
		Device.app("org.example.notes", "Notes", 1048576, 1000, 250000, false);
		Device.app("org.example.atlas", "Atlas", 1048576, 2000, 4000000, false);
		Device.app("com.android.systemui", "System UI", 1048576, 3000, 70000, true);
		Device.app("com.utilities.totalcare", "Total Care", 1048576, 4000, 0, false);
		Device.history("http://example.org/a", "http://example.org/b");
		MainActivity activity = Screens.launch();

		activity.findViewById(R.id.boostkopce).performClick();
		Vibrator vibrator = (Vibrator) activity.getSystemService(Context.VIBRATOR_SERVICE);
		// The boost button buzzes for 20 ms before starting Loading.
		assertEquals(20, shadowOf(vibrator).getMilliseconds());
		Intent started = shadowOf(activity).getNextStartedActivity();
		assertEquals(Loading.class.getName(), started.getComponent().getClassName());

		// Loading is built from the very intent the button started, and setup takes it through
		// onStart, which starts the scan.
		Loading loading = Robolectric.buildActivity(Loading.class, started).setup().get();
		// the spared ones have the highest pids, so they would be the last asked
		Device.process(301, "org.example.notes", 12000, "org.example.notes");
		Device.process(302, "org.example.atlas", 30000, "org.example.atlas");
		Device.process(303, "com.android.systemui", 9000, "com.android.systemui");
		Device.process(304, "com.utilities.totalcare", 5000, "com.utilities.totalcare");
		Dialog dialog = ShadowDialog.getLatestDialog();
		TextView progress = (TextView) dialog.findViewById(R.id.progress);
		Screens.waitUntil(() -> progress.getText().toString().startsWith("Scanning: "), 10000);
		// The progress line names one package by the last part of its name.
		assertTrue(progress.getText().toString().matches("Scanning: (welbetro|notes|atlas|systemui|totalcare)"));
		Screens.waitUntil(() -> !dialog.isShowing(), 20000);

		Glavna glavna = loading.glavna;
		// The total adds the three non-zero caches, System UI's included, to 30, which is what the
		// total holds when no size comes back, as the second test shows.
		assertEquals(30 + 250000 + 4000000 + 70000, glavna.total);
		ActivityManager manager = (ActivityManager) loading.getSystemService(Context.ACTIVITY_SERVICE);
		// Robolectric records the last package asked to be killed: atlas, the later of the two
		// that were freed.
		assertEquals("org.example.atlas", shadowOf(manager).getBackgroundPackage());
		// Only notes and atlas count toward the freed memory; System UI and Total Care, which have
		// the highest pids, are spared.
		assertEquals(12000 + 30000, glavna.totalramfreed);
		// The history count follows the two URLs that history gave.
		assertEquals(2 * 18, glavna.browsercount);
		// The boost leaves a file named test.txt in the app's files dir.
		assertTrue(loading.getFileStreamPath("test.txt").exists());
		assertFalse(dialog.isShowing());
	}

	/** A phone that refuses the size query, as Android 8 and later do for this app. */
	@Implements(value = ApplicationPackageManager.class, isInAndroidSdk = false)
	public static class SizeRefusingPackageManager extends ShadowApplicationPackageManager {
		@Implementation
		@Override
		protected void getPackageSizeInfoAsUser(String packageName, int userId, Object observer) {
			// Every size query throws, whichever package it names.
			throw new UnsupportedOperationException("getPackageSizeInfo");
		}
	}

	@Test
	@Config(shadows = SizeRefusingPackageManager.class)
	public void boostEndsWhenTheSizeQueryIsRefused() throws Exception {
		Device.battery(45, 50, 4150, 315);
		Device.app("org.example.notes", "Notes", 1048576, 1000, 250000, false);
		Device.app("org.example.atlas", "Atlas", 1048576, 2000, 4000000, false);
		Device.history("http://example.org/a");

		// Built without the dashboard or an intent, since Loading starts the boost on its own.
		Loading loading = Robolectric.buildActivity(Loading.class).setup().get();
		Dialog dialog = ShadowDialog.getLatestDialog();
		Screens.waitUntil(() -> !dialog.isShowing(), 20000);
		// With every size query refused, the dialog still closes and the total stays at 30.
		assertEquals(30, loading.glavna.total);
	}
}
