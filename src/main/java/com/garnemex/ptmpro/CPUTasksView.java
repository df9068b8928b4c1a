/*
 * Shows the running apps held in mainApp.AppInfo_data as a list and lets the user select rows,
 * sort by four keys, and kill, boost, force-stop or uninstall packages. init inflates the layout,
 * creates one shared click listener for rows and buttons, and applies the saved sort mode. update
 * reloads the list from the newest numerically named file in the app's files directory, which
 * holds an Integer count followed by that many serialized AppInfo objects. Selection is kept both
 * in each AppInfo.selected and as keys of the mainApp.sl map, and a reload restores the flag from
 * that map. A long press opens a popup whose chosen action comes back as a message to myHandler.
 */
package com.garnemex.ptmpro;

import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.AsyncTask.Status;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemLongClickListener;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Toast;

import com.google.ads.AdRequest;
import com.google.ads.AdView;

import java.io.File;
import java.io.FileInputStream;
import java.io.ObjectInputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

public class CPUTasksView implements OnItemClickListener, OnItemLongClickListener, OnScrollListener {

	PDMainActivity parentActivity;
	MainAppClass mainApp;
	public View thisView; 
	View parentView;
	/**
	 * Picks the order used by sort_list: 0 CPU, 1 Mem, 2 startTime, 3 wls_ttlocked, 4 leaves the
	 * order as is. It is also the index of the button that press_button highlights.
	 */
	int sort_mode;
	ListView runningAppsListView;
	Cursor listCursor;
	Cursor listCursor_new;
	AppAdapter adapter;
	/**
	 * While true, update skips its reload. Sort and kill actions set it before they start and
	 * clear it when they finish.
	 */
	boolean no_update=false;
	int view_layout_res_id, row_layout_res_id; 
	Runnable array_update_runnable;
	Handler blwlh;
	/**
	 * Shared by the row checkbox views, the row view and every bottom and sort button. Both list
	 * adapters receive it, so setOnClickHandler must run before init_list_view and
	 * init_bottom_buttons.
	 */
	OnClickListener ocl;
	
	Handler peroidic_message_handler;
	AdView adView;
	AdRequest adRequest;
	boolean isShowing=false;
	Runnable peroidic_message_runnable;
	BLWLOptionSetPopupWindow blwlpopupWindow;
	MyAsyncTask matk;
	/**
	 * Number of the last data file read by either task. When the newest file still has this
	 * number, the reload returns an empty list and the rows stay unchanged, so each file is
	 * applied only once.
	 */
	long lastFileNum;
	boolean updated;
	
	/**
	 * Detaches the adapter from its data and cancels an unfinished async task. An exception at any
	 * step skips the remaining steps and is only printed.
	 */
	public void deinit()
	{
		try {
			adapter.notifyDataSetInvalidated();
			adapter.data=null;

			if(matk!=null)
				if(matk.getStatus() != Status.FINISHED)  
				   matk.cancel(true);  
			runningAppsListView.removeAllViewsInLayout();
			
		} catch (Exception e) {
			e.printStackTrace();
		}
			
	}
	
	/**
	 * Only stores references. Nothing is inflated or wired until init runs.
	 */
	public CPUTasksView(PDMainActivity _parentActivity, MainAppClass mapp,AdView _adV, int view_layout_id,int row_layout_id,View _parentView)
	{
		blwlpopupWindow=null;
		matk=null;
		lastFileNum=0;
		updated=false;
		adView=_adV;
		parentActivity=_parentActivity;
		mainApp=mapp;
		parentView=_parentView;
		view_layout_res_id=view_layout_id;
		row_layout_res_id=row_layout_id;
	}
	
	/**
	 * The order matters: the listener exists before the list and buttons take it, and sort_mode is
	 * read from mainApp.tasks_sort_mode before press_button and sort_list, so the highlighted
	 * button and the row order both match the saved mode. Errors are printed and rethrown to the
	 * caller.
	 */
	public View init() throws Exception
	{
		try {
			 LayoutInflater inflater = (LayoutInflater) parentActivity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		     // With attachToRoot set to true, inflate returns the root, so thisView is parentView
		     // itself and the later findViewById calls search the parent's whole tree.
		     thisView = inflater.inflate(view_layout_res_id, (ViewGroup) parentView, true);
		     setOnClickHandler();
		    init_list_view();
			init_bottom_buttons();
			sort_mode=mainApp.tasks_sort_mode;
			press_button();
			sort_list();
		} catch (Exception e) {
			e.printStackTrace();
			throw e;
		}
		
		return thisView;
	}
	
