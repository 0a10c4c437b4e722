// Stand-in for the charting library's ViewPortHandler, which isn't served on Maven Central: only
// the members the app calls, and what the stand-in needs to draw them.
package com.github.mikephil.charting.utils;

import android.graphics.RectF;

/** The area the bars are drawn in and the y range it shows. */
public class ViewPortHandler {
	private final RectF mContentRect = new RectF();
	private float mYMin, mYMax;

	public void setContent(float left, float top, float right, float bottom, float yMin, float yMax) {
		mContentRect.set(left, top, right, bottom);
		mYMin = yMin;
		mYMax = yMax;
	}

	public RectF getContentRect() { return mContentRect; }

	public float getPixelY(float value) {
		return mContentRect.bottom - (value - mYMin) / (mYMax - mYMin) * mContentRect.height();
	}
}
