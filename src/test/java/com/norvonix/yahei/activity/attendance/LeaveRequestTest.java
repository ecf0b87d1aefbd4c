/*
 * Robolectric tests of leave requests. A parent or a teacher fills in the leave form; the teacher
 * then confirms the request from the absence list. The static helpers open the form from a list
 * screen's header button, set the reason, the type and both dates, and submit with that same
 * header id. Each test then checks the toast, the form's result, and the absence rows in the
 * store, including the teacher's confirmation. The last test stops the server early and checks
 * that the list shows its error only once.
 */
package com.norvonix.yahei.activity.attendance;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.app.AlertDialog;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.norvonix.yahei.R;
import com.norvonix.yahei.activity.ListAbsenceActivity;
import com.norvonix.yahei.activity.ListSingleStudentInoutActivity;
import com.norvonix.yahei.activity.NewAbsenceActivity;
import com.norvonix.yahei.manager.UserDataManager;
import com.norvonix.yahei.testutil.ServerRule;

import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/** A4: leave requests, filed by a parent or by a teacher for a child, and confirmed by the teacher. */
@RunWith(RobolectricTestRunner.class)
public class LeaveRequestTest {
	/**
	 * A fresh server per test, which starts with no absence rows except those a test adds.
	 */
	@Rule
	public ServerRule server = new ServerRule();

	/** Opens the leave form from the header of the screen that offers it. */
	static NewAbsenceActivity openForm(Activity caller) {
		// On the list screens the header button opens the form; peek reads the started intent
		// without removing it from the queue.
		caller.findViewById(R.id.public_head_in).performClick();
		Intent intent = shadowOf(caller).peekNextStartedActivity();
		return Robolectric.buildActivity(NewAbsenceActivity.class, intent).setup().get();
	}

	static void pickDate(NewAbsenceActivity form, int button, int year, int month, int day) {
		form.findViewById(button).performClick();
		// Clicking a date button shows a DatePickerDialog, which is taken as the latest dialog.
		DatePickerDialog dialog = (DatePickerDialog) ShadowDialog.getLatestDialog();
		// The month is zero-based, so (2027, 0, 4) gives the 2027-01-04 asserted below.
		dialog.updateDate(year, month, day);
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Idling lets the date callback update the form before the next step.
		shadowOf(getMainLooper()).idle();
	}

	/**
	 * Sets the reason, the radio button at index type, and dates in January 2027 from beginDay to
	 * endDay. It then submits through public_head_in, which on the form acts as the submit button.
	 * Each call sets every field again, so the same form can be refilled.
	 */
	static void fill(NewAbsenceActivity form, String reason, int type, int beginDay, int endDay) {
		((EditText) form.findViewById(R.id.absence_content_value)).setText(reason);
		((RadioGroup) form.findViewById(R.id.radioAbsenceGroup)).getChildAt(type).performClick();
		pickDate(form, R.id.datePicker1, 2027, 0, beginDay);
		pickDate(form, R.id.datePicker2, 2027, 0, endDay);
		form.findViewById(R.id.public_head_in).performClick();
	}

	@Test
	public void parentFilesLeaveAndTeacherConfirmsIt() throws Exception {
		Session.login("13900000001", "parent2024");
		ListSingleStudentInoutActivity records = Robolectric.buildActivity(ListSingleStudentInoutActivity.class).setup().get();
		NewAbsenceActivity form = openForm(records);
		// Type 1, 4–5 January, for the parent's child, 301.
		fill(form, "回老家", 1, 4, 5);
		Session.idleUntil(form::isFinishing);
		assertEquals(Activity.RESULT_OK, shadowOf(form).getResultCode());
		JSONObject leave = server.store().find("absence", "student_id", 301).get(0);
		assertEquals("2027-01-04", leave.getString("begin_date"));
		assertEquals(1, leave.getInt("type"));

		Session.login("13800000002", "teach2024");
		ListAbsenceActivity list = Robolectric.buildActivity(ListAbsenceActivity.class).setup().get();
		ListView view = list.findViewById(R.id.absence_dynamic_list);
		// The list has header or footer views, so rows() unwraps the adapter to count only the
		// requests.
		Session.idleUntil(() -> Session.rows(view).getCount() == 1);
		TextView button = Session.rows(view).getView(0, null, view).findViewById(R.id.absence_item_button);
		assertEquals("未确认", button.getText().toString());
		button.performClick();
		// The button text changes at once on click, before the server has replied.
		assertEquals("李老师已确认", button.getText().toString());
		// Waits on the same object read from the store above, so the wait ends only when the store
		// changes that object in place.
		Session.idleUntil(() -> leave.optInt("state") == 1);
		assertEquals(102, leave.getLong("teacherid"));
	}

