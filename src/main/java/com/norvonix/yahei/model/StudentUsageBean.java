package com.norvonix.yahei.model;

import java.io.Serializable;

/**
 * Whether a child's family uses the app: -1 not used, 1 invited, other values used. Sorted by
 * state, so the families still to invite come first.
 */
public class StudentUsageBean implements Serializable, Comparable<StudentUsageBean> {
	private static final long serialVersionUID = 2296384409161730559L;

	private long studentid;
	private String student_name;
	private String picture_url;
	private int state;

	public long getStudentid() {
		return studentid;
	}

	public void setStudentid(long studentid) {
		this.studentid = studentid;
	}

	public String getStudent_name() {
		return student_name;
	}

	public void setStudent_name(String student_name) {
		this.student_name = student_name;
	}

	public String getPicture_url() {
		return picture_url;
	}

	public void setPicture_url(String picture_url) {
		this.picture_url = picture_url;
	}

	public int getState() {
		return state;
	}

	public void setState(int state) {
		this.state = state;
	}

	@Override
	public int compareTo(StudentUsageBean another) {
		return state == another.state ? 0 : (state < another.state ? -1 : 1);
	}
}
