/*
 * Covers likes, replies and deletions on teacher comments, seen from a parent's class list and
 * from a teacher's class list and single-child list, against the test server. Tests read or seed
 * comment and reply rows in the store and log in through testutil.Session. Before opening
 * ListStudentCommentsActivity they clear the singleton's cached dynamic data for class 11. Rows
 * are built and clicked through NewCommentTest's static helpers. Two private helpers seed a
 * top-level reply and answer the first reply of the first row; the answer comes back as stored, so
 * tests can check its receiver_id.
 */
package com.norvonix.yahei.activity.comment;

import static com.norvonix.yahei.activity.comment.NewCommentTest.rowView;
import static com.norvonix.yahei.activity.comment.NewCommentTest.rows;
import static com.norvonix.yahei.activity.comment.NewCommentTest.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.norvonix.yahei.R;
import com.norvonix.yahei.activity.ListSingleStudentCommentsActivity;
import com.norvonix.yahei.activity.ListStudentCommentsActivity;
import com.norvonix.yahei.testutil.Session;
import com.norvonix.yahei.manager.UserDataManager;
import com.norvonix.yahei.model.StudentItem;
import com.norvonix.yahei.testutil.ServerRule;

import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

/** C3 a parent likes and answers the child's comment; the teacher who wrote it sees the reply and deletes it, from the child's list or the class's. */
@RunWith(RobolectricTestRunner.class)
public class CommentReplyTest {
	@Rule
	public ServerRule server = new ServerRule();

