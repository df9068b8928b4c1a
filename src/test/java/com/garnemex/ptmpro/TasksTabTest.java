/*
 * Exercises the Tasks tab against real child processes this class starts: sleepers, a busy shell
 * loop, or a shell holding about 30 MB. The app is told about each one under a chosen name and
 * importance value. Each test launches the activity, gives it the processes and runs host time so
 * they are sampled. It then reads the on-screen rows by title and clicks buttons, checkboxes and
 * popup entries. Results are checked in MainAppClass's lists, the last background-killed package,
 * started intents, toasts, dialogs and saved preference lists.
 */
package com.garnemex.ptmpro;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager.RunningAppProcessInfo;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.graphics.Color;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** The Tasks tab: list, sort, select, Kill, Force Stop, Boost, the per-app popup and goPro. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1200dp") // every row on the screen
public class TasksTabTest {
	/**
	 * Every child started is added here so tearDown can end it even after a failed assertion.
	 */
	List<Process> children = new ArrayList<>();
	ActivityController<PDMainActivity> c;
	PDMainActivity a;
	ListView lv;

	@After
	public void tearDown() {
		for (Process p : children) {
			// Descendants go first, because destroying a shell alone would leave the commands it
			// started still running.
			p.descendants().forEach(ProcessHandle::destroy);
			p.destroy();
		}
	}

	/** A child process of this test (sleep, or cmd), reported under the given name and importance. */
	RunningAppProcessInfo child(String name, int importance, String... cmd) throws Exception {
		// With no command given, the child is "sleep 600", long enough to outlive any test.
		Process p = new ProcessBuilder(cmd.length > 0 ? cmd : new String[] {"sleep", "600"}).start();
		children.add(p);
		// Only the pid is real; the name and importance are what the app sees. In list, importance
		// 400 shows as Background and 100 as Foreground.
		return Host.process((int) p.pid(), name, importance);
	}

	/** A child shell holding about 30 MB, once it holds it. */
	RunningAppProcessInfo bigChild(String name, int importance) throws Exception {
		// The shell builds a 30000000-character string in a variable, which keeps it in memory,
		// and then sleeps.
		RunningAppProcessInfo r = child(name, importance, "sh", "-c", "x=$(head -c 30000000 /dev/zero | tr '\\0' a); sleep 600");
		Process p = children.get(children.size() - 1);
		// Polls up to 200 × 50 ms = 10 s for a child command ending in "sleep", which means the
		// string is built. On timeout it returns anyway.
		for (int i = 0; i < 200 && p.descendants().noneMatch(h -> h.info().command().orElse("").endsWith("sleep")); i++)
			Thread.sleep(50);
		return r;
	}

	Intent launch() {
		return Host.launchIntent();
	}

	/** Launches the app, then lets WatchDogService take its second sample of these processes. */
	void start(RunningAppProcessInfo... procs) throws Exception {
		c = Robolectric.buildActivity(PDMainActivity.class, launch()).setup();
		a = c.get();
		lv = (ListView) a.findViewById(R.id.tasksListView);
		Host.boot();
		Host.giveProcesses(Arrays.asList(procs));
		Host.run(1250, true);
	}

	MainAppClass app() {
		return (MainAppClass) Host.app();
	}

	List<String> titles() {
		List<String> l = new ArrayList<>();
		// Only rows attached to the ListView are read, so titles scrolled off screen are absent.
		// The tall screen qualifier is what lets every row be read.
		for (int i = 0; i < lv.getChildCount(); i++)
			l.add(text(lv.getChildAt(i), R.id.appTitle));
		return l;
	}

	View row(String title) {
		// An unknown title gives index -1, and getChildAt then returns null, so the caller fails
		// on it.
		return lv.getChildAt(titles().indexOf(title));
	}

	void check(String title) throws Exception {
		row(title).findViewById(R.id.lvrow_chkButton).performClick();
		// Each tap is followed by 250 ms of host time so its effect is applied before the next
		// step.
		Host.run(250);
	}

	void click(int id) throws Exception {
		a.findViewById(id).performClick();
		Host.run(250);
	}

