/*
 * Button that paints itself as a ring meter: a thin light-gray circle, a thick colored arc for the
 * percent, and the button's text centered inside, with an optional bitmap at the left. onDraw
 * skips the button's own drawing, and the values set by setColor, setPercent and setShowIcon are
 * read at draw time.
 */
package com.garnemex.ptmpro;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.Button;

public class CircularMeter extends Button {

	/**
	 * Stays 0 until setColor is called, which is a fully transparent color.
	 */
	int color;
	float percent=0.5f;
	boolean showIcon = false;
	int iconSize = 0;
	Bitmap bmp = null;
	
	public CircularMeter(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	public void setColor (int newColor) {
		color = newColor;	
	}
	
	public void setPercent (float newPercent) {
		percent = newPercent;
	}
	
	@Override
	protected void onDraw(Canvas canvas) {
		DrawCircle(canvas);
	}

	public void setShowIcon(int size ,Bitmap bitmap) {
		iconSize = size;
		showIcon = true;
		bmp = bitmap;
		// The size argument is overwritten, so the space reserved for the icon is the bitmap's
		// width.
		iconSize = bitmap.getWidth();
	}
	
	void DrawCircle(Canvas canvas) {
		Paint p = new Paint();
		
		int height = this.getHeight();
		int width = this.getWidth();
		
		
		if (showIcon) {
			width-=iconSize;
		}
		
		int xpadd = 5;
		int ypadd = 5;		
		
		// Fits the largest square into the space left after the icon and centers it along the
		// longer side: 300 wide by 200 high with no icon gives xpadd 50 and a side of 200, and
		// with the 8 inset and the default ypadd of 5 the ring's box becomes 58,13 to 242,197.
		if (height>width) {
			ypadd = (height-width)/2;
			height = width;
		} else {
			xpadd = (width-height)/2;
			width = height;			
		}
		
		
		
		String text = (String)this.getText();
				
		p.setStrokeWidth(10);
		p.setColor(color);
		p.setStyle(Paint.Style.STROKE);
		
		this.setBackgroundDrawable(null);
		
		
		if (showIcon)  {
			canvas.drawBitmap(bmp, 5, 0, p);
		}		
		// inset by 8 so the stroke stays inside the view
		RectF rr = new RectF(iconSize + 8,8, iconSize + width - 8, height - 8);
		p.setFlags(Paint.ANTI_ALIAS_FLAG);		
		rr.left+=xpadd;
		rr.right+=xpadd;
		rr.top+=ypadd;
		rr.bottom+=ypadd;
		
		p.setStrokeWidth(2);
		p.setColor(Color.LTGRAY);		
		canvas.drawOval(rr, p); // surrounding circle
		
		
		p.setStrokeWidth(10);
		p.setColor(color);		
		// Angle 270 is twelve o'clock and arcs grow clockwise, so the default 0.5 fills the right
		// half of the ring.
		canvas.drawArc(rr, 270, percent*360, false, p); 
		
		p.setStyle(Paint.Style.FILL);
		
		/* text centered in the circle */
		Rect tb = new Rect();
		p.setTextAlign(Paint.Align.CENTER);
		p.setTextSize(width/5);
		p.getTextBounds(text, 0,text.length(),tb);
		
		int xPos =  xpadd + (width/2);
		// Offsetting the baseline by half of ascent plus descent centers the text vertically; its
		// size is a fifth of the square's side.
		int yPos = ypadd + (int) ((height / 2) - ((p.descent() + p.ascent()) / 2)) ;
		
		canvas.drawText(text, iconSize + xPos, yPos,p);
	}

}
