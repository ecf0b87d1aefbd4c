/*
 * Runs the composing screens end to end against ServerRule's server. A test logs in and opens
 * RecordActivity or OutRecordActivity, either directly with the extras its caller sends or by
 * tapping through MainActivity and the teacher menu. It fills the text, answers the photo picker,
 * recorder, chooser or trimmer by hand, taps public_head_in and waits for the screen to finish.
 * Each screen is built separately with Robolectric, so the test takes every started Intent from a
 * shadow and feeds receiveResult with the other screen's result code and Intent. The stored post
 * is then checked for type, refs, author and media URL counts, and uploaded bytes are read back by
 * file id.
 */
package com.norvonix.yahei.activity.space;

import static com.norvonix.yahei.activity.start.Session.logOut;
import static com.norvonix.yahei.activity.start.Session.main;
import static com.norvonix.yahei.activity.start.Session.tab;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.MediaFormat;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.widget.EditText;
import android.widget.VideoView;

import com.norvonix.yahei.R;
import com.norvonix.yahei.activity.ActivityTeaMeSubmenuActivity;
import com.norvonix.yahei.activity.ActivityVideoTrimmer;
import com.norvonix.yahei.activity.ClassSpaceActivity;
import com.norvonix.yahei.activity.MainActivity;
import com.norvonix.yahei.activity.OutRecordActivity;
import com.norvonix.yahei.activity.RecordActivity;
import com.norvonix.yahei.activity.video.VideoActivity;
import com.norvonix.yahei.activity.video.VideoRecordActivity;
import com.norvonix.yahei.testutil.ServerRule;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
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
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaExtractor;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

