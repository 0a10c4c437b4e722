// Stand-in for the charting library's ComponentBase, which isn't served on Maven Central: only
// the members the app calls, and what the stand-in needs to draw them.
package com.github.mikephil.charting.components;

import android.content.res.Resources;
import android.graphics.Color;

public abstract class ComponentBase {
	protected static final float DENSITY = Resources.getSystem().getDisplayMetrics().density;
	private int mTextColor = Color.BLACK;
	private float mTextSize = 10 * DENSITY;

	public void setTextColor(int color) { mTextColor = color; }
	public int getTextColor() { return mTextColor; }

	/** In dp, kept in pixels. */
	public void setTextSize(float size) { mTextSize = size * DENSITY; }
	public float getTextSize() { return mTextSize; }
}
