/*
 * Drives the photo chooser end to end under Robolectric. Each test builds HeadOperationActivity,
 * then follows the intents it starts by building the next screen from them. Results are walked
 * back up the chain with answer, so each caller's onActivityResult sees the request it made.
 * Pictures are real JPEG files under the app's cache, listed to the screens through
 * Device.mediaStore, and album loading is awaited with Device.idleUntil before a grid is read. The
 * last test changes the global AppConfig.max_pic and sets it back to the default at its end.
 */
package com.norvonix.yahei.activity.photo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;
import android.widget.GridView;

import com.norvonix.yahei.AppConfig;
import com.norvonix.yahei.Constants;
import com.norvonix.yahei.R;
import com.norvonix.yahei.activity.AlbumGridActivity;
import com.norvonix.yahei.activity.ImageGridActivity;
import com.norvonix.yahei.activity.image.ClipImageActivity;
import com.norvonix.yahei.activity.image.HeadOperationActivity;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowToast;

/** I1 picking photos from the albums, I2 a cropped head picture from the camera or an album. */
@RunWith(RobolectricTestRunner.class)
public class PhotoPickTest {
	/**
	 * Device.picture creates this folder and any album subfolder when needed, so tests can name
	 * folders that do not exist yet.
	 */
	private final File dcim = new File(RuntimeEnvironment.getApplication().getCacheDir(), "DCIM");

	/**
	 * setup() runs create, start and resume, so the returned chooser already has its buttons
	 * wired; the type extra selects the mode: pictures, head picture, or everything.
	 */
	static HeadOperationActivity chooser(int type) {
		return Robolectric.buildActivity(HeadOperationActivity.class, new Intent().putExtra("operate_type", type)).setup().get();
	}

	/** Ticks the image at the position as a person taps its picture. */
	static void tick(ImageGridActivity grid, int position) {
		// The adapter builds a fresh row instead of the grid handing over a laid-out child, so the
		// click goes to the row's own handler and is recorded even though Robolectric lays nothing
		// out.
		GridView view = grid.findViewById(R.id.grid_view);
		view.getAdapter().getView(position, null, view).findViewById(R.id.item_photo_imageview).performClick();
	}

	/** Hands the screen's result back to the screen that opened it. */
	static void answer(Activity caller, IntentForResult opened, Activity callee) {
		// Passing the intent the caller started lets Robolectric match the request code the caller
		// used, so the caller's branch for that request runs with the callee's result code and
		// data.
		shadowOf(caller).receiveResult(opened.intent, shadowOf(callee).getResultCode(), shadowOf(callee).getResultIntent());
	}

	@Test
	public void userPicksPhotosFromAnAlbum() throws Exception {
		String a = Device.picture(new File(dcim, "Camera"), "a.jpg", 20, 20), b = Device.picture(new File(dcim, "Camera"), "b.jpg", 20, 20);
		// The first argument gets the highest date, so the rows rank a, then s, then b. With a and
		// b in Camera and s in Screenshots, the album grid should show two albums. The expected
		// result of a then b means Camera is at position 0.
		Device.mediaStore(a, Device.picture(new File(dcim, "Screenshots"), "s.jpg", 20, 20), b);
		HeadOperationActivity chooser = chooser(Constants.TYPE_OPERATE_PIC);
		chooser.findViewById(R.id.operation_image).performClick();
		IntentForResult toAlbums = shadowOf(chooser).getNextStartedActivityForResult();
		AlbumGridActivity albums = Robolectric.buildActivity(AlbumGridActivity.class, toAlbums.intent).setup().get();
		GridView albumGrid = albums.findViewById(R.id.grid_view);
		// The albums load off the main thread, so the grid has an adapter only after that reply
		// has been run on the main looper.
		Device.idleUntil(() -> albumGrid.getAdapter() != null);
		assertEquals(2, albumGrid.getAdapter().getCount());
		albumGrid.performItemClick(null, 0, 0);
		IntentForResult toImages = shadowOf(albums).getNextStartedActivityForResult();
		ImageGridActivity images = Robolectric.buildActivity(ImageGridActivity.class, toImages.intent).setup().get();
		tick(images, 0);
		tick(images, 1);
		images.findViewById(R.id.setting_image_grid_sure).performClick();
		// The walk back goes innermost first, because the album list has the picked paths to pass
		// on only after the image grid has answered it.
		answer(albums, toImages, images);
		answer(chooser, toAlbums, albums);
		assertTrue(chooser.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(chooser).getResultCode());
		assertEquals(List.of("file://" + a, "file://" + b), shadowOf(chooser).getResultIntent().getStringArrayListExtra("select_images"));
	}

