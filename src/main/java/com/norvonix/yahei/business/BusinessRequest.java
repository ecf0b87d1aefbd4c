/*
 * Builds and sends the app's server requests: each public method reads ids from the shared
 * UserDataManager state or from saved preferences, packs them into parallel key/value arrays, and
 * hands the result to a new HttpRequest with the caller's Handler and an integer request code.
 * Paged lists send a "tagid" boundary taken from the cached newest or oldest item, plus a
 * "forward" flag. getCurrentClassid and getCurrentSchoolId choose where ids come from by the
 * current app role. requestLatestBusiness fans out to many of these calls at once. The data
 * methods expect the user, school, class or student to be loaded into UserDataManager before they
 * are called.
 */
package com.norvonix.yahei.business;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;

import com.norvonix.yahei.BbcApplication;
import com.norvonix.yahei.activity.Login;
import com.norvonix.yahei.common.http.HttpRequest;
import com.norvonix.yahei.common.util.Macro;
import com.norvonix.yahei.common.util.ShareUtil;
import com.norvonix.yahei.common.util.T;
import com.norvonix.yahei.common.util.Util;
import com.norvonix.yahei.config.UpdateConfigUtil;
import com.norvonix.yahei.database.DataBaseHelper;
import com.norvonix.yahei.manager.UserDataManager;
import com.norvonix.yahei.model.ClassItem;
import com.norvonix.yahei.model.GrowthItem;
import com.norvonix.yahei.model.School;
import com.norvonix.yahei.model.StudentItem;
import com.norvonix.yahei.model.User;

/**
 * Stateless apart from the static singleton and context, so one shared instance serves every
 * screen.
 */
public class BusinessRequest {

	/**
	 * Created lazily by getInstance and never cleared.
	 */
	private static BusinessRequest sSingleton = null;
	/**
	 * Static context that getSingleStudentInfo uses to show a toast and start the login screen; it
	 * stays null until getInstance has run at least once.
	 */
	private static Context mApplication;

	/**
	 * Synchronized so that two threads racing on the first call cannot build two instances; the
	 * returned object is always the same one after that.
	 */
	public static synchronized BusinessRequest getInstance() {
		if (sSingleton == null) {
			sSingleton = new BusinessRequest();
		}
		// Re-read on every call, so the field follows whatever BbcApplication.context currently
		// holds rather than a value captured once.
		mApplication = BbcApplication.context;
		return sSingleton;
	}

	/**
	 * Sends the user's school_id as a GET query and tags the request with 1001, the same code used
	 * by the two lookups below, so a handler receives all three in the same form.
	 */
	public void getSchoolInfo(User user, Handler handler) {
		String[] key = { "school_id" };
		Object[] value = { user.school_id };
		String params = Util.buildGetParams(1, key, value);

		new HttpRequest(handler, Macro.schoolInfoUrl + params,
				1001).getRequest();
	}

	/**
	 * Same request as getSchoolInfo, with the id taken from a School instead of a User.
	 */
	public void getSchoolInfoBySchoolid(School school, Handler handler) {
		String[] key = { "school_id" };
		Object[] value = { school.school_id };
		String params = Util.buildGetParams(1, key, value);

		new HttpRequest(handler, Macro.schoolInfoUrl + params,
				1001).getRequest();
	}

	/**
	 * Same request as getSchoolInfo, with the id taken from a student record.
	 */
	public void getSchoolInfoByStudent(StudentItem studentItem, Handler handler) {
		String[] key = { "school_id" };
		Object[] value = { studentItem.school_id };
		String params = Util.buildGetParams(1, key, value);

		new HttpRequest(handler, Macro.schoolInfoUrl + params,
				1001).getRequest();
	}

	// ======================================================================
	// 获取某个学生的信息
	public void getSingleStudentInfo(Handler handler) {
		
		// Reads the saved "userinfo" object from preferences rather than from UserDataManager;
		// this line throws if nothing was saved, since the result is dereferenced right away.
		User userItem = (User) ShareUtil.getInstance().getObject(
				"userinfo");

		StudentItem studentIterm = null;
		long studentid = userItem.default_target_id;
		// A zero default target means no student is selected, and then no request is sent at all.
		if (userItem.default_target_id != 0) {

			if (userItem.default_target_id != 0) {
				studentid = userItem.default_target_id;

				String[] key = { "student_id" };
				Object[] value = { studentid };
				String params = Util.buildGetParams(1, key,
						value);

				// Request code 1004; the lines after this one do not wait for the response, and
				// they work only on the student already cached.
				new HttpRequest(handler, Macro.singleStudentsUrl + params,
						1004).getRequest();

				// The cached student gets its id overwritten with the default target, so screens
				// see the newly chosen id before the server reply arrives.
				studentIterm = UserDataManager.getInstance().getStudentiterm();
				if (studentIterm != null) {
					studentIterm.student_id = studentid;
				}else {
					// With no cached student, the user is told to log in again and the login
					// screen opens; the null is then still written back on the line that follows
					// the if/else.
					T.showShort(mApplication, "获取学生信息失败,请重新登陆");
					Intent intent  = new Intent();
					// Required for startActivity when the context is not an Activity, as with an
					// application-wide context.
					intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					intent.setClass(mApplication, Login.class);
					mApplication.startActivity(intent);
				}
				UserDataManager.getInstance().setStudentiterm(studentIterm);
			} else {
				for (int i = 0, length = userItem.target_id.length; i < length; i++) {
					Long id = userItem.target_id[0];
					String[] key = { "student_id" };
					Object[] value = { id };
					String params = Util.buildGetParams(1,
							key, value);

					new HttpRequest(handler, Macro.singleStudentsUrl + params,
							1004).getRequest();

					studentIterm = UserDataManager.getInstance()
							.getStudentiterm();
					studentIterm.student_id = studentid;
					UserDataManager.getInstance().setStudentiterm(studentIterm);
					break;
				}//for end
			}
		}
	}
	
