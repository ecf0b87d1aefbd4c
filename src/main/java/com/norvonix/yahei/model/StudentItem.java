/*
 * Describes one student with class, school, main-contact and unread-count fields, plus a selection
 * flag for list screens. Equality uses only student_id, and natural ordering uses only
 * albumn_number.
 */
package com.norvonix.yahei.model;

import android.graphics.Bitmap;

import java.io.Serializable;

public class StudentItem implements Serializable, Comparable<StudentItem> {
	private static final long serialVersionUID = 1551036863706668431L;
	public long student_id;
	public String student_name;
	/**
	 * transient, so serialization drops the bitmap and a deserialized copy has it null.
	 */
	public transient Bitmap bitmap;
	public int sex;
	public String birthday;
	public String picture_url;
	public Long picture_id;
	public long class_id;
    public String class_name;
	public long school_id;
	public String school_name;
	public long first_parent_id; // 主联系人id
	public String first_parent_name; // 主联系人姓名
	public String first_account_no; // 主联系人电话
	public int state;
	public boolean is_vip;
	public int absence_number;
	public int health_number;
	public int point_number; // 最新没读的评分条目数量
	public int albumn_number; // 最新没读的相册条目数量
	public String albumn_time ;
	public String point_time  ;
	public String health_time ;
    public boolean isSelected = false;
    public boolean isSelected() {
        return isSelected;
    }

    public void setSelected(boolean isSelected) {
        this.isSelected = isSelected;
    }
	@Override
	public boolean equals(Object o) {
		boolean isEquale = false;
		if (o instanceof StudentItem) {
			StudentItem item = (StudentItem) o;
			// Other fields are ignored, so two items with the same id but different data are
			// equal.
			isEquale = (this.student_id == item.student_id);
		} else {
			isEquale = super.equals(o);
		}
		return isEquale;

	}
	@Override
	public String toString() {
		return student_name;
	}

	@Override
	public int compareTo(StudentItem another) {
		// Ascending by albumn_number: with this at 3 and another at 5, the result is -1 and this
		// item sorts first.
		if(another.albumn_number==this.albumn_number){
			return 0;
		}else{
			return another.albumn_number < this.albumn_number ? 1:-1;
		}
	}

}
