/*
 * Fixed 200 by 200 popup that shows the given view and uses the app object as its Context; the
 * parent listener is only stored and its own click handler is empty.
 */
package com.garnemex.ptmpro;

import android.content.Context;
import android.graphics.Typeface;
import android.view.View;
import android.widget.PopupWindow;

public class HelpOverlay extends PopupWindow implements View.OnClickListener{
	View view;
	Context context;
	MainAppClass mainApp;
	
	View.OnClickListener parent;

	public HelpOverlay(Context c,MainAppClass _mainApp,View.OnClickListener _parent, View contentView)
	{
		super(_mainApp);
		
		view = contentView;
		context = c;
		mainApp = _mainApp;
		parent = _parent;
		setContentView(contentView);		
		setHeight(200);
		setWidth(200);
		
		
		Typeface tf = Typeface.createFromAsset(c.getAssets(),"fonts/robotocondensed.ttf");
		
	}
	
	
	@Override
	public void onClick(View arg0) {
		
	}

}
