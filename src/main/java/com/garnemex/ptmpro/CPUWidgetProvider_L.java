/*
 * Mirrors the map id 1 CPU provider for widgets drawn by CPUWidgetUpdateService_L, which also uses
 * id 5. Every id in an update is stored as true before the service starts. Deleted ids already in
 * the map are set to false, so entries are never removed.
 */
package com.garnemex.ptmpro;

import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.content.Intent;

import java.util.HashMap;

/**
 * Provider for widget type 5; it also saves the widget ids after an update.
 */
public class CPUWidgetProvider_L extends AppWidgetProvider {
	private static final String ACTION_CLICK = "ACTION_CLICK";
		
	int id;
	
	int getId() {return 5;}
	
	@Override
	public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
		// the widget update itself is performed in a service
		
		id = getId();
		
		// Any exception is printed and swallowed, so the callback always returns normally.
		try {
			 HashMap<Integer,Boolean> hm = MainAppClass.getInstance().getWidgetMap(id);
			 MainAppClass myapp = MainAppClass.getInstance();
			 for(int wid: appWidgetIds) {
		    		Integer w = wid;
		    		hm.put(w, true);
		    	}
			 // With no ids, nothing is started or saved.
			 if (appWidgetIds.length > 0) {
				 	Intent intent = new Intent(context.getApplicationContext(), CPUWidgetUpdateService_L.class);
				 	context.startService(intent);
				 	myapp.saveWidgetIds();
			 }
		}catch (Exception e) {
			e.printStackTrace();
		}
		
	}

	
	@Override
	public void onDeleted(Context context, int[] appWidgetIds) {
		try {
			
			id = getId();
			
			HashMap<Integer,Boolean> hm = MainAppClass.getInstance().getWidgetMap(id);
			MainAppClass myapp = MainAppClass.getInstance();
		    for(int wid: appWidgetIds) {
	    		Integer w = wid;
	    		if (hm.containsKey(w))
	    			hm.put(w, false);
	    	}
		    myapp.saveWidgetIds();
		}catch (Exception e) {
			e.printStackTrace();
		}
	}
}
