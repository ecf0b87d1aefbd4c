/*
 * Report entry with a KeyValue detail list, equal to another entry exactly when business_id
 * matches, null-safe.
 */
package com.norvonix.yahei.model;

import java.util.ArrayList;

public class ReportAnalyseItem {

	public int total;
	public Long business_id;
	public String business_name;
	/**
	 * Starts as an empty list, not null.
	 */
	public ArrayList<KeyValue> details = new ArrayList<KeyValue>();
	public int number;
	
	@Override
	public boolean equals(Object o) {
		boolean flag = false;
		if(o instanceof ReportAnalyseItem){
			ReportAnalyseItem item = (ReportAnalyseItem)o;
			flag = business_id == null ? item.business_id == null : business_id.equals(item.business_id);
		}else{
			flag = super.equals(o);
		}
		return flag;
	}

}
