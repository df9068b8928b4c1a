/*
 * Binds AppInfo entries to list rows: icon, title and importance tag, and outside simple mode also
 * start time with a Killed or Warn marker, CPU and wakelock time, memory, a checkbox and a red or
 * green mark. getView inflates a row only when no recycled view is passed. It keeps the row's
 * child views in an AppHolder inside an AppInfoWrapper set as the row's tag, and on each call
 * points that wrapper at the current AppInfo. Constructor flags and setSimple choose what is
 * filled, and titles come from mainApp.nameCache or the PackageManager.
 */
package com.garnemex.ptmpro;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

public class AppAdapter extends ArrayAdapter<AppInfo>
{
	int layoutResourceId;
	Context context;
	/**
	 * getView reads rows from this list by position; a position at or past its size binds nothing.
	 */
	ArrayList<AppInfo> data = null;
	View.OnClickListener vcl;
	MainAppClass mainApp;
	boolean showCPU;
	boolean showMem = false;
	boolean showComment = false;
	boolean showBL = false;
	boolean useMainAppForSelection = false;
	boolean simple = false;
	boolean showCB = false;
	boolean showAction = false;
	/**
	 * Prefix of the memory text: "Size " when the constructor's last flag is set, otherwise "RAM
	 * ", e.g. "RAM 2.5 MB".
	 */
	String memTag;
	Typeface tf;
	int sz;
	/**
	 * Start-time format: abbreviated month, day, comma, four-digit year, then 24-hour hour and
	 * minute, in the default locale.
	 */
	SimpleDateFormat sdf = new SimpleDateFormat("MMM dd,yyyy HH:mm");
	/**
	 * At most one decimal and no trailing zero: 12.34 formats as "12.3", 3.0 as "3".
	 */
	DecimalFormat df = new DecimalFormat("#.#");
	
	/**
	 * mainApp is assigned before BuildIconCache runs because getImpDrawable reads
	 * mainApp.label1FontSize.
	 */
	public AppAdapter(Context context, int layoutResourceId, MainAppClass mapp, ArrayList<AppInfo> data, View.OnClickListener cl, 
			boolean _showCPU, boolean _showMem, boolean _showComment, boolean _showBL, boolean _useMainAppForSelection, 
			boolean _showCB, boolean _showAction, boolean _MemasStorage) {
		super(context, layoutResourceId, data);
		this.layoutResourceId = layoutResourceId;
		this.context = context;
		this.data = data;
		vcl = cl;
		mainApp = mapp;
		showMem = _showMem;
		showComment = _showComment;
		showBL = _showBL;
		showCPU = _showCPU;
		useMainAppForSelection = _useMainAppForSelection;
		showCB = _showCB;
		showAction = _showAction;
		
		if (_MemasStorage) {
			memTag = "Size ";
		} else {
			memTag = "RAM ";
		}
		
		hmap = new HashMap<Integer,Drawable>();
		
		BuildIconCache();
		
		dG = context.getResources().getDrawable(R.drawable.green);
		dR = context.getResources().getDrawable(R.drawable.red);
		
		// getTitle and getImage use pm, so it must be set before the first getView.
		pm = mainApp.getPackageManager();
	}
	
	protected void finalize() {
		hmap.clear();
	}
	
	/**
	 * Rows inflated while this is true get a holder with only the icon and title views; its other
	 * fields stay null.
	 */
	public void setSimple(boolean s)
	{
		simple = s;
	}
	
    /**
     * Reuses convertView when given, otherwise inflates layoutResourceId and builds its holder
     * once. Every shown field is then set again from data.get(position), because a recycled row
     * still holds the previous entry's values.
     */
    @Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View row = convertView;
		AppInfoWrapper aiw;
		int l2Clr = Color.rgb(250,175,126);

