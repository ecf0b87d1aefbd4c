/*
 * Tests the list screens for school news, staff, childcare articles and shared-space articles. For
 * each one it checks paging, opening a row, and the page that row leads to. The open helper builds
 * the web screen from the intent a list started. It checks that the header shows the intent's
 * title and returns the URL the WebView loaded, which the tests then fetch from the server. The
 * news and childcare lists sit inside an XListView, so their rows are read through the wrapped
 * adapter of its header adapter.
 */
package com.norvonix.yahei.activity.school;

import static com.norvonix.yahei.activity.school.Session.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.database.Cursor;
import android.widget.GridView;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.norvonix.yahei.R;
import com.norvonix.yahei.activity.ActivityViewWebActivity;
import com.norvonix.yahei.activity.ListBabyCareActivity;
import com.norvonix.yahei.activity.ListSchoolNewsActivity;
import com.norvonix.yahei.activity.ListSpaceActivity;
import com.norvonix.yahei.activity.ListStaffinfoActivity;
import com.norvonix.yahei.common.util.Macro;
import com.norvonix.yahei.database.DataBaseHelper;
import com.norvonix.yahei.model.SchoolNewsItem;
import com.norvonix.yahei.model.ShareInfoItem;
import com.norvonix.yahei.testutil.ServerRule;
import com.norvonix.yahei.view.XListView;


import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