	// =-======================================================================
	// 根据用户信息获取班级信息
	public void getClassInfosByTeacher(User user, Handler handler) {
		// The choice is driven by the user held in UserDataManager, not by the user argument; the
		// argument only supplies the fallback id list.
		Long classid = UserDataManager.getInstance().getUser().default_target_id;
		// Example: a default of 0 with target_id {7, 9} sends class_id=7 only, because the loop
		// breaks after its first pass; an empty array sends nothing.
		if (classid == 0) {
		for (int i = 0, length = user.target_id.length; i < length; i++) {
			Long id = user.target_id[0];
			new HttpRequest(handler, Macro.classInfoUrl + "?class_id=" + id,
					1002).getRequest();
			break;
		}
	}else {
		new HttpRequest(handler, Macro.classInfoUrl + "?class_id=" + classid,
				1002).getRequest();
	}
}

	// 根据学生信息，获取班级信息
	public void getClassInfoByStudent(StudentItem studentItem, Handler handler) {

		// --获取班级信息
		new HttpRequest(handler, Macro.classInfoUrl + "?class_id="
				+ studentItem.class_id, 1002).getRequest();
	}
	// ======================================================================
	
	//请求获取 多个班级
	public void requestMultiyClassRoom(Handler handler){
		// Requires a logged-in user in UserDataManager; the account id goes straight into the
		// query string under code 1008.
		User curUser = UserDataManager.getInstance().getUser();
		new HttpRequest(handler, Macro.multyClassInfoUrl
				+ "?account_id="+curUser.getAccount_id(), 1008).getRequest();
	}
	
	
	/**
	 * Convenience overload that reads the account from UserDataManager; the overload below accepts
	 * any account id, and both use code 1009.
	 */
	public void requestMulityStudent(Handler handler ){
		User curUser = UserDataManager.getInstance().getUser();
		new HttpRequest(handler, Macro.focusStudentsUrl + "?account_id="+curUser.getAccount_id(), 1009).getRequest();
	}
	public void requestMulityStudent(Handler handler , long accountid){
		new HttpRequest(handler, Macro.focusStudentsUrl + "?account_id="+accountid, 1009).getRequest();
	}

	/**
	 * To request the latest 通知信息
	 * @param handler
	 */
	public void requestLatestNotice(Handler handler,int apptype) {

		// Paging boundary: tagid is the newest cached notice id, forward is 1 and page_size is 10.
		// For example, with cached ids 40 to 55 the request sends tagid=55.
		Long account_id = UserDataManager.getInstance().getUser().account_id;
		Long max_id = UserDataManager.getInstance().getDynamicContainer().getMaxCacheTongzhi();
		String[] key = { "school_id", "account_id", "page_size","tagid","forward","app_type"};
		// app_type is whatever the caller passes; requestLatestBusiness passes the current app
		// role.
		Object[] value = { getCurrentSchoolId(),account_id,10,max_id,1,apptype};
		String params = Util.buildPostParams(key.length, key, value);
		new HttpRequest(handler, Macro.announceURL, 3)
				.postRequest(params);
	}
	
	/**
	 * To request the latest 校园新闻
	 * @param handler
	 */
	public void requestLatestNews(Handler handler) {

		// Same paging scheme as the notices, but forward goes as the string "true" and no account
		// id is sent; code 12 is shared with requestOldNews.
		Long max_id = UserDataManager.getInstance().getDynamicContainer().getMaxCacheSchoolNews();
		String[] key = { "school_id", "page_size","tagid","forward"};
		Object[] value = {getCurrentSchoolId(),10,max_id,"true"};

		String params = Util.buildPostParams(key.length, key, value);
		new HttpRequest(handler, Macro.getSchoolNews, 12).postRequest(params);
	}
	
	/**
	 *  获取员工信息（园所管理）
	 */
	public void requestStaffInfo(Handler handler){
		// A single GET parameter; the school id comes from getCurrentSchoolId, so it follows the
		// active role.
		String[] key = { "school_id"};
		Object[] value = { getCurrentSchoolId()};
		String params = Util.buildGetParams(key.length, key, value);
		new HttpRequest(handler, Macro.getStaffInfo+params, 13).getRequest();
	}
	
	/**
	 * To request the old 通知信息
	 * @param handler
	 */
	public void requestOldNotice(Handler handler,int type) {
		
		// Mirror of requestLatestNotice: tagid is the oldest cached notice id and forward is 0.
		// With cached ids 40 to 55 it sends tagid=40.
		Long userid = UserDataManager.getInstance().getUser().account_id;
		Long min_id = UserDataManager.getInstance().getDynamicContainer().getMinCacheTongzhi();
		String[] key = { "school_id", "account_id", "page_size","tagid","forward","app_type"};
		Object[] value = {getCurrentSchoolId(),userid,10, min_id,0,type};

		String params = Util.buildPostParams(key.length, key, value);
		new HttpRequest(handler, Macro.announceURL, 3)
				.postRequest(params);
	}
	

	public void requestOldNews(Handler handler) {
		
		// Oldest cached news id with forward "false" pages backwards from the cache.
		Long min_id = UserDataManager.getInstance().getDynamicContainer().getMinCacheSchoolNews();
		String[] key = { "school_id", "page_size","tagid","forward"};
		Object[] value = {getCurrentSchoolId(),10,min_id,"false"};

		String params = Util.buildPostParams(key.length, key, value);
		new HttpRequest(handler, Macro.getSchoolNews, 12).postRequest(params);
	}
	
