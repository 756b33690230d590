/*
 * Launches the main activity and checks that it opens on the dashboard, the first of its four
 * pages, showing the battery and storage figures Device gives.
 */
package com.welbetro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;


import com.welbetro.stubs.Device;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

	@Test
	public void startsOnTheDashboardWithThePhonesFigures() {
		Device.battery(45, 50, 4150, 315);
		Device.sdCard(8000, 2000);
		Device.internal(4000, 1000);
		MainActivity activity = Screens.launch();

		assertEquals(4, activity.pager.getAdapter().getCount());
		assertEquals(0, activity.pager.getCurrentItem());
		assertTrue(Screens.page(activity, 0) instanceof Glavna);
		// 45 of a scale of 50 is 90 %.
		assertEquals("90 %", Screens.text(activity, R.id.batterypercentage));
		assertEquals("Free 2000 of 8000 Mb", Screens.text(activity, R.id.sdfree));
		assertEquals("Free 1000 of 4000 Mb", Screens.text(activity, R.id.internalfree));
	}
}
