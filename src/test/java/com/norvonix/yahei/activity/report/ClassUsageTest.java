/*
 * Robolectric tests of the class usage screen, whose two tabs are fragments swapped into one
 * container. The usage tab lists the class's children with used and unused counts and an invite
 * button. The apply tab lists parents' requests to join, with approve and refuse buttons. Helpers
 * fetch the view of the fragment currently in the container and build rows from its adapter. Each
 * action is confirmed by polling the test server's store until the matching record changes, and a
 * class the server does not know ends in a failure toast.
 */
package com.norvonix.yahei.activity.report;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.norvonix.yahei.R;
import com.norvonix.yahei.activity.ListClassUsageActivity;
import com.norvonix.yahei.server.Store;
import com.norvonix.yahei.testutil.ServerRule;
import com.norvonix.yahei.testutil.Session;

import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** R4 a class's app usage with invitations, and the parents' requests to join the class. */
@RunWith(RobolectricTestRunner.class)
public class ClassUsageTest {
	@Rule
	public ServerRule server = new ServerRule();

	static View tab(ListClassUsageActivity activity) {
		// Looks up whichever fragment currently fills the container, so after a tab switch it
		// returns the new tab.
		Fragment fragment = activity.getSupportFragmentManager().findFragmentById(R.id.tabcontent_teacher_community);
		return fragment.getView();
	}

	static String text(View view, int id) {
		return ((TextView) view.findViewById(id)).getText().toString();
	}

	/** The list's row for the position, as its adapter shows it. */
	static View row(View tab, int position) {
		ListView list = tab.findViewById(R.id.listview_tc_fragment);
		return list.getAdapter().getView(position, null, list);
	}

	static int rows(ListClassUsageActivity activity) {
		View tab = tab(activity);
		// A tab with no view yet counts as zero rows, which lets the polls below start right after
		// setup.
		return tab == null ? 0 : ((ListView) tab.findViewById(R.id.listview_tc_fragment)).getAdapter().getCount();
	}

	static JSONObject pending(Store store, long classId) {
		// The tests take the first reg record stored for the class as the request the apply tab
		// shows.
		return store.find("reg", "class_id", classId).get(0);
	}

	@Test
	public void teacherSeesUsageInvitesAParentAndApprovesAJoin() throws Exception {
		Store store = server.store();
		store.newToken(201);
		Session.login(store, 102, 11);
		ListClassUsageActivity activity = Robolectric.buildActivity(ListClassUsageActivity.class).setup().get();
		// Class 11 shows two children, one who uses the app and one who does not.
		Session.await(() -> rows(activity) == 2);
		View usage = tab(activity);
		// 1 used out of 2 children gives 50%.
		assertEquals("使用率:50%", text(usage, R.id.used_pct));
		assertEquals("已使用数:1", text(usage, R.id.used_number));
		assertEquals("未使用数：1", text(usage, R.id.nonused_number));
		assertEquals("已使用", text(row(usage, 1), R.id.student_state));
		// Row 0 is the unused child and row 1 the used one.
		View unused = row(usage, 0);
		assertEquals("刘小东 未使用", text(unused, R.id.student_name) + " " + text(unused, R.id.student_state));
		unused.findViewById(R.id.invite_button).performClick();
		// The invitation is stored for student 303, the unused child; polling the store ensures
		// the request has completed.
		Session.await(() -> !store.find("invitation", "student_id", 303).isEmpty());
		// The button text is read from the same row view after the click, so it changes in place.
		assertEquals("已邀请", text(unused, R.id.invite_button));
		assertEquals(1, store.find("invitation", "student_id", 303).size());

		activity.findViewById(R.id.radioApply).performClick();
		// Waiting for a different tab view as well as one row keeps rows of the usage tab from
		// being counted.
		Session.await(() -> tab(activity) != usage && rows(activity) == 1);
		View apply = row(tab(activity), 0);
		assertEquals("吴小华的妈妈申请加入", text(apply, R.id.apply_content));
		apply.findViewById(R.id.confirm_button).performClick();
		// State 1 marks an approved request; the refusal test expects 2.
		Session.await(() -> pending(store, 11).optInt("state") == 1);
		assertEquals("已通过", text(apply, R.id.confirm_button));
		assertEquals(View.GONE, apply.findViewById(R.id.refuse_button).getVisibility());
		// Approval creates the child's record in class 11 and adds its id to the target_id list of
		// account 204, the parent who applied.
		JSONObject child = store.find("student", "student_name", "吴小华").get(0);
		assertEquals(11, child.getLong("class_id"));
		assertTrue(store.get("account", 204).getJSONArray("target_id").toString().contains(child.get("student_id").toString()));
	}

	@Test
	public void refusedRequestLeavesTheChildOut() throws Exception {
		Store store = server.store();
		Session.login(store, 102, 12);
		ListClassUsageActivity activity = Robolectric.buildActivity(ListClassUsageActivity.class).setup().get();
		activity.findViewById(R.id.radioApply).performClick();
		// Besides one row, the test waits for basic_info to be gone, which it takes as the apply
		// tab being in place.
		Session.await(() -> rows(activity) == 1 && tab(activity).findViewById(R.id.basic_info).getVisibility() == View.GONE);
		View apply = row(tab(activity), 0);
		apply.findViewById(R.id.refuse_button).performClick();
		Session.await(() -> pending(store, 12).optInt("state") == 2);
		assertEquals("已拒绝", ((Button) apply.findViewById(R.id.refuse_button)).getText().toString());
		// After a refusal no child record exists and account 204 keeps an empty target_id list.
		assertTrue(store.find("student", "student_name", "吴小丽").isEmpty());
		assertEquals(0, store.get("account", 204).getJSONArray("target_id").length());
	}

	@Test
	public void unknownClassShowsTheFailure() throws Exception {
		// Class 99 is not known to the server, so the screen's first load fails.
		Session.login(server.store(), 102, 99);
		Robolectric.buildActivity(ListClassUsageActivity.class).setup();
		Session.await(() -> ShadowToast.getTextOfLatestToast() != null);
		assertEquals("请求失败", ShadowToast.getTextOfLatestToast());
	}
}
