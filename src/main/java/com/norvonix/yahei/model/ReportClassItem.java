/*
 * Class summary with counts and teacher data, equal by class_id (null-safe) and ordered by
 * class_type in reverse text order.
 */
package com.norvonix.yahei.model;

import java.io.Serializable;

public class ReportClassItem implements Comparable<ReportClassItem>,Serializable {

	private static final long serialVersionUID = -7149607940154640695L;

	public Long class_id;
	public String class_name;
	public String class_type;
	public int student_number;
	public int absence_school;
	public int attend_school;
	public int current_inschool;
	public int leave_school;
	public String teacher_name;
	public String teacher_url;
	/**
	 * Not used by equals or compareTo.
	 */
	public int sort;


	@Override
	public boolean equals(Object o) {
		boolean flag = false;
		if(o instanceof ReportClassItem){
			ReportClassItem item = (ReportClassItem)o;
			flag = class_id == null ? item.class_id == null : class_id.equals(item.class_id);
		}else{
			flag = super.equals(o);
		}
		return flag;
	}
	
	@Override
	public int compareTo(ReportClassItem another) {
		int result = -1;
		if(class_type!=null&&another!=null&&another.class_type!=null){
			// Compares another's type to this one, which reverses the order, e.g. type "b" sorts
			// before "a"; missing types give -1.
			result = another.class_type.compareTo(class_type);
		}
		return result;
	}
	

}
