/*
 * Tests WatchDogService through the shared MainAppClass instance. It covers its sampling cadence,
 * where each sample is written as a numbered snapshot file and announced by a
 * com.garnemex.UpdateUI broadcast, and its reading of process command lines. It also covers its
 * rules, run directly through manageApps on hand-built AppInfo maps. Alerts are read back from the
 * saved "Alerts" list and notifications from the shadow NotificationManager. There, kill notices
 * use id 1 and warnings id 2, while with SingleNotification off each pid gets its own.
 */
package com.garnemex.ptmpro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.telephony.TelephonyManager;
import android.view.View;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileInputStream;
import java.io.ObjectInputStream;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

/** WatchDogService: its sampling, its rules and the notifications it posts. */
@RunWith(RobolectricTestRunner.class)
public class WatchDogTest {
	/**
	 * One instance for all tests; settings and the white and black lists are written on it
	 * directly.
	 */
	MainAppClass app;
	NotificationManager nm;

	@Before
	public void setUp() {
		app = MainAppClass.getInstance();
		nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
	}

	static PDMainActivity launch(Intent i) {
		return Robolectric.buildActivity(PDMainActivity.class, i).setup().get();
	}

	static PDMainActivity launch() {
		return launch(Host.launchIntent());
	}

	static Process busy() throws Exception {
		return new ProcessBuilder("sh", "-c", "while :; do :; done").start();
	}

	List<File> snapshots(long since) {
		List<File> l = new ArrayList<>();
		for (File f : app.getFilesDir().listFiles())
			if (f.getName().matches("\\d+") && Long.parseLong(f.getName()) >= since) l.add(f);
		return l;
	}

	int updates() {
		int n = 0;
		for (Intent i : shadowOf(app).getBroadcastIntents())
			if ("com.garnemex.UpdateUI".equals(i.getAction())) n++;
		// Counts every UpdateUI broadcast so far; the tests compare against a count taken earlier.
		return n;
	}

	AppInfo alert(String pkg) {
		for (AppInfo ai : MiscUtils.GetAlertPrefrenceList(app, "Alerts"))
			if (ai.pkgName.equals(pkg)) return ai;
		return null;
	}

	static String title(Notification n) {
		return n == null ? null : String.valueOf(n.extras.getCharSequence(Notification.EXTRA_TITLE));
	}

	@Test
	public void samplesAtItsCadenceSavesSnapshotsAndDropsOldOnes() throws Exception {
		MiscUtils.SetSettingsString(app, "MonitorPeriod", "5");
		long start = System.currentTimeMillis();
		File old = new File(app.getFilesDir(), String.valueOf(start - 301000));
		File recent = new File(app.getFilesDir(), String.valueOf(start - 200000));
		old.createNewFile();
		recent.createNewFile();
		Process p = busy();
		try {
			launch();
			Host.boot(); // the first sample is the baseline only
			// Launch removes the snapshot 301000 ms old but keeps the one 200000 ms old.
			assertFalse(old.exists());
			assertTrue(recent.exists());
			int u = updates();
			Host.run(750, true);
			assertEquals(0, snapshots(start).size());
			// The second sample, 1250 ms after the baseline, writes the first snapshot and sends
			// one more UpdateUI broadcast.
			Host.run(500, true);
			List<File> s = snapshots(start);
			assertEquals(1, s.size());
			assertEquals(u + 1, updates());

			AppInfo hog = null;
			try (ObjectInputStream in = new ObjectInputStream(new FileInputStream(s.get(0)))) {
				// A snapshot holds an Integer count followed by that many AppInfo objects.
				int n = (Integer) in.readObject();
				for (int i = 0; i < n; i++) {
					AppInfo ai = (AppInfo) in.readObject();
					if (ai.pid == p.pid()) hog = ai;
				}
			}
			assertTrue(hog.CpuPerct > 0 && hog.CpuPerct <= 100);

			// 4500 ms falls short of the 5 s MonitorPeriod, so no new snapshot appears until the
			// next 500 ms.
			Host.run(4500);
			assertEquals(1, snapshots(start).size());
			Host.run(500, true);
			assertEquals(2, snapshots(start).size());
			assertEquals(u + 2, updates());
		} finally {
			p.destroy();
		}
	}

	/** The zygote scan at the start reads each process's command line the same way. */
	@Test
	public void commandLineReadClosesItsFile() throws Exception {
		Process p = new ProcessBuilder("sleep", "600").start();
		try {
			File fds = new File("/proc/self/fd");
			int before = fds.list().length;
			for (int i = 0; i < 100; i++)
				assertEquals("sleep", app.stm.getPackageCmdLine((int) p.pid()));
			// A hundred reads must raise the open descriptor count by fewer than 50, so each read
			// releases its file.
			assertTrue(fds.list().length - before < 50);
		} finally {
			p.destroy();
		}
	}

	static AppInfo proc(int pid, String pkg, double cpu, int imp, long wakelock) {
		AppInfo ai = new AppInfo();
		ai.pid = pid;
		ai.pkgName = pkg;
		ai.CpuPerct = cpu;
		ai.imp = imp;
		ai.wls_ttlocked = wakelock;
		return ai;
	}

	void manage(WatchDogService wd, AppInfo... procs) throws Exception {
		HashMap<Integer, AppInfo> map = new HashMap<>();
		for (AppInfo ai : procs) map.put(ai.pid, ai);
		// manageApps is private and reached by reflection. The map is keyed by pid, so a repeated
		// pid keeps only the last AppInfo.
		Method m = WatchDogService.class.getDeclaredMethod("manageApps", HashMap.class);
		m.setAccessible(true);
		m.invoke(wd, map);
	}

