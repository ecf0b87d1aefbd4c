/*
 * Drives the browsing screens against the in-process server of ServerRule. Each test seeds posts
 * in the store and logs in through Session. It then starts a screen with the extras its real
 * caller sends and waits with Session.idleUntil until the list rows or stored replies reach an
 * expected count. rows() builds every adapter position anew, so a test fetches rows again after a
 * change instead of reusing an earlier view. Likes and comments are checked twice: as reply
 * records found by the post's post_id, and as the counts and names the refreshed row shows.
 */
package com.norvonix.yahei.activity.space;

import static com.norvonix.yahei.activity.start.Session.logOut;
import static com.norvonix.yahei.activity.start.Session.main;
import static com.norvonix.yahei.activity.start.Session.tab;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.norvonix.yahei.R;
import com.norvonix.yahei.activity.ClassSpaceActivity;
import com.norvonix.yahei.activity.ListClassspaceOrStudentShowActivity;
import com.norvonix.yahei.activity.ListGrowupRecordActivity;
import com.norvonix.yahei.manager.UserDataManager;
import com.norvonix.yahei.model.StudentItem;
import com.norvonix.yahei.testutil.ServerRule;
import com.norvonix.yahei.view.PullToRefreshListView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** S3 browsing the class space and a child's album page by page, liking, replying and deleting; S6 the growth record. */
@RunWith(RobolectricTestRunner.class)
public class SpaceBrowseTest {
	/**
	 * A new ServerRule is built for each test instance, and every store lookup in the tests goes
	 * through it.
	 */
	@Rule
	public ServerRule server = new ServerRule();

	/** The post rows the list shows (headers and footers left out). */
	static List<View> rows(Activity screen, int listId) {
		// The list must already have an adapter by the time this runs, which is why callers only
		// read rows after idling the main looper.
		ListView list = screen.findViewById(listId);
		ListAdapter adapter = list.getAdapter();
		List<View> rows = new ArrayList<>();
		for (int i = 0; i < adapter.getCount(); i++) {
			// No view is passed in to recycle, so each call builds a fresh row from the adapter's
			// current data.
			View row = adapter.getView(i, null, list);
			// Rows without the title view, such as the list's header and footer, are dropped, so
			// index 0 is always the newest post shown.
			if (row != null && row.findViewById(R.id.item_babyshow_title) != null) {
				rows.add(row);
			}
		}
		return rows;
	}

