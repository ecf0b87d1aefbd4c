/*
 * Integer codes for business modules, grouped under the section headers; the sixteen values are
 * distinct and lie between 10001 and 10020. Many of them equal Constants' RESULT_OPERATION_* and
 * RESULT_ADD_* values, so a bare int does not tell which set it came from.
 */
package com.norvonix.yahei;

public class CommandConstants {
	/**************************公告*********************/
	public static final int BUSINESS_NOTICE = 10001;
	/**
	 * Sits in the notice group but takes 10003, after the course code 10002.
	 */
	public static final int BUSINESS_COMMENT_STUDENT = 10003;
	/**************************课程表*********************/
	public static final int BUSINESS_COURSE = 10002;
	/**************************作业*********************/
	public static final int BUSINESS_HOMEWORK = 10004;
	/**************************菜谱*********************/
	public static final int BUSINESS_COOK = 10005;
	/**************************班级相册*********************/
	public static final int BUSINESS_ALBUMN = 10006;
	/**************************留言*********************/
	public static final int BUSINESS_LEAVE_MESSAGE = 10007;
	/**
	 * Jumps to 10010, leaving 10008 and 10009 unused in this class.
	 */
	public static final int MANAGER_LEAVE_MESSAGE = 10010;
	/**************************学生出缺勤*********************/
	public static final int BUSINESS_STUDENT_INOUT = 10011;
	public static final int BUSINESS_STUDENT_ABSENCE = 10012;
	/**************************家长分享、园所分享、家庭空间*********************/
	public static final int BUSINESS_SCHOOL_SHARE = 10013;
	public static final int BUSINESS_HOME_SHARE = 10014;
	/**************************天堂宝*********************/
	public static final int BUSINESS_PARADISE_RES = 10015;
	public static final int BUSINESS_PARADISE_SHOW = 10016;
	public static final int BUSINESS_SCHOOL_NEWS = 10017;
	/**************************宝宝健康*********************/
	public static final int BUSINESS_BABY_HEALTH = 10020;
}
