/*
 * Tracks ids for a second battery widget in widget map 4 and pairs them with
 * BatteryWidgetUpdateService_L. onUpdate marks each given id active and, for a non-empty array,
 * starts that service and calls saveWidgetIds. onDeleted marks ids already in the map inactive,
 * then calls saveWidgetIds.
 */
package com.garnemex.ptmpro;

import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.content.Intent;

import java.util.HashMap;

public class BatteryWidgetProvider_L extends AppWidgetProvider {

	private static final String ACTION_CLICK = "ACTION_CLICK";
	int id;

	int getId() {
		// Map id 4 keeps these widgets apart from map 0, which BatteryWidgetProvider uses.
		return 4;
	}

	@Override
	public void onUpdate(Context context, AppWidgetManager appWidgetManager,
			int[] appWidgetIds) {
		id = getId();
		try {
			HashMap<Integer, Boolean> hm = MainAppClass.getInstance()
					.getWidgetMap(id);
			MainAppClass myapp = MainAppClass.getInstance();
			for (int wid : appWidgetIds) {
				hm.put(Integer.valueOf(wid), true);
			}
			// An empty id array neither starts the service nor saves.
			if (appWidgetIds.length > 0) {
				Intent intent = new Intent(context.getApplicationContext(),
						BatteryWidgetUpdateService_L.class);
				context.startService(intent);
				myapp.saveWidgetIds();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onDeleted(Context context, int[] appWidgetIds) {

		// Marks the deleted widget ids as inactive and saves them

		try {
			id = getId();
			HashMap<Integer, Boolean> hm = MainAppClass.getInstance()
					.getWidgetMap(id);
			MainAppClass myapp = MainAppClass.getInstance();

			for (int wid : appWidgetIds) {
				Integer i = Integer.valueOf(wid);
				if (hm.containsKey(i)) {
					hm.put(i, false);
				}
			}
			// Saved even when none of the deleted ids matched.
			myapp.saveWidgetIds();
		} catch (Exception e) {
			// Any exception is printed and the callback returns normally.
			e.printStackTrace();
		}
	}
}