	static String text(View row, int id) {
		// id must name a TextView inside row, or the cast or the lookup fails.
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	/**
	 * Eleven seeded posts and a first page of ten: the page runs from 第11条 down to 第2条, newest
	 * first. Loading more adds 第1条 and the post the store already held, 12 rows in all.
	 */
	@Test
	public void teacherBrowsesClassSpacePagesLikesRepliesAndDeletesOwnPost() throws Exception {
		for (int i = 1; i <= 11; i++) {
			server.store().add("post", SpaceServerTest.post(2, 11, "第" + i + "条"));
		}
		Session.login("13800000002", "teach2024");
		// As MainClassSpaceActivity opens it from the class space entry.
		Intent intent = new Intent().putExtra("type", 7).putExtra("role", 2);
		// setup() takes the screen through create, start and resume; the list only fills once
		// idleUntil lets its reply through on the main looper.
		ClassSpaceActivity space = Robolectric.buildActivity(ClassSpaceActivity.class, intent).setup().get();
		Session.idleUntil(() -> rows(space, R.id.listview_class_show).size() == 10);
		assertEquals(10, rows(space, R.id.listview_class_show).size());
		assertEquals("第11条", text(rows(space, R.id.listview_class_show).get(0), R.id.item_babyshow_title));
		assertEquals("李老师", text(rows(space, R.id.listview_class_show).get(0), R.id.item_babyshow_name));

		((PullToRefreshListView) space.findViewById(R.id.listview_class_show)).onLoadMore();
		// onLoadMore asks for the next page, and the wait ends when the 10 rows become 12.
		Session.idleUntil(() -> rows(space, R.id.listview_class_show).size() == 12);
		assertEquals("今天的户外活动", text(rows(space, R.id.listview_class_show).get(11), R.id.item_babyshow_title));

		View first = rows(space, R.id.listview_class_show).get(0);
		// The id is read before any tap so the reply records can be matched by business_id, which
		// holds the post's post_id.
		long id = server.store().find("post", "content", "第11条").get(0).getLong("post_id");
		// The like goes out at once; the comment is only sent by the input_send tap below, after
		// the text is filled in.
		first.findViewById(R.id.item_babyshow_layout_praise).performClick();
		first.findViewById(R.id.item_babyshow_layout_comment).performClick();
		((EditText) space.findViewById(R.id.input_edit)).setText("大家玩得很开心");
		space.findViewById(R.id.input_send).performClick();
		// Waits for both records, one for the like and one for the comment.
		Session.idleUntil(() -> server.store().find("reply", "business_id", id).size() == 2);
		List<JSONObject> replies = server.store().find("reply", "business_id", id);
		// the like and the comment go out on separate request threads, so either may be stored first
		replies.sort((a, b) -> a.optInt("reply_type") - b.optInt("reply_type"));
		// After sorting, the like comes first with reply_type 1 and empty content, and the comment
		// second with reply_type 2 and its text.
		assertEquals("1:,2:大家玩得很开心", replies.get(0).getInt("reply_type") + ":" + replies.get(0).optString("content") + ","
				+ replies.get(1).getInt("reply_type") + ":" + replies.get(1).optString("content"));
		// The row is fetched again so the counts come from the adapter's current data.
		View liked = rows(space, R.id.listview_class_show).get(0);
		// Expects one like by 李老师, the logged-in teacher, and one comment.
		assertEquals("(1)|李老师|(1)", text(liked, R.id.item_babyshow_praise_count) + "|" + text(liked, R.id.item_good_username) + "|"
				+ text(liked, R.id.item_babyshow_comment_count));

		// Delete asks for confirmation first; only the dialog's positive button sends the request.
		liked.findViewById(R.id.item_babyshow_layoutdelete).performClick();
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// The wait ends when the store no longer returns the post.
		Session.idleUntil(() -> server.store().get("post", id) == null);
		assertEquals(null, server.store().get("post", id));
		// With 第11条 gone, the next newest post moves to the top.
		assertEquals("第10条", text(rows(space, R.id.listview_class_show).get(0), R.id.item_babyshow_title));
	}

	/**
	 * Ten seeded album posts fill exactly one page. The load-more page then brings the one older
	 * post the store already held for this child, 11 rows in all.
	 */
	@Test
	public void teacherBrowsesAChildsAlbumPageByPageAndReplies() throws Exception {
		for (int i = 1; i <= 10; i++) {
			server.store().add("post", SpaceServerTest.post(3, 301, "作品" + i));
		}
		// The album needs a StudentItem from UserDataManager, so the test goes through the main
		// screen and its tab 1. It then waits until the list's first child is present.
		logOut();
		tab(main("13800000002", "teach2024").get(), 1);
		Session.idleUntil(() -> UserDataManager.getInstance().getStudentListData().getItem(0) != null);
		// As MainClassSpaceActivity opens it from a child's album button.
		StudentItem child = UserDataManager.getInstance().getStudentListData().getItem(0);
		// The seeded posts reference 301, so the test relies on the first child's student_id being
		// 301.
		Intent intent = new Intent().putExtra("item", child).putExtra("name", child.student_name).putExtra("type", 8)
				.putExtra("business_id", child.student_id).putExtra("role", 2);
		ListClassspaceOrStudentShowActivity album = Robolectric.buildActivity(ListClassspaceOrStudentShowActivity.class, intent).setup().get();
		Session.idleUntil(() -> rows(album, R.id.listview_class_show).size() == 10);
		assertEquals("作品10", text(rows(album, R.id.listview_class_show).get(0), R.id.item_babyshow_title));

		((PullToRefreshListView) album.findViewById(R.id.listview_class_show)).onLoadMore();
		Session.idleUntil(() -> rows(album, R.id.listview_class_show).size() == 11);
		assertEquals("小明画的画", text(rows(album, R.id.listview_class_show).get(10), R.id.item_babyshow_title));

		long id = server.store().find("post", "content", "作品10").get(0).getLong("post_id");
		rows(album, R.id.listview_class_show).get(0).findViewById(R.id.item_babyshow_layout_comment).performClick();
		((EditText) album.findViewById(R.id.input_edit)).setText("画得真好");
		album.findViewById(R.id.input_send).performClick();
		// Only a comment is sent here, so one reply record is awaited and the row's comment count
		// reads (1).
		Session.idleUntil(() -> server.store().find("reply", "business_id", id).size() == 1);
		assertEquals("画得真好", server.store().find("reply", "business_id", id).get(0).getString("content"));
		assertEquals("(1)", text(rows(album, R.id.listview_class_show).get(0), R.id.item_babyshow_comment_count));
	}

	@Test
	public void parentBrowsesTheChildsGrowthRecordLikesAndComments() throws Exception {
		Session.login("13900000001", "parent2024");
		// As MainStuMeActivity opens it: no extras, the current child from login.
		ListGrowupRecordActivity growth = Robolectric.buildActivity(ListGrowupRecordActivity.class, new Intent()).setup().get();
		Session.idleUntil(() -> !rows(growth, R.id.listview_class_show).isEmpty());
		// The title names the child the screen chose from the parent's login; its newest post is
		// the teacher's 小明画的画.
		assertEquals("陈小明成长记录", ((TextView) growth.findViewById(R.id.public_head_title)).getText().toString());
		View row = rows(growth, R.id.listview_class_show).get(0);
		assertEquals("小明画的画|李老师", text(row, R.id.item_babyshow_title) + "|" + text(row, R.id.item_babyshow_name));

		long id = server.store().find("post", "content", "小明画的画").get(0).getLong("post_id");
		row.findViewById(R.id.item_babyshow_layout_praise).performClick();
		row.findViewById(R.id.item_babyshow_layout_comment).performClick();
		((EditText) growth.findViewById(R.id.input_edit)).setText("谢谢老师");
		growth.findViewById(R.id.input_send).performClick();
		Session.idleUntil(() -> server.store().find("reply", "business_id", id).size() == 2);
		List<JSONObject> replies = server.store().find("reply", "business_id", id);
		// Like and comment may be stored in either order, so they are sorted by reply_type before
		// checking.
		replies.sort((a, b) -> a.optInt("reply_type") - b.optInt("reply_type"));
		// Both records carry the parent's sender_id 201: the like with reply_type 1, and the
		// comment with reply_type 2 and its text.
		assertEquals("1,201|2,201,谢谢老师", replies.get(0).getInt("reply_type") + "," + replies.get(0).getLong("sender_id") + "|"
				+ replies.get(1).getInt("reply_type") + "," + replies.get(1).getLong("sender_id") + "," + replies.get(1).getString("content"));
		View shown = rows(growth, R.id.listview_class_show).get(0);
		assertEquals("(1)|(1)", text(shown, R.id.item_babyshow_praise_count) + "|" + text(shown, R.id.item_babyshow_comment_count));
	}

	/**
	 * With role 3 the row's delete control and the header's public_head_in button are both GONE.
	 * Liking still works and records the parent's sender_id 201.
	 */
	@Test
	public void parentBrowsesTheClassSpaceLikesButCannotPublishOrDelete() throws Exception {
		Session.login("13900000001", "parent2024");
		// As MainStudentSpaceActivity opens it for a parent.
		Intent intent = new Intent().putExtra("type", 7).putExtra("role", 3);
		ClassSpaceActivity space = Robolectric.buildActivity(ClassSpaceActivity.class, intent).setup().get();
		Session.idleUntil(() -> !rows(space, R.id.listview_class_show).isEmpty());
		View row = rows(space, R.id.listview_class_show).get(0);
		assertEquals("今天的户外活动", text(row, R.id.item_babyshow_title));
		assertEquals(View.GONE, row.findViewById(R.id.item_babyshow_layoutdelete).getVisibility());
		assertEquals(View.GONE, space.findViewById(R.id.public_head_in).getVisibility());

		long id = server.store().find("post", "content", "今天的户外活动").get(0).getLong("post_id");
		row.findViewById(R.id.item_babyshow_layout_praise).performClick();
		Session.idleUntil(() -> !server.store().find("reply", "business_id", id).isEmpty());
		assertEquals(201, server.store().find("reply", "business_id", id).get(0).getLong("sender_id"));
		// The liker's name in the refreshed row is the parent's, 陈妈妈.
		assertEquals("陈妈妈", text(rows(space, R.id.listview_class_show).get(0), R.id.item_good_username));
	}
}
