/*
 * Serializable leave-message record keyed by business_id. compareTo orders by publish_time in
 * reverse string order and returns -1 when either time or the argument is null. Replies sit in a
 * transient list and do not survive serialization.
 */
package com.norvonix.yahei.model;

import java.io.Serializable;
import java.util.ArrayList;

public class LeaveMessageItem implements Comparable<LeaveMessageItem>, Serializable{

	
	private static final long serialVersionUID = 105847570503062078L;
	public  int  num_of_reply;
	public int getNum_of_reply() {
		return num_of_reply;
	}

	public void setNum_of_reply(int num_of_reply) {
		this.num_of_reply = num_of_reply;
	}
	public long business_id; //事务的id
	public String account_name; //老师
	public String student_name;//学生名字
    public String picture_url;
    public String content;
	public Long publisher_id;
    public String publish_time;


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
		if(o instanceof LeaveMessageItem)
		{
			LeaveMessageItem s = (LeaveMessageItem)o;
			// Teacher, student and content are ignored; only business_id decides equality.
			return (business_id == s.business_id);
		}
		return super.equals(o);
	}
	@Override
	public int compareTo(LeaveMessageItem another) {
		if (publish_time==null||another==null||another.publish_time==null) {
			return -1;
		}
		return (another.publish_time.compareTo(publish_time));
	}
}
