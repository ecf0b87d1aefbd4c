/*
 * Robolectric tests drive the password screens against the local server from ServerRule, then
 * check the hash stored for the account. Each test sends System.out into a buffer first and
 * restores it afterwards, because the server prints the SMS verification code there and smsCode
 * reads it back. The change-password tests log in first with Session.login. The forgotten-password
 * and default-password flows start logged out and reach the account through a phone number or
 * intent extras. Success is judged by comparing the stored password with Store.md5 of the expected
 * one.
 */
package com.norvonix.yahei.activity.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;

import com.norvonix.yahei.R;
import com.norvonix.yahei.activity.ActivityForgetPwd2Activity;
import com.norvonix.yahei.activity.ActivityForgetPwdActivity;
import com.norvonix.yahei.activity.ActivityModifyPwdActivity;
import com.norvonix.yahei.activity.FirstEditPswActivity;
import com.norvonix.yahei.testutil.Session;
import com.norvonix.yahei.server.Store;
import com.norvonix.yahei.testutil.ServerRule;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import static org.robolectric.Shadows.shadowOf;

/** U3 changing the password, U4 a forgotten one by SMS code, U5 leaving the default one. */
@RunWith(RobolectricTestRunner.class)
public class PasswordTest {
	/**
	 * Gives each test its own server, whose store the tests read and seed directly.
	 */
	@Rule
	public ServerRule server = new ServerRule();
	/**
	 * Kept so restoreConsole can put the real stdout back; without it, output from later tests
	 * would keep piling into this test's buffer.
	 */
	private final PrintStream console = System.out;
	/**
	 * Collects everything printed during one test, including the server's code lines that smsCode
	 * scans.
	 */
	private final ByteArrayOutputStream log = new ByteArrayOutputStream();

	@Before
	public void captureServerLog() {
		// Autoflush is on, so each printed line reaches the buffer at once and the polling in
		// smsCode can see it without waiting for a flush.
		System.setOut(new PrintStream(log, true));
	}

	@After
	public void restoreConsole() {
		System.setOut(console);
	}

	/** The code the server last "sent by SMS" (written to its log). */
	private String smsCode() throws InterruptedException {
		// The code is sent asynchronously, so the test waits until at least one code line has been
		// printed before it parses the log.
		Session.await(() -> log.toString().contains("verification code"));
		// Takes exactly six digits after the phrase, so the digits of other numbers in the log are
		// not picked up.
		Matcher m = Pattern.compile("verification code (\\d{6})").matcher(log.toString());
		String code = null;
		// Keeps the last match, so with two code lines in the log the newest code is returned; if
		// nothing matches, the result is null.
		while (m.find()) {
			code = m.group(1);
		}
		return code;
	}

	private static void type(Activity screen, int id, String text) {
		((EditText) screen.findViewById(id)).setText(text);
	}

	/**
	 * Letter case is ignored, so the check passes whichever letter case the stored hex digest
	 * uses.
	 */
	private boolean passwordIs(long accountId, String password) throws Exception {
		return server.store().get("account", accountId).getString("password").equalsIgnoreCase(Store.md5(password));
	}

	/**
	 * Opens a fresh screen each time, so a second call does not see text left over from the first
	 * one. It types the old, new and repeated password and then submits. The screen is returned so
	 * the caller can wait on it or read its toast.
	 */
	private ActivityModifyPwdActivity modify(String old, String password, String confirm) {
		ActivityModifyPwdActivity screen = Robolectric.buildActivity(ActivityModifyPwdActivity.class).setup().get();
		type(screen, R.id.text_edit_old, old);
		type(screen, R.id.text_edit_new, password);
		type(screen, R.id.text_edit_renew, confirm);
		screen.findViewById(R.id.changepwd_btn_modify).performClick();
		return screen;
	}

