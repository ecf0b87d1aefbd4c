package com.norvonix.yahei.activity.contacts;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.norvonix.yahei.model.User;
import com.norvonix.yahei.server.Store;
import com.tencent.TIMCallBack;

import java.util.function.BooleanSupplier;

/** Logs a seeded account in through Login and waits for replies on the main looper. */
final class Session {
	static final TIMCallBack IGNORE = new TIMCallBack() {
		@Override
		public void onError(int code, String desc) {
		}

		@Override
		public void onSuccess() {
		}
	};

	/** Logs the account in through Login, which also signs it in to the IM service. */
	static User login(Store store, long accountId) throws Exception {
		String accountNo = store.get("account", accountId).getString("account_no");
		return com.norvonix.yahei.activity.start.Session.login(accountNo, com.norvonix.yahei.testutil.Session.password(accountNo));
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
