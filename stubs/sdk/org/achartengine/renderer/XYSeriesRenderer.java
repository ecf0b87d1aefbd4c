package org.achartengine.renderer;

import org.achartengine.chart.PointStyle;

/**
 * Stand-in for the chart library's XYSeriesRenderer (org.achartengine): a line series' renderer.
 * Its point style, fill and width are accepted and not used.
 */
public class XYSeriesRenderer extends SimpleSeriesRenderer {
	public void setFillPoints(boolean fill) {
	}

	public void setPointStyle(PointStyle style) {
	}

	public void setLineWidth(float width) {
	}
}
