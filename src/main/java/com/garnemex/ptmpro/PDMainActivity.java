/*
 * Runs the main screen, which has a tasks, an alerts and a stats tab stacked in one layout;
 * switch_child_view gives the chosen tab full size and shrinks the other two to zero. onCreate
 * reads a requested tab from the launching intent, builds the three tab views, wires clicks and
 * registers a receiver for "com.garnemex.UpdateUI" broadcasts, which refresh the task list and the
 * alert count. Bulk uninstall and force-stop queues kept on the shared MainAppClass instance are
 * handled one package per onResume, because each step leaves this screen and coming back resumes
 * it. The menu popup and the buy popup are opened and closed by clicks, the menu key and back.
 */
package com.garnemex.ptmpro;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.ads.AdRequest;
import com.google.ads.AdSize;
import com.google.ads.AdView;

import java.util.ArrayList;

public class PDMainActivity extends Activity implements View.OnClickListener 
{
	
	/**
	 * Tab index asked for by the launching intent (0 tasks, 1 alerts). check_pending_alerts sets
	 * it, and it must run first because onCreate then passes it to init_custom_tabview.
	 */
	int					show_alert_view;
	int					tasks_view_layout_id;
	int					tasks_view_row_layout_id;
	int					alerts_view_layout_id;
	int					alerts_view_row_layout_id;
	int					stats_view_layout_id;
	
	TextView			btnTasks;
	TextView			btnAlerts;
	TextView			btnStats;
	
	/**
	 * Tab controllers that switch_child_view indexes as 0 (tv), 1 (av) and 2 (sv).
	 */
	CPUTasksView		tv;
	AlertsView			av;
	StatsView			sv;
	SettingsPopupWindow popupWindow;
	BuyPopup			buypopup;
	Button				btnOpenPopup;
	
	Drawable			dN, dA;
		
	/**
	 * Client areas of the three tabs; after switch_child_view exactly one of them holds lFull and
	 * the others hold lZero.
	 */
	LinearLayout	tab_client1_layout_view, tab_client2_layout_view, tab_client3_layout_view;
	
	AdRequest		adRequest;
	AdView			adView;
	LinearLayout	tab_layout_view;
	
	/**
	 * Shared layout params that are swapped onto the tab containers: lFull shows a tab and lZero
	 * collapses it to 0x0.
	 */
	ViewGroup.LayoutParams lFull = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,  ViewGroup.LayoutParams.MATCH_PARENT);
	ViewGroup.LayoutParams lZero = new LinearLayout.LayoutParams(0,      0);
	
	
	/*
	 * Catches the UI update broadcast and refreshes the lists
	 */
	
	BroadcastReceiver		mReceiver= new BroadcastReceiver(){
	    @Override
	    public void onReceive(Context context, Intent intent){
	    	// Runs on the main thread for each "com.garnemex.UpdateUI" broadcast. tv must already
	    	// exist, and it does because the receiver is registered after init_custom_tabview.
	    	tv.update();
	    
	    	// update list of alerts
			ArrayList<AppInfo> aList   =  MiscUtils.GetAlertPrefrenceList(context, "Alerts");
			// The alert count is recounted from the stored "Alerts" list on every broadcast, so
			// the badge follows additions and removals made elsewhere.
			int				   count   =  aList.size();
			
			//show entries count on top
			av.setNumberOfAlerts(count);
			
			// Refreshes the list only while the alerts tab is showing. Exceptions are swallowed so
			// that a failed refresh does not escape onReceive.
			try {		
			     if (av.isShowing) 
			    	av.refresh();
						    						    
			} catch (Exception e){
	    	}
	    }
	};
	
	/**
	 * Singleton shared across activity instances; it keeps the bulk queues, their counters and
	 * lastChildID between recreations.
	 */
	MainAppClass mainApp = MainAppClass.getInstance();	
	Context context = this;
		

	
	@Override
	public boolean onTouchEvent(MotionEvent event)
	{
		// The stats view gets the first chance at each touch, and the activity only handles
		// touches that it does not consume.
		if ( sv.onTouchEvent(event) == true )
			return true;		
		
		return super.onTouchEvent(event);
		
	}
	
