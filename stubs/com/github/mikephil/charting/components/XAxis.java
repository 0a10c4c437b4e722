// Stand-in for the charting library's XAxis, which isn't served on Maven Central: only
// the members the app calls, and what the stand-in needs to draw them.
package com.github.mikephil.charting.components;

import android.graphics.Color;

/** The stand-in always draws the labels under the bars, and no vertical grid lines. */
public class XAxis extends ComponentBase {
	public enum XAxisPosition {BOTTOM}

	private int mAxisLineColor = Color.GRAY;

	public void setPosition(XAxisPosition position) { }
	public void setAxisLineColor(int color) { mAxisLineColor = color; }
	public int getAxisLineColor() { return mAxisLineColor; }
	public void setDrawGridLines(boolean enabled) { }
}
