package com.garnemex.ptmpro;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.google.ads.AdRequest;
import com.google.ads.AdSize;
import com.google.ads.AdView;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;

public class UninstallActivity extends Activity implements View.OnClickListener, AdapterView.OnItemClickListener {
	protected Context context;

	protected SettingsPopupWindow popupWindow;
	protected ListView mylist;
	protected PackageManager pm;
	
	protected AppAdapter App_adapter;
	protected List<PackageInfo> pkgs;
	
	protected Button btnOpenPopup;
	protected Iterator it_old;
	protected ActivityManager mgr;
	protected MyAsyncTask matk = null;
	protected MainAppClass mainApp;
	protected SystemTaskManager stm;
	Dialog dialog = null;
	AdView adView;
	Handler h;
	Runnable myRunnable;
	int sort_mode = 0;

	private void init_support(){
		this.context = this;
		mgr = (ActivityManager) context.getSystemService(ACTIVITY_SERVICE);
		pm = getPackageManager();
		stm = new SystemTaskManager(context);
		mainApp = MainAppClass.getInstance();
		
		h = new Handler();
		dialog = new Dialog(context);
	}
	
	
	private void load_ad_info(){
		if (mainApp.registered == false){
			adView = new AdView(this, AdSize.BANNER, mainApp.MY_AD_UNIT_ID);
			LinearLayout layout = (LinearLayout)findViewById(R.id.LayoutAD);
			layout.addView(adView);
			AdRequest adRequest = new AdRequest();
			adView.loadAd(adRequest);
		}
	}
	