	@Test
	public void userChangesPassword() throws Exception {
		// Account 102's current password is teach2024, which the old-password field below relies
		// on.
		Session.login(server.store(), 102, 11);
		ActivityModifyPwdActivity screen = modify("teach2024", "newpass1", "newpass1");
		// The change is sent to the server, so the stored hash is read only after the screen
		// closes.
		Session.await(screen::isFinishing);
		assertTrue(passwordIs(102, "newpass1"));
	}

	@Test
	public void passwordChangeNeedsTheOldPasswordAndTwoEqualNewOnes() throws Exception {
		Session.login(server.store(), 102, 11);
		// Unequal new passwords are caught before any request, so the toast can be asserted at
		// once, without waiting.
		modify("teach2024", "newpass1", "newpass2");
		assertEquals(RuntimeEnvironment.getApplication().getString(R.string.pwd_not_equal_n), ShadowToast.getTextOfLatestToast());
		// A wrong old password is rejected only by the server, so this time the test has to wait
		// for the toast.
		ActivityModifyPwdActivity wrong = modify("wrong00", "newpass1", "newpass1");
		String error = wrong.getString(R.string.modify_pwd_error);
		Session.await(() -> error.equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(error, ShadowToast.getTextOfLatestToast());
		// The failed attempt leaves the screen open and the stored password unchanged.
		assertFalse(wrong.isFinishing());
		assertTrue(passwordIs(102, "teach2024"));
	}

	@Test
	public void forgottenPasswordIsResetWithTheSmsCode() throws Exception {
		ActivityForgetPwdActivity forget = Robolectric.buildActivity(ActivityForgetPwdActivity.class).setup().get();
		type(forget, R.id.text_edit_new, "13900000001");
		forget.findViewById(R.id.get_validate).performClick();
		// Types a code that surely differs from the one sent: 111111 if the server sent 000000,
		// otherwise 000000.
		type(forget, R.id.text_edit_code, "000000".equals(smsCode()) ? "111111" : "000000");
		forget.findViewById(R.id.next).performClick();
		Session.await(() -> forget.getString(R.string.validate_code_error).equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(forget.isFinishing());

		// Clears the buffer so the next smsCode call finds only the freshly sent code, not the
		// rejected one.
		log.reset();
		forget.findViewById(R.id.get_validate).performClick();
		type(forget, R.id.text_edit_code, smsCode());
		forget.findViewById(R.id.next).performClick();
		Session.await(forget::isFinishing);
		// The intent the forget screen started is reused to open the reset screen, so the reset
		// screen gets whatever that intent carries.
		Intent next = shadowOf(forget).getNextStartedActivity();
		ActivityForgetPwd2Activity reset = Robolectric.buildActivity(ActivityForgetPwd2Activity.class, next).setup().get();
		type(reset, R.id.text_edit_new, "parent999");
		type(reset, R.id.text_edit_renew, "parent999");
		reset.findViewById(R.id.changepwd_btn_modify).performClick();
		Session.await(reset::isFinishing);
		// The phone number typed above belongs to account 201 in the seeded store, so that is the
		// account whose password must change.
		assertTrue(passwordIs(201, "parent999"));
	}

	@Test
	public void defaultPasswordIsReplacedAfterACode() throws Exception {
		// No login happens here; the account number, id and type come only from the extras.
		Intent opened = new Intent(RuntimeEnvironment.getApplication(), FirstEditPswActivity.class)
				.putExtra("account", "13800000002").putExtra("id", 102L).putExtra("type", 2);
		FirstEditPswActivity screen = Robolectric.buildActivity(FirstEditPswActivity.class, opened).setup().get();
		screen.findViewById(R.id.get_validate).performClick();
		type(screen, R.id.text_edit_code, smsCode());
		type(screen, R.id.text_edit_new, "teach9999");
		type(screen, R.id.text_edit_renew, "teach9999");
		screen.findViewById(R.id.next).performClick();
		Session.await(screen::isFinishing);
		assertTrue(passwordIs(102, "teach9999"));
	}
}
