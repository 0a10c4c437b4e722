package net.sydavik.wavesreport.swelltables;

import android.graphics.Canvas;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;

import com.github.mikephil.charting.animation.ChartAnimator;
import com.github.mikephil.charting.charts.BarChart;
import com.github.mikephil.charting.data.BarEntry;
import com.github.mikephil.charting.renderer.BarChartRenderer;
import com.github.mikephil.charting.utils.ViewPortHandler;

import net.sydavik.wavesreport.MainActivity;

/**
 * Draws the stacked bars and, over each bar, a white arrow turned to its entry's swell direction.
 */
public class BarChartSwellRenderer extends BarChartRenderer {
	private static final float ARROW_SIZE_DP = 16f;
	private final MainActivity mActivity;

	public BarChartSwellRenderer(BarChart chart, ChartAnimator animator, ViewPortHandler viewPortHandler, MainActivity activity) {
		super(chart, animator, viewPortHandler);
		mActivity = activity;
	}

	@Override
	public void drawData(Canvas c) {
		super.drawData(c);
		Drawable arrow = mActivity.getImage("ic_arrow_direction_white");
		float density = mActivity.getResources().getDisplayMetrics().density;
		float valueHeight = mChart.getData().getValueTextSize() + 6 * density;
		for (BarEntry entry : mChart.getData().getDataSet().getEntries()) {
			if (!(entry instanceof BarEntryDirection))
				continue;
			float total = 0;
			for (float val : entry.getVals())
				total += val;
			RectF bar = getBarRect(entry, 0, total);
			// At most the bar's width, centred above the bar and the room for its value.
			int half = (int) (Math.min(bar.width(), ARROW_SIZE_DP * density) / 2);
			int cx = (int) bar.centerX();
			int cy = (int) (bar.top - valueHeight - half);
			arrow.setBounds(cx - half, cy - half, cx + half, cy + half);
			c.save();
			// Turned the way the table rows turn theirs.
			c.rotate(((BarEntryDirection) entry).getDirection() + 180, cx, cy);
			arrow.draw(c);
			c.restore();
		}
	}
}
