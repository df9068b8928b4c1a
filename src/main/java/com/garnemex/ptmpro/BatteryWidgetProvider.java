/*
 * Tracks battery widget ids in widget map 0. onUpdate marks each given id active, then starts
 * BatteryWidgetUpdateService and calls saveWidgetIds when at least one id arrived. onDeleted marks
 * known ids inactive, then calls saveWidgetIds.
 */
package com.garnemex.ptmpro;

import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.content.Intent;

import java.util.HashMap;

public class BatteryWidgetProvider extends AppWidgetProvider {

	private static final String ACTION_CLICK = "ACTION_CLICK";
	int id;

	/**
	 * Map id 0 is shared with BaseWidgetProvider, whose getId also returns 0.
	 */
	int getId() {
		return 0;
	}

	@Override
	public void onUpdate(Context context, AppWidgetManager appWidgetManager,
			int[] appWidgetIds) {
		id = getId();
		try {
			MainAppClass mainApp = MainAppClass.getInstance();
			HashMap<Integer, Boolean> hm = mainApp.getWidgetMap(id);
			for (int wid : appWidgetIds) {
				hm.put(Integer.valueOf(wid), true);
			}
			// An empty id array neither starts the service nor saves.
			if (appWidgetIds.length > 0) {
				Intent intent = new Intent(context.getApplicationContext(),
						BatteryWidgetUpdateService.class);
				context.startService(intent);
				mainApp.saveWidgetIds();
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
			MainAppClass mainApp = MainAppClass.getInstance();
			HashMap<Integer, Boolean> hm = mainApp.getWidgetMap(id);

			for (int wid : appWidgetIds) {
				Integer i = Integer.valueOf(wid);
				// Only ids already in the map are marked false; unknown ids are not added.
				if (hm.containsKey(i)) {
					hm.put(i, false);
				}
			}
			// Saved even when none of the deleted ids matched.
			mainApp.saveWidgetIds();
		} catch (Exception e) {
			// Any exception is printed and the callback returns normally.
			e.printStackTrace();
		}
	}
}
