package com.norvonix.yahei.activity.space;

import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

import android.os.Handler;
import android.os.Message;

import com.norvonix.yahei.BbcApplication;
import com.norvonix.yahei.common.http.HttpRequest;
import com.norvonix.yahei.common.util.Macro;
import com.norvonix.yahei.common.util.ShareUtil;
import com.norvonix.yahei.common.util.Util;
import com.norvonix.yahei.manager.UserDataManager;
import com.norvonix.yahei.model.ClassItem;
import com.norvonix.yahei.model.School;
import com.norvonix.yahei.model.StudentItem;
import com.norvonix.yahei.model.User;

import java.util.function.BooleanSupplier;

import org.json.JSONObject;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

/**
 * Logs a seeded account in against the server replacement and leaves the app as Login does: the
 * User in UserDataManager, ShareUtil "userinfo" and Macro.token, with the school, the first class
 * (and its children for staff) or, for a parent, the first child.
 */
final class Session {
	/** Runs the main looper until the condition holds, for at most about 5 s. */
	static void idleUntil(BooleanSupplier done) throws InterruptedException {
		for (int i = 0; i < 250 && !done.getAsBoolean(); i++) {
			shadowOf(getMainLooper()).idle();
			Thread.sleep(20);
		}
		shadowOf(getMainLooper()).idle();
	}

	/** POSTs the parameters the way the screens do and waits for the reply. */
	static JSONObject call(String url, String[] key, Object[] value) throws Exception {
		final JSONObject[] reply = new JSONObject[1];
		Handler handler = new Handler(getMainLooper()) {
			@Override
			public void handleMessage(Message msg) {
				reply[0] = msg.what == 272 ? (JSONObject) msg.obj : new JSONObject();
			}
		};
		new HttpRequest(handler, url, 1).postRequest(Util.buildPostParams(key.length, key, value));
		idleUntil(() -> reply[0] != null);
		return reply[0];
	}

	static User login(String accountNo, String password) throws Exception {
		BbcApplication.context = RuntimeEnvironment.getApplication();
		ReflectionHelpers.setStaticField(UserDataManager.class, "instance", null);
		JSONObject target = call(Macro.loginUrl, new String[] {"account_no", "password", "version", "device_type", "device_code", "description"},
				new Object[] {accountNo, Util.getMD5Str(password), "", 2, "", ""}).getJSONObject("target");
		User user = com.norvonix.yahei.testutil.Session.keep(target, password);
		UserDataManager data = UserDataManager.getInstance();
		School school = new School();
		school.school_id = user.school_id;
		data.setSchool(school);
		ClassItem item = new ClassItem();
		item.class_id = 11;
		data.setClassiterm(item);
		if (user.account_type == 3) {
			StudentItem child = new StudentItem();
			child.student_id = user.default_target_id;
			child.student_name = "陈小明";
			child.class_id = 11;
			data.setStudentiterm(child);
		} else {
			data.getStudentListData().parseJsonObject(call(Macro.classStudentsUrl, new String[] {"class_id"}, new Object[] {11}));
		}
		return user;
	}
}
