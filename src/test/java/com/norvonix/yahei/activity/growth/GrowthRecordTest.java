/*
 * Tests the height and weight form, which takes the child in the "item" extra and sends one growth
 * record per accepted submit. submit() sets all three fields and presses submit, so each call is
 * one attempt; empty, unparsable or out-of-range values and a missing date are refused with a
 * toast before anything is sent, while an unknown child is refused by the server. One test runs
 * the form as the growth screen opens it and hands the result back so the new row can be deleted
 * there.
 */
package com.norvonix.yahei.activity.growth;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.norvonix.yahei.R;
import com.norvonix.yahei.activity.ListGrowthActivity;
import com.norvonix.yahei.activity.NewHealthActivity;
import com.norvonix.yahei.testutil.Session;
import com.norvonix.yahei.manager.UserDataManager;
import com.norvonix.yahei.model.GrowthItem;
import com.norvonix.yahei.model.StudentItem;
import com.norvonix.yahei.testutil.ServerRule;

import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** G1 a teacher records a child's height and weight on a date, as the growth screen opens it, and can delete it there at once. */
@RunWith(RobolectricTestRunner.class)
public class GrowthRecordTest {
	@Rule
	public ServerRule server = new ServerRule();

	private static NewHealthActivity screen(long studentId) {
		StudentItem child = new StudentItem();
		child.student_id = studentId;
		child.sex = 1;
		child.birthday = "2020-05-12";
		return Robolectric.buildActivity(NewHealthActivity.class, new Intent().putExtra("item", child)).setup().get();
	}

	private static void submit(NewHealthActivity screen, String height, String weight, String date) {
		((EditText) screen.findViewById(R.id.height)).setText(height);
		((EditText) screen.findViewById(R.id.weight)).setText(weight);
		((TextView) screen.findViewById(R.id.date_content_value)).setText(date);
		screen.findViewById(R.id.submit).performClick();
	}

	@Test
	public void teacherRecordsHeightAndWeight() throws Exception {
		Session.login(server.store(), 102, 11);
		NewHealthActivity screen = screen(301);
		submit(screen, "108.5", "18.4", "2026-12-01");
		// The form closes with RESULT_OK only after the server accepted the record.
		Session.await(screen::isFinishing);

		assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
		JSONObject stored = server.store().find("growth", "growth_time", "2026-12-01").get(0);
		assertEquals(301, stored.getLong("student_id"));
		assertEquals(108.5, stored.getDouble("stature"), 0.01);
		// operator_id is the logged-in teacher's id, not a field of the form.
		assertEquals(102, stored.getLong("operator_id"));
		// The new record is also put first in the shared dynamic container's growth items.
		assertEquals("2026-12-01", UserDataManager.getInstance().getDynamicContainer().getGrowitems().get(0).getGrowth_time());
	}

	@Test
	public void recordAddedFromTheGrowthScreenCanBeDeleted() throws Exception {
		Session.login(server.store(), 102, 11);
		StudentItem child = new StudentItem();
		child.student_id = 301;
		child.sex = 1;
		child.birthday = "2020-05-12";
		ListGrowthActivity growth = Robolectric.buildActivity(ListGrowthActivity.class, new Intent().putExtra("item", child)).setup().get();
		// One record of this child is already in the store, so the list starts with one row.
		Session.await(() -> ((ListView) growth.findViewById(R.id.listview_tc_fragment)).getAdapter().getCount() == 1);
		growth.findViewById(R.id.public_head_in).performClick();
		// The header button starts the form for a result; its intent is reused to build the form
		// so it carries the same child extra.
		Intent opened = shadowOf(growth).getNextStartedActivityForResult().intent;
		NewHealthActivity screen = Robolectric.buildActivity(NewHealthActivity.class, opened).setup().get();
		submit(screen, "108.5", "18.4", "2026-12-01");
		Session.await(screen::isFinishing);
		// Robolectric does not pass a finished activity's result back by itself, so the code and
		// data are handed to the growth screen here, as onActivityResult would get them.
		shadowOf(growth).receiveResult(opened, shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
		Session.await(() -> true);

		ListView list = growth.findViewById(R.id.listview_tc_fragment);
		assertEquals(2, list.getAdapter().getCount());
		// Row order is not assumed: the new record is found by its date.
		int added = ((GrowthItem) list.getAdapter().getItem(0)).getGrowth_time().equals("2026-12-01") ? 0 : 1;
		list.getOnItemLongClickListener().onItemLongClick(list, list.getAdapter().getView(added, null, list), added, 0);
		((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// One toast was already shown earlier in this flow, so waiting for more than one waits for
		// the delete's.
		Session.await(() -> ShadowToast.shownToastCount() > 1);
		assertEquals(RuntimeEnvironment.getApplication().getString(R.string.delete_success), ShadowToast.getTextOfLatestToast());
		assertTrue(server.store().find("growth", "growth_time", "2026-12-01").isEmpty());
		assertEquals(1, list.getAdapter().getCount());
	}

	@Test
	public void valuesOutOfRangeOrNoDateAreNotSent() throws Exception {
		Session.login(server.store(), 102, 11);
		NewHealthActivity screen = screen(301);
		// An empty height is refused even though a weight is given.
		submit(screen, "", "18", "2026-12-01");
		assertEquals("请填写身高或体重", ShadowToast.getTextOfLatestToast());
		// A lone dot does not parse as a number and gets the same range message as a value out of
		// range.
		submit(screen, ".", "18", "2026-12-01");
		assertEquals("身高数据不正确,请重新输入,50CM-150CM。", ShadowToast.getTextOfLatestToast());
		// 160 is above the 150 CM limit the message states; the next attempt checks the weight
		// limit with 60 against 50 KG.
		submit(screen, "160", "18", "2026-12-01");
		assertEquals("身高数据不正确,请重新输入,50CM-150CM。", ShadowToast.getTextOfLatestToast());
		submit(screen, "108", "60", "2026-12-01");
		assertEquals("体重数据不正确,请重新输入,10KG-50KG。", ShadowToast.getTextOfLatestToast());
		// Valid values without a date are still refused.
		submit(screen, "108", "18", "");
		assertEquals("请选择填写日期", ShadowToast.getTextOfLatestToast());
		// Only the record that was already in the store remains, so none of the five attempts
		// reached the server.
		assertEquals(1, server.store().all("growth").size());
		assertFalse(screen.isFinishing());
	}

	@Test
	public void refusedRecordShowsTheError() throws Exception {
		Session.login(server.store(), 102, 11);
		// Id 999 matches no child in the store, so the server refuses it and the form stays open
		// with the network error toast.
		NewHealthActivity screen = screen(999);
		submit(screen, "108", "18", "2026-12-01");
		Session.await(() -> ShadowToast.shownToastCount() > 0);
		assertEquals(RuntimeEnvironment.getApplication().getString(R.string.net_error), ShadowToast.getTextOfLatestToast());
		assertTrue(!screen.isFinishing());
	}
}
