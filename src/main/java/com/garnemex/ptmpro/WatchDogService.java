/*
 * Runs a periodic monitor that samples running apps and processor totals, works out per-app CPU
 * use from each pair of samples, saves each result to a file named by its timestamp, and warns
 * about or kills apps that cross CPU or lock limits. onCreate posts threadRunnerRunnable, which
 * creates SvcHandler and starts serviceRunnable on a new thread; every pass then reposts itself
 * through SvcHandler. The current and previous samples live on the shared MainAppClass instance,
 * so the first pass only stores a baseline and each later pass compares against the one before.
 * Screens are told to refresh through the com.garnemex.UpdateUI broadcast.
 */
package com.garnemex.ptmpro;

import android.app.ActivityManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.IBinder;

import java.io.File;
import java.io.FileOutputStream;
import java.io.ObjectOutputStream;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

public class WatchDogService extends Service {
	int defdelay_secs = 1;
	Handler SvcHandler, ThHandler;
	boolean thread_started = false;
	boolean first_time = true;
	long delayMillis;	
	MainAppClass mainApp;
	Thread service_internal_thread;

	/**
	 * These codes are stored with each alert by SaveAlertPref in manageApps: kill normally, warn
	 * when a kill is skipped because a call is in progress.
	 */
	int ALERT_TYPE_TASK_INFO = 0;
	int ALERT_TYPE_ALERT_KILL = 1;
	int ALERT_TYPE_ALERT_WARN = 2;

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// Each start request, including a sticky restart by the system, sends an immediate refresh
		// broadcast.
		Intent si = new Intent("com.garnemex.UpdateUI");
		this.sendBroadcast(si);
		
