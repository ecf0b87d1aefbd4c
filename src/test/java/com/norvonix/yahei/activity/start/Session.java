package com.norvonix.yahei.activity.start;

import static org.robolectric.Shadows.shadowOf;

import android.content.ContentValues;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;

import com.norvonix.yahei.R;
import com.norvonix.yahei.activity.Login;
import com.norvonix.yahei.activity.MainActivity;
import com.norvonix.yahei.common.util.ShareUtil;
import com.norvonix.yahei.database.DataBaseHelper;
import com.norvonix.yahei.model.User;

import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/** Logs in through the Login screen as a person does, and waits for replies on the main looper. */
public final class Session {
	/**
	 * Types the account and password into a new Login, taps login and waits for the screen it opens or
	 * for a message. Returns the Login.
	 */
	static Login logIn(String account, String password) throws InterruptedException {
		Login login = Robolectric.buildActivity(Login.class).setup().get();
		((EditText) login.findViewById(R.id.login_user_edit)).setText(account);
		((EditText) login.findViewById(R.id.login_passwd_edit)).setText(password);
		int toasts = ShadowToast.shownToastCount();
		login.findViewById(R.id.login_login_btn).performClick();
		await(() -> shadowOf(login).peekNextStartedActivity() != null || ShadowToast.shownToastCount() > toasts);
		return login;
	}

	/**
	 * Logs in and opens the MainActivity that Login starts. Login starts it again for each info reply
	 * that lands after the first, so those are let land and dropped.
	 */
	public static ActivityController<MainActivity> main(String account, String password) throws InterruptedException {
		Login login = logIn(account, password);
		Intent next = shadowOf(login).getNextStartedActivity();
		for (int i = 0; i < 25; i++) {
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idle();
		}
		while (shadowOf(login).getNextStartedActivity() != null) {
		}
		return Robolectric.buildActivity(MainActivity.class, next).setup();
	}

	/** Leaves the device as logging out does: no stored password and no current child or class. */
	public static void logOut() throws Exception {
		User user = (User) ShareUtil.getInstance().getObject("userinfo");
		if (user != null) {
			user.password = "";
			user.default_target_id = 0L;
			ShareUtil.getInstance().saveObject("userinfo", user);
		}
		DataBaseHelper dataBase = new DataBaseHelper(RuntimeEnvironment.getApplication());
		ContentValues cv = new ContentValues();
		cv.put("password", "");
		dataBase.update("table_user", cv, null, null);
		dataBase.closeDatabase();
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
