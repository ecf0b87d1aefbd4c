/*
 * Runs the notice, homework and score jobs through the real screens against the replacement
 * server. The static helpers are shared with the other notice tests. They build intents the way
 * the app's menus do, open screens through their full lifecycle and wait for a list's first reply.
 * They also open and delete rows with the header offset applied, and build notice records for the
 * store. Each test logs in through NoticeSession, drives a list or a form, and checks both what
 * the screens show and what the store holds. Form results are handed back to the list with
 * receiveResult, because Robolectric does not deliver them itself.
 */
package com.norvonix.yahei.activity.notice;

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
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;

import com.norvonix.yahei.R;
import com.norvonix.yahei.activity.DetailAnnounceActivity;
import com.norvonix.yahei.activity.ListAnnounceActivity;
import com.norvonix.yahei.activity.ListHomeWorkActivity;
import com.norvonix.yahei.activity.ListScoreActivity;
import com.norvonix.yahei.activity.NewAnnounceActivity;
import com.norvonix.yahei.activity.NewHomeWorkActivity;
import com.norvonix.yahei.database.NoticeBase;
import com.norvonix.yahei.model.DynamicItem;
import com.norvonix.yahei.server.SchoolServer;
import com.norvonix.yahei.testutil.ServerRule;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlertDialog;

/** Jobs N1-N6 of the notice and homework screens, through the screens and the server replacement. */
@RunWith(RobolectricTestRunner.class)
public class NoticeJobsTest {
	@Rule
	public ServerRule server = new ServerRule();

	/**
	 * Runs create, start and resume, so the screen is ready before the caller touches any view.
	 */
	static <T extends Activity> T open(Class<T> type, Intent intent) {
		return Robolectric.buildActivity(type, intent).setup().get();
	}

	/** As the publish menus start a form: no extras. */
	static Intent plain(Class<?> type) {
		// Uses the test application as the context, so the intent names a component in this app.
		return new Intent(RuntimeEnvironment.getApplication(), type);
	}

	/** As the class and student tabs start a list: with the role. */
	static Intent list(Class<?> type, int role) {
		// The tests pass 2 or 3 here, and the list screens read this extra.
		return plain(type).putExtra("role", role);
	}

	/** The list screen's rows, once its first reply has landed. */
	static ListView rows(Activity list) throws Exception {
		// The progress view turns GONE once the first reply has been handled, whether it succeeded
		// or failed; the offline test relies on this.
		waitFor(() -> list.findViewById(R.id.layout_progress).getVisibility() == View.GONE);
		// The homework list has its own list id; the other list screens use the notice list id.
		return list.findViewById(list instanceof ListHomeWorkActivity ? R.id.homework_dynamic_list : R.id.notice_dynamic_list);
	}

	static String text(Activity screen, int id) {
		return ((TextView) screen.findViewById(id)).getText().toString();
	}

	/** Taps the row (0 = top) and opens the screen it starts. */
	static DetailAnnounceActivity openRow(Activity list, ListView rows, int row) {
		// ListView positions count header views, so the header count is added; with one header,
		// row 0 is clicked at position 1.
		rows.performItemClick(null, row + rows.getHeaderViewsCount(), 0);
		// The started intent is replayed into a new detail screen, which is always
		// DetailAnnounceActivity whatever list started it.
		return open(DetailAnnounceActivity.class, shadowOf(list).getNextStartedActivity());
	}

