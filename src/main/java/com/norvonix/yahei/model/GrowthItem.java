/*
 * Serializable growth record whose ordering compares growth_time strings character by character,
 * so the order is chronological only when every time uses the same zero-padded format.
 */
package com.norvonix.yahei.model;

import java.io.Serializable;

/**
 * One height and weight record of a child. Sorted oldest first by growth_time, the order the
 * growth chart draws them in.
 */
public class GrowthItem implements Serializable, Comparable<GrowthItem> {
	private static final long serialVersionUID = -1265093312754401186L;

	public long growth_id;
	public double stature;
	public double weight;
	public String operator_name;
	public String operator_type;
	public String growth_time;

	public double getStature() {
		return stature;
	}

	/**
	 * Takes a boxed Double that is unboxed into the primitive field, so passing null throws
	 * NullPointerException.
	 */
	public void setStature(Double stature) {
		this.stature = stature;
	}

	public double getWeight() {
		return weight;
	}

	/**
	 * Same unboxing as setStature: a null weight throws.
	 */
	public void setWeight(Double weight) {
		this.weight = weight;
	}

	public String getGrowth_time() {
		return growth_time;
	}

	public void setGrowth_time(String growth_time) {
		this.growth_time = growth_time;
	}

	public void setOperator_name(String operator_name) {
		this.operator_name = operator_name;
	}

	@Override
	public int compareTo(GrowthItem another) {
		// A missing time becomes the empty string, which sorts before any recorded time.
		String a = growth_time == null ? "" : growth_time;
		String b = another.growth_time == null ? "" : another.growth_time;
		return a.compareTo(b);
	}
}
