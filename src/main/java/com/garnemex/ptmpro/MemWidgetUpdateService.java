package com.garnemex.ptmpro;

/**
 * Shows free memory in MB and its share of the total for widget slot 2.
 */
public class MemWidgetUpdateService extends BaseWidgetUpdateService {

	@Override
	public void populateVaues() {
		colorKey = "WDGC_M";
		widgetMapId = 2;
		icon_id = R.drawable.star_48;
		SystemTaskManager stm = new SystemTaskManager(c);
		long memAvail = stm.getAvailMemory(c);
		// /proc/meminfo gives kB
		long memTotal = stm.getTotalMemory(c) / 1024;
		// Both values are in MB here: 1536 MB free of 3145728 kB (3072 MB) gives 0.5. A zero total
		// gives a non-finite value rather than an exception.
		pct = (float) (memAvail * 1. / memTotal);
		txt1 = String.valueOf(memAvail) + "MB";

		if (MainAppClass.getInstance().registered == false)
			txt2 = "Mem Widget";
		else
			txt2 = "Free Memory";

		showIcon = false;
	}
}