	@Test
	public void rulesWarnKillAbortAndNotify() throws Exception {
		launch();
		Host.boot();
		WatchDogService wd = Host.service(WatchDogService.class);
		MiscUtils.SetSettingsString(app, "CPUThreshold", "30");
		app.pkgs_wl.put("wl.hog", 1);
		app.pkgs_bl.put("bl.low", 20);
		app.pkgs_bl.put("bl.under", 60);
		app.pkgs_bl.put("bl.fg", 20);
		// With threshold 30: warn.hog at 30 is warned and bl.low over its limit of 20 is killed.
		// Whitelisted wl.hog and bl.under, under its own limit of 60, get nothing. Of the
		// foreground ones, fg.hot at 55 is warned but fg.app at 45 and bl.fg are not. A wakelock
		// of 60000 is warned and one of 59999 is not.
		manage(wd, proc(101, "warn.hog", 30, 400, 0), proc(102, "wl.hog", 90, 400, 0),
				proc(103, "bl.low", 25, 400, 0), proc(104, "bl.under", 40, 400, 0),
				proc(105, "fg.app", 45, 100, 0), proc(106, "fg.hot", 55, 100, 0),
				proc(107, "wake.lock", 0, 400, 60000), proc(108, "wl.hog", 0, 400, 600000),
				proc(109, "short.lock", 0, 400, 59999), proc(110, "bl.fg", 80, 100, 0));
		ArrayList<String> alerted = new ArrayList<>();
		for (AppInfo ai : MiscUtils.GetAlertPrefrenceList(app, "Alerts")) alerted.add(ai.pkgName + ai.action);
		alerted.sort(null);
		assertEquals(Arrays.asList("bl.low1", "fg.hot2", "wake.lock2", "warn.hog2"), alerted);
		assertEquals("bl.low", shadowOf(Host.am()).getBackgroundPackage());
		assertEquals("PowerDog Kill", title(shadowOf(nm).getNotification(1)));
		assertEquals("PowerDog Warn", title(shadowOf(nm).getNotification(2)));
		assertEquals(3, shadowOf(nm).getAllNotifications().size()); // with the CPU usage one

		// during a call the kill is only reported; without SingleNotification each pid has its own
		shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE))
				.setCallState(TelephonyManager.CALL_STATE_OFFHOOK);
		MiscUtils.SetSettingsString(app, "SingleNotification", "false");
		app.pkgs_bl.put("bl.call", 20);
		// Over its limit during a call, bl.call is only warned (action 2), and the last killed
		// package is still bl.low.
		manage(wd, proc(111, "bl.call", 50, 400, 0), proc(101, "warn.hog", 50, 400, 0));
		assertEquals(2, alert("bl.call").action);
		assertEquals("bl.low", shadowOf(Host.am()).getBackgroundPackage());
		assertEquals("PowerDog Warn. Kill Aborted Call in Progress", title(shadowOf(nm).getNotification(111)));
		assertEquals("PowerDog Warn", title(shadowOf(nm).getNotification(101)));

		nm.cancelAll();
		MiscUtils.SetSettingsString(app, "ShowNotification", "false");
		// With notifications off, the warning is still saved as an alert but nothing is posted.
		manage(wd, proc(112, "quiet.hog", 50, 400, 0));
		assertEquals(2, alert("quiet.hog").action);
		assertTrue(shadowOf(nm).getAllNotifications().isEmpty());
	}

	/** A busy child process crosses a low threshold; returns the notification it got. */
	Notification warnBusyChild() throws Exception {
		// A threshold of 1 puts any busy process over it while the sleeper stays under.
		MiscUtils.SetSettingsString(app, "CPUThreshold", "1");
		Process hog = busy(), idle = new ProcessBuilder("sleep", "600").start();
		try {
			launch();
			Host.boot();
			Host.giveProcesses(Arrays.asList(Host.process((int) hog.pid(), "com.example.hog", 400),
					Host.process((int) idle.pid(), "com.example.idle", 400)));
			// 1500 ms is enough for the baseline and one more sample to compare.
			Host.run(1500, true);
		} finally {
			hog.destroy();
			idle.destroy();
		}
		return shadowOf(nm).getNotification(2);
	}

	@Test
	public void busyProcessOverThresholdIsWarned() throws Exception {
		assertEquals("PowerDog Warn", title(warnBusyChild()));
		assertEquals(2, alert("com.example.hog").action);
		assertNull(alert("com.example.idle"));
	}

	@Test
	public void notificationTapOpensAlertsTabOrTasksWhenNoAlert() throws Exception {
		Intent tap = shadowOf(warnBusyChild().contentIntent).getSavedIntent();
		PDMainActivity a = launch(new Intent(tap));
		// While the hog's alert stands, the tap opens the Alerts tab (LayoutTABCLIENT2).
		assertEquals(View.VISIBLE, a.findViewById(R.id.LayoutTABCLIENT2).getVisibility());
		assertEquals(View.INVISIBLE, a.findViewById(R.id.LayoutTABCLIENT1).getVisibility());

		// With the alert removed, the same intent opens the Tasks tab instead.
		MiscUtils.remAlertPref(app, "com.example.hog");
		a = launch(new Intent(tap));
		assertEquals(View.VISIBLE, a.findViewById(R.id.LayoutTABCLIENT1).getVisibility());
		assertEquals(View.INVISIBLE, a.findViewById(R.id.LayoutTABCLIENT2).getVisibility());
	}
}
