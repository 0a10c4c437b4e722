// Stand-in for the charting library's Entry, which isn't served on Maven Central: only
// the members the app calls, and what the stand-in needs to draw them.
package com.github.mikephil.charting.data;

public class Entry {
	private final int mXIndex;

	public Entry(int xIndex) { mXIndex = xIndex; }
	public int getXIndex() { return mXIndex; }
}
