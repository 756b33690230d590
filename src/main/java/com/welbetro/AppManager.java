/*
 * Lists the user-installed apps, lets the user sort them by name, size or install date, toggle
 * rows as selected, and ask the system to uninstall each selected app. onCreateView attaches the
 * adapter to lista and then starts getInstalledApps. That method scans packages on a background
 * thread and hands each new PInfo to the main thread through a Handler. The sort buttons, row taps
 * and uninstall button all work on that same lista, which the adapter displays, and all its
 * changes happen on the main thread.
 */
package com.welbetro;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class AppManager extends Fragment {

	Context c;
	View v;

	ImageView byname;
	ImageView bysize;
	ImageView bydate;

	ImageView uninstallbtn;

	Activity mainactivity;

	AppMAdapter appm;
	ListView lv1;

	/**
	 * Shared with the adapter by reference. Posted runnables append to it and the sort buttons
	 * reorder it in place, so each change is followed by notifyDataSetChanged.
	 */
	final ArrayList<PInfo> lista = new ArrayList<PInfo>();

	public PInfo getApps() {

		return null;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		mainactivity = getActivity();
		c = getActivity().getBaseContext();
		v = inflater.inflate(R.layout.appmanager, container, false);
		lv1 = (ListView) v.findViewById(R.id.listView1);

		byname = (ImageView) v.findViewById(R.id.byname);
		bysize = (ImageView) v.findViewById(R.id.bysize);
		bydate = (ImageView) v.findViewById(R.id.bydate);
		byname.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Uses PInfo's own natural ordering; since the adapter holds this same list,
				// notifying it is enough to redraw the rows in the new order.
				Collections.sort(lista);
				appm.notifyDataSetChanged();
			}

		});
		bysize.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				Collections.sort(lista, PInfo.COMPARE_BY_SIZE);
				appm.notifyDataSetChanged();
			}
		});
        
		bydate.setOnClickListener(new View.OnClickListener() {


			@Override
			public void onClick(View arg0) {
				Collections.sort(lista, PInfo.COMPARE_BY_DATE);
				appm.notifyDataSetChanged();
			}
		});
		// The adapter has to exist before getInstalledApps starts, because every posted add calls
		// appm.notifyDataSetChanged.
		appm = new AppMAdapter(c, lista);
		lv1.setAdapter(appm);

		getInstalledApps(false); // false = no system packages
       
		uninstallbtn = (ImageView) v.findViewById(R.id.kill);
		uninstallbtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				// Starts one uninstall request per selected app, so several system uninstall
				// screens can be opened in a row; the selections stay set afterwards.
				for (PInfo p : lista) {
					if (p.selected == true) {
						Intent intent = new Intent(Intent.ACTION_DELETE);
						intent.setData(Uri.parse("package:" + p.pname));
						startActivity(intent);
					}
				}
			}
		});
		lv1.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
				// The row's PInfo is toggled in place, and getView reads its checked drawable, so
				// the new image appears once invalidateViews redraws the rows.
				PInfo select = (PInfo) lv1.getItemAtPosition(position);

				if (!select.selected) {

					select.checked = getResources().getDrawable(R.drawable.checkboxchecked);
					select.selected = true;
				} else if (select.selected) {
					select.checked = getResources().getDrawable(R.drawable.checkbox);
					select.selected = false;
				}

				lista.set(position, select);
				lv1.invalidateViews();

			}

		});

		return v;
	}

	/**
	 * Returns the size of the app's public APK file in kilobytes plus 2, truncated by integer
	 * division: a 1,048,576-byte file gives 1024 + 2 = 1026. An unknown package name is caught and
	 * leaves size at 0, so the result is 2.
	 */
	public static long getApkSize(Context context, String packageName) {
		long size = 0;
		PackageManager pm = context.getPackageManager();
		ApplicationInfo info;
		try {
			info = pm.getApplicationInfo(packageName, 0);
			File file = new File(info.publicSourceDir);
			size = file.length();
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		size = size / 1024;
		return size + 2;
	}

	/**
	 * The Handler is created on the calling thread, which is the main thread when this is called
	 * from onCreateView, and the worker thread posts each PInfo back to it. Each call starts its
	 * own thread and appends to lista without clearing it.
	 */
	private synchronized void getInstalledApps(boolean getSysPackages) {
		Handler handler = new Handler();
		Runnable runnable = new Runnable() {
			@Override
			@SuppressLint("NewApi")
			public void run() {

				List<PackageInfo> packs = mainactivity.getPackageManager().getInstalledPackages(0);

				for (int i = 0; i < packs.size(); i++) {
					try {
						// Pauses 30 ms before every package, system packages included, so rows
						// appear one at a time; 100 packages take at least 3 seconds. An
						// interrupted sleep is only logged and the scan goes on.
						Thread.sleep(30);
					} catch (InterruptedException e1) {
						e1.printStackTrace();
					}
					PackageInfo p = packs.get(i);

					// Only packages without FLAG_SYSTEM become rows.
					if ((p.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) == 0) {
						PInfo newInfo = new PInfo();
						newInfo.appname = p.applicationInfo.loadLabel(mainactivity.getPackageManager()).toString();
						newInfo.pname = p.packageName;
						newInfo.installdate = p.firstInstallTime;
						try {
							// getApkSize runs here on the worker thread and already handles
							// unknown package names itself.
							newInfo.appsize = getApkSize(c, p.packageName);
						} catch (IllegalArgumentException e) {
							e.printStackTrace();
						}

						newInfo.versionName = p.versionName;
						newInfo.selected = false;
						newInfo.checked = mainactivity.getResources().getDrawable(R.drawable.checkbox);
						newInfo.icon = p.applicationInfo.loadIcon(mainactivity.getPackageManager());
						// The add and the notify happen together in one main-thread step, so the
						// list grows and the adapter hears about it at the same time.
						handler.post(new Runnable() {
							@Override
							public void run() {
								lista.add(newInfo);
								appm.notifyDataSetChanged();
							}
						});
					}
				}

			}
		};
		new Thread(runnable).start();

	}

}
