/*
 * Holds the state that screens, services and widget providers reach through the static
 * getInstance: process and memory snapshots, package lists, widget id maps, graph series, display
 * sizes and the paid flag. onCreate fills this state in a fixed order. It sets the instance first,
 * then the task manager and battery stats helper, the font, the default settings and stored lists,
 * the eight widget maps, the size values, the paid check and a call state listener. The remaining
 * methods build store intents, save widget ids, show or cancel the CPU notification and count
 * runs.
 */
package com.garnemex.ptmpro;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.Uri;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.widget.RelativeLayout;

import com.dravavio.graph.GraphData;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * The application object: holds the state that every activity, view, service and widget shares,
 * and the settings it loads at start.
 */
public class MainAppClass extends Application {

	/**
	 * Set at the start of onCreate, and null before the application object is created.
	 */
	static MainAppClass instance;

	static final String PAID_PKG = "com.garnemex.ptmpro";
	static final String WHITELIST_KEY = "com.garnemex.powerdogtaskmanager.whitelist_pkgs";
	static final String BLACKLIST_KEY = "com.garnemex.powerdogtaskmanager.blacklist_pkgs";
	static final int BASE_NOTIFICATION_ID = 0;

	public String MY_AD_UNIT_ID = "";

	SystemTaskManager stm;
	InternalOSBatteryStatsWrapper bst;
	int zpid;
	long btime;
	// jiffies a second; storeappCPUUsage assumes 100
	double Hertz = 100;
	Typeface tf;
	boolean registered = false;

	ArrayList<AppInfo> AppInfo_data = new ArrayList<AppInfo>();
	ArrayList<AppInfo> InstalledAppInfo_data = new ArrayList<AppInfo>();
	HashMap<String, Integer> sl = new HashMap<String, Integer>();
	HashMap<String, Integer> pkgs_wl;
	HashMap<String, Integer> pkgs_bl;
	HashMap<String, Integer> safeListMap = new HashMap<String, Integer>();
	HashMap<String, String> nameCache = new HashMap<String, String>();

	ArrayList<String> ForceStopPkgList = new ArrayList<String>();
	ArrayList<String> uninstallPkgList = new ArrayList<String>();
	int ctrBulkForceStop, ctrBulkUininstall;
	boolean pendingBulkForceStop, pendingBulkUninstall;

	HashMap<Integer, AppInfo> oldRunningAppsMap, newRunningAppsMap;
	CpuUsage oldProcStat, newProcStat;
	float cpuPrct;
	int ThdCount;
	int InCall;

	long tvLastUpdateTime, uninsLastUpdateTime;
	int lastChildID, tasks_sort_mode, inst_apps_sort_mode;

	/**
	 * Each graph series keeps its latest 50 samples.
	 */
	GraphData mCpuGraphData = new GraphData(Color.rgb(253, 125, 110), 50);
	GraphData mMemGraphData = new GraphData(Color.rgb(62, 190, 255), 50);

	int dispIconSize, label1FontSize, label2FontSize, buttonFontSize;
	int blwlpopup_width, blwlpopup_height, menuPopupWidth, menuPopupHeight, menuposx, menuposy;
	RelativeLayout.LayoutParams IconRelativelayout;

	// ids 0-3 battery, CPU, memory, temperature; 4-7 their large widgets
	ArrayList<HashMap<Integer, Boolean>> widgetMaps = new ArrayList<HashMap<Integer, Boolean>>();

	public static MainAppClass getInstance() {
		return instance;
	}

