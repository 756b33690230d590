/*
 * Builds a battery and connectivity panel. It shows charge level, voltage and temperature from the
 * sticky battery-changed broadcast, and offers switches for Wi-Fi, Bluetooth and mobile data, a
 * brightness slider and a one-tap saver mode. onCreateView sets field c and wires every control.
 * The listeners and batterysaver() then act on system services directly and keep each switch icon
 * in step with the change they just requested. Mobile data is read and written through reflection
 * on the connectivity service. killer() separately chooses running processes and restarts their
 * packages.
 */
package com.welbetro;

import android.app.ActivityManager;
import android.bluetooth.BluetoothAdapter;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Typeface;
import android.net.ConnectivityManager;
import android.net.wifi.WifiManager;
import android.os.BatteryManager;
import android.os.Bundle;
import android.os.Debug;
import android.provider.Settings;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public class BatterySaver extends Fragment {
	Context c;
	View v;
	Typeface typeface = AppSize.typeface;
	ImageView batterysaverbtn;
	BatterySaver bs = this;
	/**
	 * Tracks saver mode only inside this fragment instance; it starts false each time the fragment
	 * is created and is never read back from the system.
	 */
	boolean batterysaveron = false;

	/**
	 * Reads the last sticky ACTION_BATTERY_CHANGED intent; passing a null receiver just returns it
	 * without registering anything. Only AC and USB count as charging, so any other plugged value,
	 * including the -1 default when the extra is absent, gives false.
	 */
	public static boolean isCharging(Context c) {

		IntentFilter filter = new IntentFilter(Intent.ACTION_BATTERY_CHANGED);
		Intent batteryIntent = c.registerReceiver(null, filter);

		// Are we charging / charged?
		int plugged = batteryIntent.getIntExtra(BatteryManager.EXTRA_PLUGGED, -1);
		return plugged == BatteryManager.BATTERY_PLUGGED_AC || plugged == BatteryManager.BATTERY_PLUGGED_USB;

	}

	/**
	 * Toggles saver mode on each call. Turning it on stops automatic sync, switches off Wi-Fi,
	 * switches off Bluetooth when an adapter exists, and dims this activity's window. Turning it
	 * off re-enables sync and resets the button icon, leaving the radios and the brightness as
	 * they are.
	 */
	public void batterysaver() {
		if (batterysaveron == false) {
			ContentResolver.setMasterSyncAutomatically(false);
			Toast.makeText(c, "Battery Saver ON", 500).show();
			WifiManager wifiManager = (WifiManager) getActivity().getSystemService(Context.WIFI_SERVICE);
			wifiManager.setWifiEnabled(false);
			BluetoothAdapter bt2 = BluetoothAdapter.getDefaultAdapter();
			if (bt2 != null) bt2.disable();
			batterysaverbtn.setImageResource(R.drawable.batterybtnpressed);
			batterysaveron = true;
			WindowManager.LayoutParams layoutParams = bs.getActivity().getWindow().getAttributes();
			// brightnessToPercent(10) is 1000 / 255 = 3 after integer division, so the window
			// brightness becomes 0.03. This is an override for this window only, not a change to
			// the system setting.
			int percent = BatterySaver.brightnessToPercent(10);
			float brightness = (float) (percent / 100.0);
			layoutParams.screenBrightness = brightness;
			bs.getActivity().getWindow().setAttributes(layoutParams);
		} else {
			ContentResolver.setMasterSyncAutomatically(true);
			Toast.makeText(c, "Battery Saver OFF", 500).show();
			batterysaverbtn.setImageResource(R.drawable.batterybtn);
			batterysaveron = false;
		}
	}

	// Converts a 0-255 brightness value into a percentage
	public static int brightnessToPercent(final int brightness) {
		// brightness * 100 / 255 is integer division, so the result is already truncated before
		// Math.round. For example, 128 gives 12800 / 255 = 50.
		return brightness == 0 ? 0 : brightness == 255 ? 100 : Math.round(brightness * 100 / 255);
	}

	/**
	 * Picks running processes to restart, then restarts every package of each one. getPackageInfo
	 * is looked up by process name, so a process whose name is not an installed package name
	 * throws NameNotFoundException and ends the method before any restart happens.
	 */
	public void killer() throws PackageManager.NameNotFoundException {
		Context context = this.getActivity().getBaseContext();

		ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		ActivityManager.MemoryInfo memoryInfo = new ActivityManager.MemoryInfo();
		manager.getMemoryInfo(memoryInfo);

		List<ActivityManager.RunningAppProcessInfo> procList = manager.getRunningAppProcesses();
		// A TreeMap keyed by pid keeps one entry per pid and yields the pids in ascending order.
		Map<Integer, String> pidMap = new TreeMap<Integer, String>();

		for (ActivityManager.RunningAppProcessInfo ai : procList) {
			boolean add = true;
			String paks[] = ai.pkgList;
			PackageInfo processinfo = getActivity().getPackageManager().getPackageInfo(ai.processName, 0);
			String label = processinfo.applicationInfo.loadLabel(getActivity().getPackageManager()).toString();
			// A label containing any of these fixed substrings is always chosen, and the package
			// checks below are skipped for it.
			if (label.contains("mail") || label.contains("Mail") || label.contains("ettings") || label.contains("browser")
					|| label.contains("skype") || label.contains("ninja") || label.contains("Maps") || label.contains("lay")) {
				add = true;

			} else {
				// Otherwise, a single package that is a system app or an updated system app,
				// equals the one excluded package name, or belongs to a process whose name
				// contains the fixed substring is enough to leave the process out, because add
				// never turns back to true inside the loop. FLAG_SYSTEM has the bit value 1, so
				// the == 1 test works like a nonzero test.
				for (int i = 0; i < paks.length; i++) {
					ApplicationInfo pinfo = getActivity().getPackageManager().getApplicationInfo(paks[i], 0);
					if ((pinfo.flags & ApplicationInfo.FLAG_SYSTEM) == 1) {
						add = false;
					}
					if (pinfo.packageName.equals("com.utilities.totalcare")) {
						add = false;
					}
					if (ai.processName.contains("htc")) {
						add = false;
					}
					if ((pinfo.flags & ApplicationInfo.FLAG_UPDATED_SYSTEM_APP) != 0) {
						add = false;
					}

				}
			}

			if (add == true) {
				pidMap.put(ai.pid, ai.processName);
			}

		}

		Collection<Integer> pids = pidMap.keySet();
		for (int pid : pids) {
			Debug.MemoryInfo[] memoryInfoArray = manager.getProcessMemoryInfo(new int[] { pid });

			for (Debug.MemoryInfo pidMemoryInfo : memoryInfoArray) {
			}
		}

		for (int pid : pids) {
			String pname = pidMap.get(pid);
			for (ActivityManager.RunningAppProcessInfo ai : procList) {
				// pname is the same String object that was stored from ai.processName, so this
				// identity comparison matches the entry it came from.
				if (pname == ai.processName) {
					String[] pks = ai.pkgList;
					for (String px : pks) {
						// Every package hosted by the matched process is restarted, so a process
						// shared by several packages restarts all of them.
						manager.restartPackage(px);
					}
				}
			}

		}

	}

	/**
	 * Reads the sticky battery intent once and fills the level, voltage and temperature views; the
	 * values are not refreshed later. When the extras are missing, the level defaults to 0 and the
	 * scale to 100.
	 */
	public void baterija() {

		ImageView bater = (ImageView) v.findViewById(R.id.batteryview);
		Intent batteryIntent = getActivity().getApplicationContext().registerReceiver(null,
				new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
		int rawlevel = batteryIntent.getIntExtra("level", 0);
		int scale = batteryIntent.getIntExtra("scale", 100);
		int temp = batteryIntent.getIntExtra(BatteryManager.EXTRA_TEMPERATURE, 0);
		int volt = batteryIntent.getIntExtra(BatteryManager.EXTRA_VOLTAGE, 0);
		TextView temper = (TextView) v.findViewById(R.id.batterytemperature);
		temper.setTypeface(typeface);
		TextView bat = (TextView) v.findViewById(R.id.batlevel);
		bat.setTypeface(typeface);
		TextView volter = (TextView) v.findViewById(R.id.batteryvoltage);
		volter.setTypeface(typeface);
		// EXTRA_VOLTAGE is in millivolts and EXTRA_TEMPERATURE is in tenths of a degree Celsius,
		// and integer division truncates both: 4180 shows "4 V" and 315 shows "31 C".
		volter.setText(Integer.toString(volt / 1000) + " V");
		temper.setText(Integer.toString(temp / 10) + " C");
		// With a negative level, or a scale of zero or less, the percentage text and battery image
		// keep whatever the layout set, and no division by zero happens.
		if (rawlevel >= 0 && scale > 0) {
			bat.setText(String.valueOf(((rawlevel * 100) / scale)) + "%");
			bat.setTypeface(typeface);
			int proc = (rawlevel * 100) / scale;

			// Chooses the image from ten-point bands around each icon's number. A level of 47 on a
			// scale of 100 gives 47, which is at least 45 but below 55, so bsbattery50 is shown;
			// anything below 7 shows bsbattery5.
			if (proc >= 95) {
				bater.setImageResource(R.drawable.bsbattery100);
			} else if (proc >= 85) {
				bater.setImageResource(R.drawable.bsbattery90);
			} else if (proc >= 75) {
				bater.setImageResource(R.drawable.bsbattery80);
			} else if (proc >= 65) {
				bater.setImageResource(R.drawable.bsbattery70);
			} else if (proc >= 55) {
				bater.setImageResource(R.drawable.bsbattery60);
			} else if (proc >= 45) {
				bater.setImageResource(R.drawable.bsbattery50);
			} else if (proc >= 35) {
				bater.setImageResource(R.drawable.bsbattery40);
			} else if (proc >= 25) {
				bater.setImageResource(R.drawable.bsbattery30);
			} else if (proc >= 15) {
				bater.setImageResource(R.drawable.bsbattery20);
			} else if (proc >= 7) {
				bater.setImageResource(R.drawable.bsbattery10);
			} else if (proc < 7) {
				bater.setImageResource(R.drawable.bsbattery5);
			}

		}

	}

	/**
	 * c has to be set first, because batterysaver(), the brightness listener and
	 * ismobiledataenabled() all use it.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		c = getActivity().getBaseContext();
		v = inflater.inflate(R.layout.batterysaver, container, false);

		batterysaverbtn = (ImageView) v.findViewById(R.id.batterysaverbtn);

		SeekBar brightnessbar = (SeekBar) v.findViewById(R.id.seekBar1);
		// The bar spans 0-255 to match the system SCREEN_BRIGHTNESS setting, whose current value
		// becomes the start position; if the setting is missing, the bar keeps its default
		// position.
		brightnessbar.setMax(255);
		try {

			int bright = android.provider.Settings.System.getInt(getActivity().getContentResolver(),
					android.provider.Settings.System.SCREEN_BRIGHTNESS);
			brightnessbar.setProgress(bright);

		} catch (Settings.SettingNotFoundException e1) {
			e1.printStackTrace();
		}
		baterija();
		final BluetoothAdapter bt = BluetoothAdapter.getDefaultAdapter();
		final WifiManager wifiManager = (WifiManager) getActivity().getSystemService(Context.WIFI_SERVICE);
		final ImageView wifi = (ImageView) v.findViewById(R.id.wifiswitch);
		// The icon shows the Wi-Fi state when the view is built; the click listener checks
		// isWifiEnabled again on each tap.
		boolean ifon = wifiManager.isWifiEnabled();

		if (ifon == true) {
			wifi.setImageResource(R.drawable.wifipressed);
		} else {
			wifi.setImageResource(R.drawable.wifibtn);
		}

		// The start position was set before this listener is attached, so building the view does
		// not write brightness back.
		brightnessbar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
			}

			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
				// Adds 5 so the brightness never reaches 0, and stops at the top of the 0-255
				// range, which maps to 100 percent, a window brightness of 1.0.
				int i = Math.min(progress + 5, 255);
				// The value goes both to the system setting and to this window's own brightness.
				// For progress 100, i is 105, brightnessToPercent gives 10500 / 255 = 41, and the
				// window gets 0.41.
				android.provider.Settings.System.putInt(c.getContentResolver(), android.provider.Settings.System.SCREEN_BRIGHTNESS,
						i);

				WindowManager.LayoutParams layoutParams = bs.getActivity().getWindow().getAttributes();
				int percent = BatterySaver.brightnessToPercent(i);
				float brightness = (float) (percent / 100.0);
				layoutParams.screenBrightness = brightness;
				bs.getActivity().getWindow().setAttributes(layoutParams);

			}
		});

		final ImageView blue = (ImageView) v.findViewById(R.id.bluetoothswitch);
		batterysaverbtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				batterysaver();

			}
		});

		View.OnClickListener wifilistener = new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				// The icon is set to the requested state first, and the radio is switched after
				// it.
				if (wifiManager.isWifiEnabled()) {
					wifi.setImageResource(R.drawable.wifibtn);
					wifiManager.setWifiEnabled(false);
				} else {
					wifi.setImageResource(R.drawable.wifipressed);
					wifiManager.setWifiEnabled(true);
				}

			}
		};

		wifi.setOnClickListener(wifilistener);

		View.OnClickListener bluelistener = new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				// A phone without Bluetooth has no adapter.
				if (bt == null) return;
				if (bt.isEnabled()) {
					blue.setImageResource(R.drawable.bluetoothbtn);
					bt.disable();
				} else {
					blue.setImageResource(R.drawable.bluetoothpressed);
					bt.enable();
				}

			}
		};

		blue.setOnClickListener(bluelistener);

		final ImageView mobiledataview = (ImageView) v.findViewById(R.id.mobiledataswitch);
		// The icon shows the state when the page opens; each tap reads the state again.
		final boolean ismobiledataenbl = ismobiledataenabled();

		if (ismobiledataenbl == true) {
			mobiledataview.setImageResource(R.drawable.datapressed);
		} else {
			mobiledataview.setImageResource(R.drawable.databtn);
		}

		View.OnClickListener mobiledatalistener = new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				// Unlike Wi-Fi, the icon changes only after setMobileDataEnabled returns without
				// throwing, so a failed reflective call leaves the icon as it was.
				if (ismobiledataenabled() == true) {
					try {
						setMobileDataEnabled(c, false);
						mobiledataview.setImageResource(R.drawable.databtn);
					} catch (ClassNotFoundException | IllegalArgumentException | IllegalAccessException
							| InvocationTargetException | NoSuchMethodException | NoSuchFieldException e) {

						e.printStackTrace();
					}

				} else {

					try {
						setMobileDataEnabled(c, true);
						mobiledataview.setImageResource(R.drawable.datapressed);
					} catch (ClassNotFoundException | IllegalArgumentException | IllegalAccessException
							| InvocationTargetException | NoSuchMethodException | NoSuchFieldException e) {

						e.printStackTrace();
					}

				}

			}
		};

		mobiledataview.setOnClickListener(mobiledatalistener);

		return v;

	}

	/**
	 * Reads the private mService field of the connectivity manager and invokes
	 * setMobileDataEnabled(boolean) on that object by reflection. getDeclaredField and
	 * getDeclaredMethod search only the exact runtime class, not its superclasses, so a member
	 * declared elsewhere or absent throws NoSuchFieldException or NoSuchMethodException to the
	 * caller.
	 */
	private void setMobileDataEnabled(Context context, boolean enabled) throws ClassNotFoundException,
			IllegalArgumentException, IllegalAccessException, InvocationTargetException, NoSuchMethodException,
			NoSuchFieldException {
		final ConnectivityManager conman = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		Class<?> conmanClass = Class.forName(conman.getClass().getName());
		Field iConnectivityManagerField = conmanClass.getDeclaredField("mService");
		iConnectivityManagerField.setAccessible(true);
		Object iConnectivityManager = iConnectivityManagerField.get(conman);
		Class<?> iConnectivityManagerClass = Class.forName(iConnectivityManager.getClass().getName());
		Method setMobileDataEnabledMethod = iConnectivityManagerClass.getDeclaredMethod("setMobileDataEnabled",
				Boolean.TYPE);
		setMobileDataEnabledMethod.setAccessible(true);
		setMobileDataEnabledMethod.invoke(iConnectivityManager, enabled);
	}

	/**
	 * Calls the private getMobileDataEnabled method by reflection. Any failure, including a
	 * missing method or a null result that fails to unbox, is caught and reported as false.
	 */
	public boolean ismobiledataenabled() {
		boolean mobileDataEnabled = false; // Assume disabled
		ConnectivityManager cm = (ConnectivityManager) c.getSystemService(Context.CONNECTIVITY_SERVICE);
		try {
			Class<?> cmClass = Class.forName(cm.getClass().getName());
			Method method = cmClass.getDeclaredMethod("getMobileDataEnabled");
			method.setAccessible(true); // Make the method callable
			// get the setting for "mobile data"
			mobileDataEnabled = (Boolean) method.invoke(cm);
		} catch (Exception e) {
			// Some problem accessible private API

		}
		return mobileDataEnabled;

	}

}
