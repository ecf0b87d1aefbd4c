/*
 * Robolectric tests of the two chart reports. The staff pie is reached as a headmaster: the test
 * logs in through the start Session helpers, taps the staff management grid entry, then the header
 * button. Its category series is read by reflection and refilled when the post tab is chosen. The
 * attendance bars count check-ins seeded this month and a month earlier. A month picked in
 * SelectCalendar comes back as an activity result that redraws the chart and retitles the screen,
 * while a cancelled pick leaves both as they were. Both charts are read through private fields by
 * reflection.
 */
package com.norvonix.yahei.activity.report;

import static com.norvonix.yahei.activity.start.Session.logOut;
import static com.norvonix.yahei.activity.start.Session.main;
import static com.norvonix.yahei.activity.start.Session.tapGrid;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.norvonix.yahei.R;
import com.norvonix.yahei.activity.ListAttendenceReportActivity;
import com.norvonix.yahei.activity.ListConnetctTeacherActivity;
import com.norvonix.yahei.activity.ListTeacherReportActivity;
import com.norvonix.yahei.activity.SelectCalendar;
import com.norvonix.yahei.model.TeacherItem;
import com.norvonix.yahei.server.Store;
import com.norvonix.yahei.testutil.ServerRule;
import com.norvonix.yahei.testutil.Session;

import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;

import org.achartengine.model.CategorySeries;
import org.achartengine.model.XYSeries;
import org.achartengine.renderer.XYMultipleSeriesRenderer;
import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

/** R1 staff statistics as a pie (from the headmaster's staff list), R2 the classes' attendance rates as bars, for this or a picked month. */
@RunWith(RobolectricTestRunner.class)
public class ReportChartsTest {
	@Rule
	public ServerRule server = new ServerRule();

	/**
	 * Writes each slice as category=value; the values are doubles, hence 3.0.
	 */
	static String slices(CategorySeries series) {
		StringBuilder text = new StringBuilder();
		for (int i = 0; i < series.getItemCount(); i++) {
			text.append(series.getCategory(i)).append('=').append(series.getValue(i)).append(';');
		}
		return text.toString();
	}

	/** The bars of the chart the screen shows: class label = rate. */
	static String bars(LinearLayout chart) {
		// The chart layout holds one chart view as its first child, whose dataset and renderer
		// fields are read by reflection.
		View view = chart.getChildAt(0);
		XYSeries series = ((org.achartengine.model.XYMultipleSeriesDataset) ReflectionHelpers.getField(view, "dataset")).getSeriesAt(0);
		XYMultipleSeriesRenderer renderer = ReflectionHelpers.getField(view, "renderer");
		StringBuilder text = new StringBuilder();
		for (int i = 0; i < series.getItemCount(); i++) {
			// The X text labels are keyed from 1.0, so the label of bar i is looked up at i + 1.0.
			text.append(renderer.getXTextLabels().get(i + 1.0)).append('=').append(series.getY(i)).append(';');
		}
		return text.toString();
	}

