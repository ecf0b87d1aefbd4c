package com.norvonix.yahei.testutil;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.norvonix.yahei.common.util.Macro;
import com.norvonix.yahei.common.util.ShareUtil;
import com.norvonix.yahei.manager.UserDataManager;
import com.norvonix.yahei.model.ClassItem;
import com.norvonix.yahei.model.School;
import com.norvonix.yahei.model.StudentItem;
import com.norvonix.yahei.model.User;
import com.norvonix.yahei.server.Store;

import java.util.function.BooleanSupplier;

import org.json.JSONArray;
import org.json.JSONObject;

/** Leaves a seeded account logged in the way Login does, and waits for replies on the main looper. */
public final class Session {
	/** Logs the account in with the class (staff) or child (parent) chosen as the current one. */
	public static User login(Store store, long accountId, long current) throws Exception {
		JSONObject account = store.get("account", accountId);
		User user = new User();
		user.account_id = accountId;
		user.account_no = account.getString("account_no");
		user.name = account.getString("name");
		user.account_type = account.getInt("account_type");
		user.school_id = account.getLong("school_id");
		JSONArray targets = account.getJSONArray("target_id");
		user.target_id = new long[targets.length()];
		for (int i = 0; i < targets.length(); i++) {
			user.target_id[i] = targets.getLong(i);
		}
		user.default_target_id = current;
		user.token = store.newToken(accountId);
		Macro.token = user.token;
		UserDataManager data = UserDataManager.getInstance();
		data.setUser(user);
		data.setAppType(user.account_type);
		ShareUtil.getInstance().saveObject("userinfo", user);
		ShareUtil.getInstance().saveObject("right", null);
		School school = new School();
		school.school_id = user.school_id;
		data.setSchool(school);
		if (user.account_type == 3) {
			JSONObject stored = store.get("student", current);
			StudentItem child = new StudentItem();
			child.student_id = current;
			child.student_name = stored.getString("student_name");
			child.school_id = user.school_id;
			child.class_id = stored.getLong("class_id");
			data.setStudentiterm(child);
		} else {
			ClassItem item = new ClassItem();
			item.class_id = current;
			data.setClassiterm(item);
		}
		data.getReportManager().clearAll();
		return user;
	}

	/** What Login.parseLoginJsonObject keeps of a code-0 login reply's target. */
	public static User keep(JSONObject target, String password) throws Exception {
		User user = new User();
		user.account_id = target.optInt("account_id");
		user.account_no = target.optString("account_no");
		user.name = target.optString("name");
		user.account_type = target.optInt("account_type");
		user.relation = target.optString("relation");
		user.gender = target.optString("sex");
		user.isinout = target.optBoolean("parent_inout");
		user.im_id = target.optString("im_id");
		JSONArray targets = target.getJSONArray("target_id");
		user.target_id = new long[targets.length()];
		for (int i = 0; i < targets.length(); i++) {
			user.target_id[i] = targets.getLong(i);
		}
		user.picture_id = target.optLong("picture_id");
		user.picture_url = target.optString("picture_url");
		user.school_id = target.optLong("school_id");
		user.token = target.optString("token");
		Macro.token = user.token;
		user.password = password;
		user.default_target_id = user.target_id[0];
		UserDataManager.getInstance().setUser(user);
		UserDataManager.getInstance().setAppType(user.account_type);
		ShareUtil.getInstance().saveObject("userinfo", user);
		return user;
	}

	/** Idles the main looper until the condition holds, for at most about five seconds. */
	public static void await(BooleanSupplier done) throws InterruptedException {
		for (int i = 0; i < 250 && !done.getAsBoolean(); i++) {
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idle();
		}
		shadowOf(Looper.getMainLooper()).idle();
	}
}