    	// With an empty list or an out-of-range position the row is left unbound and convertView
    	// is returned as given.
    	if (!data.isEmpty() && data.size() > position) {

	    	final AppInfo ai = data.get(position);
			// Inflated against parent for layout params but not attached, since the list adds the
			// row itself.
			if (row == null) {
	            LayoutInflater inflater = ((Activity)context).getLayoutInflater();
	            row = inflater.inflate(layoutResourceId, parent, false);
	            
	            aiw = new AppInfoWrapper();
	            aiw.ah = new AppHolder();
	            aiw.ah.imgIcon = (ImageView)row.findViewById(R.id.appIcon);
	            aiw.ah.imgIcon.setLayoutParams(mainApp.IconRelativelayout);			
	            
	            aiw.ah.txtTitle = (TextView)row.findViewById(R.id.appTitle);
	            aiw.ah.txtTitle.setTextColor(Color.rgb(250,250,126));
	            
	            // txtMem is looked up only when showMem is on; in simple mode none of these views
	            // are looked up.
	            if (!simple) {
	            	if (showMem) { 
			            aiw.ah.txtMem = (TextView)row.findViewById(R.id.appMem);
			            aiw.ah.txtMem.setTextColor(l2Clr);
		            }
	            	aiw.ah.btnWL = (Button)row.findViewById(R.id.buttonWL);
	            	aiw.ah.txtCPU = (TextView)row.findViewById(R.id.appCPU);
	            	aiw.ah.txtCPU.setTextColor(l2Clr);
	            	aiw.ah.txtWLTime = (TextView)row.findViewById(R.id.WLTime);
	            	aiw.ah.txtWLTime.setTextColor(Color.RED);

		            aiw.ah.txtTime = (TextView)row.findViewById(R.id.appActiveTime);
		            aiw.ah.txtTime.setTextColor(Color.rgb(152, 170, 185));
		            
		            aiw.ah.impIcon = (TextView)row.findViewById(R.id.txt2);

		            aiw.ah.chkButton = (Button)row.findViewById(R.id.lvrow_chkButton);
		            aiw.ah.chkButton.setOnClickListener(vcl);
		            // The button's tag is the wrapper, so a click handler given this view can
		            // reach the row's AppInfo through its ai field.
		            aiw.ah.chkButton.setTag(aiw);
	            }
	            
	            row.setTag(aiw);
			} else {
	            aiw = (AppInfoWrapper)row.getTag();
			}
			
			// Resized on every bind to 40 pixels wide and dispIconSize + 10 high; for example, 48
			// gives 58. Layouts without lRV skip this step.
			RelativeLayout l = (RelativeLayout) row.findViewById(R.id.lRV);
			if (l != null) {
				ViewGroup.LayoutParams params = l.getLayoutParams();
		        params.width = 40;
		        params.height = mainApp.dispIconSize + 10;
			    l.setLayoutParams(params);
			    l.setOnClickListener(vcl);
			    l.setTag(aiw);
			}
	    	// The button and lRV tags hold this same wrapper, so repointing it here keeps their
	    	// clicks tied to the entry a recycled row now shows.
	    	aiw.ai = ai;
	    	
	    	// A missing title falls back to the cached name, else to the package name.
	    	if (aiw.ai.title == null) {
	            if (!mainApp.nameCache.containsKey(aiw.ai.pkgName)) {
	            	aiw.ai.title = aiw.ai.pkgName;
	            } else {
	            	aiw.ai.title = mainApp.nameCache.get(aiw.ai.pkgName);
	            }	    		
	    	}
	    	
			if (simple) {
				aiw.ah.txtTitle.setText(ai.title);
			} else {
				// In full mode the title is taken from the package manager, replacing any title set
				// above but a cached name.
				if (!mainApp.nameCache.containsKey(ai.pkgName))
					ai.title = getTitle(ai.pkgName);
				aiw.ah.txtTitle.setText(ai.title);	
			}
			
			// Holders built in simple mode have no impIcon, so this call does nothing there.
			displayImportance(aiw.ah.impIcon, ai.imp);

			// Fetched from the PackageManager on each bind; in simple mode the ai.icon resource
			// replaces it.
			final Drawable dd = getImage(aiw.ai.pkgName);
			aiw.ah.imgIcon.setImageDrawable(dd);
			aiw.ah.imgIcon.setAdjustViewBounds(true);
			aiw.ah.imgIcon.setMaxHeight(mainApp.dispIconSize);
			aiw.ah.imgIcon.setMaxHeight(mainApp.dispIconSize);
			if (simple)
				aiw.ah.imgIcon.setImageResource(ai.icon);
			
			if (!simple) {
				
				final Date resultdate = new Date(aiw.ai.startTime);
				String line = sdf.format(resultdate);
				// A start time of 0 prints no date, so a Killed row without a time reads just
				// "Killed ".
				if (aiw.ai.startTime == 0l) line = "";
				
				// An action of 1 marks the row Killed in red, and 2 marks it Warn in gray.
				if (ai.action == 1) {
					line = "Killed "+line;
					aiw.ah.txtTime.setTextColor(Color.RED);
				} else
				if (ai.action == 2) {
					line = "Warn "+line;
					aiw.ah.txtTime.setTextColor(Color.GRAY);
				}
				
				aiw.ah.txtTime.setText(line);
				
				// When selection follows mainApp.sl, a listed package shows checked and
				// ai.selected is set true; this branch never clears it. Otherwise the box mirrors
				// ai.selected.
				if (useMainAppForSelection) {
					if (mainApp.sl.containsKey(ai.pkgName)) {
						aiw.ah.chkButton.setBackgroundResource(R.drawable.chkbox_chkd_normal);
						ai.selected = true;
					} else {
						aiw.ah.chkButton.setBackgroundResource(R.drawable.checkbox_unchk_normal);
					}
				} else {
					if (ai.selected) {
						aiw.ah.chkButton.setBackgroundResource(R.drawable.chkbox_chkd_normal);
					} else {
						aiw.ah.chkButton.setBackgroundResource(R.drawable.checkbox_unchk_normal);
					}
				}
				
				// Rows whose imp is 123456 skip the CPU and wakelock text.
				if (showCPU && ai.imp != 123456) {
					String wlTime =  new String();
					String cpu = df.format(aiw.ai.CpuPerct);
					
					if (!simple) cpu = new String("CPU "+cpu+"%");
					
					 // This uses integer division, so the WL text appears from 1000 upward: 999
					 // gives 0 and leaves it blank, while 1500 gives 1.
					 if (aiw.ai.wls_ttlocked/1000 >= 1) {
							wlTime = new String("WL "+(MiscUtils.TimeToString(aiw.ai.wls_ttlocked, false))+" "); 
					}
					aiw.ah.txtCPU.setText(cpu);
					aiw.ah.txtWLTime.setText(wlTime);
				}
				
				if (showMem && ai.imp != 123456) { 
					// Mem is divided by 1024 for the MB text: 2560 gives 2.5, shown as "RAM 2.5
					// MB".
					double d = aiw.ai.Mem * 1.0 / 1024.0;
					String mem = df.format(d);
					if (!simple) aiw.ah.txtMem.setText(memTag+mem+" MB");
				}
				
				// Colors are reset on every bind, since a recycled row may still carry the red or
				// gray of a Killed or Warn row; a Killed or Warn row keeps its own.
				row.setBackgroundColor(Color.TRANSPARENT);
				if (ai.action != 1 && ai.action != 2) aiw.ah.txtTime.setTextColor(Color.WHITE);
				if (showMem)	aiw.ah.txtMem.setTextColor(l2Clr);
				aiw.ah.txtCPU.setTextColor(l2Clr);
				// pkgs_bl is checked before pkgs_wl, so a package in both gets red. A package in
				// neither has its button shrunk to 0 by 0.
				if (showBL) {
					if (mainApp.pkgs_bl.containsKey(aiw.ai.pkgName)) {
						aiw.ah.btnWL.setBackgroundColor(Color.RED);
						aiw.ah.btnWL.setLayoutParams(new RelativeLayout.LayoutParams( ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT));
					} else
						if (mainApp.pkgs_wl.containsKey(aiw.ai.pkgName)) {
							aiw.ah.btnWL.setBackgroundColor(Color.GREEN);
							aiw.ah.btnWL.setLayoutParams(new RelativeLayout.LayoutParams( ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT));
						}	else {
							aiw.ah.btnWL.setBackgroundColor(Color.TRANSPARENT);
							aiw.ah.btnWL.setDrawingCacheBackgroundColor(Color.TRANSPARENT);
							aiw.ah.btnWL.setLayoutParams( new RelativeLayout.LayoutParams( 0, 0));
						}					
				}
				// INVISIBLE hides the checkbox but keeps its space in the layout.
				if (!showCB)	{
					aiw.ah.chkButton.setVisibility(View.INVISIBLE);
					aiw.ah.chkButton.setTag(aiw);
				}
			}
			row.setTag(aiw);
    	}

