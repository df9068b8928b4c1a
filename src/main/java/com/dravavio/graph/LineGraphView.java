/*
 * Draws a line graph onto a Button. onDraw picks the vertical range, either from the data sets'
 * own scale bounds or from the setMinY/setMaxY values, and draws evenly spaced gray grid lines
 * labelled with rounded values. It then plots the first data set as joined line segments over a
 * semi-transparent area filled down to the bottom grid line. The other methods store drawing
 * settings or add, remove and forward calls to the GraphData sets, and onDraw reads them on its
 * next run.
 */
package com.dravavio.graph;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.widget.Button;

import com.garnemex.ptmpro.R;

import java.util.ArrayList;

public class LineGraphView extends Button {
    private ArrayList<GraphData> dataSets = new ArrayList<GraphData>();
    private boolean autoScale;
    private float maxValue;
    private float minValue;
    /**
     * Number of intervals between the top and bottom grid lines; onDraw can raise it so lines stay
     * about 60 px apart, and the raised value is kept for later draws.
     */
    private int verticalMarkers;    
    private Paint paint;
    Typeface tf;
    private int fontsz;
    private String title;
    private Context c;
    
	/**
	 * Scales dp by densityDpi over the 160 dpi default and rounds, so 10 dp on a 320 dpi screen
	 * gives 20 px.
	 */
	public int  dpToPx(int dp) {
	    DisplayMetrics displayMetrics = c.getResources().getDisplayMetrics();
	    int px = Math.round(dp * ((float) displayMetrics.densityDpi / DisplayMetrics.DENSITY_DEFAULT));       
	    return px;
	}
    
    /**
     * Reads title and autoScale as XML attributes with no namespace; autoScale defaults to false
     * here, so a graph declared in a layout uses setMinY and setMaxY unless autoScale is set.
     */
    public LineGraphView(Context context, AttributeSet attrs) {
        super(context, attrs);
        title = attrs.getAttributeValue(null, "title");
        if (title == null) {
        	title = "";
        }
        autoScale = attrs.getAttributeBooleanValue(null, "autoScale", false);
        verticalMarkers = 10;
        c = context;
        paint = new Paint();
    }

    /**
     * Graphs built in code scale from their data by default.
     */
    public LineGraphView(Context context) {
        super(context);
        title = "";
        autoScale = true;
        verticalMarkers = 10;
        c = context;
        paint = new Paint();
    }
    
