/*
 * Runs the teacher's photo upload from the home grid. A selection or a camera shot reaches
 * DetailPhotoEditActivity in the "pics" extra. There, caption picks each photo in the gallery,
 * tags a child and writes its text, and one send publishes them all. Results are read back from
 * the ServerRule store, where each captioned photo becomes a post of its own. PhotoRulesTest
 * reuses caption.
 */
package com.norvonix.yahei.activity.photo;

import static com.norvonix.yahei.activity.start.Session.logOut;
import static com.norvonix.yahei.activity.start.Session.main;
import static com.norvonix.yahei.activity.start.Session.tapGrid;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.provider.MediaStore;
import android.widget.EditText;
import android.widget.GridView;

import com.norvonix.yahei.R;
import com.norvonix.yahei.activity.DetailPhotoEditActivity;
import com.norvonix.yahei.activity.DetailPhotoSelectActivity;
import com.norvonix.yahei.activity.DetailTakePhotoActivity;
import com.norvonix.yahei.common.file.FileMgr;
import com.norvonix.yahei.manager.CameraUtil;
import com.norvonix.yahei.testutil.ServerRule;
import com.norvonix.yahei.view.MyGallery;

import java.io.File;
import java.util.List;

import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** I3: from the teacher's grid, a teacher selects or takes photos, captions and tags each, and uploads them. */
@RunWith(RobolectricTestRunner.class)
public class PhotoUploadTest {
	@Rule
	public ServerRule server = new ServerRule();

	/** Shows the photo, tags the child at the grid position and writes the caption. */
	static void caption(DetailPhotoEditActivity edit, int photo, String text, int child) {
		((MyGallery) edit.findViewById(R.id.main_gallery)).setSelection(photo);
		// Idling after setSelection runs the gallery's posted selection work, so the tag and text
		// that follow go with the photo just selected.
		shadowOf(android.os.Looper.getMainLooper()).idle();
		GridView children = edit.findViewById(R.id.img_gridview);
		// The child is chosen by grid position; the tests check the result through the refs the
		// server records.
		children.performItemClick(null, child, 0);
		((EditText) edit.findViewById(R.id.edit_add_desc)).setText(text);
	}

	@Test
	public void teacherSelectsCaptionsTagsAndUploadsPhotos() throws Exception {
		File dcim = new File(RuntimeEnvironment.getApplication().getCacheDir(), "DCIM");
		Device.mediaStore(Device.picture(dcim, "a.jpg", 40, 30), Device.picture(dcim, "b.jpg", 30, 40));
		// Logging out first lets main() start from a signed-out app and sign the teacher in
		// through Login.
		logOut();
		// tapGrid taps the home grid entry with that label and returns the screen it started,
		// built as the given class.
		DetailPhotoSelectActivity select = tapGrid(main("13800000002", "teach2024").get(), "相册上传", DetailPhotoSelectActivity.class);
		GridView grid = select.findViewById(R.id.photo_gridview);
		assertEquals(2, grid.getAdapter().getCount());
		// Both pictures are selected in grid order, so confirming starts the edit screen with
		// their two paths.
		grid.performItemClick(null, 0, 0);
		grid.performItemClick(null, 1, 0);
		select.findViewById(R.id.btn_confirm).performClick();
		Intent next = shadowOf(select).getNextStartedActivity();
		assertEquals(2, next.getStringArrayListExtra("pics").size());

		DetailPhotoEditActivity edit = Robolectric.buildActivity(DetailPhotoEditActivity.class, next).setup().get();
		GridView children = edit.findViewById(R.id.img_gridview);
		// The child grid fills only after the class's children arrive from the server, so the test
		// waits for its adapter.
		Device.idleUntil(() -> children.getAdapter() != null);
		assertEquals(2, children.getAdapter().getCount());
		caption(edit, 0, "搭积木", 0);
		caption(edit, 1, "画画", 1);
		// Sending is asynchronous; once the screen finishes, both posts are in the store.
		edit.findViewById(R.id.btn_send).performClick();
		Device.idleUntil(edit::isFinishing);
		assertTrue(edit.isFinishing());

		JSONObject first = server.store().find("post", "content", "搭积木").get(0);
		assertEquals(3, first.getInt("type"));
		// Position 0 is expected to record 301 as its first ref and position 1 to record 303, and
		// each post carries exactly one picture URL.
		assertEquals(301, first.getJSONArray("refs").getLong(0));
		assertEquals(1, first.getJSONArray("picture_urls").length());
		assertEquals(303, server.store().find("post", "content", "画画").get(0).getJSONArray("refs").getLong(0));
		// The caption is also saved in the describe field of the picture record.
		assertEquals(1, server.store().find("picture", "describe", "画画").size());
	}

	@Test
	public void teacherTakesCaptionsTagsAndUploadsAPhoto() throws Exception {
		logOut();
		DetailTakePhotoActivity take = tapGrid(main("13800000002", "teach2024").get(), "拍照上传", DetailTakePhotoActivity.class);
		take.findViewById(R.id.layout_add).performClick();
		// The take screen opens the camera for a result, with an output URI in the intent.
		Intent camera = shadowOf(take).getNextStartedActivityForResult().intent;
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
		// The shot is written under FileMgr.cameraPath with the name CameraUtil.getPhotoName
		// gives, and the next assertion checks this is the path the camera intent named.
		String shot = Device.picture(new File(FileMgr.cameraPath), CameraUtil.getPhotoName(), 80, 60);
		assertEquals(shot, camera.<android.net.Uri>getParcelableExtra(MediaStore.EXTRA_OUTPUT).getPath());
		// An empty data intent is enough: the take screen reads the photo from its output path and
		// adds one cell to its grid.
		shadowOf(take).receiveResult(camera, Activity.RESULT_OK, new Intent());
		assertEquals(1, ((GridView) take.findViewById(R.id.img_gridview)).getAdapter().getCount());
		take.findViewById(R.id.btn_next).performClick();
		Intent next = shadowOf(take).getNextStartedActivity();
		assertEquals(DetailPhotoEditActivity.class.getName(), next.getComponent().getClassName());
		assertEquals(List.of(shot), next.getStringArrayListExtra("pics"));

		DetailPhotoEditActivity edit = Robolectric.buildActivity(DetailPhotoEditActivity.class, next).setup().get();
		GridView children = edit.findViewById(R.id.img_gridview);
		Device.idleUntil(() -> children.getAdapter() != null);
		// Tagging position 1 gives 303 as the post's first ref, the same as in the select test.
		caption(edit, 0, "午睡起床", 1);
		edit.findViewById(R.id.btn_send).performClick();
		Device.idleUntil(edit::isFinishing);
		JSONObject post = server.store().find("post", "content", "午睡起床").get(0);
		assertEquals(303, post.getJSONArray("refs").getLong(0));
		assertEquals(1, post.getJSONArray("picture_urls").length());
	}
}
