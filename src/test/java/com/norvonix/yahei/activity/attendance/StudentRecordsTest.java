/*
 * Seeds one check-in and one leave for child 301 straight into the test server's store. It then
 * logs in as that child's parent and checks the merged record list and the leave's detail screen.
 * The test does not fix the order of the two rows, so it finds the leave by its type and treats
 * the other row as the check-in.
 */
package com.norvonix.yahei.activity.attendance;

import static com.norvonix.yahei.activity.attendance.Session.rows;
import static com.norvonix.yahei.activity.attendance.Session.text;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import com.norvonix.yahei.R;
import com.norvonix.yahei.activity.DetailAbsenceActivity;
import com.norvonix.yahei.activity.ListSingleStudentInoutActivity;
import com.norvonix.yahei.model.InoutItem;
import com.norvonix.yahei.testutil.ServerRule;

import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** A3: a parent sees the child's check-ins, check-outs and leave, and opens a leave's detail. */
@RunWith(RobolectricTestRunner.class)
public class StudentRecordsTest {
	@Rule
	public ServerRule server = new ServerRule();

	@Test
	public void parentSeesRecordsAndOpensLeave() throws Exception {
		// A type 1 record confirmed by teacher 102. Its row is expected to show the check-in label
		// and that teacher's name.
		server.store().add("inout", new JSONObject().put("student_id", 301).put("type", 1).put("teacher_id", 102)
				.put("sign_time", "2026-12-17 08:01:00").put("parent_name", "陈妈妈"));
		// A leave with type 0, state 0 and no confirming teacher. The detail screen is expected to
		// show it as sick leave that has not been confirmed.
		server.store().add("absence", new JSONObject().put("student_id", 301).put("class_id", 11).put("begin_date", "2026-12-18")
				.put("end_date", "2026-12-19").put("type", 0).put("reason", "发烧").put("parentid", 201)
				.put("guardianname", "陈妈妈").put("state", 0).put("teacherid", 0).put("publish_time", "2026-12-17 09:00:00"));
		Session.login("13900000001", "parent2024");
		ListSingleStudentInoutActivity screen = Robolectric.buildActivity(ListSingleStudentInoutActivity.class).setup().get();
		ListView list = screen.findViewById(R.id.in_list);
		Session.idleUntil(() -> rows(list).getCount() == 2);
		assertEquals(2, rows(list).getCount());
		// The leave is the row whose InoutItem.type is 3. If row 0 has type 1, leave is 1 and the
		// check-in is read from position 1 - 1 = 0; if row 0 is the leave, leave is 0 and the
		// check-in is position 1.
		int leave = ((InoutItem) rows(list).getItem(0)).type == 3 ? 0 : 1;
		assertEquals("入园", ((TextView) rows(list).getView(1 - leave, null, list).findViewById(R.id.text_att_state)).getText().toString());
		assertEquals("李老师", ((TextView) rows(list).getView(1 - leave, null, list).findViewById(R.id.text_att_confirm)).getText().toString());

		// performItemClick counts header views in its position, so the adapter index is shifted by
		// getHeaderViewsCount() before the click.
		list.performItemClick(null, leave + list.getHeaderViewsCount(), 0);
		Intent intent = shadowOf(screen).getNextStartedActivity();
		DetailAbsenceActivity detail = Robolectric.buildActivity(DetailAbsenceActivity.class, intent).setup().get();
		// The detail fills its fields asynchronously. The test waits on the reason field alone,
		// then reads the others.
		Session.idleUntil(() -> text(detail, R.id.reason_content).equals("发烧"));
		assertEquals("陈小明", text(detail, R.id.absence_name));
		assertEquals("病假", text(detail, R.id.absence_type_content));
		assertEquals("2026-12-18", text(detail, R.id.begin_time_content));
		assertEquals("未确认", text(detail, R.id.absence_item_button));
	}
}
