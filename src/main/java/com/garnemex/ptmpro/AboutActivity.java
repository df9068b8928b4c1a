/*
 * Shows the help screen: on creation it sets the layout, has the shared app object check
 * registration and set the window title, restyles the About button, then loads a help page bundled
 * in the app's assets into a web view. A helper can read a raw resource into a string.
 */
package com.garnemex.ptmpro;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;

public class AboutActivity extends Activity {

	BLWLOptionSetPopupWindow blwlpopupWindow = null;
	private ListView mylist;
	private AppAdapter adapter;
	HashMap<String, Integer> pkgs_l = null;
	private  MainAppClass mainApp; 
	private int type=0;  
	ArrayList<AppInfo> ailist = new ArrayList<AppInfo>();
	
	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_about);
        mainApp = MainAppClass.getInstance();
        mainApp.checkRegistered();
        mainApp.updateTitle(this);
        // Runs after mainApp is assigned because it reads the shared typeface and button font size
        // from it.
        initButtons();
        WebView wv=(WebView)findViewById(R.id.webView1);
        wv.loadUrl("file:///android_asset/raw/help.html");
	}
	/**
	 * Copies the resource byte by byte into memory and decodes it with the platform default
	 * charset; after an I/O error it returns whatever was read before the failure.
	 */
	private String readTextFromResource(int resourceID) {
	    InputStream raw = getResources().
	        openRawResource(resourceID);
	    ByteArrayOutputStream stream = new ByteArrayOutputStream();
	    int i;
	    try {
	        i = raw.read();

	        while (i != -1)
	        {
	            stream.write(i);
	            i = raw.read();
	        }
	        raw.close();
	    }
	    catch (IOException e) {
	        e.printStackTrace();
	    }

	    return stream.toString();
	}
	  
	protected void update_list() {

	}
	

	void initButtons(){
		TextView btn;
		btn= (TextView)findViewById(R.id.buttonAbout);
		btn.setTypeface(mainApp.tf);
		btn.setTextSize(mainApp.buttonFontSize);
		btn.setBackgroundDrawable(null);
		btn.setTextColor(Color.rgb(250,250,250));
	}
}
