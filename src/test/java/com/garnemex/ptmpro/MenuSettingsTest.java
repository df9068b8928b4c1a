/*
 * Robolectric tests of the main screen's menu popup and tabs, the Settings, About and colour
 * picker screens, and the boot broadcast. Each test starts the main activity from the launcher
 * intent or builds a screen directly, then acts through clicks or keys. It then checks the next
 * started activity or service, the stored settings strings, the notifications and view visibility.
 */
package com.garnemex.ptmpro;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.PopupWindow;
import android.widget.Spinner;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** Main menu, tabs, Settings, About and the boot receiver. */
@RunWith(RobolectricTestRunner.class)
public class MenuSettingsTest {

	static PDMainActivity launch() {
		// Built from the launcher's intent, so the activity starts as it would from the home
		// screen.
		Intent launch = Host.launchIntent();
		return Robolectric.buildActivity(PDMainActivity.class, launch).setup().get();
	}

	static PopupWindow menu(PDMainActivity a) {
		a.findViewById(R.id.menuButton).performClick();
		return shadowOf(Host.app()).getLatestPopupWindow();
	}

	static Intent next() {
		return shadowOf(Host.app()).getNextStartedActivity();
	}

	@Test
	public void menuOpensEachScreenAndStorePage() {
		PDMainActivity a = launch();
		int[] ids = { R.id.Settings, R.id.Uninstall, R.id.WL, R.id.BL, R.id.About, R.id.Upgrade, R.id.Rate };
		Class<?>[] screens = { SettingsActivity.class, UninstallActivity.class, BlacklistActivity.class,
				BlacklistActivity.class, AboutActivity.class };
		// The first five menu items open screens. Index 5, Upgrade, opens the paid package's store
		// page, and index 6, Rate, opens the store page of com.garnemex.ptmpro.lite, the package
		// under test.
		for (int i = 0; i < ids.length; i++) {
			PopupWindow p = menu(a);
			assertTrue(p.isShowing());
			// Each item closes the popup before its screen starts, so a fresh popup is opened in
			// each round.
			p.getContentView().findViewById(ids[i]).performClick();
			assertFalse(p.isShowing());
			Intent it = next();
			if (i < screens.length)
				assertEquals(screens[i].getName(), it.getComponent().getClassName());
			else
				assertEquals("market://details?id=" + (i == 5 ? "com.garnemex.ptmpro" : "com.garnemex.ptmpro.lite"),
						it.getDataString());
			// The white list and the black list share BlacklistActivity and differ only in the
			// Type extra, 1 or 2.
			if (ids[i] == R.id.WL || ids[i] == R.id.BL)
				assertEquals(ids[i] == R.id.WL ? 1 : 2, it.getIntExtra("Type", 0));
		}

		// the MENU key toggles the popup; Back closes it before leaving the screen
		a.onKeyDown(KeyEvent.KEYCODE_MENU, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MENU));
		PopupWindow p = shadowOf(Host.app()).getLatestPopupWindow();
		assertTrue(p.isShowing());
		a.onKeyDown(KeyEvent.KEYCODE_MENU, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MENU));
		assertFalse(p.isShowing());
		p = menu(a);
		// The first Back only closes the open menu, and the second finishes the activity.
		a.onBackPressed();
		assertFalse(p.isShowing());
		assertFalse(a.isFinishing());
		a.onBackPressed();
		assertTrue(a.isFinishing());
	}

	@Test
	public void paidMenuHasNoUpgrade() {
		PackageInfo paid = new PackageInfo();
		paid.packageName = "com.garnemex.ptmpro";
		// With a package of the paid name installed, the menu has no Upgrade item but keeps the
		// others.
		shadowOf(Host.app().getPackageManager()).installPackage(paid);
		View v = menu(launch()).getContentView();
		assertNull(v.findViewById(R.id.Upgrade));
		assertNotNull(v.findViewById(R.id.Settings));
	}

	@Test
	public void tabsSwitchAndLastTabComesBack() {
		PDMainActivity a = launch();
		a.findViewById(R.id.buttonAlerts).performClick();
		assertEquals(View.VISIBLE, a.tab_client2_layout_view.getVisibility());
		assertEquals(View.INVISIBLE, a.tab_client1_layout_view.getVisibility());
		// The Alerts tab's goPro button opens the paid package's store page.
		a.tab_client2_layout_view.findViewById(R.id.goPro).performClick();
		assertEquals("market://details?id=com.garnemex.ptmpro", next().getDataString());
		// no alerts stored: a rebuilt screen opens on Tasks, not on the empty Alerts tab
		assertEquals(View.VISIBLE, launch().tab_client1_layout_view.getVisibility());

		a.findViewById(R.id.buttonStats).performClick();
		assertEquals(View.VISIBLE, a.tab_client3_layout_view.getVisibility());
		assertEquals(View.INVISIBLE, a.tab_client1_layout_view.getVisibility());
		// A newly launched screen opens on the Stats tab chosen last, and Tasks can still be
		// picked from it.
		PDMainActivity b = launch();
		assertEquals(View.VISIBLE, b.tab_client3_layout_view.getVisibility());
		assertEquals(View.INVISIBLE, b.tab_client1_layout_view.getVisibility());
		b.findViewById(R.id.buttonTasks).performClick();
		assertEquals(View.VISIBLE, b.tab_client1_layout_view.getVisibility());
		assertEquals(View.INVISIBLE, b.tab_client3_layout_view.getVisibility());
	}

	@Test
	public void settingsShowAndSaveChoices() {
		Context c = Host.app();
		String[] thr = c.getResources().getStringArray(R.array.CPUPrecentValues);
		String[] per = c.getResources().getStringArray(R.array.MonitorPeriodValuesSecs);
		MiscUtils.SetSettingsString(c, "CPUThreshold", thr[2]);
		MiscUtils.SetSettingsString(c, "MonitorPeriod", per[0]);
		MiscUtils.SetSettingsString(c, "ShowCPUUsage", "false");
		MiscUtils.SetSettingsString(c, "SingleNotification", "true");
		MiscUtils.SetSettingsString(c, "ShowNotification", "true");
		MiscUtils.SetSettingsString(c, "TempUnitF", "false");
		SettingsActivity s = Robolectric.buildActivity(SettingsActivity.class).setup().get();

		Spinner s1 = (Spinner) s.findViewById(R.id.set_spinner1), s2 = (Spinner) s.findViewById(R.id.set_spinner2);
		// The spinners start at the positions of the stored values, 2 and 0.
		assertEquals(2, s1.getSelectedItemPosition());
		assertEquals(0, s2.getSelectedItemPosition());
		s1.setSelection(3);
		s2.setSelection(1);
		// Spinner selection callbacks are posted to the main looper, so it is idled before the
		// saved settings are read.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(thr[3], MiscUtils.GetSettingsString(c, "CPUThreshold"));
		assertEquals(per[1], MiscUtils.GetSettingsString(c, "MonitorPeriod"));

		int[] boxes = { R.id.checkBoxShowCPUUsage, R.id.checkBoxSingleNotification, R.id.checkBoxShowNotification,
				R.id.checkBoxFahrenheit };
		String[] keys = { "ShowCPUUsage", "SingleNotification", "ShowNotification", "TempUnitF" };
		// The expected ticks match the true and false strings stored above, and each click flips
		// the stored string.
		boolean[] shown = { false, true, true, false };
		for (int i = 0; i < boxes.length; i++) {
			CheckBox b = (CheckBox) s.findViewById(boxes[i]);
			assertEquals(keys[i], shown[i], b.isChecked());
			b.performClick();
			assertEquals(keys[i], String.valueOf(!shown[i]), MiscUtils.GetSettingsString(c, keys[i]));
			// Ticking ShowCPUUsage, which is off at the start, posts the CPU notification at once.
			if (i == 0)
				assertEquals(1, notifications());
		}
		// unticking ShowCPUUsage takes the notification away
		s.findViewById(R.id.checkBoxShowCPUUsage).performClick();
		assertEquals(0, notifications());
	}

	static int notifications() {
		NotificationManager nm = (NotificationManager) Host.app().getSystemService(Context.NOTIFICATION_SERVICE);
		return shadowOf(nm).getAllNotifications().size();
	}

	@Test
	public void colourButtonsSaveAndBackReturns() {
		SettingsActivity s = Robolectric.buildActivity(SettingsActivity.class).setup().get();
		// Earlier broadcasts are cleared so that index 0 is the one sent by the colour pick.
		shadowOf(Host.app()).clearBroadcastIntents();
		View btn = s.findViewById(R.id.CPUColorDlg_F);
		btn.performClick();
		assertTrue(ShadowDialog.getLatestDialog() instanceof ColorPickerDialog);
		ViewGroup grid = (ViewGroup) ShadowDialog.getLatestDialog().findViewById(android.R.id.content);
		// Swatches are found by their tag, which is the colour value itself.
		View red = grid.findViewWithTag(Color.RED);
		red.performClick();
		// The pick is stored as a decimal string under WDGC_CF, painted on the button and
		// announced with the UpdateWidget broadcast.
		assertEquals(String.valueOf(Color.RED), MiscUtils.GetSettingsString(Host.app(), "WDGC_CF"));
		assertEquals(Color.RED, ((ColorDrawable) btn.getBackground()).getColor());
		assertEquals("com.garnemex.UpdateWidget", shadowOf(Host.app()).getBroadcastIntents().get(0).getAction());

		// The back arrow and the title both start the main activity.
		for (int id : new int[] { R.id.imageViewBack, R.id.buttonTitle }) {
			s.findViewById(id).performClick();
			assertEquals(PDMainActivity.class.getName(), next().getComponent().getClassName());
		}
	}

	@Test
	public void aboutShowsHelpPage() throws Exception {
		AboutActivity a = Robolectric.buildActivity(AboutActivity.class).setup().get();
		String url = shadowOf((WebView) a.findViewById(R.id.webView1)).getLastLoadedUrl();
		assertEquals("file:///android_asset/raw/help.html", url);
		// Reading one byte shows that the help page is packaged as an asset.
		assertTrue(a.getAssets().open("raw/help.html").read() >= 0);
	}

	@Test
	public void bootStartsBothServices() {
		Host.app().sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
		shadowOf(Looper.getMainLooper()).idle();
		// Boot starts WatchDogService first and WakeAliveService second.
		assertEquals(WatchDogService.class.getName(), shadowOf(Host.app()).getNextStartedService().getComponent().getClassName());
		assertEquals(WakeAliveService.class.getName(), shadowOf(Host.app()).getNextStartedService().getComponent().getClassName());
	}
}
