// Stand-in for the charting library's BarData, which isn't served on Maven Central: only
// the members the app calls, and what the stand-in needs to draw them.
package com.github.mikephil.charting.data;

import android.content.res.Resources;
import android.graphics.Color;

import java.util.ArrayList;

public class BarData {
	private final ArrayList<String> mXVals;
	private final BarDataSet mDataSet;
	private float mValueTextSize = 9 * Resources.getSystem().getDisplayMetrics().density;
	private int mValueTextColor = Color.BLACK;

	public BarData(ArrayList<String> xVals, BarDataSet set) {
		mXVals = xVals;
		mDataSet = set;
	}

	public ArrayList<String> getXVals() { return mXVals; }
	public BarDataSet getDataSet() { return mDataSet; }

	/** In dp, kept in pixels. */
	public void setValueTextSize(float size) { mValueTextSize = size * Resources.getSystem().getDisplayMetrics().density; }
	public float getValueTextSize() { return mValueTextSize; }
	public void setValueTextColor(int color) { mValueTextColor = color; }
	public int getValueTextColor() { return mValueTextColor; }
}
