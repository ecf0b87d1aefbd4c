/*
 * Robolectric tests of building and publishing a weekly plan. NewCourseActivity gathers a begin
 * date, an end date and day slots; each slot is made in NewSubCourseActivity and handed back as an
 * activity result. Robolectric neither launches the sub-screen nor delivers its result, so
 * addMondaySlot replays that round trip by hand. The header button then sends the plan to the test
 * server. The tests check the stored course, the toast for each missing input, and that a refused
 * request keeps the screen open.
 */
package com.norvonix.yahei.activity.plan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;

import com.norvonix.yahei.R;
import com.norvonix.yahei.activity.NewCourseActivity;
import com.norvonix.yahei.activity.NewSubCourseActivity;
import com.norvonix.yahei.server.Store;
import com.norvonix.yahei.testutil.ServerRule;
import com.norvonix.yahei.testutil.Session;

import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** P1 a teacher builds a week's teaching plan and publishes it for the current class. */
@RunWith(RobolectricTestRunner.class)
public class PlanPublishTest {
	@Rule
	public ServerRule server = new ServerRule();

	/** Adds one slot on Monday through NewSubCourseActivity, as the plus icon opens it. */
	private static void addMondaySlot(NewCourseActivity plan, String content) {
		// Clicking imageView1 starts the slot screen for a result; the recorded intent is used
		// both to build that screen and to route its answer back.
		plan.findViewById(R.id.imageView1).performClick();
		Intent opened = shadowOf(plan).getNextStartedActivityForResult().intent;
		NewSubCourseActivity slot = Robolectric.buildActivity(NewSubCourseActivity.class, opened).setup().get();
		// returnTime stands in for the time picker; its second argument picks the begin or the end
		// field.
		slot.returnTime("09:00", "begin");
		slot.returnTime("10:00", "end");
		((EditText) slot.findViewById(R.id.courese_content)).setText(content);
		slot.findViewById(R.id.publish_courese).performClick();
		// The slot's result code and intent are delivered as the answer to the same request
		// intent, which is how the plan screen receives the new slot.
		shadowOf(plan).receiveResult(opened, shadowOf(slot).getResultCode(), shadowOf(slot).getResultIntent());
	}

	@Test
	public void teacherPublishesAPlanForTheClass() throws Exception {
		Store store = server.store();
		// Class 12 has no course in the store before publishing, as the second test confirms, so
		// the lookup below finds only this plan.
		Session.login(store, 102, 12);
		NewCourseActivity plan = Robolectric.buildActivity(NewCourseActivity.class).setup().get();
		addMondaySlot(plan, "唱儿歌");
		plan.returnDate("2026-12-21", "begin");
		plan.returnDate("2026-12-25", "end");
		plan.findViewById(R.id.public_head_in).performClick();
		// Finishing signals that the server took the plan; waiting keeps the store from being read
		// before the request completes.
		Session.await(plan::isFinishing);

		assertEquals(Activity.RESULT_OK, shadowOf(plan).getResultCode());
		JSONObject course = store.find("course", "class_id", 12).get(0);
		assertEquals("2026-12-21", course.getString("begin_date"));
		// The begin and end times of the slot are joined as 09:00-10:00 into the first detail of
		// the first day inside the content JSON string.
		assertEquals("09:00-10:00", new JSONObject(course.getString("content")).getJSONArray("content").getJSONObject(0)
				.getJSONArray("details").getJSONObject(0).getString("desc"));
		assertTrue(course.getString("content").contains("唱儿歌"));
	}

	@Test
	public void planNeedsDatesAndASlot() throws Exception {
		Session.login(server.store(), 102, 12);
		NewCourseActivity plan = Robolectric.buildActivity(NewCourseActivity.class).setup().get();
		// With neither dates nor a slot, the begin date is the first check to fail.
		plan.findViewById(R.id.public_head_in).performClick();
		assertEquals("请选择开始日期", ShadowToast.getTextOfLatestToast());
		plan.returnDate("2026-12-21", "begin");
		plan.returnDate("2026-12-25", "end");
		plan.findViewById(R.id.public_head_in).performClick();
		// Once the dates are set, the missing slot is reported next, which shows the order of the
		// checks.
		assertEquals("请填写课程内容", ShadowToast.getTextOfLatestToast());

		// The slot screen is built directly with an add extra of 2 rather than through the plus
		// icon, since only its own check is tested.
		Intent opened = new Intent(RuntimeEnvironment.getApplication(), NewSubCourseActivity.class).putExtra("add", 2);
		NewSubCourseActivity slot = Robolectric.buildActivity(NewSubCourseActivity.class, opened).setup().get();
		slot.returnTime("09:00", "begin");
		// A begin time but no content: the content check fires and the screen stays open.
		slot.findViewById(R.id.publish_courese).performClick();
		assertEquals("请填写内容", ShadowToast.getTextOfLatestToast());
		assertFalse(slot.isFinishing());
		assertTrue(server.store().find("course", "class_id", 12).isEmpty());
	}

	@Test
	public void refusedPlanKeepsTheScreen() throws Exception {
		// Class 99 is one the server answers with a failure, so publishing should end in the
		// network-error toast.
		Session.login(server.store(), 102, 99);
		NewCourseActivity plan = Robolectric.buildActivity(NewCourseActivity.class).setup().get();
		addMondaySlot(plan, "唱儿歌");
		plan.returnDate("2026-12-21", "begin");
		plan.returnDate("2026-12-25", "end");
		plan.findViewById(R.id.public_head_in).performClick();
		// The refusal arrives asynchronously, so the test waits for any toast before comparing it.
		Session.await(() -> ShadowToast.getTextOfLatestToast() != null);

		assertEquals(RuntimeEnvironment.getApplication().getString(R.string.net_error), ShadowToast.getTextOfLatestToast());
		assertFalse(plan.isFinishing());
	}
}
