package org.achartengine.chart;

/**
 * Stand-in for the chart library's PointStyle (org.achartengine): how a line chart marks points.
 */
public enum PointStyle {
	POINT, CIRCLE
}
