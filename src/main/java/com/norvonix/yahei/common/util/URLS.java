/*
 * Holds the server endpoint paths the app combines with a base address, plus helpers that read
 * base addresses from a properties resource. The string constants are relative paths. Those ending
 * in "?" are ready for a query string to follow, and those ending in "/" for one more path
 * segment. getApiUrl and getApi2Url share one lazily created Properties object: each call loads
 * the named resource into it and returns a single key. Keys loaded by earlier calls therefore stay
 * visible to later ones.
 */
package com.norvonix.yahei.common.util;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

public class URLS {
	
	/**
	 * These prefixes start empty and are not final, so code elsewhere can assign them at runtime
	 * before they are combined with the paths below.
	 */
	public static String prefix    	       = "";
	/**
	 * Built only once, when the class is initialized, by appending the upload path to whatever
	 * Macro.getApiUrl() returns at that moment; later changes to that address are not reflected
	 * here.
	 */
	public static String prefix2    	   = Macro.getApiUrl() + "phone/multiupload.do";
	public static String prefix_media      = "";
	public static String prefix_avatar     = "";
	public static String prefix_stu_avatar = "";
	
	// 请求推送服务器获取baidu token
	public static final String baidupush = "push/create_baidu_user";
	/**
	 * Ends in "/" so a further path segment can be appended directly.
	 */
	public static final String imageresize = "image/resize/";
	
	// 推送设置
	public static final String notifreset = "notif/reset";
	public static final String notifping = "notif/ping";
	
	/**
	 * Like the other "?"-terminated paths, parameters are appended straight after the question
	 * mark, for example "version/ping?" followed by "a=1&b=2".
	 */
	public static final String version = "version/ping?";
	public static final String userrefresh = "user/refresh";
	// 个人中心登陆退出
	public static final String login = "user/signin?";
	public static final String exit = "user/signout";

	public static final String changepwd = "user/change_password";
	public static final String changenickname = "user/change_nickname";
	// 个人中心 教师档案 付费
	public static final String babyhelper = "qa/list?";
	/**
	 * A page path under "html/" with a trailing slash, so an item id is appended as the last
	 * segment.
	 */
	public static final String babyhelperDetailurl = "html/qa/detail/";
	public static final String pay = "pay/alipay_sdk_request?";

	
	//个人中心
	public static final String checkrollp = "pr/checkroll/monthly_list?"; //1.个人中心考勤
	public static final String checkrollt = "tc/checkroll/daily_list?";	//2.个人中心考勤
	public static final String checkrollsubmit = "tc/checkroll/submit_memo";
	public static final String checkrollleavelist = "tc/leave/list?";
	public static final String checkrollleave = "pr/leave/create";
	
	public static final String studenttp = "user/list_by_student?";
	
	public static final String mycommunityfavorite = "tc/post/favorite_list?";	//3.我的收藏
	public static final String mycommunitypublish = "tc/post/list_created_by_me?";//7.我发表的
	public static final String mycommunitycomment = "tc/post/list_replied_by_me?";//7.我的回复
	
	// 教师社区
	public static final String teachercommuntiy = "tc/post/list?";
	public static final String teachercommuntiyallreply = "post_reply/list?";
	public static final String teachercommuntiycollect = "tc/post/favor";
	public static final String teachercommuntiycreate = "tc/post/create";
	public static final String teachercommuntiycreatereply = "post_reply/create";
	public static final String teachercommuntiydelete = "tc/post/delete";
	public static final String teachercommuntiydetail = "tc/post/detail?";
	public static final String teachercommuntiypraise = "tc/post/like";
	
	// 班级空间 成长相册
	public static final String classshow = "show/list?";
	public static final String classshowdetail = "show/detail?";
	public static final String classshowarchive = "pr/show/archive";
	public static final String classshowcreate = "show/create";
	public static final String classshowlike = "show/like";
	public static final String classshowdelete = "show/delete";
	
	public static final String growrecord = "show/archive_list?";	//9.成长记录
	
	public static final String dialog = "dialog/detail?";	//12.我的班级园地 
	