	/**
	 * Runs only for unregistered users. adView is moved into LayoutAD only when it already sits in
	 * another parent, and an ad request is loaded either way.
	 */
	private void load_ad_info()
	{
		if(!mainApp.registered)
		{
		try {
			LinearLayout layout = (LinearLayout)thisView.findViewById(R.id.LayoutAD);
			if(adView.getParent()!=null)
			{
				 ((ViewGroup)adView.getParent()).removeView(adView);
				 layout.addView(adView); 
			}
			
			AdRequest adRequest = new AdRequest();
				adView.loadAd(adRequest);
		} catch (Exception e) {
			e.printStackTrace();
		}
		}
		
	}
	
	
	/**
	 * Builds two adapters over the same row layout: a real one over the shared
	 * mainApp.AppInfo_data and a placeholder over a one-row local list. Which one is attached
	 * depends on whether the shared list already has data.
	 */
	void init_list_view()
	{
		try {
		  runningAppsListView = (ListView) thisView.findViewById(R.id.tasksListView);
		  
		  
		  ArrayList<AppInfo> dummyAppInfo_data = new ArrayList<AppInfo>();
			 
			int layout=R.layout.lvrow;
			runningAppsListView.setVerticalFadingEdgeEnabled(false);
			adapter=new AppAdapter(parentActivity,layout, mainApp, mainApp.AppInfo_data,ocl,true,true,true,true,true,true,false,false);
			AppAdapter dummyA=new AppAdapter(parentActivity,layout, mainApp, dummyAppInfo_data,ocl,true,true,true,true,true,true,false,false);
			// placeholder row shown until the first list of running apps arrives
			AppInfo ai=new AppInfo(R.drawable.waiting, "Please Wait, ", "Monitoring Running Apps...") ;
			ai.imp= 123456;
			dummyAppInfo_data.add(ai);
			
			// With no data yet the placeholder adapter is shown. MySyncTask.onPostExecute later
			// calls setAdapter with the real adapter on its first successful reload.
			if(mainApp.AppInfo_data.size()<1)
			{
				 runningAppsListView.setAdapter(dummyA);
				 dummyA.notifyDataSetChanged();
			}
			else
			{
				runningAppsListView.setAdapter(adapter);
				adapter.notifyDataSetChanged();
			}
			
			runningAppsListView.setOnItemClickListener(this);
			runningAppsListView.setOnItemLongClickListener(this);
			runningAppsListView.setOnScrollListener(this);	
			runningAppsListView.setLongClickable(true);
			press_button();
		} catch (Exception e1) {
			e1.printStackTrace();
		}
		
	}
	
	/**
	 * Every button uses the shared listener, which tells them apart by view id.
	 */
	private void init_bottom_buttons() {
		
		try {
			Button b=(Button)thisView.findViewById(R.id.buttonForceStop);
			b.setOnClickListener(	ocl );
			b.setTypeface(mainApp.tf);
			b.setBackgroundColor(Color.rgb(62, 190, 225));
			   
			
			b=(Button)thisView.findViewById(R.id.buttonKill);
			b.setOnClickListener(ocl );
			b.setTypeface(mainApp.tf);
			b.setBackgroundColor(Color.rgb(98,193,74));
			
			b=(Button)thisView.findViewById(R.id.buttonBoost);
			b.setOnClickListener(ocl);
			b.setTypeface(mainApp.tf);
			b.setBackgroundColor(Color.rgb(98,93,174));
		    
			
		b=(Button)thisView.findViewById(R.id.goPro);
		b.setOnClickListener(ocl);
		b.setTypeface(mainApp.tf);
		b.setBackgroundColor(Color.rgb(253, 125, 110));
		
		
			// Setting the width and height to zero collapses the button so it takes no room in the
			// row, which INVISIBLE alone would not do.
			if(mainApp.registered)
			{
				// hide the upgrade button completely for registered users
				b.setVisibility(View.INVISIBLE);
				LinearLayout.LayoutParams lp=new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT, 0);
				lp.height=0;
				lp.width=0;
				b.setLayoutParams(lp);
			}
		
			b=(Button)thisView.findViewById(R.id.buttonSortCPU);	
		    b.setOnClickListener(ocl);    
		    
		    b=(Button)thisView.findViewById(R.id.buttonSortMem);	
		    b.setOnClickListener(ocl);    
		   
		    b=(Button)thisView.findViewById(R.id.buttonSortStartTime);	
		    b.setOnClickListener(ocl);    
			    
		    b=(Button)thisView.findViewById(R.id.buttonSortWLTime);	
		    b.setOnClickListener(ocl);    
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		
	}
	