	@Override
	public void onCreate() {
		// Assigned before anything else, so getInstance returns this object for everything
		// onCreate does afterwards.
		instance = this;
		super.onCreate();

		stm = new SystemTaskManager(this);
		bst = new InternalOSBatteryStatsWrapper();
		bst.init(this);
		zpid = stm.getZygotePID();
		btime = stm.get_cat_procstat_btime();
		tf = Typeface.createFromAsset(getAssets(), "fonts/robotocondensed.ttf");

		MiscUtils.check_def_settings(this);
		pkgs_wl = MiscUtils.GetPrefrenceList(this, WHITELIST_KEY);
		pkgs_bl = MiscUtils.GetPrefrenceList(this, BLACKLIST_KEY);
		safeListMap.put(getPackageName(), 1);
		// Eight maps, read from the settings names WidgetIds0 to WidgetIds7, so their list index
		// is the widget type used by getWidgetMap and saveWidgetIds.
		for (int i = 0; i < 8; i++)
			widgetMaps.add(MiscUtils.GetPrefrenceIntList(this, "WidgetIds" + i));

		dispIconSize = MiscUtils.getDefaultIntValue(this, R.string.appIconSize);
		label1FontSize = MiscUtils.getDefaultIntValue(this, R.string.label1FontSize);
		label2FontSize = MiscUtils.getDefaultIntValue(this, R.string.label2FontSize);
		buttonFontSize = MiscUtils.getDefaultIntValue(this, R.string.btnFontSize);
		blwlpopup_width = MiscUtils.getDefaultIntValue(this, R.string.blwl_width);
		blwlpopup_height = MiscUtils.getDefaultIntValue(this, R.string.blwl_height);
		menuPopupWidth = MiscUtils.getDefaultIntValue(this, R.string.menuPopupWidth);
		menuPopupHeight = MiscUtils.getDefaultIntValue(this, R.string.menuPopupHeight);
		menuposx = MiscUtils.getDefaultIntValue(this, R.string.menuposx);
		menuposy = MiscUtils.getDefaultIntValue(this, R.string.menuposy);
		// Square layout parameters with side dispIconSize, built once after the sizes are read.
		IconRelativelayout = new RelativeLayout.LayoutParams(dispIconSize, dispIconSize);

		checkRegistered();

		TelephonyManager tm = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
		// The listener stores the raw call state in InCall on each change, so the field holds the
		// latest state reported.
		tm.listen(new PhoneStateListener() {
			@Override
			public void onCallStateChanged(int state, String incomingNumber) {
				InCall = state;
			}
		}, PhoneStateListener.LISTEN_CALL_STATE);
	}

	/**
	 * Registered only while the paid app is installed.
	 */
	void checkRegistered() {
		try {
			getPackageManager().getPackageInfo(PAID_PKG, 0);
			registered = true;
		} catch (PackageManager.NameNotFoundException e) {
			registered = false;
		}
	}

	/**
	 * FLAG_ACTIVITY_NEW_TASK is needed because these intents are started from the application
	 * context rather than from an activity.
	 */
	Intent storeIntent(String pkg) {
		Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + pkg));
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		return intent;
	}

	/**
	 * The store page of the paid app; started when start is true, returned either way.
	 */
	Intent goUpgrade(boolean start) {
		Intent intent = storeIntent(PAID_PKG);
		if (start)
			startActivity(intent);
		return intent;
	}

	void goRate() {
		startActivity(storeIntent(getPackageName()));
	}

	HashMap<Integer, Boolean> getWidgetMap(int id) {
		// The index is not range checked, so a value outside 0 to 7 throws from ArrayList.get.
		return widgetMaps.get(id);
	}

	void saveWidgetIds() {
		// Writes every map back under the same WidgetIds key it was loaded from, so onCreate reads
		// the same ids on the next start.
		for (int i = 0; i < widgetMaps.size(); i++)
			MiscUtils.SavePrefrenceIntList(this, "WidgetIds" + i, widgetMaps.get(i));
	}

	/**
	 * The ongoing CPU usage notification, shown while show and the ShowCPUUsage setting are true.
	 */
	void showBaseNotification(boolean show) {
		// Boolean.valueOf gives true only for the text true in any case, so a missing or other
		// value cancels the notification. A cpuPrct of 45.53 shows as CPU Usage: 45.5%.
		if (show && Boolean.valueOf(MiscUtils.GetSettingsString(this, "ShowCPUUsage"))) {
			stm.showNotification(this, R.drawable.ic_launcher, PDMainActivity.class, BASE_NOTIFICATION_ID,
					getString(R.string.app_name), "CPU Usage: " + new DecimalFormat("#.#").format(cpuPrct) + "%", true);
		} else {
			stm.cancelNotification(this, BASE_NOTIFICATION_ID);
		}
	}

	void updateTitle(Activity a) {
		a.setTitle(R.string.app_name);
	}

	void updateRunCount() {
		String str = MiscUtils.GetSettingsString(this, "RunCount");
		// An empty stored count is treated as 0, so the first call stores 1.
		int count = str.isEmpty() ? 0 : Integer.valueOf(str);
		MiscUtils.SetSettingsString(this, "RunCount", String.valueOf(count + 1));
	}
}
