/*
 * Fills a fragment's layout with device facts: build data, screen size and density, CPU type and
 * top frequency, Wi-Fi address, RAM, storage and battery. onCreateView drives it by storing the
 * context, inflating rootView and then calling each set-method in turn. Each set-method reads one
 * source (Build, a system service, StatFs, or a /proc or /sys file), formats the numbers and
 * writes them into text views. The string fields keep the last formatted values shown. The name,
 * manufacturer and inches helpers are not called from onCreateView.
 */
package com.welbetro;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.BatteryManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.StatFs;
import android.support.v4.app.Fragment;
import android.text.format.Formatter;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.io.RandomAccessFile;

public class HInfo extends Fragment{

	String internaltotal;
	String internalfree;
	String androidversion;
	String sdfree;
	String sdtotal;
	String freeram;
	String totalram;
	String densitystring;
	int cpuMaxFreq;
	String graficka;
	int height;
	int width;
	DisplayMetrics metrics;
	int density;
	int apilevel;
	double mpxl;
	/**
	 * Base context of the hosting activity, stored first in onCreateView; getram gets the activity
	 * manager through it, so setRam must run after it is set.
	 */
	Context context;
	String processorname, processorfreq;
	/**
	 * Inflated layout; every set-method finds its text views here, so none of them may run before
	 * onCreateView inflates it.
	 */
	View rootView;
	
	

	public void setModelName() {

		String name = Build.MODEL;

		TextView nameview = (TextView) rootView.findViewById(R.id.modelvalue);
		nameview.setText(name);
	}

	public void setManufacturerName() {

		String name = Build.MANUFACTURER;

		TextView nameview = (TextView) rootView
				.findViewById(R.id.manufacturervalue);
		nameview.setText(name);
	}

	public void setAndroidVersion() {

		androidversion = android.os.Build.VERSION.RELEASE;

		TextView nameview = (TextView) rootView
				.findViewById(R.id.androidversionvalue);
		nameview.setText(androidversion);
	}

	/**
	 * /proc/cpuinfo is read three times here. Without a ')' after the first ':', as on Arm, the
	 * part is empty.
	 */
	public void setCpuInfo() {
		//Part of /proc/cpuinfo between the first ':' and the first ')'
		processorfreq = getInfo().substring(
				getInfo().indexOf(":") + 1, Math.max(getInfo().indexOf(":") + 1, getInfo().indexOf(")") + 1));
		//Get CPU Abi
		processorname = Build.CPU_ABI;

		TextView nameview = (TextView) rootView
				.findViewById(R.id.cpunamevalue);
		nameview.setText(processorname);
		// Shows the highest frequency the first core has spent time at; if the stats file can't be
		// read, the view shows "-1 Mhz".
		cpuMaxFreq = getMaxCPUFreqMHz();
		TextView freqview = (TextView) rootView
				.findViewById(R.id.cpufrequencyvalue);

		freqview.setText(Integer.toString(cpuMaxFreq) + " Mhz");
	}

	public void setRam() {
		//Memory is fetched in MB

		totalram = Long.toString(getTotalMemory()) + " MB";
		// Both values are whole MB from integer division; the free figure is the activity
		// manager's available memory.
		freeram =  Long.toString(getram()) + " MB";

		TextView totalramview = (TextView) rootView
				.findViewById(R.id.totalramvalue);
		totalramview.setText(totalram);

		TextView freeramview = (TextView) rootView
				.findViewById(R.id.freeramvalue);
		freeramview.setText(freeram);

	}
	
	public void setNetworkInfo()
	{
	    WifiManager wifiManager = (WifiManager) getActivity().getSystemService(Context.WIFI_SERVICE);
	    WifiInfo wInfo = wifiManager.getConnectionInfo();
	    // The IP comes as a packed int, and formatIpAddress turns it into dotted form, so an
	    // address of 0 becomes 0.0.0.0.
	    String ip = Formatter.formatIpAddress(wifiManager.getConnectionInfo().getIpAddress());
	    String mac = wInfo.getMacAddress();
	    TextView ipview = (TextView) rootView
				.findViewById(R.id.ipadressvalue);
	    ipview.setText(ip);
	    
	    TextView macview = (TextView) rootView
				.findViewById(R.id.macaddressvalue);
	    macview.setText(mac);
	    
	}

	public void displayValues() {
		
		metrics = new DisplayMetrics();
		// Pixel sizes come from the window's default display, while the density comes from the
		// resources' metrics in getDensity.
		getActivity().getWindowManager().getDefaultDisplay().getMetrics(metrics);

		height = metrics.heightPixels;
		width = metrics.widthPixels;
		density = getDensity();
	
		densitystring = Integer.toString(density) + " dpi";

		TextView widthview = (TextView) rootView
				.findViewById(R.id.displaywidthvalue);
		widthview.setText(Integer.toString(width) + " px");

		TextView heightview = (TextView) rootView
				.findViewById(R.id.displayheightvalue);
		heightview.setText(Integer.toString(height) + " px");

		TextView densityview = (TextView) rootView
				.findViewById(R.id.displaydensityvalue);
		densityview.setText(densitystring);
	}