	static String text(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	/** Long-presses the row and clicks the popup's option. */
	PopupWindow popup(String title, String option) throws Exception {
		row(title).performLongClick();
		// The popup is the latest one the app showed, so a long-press that opens nothing fails the
		// isShowing check or reads an older popup.
		PopupWindow p = shadowOf(Host.app()).getLatestPopupWindow();
		assertTrue(p.isShowing());
		find(p.getContentView(), option).performClick();
		Host.run(250);
		return p;
	}

	static View find(View v, String label) {
		// Depth-first search for the first Button whose text equals label exactly; null when there
		// is none.
		if (v instanceof Button && ((Button) v).getText().toString().equals(label)) return v;
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				View f = find(((ViewGroup) v).getChildAt(i), label);
				if (f != null) return f;
			}
		return null;
	}

	static String nextActivity() {
		Intent i = shadowOf(Host.app()).getNextStartedActivity();
		// Each call consumes one started intent and returns null once none are left, which the
		// null checks rely on.
		return i == null ? null : i.getAction() + " " + i.getDataString();
	}

	/**
	 * Completed with a package name to match the app details screen the app opens for Force Stop.
	 */
	static final String DETAILS = Settings.ACTION_APPLICATION_DETAILS_SETTINGS + " package:";
	static final String STORE = Intent.ACTION_VIEW + " market://details?id=com.garnemex.ptmpro";

	@Test
	public void list() throws Exception {
		RunningAppProcessInfo s = child("com.example.sleeper", 400);
		RunningAppProcessInfo svc = child("com.example.svc:remote 1", 400); // a colon, then a space
		RunningAppProcessInfo self = Host.process((int) ProcessHandle.current().pid(), Host.app().getPackageName(), 100);
		c = Robolectric.buildActivity(PDMainActivity.class, launch()).setup();
		lv = (ListView) c.get().findViewById(R.id.tasksListView);
		// Before any processes are given, the list holds only a placeholder row.
		assertEquals(Arrays.asList("Monitoring Running Apps..."), titles());
		Host.boot();
		Host.giveProcesses(Arrays.asList(s, svc, self));
		Host.run(1250, true);

		assertEquals(3, lv.getChildCount());
		assertTrue(titles().contains("com.example.svc:remote 1"));
		View r = row("com.example.sleeper");
		// The sleeper uses no CPU between the two samples, so its share shows as 0%.
		assertEquals("CPU 0%", text(r, R.id.appCPU));
		assertTrue(text(r, R.id.appMem).matches("RAM [0-9.]+ MB"));
		assertEquals("", text(r, R.id.WLTime));
		assertEquals("Background", text(r, R.id.txt2));
		// The shown start time has minute resolution, so it can be up to a minute off the real
		// start. 62000 ms leaves two seconds beyond that.
		long shown = new SimpleDateFormat("MMM dd,yyyy HH:mm").parse(text(r, R.id.appActiveTime)).getTime();
		long started = ProcessHandle.of(s.pid).get().info().startInstant().get().toEpochMilli();
		assertTrue(Math.abs(started - shown) < 62000);
		// The app's own process is listed under its application label, not its package name.
		View me = row(Host.app().getPackageManager().getApplicationLabel(Host.app().getApplicationInfo()).toString());
		assertEquals("Foreground", text(me, R.id.txt2));
		assertTrue(text(me, R.id.appCPU).matches("CPU [0-9.]+%"));
	}

