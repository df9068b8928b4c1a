/*
 * Fills the base update service's display fields for the temperature widget from the sticky
 * battery broadcast, with the label's unit chosen by the TempUnitF setting and the subtitle by
 * registration state.
 */
package com.garnemex.ptmpro;

import android.content.Intent;
import android.content.IntentFilter;
import android.os.BatteryManager;

public class TempWidgetUpdateService extends BaseWidgetUpdateService {

	@Override
	public void populateVaues() {
		colorKey = "WDGC_T";
		widgetMapId = 3;
		icon_id = R.drawable.star_48;
		IntentFilter ifilter = new IntentFilter(Intent.ACTION_BATTERY_CHANGED);
		// A null receiver returns the current sticky battery intent without registering anything.
		Intent batteryStatus = c.registerReceiver(null, ifilter);
		int scale = batteryStatus.getIntExtra(BatteryManager.EXTRA_SCALE, -1);
		int temp = batteryStatus.getIntExtra(BatteryManager.EXTRA_TEMPERATURE, -1);
		// Temperature arrives in tenths of a degree; integer division drops the decimal before
		// scaling against 55, so 372 gives 37/55, about 0.67.
		pct = ((float) (temp / 10)) / 55;
		String str = MiscUtils.GetSettingsString(this, "TempUnitF");
		if (str != null) {
			boolean isFah = Boolean.valueOf(str);

			if (isFah) {
				// Converts from the tenths, to one decimal, so 372 gives 37.2 * 1.8 + 32 = 99.0 F.
				double fh = Math.round((temp / 10.0 * 1.8 + 32) * 10) / 10.0;
				txt1 = String.valueOf(fh) + "F";
			}
			else {
				// Celsius is truncated, so 372 shows as "37C".
				txt1 = String.valueOf(temp / 10) + "C";
			}
		}
		else {
			txt1 = String.valueOf(temp / 10) + "C";
		}
		MainAppClass myapp = MainAppClass.getInstance();

		if (myapp.registered == false) {
			txt2 = "Temp Widget";
		}

		else {
			txt2 = "Temperature";
		}

		showIcon = false;
	}
}
