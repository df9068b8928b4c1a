/*
 * Builds and drives a statistics screen inflated from stats_layout into a parent view, with a
 * ViewFlipper whose children 0 to 3 are chosen by four tab buttons, two arrow buttons and
 * horizontal flings. init() inflates the layout, binds the CPU and free-memory line graphs to data
 * sets held by mainApp and wires the navigation. active() then starts mTimer1, which reads CPU,
 * memory, battery and external storage figures, appends samples to the shared graph data, writes
 * meters and labels, and reposts itself; deactive() stops that loop. sel_button and button_arr
 * keep the highlighted tab in step with the flipper. An ad is attached whenever mainApp.registered
 * is false.
 */
package com.garnemex.ptmpro;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.BatteryManager;
import android.os.Environment;
import android.os.Handler;
import android.os.StatFs;
import android.util.Log;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.dravavio.graph.LineGraphView;
import com.google.ads.AdRequest;
import com.google.ads.AdView;

import java.text.DecimalFormat;

public class StatsView extends View implements View.OnClickListener {
	LineGraphView mCpuGraphView = null;
	LineGraphView mCpuGraphView1 = null;
	LineGraphView mMemGraphView = null;
	/**
	 * Created with the Looper of the thread that constructs this view, so mTimer1 runs on that
	 * thread.
	 */
	final Handler mHandler = new Handler();
	ViewFlipper flipper;
	GestureDetector gestureDetector;
	int row_layout_res_id; // layout id
	Activity parentActivity;
	View thisView;
	View parentView;
	com.google.ads.AdRequest adRequest;
	AdView adView;
	/**
	 * Index in button_arr of the highlighted tab, 0 to 3; only set_button changes it, and the
	 * arrow buttons step from it.
	 */
	int sel_button = 0;
	/**
	 * Tabs in flipper-child order, so entry i is highlighted when child i is shown; filled by
	 * init().
	 */
	Button button_arr[];

	MainAppClass mainApp;
	/**
	 * Shows at most two decimals and drops trailing zeros, so 40.0 prints as 40 and 12.5 as 12.5.
	 */
	DecimalFormat df = new DecimalFormat("#.##");
	int view_layout_res_id;

	/**
	 * Only stores its arguments; nothing is inflated or looked up until init().
	 */
	public StatsView(Activity _parentActivity, MainAppClass mapp, AdView _adV, int view_layout_id, View _parentView) {
		super(_parentActivity);
		adView = _adV;
		parentActivity = _parentActivity;
		mainApp = mapp;
		parentView = _parentView;
		view_layout_res_id = view_layout_id;
	}

	/**
	 * init() must have run first, since the timer and load_ad_info both use thisView and the
	 * graph views it sets.
	 */
	public void active() {
		load_ad_info();
		// The first refresh comes 300 ms after activation; mTimer1 then reschedules itself every
		// 4000 ms. A loop already running is replaced, so only one runs.
		mHandler.removeCallbacks(mTimer1);
		mHandler.postDelayed(mTimer1, 300);
	}

	public void deactive() {
		// Removing the callback is the only thing that stops the 4-second loop.
		mHandler.removeCallbacks(mTimer1);
		Intent intent = new Intent("com.garnemex.UpdateWidget");
		parentActivity.sendBroadcast(intent);
	}

