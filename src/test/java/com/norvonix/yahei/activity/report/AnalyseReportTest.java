/*
 * Robolectric test of the monthly interaction report. It seeds absences and homework stamped with
 * the current time, opens ListAnalyseReportActivity as a teacher, and finds rows by business name
 * through the row helper. One row is expanded to show its per-class breakdown. The teacher radio
 * button then refills the same list grouped by teacher.
 */
package com.norvonix.yahei.activity.report;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.norvonix.yahei.R;
import com.norvonix.yahei.activity.ListAnalyseReportActivity;
import com.norvonix.yahei.server.Store;
import com.norvonix.yahei.testutil.ServerRule;
import com.norvonix.yahei.testutil.Session;

import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;

import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** R3 the interaction per business type this month, by class or by teacher, with rows that expand. */
@RunWith(RobolectricTestRunner.class)
public class AnalyseReportTest {
	@Rule
	public ServerRule server = new ServerRule();

	static String text(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	/** The row of the list that shows the business. */
	static View row(ListView list, String business) {
		// Each row is built fresh from the adapter and matched by name, so the order of the
		// businesses is not assumed.
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			View row = list.getAdapter().getView(i, null, list);
			if (text(row, R.id.analyse_name).equals(business)) {
				return row;
			}
		}
		// A missing business fails the test with its name instead of returning null.
		throw new AssertionError("no row " + business);
	}

	@Test
	public void teacherSeesInteractionByClassThenByTeacherAndExpandsARow() throws Exception {
		Store store = server.store();
		// Stamping the records with the current time puts them in this month, the period the
		// report covers.
		String now = LocalDateTime.now().format(DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss"));
		// Children 301 and 303 go to class 11 and 302 to class 12, giving 3 absences in total, 2
		// of them in class 11.
		for (long child : new long[] { 301, 303, 302 }) {
			store.add("absence", new JSONObject().put("student_id", child).put("class_id", child == 302 ? 12 : 11)
					.put("parentid", 201).put("teacherid", 0).put("publish_time", now));
		}
		for (int i = 0; i < 2; i++) {
			// Two homework records by account 103 in class 12, counted as 2 under one teacher in
			// the teacher grouping.
			store.add("homework", new JSONObject().put("class_id", 12).put("account_id", 103).put("publish_time", now));
		}
		Session.login(store, 102, 11);
		ListAnalyseReportActivity activity = Robolectric.buildActivity(ListAnalyseReportActivity.class,
				new Intent().setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP)).setup().get();
		ListView list = activity.findViewById(R.id.analyse_list1);
		// The list fills only after the server answers, so the test polls for the first row.
		Session.await(() -> list.getAdapter().getCount() > 0);
		View absence = row(list, "请假");
		assertEquals("3", text(absence, R.id.analyse_total));
		View details = absence.findViewById(R.id.analyse_rigid_list);
		// The breakdown starts collapsed; a click on the row's line makes it visible.
		assertEquals(View.GONE, details.getVisibility());
		absence.findViewById(R.id.layout_analyse_line).performClick();
		assertEquals(View.VISIBLE, details.getVisibility());
		assertEquals("大一班", text(details, R.id.item_reply_name));
		// The first breakdown row is class 11 with 2 of the 3 absences.
		assertEquals("2", text(details, R.id.item_reply_time));

		activity.findViewById(R.id.radio_analyse_teacher).performClick();
		// The same ListView is reused for the teacher grouping, so the earlier reference still
		// works.
		Session.await(() -> list.getAdapter().getCount() > 0);
		View homework = row(list, "作业");
		// The homework breakdown names one teacher with a count of 2, matching the two records
		// from account 103.
		assertEquals("王老师", text(homework.findViewById(R.id.analyse_rigid_list), R.id.item_reply_name));
		assertEquals("2", text(homework.findViewById(R.id.analyse_rigid_list), R.id.item_reply_time));
		assertEquals(View.GONE, activity.findViewById(R.id.layout_progress).getVisibility());
	}
}
