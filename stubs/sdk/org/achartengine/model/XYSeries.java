package org.achartengine.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the chart library's XYSeries (org.achartengine): a titled list of (x, y) points
 * with text notes placed at points.
 */
public class XYSeries implements Serializable {
	private final String title;
	final List<double[]> points = new ArrayList<double[]>();
	final List<Object[]> annotations = new ArrayList<Object[]>();

	public XYSeries(String title) {
		this(title, 0);
	}

	public XYSeries(String title, int scaleNumber) {
		this.title = title;
	}

	public void add(double x, double y) {
		points.add(new double[] { x, y });
	}

	public void addAnnotation(String text, double x, double y) {
		annotations.add(new Object[] { text, x, y });
	}

	public String getTitle() {
		return title;
	}

	public int getItemCount() {
		return points.size();
	}

	public double getX(int index) {
		return points.get(index)[0];
	}

	public double getY(int index) {
		return points.get(index)[1];
	}
}