	/**
	 * 宝宝作品列表
	 * @param handler
	 */
	public void requestOldBabyWorks(Handler handler) {
		
		// Older page of baby works: the minimum cached id with forward "false", under request code
		// 14.
		Long min_id = UserDataManager.getInstance().getDynamicContainer().getMinCacheBabyWorks();
		String[] key = { "school_id", "page_size","tagid","forward"};
		Object[] value = {getCurrentSchoolId(),10,min_id,"false"};

		String params = Util.buildPostParams(key.length, key, value);
		new HttpRequest(handler, Macro.getBabyWorks, 14).postRequest(params);
		
	}
	
	/**
	 * 宝宝作品列表
	 * @param handler
	 */
	public void requestLatestBabyWorks(Handler handler) {
		
		// Newer page of baby works: the maximum cached id with forward "true", also under code 14.
		Long max_id = UserDataManager.getInstance().getDynamicContainer().getMaxCacheBabyWorks();
		String[] key = { "school_id", "page_size","tagid","forward"};
		Object[] value = {getCurrentSchoolId(),10,max_id,"true"};

		String params = Util.buildPostParams(key.length, key, value);
		new HttpRequest(handler, Macro.getBabyWorks, 14).postRequest(params);
	}

	/**
	 * tagid is fixed at 0 and no cache is consulted, so this always asks for the first page of 10
	 * regardless of what is already stored.
	 */
	public void requestLatestCook(Handler handler) {
		// cook
		Long cook_maxid = 0l;
		String[] cook_key = { "school_id", "tagid", "forward", "page_size" };
		// Reads the School object directly instead of calling getCurrentSchoolId, so a School must
		// be loaded even under role 3.
		Object[] cook_value = { UserDataManager.getInstance().getSchool().school_id,
				cook_maxid, 1, 10 };

		String cook_params = Util.buildPostParams(cook_key.length, cook_key,
				cook_value);
		new HttpRequest(handler, Macro.cookUrl, 6)
				.postRequest(cook_params);

	}
	
	/**
	 * Requires a latest cook item in the dynamic container; its message_id is sent as cook_id in a
	 * GET with code 5008.
	 */
	public void requestReplayCook(Handler handler) {
		Long maxId = UserDataManager.getInstance().getDynamicContainer().getLatestCookItem().getMessage_id();
		String[] key = { "cook_id" };
		Object[] value = { maxId };
		String params = Util.buildGetParams(key.length, key, value);
		new HttpRequest(handler, Macro.getDetailCook+params, 5008).getRequest();
	}

	/**
	 * Like requestLatestCook, tagid is always 0; the class comes from getCurrentClassid, so under
	 * a role other than 1, 2 or 3 class_id is 0.
	 */
	public void requestLatestCourse(Handler handler) {
		// course
		Long course_maxid = 0l;
		String[] course_key = { "class_id", "tagid", "forward", "page_size" };
		Object[] course_value = { getCurrentClassid(), course_maxid, 1,
				10 };

		String course_params = Util.buildPostParams(course_key.length,
				course_key, course_value);
		new HttpRequest(handler, Macro.courseUrl, 5)
				.postRequest(course_params);
	}

	/**
	 * Newer absences after the newest cached id, forward 1, code 10; requestLatestBusiness calls
	 * this only for role 2.
	 */
	public void requestLatestAbsence(Handler handler) {
		//获取最新缺课信息
		Long  maxid = UserDataManager.getInstance().getDynamicContainer().getMaxCacheAbsence();
		String[] absence_key = { "class_id", "tagid", "forward", "page_size" };
		Object[] absence_value = { getCurrentClassid(),maxid, 1,
				10 };
		
		String absence_params = Util.buildPostParams(absence_key.length,
				absence_key, absence_value);
		new HttpRequest(handler, Macro.getAbsenceUrl, 10)
				.postRequest(absence_params);
	}
	
	/**
	 * Older absences before the oldest cached id, forward 0, same code 10 as the newer page.
	 */
	public void requestOldAbsence(Handler handler){
		//获取更早的缺课列表
		Long minid = UserDataManager.getInstance().getDynamicContainer().getMinCacheAbsence();
		String[] absence_key = { "class_id", "tagid", "forward", "page_size" };
		Object[] absence_value = { getCurrentClassid(),minid, 0,
				10 };
		
		String absence_params = Util.buildPostParams(absence_key.length,
				absence_key, absence_value);
		new HttpRequest(handler, Macro.getAbsenceUrl, 10)
				.postRequest(absence_params);
	}

	/**
	 * Newer homework for the current class after the maximum cached id, forward 1, under code 9.
	 */
	public void requestLatestHomeWork(Handler handler) {

		// classall home
		Long home_maxid = UserDataManager.getInstance().getDynamicContainer().getMaxCacheHomework();

		String[] classall_home_key = { "class_id", "tagid", "forward",
				"page_size" };
		Object[] classall_home_value = { getCurrentClassid(),
				home_maxid, 1, 10 };

		String classall_home_params = Util.buildPostParams(
				classall_home_key.length, classall_home_key, classall_home_value);
		new HttpRequest(handler, Macro.classalhomeworkUrl,
				9).postRequest(classall_home_params);
	}
	
