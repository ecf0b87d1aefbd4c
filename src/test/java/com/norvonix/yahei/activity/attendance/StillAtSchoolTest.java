/*
 * Drives the pick-up and parent-contact screens through Robolectric against the test server held
 * by ServerRule, whose store most tests seed and read directly. Each test logs in, builds an
 * activity, and waits with Session.idleUntil for the asynchronous load to land. It then clicks
 * views and checks both the widgets and the store. A screen reached by a click is built from the
 * Intent the first screen started, because Robolectric records that start and does not launch
 * anything. Stopping the server part-way shows what the screens do when a request fails.
 */
package com.norvonix.yahei.activity.attendance;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.norvonix.yahei.R;
import com.norvonix.yahei.activity.ListConnetctLeftParentsActivity;
import com.norvonix.yahei.activity.ListConnetctParentsActivity;
import com.norvonix.yahei.activity.ListInActivity;
import com.norvonix.yahei.activity.ListSchoolOutActivity;
import com.norvonix.yahei.testutil.ServerRule;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** A2: staff see the children still at school, mark them as gone home, and see their parents. */
@RunWith(RobolectricTestRunner.class)
public class StillAtSchoolTest {
	/**
	 * JUnit builds a new test object for each test method, so every test gets its own ServerRule
	 * instance.
	 */
	@Rule
	public ServerRule server = new ServerRule();

	/**
	 * Builds the row straight from the adapter rather than from the ListView's laid-out children,
	 * so no layout pass is needed. A null convertView asks the adapter for a fresh row instead of
	 * a recycled one.
	 */
	static String rowName(ListView list, int position) {
		return ((TextView) list.getAdapter().getView(position, null, list).findViewById(R.id.teacher_item_name)).getText().toString();
	}

	@Test
	public void headmasterSeesParentsAndMarksChildGoneHome() throws Exception {
		// State 3 puts this one child on the still-at-school grid; the count of 1 below and the
		// later change to 2 both depend on it.
		server.store().get("student", 303).put("state", 3);
		Session.login("13800000001", "head2024");
		ListSchoolOutActivity screen = Robolectric.buildActivity(ListSchoolOutActivity.class).setup().get();
		GridView grid = screen.findViewById(R.id.grid_view_out);
		// The test treats an attached adapter as the sign that the grid's load has finished.
		Session.idleUntil(() -> grid.getAdapter() != null);
		assertEquals(1, grid.getAdapter().getCount());

		// The header button starts the parents list. Its Intent is captured so the new activity
		// gets the extras the grid screen put on it.
		screen.findViewById(R.id.public_head_in).performClick();
		Intent intent = shadowOf(screen).getNextStartedActivity();
		ListConnetctLeftParentsActivity parents = Robolectric.buildActivity(ListConnetctLeftParentsActivity.class, intent).setup().get();
		ListView list = parents.findViewById(R.id.teacher_xlist);
		// Two parent rows are expected for the one child, checked in the adapter's order.
		Session.idleUntil(() -> list.getAdapter().getCount() == 2);
		assertEquals("刘小东爸爸", rowName(list, 0));
		assertEquals("刘小东奶奶", rowName(list, 1));

		((CheckBox) screen.findViewById(R.id.radioSelectGroup)).performClick();
		screen.findViewById(R.id.submit).performClick();
		assertEquals(0, grid.getAdapter().getCount());
		Session.idleUntil(() -> server.store().get("student", 303).optInt("state") == 2);
		assertEquals(2, server.store().get("student", 303).getInt("state"));
		// The submit also writes an inout row for the child, with teacher_id 101 recorded as the
		// staff member who sent it.
		assertEquals(101, server.store().find("inout", "student_id", 303).get(0).getLong("teacher_id"));
	}

	@Test
	public void selectAllAndSubmitWaitForTheList() throws Exception {
		Session.login("13800000001", "head2024");
		// The server is stopped before the screen is built, so the load fails with a toast.
		// Waiting for that toast marks the end of loading; select-all then has no children, and
		// submit asks the user to pick some.
		server.stop();
		ListSchoolOutActivity screen = Robolectric.buildActivity(ListSchoolOutActivity.class).setup().get();
		Session.idleUntil(() -> ShadowToast.shownToastCount() > 0);
		((CheckBox) screen.findViewById(R.id.radioSelectGroup)).performClick();
		screen.findViewById(R.id.submit).performClick();
		assertEquals("请选择需要出园的学生", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void aPublishTheServerNeverGotPutsTheChildBack() throws Exception {
		server.store().get("student", 303).put("state", 3);
		Session.login("13800000001", "head2024");
		ListSchoolOutActivity screen = Robolectric.buildActivity(ListSchoolOutActivity.class).setup().get();
		GridView grid = screen.findViewById(R.id.grid_view_out);
		Session.idleUntil(() -> grid.getAdapter() != null);
		// The stop comes after the grid has loaded, so the child is on screen but the submit
		// request cannot reach the server.
		server.stop();
		((CheckBox) screen.findViewById(R.id.radioSelectGroup)).performClick();
		screen.findViewById(R.id.submit).performClick();
		Session.idleUntil(() -> ShadowToast.shownToastCount() > 0);
		// Exactly one toast, the network error, shows that no success message appeared. The child
		// is back on the grid: the removal made on submit is undone when the request fails.
		assertEquals(1, ShadowToast.shownToastCount());
		assertEquals(screen.getString(R.string.net_error), ShadowToast.getTextOfLatestToast());
		assertEquals(1, grid.getAdapter().getCount());
	}

	@Test
	public void teacherSeesTheClassParents() throws Exception {
		// A teacher account reaches a different parents activity from the in/out screen. It is
		// expected to list three rows under the contact-parents title.
		Session.login("13800000002", "teach2024");
		ListInActivity screen = Robolectric.buildActivity(ListInActivity.class).setup().get();
		screen.findViewById(R.id.public_head_in).performClick();
		Intent intent = shadowOf(screen).getNextStartedActivity();
		ListConnetctParentsActivity parents = Robolectric.buildActivity(ListConnetctParentsActivity.class, intent).setup().get();
		ListView list = parents.findViewById(R.id.teacher_xlist);
		Session.idleUntil(() -> list.getAdapter().getCount() == 3);
		assertEquals("陈小明妈妈", rowName(list, 0));
		assertEquals("联系家长", ((TextView) parents.findViewById(R.id.public_head_title)).getText().toString());
	}
}
