package com.norvonix.yahei.activity.vip;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.norvonix.yahei.common.util.Macro;
import com.norvonix.yahei.common.util.ShareUtil;
import com.norvonix.yahei.manager.UserDataManager;
import com.norvonix.yahei.model.School;
import com.norvonix.yahei.model.StudentItem;
import com.norvonix.yahei.model.User;
import com.norvonix.yahei.server.Store;

import java.util.function.BooleanSupplier;

import org.json.JSONObject;

/** Leaves the seeded parent 201 logged in the way Login does, with child 301 as the current child. */
final class Session {
	static User parent(Store store) throws Exception {
		JSONObject account = store.get("account", 201);
		User user = new User();
		user.account_id = 201;
		user.account_no = account.getString("account_no");
		user.name = account.getString("name");
		user.account_type = 3;
		user.school_id = 1;
		user.target_id = new long[] { 301, 302 };
		user.default_target_id = 301;
		user.token = store.newToken(201);
		Macro.token = user.token;
		UserDataManager data = UserDataManager.getInstance();
		data.setUser(user);
		data.setAppType(3);
		ShareUtil.getInstance().saveObject("userinfo", user);
		ShareUtil.getInstance().saveObject("right", null);
		School school = new School();
		school.school_id = 1;
		data.setSchool(school);
		JSONObject child = store.get("student", 301);
		StudentItem item = new StudentItem();
		item.student_id = 301;
		item.student_name = child.getString("student_name");
		item.school_id = 1;
		item.class_id = child.getLong("class_id");
		data.setStudentiterm(item);
		return user;
	}

	/** Idles the main looper until the condition holds, for at most about three seconds. */
	static void await(BooleanSupplier done) throws InterruptedException {
		for (int i = 0; i < 150 && !done.getAsBoolean(); i++) {
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idle();
		}
		shadowOf(Looper.getMainLooper()).idle();
	}
}
