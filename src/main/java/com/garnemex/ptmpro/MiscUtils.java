/*
 * Static helpers for an Android app: they draw a progress-ring bitmap with centred text and an
 * optional tinted icon, resize and recolour icons, total file sizes, and store lists, alert
 * records and settings as strings in one private SharedPreferences file. Lists are written as
 * entries each ending in ";", with "," between an entry's fields. Every save method overwrites its
 * whole key and commits at once, and the getters parse that text back, dropping whatever fails to
 * parse. An alert has two keys: the list key holds the package names, and TAG + "_" + package
 * holds that package's fields. check_def_settings fills in missing defaults, and getIntValue reads
 * a stored number, falling back to a resource default.
 */
package com.garnemex.ptmpro;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.DisplayMetrics;
import android.util.Log;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Set;

public class MiscUtils 
{
	/**
	 * Every preference method here reads and writes this one file in private mode, so a key
	 * written by one method can be read by another.
	 */
	static final String PREFERENCE_NAME = "com.garnemex.pwdtm.prefs";

	
	/**
	 * The icon must be a BitmapDrawable, or the cast throws. The longer side becomes sz and the
	 * other side is scaled to keep the aspect ratio, truncated toward zero.
	 */
	public static Drawable resizeDraw(Drawable icon, int sz)
	{
		  Bitmap d = ((BitmapDrawable)icon).getBitmap();
		  int nh=0;
		  int nw=0;
		  double h = d.getHeight();
		  double w = d.getWidth();

		  // For a 200x100 bitmap with sz 50, w/h is 2, so nh = 50*100/200 = 25 and nw = 50. A
		  // square bitmap takes the else branch and becomes sz by sz.
		  if (w/h>1)
		  {
			  nh = (int) (sz*h/w);
			  nw = sz;
		  }
		  else
		  {
			  nw = (int) (sz*w/h);
			  nh = sz;
		  }
		  
		  Bitmap bitmapOrig = Bitmap.createScaledBitmap(d, nw, nh, false);
		  return new BitmapDrawable(bitmapOrig);
	} 
	
	/**
	 * Returns a new ARGB bitmap w wide and h high. Note that the parameters take height before
	 * width.
	 */
	static Bitmap getBitmapCircle(String str1, String str2, float pct, int h, int w, int c1, int c2,int c3, int textc, boolean bShowIcon, Bitmap icon)
	{
		// DrawCircle squares the area to the smaller side.
		Bitmap b1 = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		Canvas c = new Canvas(b1);

		DrawCircle(c,  pct,  h,  w,  str1,  str2,  c1,  c2,  c3,  textc, bShowIcon, icon);
		
		return b1;
	}
	
