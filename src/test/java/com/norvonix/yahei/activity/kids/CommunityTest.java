/*
 * Drives the community screen under Robolectric against the replacement server that the rule
 * starts and seeds. Each test logs in with an account and a current id, builds the screen and
 * unwraps its row adapter. It then waits for rows to arrive before it acts. The staff test likes a
 * post, checks the reply stored for it, and checks the publish intent. The parent test taps an
 * article and follows the started intent into the web view screen. The activity field is set by
 * open and read by the tests afterwards, so open must run first.
 */
package com.norvonix.yahei.activity.kids;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.norvonix.yahei.R;
import com.norvonix.yahei.activity.RecordActivity;
import com.norvonix.yahei.activity.TeacherCommunityActivity;
import com.norvonix.yahei.activity.WebViewActivity;
import com.norvonix.yahei.testutil.ServerRule;
import com.norvonix.yahei.testutil.Session;

import java.util.List;

import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** K4 the community posts (staff) and the knowledge articles (parents). */
@RunWith(RobolectricTestRunner.class)
public class CommunityTest {
	@Rule
	public ServerRule server = new ServerRule();

	/**
	 * Set by open; the tests read views and started intents from it.
	 */
	private TeacherCommunityActivity activity;

	/**
	 * Logs in and builds the screen through its full lifecycle. It returns the data adapter once
	 * it holds at least one row; open(102, 11), for example, returns only after the first reply
	 * has filled the list.
	 */
	private ListAdapter open(long account, long current) throws Exception {
		Session.login(server.store(), account, current);
		activity = Robolectric.buildActivity(TeacherCommunityActivity.class).setup().get();
		ListView list = activity.findViewById(R.id.listview_tc_fragment);
		// When the list carries header or footer views, getAdapter returns a wrapper. Unwrapping
		// it makes counts and getView refer to data rows only.
		ListAdapter adapter = list.getAdapter() instanceof HeaderViewListAdapter
				? ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter() : list.getAdapter();
		// Rows load asynchronously, so the count is polled instead of read straight after setup.
		Session.await(() -> adapter.getCount() > 0);
		return adapter;
	}

	@Test
	public void teacherLikesACommunityPostAndOpensPublishing() throws Exception {
		ListAdapter adapter = open(102, 11);
		ListView list = activity.findViewById(R.id.listview_tc_fragment);
		// The post's id is read from the store, so the reply can be matched without a fixed id.
		long post = server.store().find("post", "type", 6).get(0).getLong("post_id");
		assertEquals(1, adapter.getCount());
		// Builds the first row's view directly, so its like control can be clicked without laying
		// out the list.
		View row = adapter.getView(0, null, list);
		row.findViewById(R.id.item_babyshow_layout_praise).performClick();
		// The like is sent asynchronously, so the test waits until a reply carrying the post's id
		// appears in the store.
		Session.await(() -> !server.store().find("reply", "business_id", post).isEmpty());
		JSONObject like = server.store().find("reply", "business_id", post).get(0);
		assertEquals(10013, like.getLong("business_type"));
		assertEquals(1, like.getInt("reply_type"));
		assertEquals(102, like.getLong("sender_id"));

		// The header button starts the publishing screen, and its business type must equal the
		// type stored on the like.
		activity.findViewById(R.id.public_head_in).performClick();
		Intent publish = shadowOf(activity).getNextStartedActivity();
		assertEquals(RecordActivity.class.getName(), publish.getComponent().getClassName());
		assertEquals(10013, publish.getIntExtra("businesstype", 0));
	}

	@Test
	public void parentOpensAKnowledgeArticle() throws Exception {
		ListAdapter adapter = open(201, 301);
		ListView list = activity.findViewById(R.id.listview_tc_fragment);
		List<JSONObject> articles = server.store().find("share", "type", 3);
		// The expected count is the number of stored articles capped at ten, so the check holds
		// whether the seed has fewer or more than one page.
		assertEquals(Math.min(10, articles.size()), adapter.getCount());
		// Position 1 is clicked, and the URL must then end with the id of the last stored article.
		list.performItemClick(null, 1, 0);
		Intent page = shadowOf(activity).getNextStartedActivity();
		assertEquals(WebViewActivity.class.getName(), page.getComponent().getClassName());
		JSONObject newest = articles.get(articles.size() - 1);
		// Only the suffix is compared, so the base address the screen builds is not part of the
		// check.
		assertTrue(page.getStringExtra("url").endsWith("?id=" + newest.getLong("share_id")));

		// Builds the web screen from the captured intent and checks the title it shows for that
		// intent.
		WebViewActivity web = Robolectric.buildActivity(WebViewActivity.class, page).setup().get();
		assertEquals("育儿知识", ((TextView) web.findViewById(R.id.public_head_title)).getText().toString());
	}
}