	public void baterija() {
		
		
		// A null receiver registers nothing and just returns the last sticky battery broadcast,
		// which is read once here.
		Intent intent = getActivity().getApplicationContext().registerReceiver(null, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
		int level = intent.getIntExtra(BatteryManager.EXTRA_LEVEL, 0);
		int scale = intent.getIntExtra(BatteryManager.EXTRA_SCALE, 100);

		int temperatura = intent.getIntExtra(BatteryManager.EXTRA_TEMPERATURE, 0);
		int napon = intent.getIntExtra(BatteryManager.EXTRA_VOLTAGE, 0);

		TextView temperview = (TextView) rootView
				.findViewById(R.id.batterytempvalue);
		
		TextView voltagerview = (TextView) rootView
				.findViewById(R.id.batteryvoltagevalue);
		
		
		// Voltage comes in millivolts and temperature in tenths of a degree, and integer division
		// truncates, so 4150 shows "4 V" and 287 shows "28 C".
		voltagerview.setText(Integer.toString(napon/1000) + " V");
		
		temperview.setText(Integer.toString(temperatura/10) + " C");
	
		// Level is scaled to a percent: level 45 of scale 50 gives 45*100/50 = 90 %. A scale of
		// 100 is used when the extra is absent.
		if (level >= 0 && scale > 0) {
		  TextView procentiview = (TextView) rootView
					.findViewById(R.id.batteryvalue);
			procentiview.setText(String.valueOf(level * 100 / scale) + " %");

		}

	}

	public static boolean externalMemoryAvailable() {
		return Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED);
	}

	public static long getTotalExternalMemorySize() {
		if (externalMemoryAvailable()) {
			File path = Environment.getExternalStorageDirectory();
			StatFs stat = new StatFs(path.getPath());
			long blockSize = stat.getBlockSize();
			long totalBlocks = stat.getBlockCount();
			// Block size and count are held as long so the product can't overflow int; the bytes
			// are divided by 1024*1024 to give MB.
			return (totalBlocks * blockSize) / (1024 * 1024);
		} else {
			// Without mounted external storage this returns a fixed 10, and
			// getAvailableExternalMemorySize returns a fixed 5.
			return 10;
		}

	}

	public static long getAvailableExternalMemorySize() {
		if (externalMemoryAvailable()) {
			File path = Environment.getExternalStorageDirectory();
			StatFs stat = new StatFs(path.getPath());
			long blockSize = stat.getBlockSize();
			long availableBlocks = stat.getAvailableBlocks();
			return (availableBlocks * blockSize) / (1024 * 1024);
		} else {
			return 5;
		}
	}

	public void external(long free, long total) {
		long used = total - free;
		// total is divided here without a zero check, so it must be nonzero or an
		// ArithmeticException is thrown.
		long procent = 100 * used / total;
		
		
		sdfree = Long.toString(free) + " Mb";
		sdtotal = Long.toString(total) + " Mb";
		
		TextView totalexternalview = (TextView) rootView
				.findViewById(R.id.totalsdmemoryvalue);
		totalexternalview.setText(sdtotal);

		TextView freeexternalview = (TextView) rootView
				.findViewById(R.id.freesdmemoryvalue);
		freeexternalview.setText(sdfree);

	}

	public void internal(long free, long total) {
		long used = total - free;
		long procent;
		// The zero check keeps the percent step from dividing by zero, so a /data size of 0 still
		// shows "0 Mb".
		if (total != 0)
			procent = 100 * used / total;

		internaltotal =  Long.toString(total) + " Mb";
		internalfree =  "Free "+ Long.toString(free) + " Mb";

		TextView internalview = (TextView) rootView
				.findViewById(R.id.totalinternalvalue);
		internalview.setText(internaltotal);

		TextView freeinternalview = (TextView) rootView
				.findViewById(R.id.freeinternalvalue);
		freeinternalview.setText(internalfree);

	}

	/**
	 * Returns free external space in bytes, not MB, unlike the other storage helpers.
	 */
	public long memoriska() {
		File sdcard = Environment.getExternalStorageDirectory();
		StatFs stat = new StatFs(sdcard.getAbsolutePath());
		long sdAvailSize = (long) stat.getAvailableBlocks()
				* (long) stat.getBlockSize();
		return sdAvailSize;
	}

	public long TotalMemory() {
		StatFs statFs = new StatFs("/data");
		// Casting before multiplying keeps large volumes from overflowing int: 2,000,000 blocks of
		// 4096 bytes is 8,192,000,000 bytes, or 7812 MB.
		long Total = ((long) statFs.getBlockCount() * (long) statFs
				.getBlockSize()) / (1024 * 1024);

		return Total;

	}

	public long FreeMemory() {
		StatFs statFs = new StatFs("/data");
		// Free blocks include those reserved for the system, so this can be more than apps may
		// actually use.
		long Free = ((long) statFs.getFreeBlocks() * (long) statFs
				.getBlockSize()) / (1024 * 1024);

		// The free space of /data in MB.
		return Free;
	}

