/*
 * Turns server permission responses into app state. Student rights become an AppRightConfig that
 * is kept in UserDataManager and persisted under the "right" key. School rights become name/value
 * entries merged into UserDataManager's privileges map. The read helpers load the persisted object
 * on each call and fall back to defaults when nothing is stored. getVideoSupplier chooses between
 * these two sources by app role and maps the supplier string to a constant.
 */
package com.norvonix.yahei.config;

import com.norvonix.yahei.common.util.Macro;
import com.norvonix.yahei.common.util.ShareUtil;
import com.norvonix.yahei.manager.UserDataManager;

import java.io.IOException;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AppRightUtil {
	
	public static final int SCHOOL_PAY     = 1; //学校收费
	public static final int USER_PAY_SELF = 0;//用户自己收费
	
	public static final int YLK = 7_001;//优蓝库
	public static final int HK = 7_002;//环空
	
	public static void saveStudentRight(JSONObject jsonObject){
		if(jsonObject == null){
			return;
		}
		// optInt defaults to 1, so a response without "code" is treated as a failure and nothing
		// is saved; only code 0 proceeds.
		int code = jsonObject.optInt("code",1);
		if(code == 0){
			AppRightConfig appRight = new AppRightConfig();
			
			JSONObject rightobj = jsonObject.optJSONObject("target");
			appRight.online_video          = rightobj.optBoolean("online_video");
			appRight.online_video_supplier = rightobj.optString("online_video_supplier");
			
			appRight.allow_class_space     = rightobj.optBoolean("allow_class_space");
			appRight.allow_school_space     = rightobj.optBoolean("allow_school_space");
			
			// Keys missing from "target" get org.json's fallbacks, such as 0, false, "" or NaN for
			// doubles, replacing the class defaults rather than keeping them.
			appRight.pay_mode  = rightobj.optInt("pay_mode");
			appRight.is_vip    = rightobj.optBoolean("is_vip");
			appRight.is_term_pay = rightobj.optBoolean("is_term_pay");
			appRight.include_video = rightobj.optBoolean("include_video");
			appRight.vip_expire_date = rightobj.optString("vip_expire_date");
			appRight.vip_year_price  = rightobj.optDouble("vip_year_price");
			appRight.vip_month_price  = rightobj.optDouble("vip_month_price");
			appRight.finance_type = rightobj.optInt("finance_type");
				
			// The in-memory copy is set first, so if the persistent save throws IOException the
			// current session still sees the new rights.
			UserDataManager.getInstance().setAppRight(appRight);
			try {
				ShareUtil.getInstance().saveObject("right", appRight);
			} catch (IOException e) {}
		}
	}
	
	/**
	 * 获取学生的APP权限 
	 */
	public static AppRightConfig getStudentRight(){
		// Reads storage rather than UserDataManager, and substitutes a default config so callers
		// never receive null.
		AppRightConfig appRight = (AppRightConfig)ShareUtil.getInstance().getObject("right");
		if(appRight == null){
			appRight = new AppRightConfig();
		}
		return appRight;
	}
	
	/**
	 * 返回是否为vip
	 */
	public static boolean isVip(){
		AppRightConfig appRight = (AppRightConfig)ShareUtil.getInstance().getObject("right");
		if(appRight == null){
			return false;
		}else{
			return appRight.is_vip;
		}
	}
	
	/**
	 * 获取学期支付状态
	 */
	public static boolean isTermPay(){
		AppRightConfig appRight = (AppRightConfig)ShareUtil.getInstance().getObject("right");
		if(appRight == null){
			return false;
		}else{
			return appRight.is_term_pay;
		}
	}
	
	public static int getPayMode(){
		AppRightConfig appRight = (AppRightConfig)ShareUtil.getInstance().getObject("right");
		if(appRight == null){
			// With nothing stored this reports USER_PAY_SELF, matching the AppRightConfig default.
			return USER_PAY_SELF;
		}else{
			return appRight.pay_mode;
		}
	}
	
	/**
	 * 是否可以发布学校讯息
	 */
	public static boolean isPubSchoolMessage(){
		AppRightConfig appRight = (AppRightConfig)ShareUtil.getInstance().getObject("right");
		if(appRight == null){
			return false;
		}else{
			return appRight.allow_school_space;
		}
	}
	
	public static void saveSchoolRight(JSONObject jsonObject){
		if(jsonObject == null){
			return;
		}
		int code = jsonObject.optInt("code",1);
		if(code == 0){
			JSONArray jsonArr = null;
			try{
				// getJSONArray throws when "target" is missing or is not an array; the catch
				// leaves jsonArr null so nothing is stored.
				jsonArr = jsonObject.getJSONArray("target");
			}catch(JSONException e){}
			if(jsonArr != null){
				for (int i = 0; i < jsonArr.length(); i++) {
					String name;
					String value;
					try {
						JSONObject obj = jsonArr.getJSONObject(i);
						name  = obj.optString("name");
						value = obj.optString("value");
						
						// Entries are merged into the existing map: a repeated name overwrites the
						// earlier value, names absent from this response are kept, and an entry
						// without "name" is stored under "".
						UserDataManager.getInstance().getPrivilegesMap().put(name, value);
					} catch (JSONException e) {}
				}
			}
		}
	}
	
	public static HashMap<String, String> getSchoolRight(){
		return UserDataManager.getInstance().getPrivilegesMap();
	}
	
	public static int getVideoSupplier(){
		String videoSupply = null;
		// 3: 家长端
		if(Macro.getCurrentAppRole() == 3){
			videoSupply = getStudentRight().online_video_supplier;
		}else{
			videoSupply = getSchoolRight().get("online_video_supplier");
		}
		
		int supplier = 0;
		// For example "7001" gives YLK (7001) and "7002" gives HK (7002); null or any other string
		// throws IllegalArgumentException, so callers must handle it.
		if ("7001".equals(videoSupply)) {
			supplier = YLK;	//优蓝库
		}else if("7002".equals(videoSupply)){
			supplier = HK;	//环空
		}else{
			throw new IllegalArgumentException("不支持的视频供应商类型");
		}
		return supplier;
	}
}