/** W1 school news, W2 staff, W4 childcare and shared-space articles, and the pages they open. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class SchoolListsTest {
	/**
	 * Serves the lists and pages for each test with a fresh store.
	 */
	@Rule
	public ServerRule server = new ServerRule();

	/** Opens the web page screen with the intent a list started, and returns what its WebView loaded. */
	static String open(Intent intent) {
		ActivityViewWebActivity web = Robolectric.buildActivity(ActivityViewWebActivity.class, intent).setup().get();
		assertEquals(intent.getStringExtra("title"), ((TextView) web.findViewById(R.id.public_head_title)).getText().toString());
		return shadowOf((android.webkit.WebView) web.findViewById(R.id.webView1)).getLastLoadedUrl();
	}

	@Test
	public void newsListPagesOlderNewsIntoTheDatabaseAndOpensOneToShare() throws Exception {
		Session.login("13900000001", "parent2024");
		ListSchoolNewsActivity news = Robolectric.buildActivity(ListSchoolNewsActivity.class).setup().get();
		XListView list = news.findViewById(R.id.notice_dynamic_list);
		ListAdapter rows = ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
		// The first page holds 10 news items, newest first.
		idleUntil(() -> rows.getCount() == 10);
		assertEquals("寒假放假安排", ((SchoolNewsItem) rows.getItem(0)).getTitle());

		// Loading more adds the 2 older items, 12 in all. The table then holds all 12 rows.
		news.onLoadMore();
		idleUntil(() -> rows.getCount() == 12);
		assertEquals("新学期开学通知", ((SchoolNewsItem) rows.getItem(11)).getTitle());
		try (Cursor saved = DataBaseHelper.getInstance(news).query("table_schoolnews", null, null, null, null)) {
			assertEquals(12, saved.getCount());
		}

		// Position 1 is the first news row, because the list's header takes position 0. Its page
		// title is checked below.
		list.performItemClick(null, 1, 0);
		Intent page = shadowOf(news).getNextStartedActivity();
		assertEquals(ActivityViewWebActivity.class.getName(), page.getComponent().getClassName());
		assertEquals(12, page.getIntExtra("shareType", 0));
		String url = open(page);
		// The web screen loads the list's URL with "&share=true" added, since that URL already has
		// a query.
		assertEquals(page.getStringExtra("url") + "&share=true", url);
		assertTrue(WebPagesTest.fetch(url).contains("<title>寒假放假安排</title>"));
	}

	@Test
	public void staffGridOpensATeachersProfile() throws Exception {
		Session.login("13800000002", "teach2024");
		ListStaffinfoActivity staff = Robolectric.buildActivity(ListStaffinfoActivity.class).setup().get();
		GridView grid = staff.findViewById(R.id.staffinfo_grid);
		// The adapter may still be null when the screen first appears, so the wait checks for it
		// before counting the 4 staff.
		idleUntil(() -> grid.getAdapter() != null && grid.getAdapter().getCount() == 4);
		TextView name = grid.getAdapter().getView(1, null, grid).findViewById(R.id.student_name);
		assertEquals("李老师", name.getText().toString());

		// The grid has no header, so position 1 is 李老师, the same row read above.
		grid.performItemClick(null, 1, 1);
		Intent page = shadowOf(staff).getNextStartedActivity();
		assertEquals("李老师", page.getStringExtra("title"));
		assertEquals(13, page.getIntExtra("shareType", 0));
		// The profile page served for the teacher lists the classes taught.
		assertTrue(WebPagesTest.fetch(open(page)).contains("任教班级：大一班 小一班"));
	}

	@Test
	public void staffGridTellsANetworkError() throws Exception {
		Session.login("13800000002", "teach2024");
		// Port 1 on loopback refuses connections, so the staff request fails. The static URL is
		// put back in finally so later tests in this JVM use the real one.
		String staffUrl = Macro.getStaffInfo;
		Macro.getStaffInfo = "http://127.0.0.1:1/phone/get_staffinfolist.do";
		try {
			ListStaffinfoActivity staff = Robolectric.buildActivity(ListStaffinfoActivity.class).setup().get();
			idleUntil(() -> ShadowToast.getTextOfLatestToast() != null);
			assertEquals(staff.getString(R.string.net_error), ShadowToast.getTextOfLatestToast());
			// After the failure the grid's adapter exists but is empty.
			assertEquals(0, ((GridView) staff.findViewById(R.id.staffinfo_grid)).getAdapter().getCount());
		} finally {
			Macro.getStaffInfo = staffUrl;
		}
	}

	@Test
	public void childcareArticlesPageOnFromTheirOwnListAndSpacesKeepOneType() throws Exception {
		Session.login("13900000001", "parent2024");
		ListBabyCareActivity care = Robolectric.buildActivity(ListBabyCareActivity.class).setup().get();
		XListView list = care.findViewById(R.id.advise_list);
		ListAdapter rows = ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
		idleUntil(() -> rows.getCount() == 10);
		care.onLoadMore();
		idleUntil(() -> rows.getCount() == 12);
		care.onRefresh();
		// There is nothing to wait for here, so the looper runs for a fixed ~0.5 s, 25 passes of
		// 20 ms. The refresh must leave all 12 rows, oldest last.
		for (int i = 0; i < 25; i++) {
			shadowOf(android.os.Looper.getMainLooper()).idle();
			Thread.sleep(20);
		}
		assertEquals(12, rows.getCount());
		assertEquals("育儿小贴士第1期", ((ShareInfoItem) rows.getItem(11)).title);

		// Position 1 is the newest article behind the header, and its page shows issue 12.
		list.performItemClick(null, 1, 0);
		Intent page = shadowOf(care).getNextStartedActivity();
		assertEquals("育儿天地", page.getStringExtra("title"));
		assertTrue(WebPagesTest.fetch(open(page)).contains("育儿小贴士第12期"));

		// Type 2 selects one kind of space. Three articles come back, newest first.
		Intent teachers = new Intent().putExtra("type", 2);
		ListSpaceActivity space = Robolectric.buildActivity(ListSpaceActivity.class, teachers).setup().get();
		ListAdapter spaceRows = ((HeaderViewListAdapter) ((XListView) space.findViewById(R.id.advise_list)).getAdapter()).getWrappedAdapter();
		idleUntil(() -> spaceRows.getCount() == 3);
		assertEquals("教学心得第3篇", ((ShareInfoItem) spaceRows.getItem(0)).title);
	}
}
