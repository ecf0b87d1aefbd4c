/*
 * Checks that a list screen reports a network error when the server is gone after login. The test
 * starts its own server only for the login and stops it in finally. It then opens the homework
 * list and waits for the first reply to fail and show a toast.
 */
package com.norvonix.yahei.activity.notice;

import static com.norvonix.yahei.activity.notice.NoticeJobsTest.list;
import static com.norvonix.yahei.activity.notice.NoticeJobsTest.open;
import static com.norvonix.yahei.activity.notice.NoticeJobsTest.rows;
import static com.norvonix.yahei.activity.notice.NoticeSession.logIn;
import static org.junit.Assert.assertEquals;

import com.norvonix.yahei.R;
import com.norvonix.yahei.activity.ListHomeWorkActivity;
import com.norvonix.yahei.server.SchoolServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** The lists when the server can't be reached after login. */
@RunWith(RobolectricTestRunner.class)
public class NoticeOfflineTest {
	@Test
	public void unreachableServerShowsNetError() throws Exception {
		// There is no ServerRule here, so the test starts and stops the server itself.
		SchoolServer server = SchoolServer.start();
		try {
			logIn("13900000002", "parent2025");
		} finally {
			server.stop();
		}
		ListHomeWorkActivity list = open(ListHomeWorkActivity.class, list(ListHomeWorkActivity.class, 3));
		// Called only to wait for the progress view to hide, which happens after the failed reply.
		rows(list);
		assertEquals(list.getString(R.string.net_error), ShadowToast.getTextOfLatestToast());
	}
}