	/**
	 * Older homework before the minimum cached id, forward 0, under the same code 9.
	 */
	public void requestOldHomeWork(Handler handler){
		
		Long home_minid = UserDataManager.getInstance().getDynamicContainer().getMinCacheHomework();
		
		String[] classall_home_key = { "class_id", "tagid", "forward",
				"page_size" };
		Object[] classall_home_value = { getCurrentClassid(),
				home_minid, 0, 10 };
		
		String classall_home_params = Util.buildPostParams(
				classall_home_key.length, classall_home_key, classall_home_value);
		new HttpRequest(handler, Macro.classalhomeworkUrl,
				9).postRequest(classall_home_params);
	}

	/**
	 * Unlike most latest requests, the boundary comes from the local database: the largest id in
	 * table_albumn among rows whose business_type is "2", the same value sent as type.
	 */
	public void requestLatestSpace(Handler handler) {
		// classall_space
		Long space_maxid = DataBaseHelper.getInstance(BbcApplication.context)
				.getMaxid("id", "table_albumn", "business_type", "2");
		String[] albumn_key = { "type", "reference_id", "tagid", "forward",
				"page_size" };
		// Type 2 is paired with the current class as reference_id; code 7 is shared with
		// requestSpace and requestOldSpace.
		Object[] albumn_value = { 2, getCurrentClassid(),
				space_maxid, 1, 10 };
		String albumn_params = Util.buildPostParams(albumn_key.length,
				albumn_key, albumn_value);
		new HttpRequest(handler, Macro.classalbumnUrl, 7)
				.postRequest(albumn_params);
	}

	/**
	 * Student albums use type 3, and the local maximum is filtered by both ref_id equal to the
	 * student and business_type "3", so each student pages from their own newest stored row.
	 */
	public void requestLatestAlbumn(Handler handler, Long studentid) {
		// 根据学生id， 获取所有相册
		String[] wherekey = { "ref_id", "business_type" };
		String[] whereValue = { String.valueOf(studentid),
				String.valueOf(3) };
		// Both filter values are passed as strings, matching the String[] that
		// getMaxidByParameters takes.
		Long  albumn_maxid  = DataBaseHelper.getInstance(BbcApplication.context).getMaxidByParameters("id","table_albumn", wherekey, whereValue);
		String[] albumn_key = { "type", "reference_id", "page_size", "tagid",
				"forward" };
		// The key order here differs from requestLatestSpace; only the pairing of keys with values
		// by index matters, and the two arrays must stay the same length.
		Object[] albumn_value = { 3, studentid,10,
				 albumn_maxid, 1 };
		String albumn_params = Util.buildPostParams(albumn_key.length,
				albumn_key, albumn_value);
		new HttpRequest(handler, Macro.classalbumnUrl, 8)
				.postRequest(albumn_params);
	}
	
	/**
	 * Same as requestLatestAlbumn with tagid 0, so it fetches the first page without looking at
	 * local data.
	 */
	public void requestAlbumn(Handler handler, Long studentid){
		String[] albumn_key = { "type", "reference_id", "page_size", "tagid",
				"forward" };
		Object[] albumn_value = { 3, studentid,10,
				0, 1 };
		String albumn_params = Util.buildPostParams(albumn_key.length,
				albumn_key, albumn_value);
		new HttpRequest(handler, Macro.classalbumnUrl, 8)
				.postRequest(albumn_params);
	}
	
	
	/**
	 * First page of class space with tagid 0 and forward 1, ignoring both the database and the
	 * in-memory cache.
	 */
	public void requestSpace(Handler handler) {
		// classall_space
		String[] albumn_key = { "type", "reference_id", "page_size", "tagid",
				"forward" };
		Object[] albumn_value = { 2, getCurrentClassid(),
				10,0, 1 };
		String albumn_params = Util.buildPostParams(albumn_key.length,
				albumn_key, albumn_value);
		new HttpRequest(handler, Macro.classalbumnUrl, 7)
				.postRequest(albumn_params);
	}
	
	public void requestOldSpace(Handler handler){
		//获取最旧空间数据
		Long min_id = UserDataManager.getInstance().getDynamicContainer().getMinSpace();
		String[] albumn_key = { "type", "reference_id", "tagid", "forward",
				"page_size" };
		Object[] albumn_value = { 2, getCurrentClassid(),
				min_id, 0, 10 };
		String albumn_params = Util.buildPostParams(albumn_key.length,
				albumn_key, albumn_value);
		new HttpRequest(handler, Macro.classalbumnUrl, 7)
				.postRequest(albumn_params);
	}
	
	/**
	 * The oldest-album boundary comes from a single container value that is not keyed by student,
	 * so it belongs to whichever album list was loaded last.
	 */
	public void requestOldAlbumn(Handler handler, Long studentid){
		// 根据学生id， 获取所有相册
		Long  albumn_minid  = UserDataManager.getInstance().getDynamicContainer().getMinAlbumn();
		String[] albumn_key = { "type", "reference_id", "page_size", "tagid",
				"forward" };
		Object[] albumn_value = { 3, studentid,10,
				albumn_minid, 0 };
		String albumn_params = Util.buildPostParams(albumn_key.length,
				albumn_key, albumn_value);
		new HttpRequest(handler, Macro.classalbumnUrl, 8)
				.postRequest(albumn_params);
	}
	
	/**
	 * Points use page_size 30, not the 10 used elsewhere, and post to getCommentUrl under code
	 * 1013; forward 1 asks after the largest cached point id.
	 */
	public void requestSingleStudentPoint(StudentItem studentItem,Handler handler){
		//获取学生积分
		Long maxid = UserDataManager.getInstance().getDynamicContainer().getMaxPoint();
		String[] key = { "student_id", "page_size","tagid","forward"};
		Object[] value = {studentItem.student_id,30,
				maxid,1};

		String params = Util.buildPostParams(key.length, key, value);
		new HttpRequest(handler, Macro.getCommentUrl, 1013).postRequest(params);
		
	}
	
