/*
 * Starts from a parent whose child has a blank birthday: logging in through the main screen makes
 * it start the completion prompt first, and the prompt's apply button opens the profile edit.
 * openFromPrompt() builds each screen from the intent the one before it started, asserting the
 * target class at each step. The tests then submit the edit and check the child record in the
 * store and the shared UserDataManager copy, or the refusals.
 */
package com.norvonix.yahei.activity.growth;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.widget.EditText;
import android.widget.TextView;

import com.norvonix.yahei.R;
import com.norvonix.yahei.activity.ActivityInitConfirmActivity;
import com.norvonix.yahei.activity.MainActivity;
import com.norvonix.yahei.activity.ModifyStudentInfoActivity;
import com.norvonix.yahei.testutil.Session;
import com.norvonix.yahei.manager.UserDataManager;
import com.norvonix.yahei.testutil.ServerRule;

import android.content.Intent;

import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** G4 the prompt of a parent whose child's profile is incomplete, and G3 the edit it opens. */
@RunWith(RobolectricTestRunner.class)
public class StudentProfileTest {
	@Rule
	public ServerRule server = new ServerRule();

	/** A parent whose child has no birthday logs in: the prompt shows at once and 去完善 opens the edit. */
	private ModifyStudentInfoActivity openFromPrompt() throws Exception {
		// The store is changed before logging out and in, so the fresh login reads the blank
		// birthday.
		server.store().get("student", 303).put("birthday", "");
		com.norvonix.yahei.activity.start.Session.logOut();
		MainActivity main = com.norvonix.yahei.activity.start.Session.main("13900000002", "parent2025").get();
		Intent shown = shadowOf(main).getNextStartedActivity();
		assertEquals(ActivityInitConfirmActivity.class.getName(), shown.getComponent().getClassName());
		ActivityInitConfirmActivity prompt = Robolectric.buildActivity(ActivityInitConfirmActivity.class, shown).setup().get();
		prompt.findViewById(R.id.btn_apply).performClick();
		Intent opened = shadowOf(prompt).getNextStartedActivity();
		assertEquals(ModifyStudentInfoActivity.class.getName(), opened.getComponent().getClassName());
		return Robolectric.buildActivity(ModifyStudentInfoActivity.class, opened).setup().get();
	}

	@Test
	public void parentCompletesTheChildsProfile() throws Exception {
		ModifyStudentInfoActivity edit = openFromPrompt();
		((EditText) edit.findViewById(R.id.stu_name)).setText("刘小冬");
		edit.findViewById(R.id.radioGirl).performClick();
		((TextView) edit.findViewById(R.id.stu_birth)).setText("2020-09-21");
		edit.findViewById(R.id.submit).performClick();
		Session.await(edit::isFinishing);

		JSONObject child = server.store().get("student", 303);
		assertEquals("刘小冬", child.getString("student_name"));
		// radioGirl is stored as sex 0.
		assertEquals(0, child.getInt("sex"));
		assertEquals("2020-09-21", child.getString("birthday"));
		// The shared current child is updated too, not only the server record.
		assertEquals("刘小冬", UserDataManager.getInstance().getStudentiterm().student_name);
		assertEquals("2020-09-21", UserDataManager.getInstance().getStudentiterm().birthday);
	}

	@Test
	public void nameBirthdayAndAFreePhoneAreRequired() throws Exception {
		ModifyStudentInfoActivity edit = openFromPrompt();
		// With the loaded name kept and no birthday, the birthday message shows; with both empty
		// the name message shows, so the name is checked first.
		edit.findViewById(R.id.submit).performClick();
		assertEquals("生日不能为空", ShadowToast.getTextOfLatestToast());
		((EditText) edit.findViewById(R.id.stu_name)).setText("");
		edit.findViewById(R.id.submit).performClick();
		assertEquals("姓名不能够为空", ShadowToast.getTextOfLatestToast());

		((EditText) edit.findViewById(R.id.stu_name)).setText("刘小东");
		((TextView) edit.findViewById(R.id.stu_birth)).setText("2020-09-21");
		((TextView) edit.findViewById(R.id.stu_first_phone)).setText("13900000001");
		edit.findViewById(R.id.submit).performClick();
		// Two validation toasts came first, so a third is the server's answer.
		Session.await(() -> ShadowToast.shownToastCount() > 2);
		assertEquals(RuntimeEnvironment.getApplication().getString(R.string.add_account_error), ShadowToast.getTextOfLatestToast());
		assertFalse(edit.isFinishing());
		// The parent's own account keeps its number, so the refused change left it untouched.
		assertEquals("13900000002", server.store().get("account", 202).getString("account_no"));
	}
}
