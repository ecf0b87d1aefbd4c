/*
 * Serializable plain record of one class's details; only the id and name have getters, the rest
 * are read as public fields.
 */
package com.norvonix.yahei.model;

import java.io.Serializable;

public class ClassItem implements Serializable {
	private static final long serialVersionUID = 6120476923480527315L;

	public long class_id;
	public String class_name;
	public int class_type;
	public int class_state;
	public String school_id;
	public int student_number;
	public int teacher_number;
	public int absence_count;
	public int attend_school;

	public long getClass_id() {
		return class_id;
	}

	public String getClass_name() {
		return class_name;
	}
}
