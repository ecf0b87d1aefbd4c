/*
 * Serializable record for one feed message: publisher, type, state, text, times, media URLs,
 * like/collect/reply counters, an optional bitmap and a reply list. Identity is the pair
 * message_id and type. The list containers rely on this through contains to skip duplicates.
 * Ordering is by publish_time in reverse string order, which the Collections.sort calls in those
 * containers use.
 */
package com.norvonix.yahei.model;

import android.graphics.Bitmap;

import java.io.Serializable;
import java.util.ArrayList;

public class DynamicItem implements Comparable<DynamicItem>, Serializable
{
	private static final long serialVersionUID = 722415225892911885L;
	public  int  num_of_like;
	public  String name_of_like;
	public boolean islike;
	public boolean iscollete;
	public int getNum_of_reply() {
		return num_of_reply;
	}

	public void setNum_of_reply(int num_of_reply) {
		this.num_of_reply = num_of_reply;
	}

	public  int  num_of_reply;
	public long message_id;
	public long publisher_id;
	public String publisher_name;
	public String head_url;
	public int business_type;
	public int type;
	public int state;
	public String title;
	public String content;
	public int number;
	public String publish_time;
	public String begin_time;
	public String end_time;
	public String picurls;
	public String videoUrls;
	public String   contentAlias;
	public Long referenceid;
	public int picid;
	/**
	 * Transient, so the bitmap is not serialized and is null after deserialization.
	 */
	public transient Bitmap bitmap;



	public long getMessage_id() {
		return message_id;
	}

	public int getNum_of_like() {
		return num_of_like;
	}

	public void setNum_of_like(int num_of_like) {
		this.num_of_like = num_of_like;
	}

	public String getName_of_like() {
		return name_of_like;
	}

	public void setName_of_like(String name_of_like) {
		this.name_of_like = name_of_like;
	}

	public boolean isIslike() {
		return islike;
	}

	public void setIslike(boolean islike) {
		this.islike = islike;
	}

	public boolean isIscollete() {
		return iscollete;
	}

	public void setIscollete(boolean iscollete) {
		this.iscollete = iscollete;
	}
	/**
	 * Also transient, so replies attached here are lost across serialization and come back null.
	 */
	private transient ArrayList<ReplyData> mReplys;
	public ArrayList<ReplyData> getmReplys() {
		return mReplys;
	}

	public void setmReplys(ArrayList<ReplyData> mReplys) {
		this.mReplys = mReplys;
	}

	@Override
	public boolean equals(Object o)
	{
		if(o instanceof DynamicItem)
		{
			DynamicItem d = (DynamicItem)o;
			return (message_id == d.message_id && type == d.type);
		}
		return super.equals(o);
	}

	@Override
	public int compareTo(DynamicItem another) {
		// Returns -1 when either publish_time or the argument is null, without comparing further.
		// Otherwise the times compare in reverse, so "b" sorts before "a".
		if (publish_time==null||another==null||another.publish_time==null) {
			return -1;
		}
		return (another.publish_time.compareTo(publish_time));
	}
}
