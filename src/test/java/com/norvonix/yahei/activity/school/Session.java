package com.norvonix.yahei.activity.school;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.norvonix.yahei.BbcApplication;
import com.norvonix.yahei.business.BusinessParseResponseData;
import com.norvonix.yahei.business.BusinessRequest;
import com.norvonix.yahei.common.http.HttpRequest;
import com.norvonix.yahei.common.util.Macro;
import com.norvonix.yahei.common.util.ShareUtil;
import com.norvonix.yahei.common.util.Util;
import com.norvonix.yahei.database.DataBaseHelper;
import com.norvonix.yahei.manager.UserDataManager;
import com.norvonix.yahei.model.User;

import java.util.function.BooleanSupplier;

import org.json.JSONObject;
import org.robolectric.RuntimeEnvironment;

/**
 * Test helper: a seeded account logged in the way Login leaves it (user, role, token, the saved
 * "userinfo", the school, class and child it then fetches).
 */
final class Session {
	private Session() {
	}

	/** Fresh app singletons for each test: the JVM keeps them between tests. */
	static void reset() throws Exception {
		if (BbcApplication.context != null) {
			DataBaseHelper.getInstance(BbcApplication.context).close();
		}
		BbcApplication.context = RuntimeEnvironment.getApplication();
		if (!ImageLoader.getInstance().isInited()) {
			BbcApplication.initImageLoader(BbcApplication.context);
		}
		for (Class<?> c : new Class<?>[] {UserDataManager.class, ShareUtil.class, DataBaseHelper.class, BusinessRequest.class}) {
			for (String name : new String[] {"instance", "sSingleton", "sInstance"}) {
				try {
					java.lang.reflect.Field f = c.getDeclaredField(name);
					f.setAccessible(true);
					f.set(null, null);
				} catch (NoSuchFieldException e) {
					// not this class's name
				}
			}
		}
	}

	/** Runs the main looper until the condition holds (at most 10 s). */
	static void idleUntil(BooleanSupplier done) throws InterruptedException {
		for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(20);
		}
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue("timed out", done.getAsBoolean());
	}

	static void login(String account, String password) throws Exception {
		reset();
		final boolean[] loaded = {false};
		final Handler handler = new Handler(Looper.getMainLooper()) {
			@Override
			public void handleMessage(Message msg) {
				JSONObject root = (JSONObject) msg.obj;
				if (msg.what != 272) {
					return;
				}
				UserDataManager data = UserDataManager.getInstance();
				if (msg.arg1 == 1000) {
					loggedIn(root.optJSONObject("target"), password, this);
				} else if (msg.arg1 == 1001) {
					BusinessParseResponseData.getInstance().parseSchoolJsonObject(root);
				} else if (msg.arg1 == 1002) {
					BusinessParseResponseData.getInstance().parseClassInfosJsonObject(root);
				} else if (msg.arg1 == 1004) {
					BusinessParseResponseData.getInstance().parseSingleStudentJsonObject(root);
					BusinessRequest.getInstance().getSchoolInfoByStudent(data.getStudentiterm(), this);
					BusinessRequest.getInstance().getClassInfoByStudent(data.getStudentiterm(), this);
				}
				loaded[0] = data.getSchool().school_id != 0 && data.getClassiterm().class_id != 0
						&& (data.getAppType() != 3 || data.getStudentiterm().school_id != 0);
			}
		};
		String[] key = {"account_no", "password", "version", "device_type", "device_code", "description"};
		Object[] value = {account, Util.getMD5Str(password), "1.0", 2, "test-device", "test"};
		new HttpRequest(handler, Macro.loginUrl, 1000).postRequest(Util.buildPostParams(6, key, value));
		idleUntil(() -> loaded[0]);
	}

	/** What Login.parseLoginJsonObject keeps of a code-0 reply, then its requestBasicInfo. */
	private static void loggedIn(JSONObject target, String password, Handler handler) {
		User user;
		try {
			user = com.norvonix.yahei.testutil.Session.keep(target, password);
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
		if (user.account_type == 3) {
			BusinessRequest.getInstance().getSingleStudentInfo(handler);
		} else {
			BusinessRequest.getInstance().getSchoolInfo(user, handler);
			BusinessRequest.getInstance().getClassInfosByTeacher(user, handler);
		}
	}

	/** The first view under root showing exactly this text, or null. */
	static View findText(View root, String text) {
		if (root instanceof TextView && text.contentEquals(((TextView) root).getText())) {
			return root;
		}
		if (root instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
				View found = findText(((ViewGroup) root).getChildAt(i), text);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}
}
