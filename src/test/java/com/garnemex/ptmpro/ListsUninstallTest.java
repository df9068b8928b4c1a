/*
 * Robolectric tests of the list screens and the uninstall screen. The first test fills the white
 * and black lists, opens BlacklistActivity with Type 1 or 2, removes one entry through its popup,
 * and checks the map, the preference and the rows. The second installs fake packages backed by
 * real files, then checks which packages appear, their size and date text, three sort orders, and
 * the queued uninstall intents across pause and resume. It also checks that a new screen keeps the
 * sort and the list. Both tests check that Back finishes only when the app's own task is on top.
 */
package com.garnemex.ptmpro;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.graphics.Color;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.io.RandomAccessFile;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;

/** The White and Black List screens and the Uninstall screen. */
@RunWith(RobolectricTestRunner.class)
public class ListsUninstallTest {

	/** The running task on top, as the host reports it on Back. */
	static void topTask(String pkg) {
		ActivityManager.RunningTaskInfo t = new ActivityManager.RunningTaskInfo();
		t.topActivity = new ComponentName(pkg, pkg + ".Main");
		shadowOf(Host.am()).setTasks(Collections.singletonList(t));
	}

	static void backReturns(Activity a) {
		// With another package's task on top, Back leaves the screen open; with the app's own task
		// on top, it finishes.
		topTask("com.other.app");
		a.findViewById(R.id.imageViewBack).performClick();
		assertFalse(a.isFinishing());
		topTask(Host.app().getPackageName());
		a.findViewById(R.id.imageViewBack).performClick();
		assertTrue(a.isFinishing());
	}

	static List<String> titles(ListView lv) {
		// Reads only the rows laid out as children, so layout must run first.
		List<String> l = new ArrayList<>();
		for (int i = 0; i < lv.getChildCount(); i++)
			l.add(((TextView) lv.getChildAt(i).findViewById(R.id.appTitle)).getText().toString());
		return l;
	}

