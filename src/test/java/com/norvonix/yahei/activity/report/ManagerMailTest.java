/*
 * Robolectric tests of parents' letters to the headmaster. A parent writes one in NewManagerFeed,
 * and the store records the parent, the current child and the school. The headmaster opens
 * ListManagerMailActivity with role 1, then likes and comments through the row buttons and the
 * shared input view; each reply is stored with its type and sender. Logging back in as the parent
 * with role 3 shows the comment count on that letter. Loading is awaited through the letter count
 * of the report manager held by the UserDataManager singleton.
 */
package com.norvonix.yahei.activity.report;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.norvonix.yahei.R;
import com.norvonix.yahei.activity.ListManagerMailActivity;
import com.norvonix.yahei.activity.NewManagerFeed;
import com.norvonix.yahei.manager.UserDataManager;
import com.norvonix.yahei.server.Store;
import com.norvonix.yahei.testutil.ServerRule;
import com.norvonix.yahei.testutil.Session;
import com.norvonix.yahei.view.InputMessageView;

import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** R5 a parent's letter to the headmaster; the headmaster lists the letters, likes and replies. */
@RunWith(RobolectricTestRunner.class)
public class ManagerMailTest {
	@Rule
	public ServerRule server = new ServerRule();

	@Test
	public void parentWritesALetterToTheHeadmaster() throws Exception {
		Store store = server.store();
		// Parent 201 with child 302 current; the stored letter must carry both ids.
		Session.login(store, 201, 302);
		NewManagerFeed activity = Robolectric.buildActivity(NewManagerFeed.class).setup().get();
		((EditText) activity.findViewById(R.id.leave_message_value)).setText("午睡时间能否延长一些？");
		activity.findViewById(R.id.submit).performClick();
		// Finishing signals that the letter was accepted, after which the store is read.
		Session.await(activity::isFinishing);

		JSONObject letter = store.all("leave_message").get(0);
		assertEquals("午睡时间能否延长一些？", letter.getString("content"));
		assertEquals(201, letter.getLong("parent_id"));
		assertEquals(302, letter.getLong("student_id"));
		// School 1 comes from the session, not from anything typed on the screen.
		assertEquals(1, letter.getLong("school_id"));
		assertEquals(RuntimeEnvironment.getApplication().getString(R.string.submit_to_manager), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void headmasterListsLettersLikesAndReplies() throws Exception {
		Store store = server.store();
		// add returns the stored record with its generated leave_message_id, which ties both
		// replies to this letter.
		long letter = store.add("leave_message", new JSONObject().put("parent_id", 201).put("school_id", 1).put("student_id", 301)
				.put("content", "孩子最近很喜欢画画").put("publish_time", "2026-12-16 20:00:00")).getLong("leave_message_id");
		// Account 101 opens the list with role 1.
		Session.login(store, 101, 11);
		Intent intent = new Intent().putExtra("role", 1);
		ListManagerMailActivity activity = Robolectric.buildActivity(ListManagerMailActivity.class, intent).setup().get();
		// The list fills only after the server answers, so the test polls the singleton's letter
		// count.
		Session.await(() -> UserDataManager.getInstance().getReportManager().getLeaveMessageSize() > 0);
		ListView list = activity.findViewById(R.id.mail_list1);
		// Header views come first in the adapter, so the first letter sits at position
		// getHeaderViewsCount().
		View row = list.getAdapter().getView(list.getHeaderViewsCount(), null, list);
		assertEquals("孩子最近很喜欢画画", ((TextView) row.findViewById(R.id.item_babyshow_title)).getText().toString());
		assertEquals("陈妈妈", ((TextView) row.findViewById(R.id.item_manager_name)).getText().toString());

		row.findViewById(R.id.item_babyshow_layout_praise).performClick();
		// The like is stored before the comment starts, which keeps the two replies in a known
		// order.
		Session.await(() -> !store.find("reply", "business_id", letter).isEmpty());
		row.findViewById(R.id.item_babyshow_layout_comment).performClick();
		InputMessageView input = activity.findViewById(R.id.inputview_manager_mail);
		assertEquals(View.VISIBLE, input.getVisibility());
		input.getEditTextView().setText("谢谢分享，我们会多安排美术活动");
		input.findViewById(R.id.input_send).performClick();
		Session.await(() -> store.find("reply", "business_id", letter).size() == 2);

		// Replies come back in insertion order: the like first, then the comment.
		JSONObject like = store.find("reply", "business_id", letter).get(0);
		JSONObject comment = store.find("reply", "business_id", letter).get(1);
		// reply_type 1 is the like and 2 the comment, both sent by account 101.
		assertEquals("1 101", like.getInt("reply_type") + " " + like.getLong("sender_id"));
		assertEquals("2 101 谢谢分享，我们会多安排美术活动", comment.getInt("reply_type") + " " + comment.getLong("sender_id") + " " + comment.getString("content"));

		// The same UserDataManager singleton now serves parent 201, who wrote the seeded letter.
		Session.login(store, 201, 301);
		ListManagerMailActivity mine = Robolectric.buildActivity(ListManagerMailActivity.class, new Intent().putExtra("role", 3)).setup().get();
		Session.await(() -> UserDataManager.getInstance().getReportManager().getLeaveMessageSize() > 0);
		ListView own = mine.findViewById(R.id.mail_list1);
		View reply = own.getAdapter().getView(own.getHeaderViewsCount(), null, own);
		// Only the comment is counted, so one like and one comment show as (1).
		assertEquals("(1)", ((TextView) reply.findViewById(R.id.item_babyshow_comment_count)).getText().toString());
	}

	@Test
	public void emptyLetterIsNotSent() throws Exception {
		Session.login(server.store(), 201, 301);
		NewManagerFeed activity = Robolectric.buildActivity(NewManagerFeed.class).setup().get();
		// With nothing typed, the check stops the send: a toast, nothing stored, and the screen
		// stays open.
		activity.findViewById(R.id.submit).performClick();
		assertEquals("请填写留言内容", ShadowToast.getTextOfLatestToast());
		assertTrue(server.store().all("leave_message").isEmpty());
		assertTrue(!activity.isFinishing());
	}
}
