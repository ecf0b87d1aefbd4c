/*
 * Holds one attendance record: person, card, device, time, photo path and an upload flag. Two
 * records are equal when both card_no and attendence_time match, with TextUtils treating two nulls
 * as equal.
 */
package com.norvonix.yahei.database.model;

import android.text.TextUtils;

import java.io.Serializable;

public class AttendenceItem implements Serializable,Comparable<AttendenceItem>{
	private static final long serialVersionUID = -8542906355137936L;
	
	public long id;
	public long ownerid;
	public String owner_name;
	public int card_type;
	public String card_no;
	public String device_sn;
	public long time;
	public String attendence_time;
	public String photo_path;
	public int uploaded =0;

    public int db_id;

	@Override
	public boolean equals(Object obj) {

		if (obj instanceof AttendenceItem) {
			AttendenceItem item = (AttendenceItem) obj;
			return TextUtils.equals(card_no, item.card_no) && TextUtils.equals(attendence_time, item.attendence_time);
		} else {
			return super.equals(obj);
		}
	}

	@Override
	public int compareTo(AttendenceItem another) {
		// Comparing another's time to this one's sorts times from largest to smallest. A null
		// attendence_time on either side throws NullPointerException.
		return another.attendence_time.compareTo(attendence_time);
	}
	
}
