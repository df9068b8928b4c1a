/*
 * Starts WatchDogService and then WakeAliveService whenever any broadcast it is registered for
 * arrives, ignoring the intent's action and extras.
 */
package com.garnemex.ptmpro;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class SystemEventsReceiver extends BroadcastReceiver{

	@Override
	public void onReceive(Context arg0, Intent arg1) {
		Intent watchDogService = new Intent(arg0, WatchDogService.class);
		arg0.startService(watchDogService);
		Intent alarmService = new Intent(arg0, WakeAliveService.class);
		arg0.startService(alarmService);	
	}

}
