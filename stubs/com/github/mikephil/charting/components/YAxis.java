// Stand-in for the charting library's YAxis, which isn't served on Maven Central: only
// the members the app calls, and what the stand-in needs to draw them.
package com.github.mikephil.charting.components;

import android.graphics.Color;
import android.graphics.DashPathEffect;

/** Labels and horizontal grid lines spread evenly from the axis minimum to its maximum. */
public class YAxis extends ComponentBase {
	private boolean mEnabled = true;
	private int mAxisLineColor = Color.GRAY;
	private int mGridColor = Color.GRAY;
	private DashPathEffect mGridDashPathEffect;
	private float mAxisMinValue = 0f;
	private float mAxisMaxValue = 1f;
	private int mLabelCount = 6;

	public void setEnabled(boolean enabled) { mEnabled = enabled; }
	public boolean isEnabled() { return mEnabled; }
	public void setAxisLineColor(int color) { mAxisLineColor = color; }
	public int getAxisLineColor() { return mAxisLineColor; }
	public void setGridColor(int color) { mGridColor = color; }
	public int getGridColor() { return mGridColor; }

	/** Lengths in dp. */
	public void enableGridDashedLine(float lineLength, float spaceLength, float phase) {
		mGridDashPathEffect = new DashPathEffect(new float[]{lineLength * DENSITY, spaceLength * DENSITY}, phase);
	}

	public DashPathEffect getGridDashPathEffect() { return mGridDashPathEffect; }
	public void setAxisMinValue(float min) { mAxisMinValue = min; }
	public float getAxisMinValue() { return mAxisMinValue; }
	public void setAxisMaxValue(float max) { mAxisMaxValue = max; }
	public float getAxisMaxValue() { return mAxisMaxValue; }

	/** The labels are always spread evenly from the minimum to the maximum. */
	public void setLabelCount(int count, boolean force) { mLabelCount = count; }
	public int getLabelCount() { return mLabelCount; }
}