	@Test
	public void parentLikesAndRepliesAuthorDeletes() throws Exception {
		// The seeded comment on child 301. Replies point back to it through business_id.
		long commentId = server.store().find("comment", "student_id", 301).get(0).getLong("comment_id");
		Session.login(server.store(), 201, 301);
		// UserDataManager is a singleton, so its cached class data is cleared before the screen is
		// built.
		UserDataManager.getInstance().getDynamicContainer().clearDynamicData(11);
		ListStudentCommentsActivity parent = Robolectric.buildActivity(ListStudentCommentsActivity.class).setup().get();
		ListView list = parent.findViewById(R.id.class_comment_list);
		Session.await(() -> rows(list) > 0);
		assertTrue(texts(rowView(list, 0)).contains("今天吃饭很棒"));

		// The like and the text reply are each stored as a reply row, which is why two rows are
		// awaited.
		rowView(list, 0).findViewById(R.id.item_babyshow_layout_praise).performClick();
		rowView(list, 0).findViewById(R.id.item_babyshow_layout_comment).performClick();
		((EditText) parent.findViewById(R.id.input_edit)).setText("谢谢李老师");
		parent.findViewById(R.id.input_send).performClick();
		Session.await(() -> server.store().find("reply", "business_id", commentId).size() == 2);
		String row = texts(rowView(list, 0));
		assertTrue(row, row.contains("谢谢李老师") && row.contains("陈妈妈"));
		for (JSONObject reply : server.store().find("reply", "business_id", commentId)) {
			// The like row has reply_type 1 and empty content; the other row carries the typed
			// text. Both rows are sent by parent 201.
			assertEquals(reply.getInt("reply_type") == 1 ? "" : "谢谢李老师", reply.getString("content"));
			assertEquals(201, reply.getLong("sender_id"));
			// Each row is tagged with business_type 10003, the same value the seeded reply below
			// uses.
			assertEquals(10003, reply.getInt("business_type"));
		}

		// Switch to teacher 102, the comment's author. The single-child list is opened from a
		// StudentItem built by hand and passed as the "item" extra.
		Session.login(server.store(), 102, 11);
		StudentItem child = new StudentItem();
		child.student_id = 301;
		child.student_name = "陈小明";
		ListSingleStudentCommentsActivity teacher = Robolectric
				.buildActivity(ListSingleStudentCommentsActivity.class, new Intent().putExtra("item", child)).setup().get();
		ListView rows = teacher.findViewById(R.id.class_comment_list);
		Session.await(() -> rows(rows) > 0);
		assertTrue(texts(rowView(rows, 0)).contains("谢谢李老师"));
		// Confirming the delete removes the comment from the store and leaves the list empty, with
		// the reply gone along with it.
		rowView(rows, 0).findViewById(R.id.item_babyshow_layoutdelete).performClick();
		((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Session.await(() -> rows(rows) == 0);
		assertNull(server.store().get("comment", commentId));
		assertEquals(0, rows(rows));
	}

	/** Tapping the teacher's reply and answering it posts a nested reply, addressed to the teacher. */
	@Test
	public void parentAnswersTheTeachersReply() throws Exception {
		// The teacher's reply is seeded with receiver 0. The parent's answer to it must be
		// addressed to sender 102.
		replyToTheChildsComment("多吃蔬菜", 102);
		Session.login(server.store(), 201, 301);
		UserDataManager.getInstance().getDynamicContainer().clearDynamicData(11);
		ListStudentCommentsActivity parent = Robolectric.buildActivity(ListStudentCommentsActivity.class).setup().get();
		assertEquals(102, answerTheFirstReply(parent, "好的").getLong("receiver_id"));
	}

	/** Stores the sender's top-level reply on the first comment on child 301. */
	private void replyToTheChildsComment(String content, long senderId) throws Exception {
		// reply_type 2 is the text type here, as opposed to the like's 1 checked above.
		long commentId = server.store().find("comment", "student_id", 301).get(0).getLong("comment_id");
		server.store().add("reply", new JSONObject().put("business_type", 10003).put("business_id", commentId).put("reply_type", 2)
				.put("content", content).put("sender_id", senderId).put("receiver_id", 0).put("reply_time", "2026-12-14 17:00:00"));
	}

	/** Taps the first reply of the list's first comment, answers it, and gives the answer as the server stored it. */
	private JSONObject answerTheFirstReply(Activity screen, String text) throws Exception {
		ListView list = screen.findViewById(R.id.class_comment_list);
		Session.await(() -> rows(list) > 0);
		((ViewGroup) rowView(list, 0).findViewById(R.id.item_babyshow_reply_list)).getChildAt(0).performClick();
		((EditText) screen.findViewById(R.id.input_edit)).setText(text);
		screen.findViewById(R.id.input_send).performClick();
		// The wait needs exactly one stored reply with this text, so callers must pass text that
		// appears nowhere else in the store.
		Session.await(() -> server.store().find("reply", "content", text).size() == 1);
		return server.store().find("reply", "content", text).get(0);
	}

	/** On the child's own list the teacher answers the parent's reply; the answer is stored addressed to the parent. */
	@Test
	public void teacherAnswersTheParentsReplyOnTheChildsList() throws Exception {
		// The reply is seeded as sent by parent 201, so the teacher's answer must carry
		// receiver_id 201.
		replyToTheChildsComment("谢谢老师", 201);
		Session.login(server.store(), 102, 11);
		StudentItem child = new StudentItem();
		child.student_id = 301;
		child.student_name = "陈小明";
		ListSingleStudentCommentsActivity teacher = Robolectric
				.buildActivity(ListSingleStudentCommentsActivity.class, new Intent().putExtra("item", child)).setup().get();
		assertEquals(201, answerTheFirstReply(teacher, "不客气").getLong("receiver_id"));
	}

	@Test
	public void teacherDeletesHerCommentFromTheClassList() throws Exception {
		long commentId = server.store().find("comment", "student_id", 301).get(0).getLong("comment_id");
		Session.login(server.store(), 102, 11);
		UserDataManager.getInstance().getDynamicContainer().clearDynamicData(11);
		ListStudentCommentsActivity classList = Robolectric.buildActivity(ListStudentCommentsActivity.class).setup().get();
		ListView list = classList.findViewById(R.id.class_comment_list);
		Session.await(() -> rows(list) > 0);
		assertTrue(texts(rowView(list, 0)).contains("今天吃饭很棒"));

		// This time the delete comes from the teacher's class list, where the comment is row 0 of
		// the class's comments.
		rowView(list, 0).findViewById(R.id.item_babyshow_layoutdelete).performClick();
		((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Session.await(() -> rows(list) == 0);
		assertNull(server.store().get("comment", commentId));
		assertEquals(0, rows(list));
	}

	/**
	 * In the class list the teacher likes the first comment and opens a reply on it, then deletes the second,
	 * which the server refuses (it is gone already), and sends: she shows as liker, the refused comment stays,
	 * and the reply shows on the comment the server stored it on.
	 */
	@Test
	public void classListLikeReplyAndRefusedDelete() throws Exception {
		// A second class 11 comment, on child 303, so the list shows two rows.
		server.store().add("comment", new JSONObject().put("class_id", 11).put("student_id", 303).put("teacher_id", 102)
				.put("title", "午睡很安静").put("content", "午睡很安静").put("publish_time", "2026-12-13 16:00:00"));
		Session.login(server.store(), 102, 11);
		UserDataManager.getInstance().getDynamicContainer().clearDynamicData(11);
		ListStudentCommentsActivity teacher = Robolectric.buildActivity(ListStudentCommentsActivity.class).setup().get();
		ListView list = teacher.findViewById(R.id.class_comment_list);
		Session.await(() -> rows(list) == 2);
		// Row 0 is liked and its reply box opened before row 1 is deleted. The pending reply must
		// stay tied to row 0 across the refused delete.
		rowView(list, 0).findViewById(R.id.item_babyshow_layout_praise).performClick();
		rowView(list, 0).findViewById(R.id.item_babyshow_layout_comment).performClick();
		// The test takes row 1's comment id from the cached data at index 1 and removes it from
		// the store, so the delete that follows is refused.
		server.store().remove("comment", UserDataManager.getInstance().getDynamicContainer().getpointData(1).commentid);
		rowView(list, 1).findViewById(R.id.item_babyshow_layoutdelete).performClick();
		((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		((EditText) teacher.findViewById(R.id.input_edit)).setText("继续加油");
		teacher.findViewById(R.id.input_send).performClick();
		Session.await(() -> server.store().find("reply", "content", "继续加油").size() == 1);
		// Both rows remain, the teacher shows as liker on row 0, and the reply is stored against
		// the comment id cached at index 0.
		assertEquals(2, rows(list));
		assertEquals("李老师", ((TextView) rowView(list, 0).findViewById(R.id.item_good_username)).getText().toString());
		assertEquals((long) UserDataManager.getInstance().getDynamicContainer().getpointData(0).commentid,
				server.store().find("reply", "content", "继续加油").get(0).getLong("business_id"));
		assertTrue(texts(rowView(list, 0)).contains("继续加油"));
	}
}
