/*
 * Drives the Stats tab: opens the main activity, switches to Stats, and compares its labels and
 * meters with figures computed here. Those figures come from ActivityManager, /proc/meminfo, a
 * registered StatFs and a set battery state. The timer test counts samples in the shared
 * MainAppClass graphs across runs, pauses and resumes, to show one sample per four seconds and
 * only while the tab is shown. The other tests walk the flipper pages by button, arrow and swipe,
 * and render the CPU graph to look for its line colour.
 */
package com.garnemex.ptmpro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.BatteryManager;
import android.os.Environment;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.ViewFlipper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowStatFs;

import com.dravavio.graph.GraphData;

import java.io.RandomAccessFile;
import java.text.DecimalFormat;

/** The Stats tab of the main screen. */
@RunWith(RobolectricTestRunner.class)
public class StatsTabTest {
	/**
	 * Kept so a test can pause and resume the same activity it opened.
	 */
	ActivityController<PDMainActivity> c;

	PDMainActivity open() throws Exception {
		Intent launch = Host.launchIntent();
		c = Robolectric.buildActivity(PDMainActivity.class, launch).setup();
		Host.boot();
		return c.get();
	}

	static void showStats(PDMainActivity a) throws Exception {
		a.findViewById(R.id.buttonStats).performClick();
		// 500 ms of host time after the click lets the tab's first refresh run before anything is
		// read.
		Host.run(500);
	}

	static String text(PDMainActivity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	@Test
	public void statsTabRefreshesEveryFourSecondsWhileShown() throws Exception {
		// A spinning shell keeps the load above zero, so the sampled share must be positive. It is
		// destroyed in finally even when an assertion fails.
		Process busy = new ProcessBuilder("sh", "-c", "while :; do :; done").start();
		try {
			PDMainActivity a = open();
			// the host's external storage: 1000000 blocks of 4096 bytes, a quarter free
			ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
			ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 1000000, 250000, 250000);
			Host.battery(45, BatteryManager.BATTERY_PLUGGED_AC, 300);
			showStats(a);
			MainAppClass m = MainAppClass.getInstance();

			assertEquals(1, m.mCpuGraphData.getValues().size());
			float cpu = m.mCpuGraphData.getValues().get(0);
			assertTrue(cpu > 0 && cpu <= 100);
			// The labels use the pattern "#.##", so 12.5 shows as "12.5%" and 33.333 as "33.33%".
			String sCpu = new DecimalFormat("#.##").format(cpu) + "%";
			assertEquals(sCpu, text(a, R.id.LabelCPUValue));
			assertEquals(sCpu, text(a, R.id.textViewCPU));

			ActivityManager.MemoryInfo mi = new ActivityManager.MemoryInfo();
			Host.am().getMemoryInfo(mi);
			// MemoryInfo is in bytes; dividing by 1048576 gives whole MB, truncated.
			long avail = mi.availMem / 1048576;
			String first = new RandomAccessFile("/proc/meminfo", "r").readLine();
			// The first line of /proc/meminfo gives the total in kB. Removing every non-digit
			// leaves the number, and /1024 gives MB, so 8192000 kB becomes 8000 MB.
			long total = Long.parseLong(first.replaceAll("\\D", "")) / 1024;
			assertEquals(avail, m.mMemGraphData.getValues().get(0), 0);
			assertEquals(total + " MB", text(a, R.id.LabelMemTotValue));
			assertEquals(avail + " MB", text(a, R.id.LabelMemFreeValue));
			assertEquals(avail + " MB", text(a, R.id.textViewMem));
			// The meter holds a fraction, not a percentage: 2000 MB free of 8000 MB gives 0.25.
			assertEquals(avail / (float) total, ((CircularMeter) a.findViewById(R.id.textViewMem)).percent, 1e-6);

			assertEquals("45%", text(a, R.id.textViewPhMem));
			assertEquals("45%  Charging", text(a, R.id.LabelBatteryValue));
			assertEquals("25%", text(a, R.id.textViewSDStorage));
			// Free space is 250000 × 4096 bytes / 1048576 = 976.56, shown as 976. The total is
			// 1000000 blocks, or 3906.25 MB, shown as 3906. The 25% above is 250000 of 1000000.
			assertEquals("976MB Free / 3906 MB", text(a, R.id.LabelM1Value));

			// Four seconds more add exactly one sample to each graph.
			Host.run(4000);
			assertEquals(2, m.mCpuGraphData.getValues().size());
			assertEquals(2, m.mMemGraphData.getValues().size());

			c.pause().resume(); // back from another screen: one timer loop again
			// At one sample per 4 s, 12000 ms adds three (2 → 5); a second timer loop would add
			// more.
			Host.run(12000);
			assertEquals(5, m.mCpuGraphData.getValues().size());
			showStats(a); // chosen again while shown: still one loop
			Host.run(8000);
			// 8000 ms adds two more: 5 → 8.
			assertEquals(8, m.mCpuGraphData.getValues().size());

			a.findViewById(R.id.buttonTasks).performClick();
			c.pause().resume();
			Host.run(12000);
			// With Tasks shown, the count stays at 8, so leaving the tab stops sampling and a
			// resume does not restart it.
			assertEquals(8, m.mCpuGraphData.getValues().size());
		} finally {
			busy.destroy();
		}
	}

