/*
 * Per-class attendance record, equal by class_name and ordered by attendance_rate from the highest
 * text value down.
 */
package com.norvonix.yahei.model;

import java.io.Serializable;

public class ReportAttendence implements Comparable<ReportAttendence> , Serializable{

	private static final long serialVersionUID = -5422050147207768999L;

	public String class_name;
	public String class_type;
	public String attendance_rate;
	
	
	@Override
	public boolean equals(Object o) {
		boolean flag = false;
		if(o instanceof ReportAttendence){
			ReportAttendence item = (ReportAttendence)o;
			flag = class_name == null ? item.class_name == null : class_name.equals(item.class_name);
		}else{
			flag = super.equals(o);
		}
		return flag;
	}
	
	//按出勤率倒序
	@Override
	public int compareTo(ReportAttendence another) {
		int result = -1;
		if(attendance_rate!=null&&another!=null&&another.attendance_rate!=null){
			// Reversed comparison: with rates "90" and "85", the "90" entry sorts first; if either
			// rate or another is null, the result is -1.
			result = another.attendance_rate.compareTo(attendance_rate);
		}
		return result;
	}
	

}
