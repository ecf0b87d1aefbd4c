/*
 * Plain serializable record filled field by field; its only logic is the descending order on
 * businessId.
 */
package com.norvonix.yahei.model;

import java.io.Serializable;

/**
 * A show in the kids' media corner. Sorted newest (largest id) first.
 */
public class BabyShowItem implements Serializable, Comparable<BabyShowItem> {
	private static final long serialVersionUID = -4710254296713386120L;

	public long businessId;
	public long studentId;
	public String showName;
	public String mediaUrl;
	public String picUrl;
	public String bgUrl;
	public String publisherName;
	public String time;
	public int playNum;
	public int praiseNum;
	public int type; // 10015 or 10016

	public String getShowName() {
		return showName;
	}

	@Override
	public int compareTo(BabyShowItem another) {
		// Compares explicitly rather than subtracting, so far-apart long ids cannot overflow an
		// int; ids 7 and 3 give -1, putting 7 first.
		return businessId == another.businessId ? 0 : (businessId > another.businessId ? -1 : 1);
	}
}
