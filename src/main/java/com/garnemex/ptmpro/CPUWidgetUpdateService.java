/*
 * Fills the CPU widget's values under widget map id 1 from the app-wide cached CPU percentage.
 * When the cache holds exactly 0, it first computes and caches the value.
 */
package com.garnemex.ptmpro;

import java.text.DecimalFormat;

public class CPUWidgetUpdateService extends BaseWidgetUpdateService {

	
	@Override
	public void populateVaues() {
		colorKey = "WDGC_C";
		icon_id = com.garnemex.ptmpro.R.drawable.star_48;
		SystemTaskManager stm = new SystemTaskManager(c);
		
		float f1 = MainAppClass.getInstance().cpuPrct; 
		if (f1==0.0f) {
			f1 = (float)stm.getProcStatPrct();
			MainAppClass.getInstance().cpuPrct = f1;
		}		
		
		DecimalFormat df = new DecimalFormat("#.#");	
		// 42.0 becomes "42%" and 37.46 becomes "37.5%"; pct holds the same value as a 0 to 1
		// fraction.
		txt1 = df.format(f1) + "%";
		
		if (MainAppClass.getInstance().registered==false)
			txt2 = "CPU Widget";
		else 
			txt2 = "CPU Used";
				
		showIcon=false;
		
		pct=f1/100.0f;
		
		widgetMapId=1;
	}
	
	

}
