package org.achartengine.chart;

/**
 * Stand-in for the chart library's BarChart (org.achartengine): only its kinds of bar chart.
 */
public class BarChart {
	public enum Type {
		DEFAULT
	}
}
