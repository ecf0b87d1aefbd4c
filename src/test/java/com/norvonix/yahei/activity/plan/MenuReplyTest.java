/*
 * Exercises menu replies and 趣味家园 video posts against the ServerRule store. Each test logs in with
 * Session.login by account and class before it builds a screen. RecordActivity and
 * NewRecordActivity are built from the intents their openers would give, filled in, and published
 * with public_head_in. Results are checked in the store's cook_reply and post tables. Pickers,
 * camera, recorder and trimmer are driven by building each started screen and feeding its result
 * back with receiveResult.
 */
package com.norvonix.yahei.activity.plan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.MediaFormat;
import android.net.Uri;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.norvonix.yahei.R;
import com.norvonix.yahei.activity.ActivityVideoTrimmer;
import com.norvonix.yahei.activity.DetailCookActivity;
import com.norvonix.yahei.activity.NewRecordActivity;
import com.norvonix.yahei.activity.RecordActivity;
import com.norvonix.yahei.activity.video.VideoRecordActivity;
import com.norvonix.yahei.manager.UserDataManager;
import com.norvonix.yahei.testutil.ServerRule;
import com.norvonix.yahei.testutil.Session;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import me.iwf.photopicker.PhotoPicker;

import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaExtractor;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

/** P4 staff reply to a menu: through RecordActivity as DetailCookActivity's button opens it, and NewRecordActivity; the menu shows the replies and deletes one's own. NewRecordActivity posts a recorded or picked video with its cover. */
@RunWith(RobolectricTestRunner.class)
public class MenuReplyTest {
	@Rule
	public ServerRule server = new ServerRule();

	/** The menu reply screen as DetailCookActivity opens it, with a text and one photo picked. */
	private RecordActivity replyWithAPhoto(long cookId) throws Exception {
		// These extras match what DetailCookActivity puts on the intent for its reply button,
		// aimed at the given menu.
		Intent intent = new Intent().putExtra("businessid", cookId).putExtra("businesstype", 6).putExtra("islatest", true)
				.putExtra("operationtype", 10002);
		RecordActivity record = Robolectric.buildActivity(RecordActivity.class, intent).setup().get();
		((EditText) record.findViewById(R.id.edittext_record)).setText("孩子们都爱吃");
		// An 8 by 8 JPEG in the cache is enough to upload as the reply's photo.
		File photo = new File(RuntimeEnvironment.getApplication().getCacheDir(), "dish.jpg");
		try (FileOutputStream out = new FileOutputStream(photo)) {
			Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
		}
		// choosePhoto starts the picker for a result. Feeding back a KEY_SELECTED_PHOTOS list
		// attaches the file without the picker screen ever running.
		record.choosePhoto();
		Intent picker = shadowOf(record).getNextStartedActivityForResult().intent;
		shadowOf(record).receiveResult(picker, Activity.RESULT_OK,
				new Intent().putStringArrayListExtra(PhotoPicker.KEY_SELECTED_PHOTOS, new ArrayList<>(List.of(photo.getPath()))));
		// The screen comes back with its text and photo ready, not yet published.
		return record;
	}

	@Test
	public void teacherRepliesToTheMenuWithAPhoto() throws Exception {
		Session.login(server.store(), 102, 11);
		// The menu comes from the store's seeded data, and the first cook row gives its id.
		long cookId = server.store().all("cook").get(0).getLong("cook_id");
		RecordActivity record = replyWithAPhoto(cookId);
		record.findViewById(R.id.public_head_in).performClick();
		// Publishing runs asynchronously, so the test waits for the screen to finish before
		// reading its result code.
		Session.await(record::isFinishing);

		assertEquals(Activity.RESULT_OK, shadowOf(record).getResultCode());
		JSONObject reply = server.store().find("cook_reply", "cook_id", cookId).get(0);
		assertEquals("孩子们都爱吃", reply.getString("content"));
		assertEquals(102, reply.getLong("account_id"));
		// res_ids holds the uploaded file's id as a string, and the store must be able to find
		// that file.
		assertTrue(server.store().file(Long.parseLong(reply.getString("res_ids"))) != null);
	}

	@Test
	public void eachFailedPublishIsShown() throws Exception {
		Session.login(server.store(), 102, 11);
		RecordActivity record = replyWithAPhoto(server.store().all("cook").get(0).getLong("cook_id"));
		// The server stops only after the screen is built and the photo attached, so only the
		// publish step meets the failure.
		server.stop();
		for (int tries = 1; tries <= 2; tries++) {
			// The lambda needs an effectively final copy of the loop counter.
			final int shown = tries;
			record.findViewById(R.id.public_head_in).performClick();
			// Each tap must add exactly one toast: one after the first try and two after the
			// second, so a retry after a failure is not blocked.
			Session.await(() -> ShadowToast.shownToastCount() == shown);
			assertEquals("图片上传失败", ShadowToast.getTextOfLatestToast());
			// The progress bar is hidden again after each failure, which leaves the screen ready
			// for another try.
			assertEquals(View.GONE, record.findViewById(R.id.progress_record_create).getVisibility());
		}
	}