	/**
	 * Shows a borderless, transparent dialog whose six buttons all just dismiss it. Each button
	 * gets the condensed font loaded from assets.
	 */
	void test_dialog()
	{
		final Dialog dialog = new Dialog(parentActivity);
		try {
			dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.popup);
		 Typeface tf=Typeface.createFromAsset(parentActivity.getAssets(),"fonts/robotocondensed.ttf");
		 Integer ids[]={R.id.Buy,R.id.Settings,R.id.Uninstall,R.id.WL,R.id.BL,R.id.About};
		 for(int i=0;i<ids.length;i++)
		 {
	     Button b=(Button)dialog.findViewById(ids[i]);
		 b.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					dialog.dismiss();
				}
			});
		 b.setTypeface(tf);
		 b.setTextSize(15);
		 b.setTextColor(Color.BLACK);
		 }
		
	     dialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
		 dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
	     dialog.show();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Called when the view becomes visible. It loads the ad, marks the view as showing and redraws
	 * the rows.
	 */
	public void active()
	{
		load_ad_info();
		 isShowing=true;
		 adapter.notifyDataSetChanged();
	}
	
	void setOnClickHandler()
	{
	ocl=new OnClickListener()
		{
			@Override
			public void onClick(View v) {
				int v_id=v.getId();
				// Toggles one row. The view's tag must be an AppInfoWrapper. A key in sl means the
				// package is selected, and its Integer value is always 1.
				if(v_id == R.id.chkButton || v_id == R.id.lvrow_chkButton || v_id == R.id.lRV)
				{
			    	AppInfoWrapper aiw=(AppInfoWrapper)v.getTag();
			        if(aiw.ai.selected)
			        	aiw.ai.selected=false;
			        else
			        	aiw.ai.selected=true;
				    
			        if(aiw.ai.selected)
				    {
				    	Integer value=mainApp.sl.get(aiw.ai.pkgName);
				    	if(value==null)
				    		mainApp.sl.put(aiw.ai.pkgName, new Integer(1));
				    }
				    else
				    {
				    	Integer value=mainApp.sl.get(aiw.ai.pkgName);
				    	if(value!=null)
				    		mainApp.sl.remove(aiw.ai.pkgName);
				    }
				    adapter.notifyDataSetChanged();
				}
	    		else
	    		if(v_id == R.id.goPro)
	    		{
	    			mainApp.goUpgrade(true);
	    		}
	    		else if(v_id == R.id.buttonSortCPU)
	    	    {
	    	    	 // Each sort button follows the same steps: set the mode, sort, highlight its
	    	    	 // button, and store the mode in mainApp.tasks_sort_mode so the next init
	    	    	 // restores it.
	    	    	 no_update = true;
	    	    	
	    	    	 sort_mode=0;
	    	         sort_list();
	    	         press_button();
	    	         mainApp.tasks_sort_mode=sort_mode;
	    	         adapter.notifyDataSetChanged();
	    	         
	    	         no_update = false;
	    	    }
				else if(v_id == R.id.buttonSortMem)
	    	    {
					 no_update = true;
	    			
	    	    	 	sort_mode=1;
	    	         sort_list();
	    	         press_button();
	    	         mainApp.tasks_sort_mode=sort_mode;
	    	         adapter.notifyDataSetChanged();
	    	         
	    	         no_update = false;
	    	    }
				else if(v_id == R.id.buttonSortStartTime)
	    	    {
					 no_update = true;
	    			
	    	    	  sort_mode=2;
	    	         sort_list();
	    	         press_button();
	    	         mainApp.tasks_sort_mode=sort_mode;
	    	         adapter.notifyDataSetChanged();
	    	         
	    	         no_update = false;
	    	    }
				else if(v_id == R.id.buttonSortWLTime)
	    	    {
					 no_update = true;
	    			
	    	          sort_mode=3;
	    	         sort_list();
	    	         press_button();
	    	         mainApp.tasks_sort_mode=sort_mode;
	    	         adapter.notifyDataSetChanged();
	    	         
	    	         no_update = false;
	    	    }
	    		else if(v_id == R.id.buttonForceStop)
	        	{
	        		
	    			// Gathers the selected package names in list order. The counter is reset to 0
	    			// and the pending flag is set before the first package is started here, so
	    			// ctrBulkForceStop then points at the next package.
	    			mainApp.ForceStopPkgList.clear();
	        		
	        		for(int i=0;i<mainApp.AppInfo_data.size();i++)
	        		{
	        			  AppInfo ai = mainApp.AppInfo_data.get(i);
	        			  if(ai.selected)
	    			        mainApp.ForceStopPkgList.add(ai.pkgName);
	        		}
	 
	        		
	        		mainApp.pendingBulkForceStop=true;
	        		mainApp.ctrBulkForceStop=0;
	        		
	        		
	        		// force stop the first package; the rest are handled as a pending bulk operation
	        		if(mainApp.ForceStopPkgList.size()>0)
	        		{
	        		String pkg=mainApp.ForceStopPkgList.get(mainApp.ctrBulkForceStop);
	        		mainApp.ctrBulkForceStop++;
	        		
	        		parentActivity.deregister();
	        		mainApp.stm.forceStop(parentActivity,pkg);
	        		}
	        		
	        		return;
	        	}
				else if(v_id == R.id.buttonKill)
	        	{
	        		// Kill always removes the package from sl, even when the kill fails. A killed
	        		// row is marked, stamped with the current time and queued for removal, while a
	        		// row that could not be killed is only deselected.
	        		no_update = true;
	        	try {
					// The array is sized to the whole list, so every selected row could be recorded.
					int[] items_to_del=new int[mainApp.AppInfo_data.size()];
					int ctr=0;
					
					ArrayList<String> killed=new ArrayList<String>();
					ArrayList<String> notkilled=new ArrayList<String>();
		    		for(int i=0;i<mainApp.AppInfo_data.size();i++)
	        		{
	        			  AppInfo ai = mainApp.AppInfo_data.get(i);
	        			  if(ai.selected)
	        			  {
	        			     	mainApp.sl.remove(ai.pkgName);
	        			     	if(mainApp.stm.killProcesses(parentActivity,ai.pkgName,ai.imp))
		        			     		{
	        			     		    ai.killed=true;
	        			     			ai.startTime=System.currentTimeMillis();
	        			     			items_to_del[ctr++]=i;
	        			     			killed.add(ai.title);
		        			     		}
	        			     	else
	        			     		{
	        			     			notkilled.add(ai.title);
	        			     			ai.selected=false;
	        			     		}
	        			  }
	        			
	        		}
		    		// indices shift down by one for every row already removed
		    		for(int i=0;i<ctr;i++)
		    		{
		    			// Works because items_to_del is in ascending order. For example, with rows
		    			// 2 and 5 killed, the first removal takes index 2 and the second takes
		    			// 5-1=4, which is the former row 5.
		    			int pos=items_to_del[i]-i;
      				   mainApp.AppInfo_data.remove(pos);
		    		}
		    		
		    		
		    		// The toast HTML has a Killed section and a Not Killed section, and each
		    		// appears only when its list is non-empty. If neither has entries, no toast is
		    		// shown.
		    		String cmb_str="";
		    		
		    		if(killed.size()>0)
		    			cmb_str="<big><b style=\"color:red\">Killed</b></big><hr><ol>";
		    			
		    		for(int i=0;i<killed.size();i++)
		    		{
		    			cmb_str+="<br><li>"+killed.get(i)+"</li>";
		    		}
		    		
		    		if(killed.size()>0)
		    			cmb_str+="</ol><br>";
		    		
		    		
		    		if(notkilled.size()>0)
		    			cmb_str+="<big><b style=\"color:red\">Not Killed</b></big><hr><ol>";
		    		    
		    		for(int i=0;i<notkilled.size();i++)
		    		{
		    			cmb_str+="<br><li>"+notkilled.get(i)+"</li>";
		    		}
		    		
		    		if(cmb_str.length()>0)
		    			Toast.makeText(mainApp, Html.fromHtml(cmb_str), Toast.LENGTH_SHORT).show();
		    		
		    		
		    		
					// Clearing sl matches the row flags: killed rows are gone and failed rows were
					// deselected.
					mainApp.sl.clear();
					adapter.notifyDataSetChanged();
	        	} catch (Exception e) {
					e.printStackTrace();
				}
	    		no_update = false;
	        	}
				else if(v_id == R.id.buttonBoost)
	        	{
	        		    // show() does not wait for an answer, so no_update is cleared before the
	        		    // user presses a button. The kill work runs later in the positive-button
	        		    // callback.
	        		    no_update = true;
	        		    
	        		    LayoutInflater inflater = parentActivity.getLayoutInflater();
	        		    View vwib=inflater.inflate(R.layout.instaboost, null);
	        		    
	        			 new AlertDialog.Builder(parentActivity)
	        				 
	        			    .setView(vwib)
	        			    .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
	        		        public void onClick(DialogInterface dialog, int whichButton) {
	        		        	try {
	        		              // Sums Mem over the processes that were killed. Rows are chosen
	        		              // by importance alone; the user's selection is not consulted.
	        		              double rm=0;
	        		              
	        		              int[] items_to_del=new int[mainApp.AppInfo_data.size()];
	        		  			  int ctr=0;
	        		  			
	        		  			  ArrayList<String> killed=new ArrayList<String>();
	        		  			  ArrayList<String> notkilled=new ArrayList<String>();
	        		  			  
	        		  			  // kill only processes with importance 400 or 300
	        		  	    	 for(int i=0;i<mainApp.AppInfo_data.size();i++)
	        		        		{
	        		        			  AppInfo ai = mainApp.AppInfo_data.get(i);
	        		        			  
	        		        			  if(ai.imp == ActivityManager.RunningAppProcessInfo.IMPORTANCE_BACKGROUND || ai.imp == ActivityManager.RunningAppProcessInfo.IMPORTANCE_SERVICE)
	        		        			  {
	        		        			      if(mainApp.stm.killProcesses(parentActivity,ai.pkgName,ai.imp))
	        		        			      {
	        		        			     		    ai.killed=true;
	        		        			     			ai.startTime=System.currentTimeMillis();
	        		        			     			items_to_del[ctr++]=i;
	        		        			     			killed.add(ai.title);
	        		        			     		    rm+=ai.Mem;
	        		        			      }
	        		        			     	else
	        		        			     		{
	        		        			     			notkilled.add(ai.title);
	        		        			     			ai.selected=false;
	        		        			     		}
	        		        			  }	        			     	
	        		        		}
	        		  	    	 
	        		  	    	 for(int i=0;i<ctr;i++)
	        			    		{
	        			    			int pos=items_to_del[i]-i;
	              				   mainApp.AppInfo_data.remove(pos);
	        			    		}
	        		  	    	 
	        		  	    	// Dividing by 1024 and truncating gives the MB figure. For
	        		  	    	// example, a total of 81920 gives 80, and 512 gives 0.5, which
	        		  	    	// passes rm>0 and shows "0 MB". A total of 0 shows no toast.
	        		  	    	rm/=1024.0;
	        		  	    	int rmi=(int)rm;
	        		  			String cmb_str="<h1>System Boosted !!!!!!</h1> <br> RAM Cleared: "+ String.valueOf(rmi) + " MB";
	        		  			if(rm>0.0)
	        		  				Toast.makeText(mainApp, Html.fromHtml(cmb_str), Toast.LENGTH_LONG).show();
	        		  			
	        					mainApp.sl.clear();
	        					adapter.notifyDataSetChanged();
	        					
	        				} catch (Exception e) {
	        					e.printStackTrace();
	        				}
	        		        	
	        		        	
	        		        }
	        		    }).setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener() {

	        		        public void onClick(DialogInterface dialog, int whichButton) {

	        		            /* User clicked Cancel */

	        		        }
	        		    })
	        		    .show();
	        		    
	        		    no_update = false;
	        	}
				else if(v_id == R.id.buttonUninstall)
	        	{
					  
					  // Follows the same pattern as force stop: collect the selected packages,
					  // reset ctrBulkUininstall, set the pending flag, and start only the first
					  // uninstall.
					  mainApp.uninstallPkgList.clear();
		    	 for(int i=0;i<mainApp.AppInfo_data.size();i++)
		        		{
		        			  AppInfo ai = mainApp.AppInfo_data.get(i);
		        			  if(ai.selected)
		    			      mainApp.uninstallPkgList.add(ai.pkgName);
		        			 

		        		}
		    	
		    	
		    	 mainApp.pendingBulkUninstall=true;
		    	 mainApp.ctrBulkUininstall=0;
		    	
		    	 // uninstall the first package; the rest are handled as a pending bulk operation
		    	 if(mainApp.uninstallPkgList.size()>0)
		    	 {
			    	String pkg=mainApp.uninstallPkgList.get(mainApp.ctrBulkUininstall);
			    	mainApp.ctrBulkUininstall++;
			    	parentActivity.deregister();
			    	mainApp.stm.uninstallApp(parentActivity,pkg);
		    	}
		    	 
		    	 return;
	        	}
				
			}
				
			
		};
	}
	
	/**
	 * Same toggle as the row branch of the shared listener, run when the whole row is tapped. The
	 * row view's tag must be an AppInfoWrapper.
	 */
	public void onItemClick(AdapterView<?> parent, View view, int pos, long id) {
		AppInfoWrapper aiw=(AppInfoWrapper) (view.getTag());
		
		
		if(aiw.ai.selected)
			aiw.ai.selected=false;
		else
			aiw.ai.selected=true;
	    
	    if(aiw.ai.selected)
	    {
	    	Integer value=mainApp.sl.get(aiw.ai.pkgName);
	    	if(value==null)
	    		mainApp.sl.put(aiw.ai.pkgName, new Integer(1));
	    }
	    else
	    {
	    	Integer value=mainApp.sl.get(aiw.ai.pkgName);
	    	if(value!=null)
	    		mainApp.sl.remove(aiw.ai.pkgName);
	    }
	    adapter.notifyDataSetChanged();
	}

	/**
	 * Adds adView to LayoutAD without checking for an existing parent and loads the adRequest
	 * field.
	 */
	void init_admob()
	{
		LinearLayout layout = (LinearLayout)thisView.findViewById(R.id.LayoutAD);
		
		layout.addView(adView);
		
		 adView.loadAd(adRequest);
	}
	
	/**
	 * Sorts the shared list in place. Any exception thrown during sorting is swallowed without
	 * output, and an unknown mode leaves the order unchanged.
	 */
	public void sort_list() {
    	try {
    		switch(sort_mode)
    		  {
    	    	case 0:
    	    		Collections.sort(mainApp.AppInfo_data,new CPUComparator());
    	    		break;
    	    	case 1:
    	    		Collections.sort(mainApp.AppInfo_data,new MemComparator());
    	    		break;
    	    	case 2:
    	    		Collections.sort(mainApp.AppInfo_data,new TimeComparator());
    	    		break;
    	    	case 3:	
    	    		Collections.sort(mainApp.AppInfo_data,new WLTimeComparator());
    	    		break;
    	    	case 4:
    	    		break;
    			}
		} catch (Exception e) {
		}
	}
    
    /**
     * The array order must match the sort_mode values 0 to 3. Mode 4 leaves all four buttons in
     * the dim colour.
     */
    public void press_button() {
		
		Button b0=(Button)thisView.findViewById(R.id.buttonSortCPU);
	    Button b1=(Button)thisView.findViewById(R.id.buttonSortMem);
	    Button b2=(Button)thisView.findViewById(R.id.buttonSortStartTime);
	    Button b3=(Button)thisView.findViewById(R.id.buttonSortWLTime);

		Button barr[]={b0,b1,b2,b3};
  	  
  	   // highlight the button of the active sort mode
  	   for(int i=0;i<barr.length;i++)
  	   {
  		  if(i==sort_mode)
  	      {
  	        barr[i].setTextColor(Color.WHITE);
  	      }
  			else
  			{
  				barr[i].setTextColor(Color.rgb(152,170,185));
  			}
  	   }
	}


	/**
	 * Puts the highest CpuPerct first. For example, 12.5 sorts before 3.0.
	 */
	class CPUComparator implements Comparator<AppInfo>
    {

		@Override
		public int compare(AppInfo lhs, AppInfo rhs) {
			
			 return Double.compare(rhs.CpuPerct, lhs.CpuPerct);
		}
    }
    
    /**
     * Puts the larger Mem first by casting the difference rhs minus lhs to int.
     */
    class MemComparator implements Comparator<AppInfo>
    {

		@Override
		public int compare(AppInfo lhs, AppInfo rhs) {
			 return (int)(rhs.Mem-lhs.Mem);
		}
    }
    
    /**
     * Puts the larger wls_ttlocked first, compared the same way as Mem.
     */
    class WLTimeComparator implements Comparator<AppInfo>
    {

		@Override
		public int compare(AppInfo lhs, AppInfo rhs) {
			
			 return (int)(rhs.wls_ttlocked-lhs.wls_ttlocked);
		}
    }
    
    /**
     * Puts the latest startTime first, so the most recently started apps head the list.
     */
    class TimeComparator implements Comparator<AppInfo>
    {

		@Override
		public int compare(AppInfo lhs, AppInfo rhs) {
			
			 return (int)(rhs.startTime-lhs.startTime);
		}
    }
  
	 /**
	  * Set by update and by a long press, and cleared only by the default branch of myHandler
	  * before it calls update.
	  */
	 boolean popupActive=false;
	 
	 void init_periodic_task()
	 {
		 peroidic_message_runnable = new Runnable() {
				
				public void run() {
					
					parentActivity.runOnUiThread(new Runnable(){
					    
					    public void run() {
			}
	        });
		}
	};
	 }
	
	public void update()
	{
		
		
		popupActive=true;
		if(!popupActive)
		if(matk==null || matk!=null && matk.getStatus()!= Status.RUNNING && matk.getStatus()!=Status.PENDING)
		{
		matk=new MyAsyncTask();
    	if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.HONEYCOMB)
		{  
			matk.execute("XXYY");
		}
		else  
			matk.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, "XX");
		}
		
		// The item click listeners are removed during the reload so taps cannot reach rows while
		// the shared list is being replaced. They are restored afterwards.
		if(!no_update)
		{
			runningAppsListView.setOnItemClickListener(null);
		    runningAppsListView.setOnItemLongClickListener(null);

		    	MySyncTask t=new MySyncTask();
				// doInBackground is called directly here, so the file is read on the caller's
				// thread, which is normally the UI thread.
				ArrayList<AppInfo> ailist=t.doInBackground();
				t.onPostExecute(ailist);
			runningAppsListView.setOnItemClickListener(this);
		    runningAppsListView.setOnItemLongClickListener(this);
			}
	}
	
	
	/**
	 * Reads the newest data file on a pool thread and applies it in onPostExecute.
	 */
	class MyAsyncTask extends AsyncTask<String, String, ArrayList<AppInfo> >  
	  {
		
		@Override
		protected ArrayList<AppInfo> doInBackground(String... params) {
			// Within 10 s of the last applied update it returns null. For example, an update
			// applied 4000 ms ago gives null and nothing changes.
			if(System.currentTimeMillis()-mainApp.tvLastUpdateTime < 10000)
				return null;
		    ArrayList<AppInfo> arr_list= new ArrayList<AppInfo>();
		    
		     try {
		    	
				File f = new File(mainApp.getFilesDir(), "");
				String[] paths=f.list();
				ArrayList<String> delfiles=new ArrayList<String>();
				long n=0;
				 if(paths==null)
				     return arr_list;
				 
					// find the newest numbered file
					for(int i=0;i<paths.length;i++)
				{
                    try {
				    // Names that do not parse as a long throw, so they are skipped and never
				    // deleted. Only numeric names become candidates.
				    long fname=Long.valueOf(paths[i]);
				    if(fname>n)
				    	n=fname;
					
					delfiles.add(paths[i]);
                    } catch (Exception e) {
					}
				}
				
				// delete all numbered files except the newest one
				delfiles.remove(String.valueOf(n));
				String basepath=mainApp.getFilesDir().getPath();
				for(int i=0;i<delfiles.size();i++)
				{
					try {
						new File(basepath, delfiles.get(i)).delete();
					} catch (Exception e) {
					}
				}
				
				// Returns an empty list when there is nothing new or no numeric file exists.
				// onPostExecute needs at least one entry, so the current rows stay.
				if(n==lastFileNum)
					return arr_list;
				  
				lastFileNum=n;
				if(n<=0)
					return arr_list;
				File fp = new File(mainApp.getFilesDir(),String.valueOf(n));
				try (FileInputStream fos = new FileInputStream(fp);
			    ObjectInputStream os = new ObjectInputStream(fos)) {
			    // If reading fails partway, for example after 3 of 5 objects, the exception is
			    // caught below and the 3 objects already read are still returned.
			    int count = (Integer)os.readObject();
			    
			    for(int i=0;i<count;i++)
			    {
			    AppInfo ai = (AppInfo)os.readObject();
			    arr_list.add(ai);
			    }
			    }
			} catch (Exception e) {
				e.printStackTrace();
			}
			
			return arr_list;
		}
		
		@Override
		protected void onPostExecute(ArrayList<AppInfo> arr_list) {
		 try {
		// Cancellation is checked again between steps so a cancelled task stops before it touches
		// the shared list or the adapter.
		if(!isCancelled())
		if(arr_list !=null && arr_list.size()>0 )
		{
		  if(isCancelled())
			  return;
			
			mainApp.AppInfo_data.clear();
			for(int i=0;i<arr_list.size();i++)
				mainApp.AppInfo_data.add(arr_list.get(i));
			
			if(isCancelled())
				  return;
			
			sort_list();
				if(isCancelled())
					  return;
			// The redraw is skipped while the popup is open, but the next line still advances
			// tvLastUpdateTime because the if covers only the notify call.
			if((blwlpopupWindow !=null && blwlpopupWindow.isShowing()==false)
					||(blwlpopupWindow ==null)) 
			adapter.notifyDataSetChanged();
				mainApp.tvLastUpdateTime=System.currentTimeMillis();
		}
		 } catch (Exception e) {
		}
	}
		
	} 
	
	/**
	 * Does the same file read as MyAsyncTask but on the calling thread, and it deletes no older
	 * files.
	 */
	class MySyncTask  
	{
		public ArrayList<AppInfo> doInBackground() {
			if(System.currentTimeMillis()-mainApp.tvLastUpdateTime < 10000)
				return null;
		    ArrayList<AppInfo> arr_list= new ArrayList<AppInfo>();
		    
		     try {
		    	
				File f = new File(mainApp.getFilesDir(), "");
				String[] paths=f.list();
				ArrayList<String> delfiles=new ArrayList<String>();
				long n=0;
				 if(paths==null)
				     return arr_list;
				 
					// find the newest numbered file
					for(int i=0;i<paths.length;i++)
				{
					try {
				    long fname=Long.valueOf(paths[i]);
				    if(fname>n)
				    	n=fname;
				    
					delfiles.add(paths[i]);
					} catch (Exception e) {
					}
				}
				
				// lastFileNum is shared with MyAsyncTask, so whichever task reads a file first
				// marks it as read for both.
				if(n==lastFileNum)
					return arr_list;
				
				lastFileNum=n;
				if(n<=0)
					return arr_list;
				File fp = new File(mainApp.getFilesDir(),String.valueOf(n));
				try (FileInputStream fos = new FileInputStream(fp);
			    ObjectInputStream os = new ObjectInputStream(fos)) {
			    int count = (Integer)os.readObject();
			    
			    for(int i=0;i<count;i++)
			    {
			    AppInfo ai = (AppInfo)os.readObject();
			    arr_list.add(ai);
			    }
			    }
			} catch (Exception e) {
				e.printStackTrace();
			}
			return arr_list;
		}
		
		/**
		 * While the popup is showing, nothing is applied and tvLastUpdateTime stays as it was.
		 * Because doInBackground has already recorded lastFileNum, that file is not read again,
		 * and the list changes only once a newer file appears.
		 */
		protected void onPostExecute(ArrayList<AppInfo> arr_list) {
		 try {
		if(arr_list !=null && arr_list.size()>0 &&  
				(blwlpopupWindow == null || (blwlpopupWindow != null && blwlpopupWindow.isShowing()==false)))
		{
			mainApp.AppInfo_data.clear();
			// The adapter is told its data is invalid right after the clear, before the list is
			// refilled.
			adapter.notifyDataSetInvalidated();
			for(int i=0;i<arr_list.size();i++)
			{
				// rows drawn or not, the selection follows mainApp.sl
				arr_list.get(i).selected=mainApp.sl.containsKey(arr_list.get(i).pkgName);
				mainApp.AppInfo_data.add(arr_list.get(i));
			}
		
			sort_list();
			press_button();
			// Replaces the placeholder adapter the first time real data arrives, and rebinds the
			// real adapter on later reloads.
			runningAppsListView.setAdapter(adapter);
			adapter.notifyDataSetChanged();
			mainApp.tvLastUpdateTime=System.currentTimeMillis();
		}
		 } catch (Exception e) {
		}
	}
		
	} 
	public void onShow() {
		
	}

	/**
	 * Marks the view hidden and dismisses the option popup if it is open.
	 */
	public void onHide() {
		isShowing=false;
		closePopups();

	}

	/**
	 * A long press on a row while the popup is showing only dismisses it and returns false.
	 * Otherwise it builds a popup for the row's AppInfo that reports back through myHandler,
	 * closes the activity's other popups, and centres the new one on the row. It returns true even
	 * if an exception was printed.
	 */
	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view, int pos,
			long id) {
		try {
			
		
		AppInfoWrapper aiw=(AppInfoWrapper) (view.getTag());
		LayoutInflater layoutInflater 
		  = (LayoutInflater)parentActivity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View popupView = layoutInflater.inflate(R.layout.bl_popup, null);
		
		if(blwlpopupWindow!=null && blwlpopupWindow.isShowing()) 
		{
			
			blwlpopupWindow.dismiss();
			return false;}
		else
		blwlpopupWindow = new BLWLOptionSetPopupWindow(parentActivity,mainApp,popupView,aiw.ai,
                                                      mainApp.blwlpopup_width,
                                                      mainApp.blwlpopup_height,
                                                      true
                                                      ,myHandler										
				
				);	
		
		parentActivity.closePopups();
		blwlpopupWindow.showAtLocation(view, Gravity.CENTER, 0, 0);
		  popupActive=true;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return true;
	}
	
	/**
	 * Returns true only when a visible popup was dismissed. onBackPressed passes that result on,
	 * so the back press is consumed only in that case.
	 */
	boolean closePopups()
    {
		boolean t=false;
		  if(blwlpopupWindow!=null && blwlpopupWindow.isShowing())
		  {
			  blwlpopupWindow.dismiss();
			 
			  t=true;
		  }
		  return t;
    }
	
	public boolean onBackPressed()
	{
		return closePopups();
	} 
	
	// msg.arg1 selects the action chosen in the popup, msg.obj holds the package name
	final Handler myHandler = new Handler() { 
        public void handleMessage(Message msg) {
        	String pkgName=(String)msg.obj;
        	 switch (msg.arg1)
        	 {
        	 case 0:
        		 // Only on a successful kill is the first row whose package matches, ignoring
        		 // case, removed.
        		 if(mainApp.stm.killProcesses(parentActivity,pkgName,msg.arg2))
                 { 
        			Toast.makeText(mainApp,"Killed: "+pkgName, Toast.LENGTH_SHORT)
        			.show();
        			for(int i=0;i<mainApp.AppInfo_data.size();i++)
        			{
        				try {
        			 if(mainApp.AppInfo_data.get(i).pkgName.equalsIgnoreCase(pkgName)) {
        				  mainApp.AppInfo_data.remove(i);
        				  break;
        				 }
        				} catch (Exception e) {
						}
        			}
        			adapter.notifyDataSetChanged();
                 }
                 else
                	 Toast.makeText(mainApp,"Not Killed: "+pkgName, Toast.LENGTH_SHORT)
     			.show();
        		 break;
        	 // Here the row is removed before the kill and force stop, whatever their outcome.
        	 case 1:
        		 
        		 for(int i=0;i<mainApp.AppInfo_data.size();i++)
     			{
     				try {
     			 if(mainApp.AppInfo_data.get(i).pkgName.equalsIgnoreCase(pkgName)) {
     				  mainApp.AppInfo_data.remove(i);
     				  break;
     				 }
     				} catch (Exception e) {
						}
     			}
     			adapter.notifyDataSetChanged();
        		 mainApp.stm.killProcesses(parentActivity,pkgName,msg.arg2);
        		 mainApp.stm.forceStop(parentActivity,pkgName);
        			
        			break;
        	 case 2:
        		 
         		// Packages without a launch intent are ignored.
         		Intent LaunchIntent = parentActivity.getPackageManager().
         			getLaunchIntentForPackage(pkgName);
         			if(LaunchIntent!=null)
         			{
         				parentActivity.startActivity(LaunchIntent);
         				
         			}	
        		 break;
        	 case 3:	 
        		 mainApp.stm.uninstallApp(parentActivity,pkgName);
        		 break;
        	 case 4:
        		 break;
	         case 5: 	 
	        	 if(blwlpopupWindow!=null && blwlpopupWindow.isShowing()) 
	    			{
	        		 
	        		 blwlpopupWindow.dismiss();
	        		 adapter.notifyDataSetChanged();
	    			}
	        	 mainApp.goUpgrade(true);
	        	 break;
        	 // Any other arg1 clears popupActive and reloads the list.
        	 default:
        		 popupActive=false;
        		 CPUTasksView.this.update();
        		 
        		 break;
        	 
        	 }
        	 // Whatever the action, a popup that is still showing is dismissed afterwards and the
        	 // rows are redrawn.
        	 if(blwlpopupWindow!=null && blwlpopupWindow.isShowing()) 
 			{
         		 blwlpopupWindow.dismiss();
         		 adapter.notifyDataSetChanged();
 			}
        };
        
        
    };
	/**
	 * Both scroll callbacks are empty, so the scroll listener set in init_list_view has no effect.
	 */
	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		
	}

		
	
}
