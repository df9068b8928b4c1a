/*
 * Replaces the Button's own drawing with a one-pixel rounded outline inset 8 pixels and the label
 * centered at text size 20, both in the color passed to setColor.
 */
package com.garnemex.ptmpro;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.Button;

public class RoundRectTxtButton extends Button 
{

	public RoundRectTxtButton(Context context, AttributeSet attrs) 
	{
		super(context, attrs);
	}

	/**
	 * Stays 0, a fully transparent color, until setColor is called.
	 */
	int clr;
	public void setColor(int _clr)
	{
		clr=_clr;
	}

	@Override
	protected void onDraw(Canvas canvas) 
	{
		// super.onDraw is never called, so the stock label is not drawn under this one.
		DrawButton(canvas);
	}
	
	

	void DrawButton(Canvas canvas)
	{
        Paint paint = new Paint();
        int h = this.getHeight();
        int w = this.getWidth() - 1;
        String btnTxt = this.getText().toString();

        paint.setStrokeWidth(1);
        paint.setColor(clr);
        paint.setStyle(Paint.Style.STROKE);
        this.setBackgroundDrawable(null);

        RectF rr = new RectF(8, 8, w-8, h-8);
        paint.setFlags(Paint.ANTI_ALIAS_FLAG);
        canvas.drawRoundRect(rr, 5, 5, paint);

        paint.setStyle(Paint.Style.FILL);
        
        // Draw text
        paint.setTextSize((float) 20.0);
        
        Rect tb = new Rect();
        paint.setTextAlign(Paint.Align.CENTER);
        
        paint.getTextBounds(btnTxt, 0, btnTxt.length(), tb);
        
        // Center the text horizontally and vertically on the canvas
        int xPos = (int)(canvas.getWidth() / 2);
        // Ascent is negative, so with ascent -18 and descent 5 the baseline sits 6.5 below the
        // center before the int cast, centering the glyphs vertically.
        int yPos = (int) ((canvas.getHeight() / 2) - ((paint.descent() + paint.ascent()) / 2)) ;

        canvas.drawText(btnTxt, xPos, yPos, paint);

	}
}