	//首页公告 教师首页
	public static final String homebus = "news/list?";

	public static final String homebuscreate = "tc/news/create";
	public static final String homebusdelete = "tc/news/delete";
	public static final String homebusdetailt = "tc/news/detail?";
	public static final String homebusdetailp = "pr/news/detail?";
	public static final String homebusdetailhtml = "html/news/detail/";
	public static final String homebusreminder = "tc/news/reminder";
	// 班级空间 班级通讯
	public static final String dialogt = "tc/dialog/list_group_by_student";
	public static final String dialogsearch = "dialog/search?";
	public static final String dialogcreate = "dialog/create";
	
	// 班级空间 教学计划 作业requestTask;  教师端
	public static final String babytaskt = "tc/task/list?";
	public static final String babytaskdetail = "tc/task/detail?";
	public static final String babytaskdelete = "tc/task/delete";
	public static final String babytaskprogress = "task/progress?";
	// 班级空间 教学计划 作业requestTask;  家长端
	public static final String babytaskp = "pr/task/list?";
	public static final String babytasksubmit = "pr/task/submit";
	public static final String babytaskcreate = "tc/task/create";
	public static final String babytaskreminder = "tc/task/reminder";
	// 班级通讯 点评
	public static final String review = "review/list?";	//首页我的班级通讯点评
	public static final String reviewdelete = "review/delete";
	
	//班级信息
	public static final String stuavatarresize = "stu_avatar/resize/";
	
	public static final String classstudentparent = "tc/class/get_all_students_and_parents";
	public static final String classstudentgroup = "tc/class/get_all_students_and_groups";
	public static final String reviewcreate = "review/create";
	public static final String classparentbystudent = "tc/class/get_all_parents_by_student_id?";
	
	// 用户头像处理
	public static final String avatarresize = "avatar/resize/";
	public static final String headimage = "user/upload_avatar";
	//消息
	public static final String msg = "message/list?";
	public static final String msgclean = "message/cleanup";
	
	//关联账号
	public static final String accountlist = "pr/account/get_associated_list";
	public static final String accountadd = "pr/account/create_associated_account";
	public static final String accountswitch = "pr/account/switch_active_status";
	
	//权限相关
	public static final String schooldetail = "school/detail";
	
	//系统介绍
	public static final String introp = "help/parents/index.html";
	public static final String introt = "help/teacher/index.html";
	
	//用户创建
	public static final String classallstudent = "class/list_all_students";
	public static final String classallteacher = "class/list_all_teachers";
	
	/**
	 * Shared by both getters and never reset, so it accumulates every key from every file loaded
	 * through them.
	 */
	private static Properties pro;
	
	/**
	 * 获取配置好的服务器地址和端口名称
	 */
	public static String getApiUrl(String file){
		// Created on first use only; later calls reuse the same object and add to it.
		if(pro == null){
			pro = new Properties();
		}
		// Class.getResourceAsStream resolves a name without a leading "/" relative to this class's
		// package, and returns null when the resource is not found.
		InputStream in = URLS.class.getResourceAsStream(file);
		try {
			// On IOException the trace is printed and execution continues, so the returned value
			// comes from whatever was loaded before.
			pro.load(in);
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			// Closing in finally releases the stream whether or not loading succeeded.
			closeQuietly(in);
		}
		// Properties.getProperty returns null when no loaded file defined "api.url".
		return pro.getProperty("api.url");
	}
	
	/**
	 * Same loading steps as getApiUrl, but returns the "api2.url" key from the same shared
	 * Properties object.
	 */
	public static String getApi2Url(String file){
		if(pro == null){
			pro = new Properties();
		}
		InputStream in = URLS.class.getResourceAsStream(file);
		try {
			pro.load(in);
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			closeQuietly(in);
		}
		return pro.getProperty("api2.url");
	}

	/**
	 * Null-tolerant so the finally blocks can call it even when the resource lookup returned null;
	 * a failure to close is only printed.
	 */
	private static void closeQuietly(InputStream in) {
		if (in != null) {
			try {
				in.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}
}
