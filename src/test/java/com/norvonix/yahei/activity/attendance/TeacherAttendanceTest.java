/*
 * Logs in as the headmaster and opens today's teacher attendance screen. It then checks the four
 * totals and the rows of the list against the test server's seeded data.
 */
package com.norvonix.yahei.activity.attendance;

import static com.norvonix.yahei.activity.attendance.Session.text;
import static org.junit.Assert.assertEquals;

import android.widget.ListView;
import android.widget.TextView;

import com.norvonix.yahei.R;
import com.norvonix.yahei.activity.ActivityTeacherAttendance;
import com.norvonix.yahei.testutil.ServerRule;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** A6: the headmaster sees today's teacher attendance, every teacher's row on screen. */
@RunWith(RobolectricTestRunner.class)
public class TeacherAttendanceTest {
	@Rule
	public ServerRule server = new ServerRule();

	@Test
	public void headmasterSeesTodaysTotalsAndList() throws Exception {
		Session.login("13800000001", "head2024");
		ActivityTeacherAttendance screen = Robolectric.buildActivity(ActivityTeacherAttendance.class).setup().get();
		// The total reaching 3 is taken as the end of loading; the other three counts are read
		// right after without waiting.
		Session.idleUntil(() -> text(screen, R.id.txt_all_num).equals("3"));
		assertEquals("2", text(screen, R.id.txt_attendance_num));
		assertEquals("1", text(screen, R.id.txt_late_num));
		assertEquals("1", text(screen, R.id.txt_leave_num));
		ListView list = screen.findViewById(R.id.list_tea_attendance_view);
		// getChildCount counts rows laid out on screen, not adapter items. A value of 3 therefore
		// means every teacher's row is visible at once.
		assertEquals(3, list.getChildCount());
		assertEquals("王老师", ((TextView) list.getChildAt(1).findViewById(R.id.txt_teacher_name)).getText().toString());
	}
}
