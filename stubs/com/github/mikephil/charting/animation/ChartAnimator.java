// Stand-in for the charting library's ChartAnimator, which isn't served on Maven Central: only
// the members the app calls, and what the stand-in needs to draw them.
package com.github.mikephil.charting.animation;

import android.animation.ValueAnimator;
import android.view.View;

/** One phase, 0 to 1, that the renderer scales the bar heights with. */
public class ChartAnimator {
	private final View mView;
	private float mPhaseY = 1f;

	public ChartAnimator(View view) { mView = view; }
	public float getPhaseY() { return mPhaseY; }

	public void animateY(int duration, Easing.EasingOption easing) {
		ValueAnimator animator = ValueAnimator.ofFloat(0f, 1f).setDuration(duration);
		animator.setInterpolator(easing);
		animator.addUpdateListener(a -> {
			mPhaseY = (float) a.getAnimatedValue();
			mView.invalidate();
		});
		animator.start();
	}
}
