/*
 * Reads the battery state for widgets kept under widget map id 4 and names itself by class name in
 * toString. Each populateVaues call reads the latest sticky battery-changed intent and derives the
 * fill fraction, percent text and caption from it. On its first call it registers one receiver for
 * both charger connect and disconnect events, and onDestroy releases it.
 */
package com.garnemex.ptmpro;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.BatteryManager;

import java.text.DecimalFormat;

public class BatteryWidgetUpdateService_L extends BaseWidgetUpdateService {

	PowerConnectionReceiver powerReceiver = new PowerConnectionReceiver();
	boolean power_registered = false;
	
	@Override
	public String toString() {return "BatteryWidgetUpdateService_L";}
	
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
		// Set even when already true; onDestroy relies on it to know whether the receiver needs
		// unregistering.
		power_registered = true;
		
		
		Intent intent = c.registerReceiver(null, ifilter);				
		int level = intent.getIntExtra(BatteryManager.EXTRA_LEVEL, -1);
		int scale = intent.getIntExtra(BatteryManager.EXTRA_SCALE, -1);

		int temperature = intent.getIntExtra(BatteryManager.EXTRA_TEMPERATURE, -1);
		int status = intent.getIntExtra(BatteryManager.EXTRA_STATUS, -1);
		int plugged = intent.getIntExtra(BatteryManager.EXTRA_PLUGGED, -1);
		String xtra="";
		
		// Level 80 with scale 100 gives 0.8, which becomes "80%" and a ring 80% full.
		pct = ( (float) level)/scale;				
		if (plugged==BatteryManager.BATTERY_PLUGGED_AC || plugged==BatteryManager.BATTERY_PLUGGED_USB || plugged==BatteryManager.BATTERY_PLUGGED_WIRELESS) {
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
		
		widgetMapId=4;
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
	        // As a non-static inner class, this calls the enclosing service's sendBroadcast with
	        // the com.garnemex.UpdateWidget action.
	        sendBroadcast(new Intent("com.garnemex.UpdateWidget"));
	       
	    }
	}
}
