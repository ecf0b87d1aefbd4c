package com.norvonix.yahei.activity.attendance;

import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Handler;
import android.os.Message;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.norvonix.yahei.business.BusinessParseResponseData;
import com.norvonix.yahei.common.http.HttpRequest;
import com.norvonix.yahei.common.util.Macro;
import com.norvonix.yahei.common.util.ShareUtil;
import com.norvonix.yahei.common.util.Util;
import com.norvonix.yahei.manager.UserDataManager;
import com.norvonix.yahei.model.StudentItem;
import com.norvonix.yahei.model.User;

import java.util.function.BooleanSupplier;

import org.json.JSONObject;
import org.robolectric.util.ReflectionHelpers;

/**
 * Logs a seeded account in against the server replacement and leaves the app as Login does: the
 * User (with token, targets and default target) in UserDataManager, ShareUtil "userinfo" and
 * Macro.token, then the school, class and (for a parent) child that Login's requestBasicInfo fetches.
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

	/** The school and class requests of Login's requestBasicInfo (BusinessRequest's URLs and ids). */
	static void basicInfo(Handler handler, long schoolId, long classId) {
		new HttpRequest(handler, Macro.schoolInfoUrl + "?school_id=" + schoolId, 1001).getRequest();
		new HttpRequest(handler, Macro.classInfoUrl + "?class_id=" + classId, 1002).getRequest();
	}

	static String text(Activity screen, int id) {
		return ((TextView) screen.findViewById(id)).getText().toString();
	}

	/** The rows of a list that has header and footer views. */
	static ListAdapter rows(ListView list) {
		return ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
	}

	static User login(String accountNo, String password) throws Exception {
		ReflectionHelpers.setStaticField(UserDataManager.class, "instance", null);
		final JSONObject[] reply = new JSONObject[1];
		Handler handler = new Handler(getMainLooper()) {
			@Override
			public void handleMessage(Message msg) {
				JSONObject root = (JSONObject) msg.obj;
				if (msg.what != 272) {
					return;
				} else if (msg.arg1 == 1000) {
					reply[0] = root;
				} else if (msg.arg1 == 1001) {
					BusinessParseResponseData.getInstance().parseSchoolJsonObject(root);
				} else if (msg.arg1 == 1002) {
					BusinessParseResponseData.getInstance().parseClassInfosJsonObject(root);
				} else if (msg.arg1 == 1004) {
					BusinessParseResponseData.getInstance().parseSingleStudentJsonObject(root);
					StudentItem child = UserDataManager.getInstance().getStudentiterm();
					basicInfo(this, child.school_id, child.class_id);
				}
			}
		};
		String[] key = {"account_no", "password", "version", "device_type", "device_code", "description"};
		Object[] value = {accountNo, Util.getMD5Str(password), "", 2, "", ""};
		new HttpRequest(handler, Macro.loginUrl, 1000).postRequest(Util.buildPostParams(6, key, value));
		idleUntil(() -> reply[0] != null);
		User user = com.norvonix.yahei.testutil.Session.keep(reply[0].getJSONObject("target"), password);
		if (user.account_type == 3) {
			new HttpRequest(handler, Macro.singleStudentsUrl + "?student_id=" + user.default_target_id, 1004).getRequest();
		} else {
			basicInfo(handler, user.school_id, user.default_target_id);
		}
		UserDataManager data = UserDataManager.getInstance();
		idleUntil(() -> data.getSchool().school_id != 0 && data.getClassiterm().class_id != 0
				&& (user.account_type != 3 || data.getStudentiterm().student_id != 0));
		return user;
	}
}
