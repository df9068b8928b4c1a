/*
 * Service that redraws home-screen widgets as circle bitmaps holding two text lines, a percentage
 * and an optional icon. Each start, and each update broadcast, runs widgetRunnable. That runnable
 * calls populateVaues, then builds RemoteViews for each widget id whose map value is true,
 * attaches a click intent, draws the bitmap with colors read from settings and pushes it to
 * AppWidgetManager. Each start also starts WakeAliveService.
 */
package com.garnemex.ptmpro;

import android.app.PendingIntent;
import android.app.Service;
import android.appwidget.AppWidgetManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.IBinder;
import android.util.DisplayMetrics;
import android.widget.RemoteViews;

import java.util.HashMap;
import java.util.Set;

/**
 * Draws a circular widget image for every active id in the map selected by widgetMapId;
 * subclasses fill txt1, txt2, pct, colorKey and icon_id in populateVaues.
 */
public class BaseWidgetUpdateService extends Service {

	public String txt1;
	public String txt2;
	public float pct;
	public Context c;
	public int icon_id;
	public String colorKey;
	public int widgetUpdateTime;
	public boolean handler_started = false;
	boolean receiver_registered = false;
	Handler h = null;
	public Intent i;
	public int widgetMapId;
	boolean showIcon;

	@Override
	public void onStart(Intent intent, int startId) {
		singleStart(intent, startId);
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		singleStart(intent, startId);
		// START_STICKY asks the system to recreate the service after it is killed.
		return START_STICKY;
	}

	/**
	 * Registers the receiver on the first start; onDestroy releases it.
	 */
	void singleStart(Intent intent, int startId) {
		c = getApplicationContext();
		i = intent;
		if (!receiver_registered)
			registerReceiver(mReceiver, new IntentFilter(
					"com.garnemex.UpdateWidget"));
		receiver_registered = true;
		// Redraws immediately on every start, not only the first.
		widgetRunnable.run();

		Intent intentW = new Intent(c.getApplicationContext(),
				WakeAliveService.class);
		c.startService(intentW);
	}

	public void populateVaues() {

	}

	/**
	 * A "com.garnemex.UpdateWidget" broadcast cancels any pending delayed redraw and redraws at
	 * once.
	 */
	BroadcastReceiver mReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (h != null) {
				h.removeCallbacks(widgetRunnable);
			}
			widgetRunnable.run();
		}
	};

	public int dpToPx(int dp) {
		DisplayMetrics displayMetrics = getApplicationContext().getResources()
				.getDisplayMetrics();
		// Scales by the density / 160, so 144 dp gives 288 px at a density of 320.
		int px = Math.round(dp
				* ((float) displayMetrics.densityDpi / DisplayMetrics.DENSITY_DEFAULT));
		return px;
	}

	Intent getClickIntent() {
		Intent clickIntent;
		// Unregistered users get the upgrade intent, and txt1 is replaced by Unlock; this runs
		// after populateVaues, so the replacement shows in the drawn image.
		if (!MainAppClass.getInstance().registered) {
			clickIntent = MainAppClass.getInstance().goUpgrade(false);
			txt1 = "Unlock";
		} else {
			clickIntent = new Intent(c, SettingsActivity.class);
			// New-task plus clear-task flags start SettingsActivity as the root of a fresh task,
			// as required when starting an activity from outside one.
			clickIntent.setAction(AppWidgetManager.ACTION_APPWIDGET_UPDATE);
			clickIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			clickIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
		}
		return clickIntent;
	}

	public Runnable widgetRunnable = new Runnable() {

		@Override
		public void run() {

			android.appwidget.AppWidgetManager appWidgetManager = android.appwidget.AppWidgetManager
					.getInstance(c);
			populateVaues();
			HashMap<Integer, Boolean> hm;

			hm = MainAppClass.getInstance().getWidgetMap(widgetMapId);
			Set<Integer> ids = hm.keySet();
			// The loop works on a copy of the keys taken at this point.
			Integer[] wids = ids.toArray(new Integer[ids.size()]);

			for (int widgetId : wids) {
				RemoteViews remoteViews;
				try {
					remoteViews = new RemoteViews(c.getPackageName(),
							R.layout.widget_layout);
				} catch (Exception e) {
					// A widget whose RemoteViews can't be built is skipped.
					continue;
				}
				if (!hm.containsKey(widgetId) || hm.get(widgetId)) {

					Intent clickIntent = getClickIntent();

					// Request code 0 with FLAG_UPDATE_CURRENT makes the widgets share one
					// PendingIntent, updated to the latest click intent.
					PendingIntent pendingIntent = PendingIntent.getActivity(c,
							0, clickIntent, PendingIntent.FLAG_UPDATE_CURRENT);
					remoteViews.setOnClickPendingIntent(R.id.widgetCircle,
							pendingIntent);
					updateBmp(remoteViews);
					appWidgetManager.updateAppWidget(widgetId, remoteViews);
				}
			}
		}
	};

	@Override
	public IBinder onBind(Intent arg0) {
		return null;
	}

	@Override
	public void onDestroy() {
		if (receiver_registered)
			unregisterReceiver(mReceiver);
		super.onDestroy();
	}

	/**
	 * Schedules the next redraw on a lazily created Handler; the update broadcast receiver removes
	 * a pending one. When the WidgetUpdateTime setting exists, the delay is set to 5000 ms;
	 * otherwise widgetUpdateTime keeps its current value.
	 */
	void startAgain() {

		if (h == null)
			h = new Handler();
		String str = MiscUtils.GetSettingsString(c, "WidgetUpdateTime");
		if (str != null) {
			try {
				widgetUpdateTime = 5000;
			} catch (Exception e) {
			}
		}
		h.postDelayed(widgetRunnable, widgetUpdateTime);
	}

	/**
	 * Parses a string resource as an int; a non-numeric value makes Integer.valueOf throw
	 * NumberFormatException.
	 */
	int getIntValue(int resID) {
		String str = this.getResources().getString(resID);
		return Integer.valueOf(str);
	}

	void updateBmp(RemoteViews remoteViews) {
		Bitmap imgBitmap = null;
		int size;
		// Map ids below 4 are drawn at 144 dp and higher ids at 288 dp.
		if (widgetMapId < 4) {
			size = dpToPx(144);
		} else {
			size = dpToPx(288);
		}

		if (showIcon) {
			Drawable d = getApplicationContext().getResources().getDrawable(
					icon_id);
			// The icon resource must be a BitmapDrawable for this cast to succeed.
			imgBitmap = ((BitmapDrawable) d).getBitmap();
		}

		// Circle, fill and text colors are stored as integer strings under colorKey plus C, F and
		// T; a missing or non-numeric setting makes Integer.valueOf throw.
		String str = MiscUtils.GetSettingsString(c, colorKey + "C");
		Integer colorCircle = Integer.valueOf(str);
		Integer colorFill = Integer.valueOf(MiscUtils.GetSettingsString(c,
				colorKey + "F"));
		Integer colorText = Integer.valueOf(MiscUtils.GetSettingsString(c,
				colorKey + "T"));

		remoteViews.setImageViewBitmap(R.id.widgetCircle, MiscUtils
				.getBitmapCircle(txt1, txt2, pct, size, size, Color.WHITE,
						colorCircle, colorFill, colorText, showIcon, imgBitmap));
	}

}
