/*
 * Checks the guards the photo screens keep against the server behind ServerRule. Screens refuse to
 * go on without a photo. A photo sent with no child tagged is stored but not posted until it is
 * tagged. ClipImageActivity crops to a square or gives up. Where a screen needs an account,
 * Device.teacher logs the teacher in before the screen is built.
 */
package com.norvonix.yahei.activity.photo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.widget.GridView;

import com.norvonix.yahei.R;
import com.norvonix.yahei.activity.DetailPhotoEditActivity;
import com.norvonix.yahei.activity.DetailPhotoSelectActivity;
import com.norvonix.yahei.activity.DetailTakePhotoActivity;
import com.norvonix.yahei.activity.image.ClipImageActivity;
import com.norvonix.yahei.testutil.ServerRule;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** The rules the photo jobs rest on: a photo is needed to go on, a photo needs a child, clipping. */
@RunWith(RobolectricTestRunner.class)
public class PhotoRulesTest {
	@Rule
	public ServerRule server = new ServerRule();

	private final File dcim = new File(RuntimeEnvironment.getApplication().getCacheDir(), "DCIM");

	@Test
	public void noPhotoNoNextStepAndAPickerAskedForDataReturnsIt() throws Exception {
		Device.mediaStore(Device.picture(dcim, "a.jpg", 20, 20));
		Device.teacher();
		DetailPhotoSelectActivity select = Robolectric.buildActivity(DetailPhotoSelectActivity.class).setup().get();
		// Confirming with nothing selected shows no_pic_select and keeps the screen open.
		select.findViewById(R.id.btn_confirm).performClick();
		assertEquals(select.getString(R.string.no_pic_select), ShadowToast.getTextOfLatestToast());
		assertFalse(select.isFinishing());

		DetailTakePhotoActivity take = Robolectric.buildActivity(DetailTakePhotoActivity.class).setup().get();
		take.findViewById(R.id.btn_next).performClick();
		assertEquals(take.getString(R.string.no_picture_info), ShadowToast.getTextOfLatestToast());
		// With no picture taken, the take screen shows its own toast and starts no next screen.
		assertNull(shadowOf(take).getNextStartedActivity());

		select = Robolectric.buildActivity(DetailPhotoSelectActivity.class, new Intent().putExtra("needReturnData", true)).setup().get();
		((GridView) select.findViewById(R.id.photo_gridview)).performItemClick(null, 0, 0);
		select.findViewById(R.id.btn_confirm).performClick();
		assertEquals(Activity.RESULT_OK, shadowOf(select).getResultCode());
		assertEquals(List.of(new File(dcim, "a.jpg").getAbsolutePath()), shadowOf(select).getResultIntent().getStringArrayListExtra("pics"));
	}

	@Test
	public void aPhotoTaggedWithNoChildIsUploadedButNotPublishedUntilTagged() throws Exception {
		Device.teacher();
		ArrayList<String> pics = new ArrayList<>(List.of(Device.picture(dcim, "c.jpg", 20, 20)));
		DetailPhotoEditActivity edit = Robolectric.buildActivity(DetailPhotoEditActivity.class,
				new Intent().putStringArrayListExtra("pics", pics)).setup().get();
		edit.findViewById(R.id.btn_send).performClick();
		String failed = edit.getString(R.string.bbshow_failed, "1");
		// String.valueOf turns a null latest toast, before any toast has shown, into "null", so
		// the wait cannot throw. The failure text is formatted with "1", and startsWith allows for
		// text after it.
		Device.idleUntil(() -> String.valueOf(ShadowToast.getTextOfLatestToast()).startsWith(failed));
		assertTrue(ShadowToast.getTextOfLatestToast().startsWith(failed));
		assertFalse(edit.isFinishing());
		// The picture record exists under its name, so the upload happened, yet no type 3 post
		// mentions a /pictures/ URL.
		assertEquals(1, server.store().find("picture", "name", "c.jpg").size());
		assertTrue(server.store().find("post", "type", 3).stream().noneMatch(p -> p.toString().contains("/pictures/")));

		// Tagging child position 0 on photo 0 and sending again lets the post through, with 301 as
		// its first ref.
		PhotoUploadTest.caption(edit, 0, "再发一次", 0);
		edit.findViewById(R.id.btn_send).performClick();
		Device.idleUntil(edit::isFinishing);
		assertEquals(301, server.store().find("post", "content", "再发一次").get(0).getJSONArray("refs").getLong(0));
	}

	@Test
	public void clipMakesASquareHeadPictureOrGivesUp() throws Exception {
		String wide = Device.picture(dcim, "wide.jpg", 800, 600);
		ClipImageActivity clip = Robolectric.buildActivity(ClipImageActivity.class,
				new Intent().putExtra("path", "file://" + wide)).setup().get();
		clip.findViewById(R.id.public_head_in).performClick();
		assertEquals(Activity.RESULT_OK, shadowOf(clip).getResultCode());
		BitmapFactory.Options size = new BitmapFactory.Options();
		size.inJustDecodeBounds = true;
		// inJustDecodeBounds reads only the header, which gives the saved crop's size without
		// decoding its pixels.
		BitmapFactory.decodeFile(shadowOf(clip).getResultIntent().getStringExtra("path"), size);
		// An 800 by 600 source comes back as a 480 by 480 square.
		assertEquals(480, size.outWidth);
		assertEquals(480, size.outHeight);

		// A path to no file makes the screen finish during setup, with RESULT_CANCELED and the
		// clip_failed toast.
		clip = Robolectric.buildActivity(ClipImageActivity.class, new Intent().putExtra("path", "/nowhere.jpg")).setup().get();
		assertTrue(clip.isFinishing());
		assertEquals(Activity.RESULT_CANCELED, shadowOf(clip).getResultCode());
		assertEquals(clip.getString(R.string.clip_failed), ShadowToast.getTextOfLatestToast());
	}
}