		return row;
	}
	
	/**
	 * Reads the application label through the PackageManager. Any exception in the lookup, an
	 * unknown package included, leaves title null, and the package name is returned instead.
	 */
	String getTitle(String pkgName) {
		
		String title = null;
        try {
            
            PackageInfo pi;
            CharSequence c;
            pi = pm.getPackageInfo(pkgName, 0);
            c = pm.getApplicationLabel(pm.getApplicationInfo(pi.packageName, PackageManager.GET_META_DATA));
            title = c.toString(); 
            
          } catch (Exception e) {
            }
		if (null != title)
			return title;
		else return pkgName;
	}
	
	PackageManager pm;
	
	/**
	 * Cuts the name at the first ':' and then at the first space before the lookup, so
	 * "com.example:remote" and "com.example worker" both load the icon of "com.example".
	 */
	Drawable getImage(String pkgName) {
    	Drawable d;

        String pkg = pkgName;
        
		int pos = pkgName.indexOf(":");
		// Because the check is pos > 0, a name that starts with ':' or a space is left whole.
		if (pos > 0) {
			pkg = pkgName.substring(0, pos);
		}
		
		pos = pkg.indexOf(" ");
		if (pos > 0) {
			pkg = pkg.substring(0, pos);
		}
        
		try {
			PackageInfo pi = pm.getPackageInfo(pkg, 0);
			d = pi.applicationInfo.loadIcon(pm);
		} catch (android.content.pm.PackageManager.NameNotFoundException e) {
			d = context.getResources().getDrawable(R.drawable.android_def_app);
		}
		
		return d;
	}
	
	Drawable dR;
	Drawable dG;
	
	HashMap<Integer, Drawable> hmap;
	
	/**
	 * Pre-renders a letter badge for each of six importance codes; getAppImpIcon reads them back
	 * by code.
	 */
	void BuildIconCache()
	{
		hmap.put(ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND, getImpDrawable(ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND));
		hmap.put(ActivityManager.RunningAppProcessInfo.IMPORTANCE_BACKGROUND, getImpDrawable(ActivityManager.RunningAppProcessInfo.IMPORTANCE_BACKGROUND));
		hmap.put(ActivityManager.RunningAppProcessInfo.IMPORTANCE_VISIBLE, getImpDrawable(ActivityManager.RunningAppProcessInfo.IMPORTANCE_VISIBLE));
		hmap.put(ActivityManager.RunningAppProcessInfo.IMPORTANCE_PERCEPTIBLE, getImpDrawable(ActivityManager.RunningAppProcessInfo.IMPORTANCE_PERCEPTIBLE));
		hmap.put(ActivityManager.RunningAppProcessInfo.IMPORTANCE_EMPTY, getImpDrawable(ActivityManager.RunningAppProcessInfo.IMPORTANCE_EMPTY));
		hmap.put(ActivityManager.RunningAppProcessInfo.IMPORTANCE_SERVICE, getImpDrawable(ActivityManager.RunningAppProcessInfo.IMPORTANCE_SERVICE));
		
	}
	
	void displayImportance(TextView t, int imp) {
		// Zero or negative importance leaves the view as it was; codes the switch doesn't list,
		// EMPTY among them, show no tag.
		if (t != null && imp > 0 ) {
			t.setTextColor(Color.DKGRAY);
			// The previous text and background are cleared first, so a recycled row with an
			// unlisted code shows nothing stale.
			t.setText("");
			t.setBackgroundDrawable(null);
			switch (imp) {
			case ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND:
				t.setText("Foreground");
				t.setBackgroundDrawable(mainApp.getResources().getDrawable(R.drawable.bkg_fg));
				break;
			case ActivityManager.RunningAppProcessInfo.IMPORTANCE_BACKGROUND:
				t.setText("Background");
				t.setBackgroundDrawable(mainApp.getResources().getDrawable(R.drawable.bkg_bg));
				break;
			case ActivityManager.RunningAppProcessInfo.IMPORTANCE_EMPTY:
				break;
			case ActivityManager.RunningAppProcessInfo.IMPORTANCE_PERCEPTIBLE:
				t.setText("Perceptible");
				t.setBackgroundDrawable(mainApp.getResources().getDrawable(R.drawable.bkg_bg));
				break;
			case ActivityManager.RunningAppProcessInfo.IMPORTANCE_VISIBLE:
				t.setText("Visible");
				t.setBackgroundDrawable(mainApp.getResources().getDrawable(R.drawable.bkg_bg));
				break;
			case ActivityManager.RunningAppProcessInfo.IMPORTANCE_SERVICE:
				t.setText("Service");
				t.setBackgroundDrawable(mainApp.getResources().getDrawable(R.drawable.bkg_bg));
				break;
			}
			
		}
	}
	
	/**
	 * Draws a square of side mainApp.label1FontSize pixels, filled in a color chosen by code, with
	 * a centered white letter: F for foreground, B for background, S for service and O for any
	 * other code.
	 */
	Drawable getImpDrawable(int code)
	{
		int sz = mainApp.label1FontSize;
		float roundPx = 1;
		Bitmap b1 = Bitmap.createBitmap( sz, sz, Bitmap.Config.ARGB_8888 );
		Canvas c1 = new Canvas( b1 );
		Paint p = new Paint();
		String str;
		switch (code) {
		case ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND:
            str = "F";
			p.setColor(Color.rgb(252,213,181));
			break;
		case ActivityManager.RunningAppProcessInfo.IMPORTANCE_BACKGROUND:
            str = "B";
			p.setColor(Color.rgb(196, 189, 151));
			break;
		case ActivityManager.RunningAppProcessInfo.IMPORTANCE_SERVICE:
            str = "S";
			p.setColor(Color.rgb(196, 189, 151));
			break;
		default:
            str = "O";
			p.setColor(Color.rgb(195,195,195));
			break;			
		}
	
		p.setStyle(Paint.Style.FILL);
		p.setStrokeWidth(2*1);
	    RectF rr = new RectF(0,0, sz, sz) ;
	    p.setFlags(Paint.ANTI_ALIAS_FLAG);
	    c1.drawRoundRect(rr, roundPx, roundPx, p);
	    
		p.setStyle(Paint.Style.STROKE);
	    p.setColor(Color.rgb(200,200,200));
		p.setStyle(Paint.Style.FILL);
		p.setColor(Color.WHITE);
	    p.setTextSize(rr.width() );
	    Rect tb = new Rect();
	    p.setTextAlign(Paint.Align.CENTER);

	    p.getTextBounds(str, 0, str.length(), tb);
		// The baseline sits half the glyph's above-baseline height below the middle, which centers
		// a capital letter: with side 20 and tb.top -14, x is 10 and y is 10 + 7 = 17.
		c1.drawText(str, rr.width() / 2, rr.height() / 2 + Math.abs((tb.top))/2.0F, p);
		Drawable d = new BitmapDrawable(b1);
		
		return d;
	}
	
	/**
	 * Returns null for a code that BuildIconCache did not add.
	 */
	Drawable getAppImpIcon(int code)
	{
		return hmap.get(code);
	}
}