	@Test
	public void teacherOpensTheMenuWithRepliesAndDeletesHers() throws Exception {
		Session.login(server.store(), 102, 11);
		long cookId = server.store().all("cook").get(0).getLong("cook_id");
		// A reply from another account, which must survive the deletion.
		server.store().add("cook_reply", new JSONObject().put("cook_id", cookId).put("account_id", 101).put("content", "园长的话")
				.put("res_ids", "").put("reply_time", "2026-12-14 12:00:00"));
		// The logged-in account's own reply; its id is kept to check later that it was removed.
		long mine = server.store().add("cook_reply", new JSONObject().put("cook_id", cookId).put("account_id", 102)
				.put("content", "孩子们都爱吃").put("res_ids", "").put("reply_time", "2026-12-14 12:30:00")).getLong("cook_reply_id");
		Intent intent = new Intent().putExtra("type", 6).putExtra("role", 4).putExtra("islatest", true);
		DetailCookActivity menu = Robolectric.buildActivity(DetailCookActivity.class, intent).setup().get();
		ListView replies = menu.findViewById(R.id.detail_cook_list);
		// Rows appear only after the server replies, so the wait is for the own reply's text.
		Session.await(() -> PlanHistoryTest.text(replies).contains("孩子们都爱吃"));
		assertTrue(PlanHistoryTest.text(replies).contains("园长的话"));

		View delete = null;
		// Only the own reply's row should show a visible delete button. The loop keeps the last
		// visible one among the rows that have been laid out.
		for (int i = 0; i < replies.getChildCount(); i++) {
			View row = replies.getChildAt(i).findViewById(R.id.cookview_delete);
			if (row != null && row.getVisibility() == View.VISIBLE) {
				delete = row;
			}
		}
		delete.performClick();
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Deleting asks for confirmation first; after the positive button the list reloads without
		// the own reply.
		Session.await(() -> !PlanHistoryTest.text(replies).contains("孩子们都爱吃"));
		assertTrue(PlanHistoryTest.text(replies).contains("园长的话"));
		// The row is gone from the store and the other reply stays, which leaves one reply for
		// this menu.
		assertEquals(null, server.store().get("cook_reply", mine));
		assertEquals(1, server.store().find("cook_reply", "cook_id", cookId).size());
	}

	@Test
	public void textReplyThroughNewRecord() throws Exception {
		Session.login(server.store(), 101, 11);
		long cookId = server.store().all("cook").get(0).getLong("cook_id");
		Intent intent = new Intent().putExtra("businessid", cookId).putExtra("businesstype", 6);
		NewRecordActivity record = Robolectric.buildActivity(NewRecordActivity.class, intent).setup().get();
		// Publishing with empty text only shows toast_show_notnull and sends nothing.
		record.findViewById(R.id.public_head_in).performClick();
		assertEquals(RuntimeEnvironment.getApplication().getString(R.string.toast_show_notnull), ShadowToast.getTextOfLatestToast());

		((EditText) record.findViewById(R.id.edittext_record)).setText("下周加一道水果");
		record.findViewById(R.id.public_head_in).performClick();
		Session.await(record::isFinishing);
		JSONObject reply = server.store().find("cook_reply", "cook_id", cookId).get(0);
		assertEquals("下周加一道水果", reply.getString("content"));
		assertEquals(101, reply.getLong("account_id"));
	}

	@Test
	public void replyToAnUnknownMenuIsRefused() throws Exception {
		Session.login(server.store(), 101, 11);
		// The store holds no menu with this id. The test expects the reply to be refused: the
		// screen shows publish_failed and no cook_reply row is added.
		Intent intent = new Intent().putExtra("businessid", 999L).putExtra("businesstype", 6);
		NewRecordActivity record = Robolectric.buildActivity(NewRecordActivity.class, intent).setup().get();
		((EditText) record.findViewById(R.id.edittext_record)).setText("下周加一道水果");
		record.findViewById(R.id.public_head_in).performClick();
		Session.await(() -> ShadowToast.shownToastCount() > 0);
		assertEquals(RuntimeEnvironment.getApplication().getString(R.string.publish_failed), ShadowToast.getTextOfLatestToast());
		assertTrue(server.store().all("cook_reply").isEmpty());
	}

