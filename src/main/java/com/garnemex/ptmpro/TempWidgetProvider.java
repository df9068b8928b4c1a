/*
 * Tracks temperature widget instances in MainAppClass's map for id 3: updates mark each id active,
 * start TempWidgetUpdateService and save the ids, while deletions set known ids to false rather
 * than removing them.
 */
package com.garnemex.ptmpro;

import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.content.Intent;

import java.util.HashMap;

public class TempWidgetProvider extends AppWidgetProvider {

	private static final String ACTION_CLICK = "ACTION_CLICK";

	int id;

	/**
	 * 3 matches widgetMapId in TempWidgetUpdateService, so both use the same map.
	 */
	int getId() {
		return 3;
	}

	@Override
	public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {

		id = getId();

		try {
			HashMap<Integer, Boolean> hm = MainAppClass.getInstance().getWidgetMap(id);
			MainAppClass myapp = MainAppClass.getInstance();
			for (int wid : appWidgetIds) {
				Integer widget_id = wid;
				hm.put(widget_id, true);
			}

			// An update with no ids starts no service and saves nothing.
			if (appWidgetIds.length > 0) {
				Intent intent = new Intent(context.getApplicationContext(), TempWidgetUpdateService.class);
				context.startService(intent);
				myapp.saveWidgetIds();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	@Override
	public void onDeleted(Context context, int[] appWidgetIds) {
		try {
			id = getId();
			HashMap<Integer, Boolean> hm = MainAppClass.getInstance().getWidgetMap(id);
			MainAppClass myapp = MainAppClass.getInstance();
			for (int wid : appWidgetIds) {
				Integer widget_id = wid;
				// Ids absent from the map are ignored, not added as false.
				if (hm.containsKey(widget_id) == true) {
					hm.put(widget_id, false);
				}
			}
			myapp.saveWidgetIds();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
