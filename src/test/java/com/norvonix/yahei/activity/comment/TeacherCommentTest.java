/*
 * Opens the parent's teacher-rating screen with the shared teacher list emptied, so the spinner
 * must be filled by the screen's own load, then picks a rating, writes content, submits and checks
 * the stored teacher_comment record and the toast.
 */
package com.norvonix.yahei.activity.comment;

import static org.junit.Assert.assertEquals;

import android.widget.EditText;
import android.widget.Spinner;

import com.norvonix.yahei.R;
import com.norvonix.yahei.activity.NewTeacherPoint;
import com.norvonix.yahei.testutil.Session;
import com.norvonix.yahei.manager.UserDataManager;
import com.norvonix.yahei.testutil.ServerRule;

import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** C4 a parent rates one of the child's teachers. */
@RunWith(RobolectricTestRunner.class)
public class TeacherCommentTest {
	@Rule
	public ServerRule server = new ServerRule();

	@Test
	public void parentRatesTheChildsTeacher() throws Exception {
		Session.login(server.store(), 201, 301);
		// Clearing the singleton's cached teachers makes the spinner depend on the load this
		// screen starts.
		UserDataManager.getInstance().getTeacherListData().clear();
		NewTeacherPoint screen = Robolectric.buildActivity(NewTeacherPoint.class).setup().get();
		Spinner teachers = screen.findViewById(R.id.Spinner_teacher);
		// Waiting for any entry and then asserting exactly one shows the load ends with only the
		// child's one teacher.
		Session.await(() -> teachers.getCount() > 0);
		assertEquals(1, teachers.getCount());
		assertEquals("李老师老师", teachers.getSelectedItem().toString());

		// The clicked radio button reaches the record as its type text, checked at the end.
		screen.findViewById(R.id.radioFullSatisfy).performClick();
		((EditText) screen.findViewById(R.id.pointteacher_content_value)).setText("李老师很细心");
		screen.findViewById(R.id.submit).performClick();
		Session.await(screen::isFinishing);

		assertEquals(RuntimeEnvironment.getApplication().getString(R.string.submit_to_manager), ShadowToast.getTextOfLatestToast());
		JSONObject rating = server.store().find("teacher_comment", "content", "李老师很细心").get(0);
		// The record joins the rated teacher, the logged-in parent and the child given at login,
		// none of which is typed on the screen.
		assertEquals(102, rating.getLong("teacher_id"));
		assertEquals(201, rating.getLong("parent_id"));
		assertEquals(301, rating.getLong("student_id"));
		assertEquals("满意", rating.getString("type"));
	}
}
