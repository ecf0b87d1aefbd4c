/*
 * Chat message record ordered by send_time text and equal when sender, receiver and send time all
 * match.
 */
package com.norvonix.yahei.model;

public class RealtimeMessgeBean implements Comparable<RealtimeMessgeBean>{
	
	public Long sender_id;                 //发送消息用户id
	public String sender_name;             //发送消息用户名称
	public String sender_url;              //发送消息用户头像
	public Long receiver_id;               //接收消息用户id
	public String content;                 //消息内容
	public String send_time;               //发送消息时间
	public int state;                      //状态
	public Long business_id;               //消息类型
	public int number;                     //未读消息数量
	
	@Override
	public int compareTo(RealtimeMessgeBean another) {
		// Ascending text order of send_time; both values must be non-null, or compareTo throws
		// NullPointerException.
		return send_time.compareTo(another.send_time);
	}
	
	//1，当发送人和接受人  一样  2  发送时间 一样
	@Override
	public boolean equals(Object o) {
		boolean flag = false;
		if(o instanceof RealtimeMessgeBean){
			RealtimeMessgeBean rms = (RealtimeMessgeBean)o;
			// Ids are compared null-safely, but send_time is dereferenced on this object, so it
			// must be set.
			flag = (sender_id==null ? rms.sender_id==null : sender_id.equals(rms.sender_id))
					&&(receiver_id==null ? rms.receiver_id==null : receiver_id.equals(rms.receiver_id))
					&&send_time.equals(rms.send_time);
		}else{
			// Object.equals is identity, and o cannot be this here, so any other type or null
			// gives false.
			flag = super.equals(o);
		}
		return flag;
	}

}