		return START_STICKY;
	}

	@Override
	public void onCreate() {
		// fires in case service is run by first time
		super.onCreate();
		ThHandler = new Handler();
		mainApp = MainAppClass.getInstance();

		// ThHandler is created here, so threadRunnerRunnable runs on the thread that called
		// onCreate. SvcHandler is then bound to that same thread.
		ThHandler.postDelayed(threadRunnerRunnable, 10);
	}

	@Override
	public void onDestroy() {
		SvcHandler.removeCallbacks(serviceRunnable);
		// SvcHandler is only set once threadRunnerRunnable has run, about 10 ms after onCreate.
		service_internal_thread.interrupt();

		super.onDestroy();
	}
	
	private Runnable threadRunnerRunnable = new Runnable() {

		public void run() {
			SvcHandler = new Handler();

			service_internal_thread = new Thread(serviceRunnable);
			service_internal_thread.start();

			// The shared counter goes up once for each service creation.
			mainApp.ThdCount++;
		}
	};
	
	private Runnable serviceRunnable = new Runnable() {
		public void run() {
			// The default period is 30 s. The first pass uses 1 s so that a second sample, and
			// with it the first CPU figures, arrives quickly.
			int service_period = 30000;

			Context c = WatchDogService.this;
			String str;
			
			if(first_time)
			{
				service_period = 1000;
				first_time = false;
			}
			else
			{
				str = MiscUtils.GetSettingsString(c, "MonitorPeriod");
				if(str != null)
				{
					try {
						// The setting is in seconds. For example, "10" gives 10000 ms. A value
						// that does not parse keeps the 30000 ms default.
						service_period = Integer.valueOf(str) * 1000;
					}
					catch(Exception e){}
				}
			}
			
			mainApp.newRunningAppsMap = mainApp.stm
					.getRunningApps(c);
			mainApp.newProcStat = mainApp.stm.getProcStat();

			// CPU use needs two samples, so the first pass only keeps this one as the baseline.
			if(mainApp.oldRunningAppsMap == null)
			{
				mainApp.oldRunningAppsMap = mainApp.newRunningAppsMap;
				mainApp.oldProcStat = mainApp.newProcStat;
			}
			else
			{
				// The old and new maps and proc stats go in together, and the result replaces the
				// new map before it is saved, broadcast and made the next baseline.
				mainApp.newRunningAppsMap = mainApp.stm.calc_cpu_usages(mainApp.oldRunningAppsMap, mainApp.newRunningAppsMap, mainApp.newProcStat, mainApp.oldProcStat);
				
				// Save 'new' data here !
				saveData(mainApp.newRunningAppsMap, mainApp.newProcStat);
				
				Intent si = new Intent("com.garnemex.UpdateUI");
				sendBroadcast(si);
				
				mainApp.oldRunningAppsMap = mainApp.newRunningAppsMap;
				mainApp.oldProcStat = mainApp.newProcStat;
			
				// deamon managing section
				manageApps(mainApp.newRunningAppsMap);
			}
			
			delOldFiles();				
			// Only the first pass runs on service_internal_thread. Each later pass is queued on
			// SvcHandler's thread.
			SvcHandler.postDelayed(serviceRunnable, service_period);
		}
	};

	void delOldFiles() {
		long now = System.currentTimeMillis();
		long age;
		long fname;

		try {
			// Files older than five minutes are removed. For example, if now is 1000000 ms, age is
			// 700000, and a file named 650000 is deleted.
			age = now - (5000 * 60);
			File dir = new File(mainApp.getFilesDir(), "");

			String[] fileList = dir.list();
			if (fileList == null) return;
			
			for (int i = 0; i < fileList.length; i++) {
				// Only names without a dot are treated as sample files, because saveData names
				// them with a bare millisecond timestamp.
				if (fileList[i].contains(".")) continue;

				fname = Long.valueOf(fileList[i]);

				if (fname < age) {
					mainApp.deleteFile(fileList[i]);
				}
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	void saveData(HashMap<Integer, AppInfo> ai_map, CpuUsage proc) {
		Set<Map.Entry<Integer, AppInfo>> set = ai_map.entrySet();
		Iterator<Map.Entry<Integer, AppInfo>> i = set.iterator();
		long t = System.currentTimeMillis();

		File file = new File(mainApp.getFilesDir() + "/ser_data");
		FileOutputStream fos;
		try {
			fos = new FileOutputStream(file);

			ObjectOutputStream os = new ObjectOutputStream(fos);
			// The entry count is written first, so a reader knows how many AppInfo objects follow.
			os.writeObject(set.size());

			while (i.hasNext()) {
				try {
					Map.Entry<Integer, AppInfo> me = i.next();

					AppInfo ai = me.getValue();
					os.writeObject(ai);
				} catch (Exception e) {
				}
			}

			os.close();
			fos.close();

			File nn = new File(mainApp.getFilesDir() + "/" + String.valueOf(t));
			// The data is written under a fixed name and then renamed to the save time in
			// milliseconds, which delOldFiles parses to decide its age.
			file.renameTo(nn);

		} catch (Exception e) {
			e.printStackTrace();
		}
	}


	@SuppressWarnings("serial")
	public class WarnException extends Exception {
	}

	@SuppressWarnings("serial")
	public class KillException extends Exception {
	}

	public String getPkgTitle(Context c, AppInfo ai) {
		PackageManager pm = c.getPackageManager();
		// Process names such as "pkg:service" are cut at the colon to get the package name.
		String[] pn = ai.pkgName.split(":");
		String r = null;

		if (pn[0] == null) return "";

		try {
			ApplicationInfo ainfo = pm.getApplicationInfo(pn[0],
					PackageManager.GET_META_DATA);

			CharSequence cs_label = pm.getApplicationLabel(ainfo);
			r = cs_label.toString();

		} catch (final PackageManager.NameNotFoundException e) {
			return "";
		}
		return r;
	}

	private void manageApps(HashMap<Integer, AppInfo> ai_map) {
		String str;
		// The default limit is 35 percent, replaced by the CPUThreshold setting when it parses.
		int threshold = 35;
		int bl_cpu;
		boolean show_single_not = false;

		str = MiscUtils.GetSettingsString(this, "CPUThreshold");
		if(str != null)
		{
			try
			{
				threshold = Integer.valueOf(str);
			}
			catch(Exception e){}
		}
		
		mainApp.showBaseNotification(true);
		Set<Map.Entry<Integer, AppInfo>> set = ai_map.entrySet();
		Iterator<Map.Entry<Integer, AppInfo>> i = set.iterator();

		while (i.hasNext()) {
			AppInfo proc = null;
			try {
				Map.Entry<Integer, AppInfo> me = i.next();
				proc = me.getValue();

				// cpu abuse .. ######
				if (proc.CpuPerct >= threshold) {
					if (mainApp.pkgs_wl.containsKey(proc.pkgName)) {
						// General Bypass User Override - per whitelist package -> whitelisted packages will be overlooked
					} else if (mainApp.pkgs_bl.containsKey(proc.pkgName)) {
						// single app cpu_threshold (overrides general)
						bl_cpu = mainApp.pkgs_bl.get(proc.pkgName);
						if (proc.CpuPerct >= bl_cpu) {
							throw this.new KillException();
						}
					} else {
						throw this.new WarnException();
					}
				} else {
					if (mainApp.pkgs_bl.containsKey(proc.pkgName)) {
						// single app cpu_threshold - overrides whitelists
						bl_cpu = mainApp.pkgs_bl.get(proc.pkgName);
						if (proc.CpuPerct >= bl_cpu)
							throw this.new KillException();
					}
				}

				// locked for a minute or more and not whitelisted: warn
				if ((proc.wls_ttlocked / 60000) >= 1)
					if (!mainApp.pkgs_wl.containsKey(proc.pkgName))
						throw this.new WarnException();

			} catch (KillException e) {
				if (proc != null) {
					String msg = "PowerDog Kill";

					// During a call the kill is skipped, but a warning alert and a notification are
					// still posted.
					if (mainApp.InCall != 0) {
						msg = "PowerDog Warn. Kill Aborted Call in Progress";
					} else {
						if (!mainApp.stm.killProcesses(this, proc.pkgName, proc.imp)) {
							// If the kill does not succeed, no alert or notification is made for
							// this app.
							continue;
						}
					}
					
					MiscUtils
							.SaveAlertPref(this, "Alerts", proc, mainApp.InCall != 0 ? ALERT_TYPE_ALERT_WARN
									: ALERT_TYPE_ALERT_KILL, System.currentTimeMillis());
					
					int notifyID = proc.pid;

					str = MiscUtils
							.GetSettingsString(this, "SingleNotification");
					show_single_not = false;
					if(str != null)
					{
						try
						{
						show_single_not = Boolean.valueOf(str);
						}
						catch(Exception e2){}
					}
					if (show_single_not)
					{
						// With SingleNotification on, every kill notice reuses id 1, so each new
						// one replaces the last instead of adding one per pid.
						notifyID = 1;
					}

					proc.title = getPkgTitle(this, proc);
					if (proc.title == null) proc.title = proc.pkgName;				
					mainApp.stm.showNotification(this, R.drawable.doggr_k,
							PDMainActivity.class, notifyID, msg, proc.title, false);
				}
			} catch (WarnException e) {
				if (proc != null) {
					// Apps in safeListMap never get warnings. Foreground apps are warned only at
					// 50 percent or more.
					if (!mainApp.safeListMap.containsKey(proc.pkgName)) {
						if (proc.imp == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND && proc.CpuPerct < 50) continue;
								
						MiscUtils
								.SaveAlertPref(this, "Alerts", proc,
										ALERT_TYPE_ALERT_WARN, System.currentTimeMillis());
						
						int notifyID = proc.pid;
						
						str = MiscUtils
								.GetSettingsString(this, "SingleNotification");
						show_single_not = false;
						if(str != null)
						{
							try
							{
							show_single_not = Boolean.valueOf(str);
							}
							catch(Exception e2){}
						}
						
						if (show_single_not)
						{
							// Warnings share id 2, so they replace each other without replacing
							// the kill notice at id 1.
							notifyID = 2;
						}

						proc.title = getPkgTitle(this, proc);
						if (proc.title == null) proc.title = proc.pkgName;
						mainApp.stm.showNotification(this,
								R.drawable.doggr_w, PDMainActivity.class, notifyID,
								"PowerDog Warn", proc.title, false);
					}
				}

			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

}
