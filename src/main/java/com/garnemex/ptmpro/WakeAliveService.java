package com.garnemex.ptmpro;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.util.Log;

public class WakeAliveService extends Service
{
	Handler h;
	@Override
	public IBinder onBind(Intent arg0) 
	{
		return null;
	}
	
	public int onStartCommand(Intent intent, int flags, int startId) 
	{ 
		// A non-null handler means the refresh loop is already scheduled, so repeated start
		// commands don't create a second loop.
		if (h == null)
			startAgain();
	    return START_STICKY; 
	} 
	
	void startAgain()
	{
		// Default period is 10 seconds; a WidgetUpdateTime setting in milliseconds overrides it,
		// and an unparsable value keeps the default.
		int widgetUpdateTime = 10 * 1000;
		Context c = this.getApplicationContext();
		if (h== null)
			h = new Handler();
		String str = MiscUtils.GetSettingsString(c, "WidgetUpdateTime");
		if (str != null)
		{
			try
			{
				widgetUpdateTime = Integer.valueOf(str);
				
			}
			catch(Exception e)
			{
			
			}
		}
		h.postDelayed(widgetRunnable, widgetUpdateTime);	
	}
	
	
	public Runnable widgetRunnable = new Runnable() 
	{
		
		@Override
		public void run() {
			 
			MainAppClass m  = MainAppClass.getInstance();
			Log.e("WDR", "WakeAlive: SendNotification");
			SystemTaskManager stm = new SystemTaskManager(m);
			float cpuPercent =  (float)stm.getProcStatPrct();
			m.cpuPrct = cpuPercent;
			WakeAliveService.this.sendBroadcast(new Intent(
					"com.garnemex.UpdateWidget"));
			m.showBaseNotification(true);
			// Reschedules before starting the widget services, so the loop continues even if one
			// of the startService calls below throws.
			startAgain();
			Context c = WakeAliveService.this.getApplicationContext();
			Intent iUpdate = new Intent(c,
					BatteryWidgetUpdateService.class);
			WakeAliveService.this.startService(iUpdate);
			Intent cpuUpdate = new Intent(c,
					CPUWidgetUpdateService.class);
			WakeAliveService.this.startService(cpuUpdate);
			Intent tempUpdate = new Intent(c,
					TempWidgetUpdateService.class);
			WakeAliveService.this.startService(tempUpdate);
			Intent memUpdate = new Intent(c,
					MemWidgetUpdateService.class);
			WakeAliveService.this.startService(memUpdate);
			
			Intent iUpdate_L = new Intent(c,
					BatteryWidgetUpdateService_L.class);
			WakeAliveService.this.startService(iUpdate_L);
			Intent cpuUpdate_L = new Intent(c,
					CPUWidgetUpdateService_L.class);
			WakeAliveService.this.startService(cpuUpdate_L);
			Intent tempUpdate_L = new Intent(c,
					TempWidgetUpdateService_L.class);
			WakeAliveService.this.startService(tempUpdate_L);
			Intent memUpdate_L = new Intent(c,
					MemWidgetUpdateService_L.class);
			WakeAliveService.this.startService(memUpdate_L);
		}
	};
	
	 @Override
	    public void onDestroy() {
	        if (h != null) h.removeCallbacks(widgetRunnable);
	        MainAppClass m  = MainAppClass.getInstance();
	        // Widget ids are saved when the service is destroyed; START_STICKY lets the system
	        // restart it later.
	        m.saveWidgetIds();
	        super.onDestroy();
	    }
	
}