	static void layout(ListView lv) {
		// Idling first runs posted work, such as adapter updates, before the list is measured and
		// laid out at 720 by 1280.
		shadowOf(Looper.getMainLooper()).idle();
		lv.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.EXACTLY));
		lv.layout(0, 0, 720, 1280);
	}

	@Test
	public void listScreensShowAndRemovePackages() {
		MainAppClass m = MainAppClass.getInstance();
		String[] keys = { MainAppClass.WHITELIST_KEY, MainAppClass.BLACKLIST_KEY };
		String[] remove = { "WhiteList Remove", "BlackList Remove" };
		for (int type = 1; type <= 2; type++) {
			java.util.HashMap<String, Integer> map = type == 1 ? m.pkgs_wl : m.pkgs_bl;
			map.put("com.example.alpha", 10);
			map.put("com.example.beta", 20);
			MiscUtils.SavePrefrenceList(m, keys[type - 1], map);
			Intent it = new Intent(m, BlacklistActivity.class).putExtra("Type", type);
			BlacklistActivity a = Robolectric.buildActivity(BlacklistActivity.class, it).setup().get();
			ListView lv = (ListView) a.findViewById(R.id.s1ListView1);
			layout(lv);
			List<String> rows = titles(lv);
			// Row order is not checked here, so the titles are sorted before comparing.
			Collections.sort(rows);
			assertEquals(List.of("com.example.alpha", "com.example.beta"), rows);

			// The position is looked up in the unsorted titles, as the rows appear on screen.
			int pos = titles(lv).indexOf("com.example.alpha");
			lv.performItemClick(lv.getChildAt(pos), pos, pos);
			PopupWindow p = shadowOf(Host.app()).getLatestPopupWindow();
			assertTrue(p.isShowing());
			ViewGroup line1 = (ViewGroup) p.getContentView().findViewById(R.id.bl_l1);
			assertEquals(1, line1.getChildCount());
			Button b = (Button) line1.getChildAt(0);
			assertEquals(remove[type - 1], b.getText().toString());
			b.performClick();
			assertFalse(p.isShowing());
			assertFalse(map.containsKey("com.example.alpha"));
			// The saved preference must also drop the removed package, not only the in-memory map.
			assertEquals("{com.example.beta=20}", MiscUtils.GetPrefrenceList(m, keys[type - 1]).toString());
			layout(lv);
			assertEquals(List.of("com.example.beta"), titles(lv));
			backReturns(a);
		}
	}

	/**
	 * Installs a package as Android would, its apk and data dir real files of the given sizes; its
	 * process is named after it unless another name is given.
	 */
	static void install(String pkg, String label, int apkKb, int dataKb, long updated, int flags, String... process) throws Exception {
		// setLength gives each file its exact size without writing content. Bravo's 2048 KB apk
		// and 1024 KB data add up to 3072 KB, which shows as Size 3 MB.
		File dir = Files.createTempDirectory("app").toFile();
		File data = new File(dir, "data");
		data.mkdir();
		try (RandomAccessFile f = new RandomAccessFile(new File(dir, "base.apk"), "rw")) {
			f.setLength(apkKb * 1024L);
		}
		try (RandomAccessFile f = new RandomAccessFile(new File(data, "db"), "rw")) {
			f.setLength(dataKb * 1024L);
		}
		ApplicationInfo ai = new ApplicationInfo();
		ai.packageName = pkg;
		// The optional extra argument, if given, becomes processName. Delta uses
		// com.example.delta:ui and must still be listed.
		ai.processName = process.length > 0 ? process[0] : pkg;
		ai.sourceDir = ai.publicSourceDir = dir + "/base.apk";
		ai.dataDir = data.getPath();
		ai.nonLocalizedLabel = label;
		ai.flags = flags;
		PackageInfo p = new PackageInfo();
		p.packageName = pkg;
		p.applicationInfo = ai;
		p.firstInstallTime = p.lastUpdateTime = updated;
		shadowOf(Host.app().getPackageManager()).installPackage(p);
	}

	static ListView scanned(UninstallActivity u) throws Exception {
		// get is called on u.matk before the list is read, so the rows reflect the scan.
		u.matk.get();
		ListView lv = (ListView) u.findViewById(R.id.installedAppsListView);
		layout(lv);
		return lv;
	}

	static int colour(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getCurrentTextColor();
	}

	@Test
	public void uninstallListsSortsAndRemovesApps() throws Exception {
		long day = 86400000L, now = System.currentTimeMillis();
		install("com.example.bravo", "Bravo", 2048, 1024, now - 3 * day, 0);
		install("com.example.alpha", "Alpha", 512, 512, now - day, 0);
		install("com.example.charlie", "Charlie", 1024, 3072, now - 2 * day, 0);
		// A system app flagged as updated is expected to stay out of the list.
		install("com.example.updsys", "Updated System", 1024, 0, now,
				ApplicationInfo.FLAG_SYSTEM | ApplicationInfo.FLAG_UPDATED_SYSTEM_APP);
		install("com.example.delta", "Delta", 256, 256, now - 4 * day, 0, "com.example.delta:ui");
		ActivityController<UninstallActivity> c = Robolectric.buildActivity(UninstallActivity.class).setup();
		UninstallActivity u = c.get();
		ListView lv = scanned(u);
		List<String> rows = titles(lv);
		assertFalse(rows.contains("Updated System"));
		assertTrue(rows.contains("Delta"));
		// Other packages may be installed, so only the three test labels are kept, in list order.
		// By default they come out alphabetically.
		rows.retainAll(List.of("Alpha", "Bravo", "Charlie"));
		assertEquals(List.of("Alpha", "Bravo", "Charlie"), rows);
		View bravo = lv.getChildAt(titles(lv).indexOf("Bravo"));
		assertEquals("Size 3 MB", ((TextView) bravo.findViewById(R.id.appMem)).getText().toString());
		assertEquals(new SimpleDateFormat("MMM dd,yyyy HH:mm").format(new Date(now - 3 * day)),
				((TextView) bravo.findViewById(R.id.appActiveTime)).getText().toString());

		u.findViewById(R.id.buttonSortMem).performClick();
		layout(lv);
		rows = titles(lv);
		rows.retainAll(List.of("Alpha", "Bravo", "Charlie"));
		// Sorting by size puts the largest first: Charlie with 1024 + 3072 = 4096 KB, then Bravo
		// with 3072 KB, then Alpha with 1024 KB.
		assertEquals(List.of("Charlie", "Bravo", "Alpha"), rows);
		// The active sort button's text turns white, and the other buttons' text does not.
		assertEquals(Color.WHITE, colour(u, R.id.buttonSortMem));
		assertNotEquals(Color.WHITE, colour(u, R.id.buttonSortCPU));
		u.findViewById(R.id.buttonSortStartTime).performClick();
		layout(lv);
		// By date the newest comes first: Alpha is one day old, Charlie two and Bravo three, and
		// they fill the top three rows.
		assertEquals(List.of("Alpha", "Charlie", "Bravo"), titles(lv).subList(0, 3));
		assertEquals(Color.WHITE, colour(u, R.id.buttonSortStartTime));
		assertNotEquals(Color.WHITE, colour(u, R.id.buttonSortMem));

		// select Charlie by its row, Bravo by its tick box; Alpha left out
		int ch = titles(lv).indexOf("Charlie");
		lv.performItemClick(lv.getChildAt(ch), ch, ch);
		lv.getChildAt(titles(lv).indexOf("Bravo")).findViewById(R.id.lvrow_chkButton).performClick();
		// Clearing earlier starts makes the next started activity the first delete request.
		shadowOf(Host.app()).clearNextStartedActivities();
		u.findViewById(R.id.buttonUninstall).performClick();
		Intent del = shadowOf(Host.app()).getNextStartedActivity();
		assertEquals(Intent.ACTION_DELETE, del.getAction());
		assertEquals("package:com.example.charlie", del.getDataString());
		// Each resume sends the next queued delete, so Bravo's comes after Charlie's. Charlie is
		// then removed while Bravo stays, and the next resume starts nothing.
		c.pause().resume();
		assertEquals("package:com.example.bravo", shadowOf(Host.app()).getNextStartedActivity().getDataString());
		shadowOf(Host.app().getPackageManager()).deletePackage("com.example.charlie"); // Bravo's was cancelled
		c.pause().resume();
		assertNull(shadowOf(Host.app()).getNextStartedActivity());
		// scanned again, within 10 s of the last scan: Charlie is gone
		assertEquals(List.of("Alpha", "Bravo", "Delta"), titles(scanned(u)).subList(0, 3));

		u.findViewById(R.id.goPro).performClick();
		assertEquals("market://details?id=com.garnemex.ptmpro", shadowOf(Host.app()).getNextStartedActivity().getDataString());
		backReturns(u);
		int apps = lv.getAdapter().getCount();
		c = Robolectric.buildActivity(UninstallActivity.class).setup();
		UninstallActivity again = c.get();
		// A new screen shows the start-time sort as active and, read right after setup, the same
		// row count as before.
		assertEquals(Color.WHITE, colour(again, R.id.buttonSortStartTime));
		assertNotEquals(Color.WHITE, colour(again, R.id.buttonSortCPU));
		assertEquals(apps, ((ListView) again.findViewById(R.id.installedAppsListView)).getAdapter().getCount());

		// Zeroing the shared last scan time makes the next resume rescan. The result stays in
		// start-time order, with Charlie gone.
		MainAppClass.getInstance().uninsLastUpdateTime = 0; // a rescan keeps the highlighted sort
		c.pause().resume();
		assertEquals(List.of("Alpha", "Bravo", "Delta"), titles(scanned(again)).subList(0, 3));
	}
}
