package me.iwf.photopicker;

import android.app.Activity;
import android.content.Intent;

import java.util.ArrayList;

/**
 * Stand-in for the photo picker library's PhotoPreview (me.iwf.photopicker): a small working
 * replacement. Its builder opens PhotoPagerActivity on the given photos; the photos left after
 * deleting come back under PhotoPicker.KEY_SELECTED_PHOTOS.
 */
public class PhotoPreview {
	public static final int REQUEST_CODE = 666;
	static final String EXTRA_PHOTOS = "PHOTOS";
	static final String EXTRA_CURRENT_ITEM = "CURRENT_ITEM";

	public static PhotoPreviewBuilder builder() {
		return new PhotoPreviewBuilder();
	}

	public static class PhotoPreviewBuilder {
		private final Intent intent = new Intent();

		public PhotoPreviewBuilder setPhotos(ArrayList<String> photos) {
			intent.putStringArrayListExtra(EXTRA_PHOTOS, photos);
			return this;
		}

		public PhotoPreviewBuilder setCurrentItem(int position) {
			intent.putExtra(EXTRA_CURRENT_ITEM, position);
			return this;
		}

		public void start(Activity activity) {
			intent.setClass(activity, PhotoPagerActivity.class);
			activity.startActivityForResult(intent, REQUEST_CODE);
		}
	}
}