	/**
	 * Older points: the smallest cached point id with forward 0, under the same code 1013.
	 */
	public void requestSingleStudentOldPoint(StudentItem studentItem,Handler handler){
		//获取学生积分
		Long minid = UserDataManager.getInstance().getDynamicContainer().getMinPoint();
		String[] key = { "student_id", "page_size","tagid","forward"};
		Object[] value = {studentItem.student_id,30,
				minid,0};

		String params = Util.buildPostParams(key.length, key, value);
		new HttpRequest(handler, Macro.getCommentUrl, 1013).postRequest(params);
		
	}
	
	/**
	 * The student comes from UserDataManager rather than a parameter; isnew picks between the
	 * maximum sign-in id with forward 1 and the minimum cached in/out id with forward 0, both
	 * under code 1006.
	 */
	public void requestStudentInout(Handler handler,boolean isnew){
		//学生出入园
		Long  student_id = UserDataManager.getInstance().getStudentiterm().student_id;
		if(isnew){
			Long  maxid  = UserDataManager.getInstance().getDynamicContainer().getMaxSignin();
			String[] spacekey = { "student_id", "tagid", "forward", "page_size" };
			Object[] spacevalue = {student_id,maxid,1,10 };
			String spaceparams = Util.buildPostParams(spacekey.length,
					spacekey, spacevalue);
			new HttpRequest(handler, Macro.getSingleStudentInout, 1006)
					.postRequest(spaceparams);
		}else{
			Long  minid  = UserDataManager.getInstance().getDynamicContainer().getMinCacheInout();
			String[] spacekey = { "student_id", "tagid", "forward", "page_size" };
			Object[] spacevalue = {student_id,minid,0,10 };
			String spaceparams = Util.buildPostParams(spacekey.length,
					spacekey, spacevalue);
			new HttpRequest(handler, Macro.getSingleStudentInout, 1006)
					.postRequest(spaceparams);
		}
	}

	/**
	 * 请求最新的所有消息
	 * @param handler
	 */
	public void requestLatestAllMessage(Handler handler){
		// The boundary is the stored "PUB_MSG" maximum from UpdateConfigUtil, and sender_id -1 is
		// sent in place of a specific sender.
		Long  userid = UserDataManager.getInstance().getUser().account_id;
		Long  max_businessid  =UpdateConfigUtil.getMaxId("PUB_MSG");
		String[] spacekey = { "account_id", "sender_id", "tagid"};
		Object[] spacevalue = {userid,-1,max_businessid};
		String spaceparams = Util.buildPostParams(spacekey.length,
				spacekey, spacevalue);
		new HttpRequest(handler, Macro.getLatestMessageUrl, 1017)
				.postRequest(spaceparams);
	}
	
	/**
	 * 请求最新的单个聊天消息，指定最大消息id
	 * @param handler
	 * @param sender_id
	 * @param max_businessid
	 */
	public void requestLatestSingleMessage(Handler handler,Long sender_id,Long max_businessid){
		// Sends the same request as requestSingleMessage, but with the parameters in the order
		// sender then boundary; callers must not mix up the two orders, since both are Long.
		Long  userid = UserDataManager.getInstance().getUser().account_id;
		String[] spacekey = { "account_id", "sender_id", "tagid"};
		Object[] spacevalue = {userid,sender_id,max_businessid};
		String spaceparams = Util.buildPostParams(spacekey.length,
				spacekey, spacevalue);
		new HttpRequest(handler, Macro.getLatestMessageUrl, 1017)
				.postRequest(spaceparams);
	}
	
	/**
	 * 请求单个聊天消息
	 * @param handler
	 * @param max_businessid
	 * @param senderid
	 */
	public void requestSingleMessage(Handler handler,Long max_businessid,Long senderid){
		// Parameter order here is boundary then sender, the reverse of requestLatestSingleMessage;
		// the request body is otherwise identical and uses the same code 1017.
		Long  userid = UserDataManager.getInstance().getUser().account_id;
		String[] spacekey = { "account_id", "sender_id", "tagid"};
		Object[] spacevalue = {userid,senderid,max_businessid};
		String spaceparams = Util.buildPostParams(spacekey.length,
				spacekey, spacevalue);
		new HttpRequest(handler, Macro.getLatestMessageUrl, 1017)
				.postRequest(spaceparams);
	}
	
	/**
	 * 发送消息
	 * @param handler
	 * @param sender_id
	 * @param receiver_id
	 * @param content
	 */
	public void sendMessage(Handler handler,Long sender_id,
			Long receiver_id,String content){
		// No account id from UserDataManager is added; the sender is whatever the caller supplies.
		String[] spacekey = { "sender_id", "receiver_id", "content"};
		Object[] spacevalue = {sender_id,receiver_id,content};
		String spaceparams = Util.buildPostParams(spacekey.length,
				spacekey, spacevalue);
		new HttpRequest(handler, Macro.sendMessageUrl, 1018)
				.postRequest(spaceparams);
	}
	
	/**
	 * 发现中获取最新的资讯
	 * @param handler
	 */
	public void requestLatestShareInfo(Handler handler,int type){
		
		// Share info has no page_size; it sends the newest cached id, the caller's type and
		// forward 1 under code 1020.
		Long max_id = UserDataManager.getInstance().getDynamicContainer().getMaxShareInfoData();
		//最新的资讯
		String[] absence_key = { "tagid", "type", "forward"};
		Object[] absence_value = { max_id, type,1 };
		
		String absence_params = Util.buildPostParams(absence_key.length,
				absence_key, absence_value);
		new HttpRequest(handler, Macro.getLatestShareinfoUrl, 1020)
				.postRequest(absence_params);
	}
	
