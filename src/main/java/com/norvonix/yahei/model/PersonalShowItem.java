package com.norvonix.yahei.model;

import java.io.Serializable;

/**
 * A show on one child's page. isFirst marks the first show of a day, which shows the date.
 */
public class PersonalShowItem implements Serializable {
	private static final long serialVersionUID = 8822071540327963341L;

	public long businessId;
	public String showName;
	public String mediaUrl;
	public String bgUrl;
	public String publishDate;
	public String publishDay;
	public int playNum;
	public int praiseNum;
	public boolean isFirst;

	public String getShowName() {
		return showName;
	}
}
