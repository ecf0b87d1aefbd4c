/*
 * Serializable comment entry ordered newest first by publish_time text; equals is not overridden,
 * so equality is identity.
 */
package com.norvonix.yahei.model;

import java.io.Serializable;

public class ReportCommentDetail implements Comparable<ReportCommentDetail>,Serializable {

	private static final long serialVersionUID = 8491822192041177131L;
	
	public String business_id;
	public String type;
	public String content;
	public String publish_time;
	public String picture_url;
	public String teacher_url;
	public String account_name;
	public String teacher_name;
	public String student_name;
	
	//按发布时间倒序
	@Override
	public int compareTo(ReportCommentDetail another) {
		int result = -1;
		if(publish_time!=null&&another!=null&&another.publish_time!=null){
			// The reversed comparison puts the larger publish_time first; a null time on either
			// side or a null argument gives -1.
			result = another.publish_time.compareTo(publish_time);
		}
		return result;
	}

}