	@Test
	public void teacherFilesLeaveForAChild() throws Exception {
		Session.login("13800000002", "teach2024");
		NewAbsenceActivity form = openForm(Robolectric.buildActivity(ListAbsenceActivity.class).setup().get());
		fill(form, "家里有事", 2, 6, 6);
		// A teacher must pick a child, so the first submit stops with this toast.
		assertEquals("请选择一个学生", ShadowToast.getTextOfLatestToast());

		// Waits until both children are loaded, so the chooser dialog lists them.
		Session.idleUntil(() -> UserDataManager.getInstance().getStudentListData().getCount() == 2);
		form.findViewById(R.id.btn_choose_stu).performClick();
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		ListView students = dialog.findViewById(R.id.checkbox_listview);
		// Row 1 is 刘小东, the child stored as 303.
		students.performItemClick(students.getAdapter().getView(1, null, students), 1, 0);
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(getMainLooper()).idle();
		// The chosen name is shown with a trailing space.
		assertEquals("刘小东 ", ((TextView) form.findViewById(R.id.tv_choose_stuname)).getText().toString());
		form.findViewById(R.id.public_head_in).performClick();
		Session.idleUntil(form::isFinishing);
		JSONObject leave = server.store().find("absence", "student_id", 303).get(0);
		// When the teacher files the request, the teacher's own name is stored as the guardian
		// name.
		assertEquals("李老师", leave.getString("guardianname"));
		assertEquals("2027-01-06", leave.getString("end_date"));
	}

	@Test
	public void formRejectsEmptyReasonReversedDatesAndOverlap() throws Exception {
		// An existing leave for 301 covering 5–8 January, which the third attempt overlaps.
		server.store().add("absence", new JSONObject().put("student_id", 301).put("class_id", 11).put("begin_date", "2027-01-05")
				.put("end_date", "2027-01-08").put("type", 0).put("reason", "发烧").put("state", 0).put("publish_time", "2026-12-17 09:00:00"));
		Session.login("13900000001", "parent2024");
		NewAbsenceActivity form = openForm(Robolectric.buildActivity(ListSingleStudentInoutActivity.class).setup().get());
		// An empty reason is rejected locally, before any request.
		fill(form, "", 0, 4, 5);
		assertEquals("内容不能为空", ShadowToast.getTextOfLatestToast());
		// A begin date of the 5th and an end date of the 4th are rejected as reversed.
		fill(form, "发烧", 0, 5, 4);
		assertEquals("结束日期小于起始日期", ShadowToast.getTextOfLatestToast());
		fill(form, "发烧", 0, 4, 5);
		// The overlap is found only by the server, so its toast arrives later.
		Session.idleUntil(() -> ShadowToast.getTextOfLatestToast().equals(form.getString(R.string.absence_exist)));
		assertEquals(form.getString(R.string.absence_exist), ShadowToast.getTextOfLatestToast());
		assertTrue(!form.isFinishing());
		// Only the seeded leave remains; none of the three attempts was stored.
		assertEquals(1, server.store().all("absence").size());
	}

	@Test
	public void leaveListShowsNetworkErrorOnceWhenServerIsDown() throws Exception {
		Session.login("13800000002", "teach2024");
		// Runs ServerRule's after method by reflection so the server goes down before the list
		// loads.
		ReflectionHelpers.callInstanceMethod(server, "after");
		Robolectric.buildActivity(ListAbsenceActivity.class).setup();
		Session.idleUntil(() -> ShadowToast.shownToastCount() > 0);
		// Sleeps and idles once more so that any later reply would add a toast; the count must
		// still be one.
		Thread.sleep(500);
		shadowOf(getMainLooper()).idle();
		assertEquals(1, ShadowToast.shownToastCount());
	}
}
