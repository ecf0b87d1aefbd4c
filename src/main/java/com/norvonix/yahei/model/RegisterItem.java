/*
 * Serializable registration record whose equality depends only on regid.
 */
package com.norvonix.yahei.model;

import java.io.Serializable;

public class RegisterItem implements Serializable {
	
	private static final long serialVersionUID = 1551036863706668431L;
	public Long regid;
	public String studentName;
	public String parent_name;
	public String createDate;
	public String relation;
	public int state;
	
	@Override
	public boolean equals(Object o) {
		boolean flag = false;
		if(o instanceof RegisterItem){
			RegisterItem item = (RegisterItem)o;
			// Two items with null regid are equal; name, relation, date and state are ignored.
			flag = regid == null ? item.regid == null : regid.equals(item.regid);
		}else{
			flag = super.equals(o);
		}
		return flag;
	}
	

}
