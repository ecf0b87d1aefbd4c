/*
 * Tests the camera list for two accounts: a parent and a teacher. Before each test it resets the
 * app singletons, logs out, and moves the class camera's open hours to half a day from now. Each
 * test logs in and waits for the rights to arrive. It then opens the class tab, taps that
 * account's camera tile, and builds the list screen from the started intent. Tapping a row either
 * shows a toast or starts the player, and the helper returns that player intent or null.
 */
package com.norvonix.yahei.activity.school;

import static com.norvonix.yahei.activity.school.Session.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.norvonix.yahei.R;
import com.norvonix.yahei.activity.ListOnlineVideoActivity;
import com.norvonix.yahei.activity.MainActivity;
import com.norvonix.yahei.config.AppRightUtil;
import com.norvonix.yahei.model.OlVideoItem;
import com.norvonix.yahei.testutil.ServerRule;
import com.videogo.ui.realplay.EZRealPlayActivity;

import java.time.LocalTime;
import java.util.List;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/**
 * L1: the school's cameras, reached from the class tab right after login with the rights the app
 * fetches then; opened within their hours for parents, any time for staff.
 */
@RunWith(RobolectricTestRunner.class)
public class OnlineVideoTest {
	@Rule
	public ServerRule server = new ServerRule();

	@Before
	public void loggedOut() throws Exception {
		Session.reset();
		com.norvonix.yahei.activity.start.Session.logOut();
		// The gate camera is open all day; the class camera only half a day away from now.
		int away = (LocalTime.now().getHour() + 12) % 24;
		server.store().find("camera", "videoname", "大一班教室").get(0).put("config", String.format("%02d:00-%02d:30", away, away));
	}

	/** Logs in, opens the class tab once the rights have arrived, taps its camera tile and waits for the list. */
	private ListView camerasFromClassTab(String account, String password, int tile) throws Exception {
		MainActivity main = com.norvonix.yahei.activity.start.Session.main(account, password).get();
		// Staff get school rights and parents get the student online-video flag. Either one
		// arriving means the tile can be decided.
		idleUntil(() -> !AppRightUtil.getSchoolRight().isEmpty() || AppRightUtil.getStudentRight().online_video);
		com.norvonix.yahei.activity.start.Session.tab(main, 1);
		assertEquals(View.VISIBLE, main.findViewById(tile).getVisibility());
		main.findViewById(tile).performClick();
		// The tile starts the list screen on the application context, so the intent is read from
		// the application's shadow.
		Intent opened = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		ListView list = Robolectric.buildActivity(ListOnlineVideoActivity.class, opened).setup().get().findViewById(R.id.olvideo_list);
		// Both cameras must be listed before any row is tapped.
		idleUntil(() -> list.getAdapter().getCount() == 2);
		return list;
	}

	private Intent tapped(ListView list, int position) throws Exception {
		// Counting toasts first lets the wait below spot a new toast, even if its text matches an
		// earlier one.
		int toasts = ShadowToast.shownToastCount();
		list.performItemClick(null, position, position);
		idleUntil(() -> ShadowToast.shownToastCount() > toasts
				|| shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
		return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
	}

	@Test
	public void parentOpensAnOpenCameraAndIsToldAClosedOneIsClosed() throws Exception {
		ListView list = camerasFromClassTab("13900000001", "parent2024", R.id.stu_video_layout);
		// Row 1 is the class camera, closed right now, so no player starts and a toast explains
		// why.
		assertNull(tapped(list, 1));
		assertEquals("当前时段不开放在线视频", ShadowToast.getTextOfLatestToast());

		Intent player = tapped(list, 0);
		assertEquals(EZRealPlayActivity.class.getName(), player.getComponent().getClassName());
		@SuppressWarnings("unchecked")
		List<OlVideoItem> open = (List<OlVideoItem>) player.getSerializableExtra("list");
		// The player gets only the cameras open now: the gate camera alone, at position 0.
		assertEquals(1, open.size());
		assertEquals("幼儿园大门", open.get(0).getVideoName());
		assertEquals(0, player.getIntExtra("position", -1));
	}

	@Test
	public void teacherSeesTheTileAfterLoginAndWatchesAnyCameraAtAnyTime() throws Exception {
		// For the teacher, tapping row 1 opens the closed class camera anyway. The player receives
		// both cameras, positioned at 1.
		Intent player = tapped(camerasFromClassTab("13800000002", "teach2024", R.id.ol_video_layout), 1);
		assertEquals(1, player.getIntExtra("position", -1));
		assertEquals(2, ((List<?>) player.getSerializableExtra("list")).size());
	}
}
