/*
 * Checks the hardware info page, page 3, against the phone state Device gives and the Build and
 * display figures Robolectric reports. Each value is read from its TextView once the page is open.
 */
package com.welbetro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.Build;
import android.util.DisplayMetrics;

import com.welbetro.stubs.Device;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class HInfoTest {

	@Test
	public void showsThePhonesHardware() {
		Device.battery(45, 50, 4150, 315);
		Device.sdCard(8000, 2000);
		Device.internal(4000, 1000);
		Device.memory(1500);
		MainActivity activity = Screens.launch();
		Screens.page(activity, 3);
		DisplayMetrics metrics = activity.getResources().getDisplayMetrics();

		assertEquals(Build.MANUFACTURER, Screens.text(activity, R.id.manufacturervalue));
		assertEquals(Build.MODEL, Screens.text(activity, R.id.modelvalue));
		assertEquals(Build.VERSION.RELEASE, Screens.text(activity, R.id.androidversionvalue));
		assertEquals(metrics.widthPixels + " px", Screens.text(activity, R.id.displaywidthvalue));
		assertEquals(metrics.heightPixels + " px", Screens.text(activity, R.id.displayheightvalue));
		assertEquals(metrics.densityDpi + " dpi", Screens.text(activity, R.id.displaydensityvalue));
		assertEquals(Build.CPU_ABI, Screens.text(activity, R.id.cpunamevalue));
		// Only the unit of the frequency is checked.
		assertTrue(Screens.text(activity, R.id.cpufrequencyvalue).endsWith(" Mhz"));
		assertEquals("0.0.0.0", Screens.text(activity, R.id.ipadressvalue));
		assertEquals("02:00:00:00:00:00", Screens.text(activity, R.id.macaddressvalue));
		// Total RAM is only checked to be a whole number of MB.
		assertTrue(Screens.text(activity, R.id.totalramvalue).matches("\\d+ MB"));
		// Free RAM is what Device.memory reported as available.
		assertEquals("1500 MB", Screens.text(activity, R.id.freeramvalue));
		assertEquals("8000 Mb", Screens.text(activity, R.id.totalsdmemoryvalue));
		assertEquals("2000 Mb", Screens.text(activity, R.id.freesdmemoryvalue));
		assertEquals("4000 Mb", Screens.text(activity, R.id.totalinternalvalue));
		assertEquals("Free 1000 Mb", Screens.text(activity, R.id.freeinternalvalue));
		// 45 of a scale of 50 is 90 %. Below, 4150 mV shows as whole volts, 4 V, and 315 tenths as
		// 31 C.
		assertEquals("90 %", Screens.text(activity, R.id.batteryvalue));
		assertEquals("4 V", Screens.text(activity, R.id.batteryvoltagevalue));
		assertEquals("31 C", Screens.text(activity, R.id.batterytempvalue));
	}
}
