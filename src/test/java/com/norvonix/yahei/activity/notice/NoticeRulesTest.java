/*
 * Covers the checks around publishing, deleting and listing. A missing title or type stops a form,
 * a staff notice stays out of parent lists, and only the publisher is offered deletion. A refusal
 * from the server keeps the form open, and the SMS option limits and splits the text. The tests
 * reuse the NoticeJobsTest helpers and the NoticeSession login, and check the store so that a
 * blocked job is shown to leave nothing behind.
 */
package com.norvonix.yahei.activity.notice;

import static com.norvonix.yahei.activity.notice.NoticeJobsTest.list;
import static com.norvonix.yahei.activity.notice.NoticeJobsTest.open;
import static com.norvonix.yahei.activity.notice.NoticeJobsTest.plain;
import static com.norvonix.yahei.activity.notice.NoticeJobsTest.rows;
import static com.norvonix.yahei.activity.notice.NoticeSession.logIn;
import static com.norvonix.yahei.activity.notice.NoticeSession.titles;
import static com.norvonix.yahei.activity.notice.NoticeSession.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import com.norvonix.yahei.R;
import com.norvonix.yahei.activity.ListAnnounceActivity;
import com.norvonix.yahei.activity.NewAnnounceActivity;
import com.norvonix.yahei.activity.NewHomeWorkActivity;
import com.norvonix.yahei.testutil.ServerRule;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** The rules the publish, delete and list jobs rest on, and their error paths. */
@RunWith(RobolectricTestRunner.class)
public class NoticeRulesTest {
	@Rule
	public ServerRule server = new ServerRule();

	/**
	 * Sets only the title and taps the header button that submits the form; other fields keep
	 * whatever the test set before.
	 */
	private static void publish(Activity form, int titleId, String title) {
		((TextView) form.findViewById(titleId)).setText(title);
		form.findViewById(R.id.public_head_in).performClick();
	}

	/** Nothing goes out without a title, nor a headmaster's notice without its type. */
	@Test
	public void requiredFieldsStopPublishing() throws Exception {
		logIn("13800000002", "teach2024");
		NewAnnounceActivity notice = open(NewAnnounceActivity.class, plain(NewAnnounceActivity.class));
		publish(notice, R.id.pubinfo_title_value, "");
		assertEquals(notice.getString(R.string.title_null), ShadowToast.getTextOfLatestToast());
		NewHomeWorkActivity homework = open(NewHomeWorkActivity.class, plain(NewHomeWorkActivity.class));
		// The reset keeps the homework check from passing on the toast left by the notice form.
		ShadowToast.reset();
		publish(homework, R.id.point_title_value, "");
		assertEquals(homework.getString(R.string.title_null), ShadowToast.getTextOfLatestToast());

		logIn("13800000001", "head2024");
		// For this login the form also needs a notice type, and none is chosen here.
		NewAnnounceActivity untyped = open(NewAnnounceActivity.class, plain(NewAnnounceActivity.class));
		publish(untyped, R.id.pubinfo_title_value, "没有选类型");
		assertEquals("请选择通知类型", ShadowToast.getTextOfLatestToast());
		// None of the three forms may finish, and the store keeps its seeded two notices and one
		// homework.
		assertFalse(notice.isFinishing() || homework.isFinishing() || untyped.isFinishing());
		assertEquals(2, server.store().all("notice").size());
		assertEquals(1, server.store().all("homework").size());
	}