    @Override protected void onDraw(Canvas canvas) {
        float max;
        float min;
        // Margins are 20 px, grid lines start at x = 40, and the plot area is 60 px shorter and 40
        // px narrower than the view, so a 660 px tall view gives graphht 600.
        int border = 20;
        final int horstart = border * 2;
        final int height = getHeight();
        final int width = getWidth() - 1;
        final float graphht = height - (3 * border);
        final float graphwt = width - (2 * border);
        
        if (autoScale) {
            // With no data sets, max and min stay at these start values.
            float localMax = -Float.MAX_VALUE;
            float localMin = Float.MAX_VALUE;
            for (GraphData gvd : dataSets) {
                if (gvd.getMaxScale() > localMax) {
                    localMax = gvd.getMaxScale();
                }
                if (gvd.getMinScale() < localMin) {
                    localMin = gvd.getMinScale();
                }
            }

            max = localMax;
            min = localMin;
        } else {
            max = maxValue;
            min = minValue;
        }        
        final float diff = max - min;

        paint.setTextAlign(Paint.Align.LEFT);
        final RectF r = new RectF();
        r.left = 0;
        r.top = 0;
        r.right = width;
        r.bottom = height;
        
        paint.setAntiAlias(true);
        paint.setColor(Color.TRANSPARENT);
        canvas.drawRect(r, paint);
              
        // For graphwt 760 this gives 6 (760 / 120 = 6.33), which is also the cap; grid lines use
        // half of it.
        int lgsw = (int)(graphwt/120); //Default width = 6 for graph size > 720 px
        if (lgsw > 6) {
        	lgsw = 6;
        }
        final int hzsw = lgsw/2;
        
        paint.setStrokeWidth(hzsw);
        setBackgroundDrawable(null);
        canvas.drawRect(r, paint);

        paint.setStyle(Paint.Style.FILL);
        
        // X & Y label
        boolean txtShown = false;
        paint.setTextSize(fontsz * 2);
        paint.setTypeface(tf);
        
		// Vertical Axis
		if (((int)(graphht / verticalMarkers)) > 60) {
			// With graphht 800 and 10 markers the spacing would be 80, so markers become 13 and
			// the spacing about 61.5.
			verticalMarkers = (int)(graphht / 60); 
		}

		float y = 0;
		float last_y = 0;
		int xpos = 0;
		
		for (int i=0; i<verticalMarkers+1; i++) {
				// An even split, so the bottom line sits at graphht + border, the bottom of the data.
				y = i * (graphht / verticalMarkers) + border;
				paint.setColor(Color.rgb(160, 160, 160));
				canvas.drawLine(horstart, y, width, y, paint);
	            
	    		if (dataSets != null && dataSets.size() > 0) {
	    			paint.setColor(dataSets.get(0).getColor());
	    		}
	    		
	    		// Labels step down from max to min; with max 100, min 0 and 10 markers they read
	    		// 100, 90 down to 0, rounded to whole numbers but printed as floats such as 100.0.
	    		float value = (max - (diff / verticalMarkers) * i);
	    		value = Math.round(value);
                
	    		// The label size is a dp value kept in a string resource, so that resource must
	    		// parse as an integer or Integer.valueOf throws.
	    		paint.setTextSize(dpToPx(Integer.valueOf(c.getResources().getString(R.string.label1FontSize))));
                canvas.drawText(Float.toString(value), 0, y, paint);
                
                if (txtShown == false) {
                	txtShown = true;
                	xpos = (int)(y + 20);
                }
                
                last_y = y;
                
      }

		
        // Horizontal Axis
        xpos = Integer.valueOf(c.getResources().getString(R.string.label1FontSize)) + 4;
        // Data lines use the full stroke width, while grid lines used half of it.
        paint.setStrokeWidth(lgsw);
        
        
        int first_set = 0;
        // Only the first data set is drawn
        for (GraphData gvd : dataSets) {
            
            paint.setColor(gvd.getColor());
            paint.setAntiAlias(true);
            final ArrayList<Float> values = gvd.getValues();

            // The fill uses the first set's colour at alpha 130 of 255, so the grid drawn earlier
            // shows through.
            Paint wallpaint = new Paint();
            wallpaint.setColor(dataSets.get(0).getColor());
            wallpaint.setAlpha(130);
            wallpaint.setStyle(Paint.Style.FILL);
            Path wallpath = new Path();
            wallpath.reset();
            
            float x_1 = 0, y_1 = 0, last_y1 = 0, x_2 = 0, y_2 = 0;
            float valLength = values.size();
            
            // Each value gets an equal slot of the width minus 40 px and is plotted at the slot's
            // centre; 10 values over a width of 800 give 76 px slots with points 38 px into each.
            float fudge = (width-40)/valLength; 
            float fudge2 = fudge/2;
            
            for (int i =0; i < values.size(); i++) {
            	float val = values.get(i) - min;
            	float rat = val / diff;

            	// Height above the bottom line in pixels: with min 0, max 100 and graphht 600, a
            	// value of 25 gives 150.
            	y = graphht * rat;
            	
                // Each value from the second on is joined to the one before it.
                if (i > 0) {
                	x_1 = ((i-1) * fudge) + (xpos+1) + fudge2;
                	// last_y1 holds the previous value's height, so each segment runs from the
                	// previous point to the current one.
                	y_1 = border - last_y1 + (graphht);
                	
                	x_2 = (i * fudge) + (xpos+1) + fudge2;
                	// Converts to screen coordinates, where y grows downward: 20 + 600 - 150 =
                	// 470.
                	y_2 = border - y + (graphht);

                	if (first_set == 0) {
                		// Start the fill area at the bottom grid line
                		wallpath.moveTo(x_1, last_y);
                		wallpath.lineTo(x_1, y_1);
                		first_set = 1;
                		wallpath.lineTo(x_2, y_2);
                	} else {
                		wallpath.lineTo(x_1, y_1);
                		wallpath.lineTo(x_2, y_2);
                	}
            	canvas.drawLine(x_1, y_1, x_2, y_2, paint);
                }
                last_y1 = y;
            }

            // Close the fill area down to the bottom grid line
            wallpath.lineTo(x_2, last_y);
            canvas.drawPath(wallpath, wallpaint);
            break;
        }
    }

    public void addDataSet(GraphData data) {
        dataSets.add(data);
    }
    
	public void removeDataSet(GraphData data) {
		dataSets.remove(data);
	}
	
	/**
	 * Read on the next onDraw, and only when autoScale is false.
	 */
	public void setMaxY(float maxY) {
	    this.maxValue = maxY;
	}
	
	public void setMinY(float minY) {
	    this.minValue = minY;
	}
	
	/**
	 * Passes the limit to each data set added so far; sets added later do not receive it.
	 */
	public void setMaxValueCount(int maxValueCount) {
	    for (GraphData gvd : dataSets) {
	        gvd.setMaxValueCount(maxValueCount);
	    }
	}
	
	/**
	 * onDraw may raise this value when the grid spacing would exceed 60 px.
	 */
	public void setNumberVerticalMarkers(int verticalMarkers) {	
	    this.verticalMarkers = verticalMarkers;
	}
	
	public void setFontSize (int fs){
		fontsz = fs;
	}
	
	public void setTF (Typeface _tf){
		tf = _tf;
	}
	
	public void setTitle (String _title){
		title = _title;
	}
	
	/**
	 * Asks each added data set to reset its values; the view's own settings are left as they are.
	 */
	public void resetValues() {
	    for (GraphData gvd : dataSets) {
	        gvd.resetValues();
	    }
	}
}
