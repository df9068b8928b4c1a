/*
 * Builds a popup menu from a given content view. Its width is fixed at 200 dp and its height wraps
 * the content. The constructor hands each menu button's clicks to the parent listener and gives it
 * a bundled condensed font and white text. The popup's own onClick does nothing.
 */
package com.garnemex.ptmpro;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.PopupWindow;

public class SettingsPopupWindow extends PopupWindow implements View.OnClickListener {
    Context context=null;
    View   contentView =null;
    MainAppClass mainApp=null;
    View.OnClickListener parent = null;
    
    public int dpToPx(int dp)
    {
        DisplayMetrics displayMetrics = context.getResources().getDisplayMetrics();
        // Scales by densityDpi over the 160 dpi baseline. For example, at 320 dpi, 200 dp gives
        // 200 × 2 = 400 px.
        int px = Math.round(dp * ((float) displayMetrics.densityDpi / DisplayMetrics.DENSITY_DEFAULT));
        return px;
    }

    public SettingsPopupWindow(Context c, MainAppClass _mainApp, View.OnClickListener _parent,  View contentView, int w, int h){
        // The app object serves as the window's context, while c supplies the resources and
        // assets.
        super(_mainApp);
        this.contentView = contentView;
        context = c;
        mainApp = _mainApp;
        parent  = _parent;
        setContentView(this.contentView);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        setWidth(dpToPx(200));   
        Typeface  tf = Typeface.createFromAsset(c.getAssets(),
                "fonts/robotocondensed.ttf");
        
        int menuItems[] = new int[] {R.id.Upgrade, R.id.Settings, R.id.Uninstall, R.id.WL, R.id.BL ,R.id.About , R.id.Rate};
        int st = 0;
        // Registered users don't get the upgrade entry
        if (mainApp.registered) st =1;
        // Starting at 1 skips R.id.Upgrade. That button stays in the view but gets no listener or
        // styling.
        for (int i=st; i<menuItems.length;i++){
            Button menuItem = (Button)this.contentView.findViewById(menuItems[i]);
            menuItem.setOnClickListener(parent);
            menuItem.setTypeface(tf);
            menuItem.setTextColor(Color.WHITE);
        }       
    }

    @Override
    public void onClick(View view) {
       
    }
}
