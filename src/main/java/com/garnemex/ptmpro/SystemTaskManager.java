/*
 * Samples device state from Linux /proc files and Android system services, and posts notifications
 * or opens settings and uninstall screens. getRunningApps builds a pid-keyed AppInfo map from the
 * ActivityManager process list plus each process's stat and statm files, and getProcStat takes one
 * system-wide tick total. calc_cpu_usages then needs an older and a newer pair of those to turn
 * each process's tick delta into a share of system ticks. The zygote pid, boot time, Hertz,
 * wake-lock stats and kill safe list are read from the MainAppClass singleton. Many readers
 * swallow failures and return 0, null or partly filled objects.
 */
package com.garnemex.ptmpro;

import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.util.Log;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.RandomAccessFile;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

public class SystemTaskManager {
	ActivityManager.RunningAppProcessInfo localRunningAppProcessInfo;
	/**
	 * Singleton whose zpid, btime, Hertz, bst, safeListMap and PackageManager are read here, so
	 * results of the methods using them depend on what those hold at call time.
	 */
	protected MainAppClass mainApp = MainAppClass.getInstance();

	/**
	 * Removes a notification posted by showNotification when given the same id.
	 */
	public void cancelNotification(Context c, int id) {
		NotificationManager nMgr = (NotificationManager) c
				.getSystemService(c.NOTIFICATION_SERVICE);
		nMgr.cancel(id);
	}

