/*
 * Shows either the white-list or the black-list apps, chosen by the integer "Type" extra (1 or 2),
 * loading a stored preference map into ailist and showing it through an AppAdapter. Tapping a row
 * opens a BLWLOptionSetPopupWindow for that app and hands it myHandler; any message to that
 * handler closes the popup and reloads the list. The back icon and the title return only when the
 * top task belongs to a com.garnemex.ptm package. Unregistered users also get a banner ad,
 * destroyed along with the activity.
 */
package com.garnemex.ptmpro;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.ComponentName;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.google.ads.AdRequest;
import com.google.ads.AdSize;
import com.google.ads.AdView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class BlacklistActivity extends Activity  implements View.OnClickListener, AdapterView.OnItemClickListener {

	private ListView mylist;	
	private AppAdapter adapter;
	BLWLOptionSetPopupWindow blwlpopupWindow = null;
	HashMap <String,Integer> pkgs_l = null;
	private int type = 0;
	ArrayList<AppInfo> ailist = new ArrayList<AppInfo>(); 
	private MainAppClass mainApp;
	AdView adView;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_blacklist);	
		Bundle extras = this.getIntent().getExtras();
        
        mainApp = MainAppClass.getInstance();
        mainApp.checkRegistered();
        mainApp.updateTitle(this);
        
        // Without extras the list, buttons and ad are never set up, so the screen stays at its
        // bare layout.
        if (extras != null) {        	        	
        	type = extras.getInt("Type");
        	initListView(type);
        	initButtons();
        	load_ad_info();
        }
	}
	
	private void load_ad_info() {
		// Ads appear only for unregistered users; otherwise adView stays null, which onDestroy
		// checks before destroying it.
		if (mainApp.registered==false) {
			// setup ad
			adView = new AdView(this, AdSize.BANNER, mainApp.MY_AD_UNIT_ID);
			// add view to the ad layout
			LinearLayout layout = (LinearLayout)findViewById(R.id.LayoutAD);
			layout.addView(adView);
				     
			AdRequest adRequest = new AdRequest();
			adView.loadAd(adRequest);
		}
	} 	
	
	@Override
	protected void onDestroy() {
		if (adView != null) adView.destroy();
		super.onDestroy();
	}
		
	protected void update_list() {			
	}
	
	void initButtons() {
		ImageView ib = (ImageView) findViewById(R.id.imageViewBack);
		ib.setOnClickListener(this);
		
	}
	
	
	protected void initListView(int type) {
		mylist = (ListView) findViewById(R.id.s1ListView1);
		
		mylist.setVerticalFadingEdgeEnabled(false);
				
		mylist.setOnItemClickListener(this);
		
		// Filled before the adapter is built, so the first draw already has the entries.
		refresh();
		
		this.adapter = new AppAdapter(this, com.garnemex.ptmpro.R.layout.bl_lvrow, mainApp, ailist, this,
				true, false, true, false, false, false, false, false);
		mylist.setAdapter(adapter);
		adapter.setSimple(true);
		
		adapter.notifyDataSetChanged();	
		
	}
	
	
	void refresh() {
			// ailist is cleared and refilled rather than replaced, so it stays the same object;
			// the title is wired again on each call because myHandler also runs refresh.
			ailist.clear();
			TextView title = (TextView) findViewById(R.id.buttonTitle);
			title.setTypeface(mainApp.tf);
			title.setBackgroundDrawable(null);
			title.setOnClickListener(this);
			
			if (type==1) {
				pkgs_l = MiscUtils.GetPrefrenceList(this, "com.garnemex.powerdogtaskmanager.whitelist_pkgs");
				title.setText("White List Apps");
			} else if (type==2) {
				pkgs_l = MiscUtils.GetPrefrenceList(this, "com.garnemex.powerdogtaskmanager.blacklist_pkgs");
				title.setText("Black List Apps");
			} else return;
			
			// Each entry maps a package name to an integer, and rows follow the HashMap's
			// iteration order, which is not sorted.
			Set wl = pkgs_l.entrySet();
			
			Iterator i = wl.iterator();
					
			while (i.hasNext()) {
				Map.Entry<String, Integer> ee = (Map.Entry<String, Integer>)i.next();
				AppInfo ai = new AppInfo(0,null,null);
				ai.pkgName = ee.getKey();
				ai.CpuPerct = ee.getValue(); // cpu field reused to hold the stored list value
				ailist.add(ai);			
			}	
	} 
	
	/**
	 * Every message is handled the same way, whatever its content: close an open popup, reload
	 * from preferences, and tell the adapter the rows changed.
	 */
	final Handler myHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (blwlpopupWindow!=null && blwlpopupWindow.isShowing()) blwlpopupWindow.dismiss();
            refresh();
            adapter.notifyDataSetChanged();
        }
    };
	
	@Override
	public void onClick(View v) {
		int v_id = v.getId();
		if (v_id==R.id.imageViewBack || v_id==R.id.buttonTitle) {
			ActivityManager am=(ActivityManager)getSystemService(ACTIVITY_SERVICE);
			// Only the topmost task is queried, and back runs only when its top activity's package
			// name contains com.garnemex.ptm as a substring.
			List< ActivityManager.RunningTaskInfo > taskInfo = am.getRunningTasks(1);
			ComponentName componentInfo = taskInfo.get(0).topActivity;
			
			if (componentInfo.getPackageName().contains("com.garnemex.ptm")) {
				onBackPressed();
			}
		} 			
	}

	@Override
	public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) { 
			try {	
				// The row comes from the clicked view, not from the position argument.
				int pos = mylist.getPositionForView(arg1);
				AppInfo ai = ailist.get(pos);
							
				LayoutInflater layoutInflater 
			      = (LayoutInflater)getSystemService(LAYOUT_INFLATER_SERVICE);
			     View popupView = layoutInflater.inflate(R.layout.bl_popup, null);
			     
			     // A tap while the popup is open only closes it; the next tap opens a fresh popup
			     // for the tapped app, centered in the window.
			     if(blwlpopupWindow!=null && blwlpopupWindow.isShowing()){
			    	 blwlpopupWindow.dismiss();			    	 
			     }else{
				     	blwlpopupWindow = new BLWLOptionSetPopupWindow(this, mainApp, popupView, 
				       ai, mainApp.blwlpopup_width, mainApp.blwlpopup_height, false,
				       myHandler			        		  
				       ); 
				       blwlpopupWindow.showAtLocation(arg1, Gravity.CENTER, 0, 0);			       
			     }  		  
				
			} catch (Exception ee) 
			{
				ee.printStackTrace();
			}
				
			
			
		}
}
