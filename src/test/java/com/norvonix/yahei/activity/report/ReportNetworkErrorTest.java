/*
 * Checks that the attendance report screen handles a failed server request. The test puts a user
 * and a school straight into the user data singleton, opens the report screen and waits for a
 * toast. It then checks three things: the toast is the app's network error text, the progress
 * layout is hidden, and the chart layout is empty. No ServerRule is declared here, unlike the
 * other screen tests.
 */
package com.norvonix.yahei.activity.report;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.LinearLayout;

import com.norvonix.yahei.R;
import com.norvonix.yahei.activity.ListAttendenceReportActivity;
import com.norvonix.yahei.manager.UserDataManager;
import com.norvonix.yahei.model.School;
import com.norvonix.yahei.model.User;
import com.norvonix.yahei.testutil.Session;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** With the server out of reach, a report says so, hides its progress and draws no chart. */
@RunWith(RobolectricTestRunner.class)
public class ReportNetworkErrorTest {
	@Test
	public void unreachableServerShowsTheNetworkError() throws Exception {
		User user = new User();
		user.account_id = 101;
		user.account_type = 1;
		// The account is set on the singleton directly instead of through a login, so the screen
		// has an account id (101) and a type (1) to request with.
		UserDataManager.getInstance().setUser(user);
		School school = new School();
		school.school_id = 1;
		UserDataManager.getInstance().setSchool(school);
		ListAttendenceReportActivity activity = Robolectric.buildActivity(ListAttendenceReportActivity.class).setup().get();
		// The assertions below only make sense once some toast exists, so this blocks until one
		// has appeared.
		Session.await(() -> ShadowToast.getTextOfLatestToast() != null);
		assertEquals(RuntimeEnvironment.getApplication().getString(R.string.net_error), ShadowToast.getTextOfLatestToast());
		assertEquals(View.GONE, activity.findViewById(R.id.layout_progress).getVisibility());
		// Zero children in the chart layout means nothing was drawn into it.
		assertEquals(0, ((LinearLayout) activity.findViewById(R.id.chart)).getChildCount());
	}
}