	/** Long-presses the row and confirms the dialog. */
	static void deleteRow(ListView rows, int row) {
		// Positions count headers here as well. The newest dialog's positive button is then
		// pressed.
		rows.getOnItemLongClickListener().onItemLongClick(rows, null, row + rows.getHeaderViewsCount(), 0);
		((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Idling the main looper runs whatever the confirm click queued, so callers can then wait
		// for the server reply.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** A school-wide notice of the headmaster's, published at the given minute. */
	static JSONObject notice(String title, int minute) throws Exception {
		// The minute is zero-padded into publish_time, so later minutes are newer; notice("x", 3),
		// for example, sorts above minute 2. The picture and confirmed arrays start empty.
		return new JSONObject().put("school_id", 1).put("type", 1).put("reference_id", 1).put("account_id", 101)
				.put("title", title).put("content", "内容").put("publish_time", String.format("2026-12-13 08:%02d:00", minute))
				.put("picture_ids", new JSONArray()).put("confirmed", new JSONArray());
	}

	/** N1: a teacher publishes a class notice; it tops the class's lists and stays out of other classes'. */
	@Test
	public void teacherPublishesClassNotice() throws Exception {
		logIn("13800000002", "teach2024");
		ListAnnounceActivity list = open(ListAnnounceActivity.class, list(ListAnnounceActivity.class, 2));
		ListView rows = rows(list);
		list.findViewById(R.id.public_head_in).performClick();
		IntentForResult publish = shadowOf(list).getNextStartedActivityForResult();
		// The form is started for a result with request code 10008, and the same intent is used
		// when the result is handed back.
		assertEquals(10008, publish.requestCode);
		NewAnnounceActivity form = open(NewAnnounceActivity.class, publish.intent);
		((TextView) form.findViewById(R.id.pubinfo_title_value)).setText("明天穿运动服");
		((TextView) form.findViewById(R.id.pubinfo_content_value)).setText("上午有体育课。");
		form.findViewById(R.id.public_head_in).performClick();
		// Publishing is asynchronous; the form finishes itself after a successful reply.
		waitFor(form::isFinishing);
		assertEquals(Activity.RESULT_OK, shadowOf(form).getResultCode());
		JSONObject stored = server.store().find("notice", "title", "明天穿运动服").get(0);
		// Comparing two lists checks type, class, publisher and content in one assertion. The
		// mixed int and long literals must match the boxed types that getInt and getLong return.
		assertEquals(Arrays.asList(2, 11L, 102L, "上午有体育课。"), Arrays.asList(stored.getInt("type"),
				stored.getLong("reference_id"), stored.getLong("account_id"), stored.getString("content")));

		// Robolectric does not pass the finished form's result to the list, so it is handed over
		// here, and the list then reloads.
		shadowOf(list).receiveResult(publish.intent, Activity.RESULT_OK, new Intent());
		// The two seeded notices plus the new one make three rows.
		waitFor(() -> titles(rows).size() == 3);
		assertEquals("明天穿运动服", titles(rows).get(0));

		logIn("13900000002", "parent2025"); // a parent of 大一班
		// A parent of the same class sees the new notice on top.
		assertEquals("明天穿运动服", titles(rows(open(ListAnnounceActivity.class, list(ListAnnounceActivity.class, 3)))).get(0));
		logIn("13800000003", "teach2025"); // teaches 小一班 only
		// A teacher of another class sees only the seeded school-wide notice.
		assertEquals(Arrays.asList("元旦放假通知"), titles(rows(open(ListAnnounceActivity.class, list(ListAnnounceActivity.class, 3)))));
	}

	/** N2: the list shows a page, loads older pages from its footer, refreshes to newer ones, and keeps them locally. */
	@Test
	public void listPagesAndRefreshes() throws Exception {
		// Ten notices at minutes 1 to 10 fill the first page, so the newest, the one at minute 10,
		// is on top.
		for (int i = 1; i <= 10; i++) {
			server.store().add("notice", notice("第" + i + "条", i));
		}
		logIn("13900000001", "parent2024");
		ListAnnounceActivity list = open(ListAnnounceActivity.class, list(ListAnnounceActivity.class, 3));
		ListView rows = rows(list);
		assertEquals(10, titles(rows).size());
		assertEquals("第10条", titles(rows).get(0));

		// The footer is the adapter's last entry. Clicking its view loads the next page, which
		// holds the two seeded notices.
		rows.getAdapter().getView(rows.getAdapter().getCount() - 1, null, rows).performClick(); // the "more" footer
		waitFor(() -> titles(rows).size() == 12);
		assertEquals(Arrays.asList("大一班亲子运动会", "元旦放假通知"), titles(rows).subList(10, 12));

		server.store().add("notice", notice("新来的", 30));
		// Minute 30 is newer than the ten added notices, so after this direct refresh the new
		// notice tops the list.
		list.onRefresh();
		waitFor(() -> titles(rows).size() == 13);
		assertEquals("新来的", titles(rows).get(0));
		// Seeded notice 401 must also be in the local NoticeBase, which shows that fetched pages
		// are kept.
		assertNotNull(new NoticeBase().find(401L));
	}

	/** N3: a parent opens a class notice and confirms reading it; the teacher's detail lists who has not read it. */
	@Test
	public void parentReadsNoticeAndTeacherSeesUnread() throws Exception {
		logIn("13900000002", "parent2025");
		ListAnnounceActivity list = open(ListAnnounceActivity.class, list(ListAnnounceActivity.class, 3));
		DetailAnnounceActivity detail = openRow(list, rows(list), 0);
		assertEquals(Arrays.asList("大一班亲子运动会", "李老师", "2026-12-12", "本周五下午在操场举行亲子运动会，请家长准时参加。"),
				Arrays.asList(text(detail, R.id.detail_announce_title), text(detail, R.id.detail_announce_publish),
						text(detail, R.id.detail_announce_time), text(detail, R.id.detail_announce_content)));
		// Opening the detail confirms the reading; the label switches once the server has accepted
		// the confirmation.
		waitFor(() -> text(detail, R.id.noticeConfirm).equals("已读"));
		assertEquals("已读", text(detail, R.id.noticeConfirm));
		// Notice 402's confirmed array on the server must now contain 303.
		assertTrue(SchoolServer.has(server.store().get("notice", 402).getJSONArray("confirmed"), 303));

		logIn("13800000002", "teach2024");
		ListAnnounceActivity teacherList = open(ListAnnounceActivity.class, list(ListAnnounceActivity.class, 2));
		GridView unread = openRow(teacherList, rows(teacherList), 0).findViewById(R.id.unreadlist);
		// The unread grid gets its adapter only after the detail's own request returns.
		waitFor(() -> unread.getAdapter() != null);
		assertEquals(1, unread.getAdapter().getCount());
		// After the parent's confirmation, exactly one child remains unread.
		assertEquals("陈小明", unread.getAdapter().getItem(0));
	}

	/** N4: the publisher deletes a notice by long-press: it leaves the list and the server. */
	@Test
	public void publisherDeletesNotice() throws Exception {
		logIn("13800000002", "teach2024");
		ListView rows = rows(open(ListAnnounceActivity.class, list(ListAnnounceActivity.class, 2)));
		// Deletes the top row, the class notice, so only the school-wide notice remains.
		deleteRow(rows, 0);
		waitFor(() -> titles(rows).size() == 1);
		assertEquals(Arrays.asList("元旦放假通知"), titles(rows));
		assertNull(server.store().get("notice", 402));
	}

	/** N5: a teacher publishes homework with a photo for the class; a parent lists, opens and confirms it; the teacher deletes it. */
	@Test
	public void homeworkPublishedReadAndDeleted() throws Exception {
		logIn("13800000002", "teach2024");
		ListHomeWorkActivity list = open(ListHomeWorkActivity.class, list(ListHomeWorkActivity.class, 2));
		ListView rows = rows(list);
		list.findViewById(R.id.public_head_in).performClick();
		IntentForResult publish = shadowOf(list).getNextStartedActivityForResult();
		// The homework form is started with its own request code, 10009.
		assertEquals(10009, publish.requestCode);
		NewHomeWorkActivity form = open(NewHomeWorkActivity.class, publish.intent);
		((TextView) form.findViewById(R.id.point_title_value)).setText("数一数家里的椅子");
		((TextView) form.findViewById(R.id.point_content_value)).setText("画下来带到幼儿园。");
		// The file in the cache directory gives the picker result a real path to point at.
		File photo = new File(RuntimeEnvironment.getApplication().getCacheDir(), "chairs.jpg");
		Files.write(photo.toPath(), new byte[] { (byte) 0xFF, (byte) 0xD8, (byte) 0xFF, (byte) 0xD9 });
		// choosePhoto starts the picker. The test answers that intent with the file's path under
		// SELECTED_PHOTOS, as the picker would.
		form.choosePhoto();
		shadowOf(form).receiveResult(shadowOf(form).getNextStartedActivity(), Activity.RESULT_OK,
				new Intent().putStringArrayListExtra("SELECTED_PHOTOS", new ArrayList<>(Arrays.asList(photo.getPath()))));
		form.findViewById(R.id.public_head_in).performClick();
		waitFor(form::isFinishing);
		assertEquals(Activity.RESULT_OK, shadowOf(form).getResultCode());
		JSONObject stored = server.store().find("homework", "title", "数一数家里的椅子").get(0);
		assertEquals(Arrays.asList(11L, 102L, 1), Arrays.asList(stored.getLong("class_id"), stored.getLong("account_id"),
				stored.getJSONArray("picture_ids").length()));
		shadowOf(list).receiveResult(publish.intent, Activity.RESULT_OK, new Intent());
		waitFor(() -> titles(rows).size() == 2);
		assertEquals("数一数家里的椅子", titles(rows).get(0));

		logIn("13900000002", "parent2025");
		ListHomeWorkActivity parentList = open(ListHomeWorkActivity.class, list(ListHomeWorkActivity.class, 3));
		DetailAnnounceActivity detail = openRow(parentList, rows(parentList), 0);
		assertEquals("数一数家里的椅子", text(detail, R.id.detail_announce_title));
		// The detail's picture grid must hold the one uploaded photo.
		assertEquals(1, ((GridView) detail.findViewById(R.id.grid_view_announce)).getAdapter().getCount());
		waitFor(() -> text(detail, R.id.noticeConfirm).equals("已读"));
		assertTrue(SchoolServer.has(stored.getJSONArray("confirmed"), 303));

		logIn("13800000002", "teach2024");
		ListView teacherRows = rows(open(ListHomeWorkActivity.class, list(ListHomeWorkActivity.class, 2)));
		// On the reopened teacher list, row 0 is the newest entry, the homework just published.
		deleteRow(teacherRows, 0);
		waitFor(() -> !titles(teacherRows).contains("数一数家里的椅子"));
		assertFalse(titles(teacherRows).contains("数一数家里的椅子"));
		// The record must be gone from the store as well as from the rows.
		assertTrue(server.store().find("homework", "title", "数一数家里的椅子").isEmpty());
	}

	/** N6: the score list lists the notices and opens the one tapped. */
	@Test
	public void scoreListListsAndOpens() throws Exception {
		logIn("13900000002", "parent2025");
		ListScoreActivity list = open(ListScoreActivity.class, list(ListScoreActivity.class, 3));
		ListView rows = rows(list);
		// The score list shows the two seeded notices, newest first.
		assertEquals(Arrays.asList("大一班亲子运动会", "元旦放假通知"), titles(rows));
		DetailAnnounceActivity detail = openRow(list, rows, 1);
		// The detail gets the tapped item as a serializable extra; list row 1 is seeded notice
		// 401.
		assertEquals(401L, ((DynamicItem) detail.getIntent().getSerializableExtra("item")).message_id);
		assertEquals("元旦放假通知", text(detail, R.id.detail_announce_title));
	}
}
