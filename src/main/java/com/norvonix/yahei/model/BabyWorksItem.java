/*
 * Serializable record whose identity and order both rest on businessId alone, so two instances
 * with the same id count as one in hash sets and list lookups.
 */
package com.norvonix.yahei.model;

import java.io.Serializable;

/**
 * A child's work. Equal by business id; sorted newest (largest id) first.
 */
public class BabyWorksItem implements Serializable, Comparable<BabyWorksItem> {
	private static final long serialVersionUID = 3317560942250870245L;

	public long businessId;
	public String stuName;
	public String className;
	public String publishTime;
	public String coverUrl;
	public String linkUrl;

	public long getBusinessId() {
		return businessId;
	}

	public String getStuName() {
		return stuName;
	}

	public String getClassName() {
		return className;
	}

	public String getPublishTime() {
		return publishTime;
	}

	public String getCoverUrl() {
		return coverUrl;
	}

	public String getLinkUrl() {
		return linkUrl;
	}

	@Override
	public boolean equals(Object o) {
		if (o instanceof BabyWorksItem) {
			return businessId == ((BabyWorksItem) o).businessId;
		}
		return super.equals(o);
	}

	@Override
	public int hashCode() {
		// Folds the high and low 32 bits of the id the way Long.hashCode does, so equal ids give
		// equal hashes.
		return (int) (businessId ^ (businessId >>> 32));
	}

	@Override
	public int compareTo(BabyWorksItem another) {
		// Returns 0 exactly when equals is true, keeping sorted sets consistent with equals; ids 5
		// and 9 give 1, so 9 comes first.
		return businessId == another.businessId ? 0 : (businessId > another.businessId ? -1 : 1);
	}
}
