/*
 * Serializable course time slot with begin and end times, an owner int and content. Two slots are
 * equal when both time strings match, with null matching null.
 */
package com.norvonix.yahei.model;

import java.io.Serializable;

public class NewCourseItem implements Comparable<NewCourseItem>, Serializable{
	
	private static final long serialVersionUID = 722415225892911885L;
	public String beginTime;

	public String endTime;

	public int belong;

	public String content;

	@Override
	public boolean equals(Object o) {
		if (o instanceof NewCourseItem) {
			NewCourseItem d = (NewCourseItem) o;
			return ((beginTime == null ? d.beginTime == null : beginTime.equals(d.beginTime))
					&& (endTime == null ? d.endTime == null : endTime.equals(d.endTime)));
		}
		return super.equals(o);
	}

	@Override
	public int compareTo(NewCourseItem another) {
		// Returns -1 when this slot lacks either time; otherwise later begin strings sort first.
		if (beginTime == null || endTime == null) {
			return -1;
		}
		return (another.beginTime.compareTo(beginTime));
	}

}