	/**
	 * 发现中的资讯，获取最旧的资讯
	 * @param handler
	 * @param type
	 */
	public void requestOldShareInfo(Handler handler,int type){
		//发现中获取最旧资讯的请求
		Long  min_id = UserDataManager.getInstance().getDynamicContainer().getMinShareInfoData();
		// Older share info: the oldest cached id with forward 0, to the same URL and code as the
		// newer page.
		String[] absence_key = { "tagid", "type", "forward"};
		Object[] absence_value = { min_id,type,0};
		
		String absence_params = Util.buildPostParams(absence_key.length,
				absence_key, absence_value);
		new HttpRequest(handler, Macro.getLatestShareinfoUrl, 1020)
				.postRequest(absence_params);
	}

	/**
	 * Roles 1 and 2 read the selected ClassItem and role 3 reads the selected student's class; any
	 * other role returns 0. The matching object must already be set in UserDataManager, or the
	 * dereference throws NullPointerException.
	 */
	public Long getCurrentClassid() {
		Long currentClassid = 0l;

		if (Macro.getCurrentAppRole() == 2) {
			ClassItem classitem = UserDataManager.getInstance().getClassiterm();
			currentClassid = classitem.class_id;
		} else if (Macro.getCurrentAppRole() == 1) {
			ClassItem classitem = UserDataManager.getInstance().getClassiterm();
			currentClassid = classitem.class_id;
		} else if (Macro.getCurrentAppRole() == 3) {

			StudentItem studentItem = UserDataManager.getInstance()
					.getStudentiterm();
			currentClassid = studentItem.class_id;
		}
		return currentClassid;

	}

	/**
	 * Same role split as getCurrentClassid: roles 1 and 2 use the loaded School, role 3 uses the
	 * student's school_id, and other roles get 0.
	 */
	public Long getCurrentSchoolId() {
		Long currentSchoolid = 0l;
		if (Macro.getCurrentAppRole() == 2) {
			School schoolitem = UserDataManager.getInstance().getSchool();
			currentSchoolid = schoolitem.school_id;
		} else if (Macro.getCurrentAppRole() == 1) {
			School schoolitem = UserDataManager.getInstance().getSchool();
			currentSchoolid = schoolitem.school_id;
		} else if (Macro.getCurrentAppRole() == 3) {
			StudentItem studentItem = UserDataManager.getInstance()
					.getStudentiterm();
			currentSchoolid = studentItem.school_id;
		}
		return currentSchoolid;
	}

	/**
	 * Fires the first-screen refresh; every request shares mHandler and is told apart by its own
	 * request code. Notices, cook, course, homework and space are always sent; the others depend
	 * on the role.
	 */
	public void requestLatestBusiness(Handler mHandler) {
		//最新通知
		requestLatestNotice(mHandler,Macro.getCurrentAppRole());
		//拉取最新食谱
		requestLatestCook(mHandler);
		//拉取最新课程表
		requestLatestCourse(mHandler);
		
		// Only role 2 asks for absences.
		if (Macro.getCurrentAppRole() == 2) {
			// 最新缺课
			requestLatestAbsence(mHandler);
		}
		//获取最新的班级作业
		requestLatestHomeWork(mHandler);
		//获取最新的班级共享
		requestLatestSpace(mHandler);

		// Role 3 also loads the selected student's albums, points and newest in/out records, so a
		// student must be selected before this runs.
		if (Macro.getCurrentAppRole() == 3) {
			
			//获取学生相册
			Long studentid = UserDataManager.getInstance().getStudentiterm().student_id;
			requestLatestAlbumn(mHandler,studentid);
			//获取学生积分
			requestSingleStudentPoint(UserDataManager.getInstance().getStudentiterm(),mHandler);
			//获取学生的出入园信息
			requestStudentInout(mHandler,true);
		}

		// Role 1 requests the parent feed through ManagerBusiness with arguments 1 and 1.
		if (Macro.getCurrentAppRole() == 1) {
			ManagerBusiness.getInstance().getParentFeed(mHandler, 1, 1);
		}
		// Messages are requested last and for every role.
		requestLatestAllMessage(mHandler);
	}
	/**
	 * GET by the given user's account id under code 1026, independent of UserDataManager.
	 */
	public void getTeacherPoint(User user, Handler handler){

		String[] key = { "account_id"};
		Object[] value = { user.account_id };
		String params = Util.buildGetParams(1, key, value);

		new HttpRequest(handler, Macro.getTeacherPoints + params,
				1026).getRequest();
	}
	
	//获取某个学生对应的所有老师
	public void getTeachersInfoByStudent(Handler mHandler){
		
		// Requires a selected student; the id is concatenated straight into the query, under code
		// 1016.
		new HttpRequest(mHandler, Macro.getAllTeacherByStudentid + "?student_id="	+ UserDataManager.getInstance().getStudentiterm().student_id, 1016).getRequest();
	}
	
	//获取某个班级对应的所有老师
	public void getTeachersInfoByClass(Handler mHandler){
		// Requires a selected class and uses the same code 1016 as the by-student lookup, so both
		// arrive in one form at the handler.
		new HttpRequest(mHandler, Macro.getTeacherByClassUrl + "?class_id="
				+ UserDataManager.getInstance().getClassiterm().class_id, 1016)
				.getRequest();
	}
	
