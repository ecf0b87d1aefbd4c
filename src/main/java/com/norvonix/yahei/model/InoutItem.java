package com.norvonix.yahei.model;

import java.io.Serializable;

/**
 * One pick-up or drop-off record. Sorted oldest first by sign_time, so the latest is last.
 */
public class InoutItem implements Serializable, Comparable<InoutItem> {
	private static final long serialVersionUID = -3412075486917203358L;

	public long message_id;
	public String teacher_name;
	public String student_name;
	public String parent_name;
	public String sign_time;
	public int type; // 1 入园
	public String description;
	public String attendPic;

	@Override
	public int compareTo(InoutItem another) {
		if (sign_time == null || another.sign_time == null) {
			return sign_time == another.sign_time ? 0 : (sign_time == null ? -1 : 1);
		}
		return sign_time.compareTo(another.sign_time);
	}
}