	@Test
	public void sort() throws Exception {
		RunningAppProcessInfo busy = child("com.example.busy", 400, "sh", "-c", "while :; do :; done");
		RunningAppProcessInfo big = bigChild("com.example.big", 400);
		start(busy, big, child("com.example.new", 400));
		int[] buttons = {R.id.buttonSortCPU, R.id.buttonSortMem, R.id.buttonSortStartTime, R.id.buttonSortWLTime};
		// For each sort button, the title expected on top: most CPU, most memory, latest start,
		// longest wakelock.
		String[] first = {"com.example.busy", "com.example.big", "com.example.new", "com.example.busy"};
		for (int m = 0; m < 4; m++) {
			if (m == 3) // the host has no battery stats: the busy one held a wakelock
				for (AppInfo ai : app().AppInfo_data) ai.wls_ttlocked = ai.pkgName.equals("com.example.busy") ? 120000 : 0;
			click(buttons[m]);
			assertEquals(first[m], titles().get(0));
			for (int b = 0; b < 4; b++)
				assertEquals(b == m ? Color.WHITE : Color.rgb(152, 170, 185), ((Button) a.findViewById(buttons[b])).getCurrentTextColor());
		}
		List<String> rising = new ArrayList<>(); // shares under 1 % apart
		for (AppInfo ai : app().AppInfo_data) {
			// Shares of 0, 0.3, 0.6 in list order must still sort highest first, so the list
			// reversed is the expected order.
			ai.CpuPerct = rising.size() * 0.3;
			rising.add(ai.title);
		}
		click(R.id.buttonSortCPU);
		Collections.reverse(rising);
		assertEquals(rising, titles());
		click(R.id.buttonSortMem);
		// Recreating the activity keeps the sort choice, shown by Mem staying white and CPU grey.
		c.recreate();
		assertEquals(Color.WHITE, ((Button) c.get().findViewById(R.id.buttonSortMem)).getCurrentTextColor());
		assertEquals(Color.rgb(152, 170, 185), ((Button) c.get().findViewById(R.id.buttonSortCPU)).getCurrentTextColor());
	}

	@Test
	public void selectSurvivesRefresh() throws Exception {
		start(child("com.example.s", 400));
		check("com.example.s");
		// The selection map is keyed by package name.
		assertEquals(Arrays.asList("com.example.s"), new ArrayList<>(app().sl.keySet()));
		AppInfo before = app().AppInfo_data.get(0);
		// Clearing the last update time lets the 10 s run rebuild the list, as the row's AppInfo
		// being a new object shows.
		app().tvLastUpdateTime = 0;
		Host.run(10000);
		AppInfoWrapper w = (AppInfoWrapper) row("com.example.s").getTag();
		assertNotSame(before, w.ai);
		// The tick is carried onto the new AppInfo for the same package.
		assertTrue(w.ai.selected);
		// Clicking the row toggles the same selection off and removes it from sl.
		lv.performItemClick(row("com.example.s"), 0, 0);
		assertFalse(w.ai.selected);
		assertTrue(app().sl.isEmpty());
	}

	@Test
	@Config(qualifiers = "h640dp") // four rows on the screen
	public void rowsScrolledInAndOff() throws Exception {
		RunningAppProcessInfo[] procs = new RunningAppProcessInfo[12];
		// Children 0 to 5 get importance 500 and 6 to 11 get 400. The 20 ms pauses give each one a
		// distinct start time, so the start-time order is fixed.
		for (int i = 0; i < procs.length; i++) { // the older half empty (500)
			procs[i] = child("com.example.p" + i, i < 6 ? 500 : 400);
			Thread.sleep(20);
		}
		start(procs);
		click(R.id.buttonSortStartTime);
		// Start-time sort puts the newest first.
		assertEquals("com.example.p11", titles().get(0));
		for (int i = 0; i < 12; i++)
			lv.scrollListBy(100);
		Host.run(250);
		assertEquals("com.example.p0", titles().get(titles().size() - 1));
		for (String t : titles()) // on rows recycled from Background ones
			assertEquals("", text(row(t), R.id.txt2));

		check("com.example.p0");
		app().tvLastUpdateTime = 0;
		Host.run(10000);
		assertFalse(titles().contains("com.example.p0"));
		// Kill still acts on p0, ticked while it was on screen, though it is no longer among the
		// visible rows.
		click(R.id.buttonKill);
		assertEquals("com.example.p0", shadowOf(Host.am()).getBackgroundPackage());
	}