	/** The headmaster picks the staff type: the notice reaches staff and no parent. */
	@Test
	public void staffNoticeSkipsParents() throws Exception {
		logIn("13800000001", "head2024");
		NewAnnounceActivity form = open(NewAnnounceActivity.class, plain(NewAnnounceActivity.class));
		// Choosing the staff option must store the notice with type 3.
		form.findViewById(R.id.radioTeacher).performClick();
		publish(form, R.id.pubinfo_title_value, "周五教研");
		waitFor(form::isFinishing);
		assertEquals(3, server.store().find("notice", "title", "周五教研").get(0).getInt("type"));
		logIn("13800000003", "teach2025");
		// A teacher sees the staff notice on top of a list opened with role 2.
		assertEquals("周五教研", titles(rows(open(ListAnnounceActivity.class, list(ListAnnounceActivity.class, 2)))).get(0));
		logIn("13900000002", "parent2025");
		assertFalse(titles(rows(open(ListAnnounceActivity.class, list(ListAnnounceActivity.class, 3)))).contains("周五教研"));
	}

	/** Only the publisher gets the delete dialog on a long-press. */
	@Test
	public void othersCannotDelete() throws Exception {
		logIn("13800000002", "teach2024");
		ListView rows = rows(open(ListAnnounceActivity.class, list(ListAnnounceActivity.class, 2)));
		// Position 1 plus the headers is the second row, a notice by another account, so no dialog
		// may appear.
		rows.getOnItemLongClickListener().onItemLongClick(rows, null, 1 + rows.getHeaderViewsCount(), 0); // the headmaster's
		assertNull(ShadowAlertDialog.getLatestDialog());
		assertEquals(2, titles(rows).size());
		assertNotNull(server.store().get("notice", 401));
	}

	/** A reply the server refuses is shown and the form stays open with nothing stored. */
	@Test
	public void refusedPublishKeepsTheForm() throws Exception {
		logIn("13800000002", "teach2024");
		// Removing class 11 makes the server refuse homework for that class with the message
		// checked below.
		server.store().remove("class", 11);
		NewHomeWorkActivity form = open(NewHomeWorkActivity.class, plain(NewHomeWorkActivity.class));
		publish(form, R.id.point_title_value, "种豆子");
		// The form's progress view hiding marks that the reply has been handled.
		waitFor(() -> form.findViewById(R.id.progress_record_create).getVisibility() == View.GONE);
		assertEquals("no such class", ShadowToast.getTextOfLatestToast());
		assertFalse(form.isFinishing());
		assertTrue(server.store().find("homework", "title", "种豆子").isEmpty());
	}

	/** With the school's SMS right a checked box keeps the text within 200 characters and tells how many messages go out. */
	@Test
	public void smsNoticeRules() throws Exception {
		logIn("13800000002", "teach2024");
		NewAnnounceActivity form = open(NewAnnounceActivity.class, plain(NewAnnounceActivity.class));
		CheckBox sms = form.findViewById(R.id.smsCheckBox);
		TextView content = form.findViewById(R.id.pubinfo_content_value);
		// For this login the SMS box is shown.
		assertEquals(View.VISIBLE, sms.getVisibility());
		// 201 characters is one over the limit, so publishing with the box checked shows the
		// warning dialog instead of sending.
		content.setText("很".repeat(201));
		sms.setChecked(true);
		publish(form, R.id.pubinfo_title_value, "短信通知");
		assertEquals("发送短信，通知内容不能超过200个字符", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
		// With the box checked, setting 250 characters keeps only 200, so the field itself caps
		// the text.
		content.setText("很".repeat(250));
		assertEquals(200, content.length());
		content.setText("很".repeat(150));
		publish(form, R.id.pubinfo_title_value, "短信通知");
		AlertDialog split = ShadowAlertDialog.getLatestAlertDialog();
		// 150 characters are reported as three messages. Nothing is stored until this dialog is
		// confirmed, so the store still holds only the two seeded notices.
		assertEquals("您的内容将分3条短信发送", shadowOf(split).getMessage());
		assertTrue(server.store().all("notice").size() == 2);
		split.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		waitFor(form::isFinishing);
		// The confirmed notice is stored with its SMS flag set.
		assertTrue(server.store().find("notice", "title", "短信通知").get(0).getBoolean("send_sms"));
	}
}
