/*
 * Produces the same CPU values as the map id 1 service but under widget map id 5, reusing the
 * cached app-wide percentage and reading SystemTaskManager only while the cache is 0.
 */
package com.garnemex.ptmpro;

import java.text.DecimalFormat;

public class CPUWidgetUpdateService_L extends BaseWidgetUpdateService {

	
	@Override
	public void populateVaues() {
		colorKey = "WDGC_C";
		icon_id = com.garnemex.ptmpro.R.drawable.star_48;
		SystemTaskManager stm = new SystemTaskManager(c);
		
		float f1 = MainAppClass.getInstance().cpuPrct; 
		// A fresh reading of 0 is cached as well, so the next call measures again.
		if (f1==0.0f) {
			f1 = (float)stm.getProcStatPrct();
			MainAppClass.getInstance().cpuPrct = f1;
		}		
		
		DecimalFormat df = new DecimalFormat("#.#");	
		txt1 = df.format(f1) + "%";
		
		if (MainAppClass.getInstance().registered==false)
			txt2 = "CPU Widget";
		else 
			txt2 = "CPU Used";
				
		showIcon=false;
		
		pct=f1/100.0f;
		
		widgetMapId=5;
	}
	
	

}
