package net.sydavik.wavesreport.swelltables;

import com.github.mikephil.charting.data.BarEntry;

/**
 * A stacked chart bar that also carries its entry's swell direction, in degrees.
 */
public class BarEntryDirection extends BarEntry {
	private final float direction;

	public BarEntryDirection(float direction, float[] vals, int xIndex) {
		super(vals, xIndex);
		this.direction = direction;
	}

	public float getDirection() {
		return direction;
	}
}