	@Test
	public void kill() throws Exception {
		String me = Host.app().getPackageName();
		start(child("com.example.fg", 100), child(me, 400), child("com.example.victim", 400), child("com.example.other", 400));
		String myLabel = Host.app().getPackageManager().getApplicationLabel(Host.app().getApplicationInfo()).toString();
		for (String t : new String[] {"com.example.fg", myLabel, "com.example.victim"})
			check(t);
		click(R.id.buttonKill);
		assertEquals("com.example.victim", shadowOf(Host.am()).getBackgroundPackage());
		assertEquals(3, titles().size());
		assertFalse(titles().contains("com.example.victim"));
		String toast = ShadowToast.getTextOfLatestToast();
		// (?s) lets .* cross line breaks, so the killed and not-killed names may be on separate
		// lines.
		assertTrue(toast, toast.matches("(?s)Killed.*com.example.victim.*Not Killed.*"));
		String notKilled = toast.substring(toast.indexOf("Not Killed"));
		// "other" was never ticked, so it must appear in neither part of the toast.
		assertTrue(notKilled.contains("com.example.fg") && notKilled.contains(myLabel) && !toast.contains("other"));
		assertTrue(app().sl.isEmpty());
	}

	@Test
	public void forceStopOnePerResume() throws Exception {
		start(child("com.example.a", 400), child("com.example.b", 400), child("com.example.c", 400));
		check("com.example.a");
		check("com.example.b");
		click(R.id.buttonForceStop);
		// Force Stop opens the details screen for one package at a time; the next comes only after
		// a resume.
		List<String> shown = new ArrayList<>(Arrays.asList(nextActivity()));
		assertNull(nextActivity());
		c.pause().resume();
		shown.add(nextActivity());
		assertNull(nextActivity());
		// While stops are pending, all three processes stay listed.
		assertEquals(3, app().AppInfo_data.size());
		c.pause().resume();
		assertNull(nextActivity());
		// Which of a and b goes first is not fixed, so both lists are sorted before comparing.
		shown.sort(null);
		assertEquals(Arrays.asList(DETAILS + "com.example.a", DETAILS + "com.example.b"), shown);
		Host.run(250);
		// Once both are handled, only c is listed and the pending list is empty.
		assertEquals(Arrays.asList("com.example.c"), titles());
		assertTrue(app().ForceStopPkgList.isEmpty());

		// the list refreshes again, through one UI receiver
		assertEquals(1, shadowOf(Host.app()).getReceiversForIntent(new Intent("com.garnemex.UpdateUI")).size());
		Host.giveProcesses(Arrays.asList(child("com.example.c", 400), child("com.example.d", 400)));
		app().tvLastUpdateTime = 0;
		Host.run(10000);
		assertTrue(titles().contains("com.example.d"));
	}

	@Test
	public void boost() throws Exception {
		start(child("com.example.fg", 100), child("com.example.visible", 200), child("com.example.service", 300),
				bigChild("com.example.big", 400));
		double mem = 0;
		// Sums memory for importance 300 and above (the service and big children), the ones Boost
		// is expected to end. Importance 100 and 200 are spared.
		for (AppInfo ai : app().AppInfo_data)
			if (ai.imp >= 300) mem += ai.Mem;
		click(R.id.buttonBoost);
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(d.isShowing() && shadowOf(d).getView() != null);
		// The negative button cancels: nothing is killed and all four rows remain.
		d.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		Host.run(250);
		assertNull(shadowOf(Host.am()).getBackgroundPackage());
		assertEquals(4, titles().size());

		check("com.example.visible"); // no candidate: still ticked after the Boost
		click(R.id.buttonBoost);
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		Host.run(250);
		List<String> left = titles();
		left.sort(null);
		assertEquals(Arrays.asList("com.example.fg", "com.example.visible"), left);
		assertTrue(Arrays.asList("com.example.service", "com.example.big").contains(shadowOf(Host.am()).getBackgroundPackage()));
		assertTrue(mem > 20 * 1024);
		// The toast shows the sum divided by 1024 and truncated, so 31000 reads "RAM Cleared: 30
		// MB". The 20 × 1024 floor shows the big child's string was counted.
		assertTrue(ShadowToast.getTextOfLatestToast().contains("RAM Cleared: " + (int) (mem / 1024) + " MB"));

		click(R.id.buttonKill);
		// The tick on visible outlived the Boost, so Kill now ends it.
		assertEquals("com.example.visible", shadowOf(Host.am()).getBackgroundPackage());
		assertEquals(Arrays.asList("com.example.fg"), titles());
	}

