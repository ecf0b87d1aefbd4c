/*
 * Serializable news record with private fields behind getters and setters. equals, hashCode and
 * compareTo all depend only on businessId, so changing the id of an item already in a hash set or
 * sorted collection leaves it misplaced.
 */
package com.norvonix.yahei.model;

import java.io.Serializable;

/**
 * A school news entry. Equal by business id; sorted newest (largest id) first.
 */
public class SchoolNewsItem implements Serializable, Comparable<SchoolNewsItem> {
	private static final long serialVersionUID = -5928406321497758061L;

	private long businessId;
	private String title;
	private String time;
	private String coverUrl;
	private String linkUrl;

	public long getBusinessId() {
		return businessId;
	}

	public void setBusinessId(long businessId) {
		this.businessId = businessId;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getTime() {
		return time;
	}

	public void setTime(String time) {
		this.time = time;
	}

	public String getCoverUrl() {
		return coverUrl;
	}

	public void setCoverUrl(String coverUrl) {
		this.coverUrl = coverUrl;
	}

	public String getLinkUrl() {
		return linkUrl;
	}

	public void setLinkUrl(String linkUrl) {
		this.linkUrl = linkUrl;
	}

	@Override
	public boolean equals(Object o) {
		if (o instanceof SchoolNewsItem) {
			return businessId == ((SchoolNewsItem) o).businessId;
		}
		// Anything that is not a SchoolNewsItem falls back to identity comparison, which is false
		// for a different object.
		return super.equals(o);
	}

	@Override
	public int hashCode() {
		// Same bit fold as Long.hashCode, keeping equal ids in one hash bucket.
		return (int) (businessId ^ (businessId >>> 32));
	}

	@Override
	public int compareTo(SchoolNewsItem another) {
		// Explicit comparison avoids long subtraction overflow; ids 12 and 40 give 1, so 40 comes
		// first.
		return businessId == another.businessId ? 0 : (businessId > another.businessId ? -1 : 1);
	}
}
