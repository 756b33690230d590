/*
 * Runs a dashboard screen that reads storage, battery, RAM and CPU figures and draws them as text,
 * bar images and rotating needle images. onCreateView binds the views, fills the storage and
 * battery readouts once, and starts two polling threads. Those threads post RAM and CPU readings
 * to two Handlers, which turn the needles through the shared matrix1. CacheTask first sums the
 * cache sizes of installed packages, asking for one package at a time. When it finishes, it calls
 * killer, clearcache and ossettings in that order and then servis. onDestroyView interrupts the
 * polling threads, and the next onCreateView starts fresh ones.
 */
package com.welbetro;

import android.app.ActivityManager;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.IPackageStatsObserver;
import android.content.pm.PackageManager;
import android.content.pm.PackageStats;
import android.database.Cursor;
import android.graphics.Matrix;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Debug;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.os.RemoteException;
import android.os.StatFs;
import android.os.Vibrator;
import android.provider.Browser;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.Semaphore;

public class Glavna extends Fragment { 

	View v;
	Context c;
	TextView cpuvalue;
	TextView ramvalue;
	ImageView cpustrelka;
	ImageView ramstrelka;
	ImageView boostkopce;
	ImageView internalimageview;
	TextView batterystate;
	TextView internalspaceinfo;
	TextView externalspaceinfo;
	ImageView internalspaceslika;
	ImageView externalspaceslika;
	ImageView batteryimage;
	TextView batteryvolt;
	TextView batterytemp;
	ImageView baterijastateslika;
	int browsercount;
	Glavna glavna = this;
	int mCurrentPage;
	View.OnClickListener listenerot;
	/**
	 * Both handlers call setRotate, which replaces the whole matrix content, so one gauge's
	 * rotation never builds on the other's.
	 */
	Matrix matrix1 = new Matrix();
	/**
	 * Set when the fragment is constructed, before any view exists, in MB from /proc/meminfo; it
	 * is -1 if the file cannot be read.
	 */
	public long totmem = getTotalMemory();
	ActivityManager.MemoryInfo mi = new ActivityManager.MemoryInfo();
	Typeface typeFace;
	/**
	 * Seeds the cache total. CacheTask adds every reported cacheSize in bytes to it and never
	 * resets it, so the seed of 30 and earlier runs stay in the sum.
	 */
	long total=30;
	ActivityManager activityManager;
	/**
	 * Sum of private dirty memory, in kB, of the processes that killer picks; it grows on every
	 * killer call.
	 */
	public long totalramfreed = 0;
	Dialog resultsdialog;
	UpdateTask updateTask;
	CpuTask cpuTask;
	
	/**
	 * Float division scaled to a percentage, so 45 of 60 gives 75.0; a total of 0 gives an
	 * infinite or NaN result rather than an exception.
	 */
	public static float getPercentage(int n, int total) {
	    float proportion = ((float) n) / ((float) total);
	    return proportion * 100;
	}

