// Stand-in for the charting library's BarEntry, which isn't served on Maven Central: only
// the members the app calls, and what the stand-in needs to draw them.
package com.github.mikephil.charting.data;

/** A stacked bar: one value per stack segment, bottom first. */
public class BarEntry extends Entry {
	private final float[] mVals;

	public BarEntry(float[] vals, int xIndex) {
		super(xIndex);
		mVals = vals;
	}

	public float[] getVals() { return mVals; }
}
