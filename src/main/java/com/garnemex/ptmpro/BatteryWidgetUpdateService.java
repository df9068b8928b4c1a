/*
 * Turns the sticky battery-changed broadcast into the battery widget's values (charge fraction,
 * percent label, caption, charger icon flag) and stores them in fields inherited from
 * BaseWidgetUpdateService, under widget map id 0. The first populateVaues call also registers an
 * inner receiver for charger plug and unplug events, and onDestroy unregisters it.
 */
package com.garnemex.ptmpro;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.BatteryManager;

import java.text.DecimalFormat;

public class BatteryWidgetUpdateService extends BaseWidgetUpdateService {

	PowerConnectionReceiver powerReceiver = new PowerConnectionReceiver();
	boolean power_registered = false;
	
	@Override
	public void populateVaues() {
		IntentFilter ifilter = new IntentFilter(Intent.ACTION_BATTERY_CHANGED);
		IntentFilter ifilter2 = new IntentFilter(Intent.ACTION_POWER_DISCONNECTED);
		IntentFilter ifilter3 = new IntentFilter(Intent.ACTION_POWER_CONNECTED);		
		
		// registered on the first redraw only; onDestroy releases it
		if (!power_registered) {
			c.registerReceiver(powerReceiver, ifilter2);
			c.registerReceiver(powerReceiver, ifilter3);
		}
		power_registered = true;
		
		
		// A null receiver only returns the last sticky ACTION_BATTERY_CHANGED intent; nothing is
		// subscribed for later changes.
		Intent intent = c.registerReceiver(null, ifilter);				
		int level = intent.getIntExtra(BatteryManager.EXTRA_LEVEL, -1);
		int scale = intent.getIntExtra(BatteryManager.EXTRA_SCALE, -1);

		int temperature = intent.getIntExtra(BatteryManager.EXTRA_TEMPERATURE, -1);
		int status = intent.getIntExtra(BatteryManager.EXTRA_STATUS, -1);
		int plugged = intent.getIntExtra(BatteryManager.EXTRA_PLUGGED, -1);
		String xtra="";
		
		// Level 45 with scale 100 gives 0.45, shown as "45%"; level 453 with scale 1000 gives
		// 0.453, shown as "45.3%", since the #.# pattern keeps at most one decimal.
		pct = ( (float) level)/scale;				
		if (plugged==BatteryManager.BATTERY_PLUGGED_AC || plugged==BatteryManager.BATTERY_PLUGGED_USB || plugged==BatteryManager.BATTERY_PLUGGED_WIRELESS) {
			// At full charge on a charger xtra stays empty, so the caption is just "Battery ".
			if (pct<1.0f) xtra = "Charging";
			showIcon = true;			
			icon_id = com.garnemex.ptmpro.R.drawable.bat;
		} else {
			xtra = "Left";
			showIcon=false;
		}				
		
		DecimalFormat df = new DecimalFormat("#.#");	
		txt1 = df.format(pct*100.0f) + "%";	
		if (MainAppClass.getInstance().registered==false)
			txt2 = "Battery Widget";
		else 
			txt2 = "Battery " + xtra;

		colorKey = "WDGC_B";
		
		widgetMapId=0;
	}
	
	
	@Override
	public void onDestroy() {
		if (power_registered)
			c.unregisterReceiver(powerReceiver);
		super.onDestroy();
	}
	
	public class PowerConnectionReceiver extends BroadcastReceiver {
	    @Override
	    public void onReceive(Context context, Intent intent) {
	        // Connect and disconnect both produce the same broadcast; the received intent is not
	        // inspected.
	        sendBroadcast(new Intent("com.garnemex.UpdateWidget"));
	       
	    }
	}
}
