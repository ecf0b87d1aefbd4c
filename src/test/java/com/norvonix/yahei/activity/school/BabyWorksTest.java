/*
 * Tests the child's-work screen a teacher opens from the "me" menu. Helpers log in, pick a child
 * from the choice dialog and feed photos back through the photo picker's result. Photos are real
 * JPEG temp files. The first test publishes and then checks two things: the record and picture ids
 * the server store kept, and that the latest-works request caches the same id. The second test
 * taps publish with each required piece still missing, checks the toast shown each time, and
 * checks that nothing was stored.
 */
package com.norvonix.yahei.activity.school;

import static com.norvonix.yahei.activity.school.Session.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.widget.EditText;
import android.widget.TextView;

import com.norvonix.yahei.R;
import com.norvonix.yahei.activity.NewBabyWorksActivity;
import com.norvonix.yahei.business.BusinessParseResponseData;
import com.norvonix.yahei.business.BusinessRequest;
import com.norvonix.yahei.manager.UserDataManager;
import com.norvonix.yahei.testutil.ServerRule;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import me.iwf.photopicker.PhotoPicker;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** W3: a teacher publishes a child's work with photos; the server stores and lists it. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class BabyWorksTest {
	/**
	 * Gives each test its own server and store, which the assertions read back.
	 */
	@Rule
	public ServerRule server = new ServerRule();

	/** The screen as the teacher's "me" menu opens it, with the class's children loaded. */
	private NewBabyWorksActivity open() throws Exception {
		Session.login("13800000002", "teach2024");
		Intent intent = new Intent().putExtra("isFromTeacherMe", true);
		NewBabyWorksActivity works = Robolectric.buildActivity(NewBabyWorksActivity.class, intent).setup().get();
		// The screen is usable only once the class's two children are in the singleton's student
		// list, so the test waits for exactly 2.
		idleUntil(() -> UserDataManager.getInstance().getStudentListData().getCount() == 2);
		return works;
	}

	/**
	 * Opens the child chooser and clicks every item whose text equals the name. If no item
	 * matches, nothing is clicked and the selected-child field stays unchanged.
	 */
	private static void pickStudent(NewBabyWorksActivity works, String name) {
		works.findViewById(R.id.add_student).performClick();
		AlertDialog choose = (AlertDialog) ShadowDialog.getLatestDialog();
		CharSequence[] items = ((ShadowAlertDialog) shadowOf(choose)).getItems();
		for (int i = 0; i < items.length; i++) {
			if (name.contentEquals(items[i])) {
				((ShadowAlertDialog) shadowOf(choose)).clickOnItem(i);
			}
		}
	}

	/**
	 * Taps the add button, then the "图片" entry in the dialog it shows. It takes the picker intent
	 * the screen started and answers it with RESULT_OK and the chosen paths under the picker's
	 * selected-photos key, as the picker itself would.
	 */
	private static void pickPhotos(NewBabyWorksActivity works, String... paths) {
		works.findViewById(R.id.record_choose_fab).performClick();
		Session.findText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "图片").performClick();
		Intent picker = shadowOf(works).getNextStartedActivity();
		ArrayList<String> chosen = new ArrayList<>(List.of(paths));
		shadowOf(works).receiveResult(picker, Activity.RESULT_OK, new Intent().putStringArrayListExtra(PhotoPicker.KEY_SELECTED_PHOTOS, chosen));
	}

	/**
	 * Writes an 8x8 RGB image as JPEG into a new temp file and returns the file's path, so the
	 * upload has real image bytes.
	 */
	private static String photo(String name) throws Exception {
		File file = File.createTempFile(name, ".jpg");
		javax.imageio.ImageIO.write(new java.awt.image.BufferedImage(8, 8, java.awt.image.BufferedImage.TYPE_INT_RGB), "jpg", file);
		return file.getPath();
	}

	@Test
	public void teacherPublishesAChildsWorkWithPhotos() throws Exception {
		NewBabyWorksActivity works = open();
		pickStudent(works, "陈小明");
		assertEquals("陈小明", ((TextView) works.findViewById(R.id.point_selects_student)).getText().toString());
		((EditText) works.findViewById(R.id.edittext_record)).setText("我的家");
		pickPhotos(works, photo("house"), "file://" + photo("tree"));

		works.findViewById(R.id.public_head_in).performClick();
		// The screen finishes itself after a successful publish. The toast and result code are
		// checked only after that.
		idleUntil(works::isFinishing);
		assertEquals("发布成功", ShadowToast.getTextOfLatestToast());
		assertEquals(Activity.RESULT_OK, shadowOf(works).getResultCode());
		List<JSONObject> stored = server.store().find("babyworks", "description", "我的家");
		assertEquals(1, stored.size());
		// 301 is the student id the store holds for 陈小明, the child picked above.
		assertEquals(301, stored.get(0).getLong("student_id"));
		assertEquals("我的家", stored.get(0).getString("description"));
		JSONArray pictures = stored.get(0).getJSONArray("picture_ids");
		assertEquals(2, pictures.length());
		// Two photos were sent, so there are two picture ids. The second id must resolve to a file
		// the server kept.
		assertNotNull(server.store().file(pictures.getLong(1)));

		// the works list the school tab shows
		Handler handler = new Handler(Looper.getMainLooper()) {
			@Override
			public void handleMessage(Message msg) {
				BusinessParseResponseData.getInstance().parseBabyWorksJsonObject((JSONObject) msg.obj, true);
			}
		};
		BusinessRequest.getInstance().requestLatestBabyWorks(handler);
		idleUntil(() -> UserDataManager.getInstance().getDynamicContainer().getMaxCacheBabyWorks() > 0);
		// The newest cached works id must be the id of the record just stored.
		assertTrue(UserDataManager.getInstance().getDynamicContainer().getMaxCacheBabyWorks() == stored.get(0).getLong("babyworks_id"));
	}

	@Test
	public void publishingNeedsTextOrPhotosAChildAndAPhoto() throws Exception {
		NewBabyWorksActivity works = open();
		works.findViewById(R.id.public_head_in).performClick();
		assertEquals(works.getString(R.string.toast_show_notnull), ShadowToast.getTextOfLatestToast());

		((EditText) works.findViewById(R.id.edittext_record)).setText("我的家");
		works.findViewById(R.id.public_head_in).performClick();
		assertEquals("请选择学生", ShadowToast.getTextOfLatestToast());

		pickStudent(works, "刘小东");
		works.findViewById(R.id.public_head_in).performClick();
		assertEquals("请上传图片", ShadowToast.getTextOfLatestToast());
		assertTrue(server.store().find("babyworks", "description", "我的家").isEmpty());
	}
}
