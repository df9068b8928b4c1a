package com.garnemex.ptmpro;

import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Application;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.BatteryManager;
import android.os.Looper;
import android.os.Process;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Plays the part of Android that Robolectric leaves out: this machine's running processes and
 * memory, the sticky battery intent, and the services the app asks to start.
 */
public class Host {
	static HashMap<Class<?>, ServiceController<? extends Service>> services = new HashMap<>();

	static Application app() {
		return RuntimeEnvironment.getApplication();
	}

	/** The intent Android's launcher starts the app with. */
	static Intent launchIntent() {
		return app().getPackageManager().getLaunchIntentForPackage(app().getPackageName());
	}

	static ActivityManager am() {
		return (ActivityManager) app().getSystemService(Context.ACTIVITY_SERVICE);
	}

	static ActivityManager.RunningAppProcessInfo process(int pid, String name, int importance) {
		ActivityManager.RunningAppProcessInfo p = new ActivityManager.RunningAppProcessInfo(name, pid, null);
		p.importance = importance;
		// Every process gets this JVM's uid.
		p.uid = Process.myUid();
		return p;
	}

	/** This machine's processes, by their real pids; this JVM is the app's own foreground one. */
	static List<ActivityManager.RunningAppProcessInfo> machineProcesses() {
		List<ActivityManager.RunningAppProcessInfo> list = new ArrayList<>();
		// This JVM is reported as the app's own process with importance 100 (foreground), and
		// every other process with 400 (background).
		int self = (int) ProcessHandle.current().pid();
		for (String d : new File("/proc").list()) {
			// Only the numeric entries of /proc are processes.
			if (!d.matches("\\d+")) continue;
			int pid = Integer.parseInt(d);
			try {
				// A process that ends between listing and reading its comm file is skipped by the
				// empty catch.
				String comm = new String(Files.readAllBytes(Paths.get("/proc", d, "comm"))).trim();
				list.add(pid == self ? process(pid, app().getPackageName(), 100) : process(pid, comm, 400));
			} catch (Exception e) {
			}
		}
		return list;
	}

	static void giveProcesses(List<ActivityManager.RunningAppProcessInfo> list) {
		shadowOf(am()).setProcesses(list);
	}

	/** Free and total memory from /proc/meminfo. */
	static void giveMemory() throws Exception {
		ActivityManager.MemoryInfo mi = new ActivityManager.MemoryInfo();
		for (String l : Files.readAllLines(Paths.get("/proc/meminfo"))) {
			String[] f = l.split("\\s+");
			// /proc/meminfo gives kB, while MemoryInfo wants bytes. Without a MemAvailable line,
			// availMem stays 0.
			if (f[0].equals("MemTotal:")) mi.totalMem = Long.parseLong(f[1]) * 1024;
			if (f[0].equals("MemAvailable:")) mi.availMem = Long.parseLong(f[1]) * 1024;
		}
		shadowOf(am()).setMemoryInfo(mi);
	}

	static void battery(int level, int plugged, int temperature) {
		Intent i = new Intent(Intent.ACTION_BATTERY_CHANGED);
		i.putExtra(BatteryManager.EXTRA_LEVEL, level);
		// With scale 100 the level is a percent. Temperature is in tenths of a degree Celsius, so
		// 300 is 30.0.
		i.putExtra(BatteryManager.EXTRA_SCALE, 100);
		i.putExtra(BatteryManager.EXTRA_PLUGGED, plugged);
		i.putExtra(BatteryManager.EXTRA_TEMPERATURE, temperature);
		app().sendStickyBroadcast(i);
	}

	/** Creates each service the app asked for, or hands the start to the running one. */
	@SuppressWarnings("unchecked")
	static void startServices() throws Exception {
		Intent i;
		// Drains every start request, including those made by services started inside this loop.
		while ((i = shadowOf(app()).getNextStartedService()) != null) {
			Class<? extends Service> cls = (Class<? extends Service>) Class.forName(i.getComponent().getClassName());
			ServiceController<? extends Service> sc = services.get(cls);
			// Only the first start creates the service. Later starts reach the same instance
			// through startCommand, as on Android.
			if (sc == null) {
				sc = Robolectric.buildService(cls, i).create();
				services.put(cls, sc);
			}
			sc.withIntent(i).startCommand(0, 1);
		}
	}

	@SuppressWarnings("unchecked")
	static <T extends Service> T service(Class<T> cls) {
		// Null when the app has not asked for that service since the last boot.
		return services.containsKey(cls) ? (T) services.get(cls).get() : null;
	}

	/** Lets time pass on the main looper, starting services as they are asked for. */
	static void run(long millis) throws Exception {
		run(millis, false);
	}

	/** As run, and with real time passing too, so that /proc figures differ as on a device. */
	static void run(long millis, boolean realTime) throws Exception {
		// Advances in 250 ms steps, so 1250 ms is five steps. The final startServices catches
		// starts asked for during the last step.
		for (long t = 0; t < millis; t += 250) {
			startServices();
			if (realTime) Thread.sleep(250);
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(250));
		}
		startServices();
	}

	/** Starts the host's part: processes, memory, battery, and the services the app asked for. */
	static void boot() throws Exception {
		// services is static, so each boot forgets the services of earlier tests.
		services.clear();
		giveProcesses(machineProcesses());
		giveMemory();
		battery(80, 0, 300);
		startServices();
		WatchDogService wd = service(WatchDogService.class);
		if (wd != null) {
			// Lets the service's posted work run, then waits for its worker thread to end, so its
			// first pass is done before the test goes on.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
			wd.service_internal_thread.join();
		}
	}
}
