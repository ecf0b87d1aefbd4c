/*
 * Covers recording in BabyRecordActivity and upload from NewBabyShowAuditionActivity. The
 * recording tests move time on through the main looper and, in one case, supply the samples
 * through ShadowAudioRecord, then follow the preview intent to the MP3 it names. The upload tests
 * skip recording by writing a small file and passing its path as resourceUrl, and judge the
 * outcome by the stored babyshow record or by the message of the latest alert dialog.
 */
package com.norvonix.yahei.activity.kids;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;

import com.norvonix.yahei.R;
import com.norvonix.yahei.activity.BabyRecordActivity;
import com.norvonix.yahei.activity.NewBabyShowAuditionActivity;
import com.norvonix.yahei.testutil.ServerRule;
import com.norvonix.yahei.testutil.Session;
import com.pocketdigi.utils.FLameUtils;

import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.time.Duration;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.locks.LockSupport;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowAudioRecord;

/** K2 the child's voice recorded (at least 5 s), encoded to MP3, named and uploaded as a show. */
@RunWith(RobolectricTestRunner.class)
public class BabyShowUploadTest {
	@Rule
	public ServerRule server = new ServerRule();

	/**
	 * Logs in parent 201 with the given child, then writes a ten-byte file under the app's files
	 * directory for the screen to upload.
	 */
	private NewBabyShowAuditionActivity open(long child, String name) throws Exception {
		Session.login(server.store(), 201, child);
		File mp3 = new File(RuntimeEnvironment.getApplication().getFilesDir(), "hbb_1.mp3");
		Files.write(mp3.toPath(), new byte[] { 'I', 'D', '3', 4, 0, 0, 0, 0, 0, 0 });
		NewBabyShowAuditionActivity activity = Robolectric.buildActivity(NewBabyShowAuditionActivity.class,
				new Intent().putExtra("resourceUrl", mp3.getPath())).setup().get();
		((EditText) activity.findViewById(R.id.show_name)).setText(name);
		// The name is set and submit pressed before returning, so callers only wait for or inspect
		// the outcome.
		activity.findViewById(R.id.submit_record).performClick();
		return activity;
	}

	@Test
	public void aRecordingStopsAfterFiveSecondsAndIsEncodedToMp3() throws Exception {
		Session.login(server.store(), 201, 301);
		BabyRecordActivity record = Robolectric.buildActivity(BabyRecordActivity.class).setup().get();
		View button = record.findViewById(R.id.start_record);
		button.performClick();
		// The button stays disabled while the recording is under five seconds and is enabled again
		// once the looper has run five seconds on.
		assertFalse(button.isEnabled());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
		assertTrue(button.isEnabled());

		button.performClick();
		// Encoding finishes by starting the preview, so a started intent means the MP3 has been
		// written.
		Session.await(() -> shadowOf(record).peekNextStartedActivity() != null);
		Intent preview = shadowOf(record).getNextStartedActivity();
		assertEquals(NewBabyShowAuditionActivity.class.getName(), preview.getComponent().getClassName());
		File mp3 = new File(preview.getStringExtra("resourceUrl"));
		assertTrue(mp3.getName().endsWith(".mp3") && mp3.length() > 0);
	}

	@Test
	public void theMp3HoldsEverySampleReadBeforeTheStop() throws Exception {
		// Fewer samples than the writer's 8 KB buffer holds, so none reach the raw file before it is flushed.
		short[] voice = new short[1000];
		for (int i = 0; i < voice.length; i++) {
			// Products above 32767 wrap on the cast, e.g. 400 × 97 = 38800 becomes -26736, so the
			// samples take both signs.
			voice[i] = (short) (i * 97);
		}
		AtomicInteger given = new AtomicInteger();
		ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
			@Override
			public int readInShortArray(short[] data, int offset, int size, boolean blocking) {
				// Hands out at most size samples from where the last call stopped; once all 1000
				// are given, each later call returns 0.
				int n = Math.min(size, voice.length - given.get());
				System.arraycopy(voice, given.get(), data, offset, n);
				// Reaching the end parks the reading thread for half a second, so the stop comes
				// while no new data arrives.
				if (given.addAndGet(n) == voice.length) {
					LockSupport.parkNanos(500_000_000L); // the microphone gives nothing more for a while
				}
				return n;
			}
		});
		Session.login(server.store(), 201, 301);
		BabyRecordActivity record = Robolectric.buildActivity(BabyRecordActivity.class).setup().get();
		View button = record.findViewById(R.id.start_record);
		button.performClick();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
		// The stop is pressed only after every sample was read, so bytes missing from the MP3
		// could only be data left unwritten at the stop.
		Session.await(() -> given.get() == voice.length);
		button.performClick();
		Session.await(() -> shadowOf(record).peekNextStartedActivity() != null);
		File mp3 = new File(shadowOf(record).getNextStartedActivity().getStringExtra("resourceUrl"));

		File raw = new File(RuntimeEnvironment.getApplication().getFilesDir(), "voice.raw");
		// DataOutputStream writes each short big-endian, two bytes per sample, which gives the raw
		// input for the expected encoding.
		try (DataOutputStream out = new DataOutputStream(new FileOutputStream(raw))) {
			for (short sample : voice) {
				out.writeShort(sample);
			}
		}
		File expected = new File(raw.getParent(), "voice.mp3");
		// The same samples go through FLameUtils with the parameters shown, and the app's MP3 must
		// match that output byte for byte.
		assertTrue(new FLameUtils(1, 8000, 96).raw2mp3(raw.getPath(), expected.getPath()));
		assertArrayEquals(Files.readAllBytes(expected.toPath()), Files.readAllBytes(mp3.toPath()));
	}

	@After
	public void defaultAudio() {
		// Removes the custom source so later tests read the shadow's default audio.
		ShadowAudioRecord.clearSource();
	}

	@Test
	public void parentUploadsANamedRecording() throws Exception {
		NewBabyShowAuditionActivity activity = open(301, "我的新歌");
		Session.await(activity::isFinishing);

		JSONObject show = server.store().find("babyshow", "show_name", "我的新歌").get(0);
		// The stored show is tied to the child given at login, and its media URL keeps the .mp3
		// ending.
		assertEquals(301, show.getLong("student_id"));
		assertTrue(show.getString("media_url").endsWith(".mp3"));
		assertTrue(activity.isFinishing());
	}

	@Test
	public void aShowWithoutNameOrOfAnotherChildIsRefused() throws Exception {
		int before = server.store().all("babyshow").size();
		// A name of a single space counts as empty and is refused before any upload.
		open(301, " ");
		assertEquals("名称不能为空", shownMessage());

		// The parent logs in with child 303, which the server does not accept for this upload, so
		// the count of shows stays the same.
		NewBabyShowAuditionActivity foreign = open(303, "别人的歌");
		Session.await(() -> "服务器错误，上传失败".equals(shownMessage()));
		assertEquals("服务器错误，上传失败", shownMessage());
		assertEquals(before, server.store().all("babyshow").size());
		assertTrue(!foreign.isFinishing());
	}

	/**
	 * Reads the message of the latest alert dialog, or null while none has been shown.
	 */
	private static String shownMessage() {
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		return dialog == null ? null : String.valueOf(shadowOf(dialog).getMessage());
	}
}
