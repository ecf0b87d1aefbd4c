/*
 * Drives the new-comment screen in two ways: through the real login and main grid, where the
 * screen loads the class list from the server, and through screen(), which fills the shared
 * UserDataManager class list directly. Each submit goes through write(), so one call is one
 * attempt. The tests then check the result code, the stored comment record read back from the
 * rule's store, and the toasts shown for refused input.
 */
package com.norvonix.yahei.activity.comment;

import static com.norvonix.yahei.activity.start.Session.logOut;
import static com.norvonix.yahei.activity.start.Session.main;
import static com.norvonix.yahei.activity.start.Session.tapGrid;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.widget.EditText;
import android.widget.Spinner;

import com.norvonix.yahei.R;
import com.norvonix.yahei.activity.OutNewPointActivity;
import com.norvonix.yahei.testutil.Session;
import com.norvonix.yahei.manager.UserDataManager;
import com.norvonix.yahei.model.StudentItem;
import com.norvonix.yahei.model.StudentListData;
import com.norvonix.yahei.testutil.ServerRule;

import java.util.List;

import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** C2 a teacher writes a titled comment for one child picked from the class. */
@RunWith(RobolectricTestRunner.class)
public class OutCommentTest {
	/**
	 * Each test reads what the screen sent back out of this rule's store, by table and field
	 * value.
	 */
	@Rule
	public ServerRule server = new ServerRule();

	/** The class list as the class screen leaves it, with the child given. */
	private static OutNewPointActivity screen(long studentId) {
		// The list lives in the UserDataManager singleton, so it is cleared first; otherwise
		// children from an earlier screen or login would stay in it next to the one child given
		// here.
		StudentListData students = UserDataManager.getInstance().getStudentListData();
		students.getDataList().clear();
		StudentItem child = new StudentItem();
		child.student_id = studentId;
		child.student_name = "陈小明";
		students.getDataList().add(child);
		OutNewPointActivity screen = Robolectric.buildActivity(OutNewPointActivity.class).setup().get();
		// Lets the work the activity posted during setup run before the test touches its views.
		shadowOf(android.os.Looper.getMainLooper()).idle();
		return screen;
	}

	private static void write(OutNewPointActivity screen, String title, String content) {
		((EditText) screen.findViewById(R.id.point_title_value)).setText(title);
		((EditText) screen.findViewById(R.id.point_content_value)).setText(content);
		// The header view is the submit control, so every write() call is one submit attempt.
		screen.findViewById(R.id.public_head_in).performClick();
	}

	@Test
	public void teacherCommentsOnAChildPickedFromTheClass() throws Exception {
		logOut();
		// Logging in through the main grid means the screen fills its spinner from the server, so
		// the await below ends once two children are listed.
		OutNewPointActivity screen = tapGrid(main("13800000002", "teach2024").get(), "新建点评", OutNewPointActivity.class);
		Spinner children = screen.findViewById(R.id.Spinner_teacher);
		Session.await(() -> children.getCount() == 2);
		assertEquals("刘小东", children.getAdapter().getItem(1).toString());
		children.setSelection(1);
		shadowOf(android.os.Looper.getMainLooper()).idle();
		write(screen, "进步很大", "今天主动帮助同学");
		Session.await(screen::isFinishing);

		assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
		// The shared list is updated too: the chosen child, item 1, now counts one comment.
		assertEquals(1, UserDataManager.getInstance().getStudentListData().getDataList().get(1).point_number);
		List<JSONObject> stored = server.store().find("comment", "title", "进步很大");
		// Spinner item 1 is the child with id 303, and the teacher id comes from the logged-in
		// account, not from anything typed.
		assertEquals(303, stored.get(0).getLong("student_id"));
		assertEquals(102, stored.get(0).getLong("teacher_id"));
		assertEquals("今天主动帮助同学", stored.get(0).getString("content"));
	}

	@Test
	public void titleContentAndAKnownChildAreRequired() throws Exception {
		Session.login(server.store(), 102, 11);
		OutNewPointActivity screen = screen(301);
		// Each empty field is caught with its own toast and nothing is sent: the title is checked
		// with content present, then the content with a title present.
		write(screen, "", "今天主动帮助同学");
		assertEquals(RuntimeEnvironment.getApplication().getString(R.string.title_null), ShadowToast.getTextOfLatestToast());
		write(screen, "进步很大", "");
		assertEquals(RuntimeEnvironment.getApplication().getString(R.string.content_null), ShadowToast.getTextOfLatestToast());

		OutNewPointActivity unknown = screen(999);
		write(unknown, "进步很大", "今天主动帮助同学");
		// Two validation toasts were already shown, so a third means the server's refusal for the
		// unknown child has come back.
		Session.await(() -> ShadowToast.shownToastCount() > 2);
		assertEquals(RuntimeEnvironment.getApplication().getString(R.string.net_error), ShadowToast.getTextOfLatestToast());
		assertFalse(unknown.isFinishing());
		// No attempt in this test stored a comment under that title.
		assertTrue(server.store().find("comment", "title", "进步很大").isEmpty());
	}
}
