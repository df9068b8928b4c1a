/*
 * Holds a row's child views, found once at inflation and reused when the row is recycled.
 */
package com.garnemex.ptmpro;

import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

public class AppHolder
{
	ImageView imgIcon;
	TextView txtTitle;
	TextView txtMem;
	TextView txtCPU;
	TextView txtTime;
	TextView txtWLTime;
	TextView impIcon;
	
	Button chkButton;
	Button btnWL;
}
