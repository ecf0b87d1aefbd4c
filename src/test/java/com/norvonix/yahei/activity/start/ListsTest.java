package com.norvonix.yahei.activity.start;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.GridView;

import com.norvonix.yahei.R;
import com.norvonix.yahei.activity.ListBabyWorksActivity;
import com.norvonix.yahei.server.Store;
import com.norvonix.yahei.testutil.ServerRule;
import com.norvonix.yahei.view.xgridview.PullToRefreshGridView;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** H6 the children's works list, as the teacher's "me" grid opens it. */
@RunWith(RobolectricTestRunner.class)
public class ListsTest {
	@Rule
	public ServerRule server = new ServerRule();

	@Before
	public void loggedOut() throws Exception {
		Session.logOut();
	}

	@Test
	public void worksListOpensAWorkAndGoesBackToTheTab() throws Exception {
		Store store = server.store();
		store.add("babyworks", new JSONObject().put("account_id", 102).put("student_id", 301).put("school_id", 1)
				.put("picture_ids", new JSONArray().put(0)).put("description", "秋天的树叶").put("publish_time", "2026-12-01 10:00:00"));
		Session.logIn("13800000002", "teach2024");
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), ListBabyWorksActivity.class).putExtra("isBackTeacherMe", true);
		ListBabyWorksActivity works = Robolectric.buildActivity(ListBabyWorksActivity.class, intent).setup().get();
		GridView grid = ((PullToRefreshGridView) works.findViewById(R.id.babyworks_dynamic_grid)).getRefreshableView();
		Session.await(() -> grid.getAdapter().getCount() == 1);
		assertEquals(1, grid.getAdapter().getCount());

		grid.performItemClick(null, 0, 0);
		Intent page = shadowOf(works).getNextStartedActivity();
		assertEquals("陈小明", page.getStringExtra("title"));
		assertTrue(page.getStringExtra("url").endsWith("phone/babyworks/view.html?id=" + store.all("babyworks").get(0).getLong("babyworks_id")));

		works.findViewById(R.id.public_head_back).performClick();
		assertEquals(2, shadowOf(works).getNextStartedActivity().getIntExtra("selTabIndex", -1));
	}
}
