/*
 * Describes one teacher with class, contact, employment and point fields; equality uses only
 * teacher_id, and toString gives the name followed by 老师.
 */
package com.norvonix.yahei.model;

import android.graphics.Bitmap;

import java.io.Serializable;

public class TeacherItem implements Serializable {

	private static final long serialVersionUID = -8542906355137936L;

	public Long teacher_id;
	public long class_id; // 所在班级
	/**
	 * transient, so the bitmap is not serialized and is null after deserialization.
	 */
	public transient Bitmap bitmap;
	public String teacher_name;
	public int sex;
	public String position;// 职位名称
	public String address;
	public String birth; // 生日
	public String telephone;
	public String employ_date;// 就职时间
	public String salary;
	public String note;// 备注
	public Long picture_id;
	public String picture_url;
	public String point_name;
	public String im_id;


	public int point;
	
	public String getPoint_name() {
		return point_name;
	}

	public void setPoint_name(String point_name) {
		this.point_name = point_name;
	}

	public int getPoint() {
		return point;
	}

	public void setPoint(int point) {
		this.point = point;
	}

	public TeacherItem() {
	}
	public void setIm_id(String im_id) {
		this.im_id = im_id;
	}

	public String getIm_id() {
		return im_id;
	}

	/**
	 * Sets only the id, which is all equals compares, so this instance matches a full item with
	 * the same id in contains or indexOf lookups.
	 */
	public TeacherItem(Long teacher_id) {
		this.teacher_id = teacher_id;
	}

	@Override
	public boolean equals(Object o) {
		boolean isEquale = false;
		if (o instanceof TeacherItem) {
			TeacherItem item = (TeacherItem) o;
			// Two null ids count as equal.
			isEquale = (this.teacher_id == null ? item.teacher_id == null : this.teacher_id.equals(item.teacher_id));
		} else {
			isEquale = super.equals(o);
		}
		return isEquale;

	}
	
	@Override
	public String toString() {
		return teacher_name+"老师";
	}
}
