// Stand-in for the charting library's BarChart, which isn't served on Maven Central: only
// the members the app calls, and what the stand-in needs to draw them.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.github.mikephil.charting.animation.ChartAnimator;
import com.github.mikephil.charting.animation.Easing;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarDataSet;
import com.github.mikephil.charting.renderer.BarChartRenderer;
import com.github.mikephil.charting.utils.ViewPortHandler;

import java.text.DecimalFormat;
import java.util.List;

/**
 * Draws the left axis and its grid, the bars and values through its renderer, the x labels and
 * the legend. No touch handling: zoom, highlight, shadows, description and the right axis are
 * never drawn.
 */
public class BarChart extends View {
	private final ChartAnimator mAnimator = new ChartAnimator(this);
	private final ViewPortHandler mViewPortHandler = new ViewPortHandler();
	private final XAxis mXAxis = new XAxis();
	private final YAxis mAxisLeft = new YAxis(), mAxisRight = new YAxis();
	private final Legend mLegend = new Legend();
	private final Paint mTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG), mLinePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Path mGridPath = new Path();
	private BarChartRenderer mRenderer = new BarChartRenderer(this, mAnimator, mViewPortHandler);
	private BarData mData;
	private boolean mDrawValueAboveBar = true;

	public BarChart(Context context, AttributeSet attrs) {
		super(context, attrs);
		mLinePaint.setStyle(Paint.Style.STROKE);
	}

	public void setRenderer(BarChartRenderer renderer) { mRenderer = renderer; }
	public ChartAnimator getAnimator() { return mAnimator; }
	public ViewPortHandler getViewPortHandler() { return mViewPortHandler; }
	public void setDrawBarShadow(boolean enabled) { }
	public void setDrawValueAboveBar(boolean enabled) { mDrawValueAboveBar = enabled; }
	public boolean isDrawValueAboveBarEnabled() { return mDrawValueAboveBar; }
	public void setDrawHighlightArrow(boolean enabled) { }
	/**
	 * Ignored in this stub, unlike the library's chart, which fills the content area with the grid
	 * background colour when this is enabled.
	 */
	public void setDrawGridBackground(boolean enabled) { }
	public void setDescription(String description) { }
	public void setPinchZoom(boolean enabled) { }
	public void setScaleYEnabled(boolean enabled) { }
	public XAxis getXAxis() { return mXAxis; }
	public YAxis getAxisLeft() { return mAxisLeft; }
	public YAxis getAxisRight() { return mAxisRight; }
	public Legend getLegend() { return mLegend; }

	public void setData(BarData data) {
		mData = data;
		invalidate();
	}

	public BarData getData() { return mData; }

	/** One phase grows the bars, over the longer duration with the y easing. */
	public void animateXY(int durationX, int durationY, Easing.EasingOption easingX, Easing.EasingOption easingY) {
		mAnimator.animateY(Math.max(durationX, durationY), easingY);
	}

	@Override
	protected void onDraw(Canvas c) {
		super.onDraw(c);
		// With no data, this stub draws nothing, unlike the library, which draws its no-data text
		// instead.
		if (mData == null || mData.getXVals().isEmpty())
			return;
		float dp = getResources().getDisplayMetrics().density;
		float min = mAxisLeft.getAxisMinValue(), max = mAxisLeft.getAxisMaxValue();
		int count = Math.max(2, mAxisLeft.getLabelCount());
		String[] yLabels = new String[count];
		mTextPaint.setTextSize(mAxisLeft.getTextSize());
		float labelsWidth = 0;
		for (int i = 0; i < count; i++) {
			yLabels[i] = new DecimalFormat("0.#").format(min + i * (max - min) / (count - 1));
			labelsWidth = Math.max(labelsWidth, mTextPaint.measureText(yLabels[i]) + 6 * dp);
		}
		// The bars go right of the left labels and above the x labels and the legend.
		float bottom = getHeight() - mLegend.getTextSize() * 2 - mXAxis.getTextSize() * 1.6f;
		mViewPortHandler.setContent((mAxisLeft.isEnabled() ? labelsWidth : 0) + 4 * dp, 16 * dp, getWidth() - 8 * dp, bottom, min, max);
		RectF r = mViewPortHandler.getContentRect();

		if (mAxisLeft.isEnabled()) {
			mTextPaint.setColor(mAxisLeft.getTextColor());
			mTextPaint.setTextAlign(Paint.Align.RIGHT);
			mLinePaint.setColor(mAxisLeft.getGridColor());
			mLinePaint.setPathEffect(mAxisLeft.getGridDashPathEffect());
			for (int i = 0; i < count; i++) {
				float y = mViewPortHandler.getPixelY(min + i * (max - min) / (count - 1));
				mGridPath.reset();
				mGridPath.moveTo(r.left, y);
				mGridPath.lineTo(r.right, y);
				c.drawPath(mGridPath, mLinePaint);
				c.drawText(yLabels[i], r.left - 6 * dp, y + mAxisLeft.getTextSize() / 3, mTextPaint);
			}
			mLinePaint.setPathEffect(null);
			mLinePaint.setColor(mAxisLeft.getAxisLineColor());
			c.drawLine(r.left, r.top, r.left, r.bottom, mLinePaint);
		}
		mLinePaint.setColor(mXAxis.getAxisLineColor());
		c.drawLine(r.left, r.bottom, r.right, r.bottom, mLinePaint);

		mRenderer.drawData(c);
		mRenderer.drawValues(c);

		// X labels centred under their bars, every step-th one so they don't overlap.
		List<String> xVals = mData.getXVals();
		float slot = r.width() / xVals.size(), widest = 0;
		mTextPaint.setTextSize(mXAxis.getTextSize());
		mTextPaint.setColor(mXAxis.getTextColor());
		mTextPaint.setTextAlign(Paint.Align.CENTER);
		for (String label : xVals)
			widest = Math.max(widest, mTextPaint.measureText(label));
		int step = Math.max(1, (int) Math.ceil((widest + 4 * dp) / slot));
		for (int i = 0; i < xVals.size(); i += step)
			c.drawText(xVals.get(i), r.left + (i + 0.5f) * slot, r.bottom + mXAxis.getTextSize() * 1.3f, mTextPaint);

		// Legend: a colour square and a label per stack segment.
		BarDataSet set = mData.getDataSet();
		String[] labels = set.getStackLabels();
		float size = mLegend.getTextSize(), x = r.left, y = getHeight() - size;
		mTextPaint.setTextSize(size);
		mTextPaint.setTextAlign(Paint.Align.LEFT);
		for (int i = 0; labels != null && i < labels.length; i++) {
			mTextPaint.setColor(set.getColor(i));
			c.drawRect(x, y - size * 0.8f, x + size * 0.8f, y, mTextPaint);
			x += size * 0.8f + 4 * dp;
			mTextPaint.setColor(mLegend.getTextColor());
			c.drawText(labels[i], x, y, mTextPaint);
			x += mTextPaint.measureText(labels[i]) + 12 * dp;
		}
	}
}
