/*
 * The start: lays out a sample phone with Device, launches MainActivity under Robolectric and saves
 * a PNG of each of its four screens, of the boost's dialog while it scans and of the screen after
 * the boost under target/screens/, printing each path.
 * Run it with: mvn -B test -Dtest=Start
 */
package com.welbetro.stubs;

import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import com.welbetro.Loading;
import com.welbetro.MainActivity;
import com.welbetro.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class Start {

	private static final String[] SCREENS = { "dashboard", "appmanager", "batterysaver", "hardwareinfo" };

	@Test
	public void start() throws Exception {
		long now = System.currentTimeMillis();
		Device.battery(68, 100, 4012, 298);
		Device.sdCard(15000, 5200);
		Device.internal(12000, 3100);
		Device.memory(1500);
		Device.app("org.example.notes", "Notes", 3 * 1048576, now - 86400000L * 30, 120000, false);
		Device.app("org.example.atlas", "Atlas", 48 * 1048576, now - 86400000L * 2, 5400000, false);
		Device.app("org.example.camera", "Camera", 21 * 1048576, now - 86400000L * 90, 800000, false);
		Device.app("com.android.systemui", "System UI", 9 * 1048576, now - 86400000L * 400, 60000, true);
		Device.history("http://example.org/", "http://example.org/news");

		MainActivity activity = Robolectric.setupActivity(MainActivity.class);
		ViewPager pager = (ViewPager) activity.findViewById(R.id.pager);
		// the needles turn after 4.2 and 4.4 s, the app list fills at 30 ms a package
		waitFor(6000);
		for (int i = 0; i < SCREENS.length; i++) {
			pager.setCurrentItem(i, false);
			waitFor(500);
			save(activity.getWindow().getDecorView(), SCREENS[i]);
		}

		pager.setCurrentItem(0, false);
		activity.findViewById(R.id.boostkopce).performClick();
		Loading loading = Robolectric.buildActivity(Loading.class, shadowOf(activity).getNextStartedActivity()).setup().get();
		Device.process(2101, "org.example.atlas", 42000, "org.example.atlas");
		Device.process(2102, "org.example.camera", 18500, "org.example.camera");
		Device.process(2103, "com.android.systemui", 9000, "com.android.systemui");
		Dialog dialog = ShadowDialog.getLatestDialog();
		TextView progress = (TextView) dialog.findViewById(R.id.progress);
		long until = System.currentTimeMillis() + 30000;
		while (!progress.getText().toString().startsWith("Scanning") && System.currentTimeMillis() < until) {
			waitFor(10);
		}
		save(dialog.getWindow().getDecorView(), "boost-scanning");
		while (dialog.isShowing() && System.currentTimeMillis() < until) {
			waitFor(100);
		}
		save(loading.getWindow().getDecorView(), "boost-done");
	}

	static void waitFor(long millis) throws InterruptedException {
		long until = System.currentTimeMillis() + millis;
		while (System.currentTimeMillis() < until) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
			Thread.sleep(10);
		}
	}

	static void save(View view, String name) throws IOException {
		Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
		view.draw(new Canvas(bitmap));
		File file = new File("target/screens", name + ".png");
		file.getParentFile().mkdirs();
		try (FileOutputStream out = new FileOutputStream(file)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println(file.getAbsolutePath());
	}
}
