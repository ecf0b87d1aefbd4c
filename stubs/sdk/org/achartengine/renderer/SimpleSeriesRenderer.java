package org.achartengine.renderer;

import java.io.Serializable;

/**
 * Stand-in for the chart library's SimpleSeriesRenderer (org.achartengine): the colour of one
 * series or slice and whether it is highlighted. Settings that only tune the real library's
 * look are accepted and not used.
 */
public class SimpleSeriesRenderer implements Serializable {
	private int color = 0xFF0000FF;
	private boolean highlighted;

	public void setColor(int color) {
		this.color = color;
	}

	public int getColor() {
		return color;
	}

	public void setHighlighted(boolean highlighted) {
		this.highlighted = highlighted;
	}

	public boolean isHighlighted() {
		return highlighted;
	}

	public void setDisplayChartValues(boolean display) {
	}

	public void setChartValuesTextSize(float size) {
	}
}
