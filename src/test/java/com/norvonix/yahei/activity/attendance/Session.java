package com.norvonix.yahei.activity.attendance;

import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.norvonix.yahei.model.User;

import java.util.function.BooleanSupplier;

/** Waits for replies, reads screens, and logs a seeded account in through Login. */
final class Session {
	/** Runs the main looper until the condition holds, for at most about 5 s. */
	static void idleUntil(BooleanSupplier done) throws InterruptedException {
		for (int i = 0; i < 250 && !done.getAsBoolean(); i++) {
			shadowOf(getMainLooper()).idle();
			Thread.sleep(20);
		}
		shadowOf(getMainLooper()).idle();
	}

	static String text(Activity screen, int id) {
		return ((TextView) screen.findViewById(id)).getText().toString();
	}

	/** The rows of a list that has header and footer views. */
	static ListAdapter rows(ListView list) {
		return ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
	}

	static User login(String accountNo, String password) throws Exception {
		return com.norvonix.yahei.activity.start.Session.login(accountNo, password);
	}
}
