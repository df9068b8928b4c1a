/*
 * Builds a dialog of colour buttons in rows of four: one button for each entry of colors plus a
 * final Default button. A tap passes the button's tagged colour and the key given at construction
 * to the listener, then closes the dialog.
 */
package com.garnemex.ptmpro;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

/**
 * A row of colour swatches; picking one reports the colour for the dialog's key and closes it. The
 * last swatch is the default colour.
 */
public class ColorPickerDialog extends Dialog implements View.OnClickListener {

	public interface OnColorChangedListener {
		void colorChanged(String key, int color);
	}

	static final int colors[] = { Color.WHITE, Color.BLACK, Color.RED, Color.rgb(253, 125, 110), Color.YELLOW,
			Color.GREEN, Color.rgb(98, 193, 74), Color.CYAN, Color.rgb(62, 190, 255), Color.BLUE, Color.MAGENTA,
			Color.rgb(128, 96, 165) };

	OnColorChangedListener mListener;
	String mKey;
	int mInitialColor;

	public ColorPickerDialog(Context context, OnColorChangedListener listener, String key, int initialColor,
			int defaultColor) {
		super(context);
		mListener = listener;
		mKey = key;
		mInitialColor = initialColor;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitle("Pick a colour");
		LinearLayout grid = new LinearLayout(getContext());
		grid.setOrientation(LinearLayout.VERTICAL);
		LinearLayout row = null;
		// The loop runs to colors.length inclusive, so the twelve colours give thirteen buttons in
		// rows of 4, 4, 4 and 1. Index 0 starts the first row, so row is set before its first use.
		for (int i = 0; i <= colors.length; i++) {
			if (i % 4 == 0) {
				row = new LinearLayout(getContext());
				grid.addView(row);
			}
			Button b = new Button(getContext());
			int color = i < colors.length ? colors[i] : 16777216;
			b.setTag(color);
			b.setOnClickListener(this);
			if (color == 16777216) {
				b.setText("Default");
			} else {
				b.setBackgroundColor(color);
			}
			// the current colour is marked
			if (color == mInitialColor)
				b.setText(b.getText() + " *");
			// Width 0 with weight 1 shares each row's width equally among its buttons, each 120
			// pixels high.
			row.addView(b, new LinearLayout.LayoutParams(0, 120, 1));
		}
		setContentView(grid);
	}

	@Override
	public void onClick(View v) {
		mListener.colorChanged(mKey, (Integer) v.getTag());
		dismiss();
	}
}
