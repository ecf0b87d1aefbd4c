/*
 * Robolectric tests of a teacher's attendance screen, which shows the class's children in a grid
 * under three tabs labelled with counts. Each test logs the teacher in through the attendance
 * Session helper and waits with idleUntil until the absent tab shows two children. It then selects
 * children, submits, and compares the tab labels, the size of the grid, and the student and inout
 * rows in the server store. The three tests cover checking everyone in and then one child out,
 * submitting with nothing selected, and a check-in made after the server is stopped.
 */
package com.norvonix.yahei.activity.attendance;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RadioButton;

import com.norvonix.yahei.R;
import com.norvonix.yahei.activity.ListInActivity;
import com.norvonix.yahei.testutil.ServerRule;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** A1: a teacher checks the class's children in and out. */
@RunWith(RobolectricTestRunner.class)
public class CheckInOutTest {
	/**
	 * A fresh server per test, so each one starts with both children in state 0.
	 */
	@Rule
	public ServerRule server = new ServerRule();

	/** The check mark's picture on the row at the position. */
	static int checkedIcon(GridView grid, int position) {
		// The check mark is told apart by the resource its drawable was made from. The position
		// counts child views in the grid, not adapter positions.
		return shadowOf(((ImageView) grid.getChildAt(position).findViewById(R.id.item_photo_checkbox)).getDrawable()).getCreatedFromResId();
	}

	@Test
	public void teacherChecksAllInThenOneOut() throws Exception {
		Session.login("13800000002", "teach2024");
		ListInActivity screen = Robolectric.buildActivity(ListInActivity.class).setup().get();
		RadioButton absent = screen.findViewById(R.id.radioHasAbsence);
		RadioButton in = screen.findViewById(R.id.radioHasin);
		RadioButton out = screen.findViewById(R.id.radioHasout);
		GridView grid = screen.findViewById(R.id.grid_view_out);
		// The first load is asynchronous; the label turns to 未入园(2) once both children have
		// arrived.
		Session.idleUntil(() -> absent.getText().toString().equals("未入园(2)"));
		assertEquals(2, grid.getAdapter().getCount());

		((CheckBox) screen.findViewById(R.id.radioSelectGroup)).performClick();
		// The select-all checkbox has just been clicked, so this submit checks in both children.
		screen.findViewById(R.id.submit).performClick();
		Session.idleUntil(() -> in.getText().toString().equals("在园(2)"));
		assertEquals("未入园(0)", absent.getText().toString());
		assertEquals(0, grid.getAdapter().getCount());
		// After a check-in each child is stored with state 1, and one inout row of type 1 is added
		// per child.
		assertEquals(1, server.store().get("student", 301).getInt("state"));
		assertEquals(1, server.store().get("student", 303).getInt("state"));
		assertEquals(2, server.store().find("inout", "type", 1).size());

		// Switching to the in-school tab fills the grid with the children who are now in.
		in.performClick();
		Session.idleUntil(() -> grid.getChildCount() > 0);
		// Tapping the photo toggles only that child's check mark; the second child stays
		// unchecked.
		grid.getChildAt(0).findViewById(R.id.item_photo_imageview).performClick();
		Session.idleUntil(() -> checkedIcon(grid, 0) == R.drawable.icon_checked);
		assertEquals(R.drawable.icon_checked, checkedIcon(grid, 0));
		assertEquals(R.drawable.icon_unchecked, checkedIcon(grid, 1));
		screen.findViewById(R.id.submit).performClick();
		Session.idleUntil(() -> out.getText().toString().equals("已出园(1)"));
		assertEquals("在园(1)", in.getText().toString());
		// Exactly one child reaches state 2, and the type 2 record names teacher 102 as the one
		// who checked the child out.
		assertEquals(1, server.store().find("student", "state", 2).size());
		assertEquals(102, server.store().find("inout", "type", 2).get(0).getLong("teacher_id"));
	}

	@Test
	public void nothingSelectedSendsNothing() throws Exception {
		Session.login("13800000002", "teach2024");
		ListInActivity screen = Robolectric.buildActivity(ListInActivity.class).setup().get();
		RadioButton absent = screen.findViewById(R.id.radioHasAbsence);
		Session.idleUntil(() -> absent.getText().toString().equals("未入园(2)"));

		// With no child selected, the screen only shows a toast; no inout row is written and no
		// state changes.
		screen.findViewById(R.id.submit).performClick();
		assertEquals("请选择学生", ShadowToast.getTextOfLatestToast());
		assertEquals(0, server.store().all("inout").size());
		assertEquals(0, server.store().get("student", 301).getInt("state"));
	}

	@Test
	public void failedCheckInLeavesTheChildrenWhereTheyWere() throws Exception {
		Session.login("13800000002", "teach2024");
		ListInActivity screen = Robolectric.buildActivity(ListInActivity.class).setup().get();
		RadioButton absent = screen.findViewById(R.id.radioHasAbsence);
		GridView grid = screen.findViewById(R.id.grid_view_out);
		Session.idleUntil(() -> absent.getText().toString().equals("未入园(2)"));

		// The server is stopped after the list loaded, so only the submit request fails.
		server.stop();
		((CheckBox) screen.findViewById(R.id.radioSelectGroup)).performClick();
		screen.findViewById(R.id.submit).performClick();
		Session.idleUntil(() -> ShadowToast.shownToastCount() > 0);
		assertEquals(screen.getString(R.string.net_error), ShadowToast.getTextOfLatestToast());
		// After the failure the in-school tab is empty and the absent tab still shows both
		// children.
		screen.findViewById(R.id.radioHasin).performClick();
		assertEquals(0, grid.getAdapter().getCount());
		absent.performClick();
		assertEquals(2, grid.getAdapter().getCount());
	}
}
