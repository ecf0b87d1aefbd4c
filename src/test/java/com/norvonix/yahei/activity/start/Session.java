package com.norvonix.yahei.activity.start;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.FragmentTabHost;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.norvonix.yahei.R;
import com.norvonix.yahei.activity.Login;
import com.norvonix.yahei.activity.MainActivity;
import com.norvonix.yahei.common.http.ConnectionLogic;
import com.norvonix.yahei.common.util.ShareUtil;
import com.norvonix.yahei.database.DataBaseHelper;
import com.norvonix.yahei.manager.UserDataManager;
import com.norvonix.yahei.model.User;

import java.lang.reflect.Field;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/**
 * Logs in through the Login screen as a person does, taps the tabs and grids it reaches, and waits
 * for replies on the main looper.
 */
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

	/**
	 * From a fresh start, logs in through Login and opens the MainActivity it starts; returns the User
	 * that Login kept.
	 */
	public static User login(String account, String password) throws Exception {
		logOut();
		main(account, password);
		await(Session::noRequestInFlight);
		return UserDataManager.getInstance().getUser();
	}

	/**
	 * Leaves the device as logging out does: no stored password and no current child or class, and
	 * (the process having ended) none of the app's data in memory.
	 */
	public static void logOut() throws Exception {
		ReflectionHelpers.setStaticField(UserDataManager.class, "instance", null);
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

	/** Shows the tab of the shell as a tap on it does. */
	public static void tab(MainActivity main, int index) {
		((FragmentTabHost) main.findViewById(android.R.id.tabhost)).setCurrentTab(index);
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Taps the button of the nine-button grid shown whose text is given; opens the screen it starts. */
	public static <T extends Activity> T tapGrid(Activity screen, String text, Class<T> opened) {
		RecyclerView grid = (RecyclerView) screen.findViewById(R.id.nine_btn_grid);
		grid.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
		grid.layout(0, 0, 1080, 1920);
		for (int i = 0; i < grid.getChildCount(); i++) {
			View button = grid.getChildAt(i);
			if (text.contentEquals(((TextView) button.findViewById(R.id.nineBtn_text)).getText())) {
				button.performClick();
			}
		}
		Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(opened.getName(), intent == null ? text : intent.getComponent().getClassName());
		return Robolectric.buildActivity(opened, intent).setup().get();
	}

	/** Idles the main looper until the condition holds, for at most about five seconds. */
	public static void await(BooleanSupplier done) throws InterruptedException {
		for (int i = 0; i < 250 && !done.getAsBoolean(); i++) {
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idle();
		}
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Whether the app's request queue (ConnectionLogic's TaskQueue) has no request waiting or running. */
	public static boolean noRequestInFlight() {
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
}
