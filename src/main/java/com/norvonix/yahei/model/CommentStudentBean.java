/*
 * Serializable data holder for one comment on a student: IDs, title, text, author details,
 * like/collect flags and counts, plus lists of ReplyData and KeyValue pairs. Identity is the
 * comment ID alone, since equals matches on commentid. compareTo orders beans by commentid
 * descending, so sorting a list puts the largest ID first. Both lists start empty. Their setters
 * replace the list reference, so anyone still holding the old list no longer sees the bean's
 * changes.
 */
package com.norvonix.yahei.model;

import java.io.Serializable;
import java.util.ArrayList;

//评价项
public class CommentStudentBean implements Serializable,Comparable<CommentStudentBean>{
	/**
	 * Fixed version ID; changing it makes previously serialized instances fail to deserialize.
	 */
	private static final long serialVersionUID = 4064209561561035048L;

	public int  num_of_like;
	public  String name_of_like;
	public boolean islike;
	public boolean iscollete;
	public int getNum_of_reply() {
		return num_of_reply;
	}

	public void setNum_of_reply(int num_of_reply) {
		this.num_of_reply = num_of_reply;
	}

	public int  num_of_reply;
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


	public Long commentid;//评论ID
	public Long studentid; //学生ID
	public String title; //标题
	public String content;
	public String createDate;
	public String pic_url;
	public String accountName;
    public String student_name;
	/**
	 * Starts as an empty list, so getReplies returns null only if setReplies was given null.
	 */
	public ArrayList<ReplyData> replies  =new ArrayList<ReplyData>();

	public Long getCommentid() {
		return commentid;
	}

	public void setCommentid(Long commentid) {
		this.commentid = commentid;
	}

	public Long getStudentid() {
		return studentid;
	}

	public void setStudentid(Long studentid) {
		this.studentid = studentid;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getCreateDate() {
		return createDate;
	}

	public void setCreateDate(String createDate) {
		this.createDate = createDate;
	}

	public String getPic_url() {
		return pic_url;
	}

	public void setPic_url(String pic_url) {
		this.pic_url = pic_url;
	}

	public String getAccountName() {
		return accountName;
	}

    public String getStudent_name() {
        return student_name;
    }

    public void setStudent_name(String student_name) {
        this.student_name = student_name;
    }

	public ArrayList<ReplyData> getReplies() {
		return replies;
	}
	public ArrayList<KeyValue> getSubitems() {
		return subitems;
	}

	public void setAccountName(String accountName) {
		this.accountName = accountName;
	}

	public void setReplies(ArrayList<ReplyData> replies) {
		this.replies = replies;
	}

	public void setSubitems(ArrayList<KeyValue> subitems) {
		this.subitems = subitems;
	}


	public String getAccountUrl() {
		return accountUrl;
	}

	public void setAccountUrl(String accountUrl) {
		this.accountUrl = accountUrl;
	}
public String accountUrl;
	/**
	 * Like replies: empty by default, and replaced by reference through setSubitems.
	 */
	public ArrayList<KeyValue> subitems = new ArrayList<KeyValue>();
	@Override
	public boolean equals(Object o) {
		if (o instanceof CommentStudentBean) {
			CommentStudentBean d = (CommentStudentBean) o;
			return (commentid == null ? d.commentid == null : commentid.equals(d.commentid));
		}
		return super.equals(o);
	}

	@Override
	public int compareTo(CommentStudentBean another) {
		if (commentid==null) {
			return -1;
		}
		return (another.commentid.compareTo(commentid));
	}
}
