/*
 * Holds school-wide totals plus the per-class ReportClassItem list.
 */
package com.norvonix.yahei.model;

import java.util.ArrayList;

public class ReportClasses {
	
	public int student_number;
	public int absence_school;//缺席学校数量
	public int attend_school;//来校学校数量
	public int current_inschool;//当前在校学校数量
	public int leave_school;//已离校学校数量
	
	private ArrayList<ReportClassItem> classitems = new ArrayList<ReportClassItem>();

	public ArrayList<ReportClassItem> getClassitems() {
		return classitems;
	}

	/**
	 * Stores the passed list itself, so later changes by the caller show through getClassitems;
	 * the list starts empty.
	 */
	public void setClassitems(ArrayList<ReportClassItem> classitems) {
		this.classitems = classitems;
	}

}
