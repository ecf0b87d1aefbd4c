/*
 * Serializable record of one guardian linked to a student: account ID and number, name, relation,
 * first-guardian flag, photo reference and an in/out flag, with JavaBean accessors. Identity is
 * account_id alone. equals and hashCode both use it, so beans work as set or map keys, and two
 * beans with a null account_id are equal. The bitmap is transient and absent after serialization.
 */
package com.norvonix.yahei.model;

import android.graphics.Bitmap;

import java.io.Serializable;

import org.apache.commons.lang.builder.HashCodeBuilder;

public class GuardianBean  implements Serializable {

	private static final long serialVersionUID = -3912233726445993345L;

	public Long account_id;
	public String account_no;//账号
	public long student_id;
	public boolean is_first;//是否是第一监护人
	public String relation;//关系
	public String account_name;//名字
	public Long picture_id;
    public transient Bitmap bitmap;
	public String picture_url;
	public boolean inout;
	public long getStudent_id() {
		return student_id;
	}
	public void setStudent_id(long student_id) {
		this.student_id = student_id;
	}
	public String getAccount_name() {
		return account_name;
	}
	public void setAccount_name(String account_name) {
		this.account_name = account_name;
	}

	public Long getAccount_id() {
		return account_id;
	}
	public void setAccount_id(Long account_id) {
		this.account_id = account_id;
	}
	public Long getPicture_id() {
		return picture_id;
	}
	public void setPicture_id(Long picture_id) {
		this.picture_id = picture_id;
	}
	public String getPicture_url() {
		return picture_url;
	}
	public void setPicture_url(String picture_url) {
		this.picture_url = picture_url;
	}
	public String getAccount_no() {
		return account_no;
	}
	public void setAccount_no(String account_no) {
		this.account_no = account_no;
	}
	
	public boolean isIs_first() {
		return is_first;
	}
	public void setIs_first(boolean is_first) {
		this.is_first = is_first;
	}
	public String getRelation() {
		return relation;
	}
	public void setRelation(String relation) {
		this.relation = relation;
	}
	
	public boolean isInout() {
		return inout;
	}
	public void setInout(boolean inout) {
		this.inout = inout;
	}

	/**
	 * Exposes the class's serialization version constant; no instance state is read.
	 */
	public static long getSerialversionuid() {
		return serialVersionUID;
	}
	public GuardianBean() {
		super();
	}
	/**
	 * Leaves every other field at its default, giving a key object that equals any guardian with
	 * the same account ID.
	 */
	public GuardianBean(Long accountid) {
		this.account_id =accountid;
	}
	@Override
	public boolean equals(Object o) {
		if ( o instanceof GuardianBean ) {
			GuardianBean s = (GuardianBean) o;
			return ( this.account_id == null ? s.account_id == null : this.account_id.equals(s.account_id) );
		}
		return super.equals(o);
	}
	@Override
	public int hashCode() {
		// HashCodeBuilder with seeds 17 and 37 over account_id only, matching equals. A null
		// account_id still yields a fixed hash.
		return new HashCodeBuilder(17, 37).append(account_id).toHashCode();
	}
}
