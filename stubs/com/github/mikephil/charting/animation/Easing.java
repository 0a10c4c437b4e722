// Stand-in for the charting library's Easing, which isn't served on Maven Central: only
// the members the app calls, and what the stand-in needs to draw them.
package com.github.mikephil.charting.animation;

import android.animation.TimeInterpolator;

public class Easing {
	public enum EasingOption implements TimeInterpolator {
		EaseInOutCubic;

		@Override
		public float getInterpolation(float t) {
			return t < 0.5f ? 4 * t * t * t : 1 - (float) Math.pow(2 - 2 * t, 3) / 2;
		}
	}
}
