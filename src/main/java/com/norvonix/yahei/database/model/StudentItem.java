/*
 * Serializable student record with name, id, sex, class, picture URL and cards. Equality compares
 * student_id alone, with null matching null, and toString returns the name so list displays show
 * it.
 */
package com.norvonix.yahei.database.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class StudentItem implements Serializable{

	private static final long serialVersionUID = 1551036863706668431L;
	public String student_name;
	public Long student_id;
	public int sex;

	public String class_name;
	public String picture_url;


	/**
	 * Starts as an empty list rather than null, so callers can add cards straight away.
	 */
	public List<CardItem> cards = new ArrayList<CardItem>();

	@Override
	public boolean equals(Object obj) {
		if (obj instanceof StudentItem) {
			StudentItem item = (StudentItem) obj;
			return student_id == null ? item.student_id == null : student_id.equals(item.student_id);
		} else {
			return super.equals(obj);
		}
	}

	@Override
	public String toString() {
		return student_name;
	}

}