	/**
	 * Receives available RAM in MB from UpdateTask. It turns the used share into degrees at 1.9
	 * per percent, about the drawable's centre. With totmem 2000 and 500 available, 1500 is used,
	 * which is 75% and 142.5 degrees. A full 100% gives 190 degrees.
	 */
	Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			Long s = (Long)msg.obj;
			float used = totmem - s;
			// used is a float, so the division is done in floating point and the cast then
			// truncates, for example 74.9 becomes 74.
			int procent = (int)(used/totmem*100.0);
			ramstrelka.setScaleType(ImageView.ScaleType.MATRIX);
			matrix1.setRotate((float) (procent*1.9), 
					(float)(ramstrelka.getDrawable().getBounds().width()/2), 
					(float)(ramstrelka.getDrawable().getBounds().height()/2));
			ramstrelka.setImageMatrix(matrix1);
		}
	};
	/**
	 * Receives the summed CPU percentage from CpuTask and uses the same 1.9 degrees per percent as
	 * the RAM needle, so 40 gives 76 degrees.
	 */
	Handler handler1 = new Handler() {
		public void handleMessage(Message msg) {
			Integer tot = (Integer) msg.obj;
			cpustrelka.setScaleType(ImageView.ScaleType.MATRIX);
			matrix1.setRotate((float) (tot*1.9), (float)(cpustrelka.getDrawable().getBounds().width()/2), (float)(cpustrelka.getDrawable().getBounds().height()/2));
			cpustrelka.setImageMatrix(matrix1);
		}
	};
	/**
	 * Counts browser history rows (non-bookmarks) and stores the count times 18 in browsercount,
	 * so 5 rows give 90. Then it clears the browser history and saved searches through the content
	 * resolver.
	 */
	public void ossettings() throws IOException {
		int bro=0;
		String[] projection = {Browser.BookmarkColumns.TITLE,Browser.BookmarkColumns.URL};

		String selection = (Browser.BookmarkColumns.BOOKMARK + " = 0"); // 0 = history, 1 = bookmark

		Cursor mCur = getActivity().managedQuery(Browser.BOOKMARKS_URI, projection, selection, null, null);

		getActivity().startManagingCursor(mCur);
		// This call's result is unused. The if below moves to the first row again, and an empty
		// cursor skips the counting loop.
		mCur.moveToFirst();
		if (mCur.moveToFirst() && mCur.getCount() > 0) {
			while (mCur.isAfterLast() == false) {

				mCur.getString(mCur.getColumnIndex(Browser.BookmarkColumns.TITLE));
				mCur.getString(mCur.getColumnIndex(Browser.BookmarkColumns.URL));
				bro++;
				mCur.moveToNext();
			}
		}
		 browsercount = bro*18;
		Browser.clearHistory(getActivity().getContentResolver());
		Browser.clearSearches(getActivity().getContentResolver());

	}
	/**
	 * Uses the private file test.txt as a marker. It returns 3 and creates the file when the file
	 * is absent, and returns 0 once the file exists. A failed create is only printed, so the next
	 * call returns 3 again.
	 */
	public int servis() {
		int vredn=0;
		File file = c.getFileStreamPath("test.txt");
		if ( file.exists() ) { vredn=0;}
		if (!file.exists()) {vredn=3;
		try {
			file.createNewFile();
		} catch (IOException e) {

			e.printStackTrace();
		}
	}
		return vredn;
		
	}

	public static boolean externalMemoryAvailable() {
		return android.os.Environment.getExternalStorageState().equals(android.os.Environment.MEDIA_MOUNTED);
	}

	/**
	 * Returns MB. It returns 10 when storage is not mounted, and external() reads that 10 as the
	 * unmounted marker.
	 */
	public static long getTotalExternalMemorySize() {
		if (externalMemoryAvailable()) {
			File path = Environment.getExternalStorageDirectory();
			StatFs stat = new StatFs(path.getPath());
			long blockSize = stat.getBlockSize();
			long totalBlocks = stat.getBlockCount();
			// Block count and block size are both longs here, so the product cannot overflow int;
			// 1048576 is bytes per MB.
			long Megs = (totalBlocks*blockSize)/1048576;
			return Megs;
		} else {
			return 10;
		}
	}

	/**
	 * Returns free MB, or 5 when not mounted.
	 */
	public static long getAvailableExternalMemorySize() {
		if (externalMemoryAvailable()) {
			File path = Environment.getExternalStorageDirectory();
			StatFs stat = new StatFs(path.getPath());
			long blockSize = stat.getBlockSize();
			long availableBlocks = stat.getAvailableBlocks();
			long Megs = (availableBlocks*blockSize)/1048576;
			return Megs;

		} else {
			return 5;
		}
	}
	/**
	 * Computes the used percentage only when storage is mounted; otherwise procent stays 0 and the
	 * lowest bar image shows. Free 3000 of 8000 means 5000 used, which is 62.5%, truncated to 62,
	 * which picks space60.
	 */
	public void external(long free,long total) {

		long procent = 0;


		if (externalMemoryAvailable()) {
			long temp = total-free;
			float procentot = getPercentage((int)temp, (int)total);
			procent = (long)procentot;
		}
		if (total==10) {externalspaceinfo.setText("SD Card Unmounted");}
		else  externalspaceinfo.setText("Free "+Long.toString(free)+" of " + Long.toString(total) + " Mb");
		// Thresholds step by ten from the top; both 10–19 and below 10 end at space10.
		if (procent>=90) {externalspaceslika.setImageResource(R.drawable.space90);
		}
		else if (procent>=80) { externalspaceslika.setImageResource(R.drawable.space80);}
		else if (procent>=70) {externalspaceslika.setImageResource(R.drawable.space70);}
		else if (procent>=60) {externalspaceslika.setImageResource(R.drawable.space60);}
		else if (procent>=50) {externalspaceslika.setImageResource(R.drawable.space50);}
		else if (procent>=40) {externalspaceslika.setImageResource(R.drawable.space40);}
		else if (procent>=30) {externalspaceslika.setImageResource(R.drawable.space30);}
		else if (procent>=20) {externalspaceslika.setImageResource(R.drawable.space20);}  
		else if (procent>=10) {externalspaceslika.setImageResource(R.drawable.space10);}
		else if (procent<10) {externalspaceslika.setImageResource(R.drawable.space10);}
	}
	/**
	 * Integer percentage of the internal partition. Free 1200 of 4000 gives (100*2800)/4000 = 70,
	 * which picks space70. A zero total keeps procent at 0.
	 */
	public void internal(long free, long total) {

		// used is the occupied MB and procent the occupied share.
		long used = (total-free);
		long procent =0;

		if (total!=0) procent = (100*used)/(total);
		if (procent>=90) internalspaceslika.setImageResource(R.drawable.space90);
		
		else if (procent>=80) internalspaceslika.setImageResource(R.drawable.space80);
		else if (procent>=70) internalspaceslika.setImageResource(R.drawable.space70);
		else if (procent>=60) internalspaceslika.setImageResource(R.drawable.space60);
		else if (procent>=50) internalspaceslika.setImageResource(R.drawable.space50);
		else if (procent>=40) internalspaceslika.setImageResource(R.drawable.space40);
		else if (procent>=30) internalspaceslika.setImageResource(R.drawable.space30);
		else if (procent>=20) internalspaceslika.setImageResource(R.drawable.space20);  
		else if (procent>=10) internalspaceslika.setImageResource(R.drawable.space10);
		else if (procent<10) internalspaceslika.setImageResource(R.drawable.space10);
		internalspaceinfo.setText("Free "+ Long.toString(free) + " of "+ Long.toString(total) + " Mb");  
	}



	/**
	 * Returns bytes, not MB as the other size helpers do; both factors are cast to long before
	 * multiplying.
	 */
	public long memoriska(){

		File sdcard = Environment.getExternalStorageDirectory();
		StatFs stat = new StatFs((sdcard.getAbsolutePath()));
		long bytesAvailable = (long)stat.getAvailableBlocks()*(long)stat.getBlockSize();
		return bytesAvailable;
	}


	/**
	 * Size of the /data partition in MB; the long cast comes before the multiplication so large
	 * partitions don't overflow int.
	 */
	public long TotalMemory(){ 

		StatFs statFs = new StatFs("/data"); 
		long Total = ((long)statFs.getBlockCount() * statFs.getBlockSize())/(1048576); 
		return Total; 
	} 

	/**
	 * Counts free blocks, whereas the external helpers count available blocks.
	 */
	public long FreeMemory(){ 
		StatFs statFs = new StatFs("/data"); 
		long Free = ((long)statFs.getFreeBlocks() * statFs.getBlockSize())/(1048576); 
		// The free MB of /data, which internal() shows.
		return Free; 
	} 
	
	public void clearcache() 
	{
		PackageManager pm = getActivity().getPackageManager();
		// get the list of methods from PackageManager
		Method[] methods = pm.getClass().getMethods();
		// loop through to find freeStorageAndNotify 
		for (Method m : methods) 
		{
			// The method is looked up by name through reflection, inherited ones included, and the
			// overload that takes a size and an observer is invoked.
			if (m.getName().equals("freeStorageAndNotify") && m.getParameterTypes().length == 2)
			{
				try 
				{
					// Long.MAX_VALUE asks for as much space as can be freed; with a null observer
					// no completion is reported, and any failure is only printed.
					m.invoke(pm, Long.MAX_VALUE, null);
				}
				catch (IllegalArgumentException e) 
				{
					e.printStackTrace(); 
				} 
				catch (IllegalAccessException e) 
				{
					e.printStackTrace(); 
				}
				catch (InvocationTargetException e) 
				{
					e.printStackTrace(); 
				}
			}
		}

	}
	
	
	/**
	 * Picks running processes, sums their private dirty memory into totalramfreed, and then calls
	 * restartPackage on every package of each picked process. pidMap is a TreeMap, so processes
	 * are handled in ascending pid order. A package lookup that fails throws NameNotFoundException
	 * out of this method and stops the remaining work.
	 */
	public void killer() throws PackageManager.NameNotFoundException {
		ActivityManager activityManager = (ActivityManager) getActivity().getSystemService(Context.ACTIVITY_SERVICE);
		ActivityManager.MemoryInfo memoryInfo = new ActivityManager.MemoryInfo(); 
		activityManager.getMemoryInfo(memoryInfo); 
		List<ActivityManager.RunningAppProcessInfo> runningapp = activityManager.getRunningAppProcesses(); 
		Map<Integer, String> pidMap = new TreeMap<Integer, String>();
		for( ActivityManager.RunningAppProcessInfo rap : runningapp) {

			boolean add = true;
			String[] paks = rap.pkgList;
			// A process name containing any of these substrings is kept without any package
			// checks; every other process goes through the per-package checks below.
			if ((rap.processName.contains("mail") || (rap.processName.contains("bluet"))  ||  (rap.processName.contains("katana"))  ||  
					(rap.processName.contains("Mail") || (rap.processName.contains("ettings")) || (rap.processName.contains("browser")) || (rap.processName.contains("skype") ||
							(rap.processName.contains("ninja")) ||  (rap.processName.contains("maps")) || (rap.processName.contains("lay")))))) {
				add=true;
			}else {


			                                         // add starts true and is only ever set to false
			                                         // here, so one package that matches any rule
			                                         // excludes the whole process.
			                                         for (String a : paks) { 
				    ApplicationInfo myPinfo = getActivity().getPackageManager().getApplicationInfo(a, 0);

				    if ((myPinfo.flags & ApplicationInfo.FLAG_SYSTEM)==1)  {

					    add = false;

				    }
				    if (myPinfo.packageName.equals("com.utilities.totalcare")) add = false;
				    if ((rap.processName.contains("htc"))) add = false;
				    if ((myPinfo.flags & ApplicationInfo.FLAG_UPDATED_SYSTEM_APP)!=0) {
					    add = false;
				    }

			    }	}
			if (add) {
				pidMap.put(rap.pid, rap.processName);
			}
		}
		Collection<Integer> keys =  pidMap.keySet();
		for(int key : keys){


			int[] mempid = new int[] {key}; 
			// One query per pid; each returned entry adds its total private dirty memory in kB.
			Debug.MemoryInfo[] memoryInfoArray = activityManager.getProcessMemoryInfo(mempid);  
			for(android.os.Debug.MemoryInfo pidMemoryInfo: memoryInfoArray)
			{
				totalramfreed = totalramfreed+pidMemoryInfo.getTotalPrivateDirty();
			}

		}
		// Second pass: each picked name is matched back to the running-process entries so their
		// package lists can be restarted.
		for(int key : keys){
			String temp = pidMap.get(key);
			for (ActivityManager.RunningAppProcessInfo rap : runningapp) {
				if (temp == rap.processName) {
					String[] runs = rap.pkgList;
					for (String f : runs) {
						activityManager.restartPackage(f);
					}
				}
			}



		}
	}


	/**
	 * registerReceiver with a null receiver returns the last sticky ACTION_BATTERY_CHANGED intent
	 * without registering anything. Temperature comes in tenths of a degree, so 315 shows as 31 C
	 * after integer division. With level 45 and scale 50, (45*100)/50 = 90, which picks battery90.
	 * The level >= 0 and scale > 0 guard prevents a division by zero.
	 */
	public void baterija() {

		// Register Intent Receiver
		Intent batteryIntent = getActivity().registerReceiver(null,new IntentFilter(Intent.ACTION_BATTERY_CHANGED));

		// Get Battery % left
		int rawlevel = batteryIntent.getIntExtra("level", 0);
		int scale = batteryIntent.getIntExtra("scale", 100);

		int temp = 0;
		int volt =0;
		temp = batteryIntent.getIntExtra("temperature",0);
		volt = batteryIntent.getIntExtra("voltage",0);
		// Voltage arrives in millivolts, so 4150 shows as 4.15.
		batteryvolt.setText(String.format("%.2f",volt/1000f)+ " V");
		String tempor = Integer.toString(temp/10);
		batterytemp.setText(tempor+ " C");

		if(rawlevel >= 0 && scale > 0) {
			batterystate.setText(String.valueOf((rawlevel * 100) / scale)+ " %");
			int proc = (rawlevel * 100) / scale;
			if (proc >= 95) {
				batteryimage.setBackgroundResource(R.drawable.battery100);
			} else if (proc >= 85) {
				batteryimage.setBackgroundResource(R.drawable.battery90);
			} else if (proc >= 75) {
				batteryimage.setBackgroundResource(R.drawable.battery80);
			} else if (proc >= 65) {
				batteryimage.setBackgroundResource(R.drawable.battery70);
			} else if (proc >= 55) {
				batteryimage.setBackgroundResource(R.drawable.battery60);
			} else if (proc >= 45) {
				batteryimage.setBackgroundResource(R.drawable.battery50);
			} else if (proc >= 35) {
				batteryimage.setBackgroundResource(R.drawable.battery40);
			} else if (proc >= 25) {
				batteryimage.setBackgroundResource(R.drawable.battery30);
			} else if (proc >= 15) {
				batteryimage.setBackgroundResource(R.drawable.battery20);
			} else if (proc >= 6) {
				batteryimage.setBackgroundResource(R.drawable.battery10);
			} else if (proc < 6) {
				batteryimage.setBackgroundResource(R.drawable.battery5);
			}

		}

	}
	/**
	 * Takes the first non-empty line of top and strips the commas, labels and percent signs. It
	 * then collapses the spaces and adds up every number that remains. "User 5%, System 3%, IOW
	 * 0%, IRQ 0%" becomes "5 3 0 0", which gives 8. It is synchronized on the fragment, like
	 * getram.
	 */
	public synchronized Integer getCpuUsageStatistic() {
		int total = 0;
		String tempString = executeTop().replaceAll(",", "");
		tempString = tempString.replaceAll("User", "");
		tempString = tempString.replaceAll("System", "");
		tempString = tempString.replaceAll("IOW", "");
		tempString = tempString.replaceAll("IRQ", "");
		tempString = tempString.replaceAll("%", "");
		// Each pass turns every pair of spaces into one, which roughly halves each run, so ten
		// passes collapse runs of up to 1024 spaces into one.
		for (int i = 0; i < 10; i++) {
			tempString = tempString.replaceAll("  ", " ");
		}
		tempString = tempString.trim();
		String[] tokens = tempString.split(" ");
		for(int i=0; i<tokens.length;i++){
			tokens[i] = tokens[i].trim();
			// A leftover token that is not a number is skipped.
			try {
				total= total+Integer.parseInt(tokens[i]);
			} catch (NumberFormatException e) {
			}
		}
		return total;
	}
	/**
	 * Runs top for one iteration with a one-second delay and blocks the calling thread until a
	 * line arrives. In every case it closes the reader and destroys the process.
	 */
	private String executeTop()  {  
		java.lang.Process p=null;  
		BufferedReader in=null;  
		String returnString=null;  
		try{  
			p = Runtime.getRuntime().exec("top -n 1 -d 1");      
			in = new BufferedReader(new InputStreamReader(p.getInputStream()));      
			// If the stream ends first, readLine returns null and the loop stops.
			while(returnString==null|| returnString.contentEquals(""))
			{
				returnString=in.readLine();    
				if (returnString==null) break;
			}
		}  
		catch(IOException e){  
			Log.e("executeTop", "error in getting first line of top");  
			e.printStackTrace();  
		}  
		finally{  
			try{  
				if (in!=null) in.close();  
				if (p!=null) p.destroy();  
			} 
			catch(IOException e) { 
				Log.e("executeTop","error in closing and destroying top process"); 
				e.printStackTrace(); 
			}
		}    
		// Nothing read gives an empty line.
		return returnString==null ? "" : returnString;      
	}
	/**
	 * The first line of /proc/meminfo is the total in kB, so tokens[1] is the number. For example,
	 * 2048000 kB times 1024 is bytes, and dividing by 1024 twice gives 2000 MB. Each token is also
	 * logged.
	 */
	public long getTotalMemory() { 
        String line=""; 
        String[] tokens;
        long initial_memory=-1;
 
        try { 
            FileReader fileReader = new FileReader("/proc/meminfo"); 
            BufferedReader reader = new BufferedReader(fileReader, 8192); 
            line=reader.readLine();
 
            tokens = line.split("\\s+"); 
            for (String num : tokens) {
                Log.i(line, num + "\t");
            }

            initial_memory = Integer.parseInt(tokens[1]) * 1024L;
            reader.close();
            
            return initial_memory/1024/1024;
        } catch (IOException e) { 
        	return -1;
        }
    } 
	
	/**
	 * Refills the shared mi and converts bytes to whole MB; synchronized so that calls from the
	 * polling thread do not interleave on mi.
	 */
	public synchronized long getram() {
		activityManager.getMemoryInfo(mi);
		long availableMegs = mi.availMem / 1048576L;
		return availableMegs;
	}
	
	/**
	 * A separate thread that only reads RAM; the UI update happens in handler's handleMessage, not
	 * on this thread.
	 */
	protected class UpdateTask extends Thread implements Runnable {

		@SuppressWarnings("unchecked")
		@Override
		public void run() {
			while(true) {
				try {
					// Posts available RAM every 4.2 seconds to the UI-thread handler, until
					// onDestroyView interrupts the thread.
					Thread.sleep(4200);
					Message message = handler.obtainMessage();
					message.obj = getram();
					handler.sendMessage(message);
				} catch(InterruptedException e) {
					return;
				}
			}
		}
	}
	
	/**
	 * Posts the CPU sum to handler1 every 4.4 seconds, plus however long top takes. An interrupt
	 * that arrives while top runs leaves the interrupt flag set, so the next sleep throws at once
	 * and the loop returns.
	 */
	protected class CpuTask extends Thread implements Runnable {
		@SuppressWarnings("unchecked")
		@Override
		public void run() {
			while(true) {
				try {
					Thread.sleep(4400);
					Message message = handler1.obtainMessage();
					message.obj = getCpuUsageStatistic();
					handler1.sendMessage(message);
				}
				catch(InterruptedException e){
					return;
				}
			}
		}		
	}
	public void showloadingdialog(){

	}
	public void hideloadingdialog() {
		
	}
	
	/**
	 * The constructor needs an attached activity because it builds the dialog and lists the
	 * installed applications. doInBackground asks for each package's size through the hidden
	 * getPackageSizeInfo. The one-permit semaphore is taken before each request and given back by
	 * the stats callback, so only one request is pending at a time. onPostExecute then runs the
	 * RAM, storage and browser steps and closes the dialog.
	 */
	protected class CacheTask  extends AsyncTask<Void, String , Long>{
		Dialog dialog;
		PackageManager pm;
		final List<ApplicationInfo> packages;
		final Semaphore codeSizeSemaphore;
		TextView progresstext;
		ImageView loadingot;
		public CacheTask(){
		    dialog = new Dialog(getActivity(),R.style.CustomDialogThem);
		    loadingot = (ImageView) dialog.findViewById(R.id.loadingot);
			pm = getActivity().getPackageManager();
			packages = pm.getInstalledApplications(PackageManager.GET_META_DATA);
			codeSizeSemaphore = new Semaphore(1,true);
		}
		
		@Override
        protected void onPostExecute(Long result) {
			progresstext.setText("Boosting RAM");
			try {
				killer();
			} catch (PackageManager.NameNotFoundException e2) {
				e2.printStackTrace();
			}
			progresstext.setText("Clearing Space");
			clearcache();
			try {
				Thread.sleep(100);
			} catch (InterruptedException e1) {
				e1.printStackTrace();
			}
			progresstext.setText("Optimizing OS services");
			try {
				ossettings();
			} catch (IOException e1) {
				e1.printStackTrace();
			}
	    		loadingot.clearAnimation();
	    		dialog.dismiss();
	    		servis();
		}
		
        @Override
        protected Long doInBackground(Void... arg0) {
        	// Each package gets a 70 ms pause and its name is published to the dialog before its
        	// size is requested.
        	for(ApplicationInfo packageInfo:packages){
        		try {
        			Thread.sleep(70);
					String temp = packageInfo.packageName;
					publishProgress(temp);
					// Packages containing "tts" are skipped, with no acquire and no size query.
					if (temp.contains("tts")) continue;
					// Blocks until the callback for the previous package has released the single
					// permit.
					codeSizeSemaphore.acquire();
				} catch (InterruptedException e) {
					e.printStackTrace(System.err);
				}

				try {
					// Initiate call
					Method mGetSizeInf = pm.getClass().getMethod("getPackageSizeInfo",String.class, IPackageStatsObserver.class); 
					mGetSizeInf.invoke(pm, new Object[]{packageInfo.packageName, new IPackageStatsObserver.Stub() {
						
						@Override
						public void onGetStatsCompleted(PackageStats pStats, boolean succeeded)
								throws RemoteException {
							// cacheSize is in bytes and is added to the fragment's total field;
							// releasing here lets the next package's acquire go ahead.
							total+=pStats.cacheSize;
							codeSizeSemaphore.release();
							
							
						}
					}});
					
				 } catch (Exception e){ e.printStackTrace(System.err);
					// No callback comes, so the permit is given back here.
					codeSizeSemaphore.release();
				 };
        }
             // The total includes its starting value and any earlier runs, and this value is
             // handed to onPostExecute.
             return total;
		 }
        	
        
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// The animation is loaded with the application context c saved in onCreateView, so
			// that method must have run first.
			Animation anim = AnimationUtils.loadAnimation(c, R.anim.anim);
			dialog.setTitle("Scan in progress");
			android.view.WindowManager.LayoutParams params = dialog.getWindow().getAttributes();
			dialog.getWindow().setAttributes(params);
			dialog.setContentView(R.layout.loadinglayout);
			dialog.show();
			progresstext = (TextView) dialog.findViewById(R.id.progress);
			progresstext.setTypeface(typeFace);
			// the view only exists once the content view is set
			loadingot = (ImageView) dialog.findViewById(R.id.loadingot);
			loadingot.startAnimation(anim);
			
		}
		/**
		 * Shows only the part after the last dot, so "a.b.notes" displays as "Scanning: notes";
		 * names without a dot are shown unchanged.
		 */
		@Override
		protected void onProgressUpdate(String... values) {
			super.onProgressUpdate(values);
			String tempor = values[0];
			if (tempor.contains(".")) {
			int indexx = tempor.lastIndexOf(".");
			 tempor = tempor.substring(indexx+1,tempor.length());
			progresstext.setText("Scanning: "+tempor);
			} else progresstext.setText("Scanning: "+tempor);
			
		}
		
		
		
		
}
	
	/**
	 * Each call inflates a fresh view, rebinds every widget, redraws the storage and battery
	 * readouts once, and starts two new polling threads.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState){
		v = inflater.inflate(R.layout.glavna,container, false);
		c=getActivity().getApplicationContext();
		typeFace = Typeface.createFromAsset(getActivity().getAssets(), "fonts/ROBOTO.TTF");
		// Publishes the loaded typeface through a static field of AppSize.
		AppSize.typeface = typeFace;
		final Vibrator vib = (Vibrator)getActivity().getSystemService(Context.VIBRATOR_SERVICE);
		activityManager = (ActivityManager) getActivity().getSystemService(Context.ACTIVITY_SERVICE);
		
		batterystate = (TextView)v.findViewById(R.id.batterypercentage);
		batterystate.setTypeface(typeFace);
		externalspaceinfo = (TextView)v.findViewById(R.id.sdfree);
		externalspaceinfo.setTypeface(typeFace);
		internalspaceinfo = (TextView)v.findViewById(R.id.internalfree);
		internalspaceinfo.setTypeface(typeFace);
		batterytemp = (TextView)v.findViewById(R.id.tempvalue);
		batterytemp.setTypeface(typeFace);
		batteryvolt = (TextView)v.findViewById(R.id.voltagevalue);
		batteryvolt.setTypeface(typeFace);
		internalspaceslika = (ImageView)v.findViewById(R.id.internalstoragevalue);
		externalspaceslika = (ImageView)v.findViewById(R.id.sdcardstoragevalue);
		
		cpustrelka = (ImageView) v.findViewById(R.id.cpustrelka);
		boostkopce = (ImageView) v.findViewById(R.id.boostkopce);
		batteryimage = (ImageView) v.findViewById(R.id.batteryimgview);
		ramstrelka = (ImageView) v.findViewById(R.id.ramgaugestrelka); 
		// When storage is unmounted these return the markers 10 and 5 rather than real sizes.
		long totalexternal = getTotalExternalMemorySize();
		long freeexternal = getAvailableExternalMemorySize();

		external(freeexternal,totalexternal);
		long totalinternal = TotalMemory();
		long freeinternal = FreeMemory();
		internal(freeinternal, totalinternal);
		baterija();
		updateTask = new UpdateTask();
		cpuTask = new CpuTask();
		// The threads start only after the needle views are bound, because the handlers use them;
		// the first readings arrive after about 4.2 and 4.4 seconds.
		cpuTask.start();
		updateTask.start();
		listenerot = new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				vib.vibrate(20);
				// glavna refers to the fragment, since this inside the listener is the listener
				// itself; the click vibrates for 20 ms and opens Loading.
				Intent intent = new Intent(glavna.getActivity(), Loading.class);
				startActivity(intent);
			}

		};
	
	boostkopce.setOnClickListener(listenerot); 
	return v;
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// onCreateView starts the two polling threads again with the next view.
		updateTask.interrupt();
		// Interrupting ends each loop at its next sleep; the threads are not joined here.
		cpuTask.interrupt();
	}
}
