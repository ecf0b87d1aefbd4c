package org.achartengine.model;

/**
 * Stand-in for the chart library's SeriesSelection (org.achartengine): the series and point a
 * touch fell on.
 */
public class SeriesSelection {
	private final int seriesIndex;
	private final int pointIndex;

	public SeriesSelection(int seriesIndex, int pointIndex) {
		this.seriesIndex = seriesIndex;
		this.pointIndex = pointIndex;
	}

	public int getSeriesIndex() {
		return seriesIndex;
	}

	public int getPointIndex() {
		return pointIndex;
	}
}
