/*
 * Serializable record of a school's id, name, description, logo and picture addresses, read mostly
 * through its public fields.
 */
package com.norvonix.yahei.model;

import java.io.Serializable;

public class School implements Serializable {
	private static final long serialVersionUID = -2817315094627405812L;

	public long school_id;
	public String school_name;
	public String school_desc;
	public String logo_url;
	public String[] pictures;

	public long getSchool_id() {
		return school_id;
	}

	public String getSchool_name() {
		return school_name;
	}
}
