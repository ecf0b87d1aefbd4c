package com.norvonix.yahei.testutil;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.norvonix.yahei.common.util.ShareUtil;
import com.norvonix.yahei.manager.UserDataManager;
import com.norvonix.yahei.model.User;
import com.norvonix.yahei.server.Store;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.function.BooleanSupplier;

import org.json.JSONArray;
import org.json.JSONObject;

/** Logs a seeded account in through Login, and waits for replies on the main looper. */
public final class Session {
	/**
	 * Logs the account in through Login and opens the MainActivity it starts. A current class or child
	 * other than the first is the one this phone chose last, which Login keeps.
	 */
	public static User login(Store store, long accountId, long current) throws Exception {
		String accountNo = store.get("account", accountId).getString("account_no");
		com.norvonix.yahei.activity.start.Session.logOut();
		User last = new User();
		last.account_id = accountId;
		last.default_target_id = current;
		ShareUtil.getInstance().saveObject("userinfo", last);
		com.norvonix.yahei.activity.start.Session.main(accountNo, password(accountNo));
		await(com.norvonix.yahei.activity.start.Session::noRequestInFlight);
		return UserDataManager.getInstance().getUser();
	}

	/** The account's password as the seed gives it. */
	public static String password(String accountNo) throws Exception {
		try (InputStream in = Session.class.getResourceAsStream("/server/seed.json")) {
			JSONArray accounts = new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8)).getJSONArray("account");
			for (int i = 0; i < accounts.length(); i++) {
				if (accountNo.equals(accounts.getJSONObject(i).getString("account_no"))) {
					return accounts.getJSONObject(i).getString("password");
				}
			}
		}
		throw new IllegalArgumentException(accountNo);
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
