/*
 * Registers instances of the temperature widget under map id 7 in MainAppClass: updates mark each
 * id true, start TempWidgetUpdateService_L and save, while deletions flip known ids to false and
 * save.
 */
package com.garnemex.ptmpro;

import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.content.Intent;

import java.util.HashMap;

/**
 * Type-7 variant of the temperature widget provider; it also saves the widget ids after an update.
 */
public class TempWidgetProvider_L extends AppWidgetProvider {

	private static final String ACTION_CLICK = "ACTION_CLICK";

	int id;

	/**
	 * Differs from the 3 used by TempWidgetProvider, so the two widget kinds keep separate maps.
	 */
	int getId() {
		return 7;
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

			// Nothing is started or saved when the update carries no ids.
			if (appWidgetIds.length > 0) {
				Intent intent = new Intent(context.getApplicationContext(), TempWidgetUpdateService_L.class);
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
				// Unknown ids are skipped, so an entry is only ever flipped here, never created.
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
