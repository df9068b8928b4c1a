/*
 * Launches the main activity under Robolectric with native drawing and lets 3000 ms of host time
 * pass. It then reads the three tab labels and every Tasks row through text, prints them, and
 * checks them. The rows must include the app's own process and at least one other, each with CPU
 * and RAM figures. Only after those checks is the decor view laid out at 720 by 1280 and rendered
 * to a PNG.
 */
package com.garnemex.ptmpro;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

/**
 * The start: Robolectric, as the host, creates the app from its manifest and launches its
 * launcher activity; Host gives it what Android would. Prints the Tasks tab and saves a picture of
 * the main window in target/main.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

	@Test
	public void start() throws Exception {
		Intent launch = Host.launchIntent();
		ActivityController<PDMainActivity> c = Robolectric.buildActivity(PDMainActivity.class, launch).setup();
		PDMainActivity a = c.get();
		Host.boot();
		Host.run(3000, true);

		String tabs = text(a.getWindow().getDecorView(), R.id.buttonTasks) + " | "
				+ text(a.getWindow().getDecorView(), R.id.buttonAlerts) + " | "
				+ text(a.getWindow().getDecorView(), R.id.buttonStats);
		System.out.println("Tabs: " + tabs);
		ListView lv = (ListView) a.findViewById(R.id.tasksListView);
		System.out.println("Tasks:");
		String rows = "";
		// Rows are built from the adapter with no view to reuse, so every entry is read, including
		// those that would be off screen.
		for (int i = 0; i < lv.getAdapter().getCount(); i++) {
			View row = lv.getAdapter().getView(i, null, lv);
			String line = text(row, R.id.appTitle) + "  " + text(row, R.id.appCPU) + "  " + text(row, R.id.appMem);
			System.out.println("  " + line);
			rows += line + "\n";
		}
		// The checks come after printing, so a failing run still shows what was seen.
		assertEquals("Tasks | Alerts | Stats", tabs);
		// the app's own process and this machine's others, with their figures
		assertTrue(rows, rows.contains(a.getString(R.string.app_name) + "  CPU "));
		assertTrue(rows, lv.getAdapter().getCount() > 1 && rows.contains("RAM "));

		View root = a.getWindow().getDecorView();
		// The window is measured and laid out at a fixed portrait size so the view tree fills
		// exactly the bitmap it is drawn into.
		root.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.EXACTLY));
		root.layout(0, 0, 720, 1280);
		Bitmap bmp = Bitmap.createBitmap(720, 1280, Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bmp));
		// An existing directory is left as it is. FileOutputStream would fail if target were
		// missing.
		new File("target").mkdirs();
		try (FileOutputStream out = new FileOutputStream("target/main.png")) {
			bmp.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("Picture: target/main.png");
	}

	static String text(View row, int id) {
		TextView t = (TextView) row.findViewById(id);
		// A row lacking one of the ids gives an empty string instead of a NullPointerException.
		return t == null ? "" : t.getText().toString();
	}
}