	static void checkIn(Store store, long studentId, LocalDateTime at) throws Exception {
		// A type 1 sign record for the child, by teacher 102, at the given time.
		store.add("inout", new JSONObject().put("student_id", studentId).put("type", 1).put("teacher_id", 102)
				.put("sign_time", at.format(DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss"))));
	}

	@Test
	public void headmasterOpensStaffStatisticsFromTheStaffListOneTypePerTab() throws Exception {
		// Logs out first so that main signs in through the start screen with the given
		// credentials.
		logOut();
		ListConnetctTeacherActivity staff = tapGrid(main("13800000001", "head2024").get(), "员工管理", ListConnetctTeacherActivity.class);
		ListView rows = staff.findViewById(R.id.teacher_xlist);
		Session.await(() -> rows.getCount() > 0);
		// Rows hold TeacherItem models: three staff, with 李老师 first.
		assertEquals("李老师", ((TeacherItem) rows.getItemAtPosition(0)).teacher_name);
		assertEquals(3, rows.getCount());
		TextView statistics = staff.findViewById(R.id.public_head_in);
		assertEquals(View.VISIBLE, statistics.getVisibility());
		assertEquals("人员统计", statistics.getText().toString());
		statistics.performClick();
		Intent next = shadowOf(staff).getNextStartedActivity();
		assertEquals(ListTeacherReportActivity.class.getName(), next.getComponent().getClassName());
		ListTeacherReportActivity activity = Robolectric.buildActivity(ListTeacherReportActivity.class, next).setup().get();
		// The reference is taken once and polled again after the tab switch, so the same series
		// object is refilled rather than replaced.
		CategorySeries series = ReflectionHelpers.getField(activity, "mSeries");
		Session.await(() -> series.getItemCount() > 0);
		// By gender the pie holds 3 women and 1 man.
		assertEquals("女=3.0;男=1.0;", slices(series));
		assertEquals(1, ((LinearLayout) activity.findViewById(R.id.chart)).getChildCount());

		activity.findViewById(R.id.radio_teacher_post).performClick();
		Session.await(() -> series.getItemCount() > 0);
		// By post the same four people split into 1 headmaster and 3 teachers.
		assertEquals("园长=1.0;老师=3.0;", slices(series));
		assertEquals(View.GONE, activity.findViewById(R.id.layout_progress).getVisibility());
	}

	@Test
	public void headmasterSeesThisMonthsAttendanceThenAPickedMonths() throws Exception {
		LocalDateTime now = LocalDateTime.now();
		// Child 301 checks in this month and child 302 a month earlier.
		checkIn(server.store(), 301, now);
		checkIn(server.store(), 302, now.minusMonths(1));
		Session.login(server.store(), 101, 11);
		ListAttendenceReportActivity activity = Robolectric.buildActivity(ListAttendenceReportActivity.class).setup().get();
		LinearLayout chart = activity.findViewById(R.id.chart);
		Session.await(() -> chart.getChildCount() > 0);
		// This month 301 is one of the two children of 大一班, giving 50.0; 小一班 has no check-in this
		// month and gets 0.0.
		assertEquals("大一班=50.0;小一班=0.0;", bars(chart));

		activity.findViewById(R.id.public_head_in).performClick();
		Intent pick = shadowOf(activity).getNextStartedActivityForResult().intent;
		SelectCalendar calendar = Robolectric.buildActivity(SelectCalendar.class, pick).setup().get();
		((GridView) calendar.findViewById(R.id.calendar_months)).performItemClick(null, 1, 1);
		Intent month = shadowOf(calendar).getResultIntent();
		// The key extra holds the month number as text.
		assertEquals(String.valueOf(now.minusMonths(1).getMonthValue()), month.getStringExtra("key"));

		// Keeps the old chart view so the poll can tell when a new one replaces it.
		View before = chart.getChildAt(0);
		// Delivering the pick as the activity result makes the screen load that month.
		shadowOf(activity).receiveResult(pick, shadowOf(calendar).getResultCode(), month);
		Session.await(() -> chart.getChildAt(0) != before);
		// Last month 302 alone checked in, which gives 小一班 100.0 and 大一班 0.0.
		assertEquals("大一班=0.0;小一班=100.0;", bars(chart));
		// The title becomes the month number followed by the attendance suffix.
		assertEquals(now.minusMonths(1).getMonthValue() + "月考勤统计",
				((TextView) activity.findViewById(R.id.public_head_title)).getText().toString());
	}

	@Test
	public void cancelledPickKeepsTheChartAndTitle() throws Exception {
		Session.login(server.store(), 101, 11);
		ListAttendenceReportActivity activity = Robolectric.buildActivity(ListAttendenceReportActivity.class).setup().get();
		LinearLayout chart = activity.findViewById(R.id.chart);
		Session.await(() -> chart.getChildCount() > 0);
		View before = chart.getChildAt(0);
		activity.findViewById(R.id.public_head_in).performClick();
		Intent pick = shadowOf(activity).getNextStartedActivityForResult().intent;
		SelectCalendar calendar = Robolectric.buildActivity(SelectCalendar.class, pick).setup().get();
		// The back button closes the calendar without a pick, so its result code is
		// RESULT_CANCELED.
		calendar.findViewById(R.id.public_head_back).performClick();

		// A cancelled result with null data must leave the chart and the title untouched.
		shadowOf(activity).receiveResult(pick, shadowOf(calendar).getResultCode(), null);
		assertEquals(Activity.RESULT_CANCELED, shadowOf(calendar).getResultCode());
		// The same chart view object means no redraw took place.
		assertEquals(before, chart.getChildAt(0));
		assertEquals("本月出勤统计", ((TextView) activity.findViewById(R.id.public_head_title)).getText().toString());
	}
}
