/*
 * Uses no ServerRule, so nothing listens at the server address. The test checks that a school info
 * request still posts exactly one message to the screen's handler: what 259, with the same arg1
 * 1001 that a successful school reply carries.
 */
package com.norvonix.yahei.common.http;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Handler;
import android.os.Message;

import com.norvonix.yahei.business.BusinessRequest;
import com.norvonix.yahei.model.User;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** With no server listening, a request the screens make reaches their handler as 259. */
@RunWith(RobolectricTestRunner.class)
public class ServerDownTest {

	@Test
	public void requestWhileServerIsDownArrivesAs259() throws Exception {
		final List<Message> replies = new ArrayList<Message>();
		Handler handler = new Handler(getMainLooper()) {
			@Override
			public void handleMessage(Message msg) {
				// Copied with Message.obtain, as the looper may recycle msg after this returns.
				replies.add(Message.obtain(msg));
			}
		};
		User user = new User();
		user.school_id = 1;
		BusinessRequest.getInstance().getSchoolInfo(user, handler);
		// Waits up to about 10 s, idling the main looper so the failure message gets delivered.
		for (int i = 0; i < 200 && replies.isEmpty(); i++) {
			Thread.sleep(50);
			shadowOf(getMainLooper()).idle();
		}
		assertEquals(1, replies.size());
		assertEquals(259, replies.get(0).what);
		assertEquals(1001, replies.get(0).arg1);
	}
}
