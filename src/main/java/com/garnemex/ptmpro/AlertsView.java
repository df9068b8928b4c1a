/*
 * Shows the stored alert list and lets the user act on each entry. init inflates the layout into
 * the parent view and wires the list and buttons, and must run before active, which requests an ad
 * for unregistered users and calls refresh; refresh rebuilds the list from the alert preferences
 * and updates the count badge and rule texts. Tapping a row opens a popup that posts its chosen
 * action to myHandler, where arg1 picks the action and obj carries the package name.
 */
package com.garnemex.ptmpro;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.ads.AdRequest;
import com.google.ads.AdView;

import java.util.ArrayList;

public class AlertsView  extends View 
implements 
AdapterView.OnItemClickListener, 
View.OnClickListener
 {
	ListView alertsListView;
	AlertsAdapter adapter;
	MainAppClass mainApp;
	public View thisView;
	View parentView;
	AdView adView;
	BLWLOptionSetPopupWindow blwlpopupWindow;
	Activity parentActivity;
    Cursor listCursor;
    boolean isShowing = false;
    int view_layout_res_id;
    int row_layout_res_id;
    ArrayList<AppInfo> aList;


    /**
     * Runs each popup action on the UI thread; whatever the outcome, a popup still showing is
     * dismissed afterwards and any exception is only logged.
     */
    final Handler myHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			try {
			String pkgName = (String)msg.obj;
			switch (msg.arg1) {
				case 0:
					// arg2 is passed through to killProcesses; on success the first entry with the
					// same package name, ignoring case, is removed from the shared process list
					// and the alert entry is deleted before the list is rebuilt.
					if (mainApp.stm.killProcesses(parentActivity, pkgName, msg.arg2) ){
						Toast.makeText(mainApp, "Killed: " + pkgName,
								Toast.LENGTH_SHORT).show();
						for (int i = 0; i < mainApp.AppInfo_data.size(); i++) {
							try {
								if (mainApp.AppInfo_data.get(i).pkgName.equalsIgnoreCase(pkgName)) {
									mainApp.AppInfo_data.remove(i);
									break;
								}
							} catch (Exception e) {
								
							}
						}
						adapter.notifyDataSetChanged();
						MiscUtils.remAlertPref(parentActivity, pkgName);
						refresh();
						
					} else {
						Toast.makeText(mainApp, "Not Killed: " + pkgName,
								Toast.LENGTH_SHORT).show();
					}				
					break;
				case 1:
					mainApp.stm.forceStop(parentActivity, pkgName);
					break;
				case 2:
					Intent LaunchIntent = parentActivity
							.getPackageManager()
							.getLaunchIntentForPackage(pkgName);
					if (LaunchIntent != null) {
						parentActivity.startActivity(LaunchIntent);
					}
					break;
				case 3:
					mainApp.stm.uninstallApp(parentActivity, pkgName);
					break;
				case 4:
					MiscUtils.remAlertPref(parentActivity, pkgName);
					refresh();
					break;
				case 5:
					if ((blwlpopupWindow != null) && blwlpopupWindow.isShowing()) {
						blwlpopupWindow.dismiss();
						adapter.notifyDataSetChanged();		
					}
					mainApp.goUpgrade(true);
					break;
			}
		} catch (Exception e) {
			Log.d("CRASH", "AlertsView:handleMessage");
		}
        	if ((blwlpopupWindow != null) && blwlpopupWindow.isShowing()) {
        		blwlpopupWindow.dismiss();
        		adapter.notifyDataSetChanged();		
        	}
        }
    };

	/**
	 * Only stores references; no views exist until init runs.
	 */
	public AlertsView(Activity _parentActivity, MainAppClass mapp, AdView _adV, int view_layout_id, int row_layout_id, View _parentView) {
		super(_parentActivity);
		adView = _adV;
		parentActivity = _parentActivity;
		mainApp = mapp;
		parentView = _parentView;
		view_layout_res_id = view_layout_id;
		row_layout_res_id = row_layout_id;
	}
	
    public  void closePopups() {
    	if ((blwlpopupWindow != null) && blwlpopupWindow.isShowing()) {
    		blwlpopupWindow.dismiss();
    	}
    }
    
    public void onHide() {
    	isShowing = false;
    	closePopups();
    }
    
	public View init() throws Exception {
	    try {
	        LayoutInflater inflater = 
	            (LayoutInflater)
	                parentActivity.getSystemService(
	                		parentActivity.LAYOUT_INFLATER_SERVICE);
	        thisView = inflater.inflate(view_layout_res_id, (ViewGroup)parentView, true);
	
	        init_list_view();
	        enableUIEventHandlers();
		} catch (Exception e) {
            e.printStackTrace();
            throw e;
		}
        return (thisView);
	}

	public void active() {
		load_ad_info();
		refresh();	
		isShowing = true;
	}
	

	/**
	 * Each call reads the "Alerts" preference list afresh and builds a new adapter over it; any
	 * failure, such as init not having run, is swallowed and leaves the screen unchanged.
	 */
	void refresh(){
		try {
			aList = MiscUtils.GetAlertPrefrenceList(parentActivity, "Alerts");
			int count = aList.size();
	        adapter = new AlertsAdapter(parentActivity, row_layout_res_id, mainApp, aList, this, true, false, true, true, false, false, false);    
	       	alertsListView.setAdapter(adapter);
	       	alertsListView.setOnItemClickListener(this);
	       	adapter.notifyDataSetChanged();
	
	       	setNumberOfAlerts(count);
	
	       	TextView tv = (TextView)parentActivity.findViewById(R.id.textViewThresh);
	       	tv.setText("Rule: Alerts on CPU % > " + MiscUtils.GetSettingsString(parentActivity, "CPUThreshold"));
	       	tv.setTextColor(Color.WHITE);
	
	       	TextView tv2 = (TextView)parentActivity.findViewById(R.id.textViewWL);	
	       	tv2.setText("Wakelock Time > " + 1 + " minutes");       	
	       	tv2.setTextColor(Color.WHITE);
		} catch (Exception e) {}
	}
	
	void setNumberOfAlerts(int num) {
		TextView vb = (TextView) (parentActivity.findViewById(R.id.textBadge));
		vb.setText(String.valueOf(num));
		// The badge is hidden at zero and shown otherwise.
		vb.setVisibility(num == 0 ? View.INVISIBLE : View.VISIBLE);
	}
		
	void init_list_view() {
		try {
			alertsListView = (ListView) thisView.findViewById(R.id.alertsListView);
			alertsListView.setVerticalFadingEdgeEnabled(false);
		} catch (Exception e) {}
	}
	
	private void enableUIEventHandlers() {
		try {
			Button b;
			b = (Button) thisView.findViewById(R.id.buttonClearAll);
			b.setOnClickListener(this);
			b.setTypeface(mainApp.tf);
	
			b = (Button) thisView.findViewById(R.id.goPro);
			b.setOnClickListener(this);
			b.setTypeface(mainApp.tf);
			
			b.setBackgroundColor(Color.rgb(253, 125, 110));
			
			// For registered users the upgrade button is hidden and given zero width and height so
			// it takes no space in the layout.
			if (mainApp.registered) {
				b.setVisibility(View.INVISIBLE);
		        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
		                ViewGroup.LayoutParams.FILL_PARENT,
		                ViewGroup.LayoutParams.FILL_PARENT, 0.0f );
		                lp.height = 0;
		                lp.width = 0;
		               b.setLayoutParams(lp);
			}
		} catch (Exception e) {}
	}
	private void load_ad_info() {
		try {
			if (!mainApp.registered) {
				LinearLayout layout=(LinearLayout)thisView.findViewById(R.id.LayoutAD);
				// The shared ad view is moved here only when it already has a parent; an ad is
				// requested in either case.
				if(adView.getParent() != null) {
					((ViewGroup)adView.getParent()).removeView(adView);
					layout.addView(adView);
				}		
	            AdRequest adRequest = new AdRequest();
	            adView.loadAd(adRequest);
			}
		
		} catch (Exception e) {}
	}
	
	
	@Override
	public void onClick(View v) {
		try {
		int v_id = v.getId();

		// Removes every listed alert from preferences, then rebuilds the list from what remains.
		if (v_id == R.id.buttonClearAll) {
			for (int i = 0; i < aList.size(); i++) {
				AppInfo ai = aList.get(i);
				MiscUtils.remAlertPref(parentActivity, ai.pkgName);
			}
			refresh();
			return;
		}

		if (v_id == R.id.goPro) {
        	mainApp.goUpgrade(true);
		}
		}catch (Exception e) {}
	}


	@Override
  public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3)
    {
  	 try {
			// The position comes from the tapped view and indexes aList, the list the current
			// adapter was built on.
			int pos = alertsListView.getPositionForView(arg1);
			AppInfo ai =  aList.get(pos);
		
		
			LayoutInflater layoutInflater 
			= (LayoutInflater)parentActivity.getSystemService(parentActivity.LAYOUT_INFLATER_SERVICE);  
			View popupView = layoutInflater.inflate(R.layout.bl_popup, null);  
		
			// A tap while a popup is open only closes it; the next tap opens a new popup for the
			// tapped entry.
			if ((blwlpopupWindow != null) && blwlpopupWindow.isShowing()){
				blwlpopupWindow.dismiss();
			} else {
				blwlpopupWindow = new BLWLOptionSetPopupWindow(parentActivity, mainApp,
						popupView, ai, mainApp.blwlpopup_width, mainApp.blwlpopup_height, 
						true, myHandler); 
			
				blwlpopupWindow.showAtLocation(arg1, Gravity.CENTER, 0, 0);
			}
  	 } catch (Exception e) {
 			Log.d("CRASH", "AlertsView:onItemClick");
  	 }
    }

	
}
