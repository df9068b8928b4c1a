/*
 * Binds a list of app records to alert rows, each showing the app's icon and display name, a
 * reason line and a time line. getView resolves the title from the shared name cache or the
 * installed label, looks up the icon through the package manager, and chooses between a wakelock
 * message and a CPU-percent message. The constructor also prebuilds small lettered badges for
 * process importance codes, which getAppImpIcon hands out from a map; displayImportance labels a
 * text view by the same codes.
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
import android.widget.ImageView;
import android.widget.TextView;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

public class AlertsAdapter extends ArrayAdapter<AppInfo> {
	
	int layoutResourceId;
    Context context;
    ArrayList<AppInfo> data = null;
    boolean showCPU, showMem, showComment, showBL, useMainAppForSelection, showCB, showAction;
    MainAppClass mainApp;
    /**
     * Badge drawables keyed by process importance code, filled once by BuildIconCache.
     */
    HashMap<Integer, Drawable> hmap;
    Drawable dR;
    Drawable dG;
    PackageManager pm;
    int sz;
    View.OnClickListener vcl;
    /**
     * When true, the CPU figure is shown without a trailing percent sign.
     */
    boolean simple = false;
    /**
     * Formats a start time as abbreviated month, day, year and 24-hour time in the default locale.
     */
    SimpleDateFormat sdf = new SimpleDateFormat("MMM dd,yyyy HH:mm");	
    Typeface tf;
    /**
     * Keeps at most one decimal digit, so 12.34 prints as 12.3 and 5.0 as 5.
     */
    DecimalFormat df = new DecimalFormat("#.#");
 
    public AlertsAdapter(Context context, int layoutResourceId, MainAppClass mapp, ArrayList<AppInfo> data, View.OnClickListener cl, 
    		             boolean _showCPU, boolean _showMem, boolean _showComment, boolean _showBL, boolean _useMainAppForSelection, boolean _showCB, boolean _showAction ) {
        super(context, layoutResourceId, data);
        this.layoutResourceId = layoutResourceId;
        this.context = context;
        this.data = data;
        this.vcl = cl;
        mainApp = mapp;
        this.showMem = _showMem;
        this.showComment = _showComment;
        this.showBL = _showBL;
        this.showCPU = _showCPU;
        this.useMainAppForSelection = _useMainAppForSelection;
        this.showCB = _showCB;
        this.showAction = _showAction;
        hmap = new HashMap<Integer, Drawable>();
        // Must follow the assignment of mainApp, since each badge's side length comes from
        // mainApp.label1FontSize.
        BuildIconCache();
        dG = context.getResources().getDrawable(R.drawable.green);
        dR = context.getResources().getDrawable(R.drawable.red);

		this.pm = mainApp.getPackageManager();         
    }
    
    /**
     * Drops the cached badges when the adapter is garbage-collected.
     */
    @Override protected void finalize ()
    {
    	hmap.clear();
    }

    public void setSimple(boolean s) {
    	this.simple = s;
    }
    
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View row = convertView;
   		// An empty list or a position past the end returns convertView as given, which may be
   		// null.
   		if ( !data.isEmpty() ) {
   		
   		if (data.size() > position) {
        AppInfo ai = data.get(position);
        AppInfoWrapper aiw = null;
        // A fresh row is inflated and its child views are looked up once and kept in a holder on
        // the row's tag; recycled rows reuse that holder.
        if (row == null) {
            LayoutInflater inflater = ((Activity) context).getLayoutInflater();
            row = inflater.inflate(layoutResourceId, parent, false);
            aiw = new AppInfoWrapper();
            aiw.ah = new AppHolder();
            aiw.ah.imgIcon = (ImageView)row.findViewById(R.id.appIcon);
            aiw.ah.imgIcon.setLayoutParams(mainApp.IconRelativelayout);
            aiw.ah.txtTitle = (TextView)row.findViewById(R.id.appTitle);
            aiw.ah.txtTitle.setTextColor(Color.rgb(250,250,126));
            aiw.ah.txtTime = (TextView)row.findViewById(R.id.appActiveTime);
            aiw.ah.txtTime.setTextColor(Color.rgb(152,170,185));
            aiw.ah.impIcon = (TextView)row.findViewById(R.id.txt2);
            row.setTag(aiw);
        } else {
            aiw = (AppInfoWrapper)row.getTag();
        }

        aiw.ai = ai;

        // A missing title falls back to the cached name for the package, or else to the package
        // name itself.
        if (aiw.ai.title == null) {
			if (!mainApp.nameCache.containsKey(aiw.ai.pkgName)) {
				aiw.ai.title = aiw.ai.pkgName;
			} else {
				aiw.ai.title = mainApp.nameCache.get(aiw.ai.pkgName);
			}
        }        

        // The installed application label replaces the package-name title set just above; a
        // cached name is kept.
        if (!mainApp.nameCache.containsKey(ai.pkgName))
        	ai.title = getTitle(ai.pkgName);
        
        aiw.ah.txtTitle.setText(ai.title);
        Drawable dd = getImage(aiw.ai.pkgName);
        aiw.ah.imgIcon.setImageDrawable(dd);
        aiw.ah.imgIcon.setAdjustViewBounds(true);
        aiw.ah.imgIcon.setMaxHeight(mainApp.dispIconSize);
        aiw.ah.imgIcon.setMaxHeight(mainApp.dispIconSize);
        TextView v = (TextView)row.findViewById(R.id.Reason);
        v.setTextColor(Color.rgb(250,175,126));
		String wlTime = new String();
		// For example CpuPerct 12.34 becomes "12.3%", or "12.3" in simple mode.
		String cpu = (df.format(aiw.ai.CpuPerct));
		if (!simple) {
			cpu = new String(cpu + "%");
		}

	 		// A locked total of 1000 or more is formatted and the row reports wakelock waste; a
	 		// smaller total shows CPU utilization instead.
	 		if ((ai.wls_ttlocked/1000) >= 1) {
				wlTime = new String(MiscUtils.TimeToString(ai.wls_ttlocked, false) + " ");
			}
			if ((ai.wls_ttlocked/1000) > 0) {
	       		v.setText("WakeLocks Wasted Battery for " + wlTime);
			} else { 
	       		v.setText("CPU utilization = " + cpu);
			}
		
		Date resultdate = new Date(aiw.ai.startTime);
		String line =  sdf.format(resultdate);
		// A zero start time gives no time text; action 1 prefixes "Killed " in red and action 2
		// prefixes "Warn " in gray, while other actions leave the text colour as it was.
		if(aiw.ai.startTime == 0) line="";
		if(ai.action == 1) {
			line = "Killed " + line;
			aiw.ah.txtTime.setTextColor(Color.RED);
		} else if(ai.action == 2) {
			line = "Warn " + line;
			aiw.ah.txtTime.setTextColor(Color.GRAY);
		}		
		aiw.ah.txtTime.setText(line);
        row.setTag(aiw);
   		}
   		}
        return row;
    }
    
    /**
     * Returns the installed application label; any lookup failure is swallowed and the package
     * name itself is returned.
     */
    String getTitle (String pkgName) {
    	String str =null;
        PackageInfo pi;
		try {
			pi = pm.getPackageInfo(pkgName, 0);
			CharSequence c = pm.getApplicationLabel(pm.getApplicationInfo(pi.packageName, PackageManager.GET_META_DATA));
	        str = c.toString();
		} catch (Exception e) {
		}
		if (str != null) {
			return str;
    	}
		return pkgName;
    }
    
    /**
     * The name is cut at the first colon and then at the first space, so "a.b:remote" and "a.b
     * (x)" both look up package "a.b"; only NameNotFoundException falls back to the default app
     * icon.
     */
    Drawable getImage(String pkgName) {
    	String pkg = null;
	    	int pos = pkgName.indexOf(":");
	    	if (pos > 0) {
	    		pkg = pkgName.substring(0, pos);
	    	} else {
	    		pkg = pkgName;
	    	}

	    pos = pkg.indexOf(" ");
	    if (pos > 0) {
	    	pkg = pkg.substring(0, pos);
	    }
	    
		Drawable d;
        PackageInfo pi;
		try {
			pi = pm.getPackageInfo(pkg, 0);
	        d = pi.applicationInfo.loadIcon(pm);
		} catch (PackageManager.NameNotFoundException e) {
	    	d = context.getResources().getDrawable(R.drawable.android_def_app);
		}
		return d;
    }
    
    /**
     * Prebuilds one badge for each of six importance codes, keyed by the code itself.
     */
    void BuildIconCache() {
    	hmap.put(ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND, getImpDrawable(ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND));
    	hmap.put(ActivityManager.RunningAppProcessInfo.IMPORTANCE_BACKGROUND, getImpDrawable(ActivityManager.RunningAppProcessInfo.IMPORTANCE_BACKGROUND));
    	hmap.put(ActivityManager.RunningAppProcessInfo.IMPORTANCE_VISIBLE, getImpDrawable(ActivityManager.RunningAppProcessInfo.IMPORTANCE_VISIBLE));
    	hmap.put(ActivityManager.RunningAppProcessInfo.IMPORTANCE_PERCEPTIBLE, getImpDrawable(ActivityManager.RunningAppProcessInfo.IMPORTANCE_PERCEPTIBLE));
    	hmap.put(ActivityManager.RunningAppProcessInfo.IMPORTANCE_EMPTY, getImpDrawable(ActivityManager.RunningAppProcessInfo.IMPORTANCE_EMPTY));
    	hmap.put(ActivityManager.RunningAppProcessInfo.IMPORTANCE_SERVICE, getImpDrawable(ActivityManager.RunningAppProcessInfo.IMPORTANCE_SERVICE));
    }
    
    /**
     * Gives five importance codes a text label and a background; any other code only gets the dark
     * grey text colour.
     */
    void displayImportance (TextView t, int imp) {
    	if (t != null || imp > 0) {
        	t.setTextColor(Color.DKGRAY);
        	switch (imp) {
        	case ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND:
        		t.setText("Foreground");
        		t.setBackgroundDrawable(mainApp.getResources().getDrawable(R.drawable.bkg_fg));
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
        	case ActivityManager.RunningAppProcessInfo.IMPORTANCE_BACKGROUND:
        		t.setText("Background");
            	t.setBackgroundDrawable(mainApp.getResources().getDrawable(R.drawable.bkg_bg));        		
        		break;
        	}
    	}
    }
    
    /**
     * Draws a square badge: a filled rounded rectangle in the code's colour with a white centred
     * letter, F for foreground, S for service, B for background and O for every other code.
     */
    Drawable getImpDrawable(int code) {

    	int sz = mainApp.label1FontSize;
    	Bitmap b1 = Bitmap.createBitmap(sz, sz, Bitmap.Config.ARGB_8888); 
    	Canvas c1 = new Canvas(b1);
    	Paint p = new Paint();
    	String str;
    	switch (code) {
    	case ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND:
    		str = new String("F");
    		p.setColor(Color.rgb(252, 213, 181));
    		break;
    	case ActivityManager.RunningAppProcessInfo.IMPORTANCE_SERVICE:
    		str = new String("S");
    		p.setColor(Color.rgb(196, 189, 151));
    		break;
    	case ActivityManager.RunningAppProcessInfo.IMPORTANCE_BACKGROUND:
    		str = new String("B");
    		p.setColor(Color.rgb(196, 189, 151));
    		break;
    	default:
    		str = new String("O");
    		p.setColor(Color.rgb(195,195,195));
    		break;
      	}        
    	p.setStyle(Paint.Style.FILL);
    	p.setStrokeWidth(2);
    	RectF rr = new RectF(0, 0, sz, sz);
    	p.setFlags(Paint.ANTI_ALIAS_FLAG);
    	c1.drawRoundRect(rr, 1, 1, p);
    	p.setStyle(Paint.Style.STROKE);
    	p.setColor(Color.rgb(200,200,200));

    	p.setStyle(Paint.Style.FILL);
    	p.setColor(Color.WHITE);
    
    	// The letter's size equals the badge side, and the baseline sits at half the height plus
    	// half the glyph's rise above baseline, centring it vertically; side 20 with bounds top
    	// -14 gives baseline 17.
    	p.setTextSize(rr.width());
    	Rect tb = new Rect();
    	p.setTextAlign(Paint.Align.CENTER);
    	p.getTextBounds(str,0,str.length(), tb);
    	c1.drawText(str, rr.width()/2, rr.height()/2 + Math.abs(tb.top)/2.0f, p);   
  
        Drawable drawable = new BitmapDrawable(b1);
    	return drawable;
    }
    
    /**
     * Returns the prebuilt badge for the code, or null for a code BuildIconCache did not add.
     */
    Drawable getAppImpIcon(int code) {
    	return hmap.get(code);
    }
}
