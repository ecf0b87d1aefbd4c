package com.norvonix.yahei.activity.school;

import static com.norvonix.yahei.activity.school.Session.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import com.norvonix.yahei.R;
import com.norvonix.yahei.activity.ListOnlineVideoActivity;
import com.norvonix.yahei.model.OlVideoItem;
import com.norvonix.yahei.testutil.ServerRule;
import com.videogo.ui.realplay.EZRealPlayActivity;

import java.time.LocalTime;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

/** L1: the school's cameras, opened within their hours for parents, any time for staff. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class OnlineVideoTest {
	@Rule
	public ServerRule server = new ServerRule();

	/** The gate camera open all day; the class camera open only half a day away from now. */
	private void setHours() throws Exception {
		int away = (LocalTime.now().getHour() + 12) % 24;
		server.store().find("camera", "videoname", "幼儿园大门").get(0).put("config", "00:00-23:59");
		server.store().find("camera", "videoname", "大一班教室").get(0).put("config", String.format("%02d:00-%02d:30", away, away));
	}

	private ListView open(ListOnlineVideoActivity cameras) throws Exception {
		ListView list = cameras.findViewById(R.id.olvideo_list);
		idleUntil(() -> list.getAdapter().getCount() == 2);
		return list;
	}

	@Test
	public void parentOpensAnOpenCameraWithTheOpenOnes() throws Exception {
		setHours();
		Session.login("13900000001", "parent2024");
		ListOnlineVideoActivity cameras = Robolectric.buildActivity(ListOnlineVideoActivity.class).setup().get();
		ListView list = open(cameras);
		TextView hours = list.getAdapter().getView(0, null, list).findViewById(R.id.olvideo_config);
		assertEquals("00:00-23:59", hours.getText().toString());

		list.performItemClick(null, 0, 0);
		idleUntil(() -> shadowOf(cameras).peekNextStartedActivity() != null);
		Intent player = shadowOf(cameras).getNextStartedActivity();
		assertEquals(EZRealPlayActivity.class.getName(), player.getComponent().getClassName());
		@SuppressWarnings("unchecked")
		List<OlVideoItem> open = (List<OlVideoItem>) player.getSerializableExtra("list");
		assertEquals(1, open.size());
		assertEquals("幼儿园大门", open.get(0).getVideoName());
		assertEquals(0, player.getIntExtra("position", -1));
	}

	@Test
	public void parentIsToldAClosedCameraIsClosed() throws Exception {
		setHours();
		Session.login("13900000001", "parent2024");
		ListOnlineVideoActivity cameras = Robolectric.buildActivity(ListOnlineVideoActivity.class).setup().get();
		open(cameras).performItemClick(null, 1, 1);
		idleUntil(() -> ShadowToast.getTextOfLatestToast() != null);
		assertEquals("当前时段不开放在线视频", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(cameras).getNextStartedActivity());
	}

	@Test
	public void teacherWatchesAnyCameraOfTheClassAtAnyTime() throws Exception {
		setHours();
		Session.login("13800000002", "teach2024");
		ListOnlineVideoActivity cameras = Robolectric.buildActivity(ListOnlineVideoActivity.class).setup().get();
		open(cameras).performItemClick(null, 1, 1);
		Intent player = shadowOf(cameras).getNextStartedActivity();
		assertEquals(1, player.getIntExtra("position", -1));
		assertEquals(2, ((List<?>) player.getSerializableExtra("list")).size());
	}
}
