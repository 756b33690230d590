/*
 * Checks the app manager page against three installed apps given through Device, one of them
 * flagged as system. Setup opens page 1 and waits for its list, then each test reads
 * manager.lista, the list view lv1 and its rows, or clicks the sort and uninstall buttons. The app
 * under test is installed too and shows in the list as Welbetro, so each expected list has three
 * names.
 */
package com.welbetro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.welbetro.stubs.Device;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The app manager: the list of installed apps, its sorts and the uninstall. */
@RunWith(RobolectricTestRunner.class)
public class AppManagerTest {

	MainActivity activity;
	AppManager manager;

	@Before
	public void phone() throws Exception {
		Device.battery(45, 50, 4150, 315);
		// this app is installed too, with the oldest date and the smallest APK (under 1 MB)
		Device.app("org.example.notes", "Notes", 48 * 1048576, 2000, 0, false);
		Device.app("org.example.atlas", "atlas", 5 * 1048576, 3000, 0, false);
		// Flagged as a system app, so the three entries expected below are Notes, atlas and the
		// app itself, without System UI.
		Device.app("com.android.systemui", "System UI", 9 * 1048576, 1000, 0, true);
		activity = Screens.launch();
		manager = Screens.page(activity, 1);
		// The list is filled off the main thread, so this idles the main looper until all three
		// entries have arrived, for up to 5 s.
		Screens.waitUntil(() -> manager.lista.size() == 3, 5000);
	}

	@Test
	public void listsTheNonSystemAppsWithTheirSizeInMb() {
		List<String> rows = new ArrayList<>();
		for (int i = 0; i < manager.lv1.getChildCount(); i++) {
			View row = manager.lv1.getChildAt(i);
			rows.add(((TextView) row.findViewById(R.id.itemname)).getText() + " " + ((TextView) row.findViewById(R.id.itemram)).getText());
			// Every row starts with the unchecked box.
			assertEquals(R.drawable.checkbox, Screens.resource(((ImageView) row.findViewById(R.id.itemchecked)).getDrawable()));
		}
		// 48 MB of APK is 49154 KB, which the row shows as 49154 / 1024 + 2
		assertEquals(3, rows.size());
		assertTrue(rows.contains("Notes 50 MB"));
		// atlas's 5 MB APK shows by the same rule as 5 + 2, so 7 MB.
		assertTrue(rows.contains("atlas 7 MB"));
	}

	@Test
	public void sortsByNameSizeAndDate() {
		manager.byname.performClick();
		// Name order ignores case, so lower-case atlas comes before Notes.
		assertEquals("[atlas, Notes, Welbetro]", names());
		manager.bysize.performClick();
		// By size the largest APK comes first, and the app's own, under 1 MB, comes last.
		assertEquals("[Notes, atlas, Welbetro]", names());
		manager.bydate.performClick();
		// By date the newest install comes first: atlas (3000) before Notes (2000), with the app,
		// installed earliest, last. The next line checks that the list view shows the same order
		// as lista.
		assertEquals("[atlas, Notes, Welbetro]", names());
		assertEquals("Notes", ((PInfo) manager.lv1.getItemAtPosition(1)).appname);
	}

	@Test
	public void uninstallsEachCheckedApp() {
		manager.byname.performClick();
		// Lets the list view lay out its rows in the sorted order, so positions 0 to 2 are atlas,
		// Notes and the app.
		shadowOf(Looper.getMainLooper()).idle();
		click(0);
		click(1);
		click(2);
		// A second click on the app's row clears its box again, so only atlas and Notes stay
		// checked.
		click(2);
		assertEquals(R.drawable.checkboxchecked, Screens.resource(manager.lista.get(0).checked));
		assertEquals(R.drawable.checkbox, Screens.resource(manager.lista.get(2).checked));

		manager.uninstallbtn.performClick();
		List<String> deletes = new ArrayList<>();
		// Drains every activity the uninstall started, one ACTION_DELETE for each checked app.
		for (Intent intent; (intent = shadowOf(activity).getNextStartedActivity()) != null;) {
			assertEquals(Intent.ACTION_DELETE, intent.getAction());
			deletes.add(intent.getDataString());
		}
		// Sorted because the order in which the deletes start is not asserted.
		Collections.sort(deletes);
		assertEquals("[package:org.example.atlas, package:org.example.notes]", deletes.toString());
	}

	private void click(int position) {
		ListView list = manager.lv1;
		// The position also serves as the row id.
		list.performItemClick(list.getChildAt(position), position, position);
	}

	private String names() {
		List<String> names = new ArrayList<>();
		for (PInfo info : manager.lista) {
			names.add(info.appname);
		}
		return names.toString();
	}
}