	/**
	 * Draws the outline in c1, an optional translucent fill in c3, the progress arc in c2, then
	 * str1 above str2 in textc. The icon goes under them, tinted c2. Sizes all come from the
	 * square side left after the padding step.
	 */
	static void DrawCircle(Canvas c, float pct, int height, int width, String str1, String str2, int c1, int c2, int c3,  int textc,  boolean b_ShowIcon, Bitmap bmp1)
	{
		Paint p = new Paint();
		int iIconSize = 0;
		
		int pxpadd = 0;
		int pypadd = 0;		
		
		// For a 300x200 canvas, pxpadd = 50 and width becomes 200, so the drawing is a 200-pixel
		// square centred horizontally.
		if (height>width)
		{
			pypadd = (height-width)/2;
			height = width;
		}
		else
		{
			pxpadd = (width-height)/2;
			width  = height;
		}
		p.setStrokeWidth(10);
		
		p.setStyle(Paint.Style.STROKE);

		// The inset of 8 keeps half of the widest stroke (15 px for the arc) inside the square.
		// iIconSize stays 0, so it adds nothing.
		RectF rr = new RectF(8, 8, width+iIconSize-8,
				height - 8);
		p.setFlags(Paint.ANTI_ALIAS_FLAG);
		rr.left += pxpadd;
		rr.right += pxpadd;
		rr.top   += pypadd;
		rr.bottom += pypadd;
		
		p.setStrokeWidth(4);
		p.setColor(c1);
		c.drawOval(rr, p);
		// 0x1000000 is the "no fill" value written by check_def_settings. Any other value fills
		// the oval at alpha 170.
		if (c3!=0x1000000)
		{
			p.setStyle(Paint.Style.FILL);
			p.setColor(c3);
			p.setAlpha(170);
		}
		else
		{
			// With no fill, this second drawOval only repeats the c1 outline, since the colour and
			// stroke width are unchanged.
			p.setStyle(Paint.Style.STROKE);
		}
		c.drawOval(rr, p);
		
		p.setStyle(Paint.Style.STROKE);
		p.setStrokeWidth(15);
		
		p.setColor(c2);
		// pct is a fraction of a full turn, starting at 270 degrees, which is the top of the
		// circle. For example, pct 0.25 sweeps 90 degrees to the right-hand side.
		float tp = 360.0F*pct;
		c.drawArc(rr, 270, tp, false, p);
		
		p.setStyle(Paint.Style.FILL);
		Rect tb = new Rect();
		p.setTextAlign(Paint.Align.CENTER);
		p.setTextSize(width/5);
		p.getTextBounds(str1, 0,  str1.length(), tb);
		p.setColor(textc);
		int xPos = pxpadd+(width/2);
		// Subtracting half of ascent+descent puts the text's vertical middle on the square's
		// centre line.
		int yPos = pypadd + (int) ((height / 2) - ((p.descent() + p.ascent()) / 2)) ; 
				
		// With a side of 200, str1 is drawn at size 40 and raised 10 px, and str2 is drawn at size
		// 20 and lowered 10 px.
		c.drawText(str1, iIconSize+xPos, yPos-(width/5)/4, p);
		p.setTextSize(width/10);
		c.drawText(str2, iIconSize+xPos, yPos+(width/5)/4,
				p);
		//Draw the icon in bottom center
		if (b_ShowIcon)
		{
			// chgColor works on a copy, so the caller's icon bitmap is left unchanged.
			Bitmap bi = chgColor(bmp1, c2);
			c.drawBitmap(bi, xPos-bi.getWidth()/2, yPos+(width/5)/4, p);			
		}	
	}
	
	//Change the color of the image
	//Image needs to have transparency
	static Bitmap chgColor( Bitmap bitmap, int color )
	{
	    // The copy is mutable, so setPixel can be called on it without touching the source.
	    Bitmap mutableBitmap = bitmap.copy(Bitmap.Config.ARGB_8888, true);

	    for( int x = 0; x < mutableBitmap.getWidth(); x++ )
	    	for( int y = 0; y < mutableBitmap.getHeight(); y++ )
	    	{
	    		// A pixel is kept only when all of its ARGB bits are zero. Every other pixel,
	    		// including partly transparent edge pixels, becomes the solid colour, alpha
	    		// included.
	    		if (mutableBitmap.getPixel( x, y )!=0)
	    			mutableBitmap.setPixel( x, y, color);
	    	}
	    
	    return mutableBitmap;
	}

	
	
	/**
	 * Recursively sums file lengths under f. Directories count only through their contents, so an
	 * empty directory gives 0.
	 */
	public static long GetPathSize(File f)
	{
    long size = 0;

    // listFiles returns null for a plain file (or when listing fails), so that case falls through
    // to f.length().
    File flist[] = f.listFiles();
    if (flist!=null)
    {
    	for (int ctr=0;ctr<flist.length;ctr++)
    	{
    		size += GetPathSize(flist[ctr]);    		
    	}
    	return size;
    }
    size = f.length();
    return size;
	}
	
	/**
	 * Returns the first non-empty line. If the reader stops reporting ready first, it returns the
	 * last line read, which may be empty, or null if nothing was read. An IOException is printed
	 * and the same rule applies.
	 */
	public static String ReadLineSkipEmpty(BufferedReader bri)
	{
	  String str = null;
	  
	  try {
		while(bri.ready())
		  {
				str = bri.readLine();
				if (str.length()>0)
					return str;
		  }
	  } catch (IOException e) {
		e.printStackTrace();
	}
	  
	  return str;
	}