	//回复信息
	public void replyInfo(Handler handler,int business_type,Long business_id,
			int reply_type,String content,Long senderid,Long receiver_id){
		// All six values are forwarded unchanged as POST fields under code 1021.
		String[] replykey = { "business_type", "business_id", "reply_type","content",
				"sender_id","receiver_id" };
		Object[] replyvalue = { business_type,business_id,reply_type,
				content,senderid,receiver_id };
		String absenceparams = Util.buildPostParams(replykey.length,
				replykey, replyvalue);
		new HttpRequest(handler, Macro.replyMessageUrl, 1021)
				.postRequest(absenceparams);
	}
	
	/**
	 * 获取单条信息下的回复信息
	 * @param handler
	 * @param business_type
	 * @param business_id
	 * @param replymaxid
	 */
	public void getSingleReply(Handler handler,int business_type,Long business_id,Long replymaxid){
		// reply_maxid is passed through as given; this method reads no cache.
		String[] replykey = { "business_type", "business_id", "reply_maxid"};
		Object[] replyvalue = { business_type,business_id,replymaxid};
		String absenceparams = Util.buildPostParams(replykey.length,
				replykey, replyvalue);
		new HttpRequest(handler, Macro.getSingleReply, 1022)
				.postRequest(absenceparams);
	}
	
	/**
	 * 请求点评信息
	 * @param handler
	 * @param forward 1: 获取比max_id更新的新数据  0: 获取比max_id更旧的旧数据 
	 */
	public void requestCommentClass(Handler handler, int forward) {
		// forward picks the boundary: 1 uses the largest cached point id and any other value uses
		// the smallest; the same number is then sent as forward.
		Long tagid=0l;
		if(forward == 1){
			tagid = UserDataManager.getInstance().getDynamicContainer().getMaxPoint();
		}else {
			tagid = UserDataManager.getInstance().getDynamicContainer().getMinPoint();
		}
		// Role 3 asks for one student's comments; every other role asks for the current class's
		// comments at a different URL. Both use page size 10 and code 11.
		if (Macro.getCurrentAppRole() == 3) {
			StudentItem studentItem = UserDataManager.getInstance()
					.getStudentiterm();

			String[] home_key = { "student_id", "page_size","tagid","forward" };
			Object[] home_value = { studentItem.student_id, 10,tagid,forward };
			String home_params = Util.buildPostParams(home_key.length, home_key,
					home_value);
			new HttpRequest(handler, Macro.getCommentUrl,
					11).postRequest(home_params);
		} else {
			String[] classall_home_key = { "class_id", "page_size","tagid","forward" };
			Object[] classall_home_value = { getCurrentClassid(),  10,tagid,forward };

			String classall_home_params = Util.buildPostParams(
					classall_home_key.length, classall_home_key,
					classall_home_value);
			new HttpRequest(handler, Macro.getClassComment,
					11).postRequest(classall_home_params);
		}

	}
	
	public void requestGrowUpRecord(Handler handler, int forward) {
		Long currentClassid = 0l;
		// The boundary here is a fixed date string rather than an id, so every call starts from
		// the same point and only forward varies.
		String tagid =  "1970-01-01";
		// The variable holds the selected student's id; a student must be selected. Request code 8
		// is the same as the student album requests.
		currentClassid = UserDataManager.getInstance().getStudentiterm().student_id;

		String[] home_key = { "student_id", "page_size","tagid","forward" };
		Object[] home_value = { currentClassid, 10,tagid,forward };
		String home_params = Util.buildPostParams(home_key.length, home_key,
				home_value);
		new HttpRequest(handler, Macro.getGrowupRecord,
				8).postRequest(home_params);

	}


	/**
	 * Needs both a user and a School in UserDataManager; the 2 passed to buildGetParams matches
	 * the two pairs.
	 */
	public void getPrivilegesInfo(Handler handler){
		User curUser = UserDataManager.getInstance().getUser();
		School school = UserDataManager.getInstance().getSchool();
		String[] key = { "account_id", "school_id" };
		Object[] value = { curUser.account_id, school.school_id };
		String params = Util.buildGetParams(2, key, value);
		
		new HttpRequest(handler, Macro.getPrivileges + params,
				70030).getRequest();
	}

	/**
	 * Does nothing without a user. business_id is the user's school for role 1, the student's
	 * class for role 3 and the class item's class for role 2; for example, a role 3 user whose
	 * student has class_id 12 sends business_id=12, and without a student it stays 0.
	 */
	public void getOlVideoList(Handler mHandler){
		long businessId = 0;
		User curUser = UserDataManager.getInstance().getUser();
		if (curUser != null) {
			if (Macro.getCurrentAppRole() == 1) {
				businessId = curUser.school_id;
			} else if (Macro.getCurrentAppRole() == 3) {
				StudentItem stu = UserDataManager.getInstance().getStudentiterm();
				if (stu!= null) {
					businessId = stu.class_id;
				}
			} else if (Macro.getCurrentAppRole() == 2){
				ClassItem ci = UserDataManager.getInstance().getClassiterm();
				if (ci != null) {
					businessId = ci.class_id;
				}
			}
			String[] key = { "account_id", "business_id" };
			Object[] value = { curUser.account_id, businessId };
			String params = Util.buildGetParams(2, key, value);
			new HttpRequest(mHandler, Macro.getOlVideoList + params, 7004).getRequest();
		}
	}
	
	/**
	 * GET by the given student's id under code 100200.
	 */
	public void requestSingleStuHealth(Handler mHandler, StudentItem studentItem) {
		new HttpRequest(mHandler, Macro.get_growthList + "?student_id=" + studentItem.student_id, 100200).getRequest();

	}
	
