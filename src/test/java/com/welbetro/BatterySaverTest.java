/*
 * Checks the battery saver page, page 2. Setup gives a battery at 30 of 100, 3850 mV and 312
 * tenths of a degree, then launches the main activity. Each test sets any phone state the page
 * reads, opens the page, clicks the saver button or a switch, and checks the system state, the
 * window brightness, the toast and the image each click leaves. Images are compared by the
 * resource they were loaded from.
 */
package com.welbetro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.bluetooth.BluetoothAdapter;
import android.content.ContentResolver;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.wifi.WifiManager;
import android.provider.Settings;
import android.widget.ImageView;
import android.widget.SeekBar;

import com.welbetro.stubs.Device;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowBluetoothAdapter;
import org.robolectric.shadows.ShadowToast;

/** The battery saver: the battery figures, saver mode and the switches. */
@RunWith(RobolectricTestRunner.class)
public class BatterySaverTest {

	MainActivity activity;

	@Before
	public void phone() {
		Device.battery(30, 100, 3850, 312);
		activity = Screens.launch();
	}

	private BatterySaver open() {
		return Screens.page(activity, 2);
	}

	private ImageView image(int id) {
		return (ImageView) activity.findViewById(id);
	}

	@Test
	public void showsLevelVoltsDegreesAndImage() {
		open();
		assertEquals("30%", Screens.text(activity, R.id.batlevel));
		// 3850 mV is cut to whole volts, so 3 V.
		assertEquals("3 V", Screens.text(activity, R.id.batteryvoltage));
		// 312 tenths of a degree are cut to 31.
		assertEquals("31 C", Screens.text(activity, R.id.batterytemperature));
		// At 30 % the 30 image is chosen.
		assertEquals(R.drawable.bsbattery30, Screens.resource(image(R.id.batteryview).getDrawable()));
	}

	@Test
	public void saverModeTurnsThingsOffThenSyncBackOn() {
		open();
		WifiManager wifi = (WifiManager) activity.getSystemService(Context.WIFI_SERVICE);
		// Wifi and Bluetooth are on first, so the saver can be seen switching them off.
		wifi.setWifiEnabled(true);
		BluetoothAdapter.getDefaultAdapter().enable();

		image(R.id.batterysaverbtn).performClick();
		assertFalse(ContentResolver.getMasterSyncAutomatically());
		assertFalse(wifi.isWifiEnabled());
		assertFalse(BluetoothAdapter.getDefaultAdapter().isEnabled());
		// Saver mode dims this window to 0.03 of full brightness.
		assertEquals(0.03f, activity.getWindow().getAttributes().screenBrightness, 0.0001f);
		assertEquals("Battery Saver ON", ShadowToast.getTextOfLatestToast());
		assertEquals(R.drawable.batterybtnpressed, Screens.resource(image(R.id.batterysaverbtn).getDrawable()));

		// The second click is checked only for sync, the toast and the image.
		image(R.id.batterysaverbtn).performClick();
		assertTrue(ContentResolver.getMasterSyncAutomatically());
		assertEquals("Battery Saver OFF", ShadowToast.getTextOfLatestToast());
		assertEquals(R.drawable.batterybtn, Screens.resource(image(R.id.batterysaverbtn).getDrawable()));
	}

	@Test
	public void wifiSwitchToggles() {
		WifiManager wifi = (WifiManager) activity.getSystemService(Context.WIFI_SERVICE);
		// The state is set before open, so the switch's first image is checked against wifi being
		// off.
		wifi.setWifiEnabled(false);
		open();
		assertEquals(R.drawable.wifibtn, Screens.resource(image(R.id.wifiswitch).getDrawable()));

		// Each click flips wifi and the image with it: off, on, off.
		image(R.id.wifiswitch).performClick();
		assertTrue(wifi.isWifiEnabled());
		assertEquals(R.drawable.wifipressed, Screens.resource(image(R.id.wifiswitch).getDrawable()));
		image(R.id.wifiswitch).performClick();
		assertFalse(wifi.isWifiEnabled());
		assertEquals(R.drawable.wifibtn, Screens.resource(image(R.id.wifiswitch).getDrawable()));
	}

	@Test
	public void bluetoothSwitchToggles() {
		BluetoothAdapter bluetooth = BluetoothAdapter.getDefaultAdapter();
		// Bluetooth starts off, so the first click turns it on.
		bluetooth.disable();
		open();

		image(R.id.bluetoothswitch).performClick();
		assertTrue(bluetooth.isEnabled());
		assertEquals(R.drawable.bluetoothpressed, Screens.resource(image(R.id.bluetoothswitch).getDrawable()));
		image(R.id.bluetoothswitch).performClick();
		assertFalse(bluetooth.isEnabled());
		assertEquals(R.drawable.bluetoothbtn, Screens.resource(image(R.id.bluetoothswitch).getDrawable()));
	}

	@Test
	public void phoneWithoutBluetoothKeepsTheSwitchesWorking() {
		// The phone reports no Bluetooth. The Bluetooth switch must keep its off image, and saver
		// mode must still turn sync off and dim the window.
		ShadowBluetoothAdapter.setIsBluetoothSupported(false);
		open();

		image(R.id.bluetoothswitch).performClick();
		assertEquals(R.drawable.bluetoothbtn, Screens.resource(image(R.id.bluetoothswitch).getDrawable()));
		image(R.id.batterysaverbtn).performClick();
		assertFalse(ContentResolver.getMasterSyncAutomatically());
		assertEquals(0.03f, activity.getWindow().getAttributes().screenBrightness, 0.0001f);
	}

	@Test
	public void mobileDataSwitchToggles() throws Exception {
		// Needs the launched activity, because Device wires that activity's ConnectivityManager to
		// answer setMobileDataEnabled; mobile data starts off.
		Device.mobileData(activity, false);
		open();
		assertEquals(R.drawable.databtn, Screens.resource(image(R.id.mobiledataswitch).getDrawable()));

		image(R.id.mobiledataswitch).performClick();
		ConnectivityManager connectivity = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
		// Read back through the same manager the page switched.
		assertTrue(connectivity.getMobileDataEnabled());
		assertEquals(R.drawable.datapressed, Screens.resource(image(R.id.mobiledataswitch).getDrawable()));
		image(R.id.mobiledataswitch).performClick();
		assertFalse(connectivity.getMobileDataEnabled());
		assertEquals(R.drawable.databtn, Screens.resource(image(R.id.mobiledataswitch).getDrawable()));
	}

	@Test
	public void brightnessFollowsTheSeekBar() throws Exception {
		open();
		((SeekBar) activity.findViewById(R.id.seekBar1)).setProgress(100);

		// The bar's 100 is written to the system setting as 105, and the window gets the same
		// level as a share of 255.
		assertEquals(105, Settings.System.getInt(activity.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS));
		// 105 of 255 is 41 %
		assertEquals(0.41f, activity.getWindow().getAttributes().screenBrightness, 0.0001f);
	}
}
