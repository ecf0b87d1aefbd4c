/*
 * Checks the start-up path end to end against ServerRule's local server. The splash hands over to
 * Login, each seeded role logs in and lands on its tab set, bad logins show the matching message,
 * a stored login signs in again on the next Login, and an unknown device must pass an SMS code.
 * Logins go through Session, which types into a real Login and waits on the main looper. logOut
 * runs before each test and between roles, so each login starts with no stored password.
 */
package com.norvonix.yahei.activity.start;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTabHost;
import android.widget.EditText;
import android.widget.ListView;

import com.norvonix.yahei.LoadingActivity;
import com.norvonix.yahei.R;
import com.norvonix.yahei.activity.GetVerificationCodeActivity;
import com.norvonix.yahei.activity.Login;
import com.norvonix.yahei.activity.MainActivity;
import com.norvonix.yahei.manager.UserDataManager;
import com.norvonix.yahei.testutil.ServerRule;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** H1 the splash opens the login; H2 each role logs in (the school tab shows the seeded feed), the login's messages, the stored login; H3 device binding. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {
	@Rule
	public ServerRule server = new ServerRule();

	@Before
	public void loggedOut() throws Exception {
		Session.logOut();
	}

	@Test
	public void splashOpensLogin() {
		LoadingActivity splash = Robolectric.buildActivity(LoadingActivity.class).setup().get();
		// Lets one second of scheduled main-looper work run, so the splash can start Login and
		// finish.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertEquals(Login.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
		assertTrue(splash.isFinishing());
	}

	@Test
	public void eachRoleLandsOnItsFiveTabs() throws Exception {
		// Each row holds the account, the password, the expected me fragment, the expected zone
		// fragment, and the class or child name the login should select.
		Object[][] roles = {{"13800000001", "head2024", "MainManaMeActivity", "MainTeaZoneActivity", "大一班"},
				{"13800000002", "teach2024", "MainTeaMeActivity", "MainTeaZoneActivity", "大一班"},
				{"13900000001", "parent2024", "MainStuMeActivity", "MainStuZoneActivity", "陈小明"}};
		for (Object[] role : roles) {
			MainActivity main = Session.main((String) role[0], (String) role[1]).get();
			Fragment me = main.getSupportFragmentManager().findFragmentById(R.id.container);
			assertEquals(role[2], me.getClass().getSimpleName());
			// Only the parent role gets the student-space tab, and a current child instead of a
			// current class.
			boolean parent = role[2].equals("MainStuMeActivity");
			List<String> shown = new ArrayList<>();
			FragmentTabHost tabs = (FragmentTabHost) main.findViewById(android.R.id.tabhost);
			// Switches through all five tabs, idling after each so the fragment swap commits
			// before the container is read.
			for (int i = 0; i < 5; i++) {
				tabs.setCurrentTab(i);
				shadowOf(Looper.getMainLooper()).idle();
				shown.add(main.getSupportFragmentManager().findFragmentById(R.id.container).getClass().getSimpleName());
			}
			assertEquals(Arrays.asList("MainPubSchoolActivity", parent ? "MainStudentSpaceActivity" : "MainClassSpaceActivity",
					role[2], role[3], "MainSettingActivity"), shown);
			tabs.setCurrentTab(0);
			shadowOf(Looper.getMainLooper()).idle();
			ListView feed = main.findViewById(R.id.listview_school_fragment);
			// Two is the count of the seeded school feed entries, awaited because the feed fills
			// from a reply.
			Session.await(() -> feed.getAdapter().getCount() == 2);
			assertEquals(2, feed.getAdapter().getCount());
			UserDataManager data = UserDataManager.getInstance();
			assertEquals("阳光幼儿园", data.getSchool().school_name);
			assertEquals(role[4], parent ? data.getStudentiterm().student_name : data.getClassiterm().class_name);
			// Logs out before the next role, so its login does not reuse this one's stored state.
			Session.logOut();
		}
	}

	@Test
	public void loginMessages() throws Exception {
		// Each case pairs a bad login with the string resource name of the message it should show.
		String[][] cases = {{"13800000002", "wrong-pass", "pwd_error"}, {"13700000000", "teach2024", "account_info_null"},
				{"", "teach2024", "user_null"}, {"13800000002", "", "pwd_null"}, {"13800000004", "teach2026", "class_info_null"},
				{"13900000004", "parent2027", "baby_info_null"}};
		for (String[] c : cases) {
			Login login = Session.logIn(c[0], c[1]);
			// getIdentifier turns the resource name into its id, so the expected text comes from
			// the app's own resources.
			int message = RuntimeEnvironment.getApplication().getResources().getIdentifier(c[2], "string", login.getPackageName());
			// The resource name serves as the assertion message, so a failure names the case that
			// broke.
			assertEquals(c[2], login.getString(message), ShadowToast.getTextOfLatestToast());
			// A refused login must start no screen.
			assertNull(shadowOf(login).getNextStartedActivity());
		}
	}

	@Test
	public void storedLoginLogsInAtTheNextStart() throws Exception {
		// The fresh Login built next must find this account stored, fill it in and log in by
		// itself.
		Session.logIn("13800000002", "teach2024");
		Login next = Robolectric.buildActivity(Login.class).setup().get();
		Session.await(() -> shadowOf(next).peekNextStartedActivity() != null);
		assertEquals("13800000002", ((EditText) next.findViewById(R.id.login_user_edit)).getText().toString());
		assertEquals(MainActivity.class.getName(), shadowOf(next).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void unboundDeviceEntersWithTheSmsCode() throws Exception {
		// This account's login goes to the verification screen rather than to MainActivity.
		Intent ask = shadowOf(Session.logIn("13900000003", "parent2026")).getNextStartedActivity();
		assertEquals(GetVerificationCodeActivity.class.getName(), ask.getComponent().getClassName());
		GetVerificationCodeActivity verify = Robolectric.buildActivity(GetVerificationCodeActivity.class, ask).setup().get();
		PrintStream out = System.out;
		ByteArrayOutputStream log = new ByteArrayOutputStream();
		// The server prints the SMS it sends to standard output, so output is captured to read the
		// code; the finally restores it so later output is not lost.
		System.setOut(new PrintStream(log, true, "UTF-8"));
		try {
			verify.findViewById(R.id.get_validate).performClick();
			Session.await(() -> log.toString().contains("verification code"));
		} finally {
			System.setOut(out);
		}
		Session.await(() -> ShadowToast.getTextOfLatestToast() != null);
		assertEquals("验证码已发至第一监护人(13900000002),请注意查收", ShadowToast.getTextOfLatestToast());
		// Pulls the six-digit code out of the captured output.
		Matcher code = Pattern.compile("SMS to 13900000003: verification code (\\d{6})").matcher(log.toString());
		assertTrue(code.find());

		((EditText) verify.findViewById(R.id.text_edit_code)).setText("000000".equals(code.group(1)) ? "111111" : "000000");
		// A wrong code binds nothing and leaves the code valid.
		verify.findViewById(R.id.next).performClick();
		Session.await(() -> verify.getString(R.string.validate_code_error).equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(verify.getString(R.string.validate_code_error), ShadowToast.getTextOfLatestToast());
		// Account 203 still has one device after the wrong code.
		assertEquals(1, server.store().get("account", 203).getJSONArray("devices").length());

		((EditText) verify.findViewById(R.id.text_edit_code)).setText(code.group(1));
		verify.findViewById(R.id.next).performClick();
		Session.await(() -> shadowOf(verify).peekNextStartedActivity() != null);
		assertEquals(MainActivity.class.getName(), shadowOf(verify).getNextStartedActivity().getComponent().getClassName());
		// The right code adds this device to account 203.
		assertEquals(2, server.store().get("account", 203).getJSONArray("devices").length());
	}
}
