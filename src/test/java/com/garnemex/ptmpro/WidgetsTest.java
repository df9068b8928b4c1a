/*
 * Tests the app's eight home-screen widgets and their update services on a simulated Robolectric
 * host. Each widget's drawing is compared with a bitmap built separately by
 * MiscUtils.getBitmapCircle from the same settings. PROVIDERS and SERVICES line up by index: k % 4
 * picks the kind (battery, CPU, memory, temperature), and k below 4 picks the 144 dp size,
 * otherwise 288 dp. A test boots the host, sets inputs such as battery state and cpuPrct, adds
 * widgets and advances simulated time with Host.run. It then checks broadcasts, receivers,
 * notifications, drawings and started activities.
 */
package com.garnemex.ptmpro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.BatteryManager;
import android.widget.ImageView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAppWidgetManager;

import java.io.RandomAccessFile;
import java.text.DecimalFormat;

/** WakeAliveService and the eight home-screen widgets, added as the launcher would. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class WidgetsTest {

	/**
	 * Order matters here: index k feeds circle, where k % 4 picks a letter in "BCMT", and check,
	 * where k % 4 picks the expected texts.
	 */
	static final Class<?>[] PROVIDERS = { BatteryWidgetProvider.class, CPUWidgetProvider.class,
			MemWidgetProvider.class, TempWidgetProvider.class, BatteryWidgetProvider_L.class,
			CPUWidgetProvider_L.class, MemWidgetProvider_L.class, TempWidgetProvider_L.class };
	static final Class<?>[] SERVICES = { BatteryWidgetUpdateService.class, CPUWidgetUpdateService.class,
			MemWidgetUpdateService.class, TempWidgetUpdateService.class, BatteryWidgetUpdateService_L.class,
			CPUWidgetUpdateService_L.class, MemWidgetUpdateService_L.class, TempWidgetUpdateService_L.class };

	/**
	 * The app singleton; tests set its fields and settings directly, so each test boots the host
	 * first.
	 */
	MainAppClass m = MainAppClass.getInstance();
	Process busy;

	@After
	public void tearDown() {
		// Stops the spinning shell so it does not outlive the test that started it.
		if (busy != null) busy.destroy();
	}

	static ShadowAppWidgetManager widgets() {
		return shadowOf(AppWidgetManager.getInstance(Host.app()));
	}

	/**
	 * Reads the circle ImageView from the view the shadow manager holds for that widget id.
	 */
	static ImageView circleView(int id) {
		return (ImageView) widgets().getViewFor(id).findViewById(R.id.widgetCircle);
	}

	/**
	 * Throws ClassCastException if the widget's drawable is not a BitmapDrawable.
	 */
	static Bitmap drawn(int id) {
		return ((BitmapDrawable) circleView(id).getDrawable()).getBitmap();
	}

	/**
	 * The circle meter as drawn with the given texts, share and the colours set for kind k; with
	 * the battery icon when on power.
	 */
	Bitmap circle(String t1, String t2, float pct, int k, boolean power) {
		// The icon appears only for battery kinds on power: k = 4 with power gives the bat bitmap,
		// while k = 5 gives null and the flag passed on is false.
		Bitmap icon = power && k % 4 == 0 ? ((BitmapDrawable) m.getResources().getDrawable(R.drawable.bat)).getBitmap() : null;
		// For example, k = 6 gives 'M', so the colours come from WDGC_MC, WDGC_MF and WDGC_MT
		// (circle, fill, text).
		String key = "WDGC_" + "BCMT".charAt(k % 4);
		int size = MiscUtils.dpToPx(m, k < 4 ? 144 : 288);
		return MiscUtils.getBitmapCircle(t1, t2, pct, size, size, Color.WHITE, color(key + "C"),
				color(key + "F"), color(key + "T"), icon != null, icon);
	}

	int color(String key) {
		// Colours are stored as decimal strings of the int; a non-numeric value throws
		// NumberFormatException.
		return Integer.valueOf(MiscUtils.GetSettingsString(m, key));
	}

	long availMB() {
		ActivityManager.MemoryInfo mi = new ActivityManager.MemoryInfo();
		Host.am().getMemoryInfo(mi);
		// Divides by 1048576 (1024 * 1024) bytes, truncating to whole MB.
		return mi.availMem / 1048576;
	}

	/** Free memory's share of the total, with the total from the first line of /proc/meminfo. */
	float memShare() throws Exception {
		// A first line such as "MemTotal: 2048000 kB" loses its non-digits, giving 2048000, then
		// 2000 MB; with 500 MB available the share is 0.25.
		String first = new RandomAccessFile("/proc/meminfo", "r").readLine();
		long total = Long.parseLong(first.replaceAll("\\D", "")) / 1024;
		// The 1. makes the division floating point; long division would give 0 here.
		return (float) (availMB() * 1. / total);
	}

	/** Adds one widget of each kind; each is recorded and saved for the next start. */
	@SuppressWarnings("unchecked")
	int[] addAll() throws Exception {
		int[] ids = new int[8];
		for (int k = 0; k < 8; k++) {
			// Each widget is created and the services started before the checks, so both the
			// in-memory map and the saved "WidgetIds" + k list must already hold the new id.
			ids[k] = widgets().createWidget((Class<? extends AppWidgetProvider>) PROVIDERS[k], R.layout.widget_layout);
			Host.startServices();
			assertEquals(true, m.getWidgetMap(k).get(ids[k]));
			assertEquals(PROVIDERS[k].getSimpleName(), true, MiscUtils.GetPrefrenceIntList(m, "WidgetIds" + k).get(ids[k]));
		}
		return ids;
	}

	void check(int[] ids, String[] t1, String[] t2, float[] pct, boolean power) {
		// Small and large widgets of one kind expect the same texts and share, differing only in
		// size and colour key.
		for (int k = 0; k < 8; k++)
			assertTrue(SERVICES[k].getSimpleName(), drawn(ids[k]).sameAs(circle(t1[k % 4], t2[k % 4], pct[k % 4], k, power)));
	}

	@Test
	public void wakeAliveSamplesNotifiesAndStartsWidgetServices() throws Exception {
		// a busy child keeps the sample above 0, which the CPU widgets would take as "not sampled"
		busy = new ProcessBuilder("sh", "-c", "while :; do :; done").start();
		Host.boot();
		// A one-element array, so the anonymous receiver can count into it.
		int[] broadcasts = { 0 };
		Host.app().registerReceiver(new BroadcastReceiver() {
			@Override
			public void onReceive(Context c, Intent i) {
				broadcasts[0]++;
			}
		}, new IntentFilter("com.garnemex.UpdateWidget"));
		NotificationManager nm = (NotificationManager) Host.app().getSystemService(Context.NOTIFICATION_SERVICE);
		// -1 marks "not sampled"; it must survive until the first cycle.
		m.cpuPrct = -1;
		Host.app().startService(new Intent(Host.app(), WakeAliveService.class));
		Host.run(250);
		// Set after the service has started, so the first cycle still waits the unset period: at
		// 9750 ms there is nothing, and at 10000 ms the first broadcast arrives.
		MiscUtils.SetSettingsString(m, "WidgetUpdateTime", "3000");

		Host.run(9500);
		assertEquals(0, broadcasts[0]);
		assertEquals(-1, m.cpuPrct, 0);
		assertNull(shadowOf(nm).getNotification(MainAppClass.BASE_NOTIFICATION_ID));

		Host.run(250); // 10 s: the unset period
		assertEquals(1, broadcasts[0]);
		assertTrue(m.cpuPrct > 0 && m.cpuPrct <= 100);
		Notification n = shadowOf(nm).getNotification(MainAppClass.BASE_NOTIFICATION_ID);
		assertEquals("CPU Usage: " + new DecimalFormat("#.#").format(m.cpuPrct) + "%",
				n.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
		for (Class<?> s : SERVICES)
			assertNotNull(s.getSimpleName(), Host.service(s.asSubclass(android.app.Service.class)));

		// With the notification turned off, the next cycle falls 3000 ms after the first: none at
		// 12750 ms, the second at 13000 ms.
		MiscUtils.SetSettingsString(m, "ShowCPUUsage", "false");
		Host.run(2750);
		assertEquals(1, broadcasts[0]);
		Host.run(250); // 3 s later, as WidgetUpdateTime now says
		assertEquals(2, broadcasts[0]);
		assertNull(shadowOf(nm).getNotification(MainAppClass.BASE_NOTIFICATION_ID));

		// started again each cycle, each widget service listens once: beside this test's receiver
		assertEquals(1 + 8, receivers("com.garnemex.UpdateWidget"));
		// Both power receivers are gone once every widget service is destroyed.
		assertEquals(2, receivers(Intent.ACTION_POWER_CONNECTED));
		// After WakeAliveService stops, a further 10 s brings no broadcast, so no cycle remains
		// scheduled.
		Host.services.get(WakeAliveService.class).destroy();
		Host.run(10000);
		assertEquals(2, broadcasts[0]);
		for (Class<?> s : SERVICES)
			Host.services.get(s).destroy();
		// Only this test's own receiver is left.
		assertEquals(1, receivers("com.garnemex.UpdateWidget"));
		assertEquals(0, receivers(Intent.ACTION_POWER_CONNECTED));
	}

	static int receivers(String action) {
		return shadowOf(Host.app()).getReceiversForIntent(new Intent(action)).size();
	}

	@Test
	public void addedWidgetIsDrawnTappedAndRemoved() throws Exception {
		Host.boot();
		// Colours for the CPU kind, whose key letter is C.
		int circle = Color.GREEN, fill = Color.RED, text = Color.YELLOW;
		MiscUtils.SetSettingsString(m, "WDGC_CC", String.valueOf(circle));
		MiscUtils.SetSettingsString(m, "WDGC_CF", String.valueOf(fill));
		MiscUtils.SetSettingsString(m, "WDGC_CT", String.valueOf(text));
		m.cpuPrct = 50;
		int[] ids = widgets().createWidgets(CPUWidgetProvider.class, R.layout.widget_layout, 2);
		Host.startServices();

		for (int id : ids) {
			Bitmap b = drawn(id);
			int s = b.getWidth();
			assertEquals(circle, b.getPixel(s - 8, s / 2)); // half a turn from the top: the right side
			assertNotEquals(circle, b.getPixel(8, s / 2));
			// At 50% the lower middle lies in the fill, which is drawn red at alpha 170, not
			// opaque.
			assertEquals(Color.argb(170, 255, 0, 0), b.getPixel(s / 2, s * 3 / 4));
			int[] px = new int[s * s];
			b.getPixels(px, 0, s, 0, 0, s, s);
			// More than 20 pixels in the exact text colour show that text was drawn.
			assertTrue(java.util.Arrays.stream(px).filter(p -> p == text).count() > 20);
			// unpaid: the label names the widget, the value asks to unlock
			assertTrue(b.sameAs(circle("Unlock", "CPU Widget", 0.5f, 1, false)));
		}
		// Unpaid, a tap opens the app's store page.
		circleView(ids[0]).performClick();
		assertEquals("market://details?id=com.garnemex.ptmpro",
				shadowOf(Host.app()).getNextStartedActivity().getDataString());

		// The delete goes straight to the second widget's provider; the id stays recorded as false
		// rather than being removed.
		widgets().getAppWidgetProviderFor(ids[1]).onReceive(Host.app(),
				new Intent(AppWidgetManager.ACTION_APPWIDGET_DELETED).putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, ids[1]));
		assertEquals(false, m.getWidgetMap(1).get(ids[1]));
		assertEquals(false, MiscUtils.GetPrefrenceIntList(m, "WidgetIds1").get(ids[1]));
		m.cpuPrct = 20;
		// Only the remaining widget redraws at 20%; the deleted one keeps its 50% drawing.
		Host.app().sendBroadcast(new Intent("com.garnemex.UpdateWidget"));
		Host.run(250);
		assertTrue(drawn(ids[0]).sameAs(circle("Unlock", "CPU Widget", 0.2f, 1, false)));
		assertTrue(drawn(ids[1]).sameAs(circle("Unlock", "CPU Widget", 0.5f, 1, false)));
	}

	@Test
	public void everyKindIsSavedAndDrawnUnpaid() throws Exception {
		Host.boot();
		// Level 45, unplugged; the expected temperature text "25C" and share 25/55 in these tests
		// follow from this call.
		Host.battery(45, 0, 250);
		m.cpuPrct = 50;
		int[] ids = addAll();
		String u = "Unlock";
		check(ids, new String[] { u, u, u, u }, new String[] { "Battery Widget", "CPU Widget", "Mem Widget", "Temp Widget" },
				new float[] { 45 / 100f, 50 / 100f, memShare(), 25 / 55f }, false);
	}

	@Test
	public void paidWidgetsShowValuesAndOpenSettings() throws Exception {
		Host.boot();
		PackageInfo paid = new PackageInfo();
		paid.packageName = "com.garnemex.ptmpro";
		// Once a package under the app's own name is installed, checkRegistered sets the app as
		// paid, so values replace "Unlock".
		shadowOf(Host.app().getPackageManager()).installPackage(paid);
		m.checkRegistered();
		Host.battery(45, BatteryManager.BATTERY_PLUGGED_AC, 250);
		m.cpuPrct = 50;
		int[] ids = addAll();
		float[] pct = { 45 / 100f, 50 / 100f, memShare(), 25 / 55f };
		String[] t2 = { "Battery Charging", "CPU Used", "Free Memory", "Temperature" };
		check(ids, new String[] { "45%", "50%", availMB() + "MB", "25C" }, t2, pct, true);

		// unplugged, and Fahrenheit chosen in Settings
		MiscUtils.SetSettingsString(m, "TempUnitF", "true");
		Host.battery(45, 0, 250);
		// The disconnect broadcast triggers the redraw; the label becomes "Battery Left" and the
		// battery icon is dropped.
		Host.app().sendBroadcast(new Intent(Intent.ACTION_POWER_DISCONNECTED));
		Host.run(250);
		t2[0] = "Battery Left";
		// 25 C converts as 25 * 9 / 5 + 32 = 77.0 F.
		check(ids, new String[] { "45%", "50%", availMB() + "MB", "77.0F" }, t2, pct, false);

		// Index 5 is the large CPU widget; when paid, a tap opens SettingsActivity instead of the
		// store.
		circleView(ids[5]).performClick();
		assertEquals(SettingsActivity.class.getName(),
				shadowOf(Host.app()).getNextStartedActivity().getComponent().getClassName());
	}
}
