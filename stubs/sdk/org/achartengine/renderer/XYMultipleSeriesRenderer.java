package org.achartengine.renderer;

import android.graphics.Paint;

import java.util.Map;
import java.util.TreeMap;

/**
 * Stand-in for the chart library's XYMultipleSeriesRenderer (org.achartengine): an XY chart's
 * axis ranges and text labels on the x axis besides the DefaultRenderer settings. Settings that
 * only tune the real library's look are accepted and not used.
 */
public class XYMultipleSeriesRenderer extends DefaultRenderer {
	public enum Orientation {
		HORIZONTAL
	}

	private final Map<Double, String> xTextLabels = new TreeMap<Double, String>();
	private double xMin = Double.NaN, xMax = Double.NaN, yMin = Double.NaN, yMax = Double.NaN;

	public void addXTextLabel(double x, String text) {
		xTextLabels.put(x, text);
	}

	public Map<Double, String> getXTextLabels() {
		return xTextLabels;
	}

	public void setXAxisMin(double min) {
		xMin = min;
	}

	public void setXAxisMax(double max) {
		xMax = max;
	}

	public void setYAxisMin(double min) {
		yMin = min;
	}

	public void setYAxisMax(double max) {
		yMax = max;
	}

	/** x min, x max, y min, y max; NaN where not set. */
	public double[] getRange() {
		return new double[] { xMin, xMax, yMin, yMax };
	}

	public void setOrientation(Orientation orientation) {
	}

	public void setMarginsColor(int color) {
	}

	public void setXTitle(String title) {
	}

	public void setYTitle(String title) {
	}

	public void setXLabels(int count) {
	}

	public void setYLabels(int count) {
	}

	public void setXLabelsAngle(float angle) {
	}

	public void setXLabelsColor(int color) {
	}

	public void setYLabelsColor(int scale, int color) {
	}

	public void setYLabelsAlign(Paint.Align align) {
	}

	public void setAxisTitleTextSize(float size) {
	}

	public void setBarSpacing(double spacing) {
	}

	public void setChartValuesTextSize(float size) {
	}

	public void setPanLimits(double[] limits) {
	}

	public void setZoomLimits(double[] limits) {
	}

	public void setPointSize(float size) {
	}

	public void setShowCustomTextGrid(boolean show) {
	}

	public void setShowGridY(boolean show) {
	}
}
