/*
 * Robolectric tests of the Alerts tab. Alerts are saved straight into the Alerts preference, the
 * main activity is launched, and the tab's rows, rule text and badge are read after a forced
 * layout. The second test drives each button of an alert's popup and checks the started intents,
 * the killed package and the remaining row count.
 */
package com.garnemex.ptmpro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;

/** The Alerts tab: the stored alerts, Clear All, and the popup of each alert. */
@RunWith(RobolectricTestRunner.class)
public class AlertsTabTest {

	/**
	 * Saves one alert for pkg with the given CPU percent and wakelock time, an action code and a
	 * time in milliseconds. Action 2 shows as Warn and action 1 as Killed.
	 */
	static void store(String pkg, double cpu, long wakelock, int action, long time) {
		AppInfo ai = WatchDogTest.proc(0, pkg, cpu, 400, wakelock);
		MiscUtils.SaveAlertPref(MainAppClass.getInstance(), "Alerts", ai, action, time);
	}

	static ListView alertsTab(PDMainActivity a) {
		a.findViewById(R.id.buttonAlerts).performClick();
		return layout(a);
	}

	static ListView layout(PDMainActivity a) {
		View root = a.getWindow().getDecorView();
		// A ListView makes its rows only when laid out, so the decor view is measured and laid out
		// at 720 by 1280 before the rows are counted.
		root.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.EXACTLY));
		root.layout(0, 0, 720, 1280);
		return (ListView) a.findViewById(R.id.alertsListView);
	}

	static String text(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	@Test
	public void listsAlertsWithRuleAndBadgeAndClearAllRemovesThem() throws Exception {
		MiscUtils.SetSettingsString(MainAppClass.getInstance(), "CPUThreshold", "40");
		long t = System.currentTimeMillis();
		String when = new SimpleDateFormat("MMM dd,yyyy HH:mm").format(new Date(t));
		store("com.example.hog", 45.5, 0, 2, t);
		store("com.example.lock:sync 1", 0, 120000, 1, t); // a colon, then a space
		PDMainActivity a = WatchDogTest.launch();
		ListView lv = alertsTab(a);

		assertEquals(2, lv.getChildCount());
		View r = lv.getChildAt(0);
		assertEquals("com.example.hog", text(r, R.id.appTitle));
		assertEquals("CPU utilization = 45.5%", text(r, R.id.Reason));
		assertEquals("Warn " + when, text(r, R.id.appActiveTime));
		r = lv.getChildAt(1);
		// 120000 ms of wakelock time shows as 2m, followed by a trailing space.
		assertEquals("WakeLocks Wasted Battery for 2m ", text(r, R.id.Reason));
		assertEquals("Killed " + when, text(r, R.id.appActiveTime));
		assertEquals("Rule: Alerts on CPU % > 40", text(a.getWindow().getDecorView(), R.id.textViewThresh));
		TextView badge = (TextView) a.findViewById(R.id.textBadge);
		assertEquals("2", badge.getText().toString());

		a.findViewById(R.id.buttonClearAll).performClick();
		assertEquals(0, layout(a).getChildCount());
		assertEquals("0", badge.getText().toString());
		assertEquals(View.INVISIBLE, badge.getVisibility());
		assertTrue(MiscUtils.GetAlertPrefrenceList(a, "Alerts").isEmpty());

		// a new alert shows the badge again: from WatchDogService's update, and on the Alerts tab
		a.findViewById(R.id.buttonTasks).performClick();
		// A real sleeping child gives Host.boot a process of this machine that uses no CPU. It is
		// destroyed in finally even if the run fails.
		Process idle = new ProcessBuilder("sleep", "600").start();
		try {
			Host.boot(); // then only an idle child, so that no process of this machine crosses 40 %
			Host.giveProcesses(Arrays.asList(Host.process((int) idle.pid(), "com.example.idle", 400)));
			store("com.example.new", 50, 0, 2, t);
			// Runs five 250 ms steps with real sleeping, so /proc figures change between samples,
			// and the update raises the badge for the newly stored alert.
			Host.run(1250, true);
		} finally {
			idle.destroy();
		}
		assertEquals("1", badge.getText().toString());
		assertEquals(View.VISIBLE, badge.getVisibility());
		alertsTab(a);
		a.findViewById(R.id.buttonClearAll).performClick();
		// After Clear All, storing an alert again and reopening the tab shows the badge, so the
		// tab itself refreshes it and not only the service.
		store("com.example.new", 50, 0, 2, t);
		alertsTab(a);
		assertEquals(View.VISIBLE, badge.getVisibility());
	}

	/** Taps the first alert and presses the popup's button of that label. */
	static void choose(PDMainActivity a, String label) {
		ListView lv = layout(a);
		// Row 0 is always tapped, so each call acts on whichever alert is first at that moment.
		lv.performItemClick(lv.getChildAt(0), 0, 0);
		PopupWindow p = shadowOf(Host.app()).getLatestPopupWindow();
		assertTrue(p.isShowing());
		ViewGroup row = (ViewGroup) p.getContentView().findViewById(R.id.bl_l2);
		for (int i = 0; i < row.getChildCount(); i++)
			if (((Button) row.getChildAt(i)).getText().equals(label)) row.getChildAt(i).performClick();
		assertFalse(p.isShowing());
	}

	@Test
	public void alertPopupKillsClearsForceStopsAndLaunches() throws Exception {
		String self = Host.app().getPackageName();
		store("com.example.hog", 60, 0, 2, 1);
		store(self, 60, 0, 2, 1);
		PDMainActivity a = WatchDogTest.launch();
		ListView lv = alertsTab(a);

		choose(a, "Kill App");
		assertEquals("com.example.hog", shadowOf(Host.am()).getBackgroundPackage());
		assertEquals(1, lv.getAdapter().getCount());
		choose(a, "Kill App"); // the app's own package is never killed: the alert stays
		assertEquals(1, lv.getAdapter().getCount());

		// The hog's alert is gone, so the app's own alert is now first: Force Stop opens its
		// details settings, and Launch starts the main activity.
		choose(a, "Force Stop");
		Intent i = shadowOf(a).getNextStartedActivity();
		assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, i.getAction());
		assertEquals("package:" + self, i.getDataString());
		choose(a, "Launch");
		assertEquals(PDMainActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
		choose(a, "Clear");
		assertEquals(0, lv.getAdapter().getCount());
	}
}
