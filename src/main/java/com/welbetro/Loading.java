package com.welbetro;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

/**
 * Started by the dashboard's boost button: shows its own Glavna and runs that Glavna's CacheTask
 * once, when the fragment's view exists, since CacheTask reads what onCreateView sets.
 */
public class Loading extends FragmentActivity {

	Glavna glavna;
	boolean boosted;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		glavna = new Glavna();
		getSupportFragmentManager().beginTransaction().add(android.R.id.content, glavna).commit();
	}

	@Override
	protected void onStart() {
		super.onStart();
		// The flag keeps the boost to one run, since onStart comes again each time the activity
		// returns to the front.
		if (!boosted) {
			boosted = true;
			glavna.new CacheTask().execute();
		}
	}
}
