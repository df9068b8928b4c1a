/*
 * Plain data holder for one list row: image, pkg, meta and prct.
 */
package com.garnemex.ptmpro;

import android.graphics.drawable.Drawable;

public class ListItem {
	public Drawable image;
	public String pkg;
	public String meta;
	public Integer prct;
}