	protected void SetHandler()
	{

		 myRunnable = new Runnable() {
				@Override
				public void run() {
					// Skips the rescan when a successful scan finished under 10 seconds ago, so
					// repeated resumes don't rerun the package walk.
					if (System.currentTimeMillis() - mainApp.uninsLastUpdateTime < 10*1000) return;
					mylist.setAdapter(App_adapter);
					// Only one scan runs at a time; a running or pending task is left alone and
					// its result is used.
					if (matk == null || (matk != null && matk.getStatus() == AsyncTask.Status.FINISHED)){
						matk = new MyAsyncTask();
						// On SDK 11 and below plain execute() is used; above that the task goes on
						// the thread pool so it isn't queued behind other serial AsyncTasks.
						if (android.os.Build.VERSION.SDK_INT <= android.os.Build.VERSION_CODES.HONEYCOMB)
							matk.execute("XXYY");
						else
							matk.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, "XX");					
					}
				}
			};		
	}
	
	void refreshList(){
		
		getInstalledPackages();
		
		myRunnable.run();
	
	}
	
	/**
	 * Steps through the bulk uninstall queue one package per resume: returns 1 after launching the
	 * next delete dialog, or 0 once the queue is used up, after which the queue and counter are
	 * reset.
	 */
	protected int check_pending_bulk_uninstall(){
		int cnt = mainApp.uninstallPkgList.size();
		//Reset Condition
		if (mainApp.ctrBulkUininstall >= cnt) {
			mainApp.ctrBulkUininstall = 0;
			mainApp.uninstallPkgList.clear();
			return 0;
		}
		//Start the activity		
		String pkg = mainApp.uninstallPkgList.get(mainApp.ctrBulkUininstall);
		Intent intent = new Intent(Intent.ACTION_DELETE);
		intent.setData(Uri.parse("package:" + pkg));
		// The counter advances before the dialog starts, so a cancelled uninstall is not offered
		// again.
		mainApp.ctrBulkUininstall++;
		startActivity(intent);
		return 1;
	}
	
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_uninstall);

		mainApp = MainAppClass.getInstance();
		mainApp.checkRegistered();
		mainApp.updateTitle(UninstallActivity.this);
		init_support();
		SetHandler();	
		mylist = (ListView)findViewById(R.id.installedAppsListView);
		mylist.setVerticalFadingEdgeEnabled(false);
        mylist.setOnItemClickListener(this);
        App_adapter = new AppAdapter(this, R.layout.lvrow, mainApp, mainApp.InstalledAppInfo_data,this,false, true, true, true, false, true, false, true);
        AppInfo ai = new AppInfo(R.drawable.waiting, "Please Wait, ", "Scanning packages...");
        // Marks the placeholder row; the scan result replaces it by clearing the whole list.
        ai.imp = 123456;
        // The placeholder is added to the shared list only while it is empty, so it shows until
        // the first non-empty scan result arrives.
        if (mainApp.InstalledAppInfo_data.isEmpty())
        	mainApp.InstalledAppInfo_data.add(ai);
        mylist.setAdapter(App_adapter);
        App_adapter.notifyDataSetChanged();
		Button b = (Button)findViewById(R.id.buttonUninstall);
		b.setOnClickListener(this);
        b.setTypeface(mainApp.tf);
        b.setBackgroundColor(Color.rgb(128, 96, 175));
        TextView t = (TextView)findViewById(R.id.buttonTitle);
		t.setTypeface(mainApp.tf);
		t.setOnClickListener(this);
		t.setBackgroundDrawable(null);
		b = (Button)findViewById(R.id.buttonSortCPU);
		b.setOnClickListener(this);
		b = (Button)findViewById(R.id.buttonSortMem);
		b.setOnClickListener(this);
		b = (Button)findViewById(R.id.buttonSortStartTime);
		b.setOnClickListener(this);
		
		b = (Button) findViewById(R.id.goPro);
		b.setOnClickListener(this);
		// Registered users get the upgrade button shrunk to zero size so it takes no layout space,
		// not just hidden.
		if (mainApp.registered == true)
		{
			b.setVisibility(View.INVISIBLE);
			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.MATCH_PARENT, 0);
			lp.height = 0;
			lp.width = 0;
			b.setLayoutParams(lp);
		}
		load_ad_info();
		// Restores the sort chosen earlier in this app process, since the mode is kept on the
		// application object.
		sort_mode = mainApp.inst_apps_sort_mode;
		ImageView ibtn = (ImageView)findViewById(R.id.imageViewBack);
		ibtn.setOnClickListener(this);
		
		press_button();
		
	}
	
	protected void getInstalledPackages() {

		pkgs = getPackageManager().getInstalledPackages(0);
	
	}
		
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		
		return true;
	}
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		
		AppInfoWrapper aiw = (AppInfoWrapper) view.getTag();
		AppInfo ai = aiw.ai;
		ai.selected = !ai.selected;
		App_adapter.notifyDataSetChanged();
	}
	
	
	
	/**
	 * Builds rows for non-system apps only, with size in KiB and install or update time; packages
	 * that fail a lookup are skipped. A null iterator means walk pkgs.
	 */
	ArrayList<AppInfo> populateInstalledPkgsList(Iterator i) {
		
        ArrayList<AppInfo> arr_list = new ArrayList<AppInfo>();
        
        if (i == null)
        	i = pkgs.iterator();
        
		while(i.hasNext())
		{
			PackageInfo p = (PackageInfo)i.next();
			try {
				// A package is kept only if the FLAG_SYSTEM bit is clear and its source is not
				// under /system/.
				if (((p.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) != 1) &&
						p.applicationInfo.sourceDir.startsWith("/system/") != true)
				{
					//populate stats
					CharSequence c = 
							pm.getApplicationLabel(pm.getApplicationInfo(p.packageName, PackageManager.GET_META_DATA));
				
					AppInfo newInfo = new AppInfo(0, c.toString(), p.packageName);
					File sourceFile =  new File(p.applicationInfo.publicSourceDir);
					long sz = MiscUtils.GetPathSize(sourceFile);
					File dataFile =new File(p.applicationInfo.dataDir);
					// APK size plus data directory size, converted from bytes to KiB: 2,097,152
					// bytes gives 2048.
					newInfo.Mem = (sz + MiscUtils.GetPathSize(dataFile))/1024;
					// lastUpdateTime exists only from Gingerbread on; older systems use the APK
					// file's modification time instead.
					if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.GINGERBREAD){
						newInfo.startTime = p.lastUpdateTime;
					} else {
						ApplicationInfo appInfo = pm.getApplicationInfo(p.packageName, 0);
						String ApkName = appInfo.sourceDir;
				        File f = new File(ApkName);
				        newInfo.startTime = f.lastModified();
					}
					
					arr_list.add(newInfo);
					
				}
			} catch (PackageManager.NameNotFoundException e) {
				
			}
		}
		// Results come back name-sorted; onPostExecute then applies sort_mode.
		Collections.sort(arr_list, new NameComparator());
		return arr_list;
		
	}
	
	public void sort_list(){
		// 0 is name, 1 is size, 2 is newest first; any other value leaves the order unchanged.
		switch (sort_mode){
		case 0:
			Collections.sort(mainApp.InstalledAppInfo_data, new NameComparator());
			break;
		case 1:
			Collections.sort(mainApp.InstalledAppInfo_data, new MemComparator());
			break;
		case 2:
			Collections.sort(mainApp.InstalledAppInfo_data, new TimeComparator());
			break;
		}		
	}
	
	/**
	 * Highlights the button whose index matches sort_mode, so the button order here must match the
	 * sort_mode numbering.
	 */
	public void press_button(){
		Button b0 = (Button)findViewById(R.id.buttonSortCPU);
		Button b1 = (Button)findViewById(R.id.buttonSortMem);
		Button b2 = (Button)findViewById(R.id.buttonSortStartTime);
		Button[] barr = new Button[]{b0, b1, b2};
		for (int i=0; i<barr.length;i++){
			if (i== sort_mode)
				barr[i].setTextColor(Color.WHITE);
			else
				barr[i].setTextColor(Color.rgb(152, 170, 185));
		}	
	}
	@Override
	public void onClick(View v) {
		int v_id = v.getId();
		
		if (v_id == R.id.goPro)
		{
			mainApp.goUpgrade(true);
			return;
		}
		else
		if (v_id == R.id.buttonUninstall){
			// Appends to the shared queue; any entries left from an earlier run stay and are
			// started from index 0 again.
			for (int i=0;i<mainApp.InstalledAppInfo_data.size();i++){
				AppInfo ai = mainApp.InstalledAppInfo_data.get(i);
				if (ai.selected) mainApp.uninstallPkgList.add(ai.pkgName);
			}
			if (mainApp.uninstallPkgList.size() > 0){
				mainApp.ctrBulkUininstall = 0;
				// the list is scanned again once the queue is worked off
				mainApp.uninsLastUpdateTime = 0;
				
				// The first package is started here and the rest one by one from onResume through
				// check_pending_bulk_uninstall.
				String pkg = mainApp.uninstallPkgList.get(mainApp.ctrBulkUininstall);
				Intent intent = new Intent(Intent.ACTION_DELETE);
				intent.setData(Uri.parse("package:" + pkg));
				mainApp.ctrBulkUininstall++;
				startActivity(intent);
			}
			
			return;
		}
		else
		if (v_id == R.id.buttonSortCPU){
			sort_mode = 0;
			sort_list();
			press_button();
			mainApp.inst_apps_sort_mode = sort_mode;
			App_adapter.notifyDataSetChanged();
		}else
		if (v_id == R.id.buttonSortMem){	
			sort_mode = 1;
			sort_list();
			press_button();
			mainApp.inst_apps_sort_mode = sort_mode;
			App_adapter.notifyDataSetChanged();
		}else
		if (v_id == R.id.buttonSortStartTime){
			sort_mode = 2;
			sort_list();
			press_button();
			mainApp.inst_apps_sort_mode = sort_mode;
			App_adapter.notifyDataSetChanged();
		}else
		if (v_id == R.id.chkButton || v_id == R.id.lvrow_chkButton){
			AppInfoWrapper aiw = (AppInfoWrapper) v.getTag();
			AppInfo ai = aiw.ai;
			ai.selected = !ai.selected;
			App_adapter.notifyDataSetChanged();
		}else if (v_id == R.id.imageViewBack ||
				v_id == R.id.buttonTitle){

			ActivityManager am = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
			ComponentName cn = am.getRunningTasks(1).get(0).topActivity;
			String pkg_name = cn.getPackageName();
			// Goes back only when this app's own package is on top of the task.
			if (pkg_name.contains("com.garnemex.ptm") == true){
				onBackPressed();
			}
		}		
	}
	
	@Override
	 public void onPause() {
		 super.onPause();
	 }

	@Override
	public void onResume() {
		super.onResume();
	
		// With a bulk uninstall in progress the list isn't refreshed until the queue is empty.
		int res = check_pending_bulk_uninstall();
		if (res==0) refreshList();
	}

	@Override
	public void onRestart() {
		super.onRestart();
	}

	@Override
	public void onStop() {
		super.onStop();
	}

	@Override
	public void onDestroy() {
		if (dialog != null && dialog.isShowing())
		{
			dialog.dismiss();
		}
		if (adView != null) {
			adView.removeAllViewsInLayout();
			adView.destroy();
		}
		// Cancels an unfinished scan so onPostExecute doesn't touch the views of a destroyed
		// activity.
		if (matk != null && matk.getStatus() != AsyncTask.Status.FINISHED)
			matk.cancel(true);
		super.onDestroy();
	}
	
	
	class CPUComparator implements Comparator<AppInfo>{

		public int compare(AppInfo lhs, AppInfo rhs) {
			
			// Descending; differences are cast to int, so a gap under 1 compares as equal.
			return (int)(rhs.CpuPerct - lhs.CpuPerct);
		}	
	}
	
	class MemComparator implements Comparator<AppInfo>{

		public int compare(AppInfo lhs, AppInfo rhs) {
			// Descending by size; casting a long difference to int can overflow and flip the sign
			// for very large gaps.
			return (int) (rhs.Mem - lhs.Mem);
		}	
	}
	
	class NameComparator implements Comparator<AppInfo>{

		public int compare(AppInfo lhs, AppInfo rhs) {
			 return lhs.title.compareToIgnoreCase(rhs.title);
		}	
	}
	
	class SizeComparator implements Comparator<AppInfo>{

		public int compare(AppInfo lhs, AppInfo rhs) {
			// Never returns 0, so equal sizes give inconsistent results.
			if (lhs.Mem > rhs.Mem) return 1;
			return -1;
		}	
	}
	
	class TimeComparator implements Comparator<AppInfo>{

		public int compare(AppInfo lhs, AppInfo rhs) {
			// Newest first; never returns 0 for equal times.
			if (rhs.startTime > lhs.startTime) return 1;
			return -1;
		}	
	}
	

	class MyAsyncTask extends AsyncTask<String, String, ArrayList<AppInfo>>{

		@Override
		protected ArrayList<AppInfo> doInBackground(String... params) {
			return populateInstalledPkgsList(null);
		}
		
		@Override
        protected void onPostExecute(ArrayList<AppInfo> arr_list) {
			// A null or empty scan keeps the current rows, including the placeholder, and does not
			// reset the refresh timer.
			if (arr_list!= null && arr_list.size() > 0) {
				mainApp.InstalledAppInfo_data.clear();
				App_adapter.notifyDataSetChanged();
				for (int i=0;i<arr_list.size();i++)
					mainApp.InstalledAppInfo_data.add(arr_list.get(i));
				sort_list();
				mylist.setAdapter(App_adapter);
				mainApp.uninsLastUpdateTime = System.currentTimeMillis();
				
			}
			App_adapter.notifyDataSetChanged();
		}

	}
	
	
}
