/*
 * Holds one student's app permissions and VIP pricing, built by AppRightUtil from a server
 * response and stored as a serialized object.
 */
package com.norvonix.yahei.config;

import java.io.Serializable;

public class AppRightConfig implements Serializable{

	/**
	 * A fixed serialVersionUID keeps previously stored instances readable after compatible changes
	 * to this class.
	 */
	private static final long serialVersionUID = -453942364203063777L;
	
	public int pay_mode = AppRightUtil.USER_PAY_SELF;
	
	public boolean is_vip = false;
	
	public boolean is_term_pay = false;
	
	public boolean include_video = false;
	
	public boolean online_video;
	public String online_video_supplier;
	
	public boolean allow_class_space;
	
	public boolean allow_school_space;
	
	public String vip_expire_date;
	
	/**
	 * These defaults hold only when no server data was parsed; AppRightUtil overwrites every field
	 * it reads.
	 */
	public double vip_year_price = 25;
	
	public double vip_month_price = 15;
	
	public int finance_type = -1;
}
