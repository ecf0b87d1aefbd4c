package org.achartengine.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the chart library's CategorySeries (org.achartengine): a titled list of named
 * values, as a pie chart shows them.
 */
public class CategorySeries implements Serializable {
	private final String title;
	private final List<String> categories = new ArrayList<String>();
	private final List<Double> values = new ArrayList<Double>();

	public CategorySeries(String title) {
		this.title = title;
	}

	public void add(double value) {
		add(String.valueOf(categories.size()), value);
	}

	public void add(String category, double value) {
		categories.add(category);
		values.add(value);
	}

	public void clear() {
		categories.clear();
		values.clear();
	}

	public int getItemCount() {
		return values.size();
	}

	public String getCategory(int index) {
		return categories.get(index);
	}

	public double getValue(int index) {
		return values.get(index);
	}

	/** The values as points at x = 1, 2, 3, ... */
	public XYSeries toXYSeries() {
		XYSeries xy = new XYSeries(title);
		for (int i = 0; i < values.size(); i++) {
			xy.add(i + 1, values.get(i));
		}
		return xy;
	}
}
