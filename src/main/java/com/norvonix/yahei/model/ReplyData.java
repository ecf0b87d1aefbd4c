/*
 * Serializable record linking a reply to its business item through business_id and business_type,
 * and to its two parties through sender and receiver ids, names and pictures. Every field is
 * private behind accessors. Some id getters return boxed Long values and others primitive long, so
 * callers must mind which kind they get.
 */
package com.norvonix.yahei.model;

import java.io.Serializable;

/**
 * A reply or a like (reply_type 1) on a business item.
 */
public class ReplyData implements Serializable {
	private static final long serialVersionUID = 1843690237725196315L;

	private long reply_id;
	private long business_id;
	private int business_type;
	private int reply_type;
	private long sender_id;
	private String sender_name;
	private String sender_picture_url;
	private long receiver_id;
	private String receiver_name;
	private String receiver_picture_url;
	private String content;
	private String reply_time;
	private String reply_pic_urls;

	/**
	 * Boxes the primitive id, so the result is never null, but comparing two results with ==
	 * compares objects, which matches values only inside Long's small cached range.
	 */
	public Long getReply_id() {
		return reply_id;
	}

	public void setReply_id(long reply_id) {
		this.reply_id = reply_id;
	}

	/**
	 * Boxed like getReply_id; compare with equals or unbox first.
	 */
	public Long getBusiness_id() {
		return business_id;
	}

	public void setBusiness_id(long business_id) {
		this.business_id = business_id;
	}

	public int getBusiness_type() {
		return business_type;
	}

	public void setBusiness_type(int business_type) {
		this.business_type = business_type;
	}

	public int getReply_type() {
		return reply_type;
	}

	public void setReply_type(int reply_type) {
		this.reply_type = reply_type;
	}

	/**
	 * Boxed like getReply_id; compare with equals or unbox first.
	 */
	public Long getSender_id() {
		return sender_id;
	}

	public void setSender_id(long sender_id) {
		this.sender_id = sender_id;
	}

	public String getSender_name() {
		return sender_name;
	}

	public void setSender_name(String sender_name) {
		this.sender_name = sender_name;
	}

	public String getSender_picture_url() {
		return sender_picture_url;
	}

	public void setSender_picture_url(String sender_picture_url) {
		this.sender_picture_url = sender_picture_url;
	}

	/**
	 * Unlike the sender and business id getters, this returns a primitive long.
	 */
	public long getReceiver_id() {
		return receiver_id;
	}

	public void setReceiver_id(long receiver_id) {
		this.receiver_id = receiver_id;
	}

	public String getReceiver_name() {
		return receiver_name;
	}

	public void setReceiver_name(String receiver_name) {
		this.receiver_name = receiver_name;
	}

	public void setReceiver_picture_url(String receiver_picture_url) {
		this.receiver_picture_url = receiver_picture_url;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getReply_time() {
		return reply_time;
	}

	public void setReply_time(String reply_time) {
		this.reply_time = reply_time;
	}

	public String getReply_pic_urls() {
		return reply_pic_urls;
	}

	public void setReply_pic_urls(String reply_pic_urls) {
		this.reply_pic_urls = reply_pic_urls;
	}
}