@Override
    protected void onCreate(Bundle savedInstanceState)
    {
		// All setup sits in one try, so an exception part way through skips every later step, such
		// as receiver registration and starting the services.
		try {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        mainApp.checkRegistered();
        
        dN = getResources().getDrawable(R.drawable.n);
        dA = getResources().getDrawable(R.drawable.a);
        
        // adView must exist before init_custom_tabview, because each tab view receives it in its
        // constructor.
        adView   = new AdView(this, AdSize.BANNER, mainApp.MY_AD_UNIT_ID);
            
        // Order matters: show_alert_view is set here and read by init_custom_tabview, and
        // btnAlerts and the other tab buttons are assigned there before init_buttons and later
        // clicks use them.
        check_pending_alerts();
        initMenuButtonPopup();
        init_custom_tabview(show_alert_view);
        init_buttons();        
        init_settings_popup();
            
        // While either bulk queue still holds packages, the receiver is not registered here.
        // check_pending_bulk_force_stop registers it once a non-empty force-stop batch finishes.
        if (mainApp.ForceStopPkgList.size()   == 0 && mainApp.uninstallPkgList.size() == 0)
        	registerReceiver(mReceiver, new IntentFilter("com.garnemex.UpdateUI"));
        
        Intent watchDogIntent  = new Intent(this, WatchDogService.class);
        startService(watchDogIntent);
        
        Intent wakeAliveIntent  = new Intent(this, WakeAliveService.class);
        startService(wakeAliveIntent);
        
		} catch (Exception e){
			e.printStackTrace();
		}        
    }
    
	
	@Override
    protected void onDestroy()
    {
		// deregister is called even if the receiver was never registered, because it swallows the
		// resulting exception.
		deregister();
		deinit_custom_tabview();
		adView.removeAllViewsInLayout();
		adView.destroy();
		mainApp.updateRunCount();
		super.onDestroy();
    }
	
	
	void initMenuButtonPopup() {
		btnOpenPopup = (Button) this.findViewById(R.id.menuButton);
		
		btnOpenPopup.setOnClickListener(this);
	}

	
	/**
	 * Does one step per call. It launches the system uninstall dialog for the package at
	 * ctrBulkUininstall and moves the counter on. Once the counter reaches the list size it resets
	 * the counter and clears the list. Example with two packages: the first resume uninstalls
	 * index 0 (counter 1), the second index 1 (counter 2), and the third sees 2 >= 2 and clears.
	 * An empty list just resets.
	 */
	private void check_pending_bulk_uninstall() {
		try {
			int cnt = mainApp.uninstallPkgList.size();
			if ( mainApp.ctrBulkUininstall >= cnt) {
				mainApp.ctrBulkUininstall = 0;				
				mainApp.uninstallPkgList.clear();
			} else {				
				String pkg = mainApp.uninstallPkgList.get(mainApp.ctrBulkUininstall);
				Intent intent = new Intent("android.intent.action.DELETE");
		        intent.setData(Uri.parse("package:" + pkg));
		        // The counter moves on before startActivity, so a launch that throws skips that
		        // package instead of retrying it on the next resume.
		        mainApp.ctrBulkUininstall = mainApp.ctrBulkUininstall + 1;
				startActivity(intent);
			}
		} catch (Exception e) {
			
		}
	}
    
	/**
	 * Uses the same one-step-per-resume pattern as bulk uninstall. After the last package is
	 * stopped, each package in the list is removed from AppInfo_data, matching by package name and
	 * taking the first match only, before the queue is cleared and the UI receiver, unregistered
	 * by Force Stop, is registered again.
	 */
	private void check_pending_bulk_force_stop() {
		int cnt = mainApp.ForceStopPkgList.size();
		// With an empty queue cnt is 0, so every resume takes this branch, removes nothing and
		// leaves the receiver alone.
		if (mainApp.ctrBulkForceStop >= cnt) {
			mainApp.ctrBulkForceStop = 0;		
			
			try {
				for (int i=0; i < cnt; i++) {
					String pkg = mainApp.ForceStopPkgList.get(i);
					for (int j=0; j < mainApp.AppInfo_data.size(); j++) {
						if ((mainApp.AppInfo_data.get(j).pkgName).compareTo(pkg) == 0) {
							mainApp.AppInfo_data.remove(j);
							break;
						}
					}
				}
			} catch (Exception e) {
				
			}
			
			mainApp.ForceStopPkgList.clear();		
			// Unregistering first keeps the receiver registered only once when it is added back
			// here.
			if (cnt > 0) {
				deregister();
				registerReceiver(mReceiver, new IntentFilter("com.garnemex.UpdateUI"));
			}
		} else {
			String pkg = mainApp.ForceStopPkgList.get(mainApp.ctrBulkForceStop);
			mainApp.ctrBulkForceStop = mainApp.ctrBulkForceStop + 1;
			// Each call passes one package to mainApp.stm.forceStop; the next onResume moves to
			// the following index.
			mainApp.stm.forceStop(this.context, pkg);
		}
	}

	
    
    /**
     * Maps the launching intent to a tab. An "alert_view" of 1 is dropped back to 0 when no alerts
     * are stored, so the app never opens onto an empty alerts tab.
     */
    void check_pending_alerts()
    {
    	Bundle extras = getIntent().getExtras();
    	
    	// do we have notifications
    	
    	show_alert_view = 0;
    	
    	if (extras != null) 
    	{
    		show_alert_view = getIntent().getIntExtra("alert_view", 0);
    		// Removing the extra stops a later read of the same intent from reopening the alerts
    		// tab.
    		getIntent().removeExtra("alert_view");
    		
    		if (show_alert_view == 1)
    		{
    			ArrayList<AppInfo> aList   =  MiscUtils.GetAlertPrefrenceList(this, "Alerts");
    			
    			if (aList.size() == 0)  
    				show_alert_view = 0;		
         	}
    	}
    }
    
    /**
     * Closes only the settings popup; the buy popup and the tab views' own popups are left as they
     * are.
     */
    public void closePopups()
    {
    	if (popupWindow != null && popupWindow.isShowing())
    	{
    		popupWindow.dismiss();
    	}
    }
    
    /**
     * closeNag collapses the bl_l4 strip right after its listener is attached, so the strip starts
     * hidden.
     */
    void init_buttons()
    {
    	Button btn = (Button) findViewById(R.id.btncloseEmbdAd);
    	btn.setOnClickListener(this);

    	LinearLayout line = (LinearLayout) findViewById(R.id.bl_l4);
    	line.setOnClickListener(this);
    	
    	closeNag();
    }
    
    void init_custom_tabview(int childViewID)
    {
        tasks_view_layout_id      = R.layout.tasks_layout;
        tasks_view_row_layout_id  = R.layout.lvrow;
        
        alerts_view_layout_id     = R.layout.alerts_layout;
        alerts_view_row_layout_id = R.layout.alerts_lvrow;
        
        stats_view_layout_id     = R.layout.stats_layout;

                
        tab_client1_layout_view = (LinearLayout) findViewById(R.id.LayoutTABCLIENT1);
        tab_client2_layout_view = (LinearLayout) findViewById(R.id.LayoutTABCLIENT2);
        tab_client3_layout_view = (LinearLayout) findViewById(R.id.LayoutTABCLIENT3);
        
        tab_layout_view = (LinearLayout) findViewById(R.id.LayoutTABS);
        
        tv = new CPUTasksView(this, mainApp, adView, tasks_view_layout_id, tasks_view_row_layout_id, tab_client1_layout_view);
        av = new AlertsView(this, mainApp, adView, alerts_view_layout_id, alerts_view_row_layout_id, tab_client2_layout_view);
        sv = new StatsView(this, mainApp, adView, stats_view_layout_id, tab_client3_layout_view);

        
        // The badge text is set to a fixed "5" and is not updated anywhere in this class.
        TextView vb = (TextView) findViewById(R.id.textBadge);
        vb.setText("5");
        
    	try {
    		    tv.init();
    		    av.init();
    		    sv.init();
                
                btnStats = (TextView) findViewById(R.id.buttonStats);
                btnStats.setOnClickListener(this);
                
                btnTasks = (TextView) findViewById(R.id.buttonTasks);
                btnTasks.setOnClickListener(this);
                
                btnAlerts = (TextView) findViewById(R.id.buttonAlerts);
                btnAlerts.setOnClickListener(this);
                
                // make title bar tf
                TextView t = (TextView) findViewById(R.id.Bar1);
                t.setTypeface(mainApp.tf);
                
                TextView t1 = (TextView) findViewById(R.id.Bar2);
                t1.setTypeface(mainApp.tf);
                
                
    			// reopen the last shown tab if none was requested
    		    if ( childViewID == 0 && mainApp.lastChildID > 0)
    		    {
    			      childViewID = mainApp.lastChildID;
    			      
    			      // Uses the same empty-alerts fallback as check_pending_alerts: a remembered
    			      // alerts tab (1) with no stored alerts opens tasks (0) instead.
    			      if (childViewID == 1)
    			      {
    			    	 ArrayList<AppInfo> aList   =  MiscUtils.GetAlertPrefrenceList(this, "Alerts");
    					
    					 if (aList.size() == 0)  
    						  childViewID = 0;    					     
    			      }
    		    }	    		    		    	
    		    
    			
    			switch_child_view(childViewID);
    			    			
    	} catch (Exception e) {
    		e.printStackTrace();
    	}
    }
    
    /**
     * Only the tasks view is torn down; av and sv get no deinit call here.
     */
    void deinit_custom_tabview()
    {
    	tv.deinit();
    }
    
    void init_admob()
    {
        adRequest = new AdRequest();
    }

    
    void init_settings_popup()
    {
    }
    
    /**
     * Stores childViewID in lastChildID first, so onResume and the next onCreate restore it. Any
     * value other than 0, 1 or 2 is stored and closes the popups but changes no layout.
     */
    void switch_child_view(int childViewID)
    {
    	try {
    		     
        		mainApp.lastChildID = childViewID;
        		
            	// close popups
            	tv.closePopups();
            	av.closePopups();
            	
            	if (popupWindow != null && popupWindow.isShowing())
            		popupWindow.dismiss();
            	
    			switch (childViewID)
    		    {
    		    	case 0:
    		    			// Size and visibility change together: zero-size params take the
    		    			// hidden tabs out of the layout, and INVISIBLE stops them drawing.
    		    			tab_client1_layout_view.setLayoutParams(lFull);
    				    	tab_client2_layout_view.setLayoutParams(lZero);
    				    	tab_client3_layout_view.setLayoutParams(lZero);
    				    	
    				    	tab_client2_layout_view.setVisibility(View.INVISIBLE);
    				    	tab_client3_layout_view.setVisibility(View.INVISIBLE);
    				    	tab_client1_layout_view.setVisibility(View.VISIBLE);
    	            		
    				    	// Inactive tab labels are grey-blue (152,170,185) and the active one
    				    	// is near white (250,250,250).
    				    	btnAlerts.setTextColor(Color.rgb(152, 170, 185));
    				    	btnStats.setTextColor(Color.rgb(152, 170, 185));
    				    	btnTasks.setTextColor(Color.rgb(250,250,250));
    				    	
    				    	// Only the shown tab is active. The stats view is deactivated and the
    				    	// alerts view is notified that it is hidden.
    				    	tv.active();
    				    	sv.deactive();
    				    	av.onHide();
    	            		
    	            		break;
    	            		
    		    	case 1:
    		    			tab_client1_layout_view.setLayoutParams(lZero);
    		    			tab_client2_layout_view.setLayoutParams(lFull);
    		    			tab_client3_layout_view.setLayoutParams(lZero);
    		    			
    		    			tab_client1_layout_view.setVisibility(View.INVISIBLE);
    		    			tab_client3_layout_view.setVisibility(View.INVISIBLE);
    		    			tab_client2_layout_view.setVisibility(View.VISIBLE);
    		    		
    		    			btnTasks.setTextColor(Color.rgb(152, 170, 185));
    		    			btnStats.setTextColor(Color.rgb(152, 170, 185));
    		    			btnAlerts.setTextColor(Color.rgb(250,250,250));
    		    			
    		    			av.active();
    		    			tv.onHide();
    		    			sv.deactive();
    	            		
    	            		break;
    	            		
    		    	case 2:
    		    			tab_client1_layout_view.setLayoutParams(lZero);
    		    			tab_client2_layout_view.setLayoutParams(lZero);
    		    			tab_client3_layout_view.setLayoutParams(lFull);
    		    			
    		    			tab_client1_layout_view.setVisibility(View.INVISIBLE);
    		    			tab_client2_layout_view.setVisibility(View.INVISIBLE);
    		    			tab_client3_layout_view.setVisibility(View.VISIBLE);
    		    			
    		    			btnTasks.setTextColor(Color.rgb(152, 170, 185));
    		    			btnAlerts.setTextColor(Color.rgb(152, 170, 185));
    		    			btnStats.setTextColor(Color.rgb(250,250,250));
    		    			sv.active();
    		    			tv.onHide();
    		    			av.onHide();
    	            		
    	            		break;
    		    	
    		    } 		
    			
    	} catch (Exception e) {
    		e.printStackTrace();
    	}
    }
  
    @Override
    protected void onResume() 
    {
        super.onResume();
        
        try {
        	// The bulk queues are advanced before the tabs are reactivated, because each step may
        	// start another activity or force-stop an app.
        	check_pending_bulk_uninstall();
        	check_pending_bulk_force_stop();
        	tv.active();
        	av.active();
        	// onPause stopped the Stats timer; it runs again when that tab is the one shown
        	if (mainApp.lastChildID == 2)
        		sv.active();
        	
        } catch (Exception e) {
        	
        }
    }
    
    @Override
    protected void onPause()
    {
    	try {
    		// Stopping the stats view while paused matches onResume, which reactivates it only
    		// when lastChildID is 2.
    		sv.deactive();
    	} catch (Exception e) {
    		
    	}    
    	
    	super.onPause();
    }
    
    
    @Override
    public void onClick(View v)
    {
    	// A single listener handles the tab buttons, the menu button, menu item ids, the ad close
    	// button and the buy popup controls, dispatched by view id.
    	int v_id =  v.getId();
    	
    	if (v_id == R.id.buttonTasks)
    	{
    		switch_child_view(0);
    		av.onHide();
    	}
    	else if (v_id == R.id.buttonAlerts)
    	{
    		switch_child_view(1);
    		tv.onHide();
    	}
    	else if (v_id == R.id.buttonStats)
    	{
    		tv.onHide();
    		av.onHide();
    		switch_child_view(2);
    	}
    	else if (v_id == R.id.menuButton)
    	{
    		tv.onHide();
    		av.onHide();
    		showMenu();
    	}
    	else if (v_id == R.id.Uninstall ||
    			 v_id == R.id.WL        ||
    			 v_id == R.id.BL        ||
    			 v_id == R.id.Settings  ||
    			 v_id == R.id.About     ||
    			 v_id == R.id.Upgrade   ||
    			 v_id == R.id.Rate
    			)
    	{
    		handle_menu_clicks(v.getId());
    	}
    	
    	else if (v_id == R.id.btncloseEmbdAd)
    	{
    		closeNag();
    	}
    	else if (v_id == R.id.closeNagPopup)
    	{
    		if (buypopup != null && buypopup.isShowing())
    			buypopup.dismiss(); 		
    	}
    	else if (v_id == R.id.goGooglePlay ||
    			 v_id == R.id.bpRL || v_id == R.id.bl_l4 || v_id == 5
    			)
    	{
    		
			// Every upgrade trigger first closes the buy popup if it is showing and then calls
			// goUpgrade(true).
			if (buypopup != null && buypopup.isShowing())
				buypopup.dismiss();        	
    		
    		mainApp.goUpgrade(true);
    	}

    	else
    	{
    		// Any other id closes the settings popup if it is showing.
    		if ((popupWindow != null && popupWindow.isShowing()))
    		{
    			popupWindow.dismiss();
    		}
    	}
    }
    
    /**
     * Hides the bl_l4 strip by giving it 0x0 params and INVISIBLE, the same way hidden tabs are
     * collapsed.
     */
    void closeNag()
    {
    	LinearLayout line = (LinearLayout) findViewById(R.id.bl_l4);
    	line.setLayoutParams(new LinearLayout.LayoutParams(0,0));
 	   	line.setVisibility(View.INVISIBLE);
    }
    
    /**
     * unregisterReceiver throws when the receiver is not registered. The exception is swallowed so
     * this can be called either way.
     */
    void deregister()
    {
    	try {
    			unregisterReceiver(mReceiver);    		
    	}catch (Exception e){}

    }
    
    
    /**
     * Works as a toggle: a showing menu is closed, otherwise a new SettingsPopupWindow is built
     * each time. The layout it uses depends on mainApp.registered, and it drops down from the menu
     * button at menuposx and menuposy.
     */
    void showMenu()
    {
    	if ((popupWindow != null && popupWindow.isShowing()))
    	{
    		popupWindow.dismiss();
    	}
    	else if (popupWindow == null || !popupWindow.isShowing())
    	{
	    		LayoutInflater layoutInflater = (LayoutInflater) mainApp.getSystemService(LAYOUT_INFLATER_SERVICE);
	
	    		View popupView;
	    		
	    		if (mainApp.registered)
	    			popupView  =  layoutInflater.inflate(R.layout.reg_popup, null);  
	    		else
	    			popupView  =  layoutInflater.inflate(R.layout.popup, null);    			
	    		
	    	 
	    		popupWindow = new SettingsPopupWindow( this, mainApp, this, popupView, mainApp.menuPopupWidth, mainApp.menuPopupHeight );
	    	 
    			popupWindow.showAsDropDown(btnOpenPopup, mainApp.menuposx, mainApp.menuposy);	    		
    	} 

    }
    
    
    /**
     * Works as a toggle like showMenu, but the buy popup is placed at the left edge relative to
     * btnAlerts and reuses the menu popup's size.
     */
    void showBuyPopup()
    {
    	try {
    		
    		    if (buypopup != null && buypopup.isShowing())
    		    	buypopup.dismiss();
    		    else if (buypopup == null || !buypopup.isShowing())
    	    	{
    		    		LayoutInflater layoutInflater = (LayoutInflater) mainApp.getSystemService(LAYOUT_INFLATER_SERVICE);
    		
    		    		View popupView  =  layoutInflater.inflate(R.layout.popup_buy, null);    			
    		    		buypopup = new BuyPopup( this, mainApp, this, popupView, mainApp.menuPopupWidth, mainApp.menuPopupHeight );
    		    		buypopup.showAtLocation(btnAlerts, Gravity.LEFT, 0, 0);
    	    	}
    		
    	} catch (Exception e) {
    		
    	}
    }
    
    // Controls Menu options

    void handle_menu_clicks(int v_id)
    {
    	if ( v_id == R.id.Uninstall)
        {
        	// Removing "alert_view" from this activity's intent keeps a later re-read from
        	// reopening the alerts tab.
        	getIntent().removeExtra("alert_view");
			Intent intent = new Intent(this, UninstallActivity.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(intent);				 
			popupWindow.dismiss();
          }
         else if (v_id == R.id.WL)
         {
			Intent intent = new Intent(this, BlacklistActivity.class);
			// The same BlacklistActivity serves both lists; "Type" 1 opens it from the WL item and
			// 2 from the BL item.
			intent.putExtra("Type",  1);	 
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			startActivity(intent);

			popupWindow.dismiss();
         }
         else if (v_id == R.id.BL)
         {
			Intent intent = new Intent(this, BlacklistActivity.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			intent.putExtra("Type",  2);				 
			startActivity(intent);

			popupWindow.dismiss();
         }
         else if (v_id == R.id.About)
         {
			Intent intent = new Intent(this, AboutActivity.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			startActivity(intent);
			popupWindow.dismiss();
         }         
         else if (v_id == R.id.Settings)
         {
			Intent intent = new Intent(this, SettingsActivity.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			startActivity(intent);
			popupWindow.dismiss();
         }
         else if (v_id == R.id.Upgrade)
         {
           	 mainApp.goUpgrade(true);
           	 popupWindow.dismiss();
         }
         else if (v_id == R.id.Rate)
         {
           	 mainApp.goRate();
           	 popupWindow.dismiss();
         }    	
    }
    
	/**
	 * The menu key hides the tab views' state and toggles the menu; back goes through
	 * onBackPressed. It returns false for every key.
	 */
	@Override
	public boolean onKeyDown(int keycode, KeyEvent e) 
	{
	    switch(keycode) 
	    {
	        case KeyEvent.KEYCODE_MENU:
	        	tv.onHide();
	    		av.onHide();
	            showMenu();
	            break;
	            
	        case KeyEvent.KEYCODE_BACK:
	        	onBackPressed();
	        	break;
	    }

	    return false;
	}
	  

	/**
	 * Back closes things in order: the buy popup, then the settings popup, then lets the tasks
	 * view handle it, and the activity's default back runs only when tv.onBackPressed returns
	 * false.
	 */
	@Override
	public void onBackPressed()
	{
		if (buypopup != null && buypopup.isShowing())
		{
			buypopup.dismiss();
		        			
		} else if (popupWindow != null && popupWindow.isShowing())
		{
			popupWindow.dismiss();
			
		} else if ( !tv.onBackPressed())
		{
			super.onBackPressed();
		}
	}
	
}
