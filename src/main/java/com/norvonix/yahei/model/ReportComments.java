/*
 * Satisfaction summary for one account, equal by the primitive account_id and ordered by
 * satisfaction text from the highest down.
 */
package com.norvonix.yahei.model;

import java.io.Serializable;

public class ReportComments implements Comparable<ReportComments> , Serializable {

	private static final long serialVersionUID = -756616504590340813L;
	
	public long account_id;
	public String account_name;
	public String full_satisfy;
	public String basic_satisfy;
	public String no_satisfy;
	public String satisfaction;
	public String picture_url;
	
	@Override
	public boolean equals(Object o) {
		boolean flag = false;
		if(o instanceof ReportComments){
			ReportComments item = (ReportComments)o;
			// account_id is a long, so == compares values, and it is 0 when never set.
			flag = account_id == item.account_id;
		}else{
			flag = super.equals(o);
		}
		return flag;
	}
	
	@Override
	public int compareTo(ReportComments another) {
		int result = -1;
		if(satisfaction!=null&&another!=null&&another.satisfaction!=null){
			// Reversed comparison; a missing satisfaction or a null argument returns -1.
			result = another.satisfaction.compareTo(satisfaction);
		}
		return result;
	}

}