	@Test
	public void userTakesAHeadPictureAndItComesBackCropped() throws Exception {
		HeadOperationActivity chooser = chooser(Constants.TYPE_OPERATE_HEAD);
		chooser.findViewById(R.id.operation_image_take).performClick();
		IntentForResult camera = shadowOf(chooser).getNextStartedActivityForResult();
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
		// The chooser names its output file in EXTRA_OUTPUT, and the camera app never runs here,
		// so the test writes a 600 by 800 JPEG at that path itself.
		File shot = new File(camera.intent.<Uri>getParcelableExtra(MediaStore.EXTRA_OUTPUT).getPath());
		Device.picture(shot.getParentFile(), shot.getName(), 600, 800);
		shadowOf(chooser).receiveResult(camera.intent, Activity.RESULT_OK, null);
		IntentForResult toClip = shadowOf(chooser).getNextStartedActivityForResult();
		assertEquals(shot.getAbsolutePath(), toClip.intent.getStringExtra("path"));
		ClipImageActivity clip = Robolectric.buildActivity(ClipImageActivity.class, toClip.intent).setup().get();
		// Tapping public_head_in saves the crop and finishes with the new file's path, which the
		// chooser passes on as its single selected image.
		clip.findViewById(R.id.public_head_in).performClick();
		answer(chooser, toClip, clip);
		assertEquals(Activity.RESULT_OK, shadowOf(chooser).getResultCode());
		ArrayList<String> head = shadowOf(chooser).getResultIntent().getStringArrayListExtra("select_images");
		assertEquals(List.of(shadowOf(clip).getResultIntent().getStringExtra("path")), head);
		assertTrue(new File(head.get(0)).isFile());

		// From an album: a tap on a picture crops it, and the grid returns the head picture alone.
		String a = Device.picture(dcim, "a.jpg", 30, 30);
		Device.mediaStore(a);
		chooser = chooser(Constants.TYPE_OPERATE_HEAD);
		chooser.findViewById(R.id.operation_image).performClick();
		AlbumGridActivity albums = Robolectric.buildActivity(AlbumGridActivity.class, shadowOf(chooser).getNextStartedActivityForResult().intent).setup().get();
		GridView albumGrid = albums.findViewById(R.id.grid_view);
		Device.idleUntil(() -> albumGrid.getAdapter() != null);
		albumGrid.performItemClick(null, 0, 0);
		ImageGridActivity images = Robolectric.buildActivity(ImageGridActivity.class, shadowOf(albums).getNextStartedActivityForResult().intent).setup().get();
		((GridView) images.findViewById(R.id.grid_view)).performItemClick(null, 0, 0);
		IntentForResult toAlbumClip = shadowOf(images).getNextStartedActivityForResult();
		assertEquals("file://" + a, toAlbumClip.intent.getStringExtra("path"));
		clip = Robolectric.buildActivity(ClipImageActivity.class, toAlbumClip.intent).setup().get();
		clip.findViewById(R.id.public_head_in).performClick();
		// Here the image grid itself receives the crop and returns it alone, so the chooser and
		// the album list are not walked back in this half.
		answer(images, toAlbumClip, clip);
		assertEquals(List.of(shadowOf(clip).getResultIntent().getStringExtra("path")),
				shadowOf(images).getResultIntent().getStringArrayListExtra("select_images"));
	}

