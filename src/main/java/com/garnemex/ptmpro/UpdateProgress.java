package com.garnemex.ptmpro;

import android.content.Context;
import android.view.View;
import android.widget.PopupWindow;

public class UpdateProgress extends PopupWindow{

	/**
	 * The context argument is not used; only the view and size go to PopupWindow.
	 */
	public  UpdateProgress(Context c, View contentView, int width, int height)
	{
		super(contentView, width, height);
		
		
	}

}