/** S1 a post to the class space (photos, a recorded video with a cover even where no frame reads, or a picked and trimmed one), S2 photos to children's albums, S5 playing a video. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = SpacePublishTest.FrameThumbnails.class)
public class SpacePublishTest {
	/**
	 * A new ServerRule is built for each test instance; the stored posts and files are read
	 * through it.
	 */
	@Rule
	public ServerRule server = new ServerRule();

	/** The JVM has no video decoder: every video gives a small cover frame. */
	@Implements(ThumbnailUtils.class)
	public static class FrameThumbnails {
		@Implementation
		protected static Bitmap createVideoThumbnail(String path, int kind) {
			return Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888);
		}
	}

	/** A recording the phone reads no frame from. */
	@Implements(ThumbnailUtils.class)
	public static class NoFrame {
		@Implementation
		protected static Bitmap createVideoThumbnail(String path, int kind) {
			return null;
		}
	}

	/** A small JPEG photo on the device. */
	static String photo() throws Exception {
		// The name is the current nanoTime, so successive calls get different names, and a post
		// with two photos has two distinct paths.
		File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), System.nanoTime() + ".jpg");
		try (FileOutputStream out = new FileOutputStream(file)) {
			// Compressing an 8 by 8 bitmap at quality 90 gives a small but real JPEG file for the
			// upload to read.
			Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
		}
		return file.getAbsolutePath();
	}

	/** Answers the photo picker the screen opened with the photos. */
	static void pick(Activity screen, String... photos) {
		// Must run after the screen has started the picker. The next for-result Intent is taken as
		// the picker's, and RESULT_OK comes back with the paths under
		// PhotoPicker.KEY_SELECTED_PHOTOS.
		Intent picker = shadowOf(screen).getNextStartedActivityForResult().intent;
		Intent data = new Intent().putStringArrayListExtra(PhotoPicker.KEY_SELECTED_PHOTOS, new ArrayList<>(List.of(photos)));
		shadowOf(screen).receiveResult(picker, Activity.RESULT_OK, data);
	}

	/** RecordActivity as ClassSpaceActivity opens it for a teacher. */
	static RecordActivity classSpaceRecord() {
		// businessid goes in as a long, 11L; the posts sent from this screen are expected to land
		// with refs [11] and type 2.
		Intent intent = new Intent().putExtra("businessid", 11L).putExtra("businesstype", 7).putExtra("role", 2);
		return Robolectric.buildActivity(RecordActivity.class, intent).setup().get();
	}

	/**
	 * The text and two photos are published. The post must carry type 2, refs [11], two picture
	 * URLs and the teacher's account_id 102, and the screen ends with RESULT_OK.
	 */
	@Test
	public void teacherPostsTextAndPhotosToTheClassSpace() throws Exception {
		Session.login("13800000002", "teach2024");
		RecordActivity record = classSpaceRecord();
		((EditText) record.findViewById(R.id.edittext_record)).setText("春游啦");
		record.choosePhoto();
		pick(record, photo(), photo());
		record.findViewById(R.id.public_head_in).performClick();
		Session.idleUntil(record::isFinishing);
		assertEquals(Activity.RESULT_OK, shadowOf(record).getResultCode());
		JSONObject post = server.store().find("post", "content", "春游啦").get(0);
		assertEquals(2, post.getInt("type"));
		assertEquals(11, post.getJSONArray("refs").getLong(0));
		assertEquals(2, post.getJSONArray("picture_urls").length());
		assertEquals(102, post.getLong("account_id"));
	}

	/**
	 * The recording passes through three screens. RecordActivity starts VideoRecordActivity, which
	 * starts the camera with ACTION_VIDEO_CAPTURE and a 90 second limit. The camera's answer is a
	 * content Uri whose bytes the test registers with the content resolver.
	 */
	@Test
	public void teacherRecordsAVideoPostsItAndItPlays() throws Exception {
		Session.login("13800000002", "teach2024");
		RecordActivity record = classSpaceRecord();
		((EditText) record.findViewById(R.id.edittext_record)).setText("做游戏");
		record.takeVideo();
		Intent toRecorder = shadowOf(record).getNextStartedActivityForResult().intent;
		VideoRecordActivity recorder = Robolectric.buildActivity(VideoRecordActivity.class, toRecorder).setup().get();
		Intent camera = shadowOf(recorder).getNextStartedActivityForResult().intent;
		assertEquals(MediaStore.ACTION_VIDEO_CAPTURE, camera.getAction());
		assertEquals(90, camera.getIntExtra(MediaStore.EXTRA_DURATION_LIMIT, 0));
		Uri taken = Uri.parse("content://media/external/video/media/7");
		shadowOf(RuntimeEnvironment.getApplication().getContentResolver()).registerInputStream(taken,
				new ByteArrayInputStream("mp4 bytes".getBytes()));
		shadowOf(recorder).receiveResult(camera, Activity.RESULT_OK, new Intent().setData(taken));
		// The recorder finishes as soon as the camera answers. Its result Intent names the cover
		// file in pic_path and the video in video_path.
		assertTrue(recorder.isFinishing());
		Intent result = shadowOf(recorder).getResultIntent();
		assertTrue(new File(result.getStringExtra("pic_path")).exists());
		// Passed back by hand, since the two screens were built separately.
		shadowOf(record).receiveResult(toRecorder, shadowOf(recorder).getResultCode(), result);

		record.findViewById(R.id.record_video_layout).performClick();
		Intent play = shadowOf(record).getNextStartedActivity();
		assertEquals("file://" + result.getStringExtra("video_path"), play.getStringExtra("url"));
		VideoActivity player = Robolectric.buildActivity(VideoActivity.class, play).setup().get();
		VideoView video = player.findViewById(R.id.video_view);
		// The VideoView shadow records the URI and play state; no video is decoded.
		assertEquals(play.getStringExtra("url"), shadowOf(video).getVideoURIString());
		assertTrue(video.isPlaying());

		record.findViewById(R.id.public_head_in).performClick();
		Session.idleUntil(record::isFinishing);
		JSONObject post = server.store().find("post", "content", "做游戏").get(0);
		// One video and one picture, the cover.
		assertEquals(1, post.getJSONArray("video_urls").length());
		assertEquals(1, post.getJSONArray("picture_urls").length());
		// The regex keeps the number before the extension at the end of the URL. For a URL ending
		// in /17.mp4 it leaves 17, the store's file id for the uploaded bytes.
		byte[] stored = server.store().file(Long.parseLong(post.getJSONArray("video_urls").getString(0).replaceAll(".*/(\\d+)\\.\\w+$", "$1")));
		assertEquals("mp4 bytes", new String(stored));
	}

	/**
	 * NoFrame is configured for this test, so its createVideoThumbnail returns null. The post must
	 * still go out with one video URL and one picture URL.
	 */
	@Test
	@Config(shadows = NoFrame.class)
	public void videoWithoutAFrameIsPostedWithAPlainCover() throws Exception {
		Session.login("13800000002", "teach2024");
		RecordActivity record = classSpaceRecord();
		((EditText) record.findViewById(R.id.edittext_record)).setText("唱歌");
		record.takeVideo();
		Intent toRecorder = shadowOf(record).getNextStartedActivityForResult().intent;
		VideoRecordActivity recorder = Robolectric.buildActivity(VideoRecordActivity.class, toRecorder).setup().get();
		Intent camera = shadowOf(recorder).getNextStartedActivityForResult().intent;
		Uri taken = Uri.parse("content://media/external/video/media/8");
		shadowOf(RuntimeEnvironment.getApplication().getContentResolver()).registerInputStream(taken,
				new ByteArrayInputStream("mp4 bytes".getBytes()));
		shadowOf(recorder).receiveResult(camera, Activity.RESULT_OK, new Intent().setData(taken));
		// The recorder's result is handed straight back, without the checks the previous test
		// makes.
		shadowOf(record).receiveResult(toRecorder, shadowOf(recorder).getResultCode(), shadowOf(recorder).getResultIntent());

		record.findViewById(R.id.public_head_in).performClick();
		Session.idleUntil(record::isFinishing);
		JSONObject post = server.store().find("post", "content", "唱歌").get(0);
		assertEquals(1, post.getJSONArray("video_urls").length());
		assertEquals(1, post.getJSONArray("picture_urls").length());
	}

	/**
	 * Reaches the composer the way a teacher does: tab 1 of MainActivity, its header button, then
	 * the class space entry of the teacher menu. Each next() takes the Intent the last tap
	 * started.
	 */
	@Test
	public void teacherPicksAndTrimsAVideoPostsItAndTheSpacePlaysIt() throws Exception {
		logOut();
		MainActivity main = main("13800000002", "teach2024").get();
		tab(main, 1);
		main.findViewById(R.id.public_head_in).performClick();
		Activity menu = Robolectric.buildActivity(ActivityTeaMeSubmenuActivity.class, next()).setup().get();
		menu.findViewById(R.id.layout_class_space).performClick();
		RecordActivity record = Robolectric.buildActivity(RecordActivity.class, next()).setup().get();
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.READ_EXTERNAL_STORAGE);
		((EditText) record.findViewById(R.id.edittext_record)).setText("跳绳");
		// These bytes are what the server is later expected to store for the video.
		File picked = new File(RuntimeEnvironment.getApplication().getCacheDir(), "picked.mp4");
		java.nio.file.Files.write(picked.toPath(), "picked mp4".getBytes());
		// the device's decoder would find this track in the file
		ShadowMediaExtractor.addTrack(DataSource.toDataSource(picked.getPath()), MediaFormat.createVideoFormat("video/avc", 8, 8),
				"picked mp4".getBytes());

		// A cancelled trim returns RESULT_CANCELED and leaves no video attached, so publishing is
		// stopped with toast_show_notnull even though the text is set.
		ActivityVideoTrimmer trimmer = trimmer(record, picked, android.R.string.cancel);
		assertEquals(Activity.RESULT_CANCELED, shadowOf(trimmer).getResultCode());
		assertEquals(View.GONE, record.findViewById(R.id.record_video_layout).getVisibility());
		record.findViewById(R.id.public_head_in).performClick();
		assertEquals(record.getString(R.string.toast_show_notnull), ShadowToast.getTextOfLatestToast());

		// The same file is chosen again through the full chooser path, and this time the trim is
		// confirmed.
		trimmer = trimmer(record, picked, android.R.string.ok);
		assertEquals(Activity.RESULT_OK, shadowOf(trimmer).getResultCode());
		assertEquals(View.VISIBLE, record.findViewById(R.id.record_video_layout).getVisibility());
		record.findViewById(R.id.public_head_in).performClick();
		Session.idleUntil(record::isFinishing);
		JSONObject post = server.store().find("post", "content", "跳绳").get(0);
		// refs is 11 here too, now reached through the menu rather than extras. The cover makes
		// the one picture URL, and the stored bytes equal the picked file's.
		assertEquals(11, post.getJSONArray("refs").getLong(0));
		assertEquals(1, post.getJSONArray("picture_urls").length());
		String video = post.getJSONArray("video_urls").getString(0);
		assertEquals("picked mp4", new String(server.store().file(Long.parseLong(video.replaceAll(".*/(\\d+)\\.\\w+$", "$1")))));

		// The class space lists the new post first, and its video button starts a player with the
		// very URL the post stored.
		main.findViewById(R.id.class_space_layout).performClick();
		ClassSpaceActivity space = Robolectric.buildActivity(ClassSpaceActivity.class, next()).setup().get();
		Session.idleUntil(() -> !SpaceBrowseTest.rows(space, R.id.listview_class_show).isEmpty());
		View row = SpaceBrowseTest.rows(space, R.id.listview_class_show).get(0);
		assertEquals("跳绳", SpaceBrowseTest.text(row, R.id.item_babyshow_title));
		row.findViewById(R.id.item_video_button).performClick();
		assertEquals(video, next().getStringExtra("url"));
	}

	/** Taps 本地视频 on the composer, picks the file, and taps the trimmer's button with that text. */
	private static ActivityVideoTrimmer trimmer(RecordActivity record, File picked, int button) throws Exception {
		// record_choose_fab opens a dialog; its item with the text 本地视频 is found in the dialog's
		// view tree and tapped.
		record.findViewById(R.id.record_choose_fab).performClick();
		ArrayList<View> items = new ArrayList<>();
		ShadowDialog.getLatestDialog().getWindow().getDecorView().findViewsWithText(items, "本地视频", View.FIND_VIEWS_WITH_TEXT);
		items.get(0).performClick();
		// The chooser's Intent is answered with a file Uri for picked, after which the screen
		// starts the trimmer for a result.
		Intent chooser = shadowOf(record).getNextStartedActivityForResult().intent;
		shadowOf(record).receiveResult(chooser, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
		Intent toTrimmer = shadowOf(record).getNextStartedActivityForResult().intent;
		ActivityVideoTrimmer trimmer = Robolectric.buildActivity(ActivityVideoTrimmer.class, toTrimmer).setup().get();
		ArrayList<View> buttons = new ArrayList<>();
		// button is a string resource id such as android.R.string.ok; the first view whose text
		// matches it is tapped.
		trimmer.getWindow().getDecorView().findViewsWithText(buttons, trimmer.getString(button), View.FIND_VIEWS_WITH_TEXT);
		buttons.get(0).performClick();
		// Waits until the trimmer finishes, then relays its result code and Intent to record.
		Session.idleUntil(trimmer::isFinishing);
		shadowOf(record).receiveResult(toTrimmer, shadowOf(trimmer).getResultCode(), shadowOf(trimmer).getResultIntent());
		return trimmer;
	}

	/** The screen the last tap started. */
	private static Intent next() {
		// Each call removes the Intent it returns, so one call matches one tap and calls must
		// follow the taps in order.
		return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
	}

	/**
	 * Publishing to albums needs at least one child. The first tap only shows select_pic_student.
	 * After child 0 is ticked in the add_student dialog, the post goes out with type 3 and refs
	 * [301].
	 */
	@Test
	public void teacherSendsPhotosToTheAlbumsOfTheChosenChildren() throws Exception {
		logOut();
		MainActivity main = main("13800000002", "teach2024").get();
		tab(main, 1);
		main.findViewById(R.id.public_head_in).performClick();
		Activity menu = Robolectric.buildActivity(ActivityTeaMeSubmenuActivity.class, next()).setup().get();
		menu.findViewById(R.id.layout_baby_album).performClick();
		OutRecordActivity out = Robolectric.buildActivity(OutRecordActivity.class, next()).setup().get();
		((EditText) out.findViewById(R.id.edittext_record)).setText("手工课");
		out.choosePhoto();
		pick(out, photo());
		out.findViewById(R.id.public_head_in).performClick();
		assertEquals(out.getString(R.string.select_pic_student), ShadowToast.getTextOfLatestToast());

		out.findViewById(R.id.add_student).performClick();
		android.app.AlertDialog dialog = (android.app.AlertDialog) org.robolectric.shadows.ShadowDialog.getLatestDialog();
		dialog.getListView().performItemClick(null, 0, 0);
		dialog.getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
		// The condition is already true, so the loop body never runs and this only idles the main
		// looper once.
		Session.idleUntil(() -> true);
		out.findViewById(R.id.public_head_in).performClick();
		Session.idleUntil(out::isFinishing);
		JSONObject post = server.store().find("post", "content", "手工课").get(0);
		assertEquals(3, post.getInt("type"));
		assertEquals("[301]", post.getJSONArray("refs").toString());
		assertEquals(1, post.getJSONArray("picture_urls").length());
	}

	/**
	 * Two refusals keep the screen open. Missing text gives toast_show_notext. With account 102
	 * removed from the store, the server answers with its own message, shown as a toast, and no
	 * post is stored.
	 */
	@Test
	public void postWithoutTextOrRefusedByTheServerStaysOnTheScreen() throws Exception {
		Session.login("13800000002", "teach2024");
		RecordActivity record = classSpaceRecord();
		record.choosePhoto();
		pick(record, photo());
		record.findViewById(R.id.public_head_in).performClick();
		assertEquals(record.getString(R.string.toast_show_notext), ShadowToast.getTextOfLatestToast());

		server.store().remove("account", 102);
		((EditText) record.findViewById(R.id.edittext_record)).setText("春游啦");
		record.findViewById(R.id.public_head_in).performClick();
		// The server's message arrives on the main looper, so the test waits for that toast before
		// checking.
		Session.idleUntil(() -> "no author, type or reference".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals("no author, type or reference", ShadowToast.getTextOfLatestToast());
		assertFalse(record.isFinishing());
		assertTrue(server.store().find("post", "content", "春游啦").isEmpty());
	}
}
