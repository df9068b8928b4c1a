/*
 * Records which widget ids of this type are live in the shared map from MainAppClass. It starts
 * the update service and saves the maps when ids arrive, and marks ids false on deletion.
 * Subclasses change the type through getId and getService.
 */
package com.garnemex.ptmpro;

import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.content.Intent;

import java.util.HashMap;

/**
 * Provider for widget type 2: it records the widget ids in the shared map and leaves the drawing
 * to its update service.
 */
public class MemWidgetProvider extends AppWidgetProvider {

	int getId() {return 2;}

	Class<?> getService() {return MemWidgetUpdateService.class;}

	@Override
	public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
		try {
			MainAppClass myapp = MainAppClass.getInstance();
			HashMap<Integer,Boolean> hm = myapp.getWidgetMap(getId());
			for (int wid: appWidgetIds)
				hm.put(wid, true);
			// An empty id array changes nothing: the service is not started and nothing is saved.
			if (appWidgetIds.length > 0) {
				Intent intent = new Intent(context.getApplicationContext(), getService());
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
			MainAppClass myapp = MainAppClass.getInstance();
			HashMap<Integer,Boolean> hm = myapp.getWidgetMap(getId());
			// Deleted ids stay in the map as false rather than being removed, and unknown ids are
			// not added.
			for (int wid: appWidgetIds)
				if (hm.containsKey(wid))
					hm.put(wid, false);
			myapp.saveWidgetIds();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
