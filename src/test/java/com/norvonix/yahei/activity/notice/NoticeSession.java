package com.norvonix.yahei.activity.notice;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.norvonix.yahei.R;

import com.norvonix.yahei.manager.UserDataManager;
import com.norvonix.yahei.model.User;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

/** Signs a seeded account in through Login; waits for replies on the main looper. */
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

	/** Logs in through Login; for staff, waits for the privileges that MainActivity asks for. */
	static User logIn(String accountNo, String password) throws Exception {
		waitFor(com.norvonix.yahei.activity.start.Session::noRequestInFlight); // the last account's screens get their replies before the account changes
		User user = com.norvonix.yahei.activity.start.Session.login(accountNo, password);
		waitFor(() -> user.account_type == 3 || !UserDataManager.getInstance().getPrivilegesMap().isEmpty());
		return user;
	}
}
