package com.norvonix.yahei.activity.notice;

import static org.robolectric.Shadows.shadowOf;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.norvonix.yahei.R;

import com.norvonix.yahei.business.BusinessParseResponseData;
import com.norvonix.yahei.business.BusinessRequest;
import com.norvonix.yahei.common.http.ConnectionLogic;
import com.norvonix.yahei.common.util.Macro;
import com.norvonix.yahei.common.util.ShareUtil;
import com.norvonix.yahei.config.AppRightUtil;
import com.norvonix.yahei.manager.UserDataManager;
import com.norvonix.yahei.model.ClassItem;
import com.norvonix.yahei.model.School;
import com.norvonix.yahei.model.StudentItem;
import com.norvonix.yahei.model.User;
import com.norvonix.yahei.server.Store;

import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.json.JSONArray;
import org.json.JSONObject;

/** Signs a seeded account in and leaves the app's state as Login does; waits for replies on the main looper. */
final class NoticeSession {
	private NoticeSession() {
	}

	/** Idles the main looper until the condition holds (at most about 10 s). */
	static void waitFor(BooleanSupplier done) throws InterruptedException {
		for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(50);
		}
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** The titles the list's rows show, top first. */
	static List<String> titles(ListView list) {
		List<String> titles = new ArrayList<>();
		ListAdapter adapter = list.getAdapter();
		for (int i = list.getHeaderViewsCount(); i < adapter.getCount() - list.getFooterViewsCount(); i++) {
			titles.add(((TextView) adapter.getView(i, null, list).findViewById(R.id.announce_title)).getText().toString());
		}
		return titles;
	}

	/** Whether the app's request queue (ConnectionLogic's TaskQueue) has no request waiting or running. */
	static boolean noRequestInFlight() {
		try {
			Object queue = field(ConnectionLogic.getInstance(), "requestQueue");
			Object waiting = field(queue, "waiting");
			synchronized (waiting) {
				boolean idle = ((List<?>) waiting).isEmpty();
				for (Object worker : (Object[]) field(queue, "workers")) {
					idle &= field(worker, "current") == null;
				}
				return idle;
			}
		} catch (ReflectiveOperationException e) {
			throw new IllegalStateException(e);
		}
	}

	private static Object field(Object owner, String name) throws ReflectiveOperationException {
		Field field = owner.getClass().getDeclaredField(name);
		field.setAccessible(true);
		return field.get(owner);
	}

	/** Login's reply handling (parseLoginJsonObject) and its basic-info requests (requestBasicInfo). */
	static User logIn(String accountNo, String password) throws Exception {
		waitFor(NoticeSession::noRequestInFlight); // the last account's screens get their replies before the account changes
		HttpURLConnection conn = (HttpURLConnection) new URL(Macro.getApiUrl() + "phone/v1/login.do").openConnection();
		conn.setDoOutput(true);
		try (OutputStream out = conn.getOutputStream()) {
			out.write(("account_no=" + accountNo + "&password=" + Store.md5(password)).getBytes(StandardCharsets.UTF_8));
		}
		JSONObject target = new JSONObject(new String(conn.getInputStream().readAllBytes(), StandardCharsets.UTF_8))
				.getJSONObject("target");
		User user = new User();
		user.account_id = target.optInt("account_id");
		user.account_no = target.optString("account_no");
		user.name = target.optString("name");
		user.account_type = target.optInt("account_type");
		JSONArray ids = target.optJSONArray("target_id");
		user.target_id = new long[ids.length()];
		for (int i = 0; i < ids.length(); i++) {
			user.target_id[i] = ids.optLong(i);
		}
		user.default_target_id = user.target_id[0];
		user.school_id = target.optLong("school_id");
		user.token = target.optString("token");
		user.password = password;
		Macro.token = user.token;
		UserDataManager.getInstance().getDynamicContainer().clearBusinessManager();
		UserDataManager.getInstance().setSchool(new School());
		UserDataManager.getInstance().setClassiterm(new ClassItem());
		UserDataManager.getInstance().setStudentiterm(new StudentItem());
		UserDataManager.getInstance().getPrivilegesMap().clear();
		UserDataManager.getInstance().setUser(user);
		UserDataManager.getInstance().setAppType(user.account_type);
		ShareUtil.getInstance().saveObject("userinfo", user);

		Handler handler = new Handler(Looper.getMainLooper()) {
			@Override
			public void handleMessage(Message msg) {
				if (msg.what != 272) {
					return;
				}
				JSONObject root = (JSONObject) msg.obj;
				if (msg.arg1 == 1001) {
					BusinessParseResponseData.getInstance().parseSchoolJsonObject(root);
				} else if (msg.arg1 == 1002) {
					BusinessParseResponseData.getInstance().parseClassInfosJsonObject(root);
				} else if (msg.arg1 == 70030) {
					AppRightUtil.saveSchoolRight(root);
				} else if (msg.arg1 == 1004) {
					BusinessParseResponseData.getInstance().parseSingleStudentJsonObject(root);
					BusinessRequest.getInstance().getSchoolInfoByStudent(UserDataManager.getInstance().getStudentiterm(), this);
					BusinessRequest.getInstance().getClassInfoByStudent(UserDataManager.getInstance().getStudentiterm(), this);
				}
			}
		};
		if (user.account_type == 3) {
			BusinessRequest.getInstance().getSingleStudentInfo(handler);
		} else {
			BusinessRequest.getInstance().getSchoolInfo(user, handler);
			BusinessRequest.getInstance().getClassInfosByTeacher(user, handler);
		}
		waitFor(() -> UserDataManager.getInstance().getSchool().school_id == user.school_id
				&& UserDataManager.getInstance().getClassiterm().class_id != 0
				&& (user.account_type != 3 || UserDataManager.getInstance().getStudentiterm().student_id == user.default_target_id));
		if (user.account_type != 3) {
			BusinessRequest.getInstance().getPrivilegesInfo(handler); // as the class tab does
			waitFor(() -> !UserDataManager.getInstance().getPrivilegesMap().isEmpty());
		}
		return user;
	}
}