	public synchronized long getram() {

		ActivityManager.MemoryInfo mi = new ActivityManager.MemoryInfo();
		ActivityManager activityManager = (ActivityManager) context
				.getSystemService(Context.ACTIVITY_SERVICE);
		activityManager.getMemoryInfo(mi);
		// availMem is in bytes; dividing by 1048576 gives whole MB.
		long freeram = mi.availMem / 1048576L; // Mb

		return freeram;
	}

	public long getTotalMemory() {
		long totalMemory = -1;
		try {

			FileReader fileReader = new FileReader("/proc/meminfo");
			BufferedReader reader = new BufferedReader(fileReader, 8192);
			// Only the first line, the MemTotal entry, is read: "MemTotal: 2048000 kB" splits so
			// that tokens[1] is 2048000, and 2048000*1024/1024/1024 gives 2000 MB.
			String line = reader.readLine();
			String[] tokens = line.split("\\s+");
			for (String num : tokens) {
				Log.i(line, num + "\t");
			}

			long initialMemory = Integer.parseInt(tokens[1]) * 1024L;
			reader.close();
			return initialMemory/1024/1024;
		} catch (IOException e) {
		}
		// Reached only after an IOException, so the caller gets -1.
		return totalMemory;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		
		context = getActivity().getBaseContext();
															
		// Inflated before any set-method, since each writes into views found in rootView.
		rootView = inflater.inflate(R.layout.hinfo, container, false);
		setManufacturerName();
		setModelName();
		setAndroidVersion();
		displayValues();
		setCpuInfo();
		setNetworkInfo();
		setRam();
		// Both storage paths pass their MB values to the display methods with free first, then
		// total.
		long totexternal = getTotalExternalMemorySize();
		long availexternal = getAvailableExternalMemorySize();
		external(availexternal, totexternal);
		long totinternal = TotalMemory();
		long freeinternal = FreeMemory();
		internal(freeinternal, totinternal);
		baterija();

		return rootView;
	}

	// Device name
	public String getDeviceName() {
		String model = Build.MODEL;
		return capitalize(model);
	}

	private String capitalize(String str) {
		if (str == null || str.length() == 0) {
			return "";
		}
		// Only the first char is uppercased and the rest is kept, so "abc device" becomes "Abc
		// device".
		char first = str.charAt(0);
		if (Character.isUpperCase(first)) {
			return str;
		} else {
			return Character.toUpperCase(first) + str.substring(1);
		}
	}

	public String getDeviceManufacturer() {
		String manufacturer = Build.MANUFACTURER;
		return capitalize(manufacturer);
	}

	public Double getInches() {
		DisplayMetrics dm = new DisplayMetrics();
		super.getActivity().getWindowManager().getDefaultDisplay()
				.getMetrics(dm);
		int width = dm.widthPixels;
		int height = dm.heightPixels;
		int dens = dm.densityDpi;
		// Diagonal inches from pixels over dpi: 1080x1920 at 480 dpi gives sqrt(2.25² + 4²) ≈
		// 4.59.
		double wi = (double) width / (double) dens;
		double hi = (double) height / (double) dens;
		double x = Math.pow(wi, 2);
		double y = Math.pow(hi, 2);
		double screenInches = Math.sqrt(x + y);
		return screenInches;
	}

	public int getDensity() {
		DisplayMetrics metrics = getResources().getDisplayMetrics();
		int density = metrics.densityDpi;
		return density;
	}

	private String getInfo() {
		// Holds the whole /proc/cpuinfo text, one newline per line; it stays empty if the file is
		// missing, or partial if a read fails.
		StringBuffer sb = new StringBuffer();
		if (new File("/proc/cpuinfo").exists()) {
			try {
				BufferedReader br = new BufferedReader(new FileReader(new File(
						"/proc/cpuinfo")));
				String aLine;
				while ((aLine = br.readLine()) != null) {
					sb.append(aLine + "\n");
				}
				if (br != null) {
					br.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}

		}
		return sb.toString();
	}

	public static int getMaxCPUFreqMHz() {
		int maxFreq = -1;
		try {
			RandomAccessFile reader = new RandomAccessFile(
					"/sys/devices/system/cpu/cpu0/cpufreq/stats/time_in_state",
					"r");
			boolean done = false;
			while (!done) {
				// Each line holds a frequency in kHz and the time spent at it. Only lines with
				// nonzero time count, and kHz/1000 gives MHz, so "1500000 42" gives 1500.
				String line = reader.readLine();
				if (null == line) {
					done = true;
					break;
				}

				String[] splits = line.split("\\s+");
				assert (splits.length == 2);
				int timeInState = Integer.parseInt(splits[1]);
				if (timeInState > 0) {
					int freq = Integer.parseInt(splits[0]) / 1000;
					if (freq > maxFreq)
						maxFreq = freq;
				}
			}
			reader.close();
		} catch (IOException ex) {
			ex.printStackTrace();
		}
		// Stays -1 if the file is missing or has no line with nonzero time.
		return maxFreq;

	}

}
