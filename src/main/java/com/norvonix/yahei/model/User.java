/*
 * Serializable account record. Its fields are public and read directly; a few also have getters.
 */
package com.norvonix.yahei.model;

import android.graphics.Bitmap;

import java.io.Serializable;

/**
 * The signed-in account, as the login reply gives it. Saved whole under "userinfo".
 */
public class User implements Serializable {
	private static final long serialVersionUID = 4362875209541893715L;

	public long account_id;
	public String account_no;
	public String password;
	public String name;
	public int account_type; // 1 园长 2 老师 3 家长
	public String sys_imaccounts;
	public String relation;
	public String gender;
	public boolean isfirst;
	public boolean isinout;
	public String im_id;
	public String im_user_sign;
	public String hk_accessToken;
	/**
	 * Starts as an empty array rather than null, so a record whose ids were never set reports
	 * length 0.
	 */
	public long[] target_id = new long[0]; // 班级或孩子的id
	public long default_target_id;
	public long picture_id;
	public String picture_url;
	public long school_id;
	public String token;
	public int point;
	/**
	 * Transient, so the picture is not written with the record and is null after the record is
	 * read back.
	 */
	public transient Bitmap bitmap;

	public long getAccount_id() {
		return account_id;
	}

	public String getName() {
		return name;
	}

	public String getPicture_url() {
		return picture_url;
	}

	public int getPoint() {
		return point;
	}
}
