/*
 * Robolectric tests of the settings flows against a ServerRule server: feedback, clearing the
 * cache, logout, switching class or child, and deleting a post. Most tests seed a session from the
 * store with testutil Session.login. Tests that need the main screen instead call
 * start.Session.logOut and then start.Session.main with a phone number and password. Results are
 * checked in three places: the server store, the objects ShareUtil keeps, or the IM manager's
 * login user.
 */
package com.norvonix.yahei.activity.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.norvonix.yahei.R;
import com.norvonix.yahei.activity.ActivityDeleteConfirmActivity;
import com.norvonix.yahei.activity.ActivitySettingLastExitActivity;
import com.norvonix.yahei.activity.ActivitySwitchClassActivity;
import com.norvonix.yahei.activity.ActivitySwitchStudentActivity;
import com.norvonix.yahei.activity.DetailSettingFeedActivity;
import com.norvonix.yahei.activity.ListHomeWorkActivity;
import com.norvonix.yahei.activity.MainActivity;
import com.norvonix.yahei.testutil.Session;
import com.norvonix.yahei.common.file.FileUtil;
import com.norvonix.yahei.common.util.ShareUtil;
import com.norvonix.yahei.model.ClassItem;
import com.norvonix.yahei.model.User;
import com.norvonix.yahei.server.Store;
import com.norvonix.yahei.testutil.ServerRule;
import com.tencent.TIMManager;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** U6 feedback, U7 logout, U8 switching class or child, U9 deleting a school-feed post. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {
	/**
	 * Each test gets its own server, which it seeds and inspects through server.store().
	 */
	@Rule
	public ServerRule server = new ServerRule();

	@Test
	public void feedbackIsStoredAndNeedsContent() throws Exception {
		Session.login(server.store(), 201, 301);
		DetailSettingFeedActivity feed = Robolectric.buildActivity(DetailSettingFeedActivity.class).setup().get();
		// The empty-content check happens before any request, so its toast is asserted without
		// waiting.
		feed.findViewById(R.id.submit).performClick();
		assertEquals("内容不能为空", ShadowToast.getTextOfLatestToast());
		((EditText) feed.findViewById(R.id.feed_content_value)).setText("希望多发照片");
		feed.findViewById(R.id.submit).performClick();
		Session.await(feed::isFinishing);
		// Takes the first feedback row for account 201; the test has stored only this one.
		JSONObject stored = server.store().find("feedback", "account_id", 201).get(0);
		assertEquals("希望多发照片", stored.getString("content"));
	}

	@Test
	public void cacheIsClearedWhileTheIndicatorShows() throws Exception {
		// Logs out first so that main(...) starts from no saved session.
		com.norvonix.yahei.activity.start.Session.logOut();
		MainActivity main = com.norvonix.yahei.activity.start.Session.main("13900000001", "parent2024").get();
		// The cache-size text and the clear button are on tab index 4.
		com.norvonix.yahei.activity.start.Session.tab(main, 4);
		// Writes a 1 KB file under the cache directory so that clearing has something to delete.
		File cached = new File(FileUtil.getCachDir(main), "image/1.jpg");
		cached.getParentFile().mkdirs();
		Files.write(cached.toPath(), new byte[1024]);
		main.findViewById(R.id.clear_layout).performClick();
		View progress = main.findViewById(R.id.progress_school_fragment);
		// Checked right after the click, before clearing ends, so the indicator must already be
		// showing while the work runs.
		assertEquals(View.VISIBLE, progress.getVisibility());
		TextView size = main.findViewById(R.id.text_cache_size);
		// Clearing finishes asynchronously; the size text turning to (0MB) is the signal that it
		// is done.
		Session.await(() -> "(0MB)".contentEquals(size.getText()));
		// Four results are compared in one string: the size text, the hidden indicator, the
		// success toast, and the file being gone.
		assertEquals("(0MB)|" + View.GONE + "|缓存清理成功|false",
				size.getText() + "|" + progress.getVisibility() + "|" + ShadowToast.getTextOfLatestToast() + "|" + cached.exists());
	}

	@Test
	public void logoutClearsPasswordSchoolAndIm() throws Exception {
		Session.login(server.store(), 102, 11);
		// The exit screen shows its confirmation dialog as soon as it is set up, so the dialog is
		// taken from ShadowDialog.
		ActivitySettingLastExitActivity exit = Robolectric.buildActivity(ActivitySettingLastExitActivity.class).setup().get();
		ArrayList<View> ok = new ArrayList<>();
		// The confirm button is found by its text 确定 inside the dialog's window.
		ShadowDialog.getLatestDialog().getWindow().getDecorView().findViewsWithText(ok, "确定", View.FIND_VIEWS_WITH_TEXT);
		ok.get(0).performClick();
		// Logging out of IM happens asynchronously, so the assertions wait until no IM user
		// remains.
		Session.await(() -> TIMManager.getInstance().getLoginUser() == null);
		assertTrue(exit.isFinishing());
		assertNull(ShareUtil.getInstance().getObject("school"));
		// The user info is kept, but its password is set to the empty string.
		assertEquals("", ((User) ShareUtil.getInstance().getObject("userinfo")).password);
		assertNull(TIMManager.getInstance().getLoginUser());
	}

	@Test
	public void teacherSwitchesClass() throws Exception {
		Session.login(server.store(), 102, 11);
		// The "class" extra makes the switch screen list classes.
		Intent opened = new Intent(RuntimeEnvironment.getApplication(), ActivitySwitchClassActivity.class).putExtra("type", "class");
		ActivitySwitchClassActivity classes = Robolectric.buildActivity(ActivitySwitchClassActivity.class, opened).setup().get();
		ListView list = classes.findViewById(R.id.switch_listview);
		Session.await(() -> list.getAdapter() != null);
		// Teacher 102 has two classes in the seed data; row 1 is class 12.
		assertEquals(2, list.getAdapter().getCount());
		shadowOf(list).performItemClick(1);
		// Picking a row sets it as the screen's result, without any further request being checked.
		assertEquals(12, ((ClassItem) shadowOf(classes).getResultIntent().getSerializableExtra("class")).class_id);
	}

	@Test
	public void parentSwitchesChildFromTheChildTab() throws Exception {
		// Adds a homework item for class 12, so after switching to the child in that class the
		// homework list has exactly one row.
		server.store().add("homework", new JSONObject().put("class_id", 12).put("account_id", 103).put("title", "画一个太阳")
				.put("content", "用蜡笔画。").put("publish_time", "2026-12-15 16:00:00").put("picture_ids", new JSONArray())
				.put("confirmed", new JSONArray()));
		com.norvonix.yahei.activity.start.Session.logOut();
		MainActivity main = com.norvonix.yahei.activity.start.Session.main("13900000001", "parent2024").get();
		// Logging in must not start any other screen on its own.
		assertNull(shadowOf(main).getNextStartedActivity());
		// Tab index 1 holds the child tab with the switch button.
		com.norvonix.yahei.activity.start.Session.tab(main, 1);
		main.findViewById(R.id.public_change).performClick();
		Intent opened = shadowOf(main).getNextStartedActivity();
		ActivitySwitchStudentActivity children = Robolectric.buildActivity(ActivitySwitchStudentActivity.class, opened).setup().get();
		ListView kids = children.findViewById(R.id.switch_listview);
		Session.await(() -> kids.getAdapter() != null);
		shadowOf(kids).performItemClick(1);
		// Hands the picker's result back to the main screen, as the system would when the picker
		// closes.
		shadowOf(main).receiveResult(opened, shadowOf(children).getResultCode(), shadowOf(children).getResultIntent());
		TextView title = main.findViewById(R.id.public_head_title);
		Session.await(() -> "小一班".contentEquals(title.getText()));
		assertEquals("小一班|陈小红", title.getText() + "|" + ((TextView) main.findViewById(R.id.baby_name)).getText());
		// The second child, 302, is now the saved default target.
		assertEquals(302, ((User) ShareUtil.getInstance().getObject("userinfo")).default_target_id);

		main.findViewById(R.id.stu_homework_layout).performClick();
		ListHomeWorkActivity homework = Robolectric.buildActivity(ListHomeWorkActivity.class, shadowOf(main).getNextStartedActivity())
				.setup().get();
		ListView rows = homework.findViewById(R.id.homework_dynamic_list);
		// Header and footer views are excluded, so the wait ends only once a real data row exists.
		Session.await(() -> rows.getCount() > rows.getHeaderViewsCount() + rows.getFooterViewsCount());
		assertEquals(1, rows.getCount() - rows.getHeaderViewsCount() - rows.getFooterViewsCount());
		// Builds the view for the first data position, which comes right after the headers.
		View row = rows.getAdapter().getView(rows.getHeaderViewsCount(), null, rows);
		assertEquals("画一个太阳", ((TextView) row.findViewById(R.id.announce_title)).getText().toString());
	}

	@Test
	public void confirmedPostLeavesTheServer() throws Exception {
		Store store = server.store();
		Session.login(store, 101, 11);
		// add returns the stored object, including the post_id the store assigned to it.
		long id = store.add("post", new JSONObject().put("school_id", 1).put("content", "运动会")).getLong("post_id");
		// The screen is given this id and type; the test only checks that the post row disappears
		// from the store.
		Intent opened = new Intent(RuntimeEnvironment.getApplication(), ActivityDeleteConfirmActivity.class)
				.putExtra("business_id", id).putExtra("business_type", 10014);
		ActivityDeleteConfirmActivity confirm = Robolectric.buildActivity(ActivityDeleteConfirmActivity.class, opened).setup().get();
		// The delete runs asynchronously, so the test waits until the post is gone.
		confirm.findViewById(R.id.btn_apply).performClick();
		Session.await(() -> store.get("post", id) == null);
		assertNull(store.get("post", id));
	}
}