	@Test
	public void pageButtonsArrowsAndSwipeSwitchPages() throws Exception {
		PDMainActivity a = open();
		showStats(a);
		ViewFlipper flipper = (ViewFlipper) a.findViewById(R.id.flipper);
		int[] buttons = { R.id.buttonCPU, R.id.buttonMem, R.id.buttonBattery, R.id.buttonTemp };

		// Each pair is a control and the page index expected after it. A 0 means a leftward swipe,
		// which moves to the next page, and -1 a rightward swipe, which moves to the previous one.
		// Paging wraps, so Right from 3 gives 0 and Left from 0 gives 3.
		int[][] steps = { { R.id.buttonMem, 1 }, { R.id.buttonTemp, 3 }, { R.id.buttonRight, 0 },
				{ R.id.buttonLeft, 3 }, { 0, 0 }, { 0, 1 }, { -1, 0 }, { R.id.buttonLeft, 3 }, { R.id.buttonBattery, 2 } };
		for (int[] s : steps) {
			// Resource ids are positive, so this separates button clicks from the two swipe codes.
			if (s[0] > 0)
				a.findViewById(s[0]).performClick();
			else
				swipe(a, s[0] == 0 ? -260 : 260);
			assertEquals(s[1], flipper.getDisplayedChild());
			// Only the button for the shown page is white; the other three use the grey rgb(152,
			// 170, 185).
			for (int i = 0; i < 4; i++)
				assertEquals(i == s[1] ? Color.WHITE : Color.rgb(152, 170, 185),
						((Button) a.findViewById(buttons[i])).getCurrentTextColor());
		}

		a.findViewById(R.id.buttonBatDefDlg).performClick();
		// The battery details button starts the system's power usage screen, checked here by its
		// action.
		assertEquals(Intent.ACTION_POWER_USAGE_SUMMARY, shadowOf(Host.app()).getNextStartedActivity().getAction());
	}

	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void cpuGraphJoinsTwoValues() throws Exception {
		PDMainActivity a = open();
		showStats(a);
		GraphData d = MainAppClass.getInstance().mCpuGraphData;
		// Two known values replace the sampled ones, so the graph holds one segment rising from 10
		// to 90.
		d.resetValues();
		d.appendValue(10);
		d.appendValue(90);
		// Bitmap.createBitmap rejects a zero width or height, so the graph must have its laid-out
		// size first.
		AlertsTabTest.layout(a);
		View g = a.findViewById(R.id.WidgetAccelGraph);
		Bitmap b = Bitmap.createBitmap(g.getWidth(), g.getHeight(), Bitmap.Config.ARGB_8888);
		g.draw(new Canvas(b));
		int line = 0; // in the middle, clear of the value labels
		for (int x = g.getWidth() / 3; x < g.getWidth() * 2 / 3; x++)
			for (int y = 0; y < g.getHeight(); y++)
				if (b.getPixel(x, y) == d.getColor()) line++;
		assertTrue(line > 0);
	}

	/** A quick horizontal swipe across the screen, by dx pixels. */
	static void swipe(PDMainActivity a, float dx) {
		long t = SystemClock.uptimeMillis();
		// Starting at 290 for a move left and at 30 for a move right keeps a 260-pixel swipe
		// between 30 and 290 either way.
		float x = dx < 0 ? 290 : 30;
		a.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, 300, 0));
		// All three events share the down time t and span 40 ms, with the move halfway.
		a.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, x + dx / 2, 300, 0));
		a.dispatchTouchEvent(MotionEvent.obtain(t, t + 40, MotionEvent.ACTION_UP, x + dx, 300, 0));
	}
}
