/*
 * Robolectric tests of the headmaster's view of class status and of one class's detail. Student
 * states are written into the seeded store before login, so the first load already reflects them.
 * The tests check the school totals, the counts on a class row, and the detail screen's title,
 * totals and per-state tabs. They also check that a detail screen opened after the server stops
 * ends on the network-error toast.
 */
package com.norvonix.yahei.activity.attendance;

import static com.norvonix.yahei.activity.attendance.Session.text;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import com.norvonix.yahei.R;
import com.norvonix.yahei.activity.DetailClassroomActivity;
import com.norvonix.yahei.activity.ListClassroomActivity;
import com.norvonix.yahei.testutil.ServerRule;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** A5: the headmaster sees the school's class status and one class's children by state. */
@RunWith(RobolectricTestRunner.class)
public class ClassStatusTest {
	/**
	 * Each test gets its own server, whose student rows are changed before the screens load.
	 */
	@Rule
	public ServerRule server = new ServerRule();

	@Test
	public void headmasterSeesTotalsAndOneClass() throws Exception {
		// The three seeded children end up one per state: 301 checked in (1), 303 checked out (2),
		// and the third unchanged.
		server.store().get("student", 301).put("state", 1);
		server.store().get("student", 303).put("state", 2);
		Session.login("13800000001", "head2024");
		ListClassroomActivity screen = Robolectric.buildActivity(ListClassroomActivity.class).setup().get();
		// Waits for the total of 3; each of the three state counters then reads 1.
		Session.idleUntil(() -> text(screen, R.id.classroom_number1).equals("3"));
		assertEquals("1", text(screen, R.id.classroom_number2));
		assertEquals("1", text(screen, R.id.classroom_number3));
		assertEquals("1", text(screen, R.id.classroom_number4));
		GridView classes = screen.findViewById(R.id.grid_view_classes);
		assertEquals(2, classes.getAdapter().getCount());

		// Clicking the first class starts the detail screen; its intent is then used to build that
		// screen.
		classes.performItemClick(null, 0, 0);
		Intent intent = shadowOf(screen).getNextStartedActivity();
		DetailClassroomActivity detail = Robolectric.buildActivity(DetailClassroomActivity.class, intent).setup().get();
		// The first class is 大一班, which holds two of the three children.
		assertEquals("大一班详情", text(detail, R.id.public_head_title));
		assertEquals("2", text(detail, R.id.classroom_number1));
		Session.idleUntil(() -> text(detail, R.id.radioHasout).equals("已出园(1)"));
		assertEquals("已入园(1)", text(detail, R.id.radioHasin));
		GridView children = detail.findViewById(R.id.grid_view_classes);
		// The detail grid starts on a tab with none of its children; the checked-out tab shows one
		// child.
		assertEquals(0, children.getAdapter().getCount());
		detail.findViewById(R.id.radioHasout).performClick();
		assertEquals(1, children.getAdapter().getCount());
	}

	@Test
	public void classRowCountsEachStateAndDetailTabsWaitForTheChildren() throws Exception {
		server.store().get("student", 301).put("state", 1);
		server.store().get("student", 303).put("state", 1);
		Session.login("13800000001", "head2024");
		ListClassroomActivity screen = Robolectric.buildActivity(ListClassroomActivity.class).setup().get();
		GridView classes = screen.findViewById(R.id.grid_view_classes);
		// The class rows load asynchronously, so the wait covers both a missing adapter and a
		// partial list.
		Session.idleUntil(() -> classes.getAdapter() != null && classes.getAdapter().getCount() == 2);
		View row = classes.getAdapter().getView(0, null, classes);
		// Both children of the first class are checked in, so its row reads 2 in school and 0
		// left.
		assertEquals("2|0", ((TextView) row.findViewById(R.id.current_inschool)).getText() + "|"
				+ ((TextView) row.findViewById(R.id.leave_school)).getText());

		// Stopping the server here makes only the detail screen's request fail.
		server.stop();
		classes.performItemClick(null, 0, 0);
		DetailClassroomActivity detail = Robolectric.buildActivity(DetailClassroomActivity.class, shadowOf(screen).getNextStartedActivity()).setup().get();
		Session.idleUntil(() -> ShadowToast.shownToastCount() > 0);
		detail.findViewById(R.id.radioHasout).performClick();
		// The tab is clicked after the failure, and the error toast is still the latest one shown.
		assertEquals(detail.getString(R.string.net_error), ShadowToast.getTextOfLatestToast());
	}
}
