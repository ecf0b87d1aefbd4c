/*
 * Drives two list screens against the local server that ServerRule runs: the teacher's works grid
 * and a parent's own shows list. Each test logs in through Session, builds the screen with
 * Robolectric, waits on the main looper until the list's adapter fills, then taps rows and reads
 * the Intents the screen started. The store from server.store() is both the seed and the
 * reference: expected ids, counts and the state after a delete are read back from it.
 */
package com.norvonix.yahei.activity.start;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.norvonix.yahei.R;
import com.norvonix.yahei.activity.DetailBabyShowActivity;
import com.norvonix.yahei.activity.ListBabyWorksActivity;
import com.norvonix.yahei.activity.ListPersonalShowActivity;
import com.norvonix.yahei.server.Store;
import com.norvonix.yahei.testutil.ServerRule;
import com.norvonix.yahei.view.xgridview.PullToRefreshGridView;

import java.io.InputStream;
import java.net.URL;
import java.util.List;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

/** H6 the children's works list (a seeded work on a fresh server), as the teacher's "me" grid opens it, and a child's own shows, as the zone opens them. */
@RunWith(RobolectricTestRunner.class)
public class ListsTest {
	@Rule
	public ServerRule server = new ServerRule();

	@Before
	public void loggedOut() throws Exception {
		// Clears the stored password and in-memory user before each test, so every login starts
		// from the Login screen and no state carries over between tests.
		Session.logOut();
	}

	@Test
	public void worksListOpensAWorkAndGoesBackToTheTab() throws Exception {
		Store store = server.store();
		Session.logIn("13800000002", "teach2024");
		// The isBackTeacherMe extra makes the back button start the shell on tab index 2, which
		// StartTest shows is the teacher's me tab.
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), ListBabyWorksActivity.class).putExtra("isBackTeacherMe", true);
		ListBabyWorksActivity works = Robolectric.buildActivity(ListBabyWorksActivity.class, intent).setup().get();
		GridView grid = ((PullToRefreshGridView) works.findViewById(R.id.babyworks_dynamic_grid)).getRefreshableView();
		// Waits for the one seeded work to arrive; if the wait times out, the assertion below
		// reports the real count.
		Session.await(() -> grid.getAdapter().getCount() == 1);
		assertEquals(1, grid.getAdapter().getCount());

		// performItemClick with a null view runs the grid's item listener for row 0 without
		// needing a laid-out child.
		grid.performItemClick(null, 0, 0);
		Intent page = shadowOf(works).getNextStartedActivity();
		assertEquals("陈小明", page.getStringExtra("title"));
		assertTrue(page.getStringExtra("url").endsWith("phone/babyworks/view.html?id=" + store.all("babyworks").get(0).getLong("babyworks_id")));
		// Opens the share thumbnail URL and reads it fully, so the cover the Intent names must be
		// served and non-empty.
		try (InputStream cover = new URL(page.getStringExtra("shareThumb")).openStream()) {
			assertTrue(cover.readAllBytes().length > 0);
		}

		works.findViewById(R.id.public_head_back).performClick();
		assertEquals(2, shadowOf(works).getNextStartedActivity().getIntExtra("selTabIndex", -1));
	}

	@Test
	public void ownShowsListPlayAndDelete() throws Exception {
		Store store = server.store();
		// Both names are three characters long, so both rows get the same publish time.
		for (String name : new String[] {"小星星", "拔萝卜"}) {
			store.add("babyshow", new JSONObject().put("student_id", 301).put("show_name", name).put("media_url", "http://127.0.0.1:18080/v.mp4")
					.put("publish_time", "2026-12-0" + name.length() + " 10:00:00"));
		}
		Session.logIn("13900000001", "parent2024");
		ListPersonalShowActivity shows = Robolectric.buildActivity(ListPersonalShowActivity.class).setup().get();
		ListView list = (ListView) shows.findViewById(R.id.personal_show_list);
		List<JSONObject> own = store.find("babyshow", "student_id", 301);
		Session.await(() -> list.getAdapter() != null);
		assertEquals(own.size(), list.getAdapter().getCount());
		assertEquals("陈小明", ((TextView) shows.findViewById(R.id.name)).getText().toString());

		list.performItemClick(null, 0, 0);
		Intent play = shadowOf(shows).getNextStartedActivity();
		assertEquals(DetailBabyShowActivity.class.getName(), play.getComponent().getClassName());
		// Row 0 is expected to play the show added last.
		assertEquals("拔萝卜", play.getStringExtra("curVideoName"));
		assertEquals("http://127.0.0.1:18080/v.mp4", play.getStringExtra("curVideoUrl"));

		// Calls the long-click listener directly, then confirms the dialog it opens, which deletes
		// that row's show on the server.
		list.getOnItemLongClickListener().onItemLongClick(list, null, 0, 0);
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Session.await(() -> list.getAdapter().getCount() == own.size() - 1);
		assertEquals(String.valueOf(own.size() - 1), ((TextView) shows.findViewById(R.id.show_count)).getText().toString());
		// The deleted row must match the last record the store finds for student 301, so dropping
		// that record from the earlier snapshot must give the store's current list; with n shows
		// before, the count becomes n - 1.
		own.remove(own.size() - 1);
		assertEquals(own, store.find("babyshow", "student_id", 301));
	}
}
