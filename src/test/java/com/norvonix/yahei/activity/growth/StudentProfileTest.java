package com.norvonix.yahei.activity.growth;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.widget.EditText;
import android.widget.TextView;

import com.norvonix.yahei.R;
import com.norvonix.yahei.activity.ActivityInitConfirmActivity;
import com.norvonix.yahei.activity.ModifyStudentInfoActivity;
import com.norvonix.yahei.testutil.Session;
import com.norvonix.yahei.manager.UserDataManager;
import com.norvonix.yahei.model.StudentItem;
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

	/** The parent's current child as login leaves it, with no birthday yet. */
	private ModifyStudentInfoActivity openFromPrompt() throws Exception {
		Session.login(server.store(), 201, 302);
		StudentItem child = UserDataManager.getInstance().getStudentiterm();
		child.student_name = "陈小红";
		child.birthday = "";
		child.first_parent_name = "陈妈妈";
		child.first_account_no = "13900000001";
		ActivityInitConfirmActivity prompt = Robolectric.buildActivity(ActivityInitConfirmActivity.class).setup().get();
		prompt.findViewById(R.id.btn_apply).performClick();
		Intent opened = shadowOf(prompt).getNextStartedActivity();
		assertEquals(ModifyStudentInfoActivity.class.getName(), opened.getComponent().getClassName());
		return Robolectric.buildActivity(ModifyStudentInfoActivity.class, opened).setup().get();
	}

	@Test
	public void parentCompletesTheChildsProfile() throws Exception {
		ModifyStudentInfoActivity edit = openFromPrompt();
		((EditText) edit.findViewById(R.id.stu_name)).setText("陈小红红");
		edit.findViewById(R.id.radioBoy).performClick();
		((TextView) edit.findViewById(R.id.stu_birth)).setText("2022-03-08");
		edit.findViewById(R.id.submit).performClick();
		Session.await(edit::isFinishing);

		JSONObject child = server.store().get("student", 302);
		assertEquals("陈小红红", child.getString("student_name"));
		assertEquals(1, child.getInt("sex"));
		assertEquals("2022-03-08", child.getString("birthday"));
		assertEquals("陈小红红", UserDataManager.getInstance().getStudentiterm().student_name);
		assertEquals("2022-03-08", UserDataManager.getInstance().getStudentiterm().birthday);
	}

	@Test
	public void nameBirthdayAndAFreePhoneAreRequired() throws Exception {
		ModifyStudentInfoActivity edit = openFromPrompt();
		edit.findViewById(R.id.submit).performClick();
		assertEquals("生日不能为空", ShadowToast.getTextOfLatestToast());
		((EditText) edit.findViewById(R.id.stu_name)).setText("");
		edit.findViewById(R.id.submit).performClick();
		assertEquals("姓名不能够为空", ShadowToast.getTextOfLatestToast());

		((EditText) edit.findViewById(R.id.stu_name)).setText("陈小红");
		((TextView) edit.findViewById(R.id.stu_birth)).setText("2022-03-08");
		((TextView) edit.findViewById(R.id.stu_first_phone)).setText("13900000002");
		edit.findViewById(R.id.submit).performClick();
		Session.await(() -> ShadowToast.shownToastCount() > 2);
		assertEquals(RuntimeEnvironment.getApplication().getString(R.string.add_account_error), ShadowToast.getTextOfLatestToast());
		assertFalse(edit.isFinishing());
		assertEquals("13900000001", server.store().get("account", 201).getString("account_no"));
	}
}
