/*
 * Checks the dashboard, page 0, through what MainActivity shows on launch. That covers the storage
 * gauges and free-space text from the StatFs figures Device registers, the battery texts and
 * image, and the RAM and CPU needles, which background threads turn by giving them a rotation
 * matrix. Setup gives every test a battery and a 4000 MB /data partition with 200 MB free.
 */
package com.welbetro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.Matrix;
import android.os.Environment;
import android.widget.ImageView;

import com.welbetro.stubs.Device;

import java.io.File;
import java.nio.file.Files;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowEnvironment;

/** The dashboard: storage, battery and the two needles. */
@RunWith(RobolectricTestRunner.class)
public class GlavnaTest {

	@Before
	public void phone() {
		Device.battery(45, 50, 4150, 315);
		Device.internal(4000, 200);
	}

	@Test
	public void storageGaugesShowTheUsedShare() {
		// 8000 MB with 2000 free is 75 % used.
		Device.sdCard(8000, 2000);
		MainActivity activity = Screens.launch();

		// 75 % of the card used, 95 % of /data
		assertEquals(R.drawable.space70, Screens.resource(((ImageView) activity.findViewById(R.id.sdcardstoragevalue)).getDrawable()));
		assertEquals(R.drawable.space90, Screens.resource(((ImageView) activity.findViewById(R.id.internalstoragevalue)).getDrawable()));
		assertEquals("Free 200 of 4000 Mb", Screens.text(activity, R.id.internalfree));
	}

	@Test
	public void unmountedCardSaysSo() {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_UNMOUNTED);
		MainActivity activity = Screens.launch();

		assertEquals("SD Card Unmounted", Screens.text(activity, R.id.sdfree));
		// An unmounted card shows the lowest gauge image.
		assertEquals(R.drawable.space10, Screens.resource(((ImageView) activity.findViewById(R.id.sdcardstoragevalue)).getDrawable()));
	}

	@Test
	public void batteryShowsLevelVoltsDegreesAndImage() {
		Device.battery(3, 100, 3780, 251);
		MainActivity activity = Screens.launch();

		// 3780 mV shows as 3.78 V, and 251 tenths as 25 C.
		assertEquals("3 %", Screens.text(activity, R.id.batterypercentage));
		assertEquals("3.78 V", Screens.text(activity, R.id.voltagevalue));
		assertEquals("25 C", Screens.text(activity, R.id.tempvalue));
		// The battery picture is the view's background, not its image drawable, and at 3 % it is
		// the 5 image.
		assertEquals(R.drawable.battery5, Screens.resource(activity.findViewById(R.id.batteryimgview).getBackground()));
	}

	@Test
	public void ramNeedleTurnsByTheUsedShare() throws InterruptedException {
		MainActivity activity = Screens.launch();
		Glavna glavna = Screens.page(activity, 0);
		// Reports a quarter of the dashboard's total memory as available, so 75 % is used.
		Device.memory(glavna.totmem / 4);
		ImageView needle = (ImageView) activity.findViewById(R.id.ramgaugestrelka);

		// The scale type turns to MATRIX once the needle has been turned, which marks its first
		// update.
		Screens.waitUntil(() -> needle.getScaleType() == ImageView.ScaleType.MATRIX, 10000);
		// 75 % used turns it 75 * 1.9 degrees about the needle's centre
		assertEquals(142.5, degrees(needle), 1.9);
		assertTurnsAboutItsCentre(needle);
	}

	@Test
	public void cpuNeedleTurnsByTopsSum() throws InterruptedException {
		MainActivity activity = Screens.launch();
		ImageView needle = (ImageView) activity.findViewById(R.id.cpustrelka);

		Screens.waitUntil(() -> needle.getScaleType() == ImageView.ScaleType.MATRIX, 12000);
		// stubs/top gives whole percents, 1.9 degrees each
		double percent = degrees(needle) / 1.9;
		// Whole percents give an angle that divides by 1.9 with nothing left over.
		assertEquals(Math.round(percent), percent, 0.01);
		assertTrue(percent <= 100);
		assertTurnsAboutItsCentre(needle);
	}

	@Test
	public void cpuNeedleRestsWhenTopPrintsNothing() throws Exception {
		// as on a phone where top may not run: its output ends at once
		File top = new File("target/testbin/top");
		top.getParentFile().mkdirs();
		// A script with only its interpreter line exits at once and prints nothing.
		Files.write(top.toPath(), "#!/bin/sh\n".getBytes());
		top.setExecutable(true);
		try {
			MainActivity activity = Screens.launch();
			ImageView needle = (ImageView) activity.findViewById(R.id.cpustrelka);

			Screens.waitUntil(() -> needle.getScaleType() == ImageView.ScaleType.MATRIX, 12000);
			// With no figure from top, the needle rests at 0 degrees.
			assertEquals(0, degrees(needle), 0.01);
		} finally {
			// Removed even when the test fails, so later tests don't meet the empty top.
			top.delete();
		}
	}

	@Test
	public void pollingStopsWhenTheDashboardPageGoes() throws InterruptedException {
		MainActivity activity = Screens.launch();
		Glavna glavna = Screens.page(activity, 0);
		// Taken before the page turn, so the threads checked are the ones that were polling.
		Thread ram = glavna.updateTask;
		Thread cpu = glavna.cpuTask;

		// Page 3 is more than one page away, beyond the single neighbour page ViewPager keeps by
		// default, so the dashboard loses its view and both threads must end within 5 s.
		Screens.page(activity, 3);
		ram.join(5000);
		cpu.join(5000);
		assertFalse(ram.isAlive());
		assertFalse(cpu.isAlive());
	}

	private static double degrees(ImageView view) {
		float[] values = new float[9];
		view.getImageMatrix().getValues(values);
		// A matrix that rotates by an angle holds its cosine at MSCALE_X and its sine at MSKEW_Y,
		// so atan2 gives the angle between -180 and 180.
		double degrees = Math.toDegrees(Math.atan2(values[Matrix.MSKEW_Y], values[Matrix.MSCALE_X]));
		// Moves negative angles into 0 to 360, for example -90 to 270. The -0.01 margin keeps a
		// rounding error just below 0 reading as about 0, not 360.
		return degrees < -0.01 ? degrees + 360 : degrees;
	}

	private static void assertTurnsAboutItsCentre(ImageView view) {
		// Integer halves of the drawable's bounds, so the centre sits on a whole pixel.
		float[] centre = { view.getDrawable().getBounds().width() / 2, view.getDrawable().getBounds().height() / 2 };
		float[] turned = centre.clone();
		view.getImageMatrix().mapPoints(turned);
		// A turn about the centre leaves the centre where it was, to within half a pixel.
		assertEquals(centre[0], turned[0], 0.5);
		assertEquals(centre[1], turned[1], 0.5);
	}
}
