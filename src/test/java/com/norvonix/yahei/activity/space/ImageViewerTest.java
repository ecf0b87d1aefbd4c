package com.norvonix.yahei.activity.space;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.TextView;

import com.norvonix.yahei.R;
import com.norvonix.yahei.activity.PubMyImageViewActivity;
import com.norvonix.yahei.model.ImageDetail;
import com.norvonix.yahei.view.MyImageGallery;

import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** S4 a post's photos full screen: opens at the given one with its description and swipes through them. */
@RunWith(RobolectricTestRunner.class)
public class ImageViewerTest {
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
		Intent intent = new Intent().putExtra("type", 7).putExtra("position", 1).putParcelableArrayListExtra("arraylist", images);
		PubMyImageViewActivity viewer = Robolectric.buildActivity(PubMyImageViewActivity.class, intent).setup().visible().get();
		shadowOf(getMainLooper()).idle();
		MyImageGallery gallery = viewer.findViewById(R.id.my_gallery);
		TextView describe = viewer.findViewById(R.id.text_describe);
		assertEquals("班级空间", ((TextView) viewer.findViewById(R.id.public_head_title)).getText().toString());
		assertEquals(1, gallery.getSelectedItemPosition());
		assertEquals("荡秋千", describe.getText().toString());

		gallery.setSelection(0);
		shadowOf(getMainLooper()).idle();
		assertEquals("滑滑梯", describe.getText().toString());
	}
}