	// Refreshes the stats and reschedules itself every 4 seconds
	Runnable mTimer1 = new Runnable() {
		@Override
		public void run() {

			// Each sample is published to mainApp.cpuPrct and appended to the shared CPU data set,
			// which the graph bound in init() redraws on invalidate().
			float cpuPrct = (float) mainApp.stm.getProcStatPrct();
			mainApp.cpuPrct = cpuPrct;
			mainApp.mCpuGraphData.appendValue(cpuPrct);

			mCpuGraphView.invalidate();

			// Memory
			long memAvail = mainApp.stm.getAvailMemory(parentActivity);
			long memTotal = mainApp.stm.getTotalMemory(parentActivity) / 1024;

			// Only the available figure is graphed; the total is scaled down by 1024 and used just
			// for the meter ratio and the total label.
			mainApp.mMemGraphData.appendValue(memAvail);
			mMemGraphView.invalidate();

			// Meters are found through the activity, labels through thisView.
			CircularMeter btn1 = (CircularMeter) parentActivity.findViewById(R.id.textViewCPU);
			String sCPUPrct = df.format(cpuPrct);
		
			btn1.setColor(Color.rgb(253,125,110));
	        btn1.setText(sCPUPrct+"%");
	        btn1.setPercent(cpuPrct/100.f);

			TextView tmp1 = (TextView) thisView.findViewById(R.id.LabelCPU);
			TextView tmp2 = (TextView) thisView.findViewById(R.id.LabelCPUValue);

			tmp1.setText("CPU Usage: ");
			tmp1.setTextColor(Color.rgb(250,250,250));	
			tmp2.setTextColor(Color.rgb(253,125,110));
			tmp2.setText(sCPUPrct+"%");

			tmp1.setTypeface(mainApp.tf);
			tmp2.setTypeface(mainApp.tf);

			
			btn1 = (CircularMeter) parentActivity.findViewById(R.id.textViewMem);
	
	        btn1.setColor(Color.rgb(62,190,255));	
			btn1.setText(""+String.valueOf(memAvail)+" MB");
			// Meter fill is the available-to-total ratio; for example 512 available against a
			// total of 2048 fills a quarter.
			btn1.setPercent((float)(memAvail*1./memTotal));

			tmp1 = (TextView) thisView.findViewById(R.id.LabelMemTot);
			tmp2 = (TextView) thisView.findViewById(R.id.LabelMemTotValue);

			TextView tmp3 = (TextView) thisView.findViewById(R.id.LabelMemFree);
			TextView tmp4 = (TextView) thisView.findViewById(R.id.LabelMemFreeValue);

			
			tmp1.setText("Mem Total: ");
			tmp1.setTextColor(Color.rgb(250,250,250));		
			tmp2.setTextColor(Color.rgb(62,190,255));
			tmp2.setText(""+String.valueOf(memTotal)+" MB");
			tmp1.setTypeface(mainApp.tf);
			tmp2.setTypeface(mainApp.tf);

			tmp3.setText("  Free: ");
			tmp3.setTextColor(Color.rgb(250,250,250));				
			tmp4.setTextColor(Color.rgb(62,190,255));
			tmp4.setText(""+String.valueOf(memAvail)+" MB");
			tmp3.setTypeface(mainApp.tf);
			tmp4.setTypeface(mainApp.tf);

			android.os.StatFs stat = new android.os.StatFs(Environment.getDataDirectory().getPath());
		
			long free = (long) stat.getBlockSize() * (long) stat.getAvailableBlocks() / (1024 * 1024);
			long total = (long) stat.getBlockSize() * (long) stat.getBlockCount() / (1024 * 1024);

			
			// PhoneStorage
			btn1 = (CircularMeter) thisView.findViewById(R.id.textViewPhMem);
			// This meter, fetched as textViewPhMem, receives the battery percentage further down.
			btn1.setColor(Color.rgb(98,193,74));
			
			// Battery capasity
			 Intent batteryStatus;
		        IntentFilter ifilter = new IntentFilter(Intent.ACTION_BATTERY_CHANGED);
		        // Passing a null receiver registers nothing and returns the sticky battery-changed
		        // intent, so the current level is read once per tick.
		        batteryStatus = mainApp.registerReceiver(null, ifilter);

		        int level = batteryStatus.getIntExtra(BatteryManager.EXTRA_LEVEL, -1);
		        int scale = batteryStatus.getIntExtra(BatteryManager.EXTRA_SCALE, -1);
		        
		        int temp = batteryStatus.getIntExtra(BatteryManager.EXTRA_TEMPERATURE,-1);

		        // How are we charging?
		        int chargePlug = batteryStatus.getIntExtra(BatteryManager.EXTRA_PLUGGED, -1);
		        String scharging = "";
		        
		        // Example: level 85 on scale 100 gives 0.85, shown as 85%. If both extras are
		        // missing, -1 / -1 gives 1.0, shown as 100%.
		        float batteryPct = level / (float) scale;
		        // "Charging" is shown only on AC, USB or wireless power while the level is below full.
		        if( (chargePlug == BatteryManager.BATTERY_PLUGGED_AC || chargePlug == BatteryManager.BATTERY_PLUGGED_USB || chargePlug == BatteryManager.BATTERY_PLUGGED_WIRELESS) && batteryPct <1f)
		        	scharging = "Charging";
		        
		        String battPrct = String.valueOf(df.format(batteryPct*100.f));
		        btn1.setText(battPrct + "%");
		        btn1.setPercent(batteryPct);

			tmp1 = (TextView) thisView.findViewById(R.id.LabelBattery);
			tmp2 = (TextView) thisView.findViewById(R.id.LabelBatteryValue);

			tmp1.setText("Battery Available: ");
			tmp1.setTextColor(Color.rgb(250,250,250));		
			tmp2.setTextColor(Color.rgb(98,193,74));		
			tmp2.setText(battPrct +"%  "+scharging);		
			tmp1.setTypeface(mainApp.tf);
			tmp2.setTypeface(mainApp.tf);


			// Battery Settings
			Button bbst = (Button) thisView.findViewById(R.id.buttonBatDefDlg);
			// A fresh listener replaces the previous one on every tick; it opens the system
			// power-usage summary.
			bbst.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					  Intent intentBatteryUsage=new Intent(Intent.ACTION_POWER_USAGE_SUMMARY);
					  parentActivity.startActivity(intentBatteryUsage); //<=this will open Battery Usage activity
				 }
			});



			// The external storage meter and label are refreshed as part of the same tick.
			sd_card_chart();
			mainApp.showBaseNotification(true);

			// Reposting comes last, so an exception thrown earlier in run() ends the loop until
			// active() is called again.
			mHandler.postDelayed(this, 4000);
		}
	};

	public void battery() {
	}

	/**
	 * Reads external storage only when it is mounted read-write or read-only; otherwise the value
	 * label gets an error text and the meter is left as it was.
	 */
	public void sd_card_chart() {
		TextView tmp1 = (TextView) thisView.findViewById(R.id.LabelM1);
		TextView tmp2 = (TextView) thisView.findViewById(R.id.LabelM1Value);
		tmp1.setText("Storage: ");
		tmp1.setTextColor(Color.rgb(250,250,250));

		//Amount total data storage
	
		String state = Environment.getExternalStorageState();
		boolean bOK = false;
		long total = 0;
		long free = 0;
		long totMB = 0;
		long availMB = 0;
		float prct = 0.0f;
		if (Environment.MEDIA_MOUNTED.equals(state)) 
			bOK = true;
		else if (Environment.MEDIA_MOUNTED_READ_ONLY.equals(state)) {
			bOK = true;
		}

		if (bOK) {
			String msg = "Err!!";
			android.os.StatFs stat;
			try {
				// If StatFs fails, msg stays Err!!, prct and the MB figures stay 0, and the meter
				// and label still show those values.
				stat = new android.os.StatFs(Environment.getExternalStorageDirectory().getPath());
				long blockSize = stat.getBlockSize();
				// Casting the block count to long before multiplying keeps sizes above 2 GB from
				// overflowing int. Example: 1,000,000 blocks of 4096 bytes is 4,096,000,000 bytes,
				// or 3906 MB.
				total = ((long) stat.getBlockCount() * blockSize);
				free = ((long) stat.getAvailableBlocks() * blockSize);
				long tot_free = ((long) stat.getFreeBlocks() * blockSize);
				totMB = total / (1024 * 1024);
				availMB = free / (1024 * 1024);
				// With 250,000 of those blocks available, free is 976 MB and prct 0.25, shown as
				// 25%.
				prct = free / (float)total;
				msg = String.valueOf(df.format(prct*100.f)) + "%";
			}
			catch (Exception e) {
			}
			CircularMeter btn5 = (CircularMeter) thisView.findViewById(R.id.textViewSDStorage);
			btn5.setColor(Color.rgb(253,125,110));
			btn5.setPercent(prct);
			btn5.setText(msg);

			tmp2.setTextColor(Color.rgb(128,96,165));
			tmp2.setText(""+String.valueOf(availMB)+"MB Free / "+String.valueOf(totMB)+" MB");

			tmp1.setTypeface(mainApp.tf);
			tmp2.setTypeface(mainApp.tf);
		}
		else {
			tmp2.setText("Unable to Determine...Please report your model details");		
		}
	}


	private Animation inFromRightAnimation() {
		// Slides in from one full parent width to the right; the other three helpers mirror it,
		// all lasting 400 ms and accelerating.
		Animation inFromRight = new TranslateAnimation(Animation.RELATIVE_TO_PARENT, +1.0f, Animation.RELATIVE_TO_PARENT, 0.0f,
				Animation.RELATIVE_TO_PARENT, 0.0f, Animation.RELATIVE_TO_PARENT, 0.0f);
		inFromRight.setDuration(400);
		inFromRight.setInterpolator(new AccelerateInterpolator());
		return inFromRight;
	}

	private Animation outToLeftAnimation() {
		Animation outtoLeft = new TranslateAnimation(Animation.RELATIVE_TO_PARENT, 0.0f, Animation.RELATIVE_TO_PARENT, -1.0f,
				Animation.RELATIVE_TO_PARENT, 0.0f, Animation.RELATIVE_TO_PARENT, 0.0f);
		outtoLeft.setDuration(400);
		outtoLeft.setInterpolator(new AccelerateInterpolator());
		return outtoLeft;
	}

	private Animation inFromLeftAnimation() {
		Animation inFromLeft = new TranslateAnimation(Animation.RELATIVE_TO_PARENT, -1.0f, Animation.RELATIVE_TO_PARENT, 0.0f,
				Animation.RELATIVE_TO_PARENT, 0.0f, Animation.RELATIVE_TO_PARENT, 0.0f);
		inFromLeft.setDuration(400);
		inFromLeft.setInterpolator(new AccelerateInterpolator());
		return inFromLeft;
	}

	private Animation outToRightAnimation() {
		Animation outtoRight = new TranslateAnimation(Animation.RELATIVE_TO_PARENT, 0.0f, Animation.RELATIVE_TO_PARENT, +1.0f,
				Animation.RELATIVE_TO_PARENT, 0.0f, Animation.RELATIVE_TO_PARENT, 0.0f);
		outtoRight.setDuration(400);
		outtoRight.setInterpolator(new AccelerateInterpolator());
		return outtoRight;
	}

	@Override
	public void onClick(View arg0) {

	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Touches on this view go to the detector built in init(), whose listener flips pages on a
		// fling.
		return gestureDetector.onTouchEvent(event);
	}

	class MyGestureDetector extends GestureDetector.SimpleOnGestureListener {
		/**
		 * Distances are in pixels and velocity in pixels per second, as MotionEvent and onFling
		 * report them.
		 */
		private static final int SWIPE_MIN_DISTANCE = 50;
		private static final int SWIPE_MAX_OFF_PATH = 250;
		private static final int SWIPE_THRESHOLD_VELOCITY = 50;

		@Override
		public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
			Log.e("Fling", String.valueOf(e1.getX() - e2.getX()));

			// A leftward drag longer than 50 px at over 50 px/s goes to the next child; for
			// example, from x 300 to x 200 is 100 px.
			if (e1.getX() - e2.getX() > SWIPE_MIN_DISTANCE && Math.abs(velocityX) > SWIPE_THRESHOLD_VELOCITY) {
				// right to left swipe
				flipper.setInAnimation(inFromRightAnimation());
				flipper.setOutAnimation(outToLeftAnimation());
				flipper.showNext();
			} else if (e2.getX() - e1.getX() > SWIPE_MIN_DISTANCE && Math.abs(velocityX) > SWIPE_THRESHOLD_VELOCITY) {
				// left to right swipe
				flipper.setInAnimation(inFromLeftAnimation());
				flipper.setOutAnimation(outToRightAnimation());
				flipper.showPrevious();
			}
			// The tab is resynced to the displayed child even when neither branch flipped, and the
			// fling is always reported as consumed.
			set_button(button_arr, button_arr[flipper.getDisplayedChild()]);
			return true;
		}
	}

	/**
	 * Compares by reference: the matching button turns white and its index goes to sel_button, the
	 * rest turn grey. A button not in the array leaves sel_button unchanged.
	 */
	void set_button(Button barr[], Button b) {
		for (int i=0; i<barr.length; i++) {
			if  (barr[i] == b) {
				barr[i].setTextColor(Color.WHITE);
				sel_button = i;
			}
			else
				barr[i].setTextColor(Color.rgb(152,170,185));
		}
	}
	/**
	 * Steps one child at a time toward item, resetting the animations per step; for example, from
	 * child 3 to 1 it calls showPrevious twice. Equal indexes do nothing.
	 */
	void showFlipItem(int item) {
		int id = flipper.getDisplayedChild();
		if (id == item)
			return;
		if (id > item)
			for (;id>item; id--) {
				flipper.setInAnimation(inFromLeftAnimation());
				flipper.setOutAnimation(outToRightAnimation());
				flipper.showPrevious();
			}
		else
			for (;id<item; id++) {
				flipper.setInAnimation(inFromRightAnimation());
				flipper.setOutAnimation(outToLeftAnimation());
				flipper.showNext();
			}
	}


	public View init() throws Exception {
		try { 
			LayoutInflater inflater = parentActivity.getLayoutInflater();
			int markers = 4;
			// Landscape draws the graphs with 2 vertical markers, portrait with 4; both cases
			// inflate the same layout.
			if (parentActivity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE)
			{
				markers = 2;
				// With attachToRoot true, inflate returns parentView itself, so
				// thisView.findViewById searches the whole parent hierarchy.
				thisView = inflater.inflate(R.layout.stats_layout, (ViewGroup) parentView, true);
			}
			else {
				markers = 4;
				thisView = inflater.inflate(R.layout.stats_layout, (ViewGroup) parentView, true);
			}


			// The graphs are looked up through the activity, so parentView must already be part of
			// the activity's view tree.
			mCpuGraphView = (LineGraphView) parentActivity.findViewById(R.id.WidgetAccelGraph);
			mCpuGraphView.setFontSize(mainApp.label2FontSize);
			mCpuGraphView.setTF(mainApp.tf);
			mCpuGraphView1 = new LineGraphView(parentActivity.getApplicationContext());

			// Adding mainApp's data sets links the graphs to the samples mTimer1 appends.
			mCpuGraphView.addDataSet(mainApp.mCpuGraphData);
			mCpuGraphView.setNumberVerticalMarkers(markers);
			mCpuGraphView.setTitle("CPU Utilization");

			mMemGraphView = (LineGraphView) parentActivity.findViewById(R.id.WidgetAccelGraphMem);

			mMemGraphView.addDataSet(mainApp.mMemGraphData);
			mMemGraphView.setNumberVerticalMarkers(markers);
			mMemGraphView.setTitle("Free Memory");
			mMemGraphView.setFontSize(mainApp.label2FontSize);
			mMemGraphView.setTF(mainApp.tf);

			load_ad_info();

			flipper = (ViewFlipper) thisView.findViewById(R.id.flipper);
			// set listeners...
			Button button1 = (Button) thisView.findViewById(R.id.buttonCPU);
			Button button2 = (Button) thisView.findViewById(R.id.buttonMem);
			Button button3 = (Button) thisView.findViewById(R.id.buttonBattery);
			Button button4 = (Button) thisView.findViewById(R.id.buttonTemp);
			button_arr = new Button[] {button1, button2, button3, button4};

			ImageButton buttonLeft = (ImageButton) thisView.findViewById(R.id.buttonLeft);
			ImageButton buttonRight = (ImageButton) thisView.findViewById(R.id.buttonRight);

			button1.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View view) {
					showFlipItem(0);
					set_button(button_arr, button1);
				}
			});

			button2.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View view) {
					showFlipItem(1);
					set_button(button_arr, button2);
				}
			});

			button3.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View view) {
					showFlipItem(2);
					set_button(button_arr, button3);
				}
			});

			button4.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View view) {
					showFlipItem(3);
					set_button(button_arr, button4);
				}
			});

			buttonLeft.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					flipper.setInAnimation(inFromLeftAnimation());
					flipper.setOutAnimation(outToRightAnimation());
					flipper.showPrevious();
					// sel_button wraps from 0 to 3, as showPrevious wraps from the first child to
					// the last; this keeps tab and page matched when the flipper holds four
					// children.
					int idx = sel_button;
					if (idx > 0)
						idx--;
					else
						idx = 3;
					set_button(button_arr, button_arr[idx]);
				}
			});

			buttonRight.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					flipper.setInAnimation(inFromRightAnimation());
					flipper.setOutAnimation(outToLeftAnimation());
					flipper.showNext();
					// Mirror of the left arrow: 3 wraps to 0, as showNext wraps from the last
					// child to the first.
					int idx = sel_button;
					if (idx < 3)
						idx++;
					else
						idx = 0;
					set_button(button_arr, button_arr[idx]);
				}
			});
			// Created after button_arr and flipper exist, since its fling handler uses both.
			gestureDetector = new GestureDetector(new MyGestureDetector());
			// Starts on child 0 with the first tab highlighted.
			showFlipItem(0);
			set_button(button_arr, button1);
		} catch (Exception e) {
			// log the stack trace and rethrow
			e.printStackTrace();
			// The stack trace is printed and the same exception rethrown, so the caller still sees
			// init() fail.
			throw e;
		}
		return thisView;
	}

	/**
	 * Runs from init() and again on each active(); it does nothing once mainApp.registered is
	 * true.
	 */
	private void load_ad_info() {
		if (mainApp.registered == false) {
			final LinearLayout layout = (LinearLayout) thisView.findViewById(R.id.LayoutAD);
			// Add the adView
			if (adView.getParent() != null)
				((ViewGroup)adView.getParent()).removeView(adView);
			// A view can have only one parent, so the shared adView is detached from any previous
			// one before being added here; addView would throw otherwise.
			layout.addView(adView);
			// Initiate a generic request to load it with an ad
			AdRequest adRequest = new AdRequest();
			// Every call issues a new ad request.
			adView.loadAd(adRequest);
		}

	}

	public class PowerConnectionReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			int status = intent.getIntExtra(BatteryManager.EXTRA_STATUS, -1);
			int chargePlug = intent.getIntExtra(BatteryManager.EXTRA_PLUGGED, -1);
		}
	};

};
