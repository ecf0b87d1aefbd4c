/*
 * Name and value pair for a teacher report, equal by name (null-safe) and ordered by the sort
 * string in descending text order.
 */
package com.norvonix.yahei.model;

import java.io.Serializable;

public class ReportTeacher implements Comparable<ReportTeacher>,Serializable {

	private static final long serialVersionUID = 2464237845665115089L;
	
	public String name;
	public String value;
	public String sort;
	
	@Override
	public boolean equals(Object o) {
		boolean flag = false;
		if(o instanceof ReportTeacher){
			ReportTeacher item = (ReportTeacher)o;
			flag = name == null ? item.name == null : name.equals(item.name);
		}else{
			flag = super.equals(o);
		}
		return flag;
	}
	
	@Override
	public int compareTo(ReportTeacher another) {
		int result = -1;
		if(sort!=null&&another!=null&&another.sort!=null){
			// With sort values "2" and "1", the "2" entry comes first; any null yields -1.
			result = another.sort.compareTo(sort);
		}
		return result;
	}
	

}
