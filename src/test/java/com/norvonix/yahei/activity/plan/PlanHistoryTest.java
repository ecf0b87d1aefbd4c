/*
 * Robolectric tests that open the plan screens as a teacher and as a parent against the test
 * server behind ServerRule. Each test logs in through Session, opens DetailCourseActivity for the
 * latest plan with a role extra, and reads the title and the day rows through the text helpers.
 * The teacher test then follows the header button into ListCourseActivity and a history row back
 * into DetailCourseActivity. Robolectric only records the intent each screen starts, so the test
 * builds every next activity from that intent itself. The store is checked at the end to show that
 * browsing added no plans.
 */
package com.norvonix.yahei.activity.plan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.norvonix.yahei.R;
import com.norvonix.yahei.activity.DetailCourseActivity;
import com.norvonix.yahei.activity.ListCourseActivity;
import com.norvonix.yahei.server.Store;
import com.norvonix.yahei.testutil.ServerRule;
import com.norvonix.yahei.testutil.Session;

import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** P2 teachers and parents open the class's latest plan, and the history list opens an older one. */
@RunWith(RobolectricTestRunner.class)
public class PlanHistoryTest {
	@Rule
	public ServerRule server = new ServerRule();

	/** The texts a row shows, joined. */
	static String text(View view) {
		// A TextView gives its text plus a space, so the texts of sibling views stay apart when
		// joined; any other view recurses into its children.
		if (view instanceof TextView) {
			return ((TextView) view).getText() + " ";
		}
		StringBuilder all = new StringBuilder();
		// The instanceof test sits in the loop condition, so a leaf that is neither a TextView nor
		// a ViewGroup yields an empty string.
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
			all.append(text(((ViewGroup) view).getChildAt(i)));
		}
		return all.toString();
	}

	static String row(ListView list, int position) {
		// A null convertView makes the adapter inflate a fresh row for the position, whatever the
		// list has laid out so far.
		return text(list.getAdapter().getView(position, null, list));
	}

	/** Parent 201 with child 301 of class 11 current, as Login leaves it after the child's and the class's details. */
	static void loginParent(Store store) throws Exception {
		Session.login(store, 201, 301);
	}

	/**
	 * The tests pass 2 as the role for the teacher and 3 for the parent, and islatest asks for the
	 * newest plan rather than a chosen one.
	 */
	private static DetailCourseActivity latest(int role) throws Exception {
		Intent intent = new Intent().putExtra("type", 5).putExtra("role", role).putExtra("islatest", true);
		DetailCourseActivity plan = Robolectric.buildActivity(DetailCourseActivity.class, intent).setup().get();
		TextView title = plan.findViewById(R.id.public_head_title);
		// The tests treat the switch of the header title to this text as the sign that loading has
		// finished; reading earlier could find an empty title and list.
		Session.await(() -> "最新课程".equals(title.getText().toString()));
		return plan;
	}

	@Test
	public void teacherOpensTheLatestPlanAndAnOlderOne() throws Exception {
		Store store = server.store();
		// The content field is a JSON string that holds an object with one day and one slot, which
		// is why the days list below counts exactly 1.
		store.add("course", new JSONObject().put("class_id", 11).put("account_id", 102).put("begin_date", "2026-12-14")
				.put("end_date", "2026-12-18").put("publish_time", "2026-12-13 18:00:00")
				.put("content", "{\"content\":[{\"day\":\"星期二\",\"details\":[{\"desc\":\"10:00-11:00\",\"value\":\"学数数\"}]}]}"));
		// Teacher account 102 with class 11, the class of the course just added.
		Session.login(store, 102, 11);
		DetailCourseActivity plan = latest(2);
		// The title is the begin date, "--", the end date and a suffix; here 2026-12-14 and
		// 2026-12-18 give 2026-12-14--2026-12-18课程.
		assertEquals("2026-12-14--2026-12-18课程", ((TextView) plan.findViewById(R.id.cook_title)).getText().toString());
		ListView days = plan.findViewById(R.id.cook_dynamic_list);
		assertEquals(1, days.getAdapter().getCount());
		assertTrue(row(days, 0).contains("星期二") && row(days, 0).contains("学数数"));
		// The teacher sees the floating button; the parent test expects it not to be visible.
		assertEquals(View.VISIBLE, plan.findViewById(R.id.detail_program_fab).getVisibility());

		plan.findViewById(R.id.public_head_in).performClick();
		Intent opened = shadowOf(plan).getNextStartedActivity();
		assertEquals(ListCourseActivity.class.getName(), opened.getComponent().getClassName());
		ListCourseActivity history = Robolectric.buildActivity(ListCourseActivity.class, opened).setup().get();
		ListView list = history.findViewById(R.id.cook_dynamic_list);
		// Two rows are expected: the course added above plus one the store already holds for class
		// 11. Also waiting for the progress layout to be gone means the load has fully ended, not
		// just started filling rows.
		Session.await(() -> list.getAdapter().getCount() == 2
				&& history.findViewById(R.id.layout_progress).getVisibility() == View.GONE);
		assertEquals(2, list.getAdapter().getCount());
		// Newest first: the 12-14 plan is row 0 and the 12-07 plan is row 1.
		assertTrue(row(list, 0).contains("2026-12-14--2026-12-18课程"));
		assertTrue(row(list, 1).contains("2026-12-07--2026-12-11课程"));

		// Position 1 picks the older plan, and the id argument 1 matches it.
		list.performItemClick(list.getAdapter().getView(1, null, list), 1, 1);
		DetailCourseActivity older = Robolectric.buildActivity(DetailCourseActivity.class,
				shadowOf(history).getNextStartedActivity()).setup().get();
		assertEquals("历史课程", ((TextView) older.findViewById(R.id.public_head_title)).getText().toString());
		assertEquals("2026-12-07--2026-12-11课程", ((TextView) older.findViewById(R.id.cook_title)).getText().toString());
		ListView olderDays = older.findViewById(R.id.cook_dynamic_list);
		assertTrue(row(olderDays, 0).contains("认识颜色"));
		// The store still holds the same two courses for class 11, so viewing and browsing wrote
		// nothing.
		assertEquals(2, store.find("course", "class_id", 11).size());
	}

	@Test
	public void parentOpensTheLatestPlanOfTheChildsClass() throws Exception {
		// Unlike the teacher test, nothing is added, so the latest plan is the one the store
		// already holds for class 11.
		loginParent(server.store());
		DetailCourseActivity plan = latest(3);
		assertEquals("2026-12-07--2026-12-11课程", ((TextView) plan.findViewById(R.id.cook_title)).getText().toString());
		assertTrue(row(plan.findViewById(R.id.cook_dynamic_list), 0).contains("认识颜色"));
		// A parent, role 3, gets no floating button.
		assertFalse(plan.findViewById(R.id.detail_program_fab).getVisibility() == View.VISIBLE);
	}
}
