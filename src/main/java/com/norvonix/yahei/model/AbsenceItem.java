/*
 * Serializable record for one leave request. Both equality and ordering are keyed on message_id
 * alone.
 */
package com.norvonix.yahei.model;

import java.io.Serializable;

public class AbsenceItem implements Comparable<AbsenceItem>,Serializable {
	
	private static final long serialVersionUID = 722415225892911885L;

	/**
	 * 该条动态的id
	 */
	public Long 	message_id;
	
	/**
	 * 老师姓名
	 */
	public String 	teachername;

	/**
	 * 老师头像
	 */
	public String 	headUrl;
	
	/**
	 * 发布时间,格式:yyyy-mm-dd hh:mi:ss
	 */
	public String 	publish_time;
	
	/**
	 * 请假原因
	 */
	public String 	reason;
	
	/**
	 * 学生姓名
	 */
	public String 	studentName;
	/**
	 * 审核结果
	 */
	public int 	state;
	
	/**
	 * 请假类型: 0病假  1事假
	 */
	public int 	type;
	/**
	 * 请假开始时间
	 */
	public String begin_time;
	
	/**
	 * 请假结束时间
	 */
	public String end_time;
	
	public Long 	classid;
	
	public Long 	teacherid;
	
	public Long 	studentid;
	
	public String parentid;
	public String guardianname;
	public int picid;
	
	/**
	 * 重写对象的equals逻辑
	 */
	@Override
	public boolean equals(Object o) {
		// Items with equal message_id values are equal, and AbsenceListData.addDynamicItem relies
		// on this through contains to skip duplicates. message_id must be non-null on this object.
		// Any other type falls back to identity.
		if (o instanceof AbsenceItem) {
			AbsenceItem d = (AbsenceItem)o;
			return message_id.equals(d.message_id);
		}else{
			return super.equals(o);
		}
	}

	@Override
	public int compareTo(AbsenceItem another) {
		// The operands are swapped, so sorting puts larger ids first: ids 3 and 7 sort as 7, 3.
		return another.message_id.compareTo(message_id);
	}
}
