/*
 * Runs the app's start path once by hand against ServerRule's local server: the splash, then Login
 * filled from the account and password system properties, then whichever screen the login started.
 * It waits for replies on the main looper, lays out the reached screen at 1080 by 1920, and prints
 * its class, the latest toast if there is one, and every visible non-empty text. A person can then
 * see where a login lands.
 */
package com.norvonix.yahei.activity.start;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.norvonix.yahei.LoadingActivity;
import com.norvonix.yahei.R;
import com.norvonix.yahei.activity.Login;
import com.norvonix.yahei.testutil.ServerRule;

import java.time.Duration;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/**
 * The README's start (not part of the default test run): with the server replacement up, launches
 * LoadingActivity, logs in with -Daccount and -Dpassword and prints the screen reached.
 */
@RunWith(RobolectricTestRunner.class)
public class StartRun {
	@Rule
	public ServerRule server = new ServerRule();

	@Test
	public void start() throws Exception {
		LoadingActivity splash = Robolectric.buildActivity(LoadingActivity.class).setup().get();
		// Advances the looper clock one second, so work the splash posted for up to that time runs
		// and Login gets started.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		Login login = Robolectric.buildActivity(Login.class, shadowOf(splash).getNextStartedActivity()).setup().get();
		((EditText) login.findViewById(R.id.login_user_edit)).setText(System.getProperty("account", ""));
		((EditText) login.findViewById(R.id.login_passwd_edit)).setText(System.getProperty("password", ""));
		login.findViewById(R.id.login_login_btn).performClick();
		// Stops at the first started screen or at any toast, whichever comes first, or after about
		// five seconds.
		Session.await(() -> shadowOf(login).peekNextStartedActivity() != null || ShadowToast.shownToastCount() > 0);
		Activity screen = login;
		// If nothing was started, the Login itself is the screen that gets printed.
		Intent next = shadowOf(login).getNextStartedActivity();
		if (next != null) {
			screen = Robolectric.buildActivity(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next)
					.setup().get();
			// Lets the first replies of the screen reached land.
			Session.await(() -> false);
		}
		View root = screen.getWindow().getDecorView();
		// Measuring and laying out the decor view gives the tree real sizes before it is walked.
		root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
		root.layout(0, 0, 1080, 1920);
		System.out.println("screen: " + screen.getClass().getName());
		if (ShadowToast.getTextOfLatestToast() != null) {
			System.out.println("message: " + ShadowToast.getTextOfLatestToast());
		}
		print(root);
	}

	/**
	 * Walks the tree depth-first in child order. A view that is not VISIBLE is skipped along with
	 * its whole subtree. Any TextView subclass, such as a Button or EditText, prints when its text
	 * is non-empty.
	 */
	private static void print(View view) {
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			System.out.println("  " + ((TextView) view).getText());
		}
		// The instanceof test in the loop condition makes a leaf view run zero iterations.
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
			print(((ViewGroup) view).getChildAt(i));
		}
	}
}
