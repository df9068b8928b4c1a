/*
 * Keeps the application's widget map chosen by getId in step with the launcher: ids from onUpdate
 * are marked active, and deleted ids are marked inactive. Any update carrying at least one id
 * starts the battery widget update service.
 */
package com.garnemex.ptmpro;

import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.content.Intent;

import java.util.HashMap;

public class BaseWidgetProvider extends AppWidgetProvider {

	private static final String ACTION_CLICK = "ACTION_CLICK";
	int id;

	/**
	 * Selects which widget map both callbacks touch; 0 here.
	 */
	int getId() {
		return 0;
	}

	@Override
	public void onUpdate(Context context, AppWidgetManager appWidgetManager,
			int[] appWidgetIds) {
		id = getId();
		try {
			HashMap<Integer, Boolean> hm = MainAppClass.getInstance()
					.getWidgetMap(id);
			for (int wid : appWidgetIds) {
				hm.put(Integer.valueOf(wid), true);
			}
			if (appWidgetIds.length > 0) {
				Intent intent = new Intent(context.getApplicationContext(),
						BatteryWidgetUpdateService.class);
				context.startService(intent);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onDeleted(Context context, int[] appWidgetIds) {

		// Marks the deleted widget ids as inactive

		try {
			id = getId();
			HashMap<Integer, Boolean> hm = MainAppClass.getInstance()
					.getWidgetMap(id);

			for (int wid : appWidgetIds) {
				Integer i = Integer.valueOf(wid);
				// Only ids already in the map are marked false; unknown ids are not added.
				if (hm.containsKey(i)) {
					hm.put(i, false);
				}
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
