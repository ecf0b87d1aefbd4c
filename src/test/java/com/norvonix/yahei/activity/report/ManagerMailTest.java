package com.norvonix.yahei.activity.report;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.EditText;

import com.norvonix.yahei.R;
import com.norvonix.yahei.activity.NewManagerFeed;
import com.norvonix.yahei.server.Store;
import com.norvonix.yahei.testutil.ServerRule;

import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** R5 a parent's letter to the headmaster. */
@RunWith(RobolectricTestRunner.class)
public class ManagerMailTest {
	@Rule
	public ServerRule server = new ServerRule();

	@Test
	public void parentWritesALetterToTheHeadmaster() throws Exception {
		Store store = server.store();
		Session.login(store, 201, 302);
		NewManagerFeed activity = Robolectric.buildActivity(NewManagerFeed.class).setup().get();
		((EditText) activity.findViewById(R.id.leave_message_value)).setText("午睡时间能否延长一些？");
		activity.findViewById(R.id.submit).performClick();
		Session.await(activity::isFinishing);

		JSONObject letter = store.all("leave_message").get(0);
		assertEquals("午睡时间能否延长一些？", letter.getString("content"));
		assertEquals(201, letter.getLong("parent_id"));
		assertEquals(302, letter.getLong("student_id"));
		assertEquals(1, letter.getLong("school_id"));
		assertEquals(RuntimeEnvironment.getApplication().getString(R.string.submit_to_manager), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void emptyLetterIsNotSent() throws Exception {
		Session.login(server.store(), 201, 301);
		NewManagerFeed activity = Robolectric.buildActivity(NewManagerFeed.class).setup().get();
		activity.findViewById(R.id.submit).performClick();
		assertEquals("请填写留言内容", ShadowToast.getTextOfLatestToast());
		assertTrue(server.store().all("leave_message").isEmpty());
		assertTrue(!activity.isFinishing());
	}
}
