/*
 * Holds one process entry for a list row: package name, title, icon resource, selection, CPU
 * percent, memory, start time, wakelock counters and importance. AppAdapter shows an action of 1
 * as Killed and 2 as Warn. It is serializable, with pkgName written again after the default
 * fields.
 */
package com.garnemex.ptmpro;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

public class AppInfo implements Serializable {
	/**
	 * Streams written under a different value fail to deserialize.
	 */
	private static final long serialVersionUID = -8884221401921045838L;
	public int icon;
	public String title;
	public boolean selected;
	public String pkgName;
	public long procstat;
	int pid;
	public double CpuPerct;
	public double Mem;
	public long startTime;
	
	
	public long	wls_ttlocked;			  /* total time spent in lock */
	public int	wls_countlocked;	       	/* number of times timers get locked */
	public int	wls_wakeups;           	/* number of wakeups */
	public long total_time_jiffies;
	public int sysproc;
	public double system_uptime;
	public int imp;
	public boolean killed = false;
	public int action;

	public AppInfo() {
		super();
	}
	
	public AppInfo(int icon, String title, String pkgName) {
		super();
		this.icon = icon;
		this.title = title;
		this.selected = false;
		this.pkgName = pkgName;
	}


    /**
     * Reads in the order writeObject wrote: default fields first, then pkgName.
     */
    private void readObject(ObjectInputStream aStream) throws IOException, ClassNotFoundException {
      aStream.defaultReadObject();
      this.pkgName = (String) aStream.readObject();
    }

    private void writeObject(ObjectOutputStream aStream) throws IOException {
      aStream.defaultWriteObject();
      aStream.writeObject(this.pkgName);
    }

}
