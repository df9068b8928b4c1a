package com.garnemex.ptmpro;

import android.content.Intent;
import android.content.IntentFilter;
import android.os.BatteryManager;

public class TempWidgetUpdateService_L extends BaseWidgetUpdateService
{
	
	@Override 
	public void populateVaues()
	{
		colorKey = "WDGC_T";
		widgetMapId = 7;
		icon_id = R.drawable.star_48;
		IntentFilter ifilter = new IntentFilter(Intent.ACTION_BATTERY_CHANGED);
	    Intent batteryStatus = c.registerReceiver(null, ifilter);
	    batteryStatus.getIntExtra(BatteryManager.EXTRA_SCALE, -1);
	    // EXTRA_TEMPERATURE is in tenths of a degree Celsius; temp/10 is integer division, so 327
	    // becomes 32 before the float divide, giving pct about 0.58.
	    int temp =  batteryStatus.getIntExtra(BatteryManager.EXTRA_TEMPERATURE, -1);
	    pct = (temp/10)/55.0f;
	    
	    String tempUnitF = MiscUtils.GetSettingsString(TempWidgetUpdateService_L.this, "TempUnitF");
	    if (tempUnitF != null) {
	    if (Boolean.valueOf(tempUnitF).booleanValue()) {
	    	// Converts from the tenths, to one decimal, so 327 gives 90.9F.
	    	double fahrenheit = Math.round(((double)temp/10*(1.8)+32.0) * 10) / 10.0;
	    	txt1 = String.valueOf(fahrenheit) +"F";
	    	
	    	}
	    else 
	    {
	    	txt1 = String.valueOf(temp/10) +"C";
	    }
	    }
	    else txt1 = String.valueOf(temp/10) +"C";
	    if (MainAppClass.getInstance().registered == false)
	    	txt2 = "Temp Widget";
	    else txt2 = "Temperature";
	    showIcon = false;
	}
	
}
