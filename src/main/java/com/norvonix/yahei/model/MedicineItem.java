/*
 * Serializable medicine-request record for a student, with reason, teacher, guardian, class and
 * time fields. Identity and order both come from message_id, and compareTo puts higher IDs first.
 */
package com.norvonix.yahei.model;

import android.graphics.Bitmap;

import java.io.Serializable;

public class MedicineItem implements Comparable<MedicineItem>, Serializable {


	private static final long serialVersionUID = 722415225892911885L;

	public Long message_id;

	public int state;

	public String publish_time;

	public String studentName;

	public int picid;

	public transient Bitmap bitmap;
	public String headUrl;
	public String reason;
	public Long studentid;

	public int type;

	public Long classid;

	public Long teacherid;

	public String teachername;

	public String guardianname;

	public String parentid;

	public String begin_time;

	public String end_time;

	@Override
	public boolean equals(Object o) {
		if (o instanceof MedicineItem) {
			MedicineItem d = (MedicineItem) o;
			// message_id must be non-null here and in compareTo, since both call methods on it
			// directly.
			return (message_id.equals(d.message_id));
		}
		return super.equals(o);
	}

	@Override
	public int compareTo(MedicineItem another) {
		return (another.message_id.compareTo(message_id));
	}
}