	@SuppressWarnings("deprecation")
	public void showNotification(Context c, int icon, Class<?> cls,
			int notifID, String Title, String Text, boolean ongoing) {
		// Only a stored value other than "true" (case ignored) suppresses the notification; a
		// missing setting lets it show.
		String str = MiscUtils.GetSettingsString(c, "ShowNotification");
		if (str != null) {
			if (Boolean.valueOf(str) == false) {
				return;
			}
		}
		NotificationManager notificationManager = (NotificationManager) c
				.getSystemService(c.NOTIFICATION_SERVICE);

		Notification notifyUser = null;

		Intent notificationIntent = new Intent(c, cls);
		notificationIntent.putExtra("Type", "Notification");
		notificationIntent.putExtra("alert_view", 1);
		// Request code 0 with FLAG_UPDATE_CURRENT makes every notification share one PendingIntent
		// whose extras are refreshed on each post.
		PendingIntent contentIntent = PendingIntent.getActivity(c, 0,
				notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);
		// The two branches cover every SDK level, so notifyUser is non-null below.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
			notifyUser = new Notification();
			notifyUser.icon = icon;
			notifyUser.tickerText = Title;
			notifyUser.when = System.currentTimeMillis();
			notifyUser.setLatestEventInfo(c, Title, Text, contentIntent);
		} else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			notifyUser = new Notification.Builder(c).setContentTitle(Title)
					.setContentText(Text).setTicker(Title)
					.setWhen(System.currentTimeMillis()).setSmallIcon(icon)
					.getNotification();
		}
		// Ongoing notifications stay until cancelNotification and post with an empty ticker;
		// others are removed when tapped.
		if (ongoing) {
			notifyUser.flags |= Notification.FLAG_ONGOING_EVENT;
			notifyUser.tickerText = "";
		} else {
			notifyUser.flags |= Notification.FLAG_AUTO_CANCEL;
		}
		notifyUser.contentIntent = contentIntent;
		notificationManager.notify(notifID, notifyUser);
	}

	/**
	 * The context is not kept.
	 */
	public SystemTaskManager(Context mContext) {
	}

	public long getAvailMemory(Context mContext) {
		ActivityManager.MemoryInfo mi = new ActivityManager.MemoryInfo();
		ActivityManager activityManager = (ActivityManager) mContext.getSystemService(Context.ACTIVITY_SERVICE);
		activityManager.getMemoryInfo(mi);
		// 1048576 is 2^20, so bytes become whole megabytes, rounded down.
		long availableMegs = mi.availMem / 1048576L;
		return availableMegs;
	}

	/**
	 * Returns kilobytes, not megabytes as getAvailMemory does.
	 */
	public long getTotalMemory(Context mContext) {
		String str1 = null;
		try {
			RandomAccessFile reader = new RandomAccessFile("/proc/meminfo", "r");
			str1 = reader.readLine();
			reader.close();
		} catch (IOException ex) {
			ex.printStackTrace();
		}
		// The first line looks like "MemTotal:     2048000 kB"; splitting on single spaces leaves
		// empty tokens, so the first non-empty token after the label, here 2048000, is returned,
		// or 0 if there is none.
		String[] arrayOfString = str1.split(" ");
		for (int i = 1;; i++) {
			if (i >= arrayOfString.length) {
				return 0;
			}
			if (!arrayOfString[i].isEmpty()) {
				return Long.valueOf(arrayOfString[i]);
			}
		}
	}

	/**
	 * Returns the pid of the first /proc process whose name from getPackageCmdLine starts with
	 * "zygote", in /proc listing order, or 0 if none matches.
	 */
	public int getZygotePID() {
		int zpid = 0;
		ArrayList<Integer> pid_array = getProcPids();
		for (int i = 0; i < pid_array.size(); i++) {
			Integer pid = pid_array.get(i);
			String cmdline = getPackageCmdLine(pid);
			if (cmdline == null || cmdline.length() == 0) {
				continue;
			}
			if (cmdline.startsWith("zygote")) {
				zpid = pid;
				break;
			}
		}
		return zpid;
	}

	/**
	 * Returns the first line the command prints, null if it prints nothing, or the command string
	 * itself if exec throws IOException.
	 */
	public String getShellCmdOutput(String shellCmd) {
		String str = shellCmd;
		try {
			Process p = Runtime.getRuntime().exec(shellCmd);
			BufferedReader bri = new BufferedReader(new InputStreamReader(p.getInputStream()));

			while ((str = bri.readLine()) != null) {
				break;
			}
			bri.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return str;
	}

	/**
	 * Logs each output line until an empty line or end of output and returns the line that stopped
	 * the loop, so a normal run returns "" or null.
	 */
	public String getdfCmdOutput(String shellCmd) {
		String str = shellCmd;
		try {
			Process p = Runtime.getRuntime().exec(shellCmd);
			BufferedReader bri = new BufferedReader(new InputStreamReader(p.getInputStream()));

			while ((str = bri.readLine()) != null) {
				if (str.isEmpty()) {
					break;
				}
				Log.e("DF", str);
			}
			bri.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return str;
	}

	/**
	 * Reads /proc/<pid>/cmdline only up to the first NUL byte or end of file, so just the first
	 * argument is seen; one byte or less gives null, as does an unreadable file.
	 */
	public String getPackageCmdLine(int pid) {
		String NEWcmd = null;
		int ctr = 0;
		File f = new File("/proc/" + String.valueOf(pid) + "/cmdline");
		byte bytes[] = new byte[160];
		try (FileInputStream is = new FileInputStream(f)) {
			int b;
			while (true) {
				b = is.read();
				if (b <= 0) {
					break;
				}
				bytes[ctr] = (byte) b;
				ctr++;
			}
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
		if (ctr > 1) {
			try {
				byte nbytes[] = new byte[ctr];
				for (int i = 0; i < ctr; i++) {
					nbytes[i] = bytes[i];
				}
				NEWcmd = new String(nbytes);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		if (NEWcmd != null) {
			try {
				// The cut at ':' only sticks when a '/' is present: "/system/bin/app_process:x"
				// gives "app_process", while "com.example.app:remote" is returned unchanged.
				String[] strA1 = NEWcmd.split(":");
				String Name1 = strA1[0];
				if (Name1 != null) {
					String[] strA2 = Name1.split("/");
					if (strA2 != null) {
						int count = strA2.length;
						if (count > 1) {
							NEWcmd = strA2[count - 1];
						}
					}
				}
			}
			catch (Exception e) {
				e.printStackTrace();
			}
		}
		return NEWcmd;
	}

	/**
	 * Parses a /proc/<pid>/stat line by zero-based field: 3 ppid, 13 utime, 14 stime, 21
	 * starttime, 23 rss. Any exception is swallowed and the AppInfo comes back with only the
	 * fields set before it.
	 */
	private AppInfo storeappCPUUsage(AppInfo ai, String pidstat) {
		try {
			ArrayList<String> hdrs = MiscUtils.DelimStringToList(pidstat, " ", 24);

			long ppid = Long.valueOf(hdrs.get(3));

			// Children of the zygote pid are marked sysproc 0, every other process 1.
			if (ppid == mainApp.zpid) {
				ai.sysproc = 0;
			}

			else {
				ai.sysproc = 1;
			}

			long utime = Long.valueOf(hdrs.get(13));
			long stime = Long.valueOf(hdrs.get(14));
			long cutime = Long.valueOf(hdrs.get(15));
			long cstime = Long.valueOf(hdrs.get(16));
			long starttime = Long.valueOf(hdrs.get(21));

			// Only the process's own user and system ticks are kept; calc_cpu_usages and
			// getAvgCpuUsage work from this sum.
			ai.total_time_jiffies = utime + stime;
			// Treats each tick as 10 ms and adds boot time in ms to reach epoch ms: starttime 5000
			// with btime 1410285695 gives 50000 + 1410285695000.
			ai.startTime = 10 * starttime;

			ai.startTime += mainApp.btime * 1000;

			long rss = Long.valueOf(hdrs.get(23));

			// Replaced by getMemUsed's value when built through getAppInfo.
			ai.Mem = rss;

		}

		catch (Exception e) {
		}

		return ai;
	}

	//Seconds from /proc/uptime: uptime minus idle time
	public double getUptime() {
		RandomAccessFile reader = null;
		double uptime = 0;
		try {
			reader = new RandomAccessFile("/proc/uptime", "r");
			String l = reader.readLine();
			if (l != null) {
				// A short or malformed line throws, is swallowed and leaves 0.
				double sys_uptime = Double.valueOf(l.split(" ")[0]);
				double cpu_idle_time = Double.valueOf(l.split(" ")[1]);
				uptime = sys_uptime - cpu_idle_time;
			}
		} catch (Exception e) {
		} finally {
			if (reader != null) {
				try {
					reader.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		return uptime;
	}

	/**
	 * One paired sample of the kernel jiffies counter and the timer clock in nanoseconds.
	 */
	private class Params_jfns {
		public long jiffies = 0;
		public long nanosecs = 0;
	}

	private Params_jfns get_cat_proctimerlist_Ouput() {
		RandomAccessFile reader = null;
		Params_jfns pms = new Params_jfns();
		try {

			reader = new RandomAccessFile("/proc/timer_list", "r");

			//jiffies: 4299081835
			//now at 5021291577404 nsecs

			while (true) {
				String l = reader.readLine();
				if (l == null) {
					break;
				}
				// Later jiffies lines overwrite earlier ones until one is seen after nanosecs is
				// set, which ends the scan; on failure both fields stay 0.
				if (l.indexOf("now at") == 0) {
					ArrayList<String> hdrs = MiscUtils.DelimStringToList(l, " ", 3);
					pms.nanosecs = Long.valueOf(hdrs.get(2));
				}
				else if (l.indexOf("jiffies:") == 0) {
					ArrayList<String> hdrs = MiscUtils.DelimStringToList(l, " ", 3);
					pms.jiffies = Long.valueOf(hdrs.get(1));
					if (pms.nanosecs != 0) {
						break;
					}
				}
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
		if (reader != null) {
			try {
				reader.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return pms;
	}

	/**
	 * Returns boot time in seconds since the epoch from the line starting "btime", or 0 if it is
	 * absent or unreadable.
	 */
	public long get_cat_procstat_btime() {
		RandomAccessFile reader = null;
		try {

			reader = new RandomAccessFile("/proc/stat", "r");

			//btime 1410285695

			while (true) {
				String l = reader.readLine();
				if (l == null) {
					break;
				}
				if (l.indexOf("btime") == 0) {
					ArrayList<String> hdrs = MiscUtils.DelimStringToList(l, " ", 3);
					reader.close();
					return Long.valueOf(hdrs.get(1));
				}
			}

		} catch (Exception e) {
			e.printStackTrace();
		}

		try {
			if (reader != null) {
				reader.close();
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		return 0;
	}

	private ArrayList<Integer> getProcPids() {
		ArrayList<Integer> pids = new ArrayList<Integer>();
		File fp = new File("/proc");
		try {
			// Names such as "self" throw NumberFormatException and are skipped; an unlistable
			// /proc yields an empty list.
			for (String str : fp.list()) {
				try {
					Integer pid = Integer.decode(str);
					pids.add(pid);

				} catch (NumberFormatException e) {
					continue;
				}
			}
		} catch (Exception e) {
		}
		return pids;
	}

	//example => "11059 384 52 0 0 0 0 0 0".split(" ");
	double getMemUsed(String str) {
		// statm fields are page counts: field 1 resident, field 2 shared; shifting by 2 multiplies
		// by 4, giving KB for 4 KB pages. The example yields 384*4 - 52*4 = 1536 - 208 = 1328.
		String[] s = str.split(" ");

		int n = Integer.parseInt(s[1]) << 2;
		int s1 = Integer.parseInt(s[2]) << 2;
		int rss = n - s1;
		return rss;
	}

	@SuppressWarnings("deprecation")
	private AppInfo getAppInfo(Context ct, int pid, String pidstat, String pidStatm) {
		AppInfo ai = new AppInfo(0, null, null);
		ai.pid = pid;
		
		ai = storeappCPUUsage(ai, pidstat);
		if (ai != null) {
			ai.Mem = getMemUsed(pidStatm);
		}

		return ai;
	}

	/**
	 * Reads the first 256 bytes of /proc/<pid>/stat and 80 of /proc/<pid>/statm for each process
	 * ActivityManager reports; any exception silently drops that process from the map.
	 */
	@SuppressWarnings("deprecation")
	public HashMap<Integer, AppInfo> getRunningApps(Context ct) {

		HashMap<Integer, AppInfo> hmap = new HashMap<Integer, AppInfo>();
		
		ActivityManager activityManager = (ActivityManager) ct.getSystemService(Context.ACTIVITY_SERVICE);

		Iterator<ActivityManager.RunningAppProcessInfo> localIterator1 = activityManager.getRunningAppProcesses()
				.iterator();

		HashMap<Integer, WakeLockStats> wlsHashMap = mainApp.bst.GetWakeLockStats();

		int ctr = 0;
		ActivityManager.RunningAppProcessInfo r;
		while (localIterator1.hasNext()) {

			r = localIterator1.next();

			int pid = r.pid;

			RandomAccessFile reader = null;
			String statm_str = null;
			String stat_str = null;
			byte buff[] = null;

			try {

				reader = new RandomAccessFile("/proc/" + String.valueOf(pid) + "/stat", "r");

				statm_str = null;
				stat_str = null;
				buff = new byte[256];
				if (reader.read(buff, 0, 256) > 0) {
					stat_str = new String(buff);
				}
				reader.close();

				reader = new RandomAccessFile("/proc/" + String.valueOf(pid) + "/statm", "r");

				buff = new byte[80];
				if (reader.read(buff, 0, 80) > 0) {
					statm_str = new String(buff);
				}
				reader.close();

				ctr++;

				AppInfo ai = null;

				if (stat_str != null && statm_str != null) {
					ai = getAppInfo(ct, pid, stat_str, statm_str);
				}

				if (ai == null) {
					continue;
				}

				ai.pkgName = r.processName;

				//Importance
				ai.imp = r.importance;

				// Wake-lock time is attached only when the uid's package name equals the process
				// name, so a process such as "pkg:remote" gets none.
				if (wlsHashMap.containsKey(r.uid)) {
					WakeLockStats w = wlsHashMap.get(r.uid);
					String uidStr = mainApp.getPackageManager().getNameForUid(r.uid);

					if (uidStr != null && uidStr.compareTo(ai.pkgName) == 0) {
						ai.wls_ttlocked = w.msTotalTimeLocked;
					}
				}

				hmap.put(pid, ai);

			} catch (Exception e) {
			}

			// Closes a reader left open when an exception skipped the closes above.
			try {
				if (reader != null) {
					reader.close();
				}
			} catch (IOException e) {
			}
		}
		return hmap;
	}

	/**
	 * Blocks the calling thread in a busy loop for about a second between the two timer_list
	 * samples.
	 */
	public double getHZValue() {

		Params_jfns x1 = get_cat_proctimerlist_Ouput();
		long l1 = System.currentTimeMillis();
		while (true) {
			if ((l1 + 1000) <= System.currentTimeMillis()) break;
		}
		Params_jfns x2 = get_cat_proctimerlist_Ouput();

		long ns = 1000000000;
		// The long division truncates before conversion to double: 100 jiffies over 1000000000 ns
		// gives 100.
		double hz = ((x2.jiffies - x1.jiffies) * ns) / (x2.nanosecs - x1.nanosecs);
		return hz;
	}

	/**
	 * Sums the first seven numbers of the aggregate cpu line into total, keeping field 4 (idle)
	 * apart as well; one sample, to be differenced against another.
	 */
	public CpuUsage getProcStat() {
		CpuUsage u = new CpuUsage();
		RandomAccessFile reader = null;
		try {

			reader = new RandomAccessFile("/proc/stat", "r");

			String str1 = reader.readLine();
			if (str1 != null) {
				ArrayList<String> hdrs = MiscUtils.DelimStringToList(str1, " ", 8);
				for (int i = 1; i <= 7; i++) {
					if (i == 4) {
						u.idle = Long.valueOf(hdrs.get(i));
						u.total += u.idle;
					}
					else {
						u.total += Long.valueOf(hdrs.get(i));
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		if (reader != null) {
			try {
				reader.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return u;
	}

	public double getProcStatPrct() {
		long busy1 = 0;
		long idle1 = 0;
		long busy2 = 0;
		long idle2 = 0;
		RandomAccessFile reader = null;
		try {

			reader = new RandomAccessFile("/proc/stat", "r");

			String str1 = reader.readLine();
			if (str1 != null) {
				ArrayList<String> hdrs = MiscUtils.DelimStringToList(str1, " ", 8);
				for (int i = 1; i <= 7; i++) {
					if (i == 4) {
						idle1 = Long.valueOf(hdrs.get(i));
					}
					else {
						busy1 += Long.valueOf(hdrs.get(i));
					}
				}
			}

			Thread.sleep(100);
			reader.close();

			reader = new RandomAccessFile("/proc/stat", "r");
			str1 = reader.readLine();
			if (str1 != null) {
				ArrayList<String> hdrs = MiscUtils.DelimStringToList(str1, " ", 8);
				for (int i = 1; i <= 7; i++) {
					if (i == 4) {
						idle2 = Long.valueOf(hdrs.get(i));
					}
					else {
						busy2 += Long.valueOf(hdrs.get(i));
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		if (reader != null) {
			try {
				reader.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}

		// Busy share of ticks between samples 100 ms apart: busy 1000 to 1030 and idle 5000 to
		// 5070 give 30*100/100 = 30. With no ticks elapsed the double division gives NaN instead
		// of throwing.
		return ((double) (busy2 - busy1) * 100 / (double) ((busy2 + idle2) - (busy1 + idle1)));
	}

	/**
	 * n is the newer and o the older system sample, matching newmap and oldmap; AppInfo objects in
	 * newmap are updated in place and the same map is returned.
	 */
	@SuppressWarnings("deprecation")
	HashMap<Integer, AppInfo> calc_cpu_usages(
			HashMap<Integer, AppInfo> oldmap,
			HashMap<Integer, AppInfo> newmap,
			CpuUsage n,
			CpuUsage o) {

		Set<Map.Entry<Integer, AppInfo>> est = newmap.entrySet();
		Iterator<Map.Entry<Integer, AppInfo>> i = est.iterator();

		int count = 0;

		do {

			if (i.hasNext() == false) {
				break;
			}

			Map.Entry<Integer, AppInfo> e = i.next();
			int pid = e.getKey();
			AppInfo n_ai = e.getValue();

			AppInfo o_ai = oldmap.get(pid);

			// A pid absent from the old map is charged its whole lifetime of ticks.
			if (o_ai == null) {
				n_ai.CpuPerct = n_ai.total_time_jiffies;
			}

			else {
				n_ai.CpuPerct = n_ai.total_time_jiffies - o_ai.total_time_jiffies;
			}

			double ticks = n.total - o.total;

			// Only positive deltas are scaled to a percent; zero or negative ones stay raw. 20
			// process ticks over a 400-tick system delta gives 5.
			if (n_ai.CpuPerct > 0) {
				n_ai.CpuPerct = (n_ai.CpuPerct * 100) / ticks;
				++count;
			}

			continue;
		} while (true);

		return newmap;
	}

	public float readCPUUsage(long timems) {
		try {
			RandomAccessFile reader = new RandomAccessFile("/proc/stat", "r");

			// The aggregate line begins "cpu" and two spaces, so toks[1] is empty and toks[2..8]
			// are user, nice, system, idle (toks[5]), iowait, irq and softirq.
			String[] toks = reader.readLine().split(" ");
			long idle1 = Long.parseLong(toks[5]);
			long cpu1 = Long.parseLong(toks[2]) + Long.parseLong(toks[3]) + Long.parseLong(toks[4])
					+ Long.parseLong(toks[6])
					+ Long.parseLong(toks[7]) + Long.parseLong(toks[8]);

			try {
				Thread.sleep(timems);
			} catch (Exception e) {
			}

			reader.seek(0);
			String load = reader.readLine();
			reader.close();

			toks = load.split(" ");

			long idle2 = Long.parseLong(toks[5]);
			long cpu2 = Long.parseLong(toks[2]) + Long.parseLong(toks[3]) + Long.parseLong(toks[4])
					+ Long.parseLong(toks[6])
					+ Long.parseLong(toks[7]) + Long.parseLong(toks[8]);

			// Returns a fraction from 0 to 1, not a percent; an IOException gives 0.
			return (float) (cpu2 - cpu1) / ((cpu2 + idle2) - (cpu1 + idle1));

		} catch (IOException ex) {
			ex.printStackTrace();
		}

		return 0;
	}

	//Average CPU percentage over the lifetime of the process
	public double getAvgCpuUsage(AppInfo ai) {
		// startTime is in epoch milliseconds. Needs mainApp.Hertz to be non-zero and the process
		// age to be at least one second; otherwise the division is by zero.
		long seconds = (System.currentTimeMillis() - ai.startTime) / 1000;
		// 3000 jiffies at Hertz 100 is 30 s of CPU; over a 300 s age that gives 10.
		double avgCpuUsage = 100.0 * ((ai.total_time_jiffies / mainApp.Hertz) / seconds);
		return avgCpuUsage;
	}

	public boolean killProcesses(Context c, String processPkgName, int imp) {
		boolean killed = false;
		// Safe-listed packages and foreground processes are left alone; otherwise true only means
		// the kill request was sent.
		if (mainApp.safeListMap.containsKey(processPkgName) == true || imp == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
			return killed;
		}
		ActivityManager activityManager = (ActivityManager) c.getSystemService(Context.ACTIVITY_SERVICE);
		activityManager.killBackgroundProcesses(processPkgName);
		killed = true;
		return killed;
	}

	public void forceStop(Context c, String packageName) {

		//process names may look like "package:service 12345"; keep only the package part

		int pos = packageName.indexOf(":");

		String pkg = "";

		// Since pos must be above 0, a name starting with ':' or ' ' is not cut;
		// "com.example:remote 123" becomes "com.example".
		if (pos > 0) {
			pkg = packageName.substring(0, pos);
		}
		else {
			pkg = packageName;
		}

		pos = pkg.indexOf(" ");
		if (pos > 0) {
			pkg = pkg.substring(0, pos);
		}

		// Opens the system app-details screen for pkg rather than stopping anything itself; FROYO
		// and earlier reach it through the Settings component with a "pkg" extra.
		Intent intent;
		if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.FROYO) {
			intent = new Intent();
			intent.setAction(Intent.ACTION_VIEW);
			intent.setClassName("com.android.settings", "com.android.settings.InstalledAppDetails");
			intent.putExtra("pkg", pkg);
		}

		else {
			intent = new Intent(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
			intent.addCategory(Intent.CATEGORY_DEFAULT);
			intent.setData(Uri.parse("package:" + pkg));
		}

		intent.setFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);

		c.startActivity(intent);
	}

	public void uninstallApp(Context c, String packageName) {
		Intent intentU = new Intent(Intent.ACTION_DELETE);
		// NEW_TASK lets the uninstall screen start from a non-Activity context.
		intentU.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intentU.setData(Uri.parse("package:" + packageName));
		c.startActivity(intentU);
	}
}
