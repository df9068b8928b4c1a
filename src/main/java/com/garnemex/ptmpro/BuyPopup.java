/*
 * Buy prompt popup that sizes itself to its content and sends clicks on the goGooglePlay button
 * and the bpRL layout to the parent listener, so the caller decides what each tap does.
 */
package com.garnemex.ptmpro;

import android.content.Context;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;

public class BuyPopup extends PopupWindow implements View.OnClickListener{
	View view;
	Context context;
	MainAppClass mainApp;
	
	View.OnClickListener parent;

	public BuyPopup(Context c,MainAppClass _mainApp,View.OnClickListener _parent, View contentView,int width, int height)
	{
		// The app object serves as the popup's Context; the c argument is only stored.
		super(_mainApp);
		
		view = contentView;
		context = c;
		mainApp = _mainApp;
		parent = _parent;
		setContentView(contentView);		
		setHeight(WindowManager.LayoutParams.WRAP_CONTENT);
		setWidth(WindowManager.LayoutParams.WRAP_CONTENT);
		
		
		
		Button b = (Button) contentView.findViewById(R.id.goGooglePlay);
		b.setOnClickListener(parent);
		
		RelativeLayout rl = (RelativeLayout) contentView.findViewById(R.id.bpRL);
		rl.setOnClickListener(parent);
		
	}
	
	@Override
	public void onClick(View v) {
		
		return;
	}	
}
