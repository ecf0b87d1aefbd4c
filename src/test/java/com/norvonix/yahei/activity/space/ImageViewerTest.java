/*
 * Tests the two full-screen photo viewers. The pager opens at the photo index it was given. Its
 * button either saves the shown photo into the download folder, for a teacher, or starts the
 * confirm screen without saving, for a parent. The saved helper lists that folder so each test can
 * count the files written. The gallery viewer opens at a given position, shows that photo's
 * description, and updates it when the selection moves.
 */
package com.norvonix.yahei.activity.space;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.ViewConfiguration;
import android.widget.TextView;

import com.norvonix.yahei.R;
import com.norvonix.yahei.activity.ActivityPubConfirmActivity;
import com.norvonix.yahei.activity.ImagePagerActivity;
import com.norvonix.yahei.activity.PubMyImageViewActivity;
import com.norvonix.yahei.common.file.FileUtil;
import com.norvonix.yahei.testutil.ServerRule;
import com.norvonix.yahei.model.ImageDetail;
import com.norvonix.yahei.view.MyImageGallery;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowViewConfiguration;
import org.robolectric.shadows.ShadowToast;

/** S4 a post's photos full screen: opens at the given one, swipes through them, saves one (staff) or asks a parent for VIP. */
@RunWith(RobolectricTestRunner.class)
public class ImageViewerTest {
	@Rule
	public ServerRule server = new ServerRule();

	/** The pager as a post's photo grid (NineGridView) opens it: big photos, the one tapped, saving offered. */
	static ImagePagerActivity pager() {
		// Two photos with index 1, so the pager should open on the second. need_download offers
		// the save button.
		Intent intent = new Intent().putExtra("images", new ArrayList<>(List.of("http://127.0.0.1:18080/pictures/b/1.jpg",
				"http://127.0.0.1:18080/pictures/b/2.jpg"))).putExtra("index", 1).putExtra("need_download", true);
		// visible() attaches the window so the pager lays out its pages. The idle then runs the
		// pending loads.
		ImagePagerActivity pager = Robolectric.buildActivity(ImagePagerActivity.class, intent).setup().visible().get();
		shadowOf(getMainLooper()).idle();
		return pager;
	}

	static File[] saved() {
		File[] files = FileUtil.getDownloadImageFile(RuntimeEnvironment.getApplication()).listFiles();
		// listFiles gives null when the folder does not exist. That case counts as no files saved.
		return files == null ? new File[0] : files;
	}

	/** A 1080x1920 phone on Android 4.1 (the app's lowest), which caps a view's drawing cache at 480x800. */
	@Implements(ViewConfiguration.class)
	public static class Android41Cache extends ShadowViewConfiguration {
		@Implementation
		protected int getScaledMaximumDrawingCacheSize() {
			// 480 x 800 pixels at 4 bytes each is 1,536,000 bytes.
			return 480 * 800 * 4;
		}
	}

	@Test
	@Config(qualifiers = "w360dp-h640dp-xxhdpi", shadows = Android41Cache.class)
	public void staffSavesTheShownPhotoToTheDevice() throws Exception {
		Session.login("13800000002", "teach2024");
		ImagePagerActivity pager = pager();
		assertEquals(1, ((android.support.v4.view.ViewPager) pager.findViewById(R.id.pager)).getCurrentItem());
		pager.findViewById(R.id.pager_btn).performClick();
		File[] files = saved();
		// Exactly one file is written, it has content, and the toast ends with its name.
		assertEquals(1, files.length);
		assertTrue(files[0].length() > 0);
		assertTrue(ShadowToast.getTextOfLatestToast().endsWith(files[0].getName()));
	}

	@Test
	public void parentWhoIsNotVipGetsTheVipPromptAndSavesNothing() throws Exception {
		Session.login("13900000001", "parent2024");
		ImagePagerActivity pager = pager();
		pager.findViewById(R.id.pager_btn).performClick();
		// The save button sends this parent to the confirm screen. Nothing lands in the download
		// folder.
		assertEquals(ActivityPubConfirmActivity.class.getName(), shadowOf(pager).getNextStartedActivity().getComponent().getClassName());
		assertEquals(0, saved().length);
	}
	static ImageDetail image(String url, String describe) {
		ImageDetail image = new ImageDetail();
		image.url = url;
		image.describe = describe;
		return image;
	}

	@Test
	public void opensAtThePhotoWithItsDescriptionAndMovesToAnother() {
		ArrayList<ImageDetail> images = new ArrayList<>();
		images.add(image("http://127.0.0.1:18080/pictures/b/1.jpg", "滑滑梯"));
		images.add(image("http://127.0.0.1:18080/pictures/b/2.jpg", "荡秋千"));
		// Type 7 gives the header "班级空间". Position 1 selects the second photo.
		Intent intent = new Intent().putExtra("type", 7).putExtra("position", 1).putParcelableArrayListExtra("arraylist", images);
		PubMyImageViewActivity viewer = Robolectric.buildActivity(PubMyImageViewActivity.class, intent).setup().visible().get();
		shadowOf(getMainLooper()).idle();
		MyImageGallery gallery = viewer.findViewById(R.id.my_gallery);
		TextView describe = viewer.findViewById(R.id.text_describe);
		assertEquals("班级空间", ((TextView) viewer.findViewById(R.id.public_head_title)).getText().toString());
		assertEquals(1, gallery.getSelectedItemPosition());
		assertEquals("荡秋千", describe.getText().toString());

		// Moving the selection to 0 and running the looper must switch the text to the first
		// photo's description.
		gallery.setSelection(0);
		shadowOf(getMainLooper()).idle();
		assertEquals("滑滑梯", describe.getText().toString());
	}
}
