// Stand-in for the charting library's BarChartRenderer, which isn't served on Maven Central: only
// the members the app calls, and what the stand-in needs to draw them.
package com.github.mikephil.charting.renderer;

import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;

import com.github.mikephil.charting.animation.ChartAnimator;
import com.github.mikephil.charting.charts.BarChart;
import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarDataSet;
import com.github.mikephil.charting.data.BarEntry;
import com.github.mikephil.charting.utils.ViewPortHandler;

/** Draws the stacked bars, one colour per stack segment, and their values. */
public class BarChartRenderer {
	protected static final float DENSITY = Resources.getSystem().getDisplayMetrics().density;
	protected BarChart mChart;
	protected ChartAnimator mAnimator;
	protected ViewPortHandler mViewPortHandler;
	protected Paint mRenderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	protected Paint mValuePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final RectF mBarRect = new RectF();

	public BarChartRenderer(BarChart chart, ChartAnimator animator, ViewPortHandler viewPortHandler) {
		mChart = chart;
		mAnimator = animator;
		mViewPortHandler = viewPortHandler;
		mValuePaint.setTextAlign(Paint.Align.CENTER);
	}

	/** Pixels of entry e's bar from value from to value to, scaled by the animation phase; reused by the next call. */
	protected RectF getBarRect(BarEntry e, float from, float to) {
		RectF content = mViewPortHandler.getContentRect();
		BarData data = mChart.getData();
		float slot = content.width() / data.getXVals().size();
		float space = slot * data.getDataSet().getBarSpacePercent() / 200f;
		float left = content.left + e.getXIndex() * slot + space, phase = mAnimator.getPhaseY();
		mBarRect.set(left, mViewPortHandler.getPixelY(to * phase), left + slot - 2 * space, mViewPortHandler.getPixelY(from * phase));
		return mBarRect;
	}

	public void drawData(Canvas c) {
		BarDataSet set = mChart.getData().getDataSet();
		for (BarEntry e : set.getEntries()) {
			float from = 0;
			for (int i = 0; i < e.getVals().length; i++) {
				mRenderPaint.setColor(set.getColor(i));
				c.drawRect(getBarRect(e, from, from += e.getVals()[i]), mRenderPaint);
			}
		}
	}

	/** Each segment's formatted value, above its top or just inside it. */
	public void drawValues(Canvas c) {
		BarData data = mChart.getData();
		BarDataSet set = data.getDataSet();
		mValuePaint.setTextSize(data.getValueTextSize());
		mValuePaint.setColor(data.getValueTextColor());
		float offset = mChart.isDrawValueAboveBarEnabled() ? -4.5f * DENSITY : 4.5f * DENSITY + data.getValueTextSize();
		for (BarEntry e : set.getEntries()) {
			float from = 0;
			for (int i = 0; i < e.getVals().length; i++) {
				String text = set.getValueFormatter().getFormattedValue(e.getVals()[i], e, 0, mViewPortHandler).trim();
				RectF bar = getBarRect(e, from, from += e.getVals()[i]);
				if (!text.isEmpty())
					c.drawText(text, bar.centerX(), bar.top + offset, mValuePaint);
			}
		}
	}
}
