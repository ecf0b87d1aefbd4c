package com.norvonix.yahei.activity.space;

import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

import android.os.Handler;
import android.os.Message;

import com.norvonix.yahei.common.http.HttpRequest;
import com.norvonix.yahei.common.util.Util;
import com.norvonix.yahei.model.User;

import java.util.function.BooleanSupplier;

import org.json.JSONObject;

/** Waits for replies, calls the server replacement, and logs a seeded account in through Login. */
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
		return com.norvonix.yahei.activity.start.Session.login(accountNo, password);
	}
}