	@Test
	public void userPicksAVideoThroughTheChooser() throws Exception {
		// The file is a JPEG despite its .3gp name. The provider from Device.mediaStore answers
		// every query with the same rows whatever table is asked, so the video grid lists it.
		String video = Device.picture(new File(dcim, "Movies"), "v.3gp", 10, 10);
		Device.mediaStore(video);
		HeadOperationActivity chooser = chooser(Constants.TYPE_OPERATE_ALL);
		// In all mode the video button opens the image grid directly, with no album list in
		// between, so only one answer call is needed.
		chooser.findViewById(R.id.operation_video).performClick();
		IntentForResult toVideos = shadowOf(chooser).getNextStartedActivityForResult();
		ImageGridActivity videos = Robolectric.buildActivity(ImageGridActivity.class, toVideos.intent).setup().get();
		tick(videos, 0);
		videos.findViewById(R.id.setting_image_grid_sure).performClick();
		answer(chooser, toVideos, videos);
		assertEquals(List.of("file://" + video), shadowOf(chooser).getResultIntent().getStringArrayListExtra("select_images"));
	}

	@Test
	public void theGridKeepsToItsMaximumAndNeedsAPick() throws Exception {
		ArrayList<com.norvonix.yahei.model.ImageItem> items = new ArrayList<>();
		for (int i = 0; i < 3; i++) {
			items.add(new com.norvonix.yahei.model.ImageItem(i, "file://" + Device.picture(dcim, i + ".jpg", 10, 10), i + ".jpg", 1, i));
		}
		// max_pic is a static shared by every test, so it is set to 2 only for this test and
		// restored on its last line.
		AppConfig.max_pic = 2;
		ImageGridActivity images = Robolectric.buildActivity(ImageGridActivity.class, new Intent().putExtra("images", items)).setup().get();
		// With nothing ticked, confirming only shows a toast and the grid stays open.
		images.findViewById(R.id.setting_image_grid_sure).performClick();
		assertEquals("请选择一张图片", ShadowToast.getTextOfLatestToast());
		assertFalse(images.isFinishing());
		tick(images, 0);
		tick(images, 1);
		// The third tick is refused. The toast is built from the prefix string, the limit 2 and
		// the suffix string, and only two paths are returned.
		tick(images, 2);
		assertEquals(images.getString(R.string.max_pic_pre) + 2 + images.getString(R.string.max_pic_next), ShadowToast.getTextOfLatestToast());
		images.findViewById(R.id.setting_image_grid_sure).performClick();
		assertEquals(2, shadowOf(images).getResultIntent().getStringArrayListExtra("select_images").size());

		// Back from the grid gives no data, and the album list stays open without a result.
		Device.mediaStore(items.get(0).getPath().substring(7));
		AlbumGridActivity albums = Robolectric.buildActivity(AlbumGridActivity.class, new Intent().putExtra("operate_type", 0)).setup().get();
		GridView albumGrid = albums.findViewById(R.id.grid_view);
		Device.idleUntil(() -> albumGrid.getAdapter() != null);
		albumGrid.performItemClick(null, 0, 0);
		IntentForResult toImages = shadowOf(albums).getNextStartedActivityForResult();
		images = Robolectric.buildActivity(ImageGridActivity.class, toImages.intent).setup().get();
		// Back leaves the grid without a result intent, so when it answers, the album list must
		// neither finish nor set a result of its own.
		images.onBackPressed();
		answer(albums, toImages, images);
		assertFalse(albums.isFinishing());
		assertNull(shadowOf(albums).getResultIntent());
		// Puts the default limit back so later tests see it.
		AppConfig.max_pic = Constants.PIC_MAX_SIZE;
	}
}