	@Test
	public void popupActions() throws Exception {
		String me = Host.app().getPackageName();
		start(child("com.example.k", 400), child("com.example.f", 400), child(me, 400));
		String myLabel = Host.app().getPackageManager().getApplicationLabel(Host.app().getApplicationInfo()).toString();

		PopupWindow p = popup("com.example.k", "Kill App");
		assertFalse(p.isShowing());
		assertEquals("com.example.k", shadowOf(Host.am()).getBackgroundPackage());
		assertEquals("Killed: com.example.k", ShadowToast.getTextOfLatestToast());
		assertFalse(titles().contains("com.example.k"));

		popup("com.example.f", "Force Stop");
		assertEquals(DETAILS + "com.example.f", nextActivity());
		assertFalse(titles().contains("com.example.f"));

		// The app's own row is found by its label, and Launch starts this activity again.
		popup(myLabel, "Launch");
		Intent i = shadowOf(Host.app()).getNextStartedActivity();
		assertEquals(PDMainActivity.class.getName(), i.getComponent().getClassName());

		// Clear closes the popup without starting anything and leaves the app's own row as the
		// only one.
		assertFalse(popup(myLabel, "Clear").isShowing());
		assertNull(nextActivity());
		assertEquals(Arrays.asList(myLabel), titles());
	}

	@Test
	public void popupListsSavedAndReadBack() throws Exception {
		PackageInfo paid = new PackageInfo();
		paid.packageName = "com.garnemex.ptmpro";
		// A package with this name makes the app treat itself as paid: goPro is hidden and the
		// blacklist popup shows its limit panel bl_l3.
		shadowOf(Host.app().getPackageManager()).installPackage(paid);
		start(child("com.example.w", 400), child("com.example.b", 400));
		assertEquals(View.INVISIBLE, a.findViewById(R.id.goPro).getVisibility());

		popup("com.example.w", "WhiteList Add");
		PopupWindow p = popup("com.example.b", "BlackList Add");
		View v = p.getContentView();
		assertTrue(p.isShowing());
		assertEquals(View.VISIBLE, v.findViewById(R.id.bl_l3).getVisibility());
		v.findViewById(R.id.bAdd).performClick();
		v.findViewById(R.id.bAdd).performClick();
		v.findViewById(R.id.bSub).performClick();
		// Two adds and one subtract, then closing the popup, leave the saved blacklist value at
		// 11; a whitelist entry is saved as 1.
		v.findViewById(R.id.bl_close).performClick();
		assertFalse(p.isShowing());
		Map<String, Integer> wl = new HashMap<>(), bl = new HashMap<>();
		wl.put("com.example.w", 1);
		bl.put("com.example.b", 11);
		assertEquals(wl, MiscUtils.GetPrefrenceList(Host.app(), MainAppClass.WHITELIST_KEY));
		assertEquals(bl, MiscUtils.GetPrefrenceList(Host.app(), MainAppClass.BLACKLIST_KEY));

		popup("com.example.w", "WhiteList Remove");
		popup("com.example.b", "BlackList Remove");
		// Remove entries empty both saved lists.
		assertTrue(MiscUtils.GetPrefrenceList(Host.app(), MainAppClass.WHITELIST_KEY).isEmpty());
		assertTrue(MiscUtils.GetPrefrenceList(Host.app(), MainAppClass.BLACKLIST_KEY).isEmpty());
	}

	@Test
	public void popupBlackListAddUnpaidGoesPro() throws Exception {
		start(child("com.example.x", 400));
		PopupWindow p = popup("com.example.x", "BlackList Add");
		// Without that package, BlackList Add shows the GoPro panel bl_l4 and records nothing.
		assertEquals(View.VISIBLE, p.getContentView().findViewById(R.id.bl_l4).getVisibility());
		assertEquals("GoPro", text(p.getContentView(), R.id.bl_appTitle));
		p.getContentView().findViewById(R.id.goGooglePlay).performClick();
		assertEquals(STORE, nextActivity());
		assertTrue(app().pkgs_bl.isEmpty());
	}

	@Test
	public void goPro() throws Exception {
		c = Robolectric.buildActivity(PDMainActivity.class, launch()).setup();
		// goPro works right after launch, with no processes given.
		c.get().findViewById(R.id.goPro).performClick();
		assertEquals(STORE, nextActivity());
	}
}
