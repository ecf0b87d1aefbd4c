/*
 * Tracks which content areas have something new since the user last looked. requestRemindState
 * posts each area's business key with the highest id seen locally, read from the persisted "maxid"
 * map, together with the account and a role-dependent target id. saveAllUpdateState stores the
 * per-key "update" flags from the reply under "remind". updateBusinessState clears one flag and
 * getBusinessUpdateState reads one. updateMaxId raises a key's stored id, so a later request
 * reports what the user has already seen.
 */
package com.norvonix.yahei.config;

import android.os.Handler;

import com.norvonix.yahei.common.http.HttpRequest;
import com.norvonix.yahei.common.util.Macro;
import com.norvonix.yahei.common.util.ShareUtil;
import com.norvonix.yahei.common.util.Util;
import com.norvonix.yahei.manager.UserDataManager;
import com.norvonix.yahei.model.ClassItem;
import com.norvonix.yahei.model.School;
import com.norvonix.yahei.model.StudentItem;
import com.norvonix.yahei.model.User;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UpdateConfigUtil {
	public static void requestRemindState(Handler handler){
		// Stays 0 when the current role is none of 1, 2 or 3.
		Long target_id = 0L;
		
		User curUser = UserDataManager.getInstance().getUser();
		
		// 角色: 3 家长, 2 教师, 1 管理者
		if(Macro.getCurrentAppRole() == 3){
			StudentItem stu = UserDataManager.getInstance().getStudentiterm();
			target_id = stu.student_id;
		}else if(Macro.getCurrentAppRole() == 2){
			ClassItem classItem = UserDataManager.getInstance().getClassiterm();
			target_id = classItem.class_id;
		}else if(Macro.getCurrentAppRole() == 1){
			School school = UserDataManager.getInstance().getSchool();
			target_id = school.school_id;
		}
		JSONArray jsonArray = new JSONArray();
		
		buildBusiness(jsonArray, curUser);
		
		// The array is wrapped and sent as one JSON text in a form field, for example
		// {"businesses":[{"business_key":"SCHOOL_NEWS","maxid":0},...]}.
		String str = "{\"businesses\":" + jsonArray.toString() + "}";
		
		String[] paramkey = {"account_id","account_type","target_id","businesses"};
		Object[] paramvalue = {curUser.account_id,curUser.account_type,target_id,str};
		// The 4 matches the number of entries in paramkey and paramvalue.
		String params = Util.buildPostParams(4, paramkey, paramvalue);
		// The reply is delivered through the handler together with the request code 10022.
		new HttpRequest(handler, Macro.get_business_state, 10022).postRequest(params);
	}
	
	private static void buildBusiness(JSONArray jsonArray, User curUser){
		// These four school-wide keys are sent for every account type; a JSONException skips the
		// rest of this block only, and the role-specific keys below are still added.
		try {
			JSONObject business11 = new JSONObject();
			business11.put("business_key", "SCHOOL_NEWS");  
			business11.put("maxid", getMaxId("SCHOOL_NEWS"));
			jsonArray.put(business11);
			
			JSONObject business1 = new JSONObject();
			business1.put("business_key", "SCHOOL_WORKS");
			business1.put("maxid", getMaxId("SCHOOL_WORKS"));
			jsonArray.put(business1);
			
			JSONObject business2 = new JSONObject();
			business2.put("business_key", "SCHOOL_COOK");
			business2.put("maxid", getMaxId("SCHOOL_COOK"));
			jsonArray.put(business2);
			
			JSONObject business3 = new JSONObject();
			business3.put("business_key", "PUB_MSG");
			business3.put("maxid", getMaxId("PUB_MSG"));
			jsonArray.put(business3);
			
		} catch (JSONException e) {
			
		}
		
		// Any account_type other than 1, 2 or 3 sends only the four common keys.
		if(curUser.account_type == 1){
			buildManagerBusiness(jsonArray);
		}else if(curUser.account_type == 2){
			buildTeacherBusiness(jsonArray);
		} else if(curUser.account_type == 3){
			buildParentBusiness(jsonArray);
		}
	}
	
	/**
	 * Adds eight keys, so a parent request carries twelve in total.
	 */
	private static void buildParentBusiness(JSONArray jsonArray){

		try {
			JSONObject business4 = new JSONObject();
			business4.put("business_key", "BABY_ALBUMN");
			business4.put("maxid", getMaxId("BABY_ALBUMN"));// BABY_ALBUMN
			jsonArray.put(business4);
			
			JSONObject business5 = new JSONObject();
			business5.put("business_key", "BABY_POINT");
			business5.put("maxid", getMaxId("BABY_POINT"));// BABY_POINT
			jsonArray.put(business5);
			
			JSONObject business6 = new JSONObject();
			business6.put("business_key", "BABY_INOUT");
			business6.put("maxid", getMaxId("BABY_INOUT"));// BABY_INOUT
			jsonArray.put(business6);
			
			JSONObject business7 = new JSONObject();
			business7.put("business_key", "BABY_HEALTH");
			business7.put("maxid", getMaxId("BABY_HEALTH"));//BABY_HEALTH
			jsonArray.put(business7);
			
			JSONObject business8 = new JSONObject();
			business8.put("business_key", "CLASS_NOTICE");
			business8.put("maxid", getMaxId("CLASS_NOTICE"));//CLASS_NOTICE
			jsonArray.put(business8);

			JSONObject business9 = new JSONObject();
			business9.put("business_key", "CLASS_PLAN");
			business9.put("maxid", getMaxId("CLASS_PLAN"));//CLASS_PLAN
			jsonArray.put(business9);
			
			JSONObject business10 = new JSONObject();
			business10.put("business_key", "CLASS_HOMEWORK");
			business10.put("maxid", getMaxId("CLASS_HOMEWORK"));//CLASS_HOMEWORK
			jsonArray.put(business10);
			
			JSONObject business12 = new JSONObject();
			business12.put("business_key", "CLASS_SPACE");
			business12.put("maxid", getMaxId("CLASS_SPACE"));//CLASS_SPACE
			jsonArray.put(business12);
		} catch (JSONException e) {
			
		}
			
	}
	
	/**
	 * Adds six keys, so a teacher request carries ten in total.
	 */
	private static void buildTeacherBusiness(JSONArray jsonArray){
		try {
			
			JSONObject business13 = new JSONObject();
			business13.put("business_key", "CLASS_ABSENCE");
			business13.put("maxid", getMaxId("CLASS_ABSENCE"));
			jsonArray.put(business13);
			
			JSONObject business14 = new JSONObject();
			business14.put("business_key", "CLASS_APPLY");
			business14.put("maxid", getMaxId("CLASS_APPLY"));
			jsonArray.put(business14);
			
			JSONObject business19 = new JSONObject();
			business19.put("business_key", "CLASS_NOTICE");
			business19.put("maxid", getMaxId("CLASS_NOTICE"));//CLASS_NOTICE
			jsonArray.put(business19);

			JSONObject business15 = new JSONObject();
			business15.put("business_key", "CLASS_PLAN");
			business15.put("maxid", getMaxId("CLASS_PLAN"));//CLASS_PLAN
			jsonArray.put(business15);
			
			JSONObject business16 = new JSONObject();
			business16.put("business_key", "CLASS_HOMEWORK");
			business16.put("maxid", getMaxId("CLASS_HOMEWORK"));//CLASS_HOMEWORK
			jsonArray.put(business16);
			
			JSONObject business12 = new JSONObject();
			business12.put("business_key", "CLASS_SPACE");
			business12.put("maxid", getMaxId("CLASS_SPACE"));//CLASS_SPACE
			jsonArray.put(business12);
		} catch (JSONException e) {
			
		}
	}
	
	/**
	 * Adds two keys, so a manager request carries six in total.
	 */
	private static void buildManagerBusiness(JSONArray jsonArray){
		try {
			JSONObject business17 = new JSONObject();
			business17.put("business_key", "MANAGER_POINT");
			business17.put("maxid", getMaxId("MANAGER_POINT"));
			jsonArray.put(business17);
			
			
			JSONObject business18 = new JSONObject();
			business18.put("business_key", "MANAGER_MAIL");
			business18.put("maxid", getMaxId("MANAGER_MAIL"));
			jsonArray.put(business18);
			
		} catch (JSONException e) {
			
		}
	}
	
	public static void saveAllUpdateState(JSONObject jsonObject){
		if(jsonObject == null){
			return;
		}
		// A missing code defaults to 1, so the stored flags are left untouched unless the server
		// reports 0.
		int code = jsonObject.optInt("code",1);
		if(code == 0){
			// optJSONArray returns null when "target" is missing or is not an array.
			JSONArray jsonArray = jsonObject.optJSONArray("target");
			Map<String, Boolean> parameterMap = new HashMap<String, Boolean>();
			for (int j = 0; j < jsonArray.length(); j++) {
				JSONObject obj = jsonArray.optJSONObject(j);
				String businesskey = obj.optString("business_key");
				boolean businessvalue = obj.optBoolean("update");
				// A repeated business_key keeps its last value, and a missing "update" counts as
				// false.
				parameterMap.put(businesskey, businessvalue);
			}
			try {
				// The stored map is replaced, not merged, so keys absent from this reply later
				// read as false.
				ShareUtil.getInstance().saveObject("remind", parameterMap);
			} catch (IOException e) {
			}
		}
	}
	
	public static void updateBusinessState(String key){
		// The stored map is created if absent; the key is set to false rather than removed, and
		// the map is saved again.
		Map<String, Boolean> parameterMap = (Map<String, Boolean>) ShareUtil.getInstance().getObject("remind");
		if(parameterMap == null){
			parameterMap = new HashMap<String, Boolean>();
		}
		parameterMap.put(key, false);

		try {
			ShareUtil.getInstance().saveObject("remind", parameterMap);
		} catch (IOException e) {
		}
	}
	
	public static boolean getBusinessUpdateState(String businesskey){
		Map<String, Boolean> parameterMap = (Map<String, Boolean>) ShareUtil.getInstance().getObject("remind");
		// Returns false when nothing is stored or the key was never reported.
		if(parameterMap != null && parameterMap.get(businesskey) != null){
			return parameterMap.get(businesskey);
		}else{
			return false;
		}
	}
	
	/**
	 * Only ever raises the stored value: with 120 stored, updateMaxId(key, 100) keeps 120, while
	 * updateMaxId(key, 150) stores 150. The map is saved again even when it did not change.
	 */
	public static void updateMaxId(String businessKey, long maxid){
		Map<String, Long> parameterMap = (Map<String, Long>) ShareUtil.getInstance().getObject("maxid");
		
		if(parameterMap == null){
			parameterMap = new HashMap<String, Long>();
			parameterMap.put(businessKey, maxid);
		}else{
			Long savedMaxid = parameterMap.get(businessKey);
			if(savedMaxid == null){
				parameterMap.put(businessKey, maxid);
			}else{
				if(savedMaxid < maxid){
					parameterMap.put(businessKey, maxid);
				}
			}
		}
		
		try {
			ShareUtil.getInstance().saveObject("maxid", parameterMap);
		} catch (IOException e) {
		}
	}
	
	/**
	 * Any key without a stored entry yields 0, which buildBusiness sends as the starting point.
	 */
	public static Long getMaxId(String businessKey){
		Map<String, Long> parameterMap = (Map<String, Long>) ShareUtil.getInstance().getObject("maxid");
		Long maxId = 0L;
		if(parameterMap == null){
			parameterMap = new HashMap<String, Long>();
			// On first use this read also persists an empty map under "maxid", so later reads find
			// one.
			try {
				ShareUtil.getInstance().saveObject("maxid", parameterMap);
			} catch (IOException e) {
			}
		}else{
			maxId = parameterMap.get(businessKey);
			if(maxId == null){
				maxId = 0L;
			}
		}
		
		return maxId;
	}
}
