package com.norvonix.yahei.activity.growth;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import com.norvonix.yahei.R;
import com.norvonix.yahei.activity.NewHealthActivity;
import com.norvonix.yahei.testutil.Session;
import com.norvonix.yahei.manager.UserDataManager;
import com.norvonix.yahei.model.StudentItem;
import com.norvonix.yahei.testutil.ServerRule;

import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** G1 a teacher records a child's height and weight on a date, as the growth screen opens it. */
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
		Session.await(screen::isFinishing);

		assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
		JSONObject stored = server.store().find("growth", "growth_time", "2026-12-01").get(0);
		assertEquals(301, stored.getLong("student_id"));
		assertEquals(108.5, stored.getDouble("stature"), 0.01);
		assertEquals(102, stored.getLong("operator_id"));
		assertEquals("2026-12-01", UserDataManager.getInstance().getDynamicContainer().getGrowitems().get(0).getGrowth_time());
	}

	@Test
	public void valuesOutOfRangeOrNoDateAreNotSent() throws Exception {
		Session.login(server.store(), 102, 11);
		NewHealthActivity screen = screen(301);
		submit(screen, "", "18", "2026-12-01");
		assertEquals("请填写身高或体重", ShadowToast.getTextOfLatestToast());
		submit(screen, "160", "18", "2026-12-01");
		assertEquals("身高数据不正确,请重新输入,50CM-150CM。", ShadowToast.getTextOfLatestToast());
		submit(screen, "108", "60", "2026-12-01");
		assertEquals("体重数据不正确,请重新输入,10KG-50KG。", ShadowToast.getTextOfLatestToast());
		submit(screen, "108", "18", "");
		assertEquals("请选择填写日期", ShadowToast.getTextOfLatestToast());
		assertEquals(1, server.store().all("growth").size());
		assertFalse(screen.isFinishing());
	}

	@Test
	public void refusedRecordShowsTheError() throws Exception {
		Session.login(server.store(), 102, 11);
		NewHealthActivity screen = screen(999);
		submit(screen, "108", "18", "2026-12-01");
		Session.await(() -> ShadowToast.shownToastCount() > 0);
		assertEquals(RuntimeEnvironment.getApplication().getString(R.string.net_error), ShadowToast.getTextOfLatestToast());
		assertTrue(!screen.isFinishing());
	}
}
