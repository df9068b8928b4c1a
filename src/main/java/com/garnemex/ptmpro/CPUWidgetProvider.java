/*
 * Tracks which CPU widgets exist under widget map id 1, the id CPUWidgetUpdateService also writes.
 * onUpdate marks each given widget id true, then starts that service and saves the ids; onDeleted
 * sets known ids to false and saves again.
 */
package com.garnemex.ptmpro;

import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.content.Intent;

import java.util.HashMap;

public class CPUWidgetProvider extends AppWidgetProvider {
	private static final String ACTION_CLICK = "ACTION_CLICK";
		
	int id;
	
	int getId() {return 1;}
	
	@Override
	public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
		// the widget update itself is performed in a service
		
		id = getId();
		
		try {
			 HashMap<Integer,Boolean> hm = MainAppClass.getInstance().getWidgetMap(id);
			 MainAppClass myapp = MainAppClass.getInstance();
			 for(int wid: appWidgetIds) {
		    		Integer w = wid;
		    		hm.put(w, true);
		    	}
			 // An empty id array neither starts the service nor saves.
			 if (appWidgetIds.length > 0) {
				 	Intent intent = new Intent(context.getApplicationContext(), CPUWidgetUpdateService.class);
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
	    		// Unknown ids are ignored, and known ones stay in the map with false instead of
	    		// being removed.
	    		if (hm.containsKey(w))
	    			hm.put(w, false);
	    	}
		    myapp.saveWidgetIds();
		}catch (Exception e) {
			e.printStackTrace();
		}
	}
}
