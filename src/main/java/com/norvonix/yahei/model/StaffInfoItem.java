/*
 * Serializable record of one staff member: a name, a portrait picture address and a link address,
 * with getters for the two addresses.
 */
package com.norvonix.yahei.model;

import java.io.Serializable;

public class StaffInfoItem implements Serializable {
	private static final long serialVersionUID = 6603871125089137472L;

	public String name;
	public String portraitUrl;
	public String linkUrl;

	public String getPortraitUrl() {
		return portraitUrl;
	}

	public String getLinkUrl() {
		return linkUrl;
	}
}
