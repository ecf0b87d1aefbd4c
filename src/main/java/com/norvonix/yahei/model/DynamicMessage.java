/*
 * Serializable feed-message record without counters, media URLs or replies. equals matches
 * message_id and type. compareTo sorts by publish_time in reverse string order and returns -1 when
 * a time or the argument is null.
 */
package com.norvonix.yahei.model;

import android.graphics.Bitmap;

import java.io.Serializable;

public class DynamicMessage implements Comparable<DynamicMessage>, Serializable
{
	private static final long serialVersionUID = 722415225892911885L;
	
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
	public String contentAlias;//弱文本
	public int picid;
	/**
	 * Transient: null after deserialization.
	 */
	public transient Bitmap bitmap;
	public Long referenceid; //关联姓名 id
	
	@Override
	public boolean equals(Object o)
	{
		if(o instanceof DynamicMessage)
		{
			DynamicMessage d = (DynamicMessage)o;
			return (message_id == d.message_id && type == d.type);
		}
		return super.equals(o);
	}


	@Override
	public int compareTo(DynamicMessage another) {
		if (publish_time==null||another==null||another.publish_time==null) {
			return -1;
		}
		return (another.publish_time.compareTo(publish_time));
	}

}