	/**
	 * The growth item's id goes as business_id, with business_type fixed in the query string; code
	 * 100201.
	 */
	public void deleteStuHealth(Handler mHandler, GrowthItem item) {
		new HttpRequest(mHandler, Macro.deleteBusiness + "?business_id=" + item.growth_id+"&business_type=10020", 100201).getRequest();
	}
	
	/**
	 * Needs both a selected student and a user; code 70031.
	 */
	public void requestParentRight(Handler mHandler){
		StudentItem item = UserDataManager.getInstance().getStudentiterm();
		User user = UserDataManager.getInstance().getUser();
		String[] key = { "student_id", "account_id" };
		Object[] value = { item.student_id, user.account_id };
		String params = Util.buildGetParams(2, key, value);
		new HttpRequest(mHandler, Macro.get_parent_right + params, 70031).getRequest();
	}
	
	/**
	 * GET of the selected student's cards under code 10023.
	 */
	public void requestStudentCards(Handler mHandler){
		StudentItem item = UserDataManager.getInstance().getStudentiterm();
		new HttpRequest(mHandler, Macro.get_student_card + "?student_id=" + item.student_id,
				10023).getRequest();
	}
	
	/**
	 * Older page of the single latest-show list using its own minimum id, forward "false", code
	 * 15.
	 */
	public void requestOldLatestShow(Handler mHandler) {
		//获取最旧的乐园资讯
		Long min_id = UserDataManager.getInstance().getDynamicContainer().getSingleLatestShowMinId();
		
		String[] key = { "page_size", "tagid", "forward" };
		Object[] value = { 10, min_id, "false" };
		String params = Util.buildPostParams(key.length, key, value);
		new HttpRequest(mHandler, Macro.getLatestShow, 15).postRequest(params);
	}
	
	/**
	 * Newer page of the same list using its own maximum id, forward "true", code 15.
	 */
	public void requestLatestLatestShow(Handler mHandler) {
		//获取最新乐园资讯
		Long max_id = UserDataManager.getInstance().getDynamicContainer().getSingleLatestShowMaxId();
		
		String[] key = { "page_size", "tagid", "forward" };
		Object[] value = { 10, max_id, "true" };
		String params = Util.buildPostParams(key.length, key, value);
		new HttpRequest(mHandler, Macro.getLatestShow, 15).postRequest(params);
	}
	
	/**
	 * Uses the latest-show minimum id, a separate accessor from the single latest-show one used
	 * above; type is fixed at 1 and code 16.
	 */
	public void requestOldParadiseRes(int res_type, Handler mHandler) {
		//获取最旧的乐园资讯
		Long min_id = UserDataManager.getInstance().getDynamicContainer().getLatestShowMinId();
		String[] spacekey = { "res_type", "type", "page_size","tagid","forward" };
		Object[] spacevalue = { res_type, 1, 10, min_id, "false" };
		String spaceparams = Util.buildPostParams(spacekey.length,
				spacekey, spacevalue);
		new HttpRequest(mHandler, Macro.getParadiseRes, 16).postRequest(spaceparams);
	}
	
	/**
	 * 请求园所教师考勤记录
	 * @param mHandler
	 * @param date
	 */
	public void requestTeacherAttendances(Handler mHandler,String date){
		// Reads the School saved in preferences under "school", not the one in UserDataManager,
		// and sends its id as a string together with the caller's date.
		School school = (School) ShareUtil.getInstance().getObject("school");
		String[] key = { "school_id","date" };
		Object[] value = { String.valueOf(school.school_id),date };
		String params = Util.buildGetParams(2, key, value);

		new HttpRequest(mHandler, Macro.getTeacherAttendances+params, 
				10027).getRequest();
	}

	/**
	 * Newer paradise resources after the latest-show maximum id, forward "true", code 16.
	 */
	public void requestLatestParadiseRes(int res_type, Handler mHandler) {
		//获取最新的乐园资讯
		Long max_id = UserDataManager.getInstance().getDynamicContainer().getLatestShowMaxId();
		String[] spacekey = { "res_type", "type", "page_size","tagid","forward" };
		Object[] spacevalue = {res_type,  1, 10, max_id, "true" };
		String spaceparams = Util.buildPostParams(spacekey.length, spacekey, spacevalue);
		new HttpRequest(mHandler, Macro.getParadiseRes, 16).postRequest(spaceparams);
	}
	
	//获取topshow 信息
	public void requestTopShow(Handler handler){
		// No parameters are sent; the handler receives code 17.
		new HttpRequest(handler, Macro.getTopShow, 17).getRequest();
	}
	
	//登录之后，个人show
	public void requestPersonalShow(Handler handler,Long id){
		// The id is sent as student_id under code 18.
		new HttpRequest(handler, Macro.getPersonalShow+"?student_id=" + id, 
				18).getRequest();
	}

	public void requestLikeOrPlayCount(Handler handler,
			int res_type, int type, long resource_id) {
		String[] key = { "business_type", "type","business_id" };
		// The caller's res_type is sent under the key business_type and resource_id under
		// business_id.
		Object[] value = {res_type, type, resource_id };
		String params = Util.buildPostParams(key.length, key, value);

		new HttpRequest(handler, Macro.countParadiseLikeOrPlay,
				20).postRequest(params);
	}
	
	/**
	 * Posts the current account id and token so the server can check the session; both come from
	 * the user in UserDataManager, under code 24.
	 */
	public void requestSessionState(Handler handler){
		User user = UserDataManager.getInstance().getUser();
		String[] key = { "account_id", "token" };
		Object[] value = { user.account_id,user.token };
		String params = Util.buildPostParams(key.length, key, value);
		
		new HttpRequest(handler, Macro.sessionValidate,
				24).postRequest(params);
	}
}