	/** NewRecordActivity for the school's 趣味家园, with the intent MainPubSchoolActivity gives its composer. */
	static NewRecordActivity funRecord(String text) {
		// The school is read from UserDataManager, so a login must come first.
		Intent intent = new Intent().putExtra("businessid", UserDataManager.getInstance().getSchool().school_id)
				.putExtra("businesstype", 10014).putExtra("role", 2).putExtra("operation", 0);
		NewRecordActivity record = Robolectric.buildActivity(NewRecordActivity.class, intent).setup().get();
		((EditText) record.findViewById(R.id.edittext_record)).setText(text);
		return record;
	}

	/** Publishes and checks that the post carries the video's bytes and a cover. */
	static void assertPostedVideo(ServerRule server, NewRecordActivity record, String text, String bytes) throws Exception {
		// The video layout is visible only when a video is attached.
		assertEquals(View.VISIBLE, record.findViewById(R.id.record_video_layout).getVisibility());
		record.findViewById(R.id.public_head_in).performClick();
		Session.await(record::isFinishing);
		JSONObject post = server.store().find("post", "content", text).get(0);
		// A video post is expected to be type 7, with exactly one picture URL as its cover.
		assertEquals(7, post.getInt("type"));
		assertEquals(1, post.getJSONArray("picture_urls").length());
		String video = post.getJSONArray("video_urls").getString(0);
		// The regex keeps the digits between the last slash and the extension. A URL ending in
		// /42.mp4 gives 42, the id of the stored file whose bytes must match.
		assertEquals(bytes, new String(server.store().file(Long.parseLong(video.replaceAll(".*/(\\d+)\\.\\w+$", "$1")))));
	}

	@Test
	public void recordedVideoThroughNewRecordIsPostedWithItsCover() throws Exception {
		Session.login(server.store(), 102, 11);
		NewRecordActivity record = funRecord("做游戏");
		record.findViewById(R.id.btn_record_video).performClick();
		// The record button opens VideoRecordActivity, which in turn starts the camera for a
		// result.
		Intent toRecorder = shadowOf(record).getNextStartedActivityForResult().intent;
		VideoRecordActivity recorder = Robolectric.buildActivity(VideoRecordActivity.class, toRecorder).setup().get();
		Intent camera = shadowOf(recorder).getNextStartedActivityForResult().intent;
		Uri taken = Uri.parse("content://media/external/video/media/7");
		// Registering a stream for the content URI makes reads of it return these bytes, so the
		// posted video can be compared with them.
		shadowOf(RuntimeEnvironment.getApplication().getContentResolver()).registerInputStream(taken, new ByteArrayInputStream("mp4 bytes".getBytes()));
		shadowOf(recorder).receiveResult(camera, Activity.RESULT_OK, new Intent().setData(taken));
		// The recorder's result is then passed up to the composer, innermost screen first.
		shadowOf(record).receiveResult(toRecorder, shadowOf(recorder).getResultCode(), shadowOf(recorder).getResultIntent());
		assertPostedVideo(server, record, "做游戏", "mp4 bytes");
	}

	@Test
	public void pickedVideoThroughNewRecordIsTrimmedAndPosted() throws Exception {
		Session.login(server.store(), 102, 11);
		NewRecordActivity record = funRecord("跳绳");
		File picked = new File(RuntimeEnvironment.getApplication().getCacheDir(), "picked.mp4");
		Files.write(picked.toPath(), "picked mp4".getBytes());
		// the device's decoder would find this track in the file
		ShadowMediaExtractor.addTrack(DataSource.toDataSource(picked.getPath()), MediaFormat.createVideoFormat("video/avc", 8, 8), "picked mp4".getBytes());
		record.findViewById(R.id.btn_view_video).performClick();
		Intent picker = shadowOf(record).getNextStartedActivityForResult().intent;
		// The picked video comes back as a file URI, and the composer then starts
		// ActivityVideoTrimmer instead of attaching it directly.
		shadowOf(record).receiveResult(picker, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
		Intent toTrimmer = shadowOf(record).getNextStartedActivityForResult().intent;
		ActivityVideoTrimmer trimmer = Robolectric.buildActivity(ActivityVideoTrimmer.class, toTrimmer).setup().get();
		ArrayList<View> ok = new ArrayList<>();
		// The trimmer's confirm view is found by its text, the platform's OK string.
		trimmer.getWindow().getDecorView().findViewsWithText(ok, trimmer.getString(android.R.string.ok), View.FIND_VIEWS_WITH_TEXT);
		ok.get(0).performClick();
		// Trimming finishes asynchronously. Its result is then passed back to the composer, and
		// the posted bytes must equal the picked file's.
		Session.await(trimmer::isFinishing);
		shadowOf(record).receiveResult(toTrimmer, shadowOf(trimmer).getResultCode(), shadowOf(trimmer).getResultIntent());
		assertPostedVideo(server, record, "跳绳", "picked mp4");
	}
}
