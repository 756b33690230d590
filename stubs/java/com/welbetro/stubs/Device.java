/*
 * Stand-in for a phone's state. Robolectric plays the phone but starts with no battery, no
 * storage, no memory figures and no other apps; Device puts the state that its caller gives into
 * Robolectric's phone, the way a real phone would report it to the app.
 */
package com.welbetro.stubs;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageStats;
import android.net.ConnectivityManager;
import android.net.IConnectivityManager;
import android.os.BatteryManager;
import android.os.Environment;
import android.provider.Browser;
import android.telephony.SubscriptionManager;
import android.telephony.TelephonyManager;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.lang.reflect.Field;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.ShadowStatFs;

public final class Device {

	private static final long MB = 1024 * 1024;

	// The running processes and their private dirty memory, for the phone of the current test
	private static Application phone;
	private static final List<ActivityManager.RunningAppProcessInfo> processes = new ArrayList<>();
	static final Map<Integer, Integer> privateDirtyKb = new HashMap<>();

	private Device() {
	}

	private static Application phone() {
		Application application = RuntimeEnvironment.getApplication();
		if (application != phone) {
			phone = application;
			processes.clear();
			privateDirtyKb.clear();
		}
		return application;
	}

	/** The sticky battery broadcast: level of scale, voltage in mV, temperature in tenths of a degree. */
	public static void battery(int level, int scale, int voltageMv, int temperatureTenths) {
		Intent intent = new Intent(Intent.ACTION_BATTERY_CHANGED);
		// Only these four extras are sent, unlike a phone's battery broadcast, which also carries
		// status, health and plug state.
		intent.putExtra(BatteryManager.EXTRA_LEVEL, level);
		intent.putExtra(BatteryManager.EXTRA_SCALE, scale);
		intent.putExtra(BatteryManager.EXTRA_VOLTAGE, voltageMv);
		intent.putExtra(BatteryManager.EXTRA_TEMPERATURE, temperatureTenths);
		phone().sendStickyBroadcast(intent);
	}

	/** A mounted SD card of the given size. */
	public static void sdCard(long totalMb, long freeMb) {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		statFs(Environment.getExternalStorageDirectory().getPath(), totalMb, freeMb);
	}

	/** Internal storage, the /data partition. */
	public static void internal(long totalMb, long freeMb) {
		statFs("/data", totalMb, freeMb);
	}

	private static void statFs(String path, long totalMb, long freeMb) {
		int blocksPerMb = (int) (MB / ShadowStatFs.BLOCK_SIZE);
		int free = (int) freeMb * blocksPerMb;
		ShadowStatFs.registerStats(path, (int) totalMb * blocksPerMb, free, free);
	}

	/** The RAM that ActivityManager reports as available. */
	public static void memory(long availableMb) {
		ActivityManager.MemoryInfo info = new ActivityManager.MemoryInfo();
		// Only availMem is set, so totalMem stays 0, unlike a phone's report of its total RAM.
		info.availMem = availableMb * MB;
		shadowOf(activityManager()).setMemoryInfo(info);
	}

	/** An installed app: an APK file of the given size, its install time, its cache and system flag. */
	public static void app(String packageName, String label, long apkBytes, long installTime, long cacheBytes,
			boolean system) throws IOException, ReflectiveOperationException {
		Application application = phone();
		File apk = new File(application.getCacheDir(), packageName + ".apk");
		try (RandomAccessFile file = new RandomAccessFile(apk, "rw")) {
			file.setLength(apkBytes);
		}
		PackageInfo info = new PackageInfo();
		info.packageName = packageName;
		info.versionName = "1.0";
		info.firstInstallTime = installTime;
		info.applicationInfo = new ApplicationInfo();
		info.applicationInfo.packageName = packageName;
		info.applicationInfo.nonLocalizedLabel = label;
		info.applicationInfo.sourceDir = apk.getPath();
		info.applicationInfo.publicSourceDir = apk.getPath();
		info.applicationInfo.flags = ApplicationInfo.FLAG_INSTALLED | (system ? ApplicationInfo.FLAG_SYSTEM : 0);
		PackageStats stats = new PackageStats(packageName);
		// Only the cache size is set; code and data sizes stay 0, unlike a phone's figures for an
		// installed app.
		stats.cacheSize = cacheBytes;
		shadowOf(application.getPackageManager()).addPackage(info, stats);
		// the app's own package has a cache size too, as on a phone
		packageStats().putIfAbsent(application.getPackageName(), new PackageStats(application.getPackageName()));
	}

	@SuppressWarnings("unchecked")
	private static Map<String, PackageStats> packageStats() throws ReflectiveOperationException {
		Field stats = ShadowPackageManager.class.getDeclaredField("packageStatsMap");
		stats.setAccessible(true);
		return (Map<String, PackageStats>) stats.get(null);
	}

	/**
	 * A running process with its packages and private dirty memory. Each new ActivityManager adds
	 * the app's own process to Robolectric's list, so give the processes after the activity exists.
	 */
	public static void process(int pid, String processName, int privateDirty, String... packages) {
		phone();
		ActivityManager.RunningAppProcessInfo info = new ActivityManager.RunningAppProcessInfo(processName, pid, packages);
		processes.add(info);
		privateDirtyKb.put(pid, privateDirty);
		shadowOf(activityManager()).setProcesses(processes);
	}

	private static ActivityManager activityManager() {
		return (ActivityManager) phone().getSystemService(Context.ACTIVITY_SERVICE);
	}

	/** The browser's history: one row for each URL, behind the browser's provider. */
	public static void history(String... urls) {
		BrowserHistoryProvider provider = Robolectric.setupContentProvider(BrowserHistoryProvider.class,
				Browser.BOOKMARKS_URI.getAuthority());
		for (String url : urls) {
			ContentValues row = new ContentValues();
			row.put(Browser.BookmarkColumns.TITLE, url);
			row.put(Browser.BookmarkColumns.URL, url);
			row.put(Browser.BookmarkColumns.BOOKMARK, 0);
			provider.insert(Browser.BOOKMARKS_URI, row);
		}
	}

	/**
	 * The mobile data switch. The phone's state is its TelephonyManager's, which
	 * ConnectivityManager.getMobileDataEnabled reads; the activity's ConnectivityManager gets a
	 * connectivity service that answers setMobileDataEnabled, which SDK 35 dropped.
	 */
	public static void mobileData(Activity activity, boolean enabled) throws ReflectiveOperationException {
		TelephonyManager telephony = (TelephonyManager) phone().getSystemService(Context.TELEPHONY_SERVICE);
		shadowOf(telephony).setTelephonyManagerForSubscriptionId(SubscriptionManager.getDefaultDataSubscriptionId(),
				telephony);
		shadowOf(telephony).setDataEnabled(enabled);

		ConnectivityManager connectivity = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
		Field service = ConnectivityManager.class.getDeclaredField("mService");
		service.setAccessible(true);
		Object platform = service.get(connectivity);
		service.set(connectivity, Proxy.newProxyInstance(Device.class.getClassLoader(),
				new Class<?>[] { IConnectivityManager.class, MobileDataService.class }, (proxy, method, args) -> {
					if (method.getName().equals("setMobileDataEnabled")) {
						shadowOf(telephony).setDataEnabled((Boolean) args[0]);
						return null;
					}
					return method.invoke(platform, args);
				}));
	}

	/** What the connectivity service of older Androids declared, and SDK 35's lacks. */
	public interface MobileDataService {
		void setMobileDataEnabled(boolean enabled);
	}
}
