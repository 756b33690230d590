package com.welbetro;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;

/**
 * The launcher: the dashboard, the app manager, the battery saver and the hardware info, one page
 * each, dashboard first.
 */
public class MainActivity extends FragmentActivity {

	ViewPager pager;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main);
		pager = (ViewPager) findViewById(R.id.pager);
		pager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager()) {

			@Override
			public int getCount() {
				// Must match the cases below; every position from 3 up gives an HInfo.
				return 4;
			}

			@Override
			public Fragment getItem(int position) {
				// The pager calls this only for a position that has no fragment yet; Screens.page
				// finds them by the pager's tag.
				switch (position) {
				case 0:
					return new Glavna();
				case 1:
					return new AppManager();
				case 2:
					return new BatterySaver();
				default:
					return new HInfo();
				}
			}
		});
	}
}
