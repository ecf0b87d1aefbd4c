/*
 * Serializable usage summary for a class: a used percentage kept as text, used and unused counts,
 * and a per-student list that is sorted whenever it is set.
 */
package com.norvonix.yahei.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class ClassUsageBean implements Serializable {

	private static final long serialVersionUID = 3226299891481074397L;

	private String used_pct;
	private int used_number;
	private int non_used_number;
	/**
	 * Defaults to an empty list, so getStudentsUsages returns non-null before any set.
	 */
	private List<StudentUsageBean> studentsUsages=new ArrayList<StudentUsageBean>();
	public String getUsed_pct() {
		return used_pct;
	}
	public void setUsed_pct(String used_pct) {
		this.used_pct = used_pct;
	}
	public int getUsed_number() {
		return used_number;
	}
	public void setUsed_number(int used_number) {
		this.used_number = used_number;
	}
	public int getNon_used_number() {
		return non_used_number;
	}
	public void setNon_used_number(int non_used_number) {
		this.non_used_number = non_used_number;
	}
	public List<StudentUsageBean> getStudentsUsages() {
		return studentsUsages;
	}
	public void setStudentsUsages(List<StudentUsageBean> studentsUsages) {
		this.studentsUsages = studentsUsages;
		// Sorts the passed list in place by StudentUsageBean's natural order, so the caller's list
		// is reordered too. A null argument throws NullPointerException here.
		Collections.sort(this.studentsUsages);
	}
	
}
