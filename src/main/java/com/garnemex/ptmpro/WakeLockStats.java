package com.garnemex.ptmpro;

import java.util.HashMap;

public class WakeLockStats{
	/**
	 * Per-package values keyed by package name.
	 */
	HashMap<String, Long> pkgInfo;
	/**
	 * Total locked time in milliseconds.
	 */
	long msTotalTimeLocked;
	int locks, wakeups;
}