	/**
	 * Writes entries as "key,value;" in HashMap order, which has no fixed order. Keys must not
	 * contain "," or ";", or GetPrefrenceList will split them wrongly.
	 */
	public static void SavePrefrenceList( Context c, String TAG,
			HashMap<String, Integer> aList)
	{
		String sList = new String();
		Set<String> s_aList = aList.keySet();
		Iterator<String> i=s_aList.iterator();
		while (i.hasNext())
		{
			String s = i.next();
			sList += s+","+aList.get(s)+";";
		}
		SharedPreferences preferences = c.getSharedPreferences(PREFERENCE_NAME,
				Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = preferences.edit();

		editor.putString(TAG, sList);
		// commit writes synchronously, so a getter called right after sees the new text.
		editor.commit();
	}
	
	/**
	 * Each entry becomes, for example, "3,true;". GetPrefrenceIntList reads it back with
	 * Boolean.valueOf.
	 */
	public static void SavePrefrenceIntList( Context c, String TAG,
			HashMap<Integer, Boolean> aList)
	{
		String sList = new String();
		Set<Integer> s_aList = aList.keySet();
		Iterator<Integer> i=s_aList.iterator();
		while (i.hasNext())
		{
			Integer in = i.next();
			String s = String.valueOf(in);
			sList += s+","+String.valueOf(aList.get(in))+";";
		}
		SharedPreferences preferences = c.getSharedPreferences(PREFERENCE_NAME,
				Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = preferences.edit();

		Log.e("WDR","S "+sList);
		editor.putString(TAG, sList);
		editor.commit();
	}
	

	/**
	 * An absent key gives the empty string. Its single empty token has no second field, so the map
	 * comes back empty.
	 */
	public static HashMap<Integer, Boolean> GetPrefrenceIntList( Context c, String TAG )
	{
		HashMap<Integer, Boolean> aList = new HashMap<Integer, Boolean>();
		SharedPreferences preferences = c.getSharedPreferences(PREFERENCE_NAME,
				Context.MODE_PRIVATE);
			
		String sList = preferences.getString(TAG, new String());
		Log.e("WDR","R "+sList);
		String vals[] = sList.split(";");
		// The try wraps the whole loop, so the first malformed entry ends parsing. Entries before
		// it are kept.
		try
		{
			for (int i=0;i<vals.length;i++)
			{
				String pref_val[] = vals[i].split(",");
				aList.put(Integer.valueOf(pref_val[0]), Boolean.valueOf(pref_val[1]));
			}
		} catch (Exception e) {} 

		return aList;
	}

	/**
	 * Adds the package to the ";"-terminated list at TAG, once only, then rewrites that package's
	 * detail record.
	 */
	public static void SaveAlertPref( Context c, String TAG, AppInfo ai, int action, long startTime)
	{
		
		String pkg = ai.pkgName;
		double cpu = ai.CpuPerct;
		int importance = ai.imp;
		
		SharedPreferences preferences = c.getSharedPreferences(PREFERENCE_NAME,
				Context.MODE_PRIVATE);
		
		String sList = preferences.getString(TAG, new String());

		// Each listed name is followed by ";", so ";" before the name too makes the match whole.
		if (!(";"+sList).contains(";"+pkg+";"))
		{
			sList += pkg+";";
		}

		SharedPreferences.Editor editor = preferences.edit();		
		editor.putString(TAG, sList);
		editor.commit();		

		SaveUniqAlertPref(c, TAG, pkg,  cpu,  importance,  action,  startTime, ai.wls_ttlocked);
	}
	
	
	/**
	 * The six fields are written in the order pkg, cpu, action, imp, startTime, wl_time, which
	 * GetAlertPrefrenceList reads back by index 0 to 5.
	 */
	public static void SaveUniqAlertPref( Context c, String TAG, String pkg, double cpu, int imp, int action, long startTime, long wl_time)
	{
		String consolidated = pkg+","+String.valueOf(cpu)+","+String.valueOf(action)+","+String.valueOf(imp)+","+String.valueOf(startTime)+","+String.valueOf(wl_time);
		SharedPreferences preferences = c.getSharedPreferences(PREFERENCE_NAME,Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = preferences.edit();
		editor.putString(TAG+"_"+pkg, consolidated);
		editor.commit();
	}	
	
	/**
	 * Each name in the TAG list is looked up at TAG + "_" + name and parsed into a new AppInfo.
	 */
	public static ArrayList<AppInfo> GetAlertPrefrenceList( Context c, String TAG)
	{
		ArrayList<AppInfo> aList = new ArrayList<AppInfo>();
		SharedPreferences preferences = c.getSharedPreferences(PREFERENCE_NAME, Context.MODE_PRIVATE);
			
		String sList = preferences.getString(TAG, new String());

		String arr_pkgs[] = sList.split(";");
		for (int i=0;i<arr_pkgs.length;i++)
		{
			
			sList = preferences.getString(TAG+"_"+arr_pkgs[i], new String());
			// A missing or short record makes this entry throw, and only that entry is skipped.
			// That is how a name whose record was removed, or the empty name from an empty list,
			// drops out.
			try
			{
				String pref_val[] = sList.split(",");
				AppInfo ai = new AppInfo();
				
				ai.pkgName = pref_val[0];
				ai.CpuPerct = Double.valueOf(pref_val[1]);
				ai.action = Integer.valueOf(pref_val[2]);
				ai.imp = Integer.valueOf(pref_val[3]);
				ai.startTime = Long.valueOf(pref_val[4]);
				ai.wls_ttlocked = Long.valueOf(pref_val[5]);
				aList.add(ai);
			} catch (Exception e) {} 
		}

		return aList;
	}	
	
	//remove alert pref
	public static void remAlertPref( Context c, String pkgName)
	{
		// Removes only the detail record at "Alerts_" + pkgName. The name stays in the list, and
		// GetAlertPrefrenceList then skips it.
		String TAG = "Alerts_"+pkgName;
		SharedPreferences preferences = c.getSharedPreferences(PREFERENCE_NAME, Context.MODE_PRIVATE);

		SharedPreferences.Editor editor = preferences.edit();
		editor.remove(TAG);
		editor.commit();		
	}
	
	
	/**
	 * Parses "key,value;" text from SavePrefrenceList. A value that is not an integer stops
	 * parsing at that entry.
	 */
	public static HashMap<String, Integer> GetPrefrenceList( Context c, String TAG )
	{
		HashMap<String, Integer> aList = new HashMap<String, Integer>();
		SharedPreferences preferences = c.getSharedPreferences(PREFERENCE_NAME,
				Context.MODE_PRIVATE);
			
		String sList = preferences.getString(TAG, new String());
		
		String vals[] = sList.split(";");
		try
		{
			for (int i=0;i<vals.length;i++)
			{
				String pref_val[] = vals[i].split(",");
				aList.put(pref_val[0], Integer.valueOf(pref_val[1]));
			}
		} catch (Exception e) {} 

		return aList;
	}

	/**
	 * String.split drops trailing empty tokens, so "a;b;" gives [a, b]. An absent key still yields
	 * a list holding one empty string.
	 */
	public static ArrayList<String> GetStringPrefrenceList( Context c, String TAG )
	{
		ArrayList<String> aList = new ArrayList<String>();
		SharedPreferences preferences = c.getSharedPreferences(PREFERENCE_NAME,
				Context.MODE_PRIVATE);
			
		String sList = preferences.getString(TAG, new String());
		String vals[] = sList.split(";");
		
		try
		{
			for (int i=0;i<vals.length;i++)
			{
				String v = vals[i];
				aList.add(v);
			}
		} catch (Exception e) {} 

		return aList;
	}

	/**
	 * Clears every key in the shared file, including settings, lists and alert records.
	 */
	public static void remAllPrefs( Context c)
	{
		SharedPreferences preferences = c.getSharedPreferences(PREFERENCE_NAME,Context.MODE_PRIVATE);			
		SharedPreferences.Editor editor = preferences.edit();
		editor.clear();
		editor.commit();
	}
	
	
	/**
	 * Each string is followed by ";", so a string containing ";" would read back as several
	 * entries.
	 */
	public static void SaveStringPrefrenceList( Context c, String TAG, ArrayList<String> aList)
	{
		String sList = new String();
		
		for (int i=0;i<aList.size();i++)
		{
			sList += aList.get(i)+";";
		}
		SharedPreferences preferences = c.getSharedPreferences(PREFERENCE_NAME,
				Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = preferences.edit();

		editor.putString(TAG, sList);
		editor.commit();
	}

	/**
	 * Gives the empty string for a missing key, which is what check_def_settings tests for.
	 */
	public static String GetSettingsString( Context c, String TAG )
	{
		SharedPreferences preferences = c.getSharedPreferences(PREFERENCE_NAME,
				Context.MODE_PRIVATE);
			
		String str = preferences.getString(TAG, new String());

		return str;
	}

	public static void SetSettingsString(Context c, String TAG, String setvalue)
	{
		SharedPreferences preferences = c.getSharedPreferences(PREFERENCE_NAME,
				Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = preferences.edit();

		editor.putString(TAG, setvalue);
		editor.commit();		
	}
	
	/**
	 * For "a,,b" with delimiter "," and count 0, the text becomes "a,,b,". The loop yields "a",
	 * skips the empty token, then yields "b", and stops when no delimiter remains.
	 */
	public static ArrayList<String> DelimStringToList(String str, String delim, int count)
	{
		ArrayList<String> aList = new ArrayList<String>();
		int pos1 = 0;
		int pos2;
		int ctr = 0;
		
		// The added trailing delimiter lets the last token be found by the same indexOf step as
		// the others.
		str+=delim;
		while (pos1>=0)
		{
			pos2 = str.indexOf(delim, pos1);
			if (pos2 == -1)
				break;
		    if (pos2 == pos1)
		    { // skip empty tokens between consecutive delimiters
		       pos1++;
		       continue;
		    }

		    String subs = str.substring(pos1, pos2);
		    aList.add(subs);
		    pos1 = pos2+1;

		    ctr++;
		    // A positive count returns up to count tokens; zero or negative means no limit.
		    if (count>0)
		      if (ctr>=count)
		    	  break;
		}
		
		return aList;
	}
	
	/**
	 * Parses the resource string as an int. It returns -1 when the resource is missing or not
	 * numeric.
	 */
	public static int getDefaultIntValue(Context c, int defresID)
	{
		int i= -1;
				
		try
		{
		String sval= c.getResources().getString(defresID);		
		i = Integer.valueOf(sval);
		}
		catch(Exception e)
		{}
		
		return i;
	}
	
	/**
	 * The stored key is the resource's full name. A missing setting comes back as "", which fails
	 * Integer.valueOf and falls through to the resource default.
	 */
	public static int getIntValue(Context c, int defresID)
	{
	String sname = c.getResources().getResourceName(defresID);
	String s_secs;
	
		try
		{
			s_secs = GetSettingsString(c, sname);
			if (s_secs!=null)
			{
				return Integer.valueOf(s_secs);
			}			
		}
		catch (Exception e)
		{}

		return getDefaultIntValue(c, defresID);
		
	}
	
	public static int translate_seconds(Context c, int num)
	{
		return 10;
	}
	
	/**
	 * Finds the index where CPUPrecentValues equals num and returns the CPUPrecent entry at that
	 * same index as an int. It returns 10 when nothing matches or parsing fails.
	 */
	public static int translate_cpumax(Context c, int num)
	{
		String pvals[] = c.getResources().getStringArray(R.array.CPUPrecentValues);
		String pStrs[] = c.getResources().getStringArray(R.array.CPUPrecent);
		
		try
		{
			for (int i=0;i<pvals.length;i++)
			{
				int val = Integer.valueOf(pvals[i]);
				if (val==num)
				{
					return Integer.valueOf(pStrs[i]);
				}
			}
		} catch (Exception e) {} 
		
		return 10;
	}	
	
	
	/**
	 * Formats a duration in its largest unit, truncated. For example, 90,000 ms gives "1m", 100
	 * days gives "3mn" (months of 30 days) and 400 days gives "1y". With takefromNow, ms is a
	 * timestamp and the elapsed time to now is formatted.
	 */
	public static String TimeToString(long ms, boolean takefromNow)
	{
  	  int secs,minutes,hours;
  	  String str = new String("");
  	  long currTime = System.currentTimeMillis();
  	  long diffTime;

  	  if (takefromNow)
  		diffTime = currTime - ms;
  	  else
      	diffTime = ms;
  	  
  	  // The test is on ms, not on diffTime, so a zero timestamp gives "" in either mode.
  	  if (ms==0)
  		str = new String("");
  	  else
  	  {
  	  secs = (int) (diffTime/1000);
  	  if (secs<=59)
  		str = String.valueOf(secs)+"s";
  	  else
  	  {
  		minutes = secs/60;
  		if (minutes<=59)
  			str = String.valueOf(minutes)+"m";
  		else
  		{
  		hours = minutes / 60;    		
  		if (hours<24)
  			str = String.valueOf(hours)+"h";
  		else
  		{
  			int days = hours/24;
  			if (days<30)
  				str = String.valueOf(days)+"d";
  			else
  			{
  				int months = days/30;
  				if (months<12)
  					str = String.valueOf(months)+"mn";
  				else
  				{
  					int years = months / 12;
  					str = String.valueOf(years)+"y";
  				}
  			}
  		}
  		}
  	  }    	  
  	  }
  	  
  	  return str;		
	}

	/**
	 * Writes a default only for keys that read as empty, so values the user already saved are
	 * kept.
	 */
	public static void check_def_settings(Context c)
	{
		String str = MiscUtils.GetSettingsString(c, "CPUThreshold");
		if (str.isEmpty())		
			MiscUtils.SetSettingsString(c, "CPUThreshold", c.getResources().getStringArray(R.array.CPUPrecentValues)[4]);

		str = MiscUtils.GetSettingsString(c, "MonitorPeriod");
		// The three display flags are checked only when MonitorPeriod was also missing.
		if (str.isEmpty())
		{
			MiscUtils.SetSettingsString(c, "MonitorPeriod", c.getResources().getStringArray(R.array.MonitorPeriodValuesSecs)[1]);		
			str = MiscUtils.GetSettingsString(c, "ShowCPUUsage");
			if (str.isEmpty())
				MiscUtils.SetSettingsString(c, "ShowCPUUsage", String.valueOf(true));
			str = MiscUtils.GetSettingsString(c, "ShowNotification");
			if (str.isEmpty())
				MiscUtils.SetSettingsString(c, "ShowNotification", String.valueOf(true));
			str = MiscUtils.GetSettingsString(c, "SingleNotification");
			if (str.isEmpty())		
				MiscUtils.SetSettingsString(c, "SingleNotification", String.valueOf(true));
		}

		// Widget colours: circle, fill (0x1000000 is "no fill") and text of each widget kind
		String wdgKeys[] = {"WDGC_B", "WDGC_C", "WDGC_M", "WDGC_T"};
		int wdgColors[] = {Color.rgb(98,193,74), Color.rgb(253,125,110), Color.rgb(62,190,255), Color.rgb(128,96,165)};
		for (int i=0;i<wdgKeys.length;i++)
		{
			// Each widget kind gets three keys, its prefix plus "C", "F" and "T", and each is
			// filled only if empty.
			if (MiscUtils.GetSettingsString(c, wdgKeys[i]+"C").isEmpty())
				MiscUtils.SetSettingsString(c, wdgKeys[i]+"C", String.valueOf(wdgColors[i]));
			if (MiscUtils.GetSettingsString(c, wdgKeys[i]+"F").isEmpty())
				MiscUtils.SetSettingsString(c, wdgKeys[i]+"F", String.valueOf(0x1000000));
			if (MiscUtils.GetSettingsString(c, wdgKeys[i]+"T").isEmpty())
				MiscUtils.SetSettingsString(c, wdgKeys[i]+"T", String.valueOf(Color.WHITE));
		}
		
			
	}

	/**
	 * The density ratio is computed as a float and the result is rounded to the nearest pixel.
	 */
	static public int dpToPx(Context c, int dp) {
		  DisplayMetrics displayMetrics = c.getResources().getDisplayMetrics();
		  // For example, 10 dp at a density of 320 gives 20 px.
		  int px = Math.round(dp * ((float) displayMetrics.densityDpi / DisplayMetrics.DENSITY_DEFAULT));       
		  return px;
		}
	
}
