// Stand-in for the charting library's BarDataSet, which isn't served on Maven Central: only
// the members the app calls, and what the stand-in needs to draw them.
package com.github.mikephil.charting.data;

import com.github.mikephil.charting.formatter.ValueFormatter;

import java.util.List;

public class BarDataSet {
	private final List<BarEntry> mEntries;
	private float mBarSpacePercent = 15f;
	private String[] mStackLabels;
	private ValueFormatter mValueFormatter = (value, entry, dataSetIndex, viewPortHandler) -> String.valueOf(value);
	private int[] mColors = {0xFF8CEAFF};

	public BarDataSet(List<BarEntry> yVals, String label) {
		mEntries = yVals;
	}

	public List<BarEntry> getEntries() { return mEntries; }

	public void setBarSpacePercent(float percent) { mBarSpacePercent = percent; }
	public float getBarSpacePercent() { return mBarSpacePercent; }
	/** The legend shows these; the set's own label is not drawn. */
	public void setStackLabels(String[] labels) { mStackLabels = labels; }
	public String[] getStackLabels() { return mStackLabels; }
	public void setValueFormatter(ValueFormatter formatter) { mValueFormatter = formatter; }
	public ValueFormatter getValueFormatter() { return mValueFormatter; }
	public void setColors(int[] colors) { mColors = colors; }

	/** The colour of stack segment i. */
	public int getColor(int i) { return mColors[i % mColors.length]; }
}
