package com.norvonix.yahei.activity.school;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.norvonix.yahei.BbcApplication;
import com.norvonix.yahei.business.BusinessRequest;
import com.norvonix.yahei.common.util.ShareUtil;
import com.norvonix.yahei.database.DataBaseHelper;
import com.norvonix.yahei.manager.UserDataManager;

import java.util.function.BooleanSupplier;

import org.robolectric.RuntimeEnvironment;

/** Test helper: fresh app singletons, and a seeded account logged in through Login. */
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
		com.norvonix.yahei.activity.start.Session.login(account, password);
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
