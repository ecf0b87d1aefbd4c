package org.achartengine.renderer;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the chart library's DefaultRenderer (org.achartengine): a chart's title, colours
 * and one renderer per series or slice, which GraphicalView draws with. Settings that only tune
 * the real library's look (sizes, zoom, legend, margins) are accepted and not used.
 */
public class DefaultRenderer implements Serializable {
	private final List<SimpleSeriesRenderer> renderers = new ArrayList<SimpleSeriesRenderer>();
	private String chartTitle = "";
	private int backgroundColor;
	private boolean applyBackgroundColor;
	private int labelsColor = 0xFF000000;

	public void addSeriesRenderer(SimpleSeriesRenderer renderer) {
		renderers.add(renderer);
	}

	public void removeAllRenderers() {
		renderers.clear();
	}

	public SimpleSeriesRenderer getSeriesRendererAt(int index) {
		return renderers.get(index);
	}

	public int getSeriesRendererCount() {
		return renderers.size();
	}

	public void setChartTitle(String title) {
		chartTitle = title;
	}

	public String getChartTitle() {
		return chartTitle;
	}

	public void setBackgroundColor(int color) {
		backgroundColor = color;
		applyBackgroundColor = true;
	}

	public void setApplyBackgroundColor(boolean apply) {
		applyBackgroundColor = apply;
	}

	/** The background colour set, or 0 (none) when it is not applied. */
	public int getBackgroundColor() {
		return applyBackgroundColor ? backgroundColor : 0;
	}

	public void setLabelsColor(int color) {
		labelsColor = color;
	}

	public int getLabelsColor() {
		return labelsColor;
	}

	public void setAxesColor(int color) {
	}

	public void setChartTitleTextSize(float size) {
	}

	public void setLabelsTextSize(float size) {
	}

	public void setLegendTextSize(float size) {
	}

	public void setLegendHeight(int height) {
	}

	public void setShowLegend(boolean show) {
	}

	public void setMargins(int[] margins) {
	}

	public void setZoomButtonsVisible(boolean visible) {
	}

	public void setStartAngle(float angle) {
	}

	public void setDisplayValues(boolean display) {
	}

	public void setClickEnabled(boolean enabled) {
	}
}
