package com.norvonix.yahei.activity.contacts;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.norvonix.yahei.common.util.Macro;
import com.norvonix.yahei.common.util.ShareUtil;
import com.norvonix.yahei.manager.UserDataManager;
import com.norvonix.yahei.model.ClassItem;
import com.norvonix.yahei.model.School;
import com.norvonix.yahei.model.User;
import com.norvonix.yahei.server.Store;
import com.tencent.TIMCallBack;
import com.tencent.TIMFriendshipManager;
import com.tencent.TIMManager;
import com.tencent.TIMUser;

import java.util.function.BooleanSupplier;

import org.json.JSONObject;

/** Leaves a seeded account logged in the way Login does (IM login and IM nickname included). */
final class Session {
	static final TIMCallBack IGNORE = new TIMCallBack() {
		@Override
		public void onError(int code, String desc) {
		}

		@Override
		public void onSuccess() {
		}
	};

	/** Logs the account in with class 11 as the current class (staff). */
	static User login(Store store, long accountId) throws Exception {
		JSONObject account = store.get("account", accountId);
		User user = new User();
		user.account_id = accountId;
		user.account_no = account.getString("account_no");
		user.name = account.getString("name");
		user.account_type = account.getInt("account_type");
		user.school_id = account.getLong("school_id");
		user.token = store.newToken(accountId);
		user.im_id = user.account_no;
		user.im_user_sign = user.token;
		Macro.token = user.token;
		UserDataManager data = UserDataManager.getInstance();
		data.setUser(user);
		data.setAppType(user.account_type);
		ShareUtil.getInstance().saveObject("userinfo", user);
		School school = new School();
		school.school_id = user.school_id;
		data.setSchool(school);
		ClassItem item = new ClassItem();
		item.class_id = 11;
		data.setClassiterm(item);
		TIMUser imUser = new TIMUser();
		imUser.setIdentifier(user.im_id);
		TIMManager.getInstance().login(1400012301, imUser, user.im_user_sign, IGNORE);
		TIMFriendshipManager.getInstance().setNickName(user.name, IGNORE);
		shadowOf(Looper.getMainLooper()).idle();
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
