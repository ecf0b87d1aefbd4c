package me.iwf.photopicker;

import android.app.Activity;
import android.content.Intent;

/**
 * Stand-in for the photo picker library's PhotoPicker (me.iwf.photopicker, not served by any
 * registry): a small working replacement. Its builder opens PhotoPickerActivity, which lists the
 * device's images and answers with the chosen paths under KEY_SELECTED_PHOTOS.
 */
public class PhotoPicker {
	public static final int REQUEST_CODE = 233;
	public static final String KEY_SELECTED_PHOTOS = "SELECTED_PHOTOS";
	static final String EXTRA_MAX_COUNT = "MAX_COUNT";
	static final String EXTRA_SHOW_GIF = "SHOW_GIF";

	public static PhotoPickerBuilder builder() {
		return new PhotoPickerBuilder();
	}

	public static class PhotoPickerBuilder {
		private final Intent intent = new Intent();

		public PhotoPickerBuilder setPhotoCount(int count) {
			intent.putExtra(EXTRA_MAX_COUNT, count);
			return this;
		}

		/** Taking a new photo is not offered here; only the device's images are listed. */
		public PhotoPickerBuilder setShowCamera(boolean show) {
			return this;
		}

		public PhotoPickerBuilder setShowGif(boolean show) {
			intent.putExtra(EXTRA_SHOW_GIF, show);
			return this;
		}

		/** The list shows no preview of its own. */
		public PhotoPickerBuilder setPreviewEnabled(boolean enabled) {
			return this;
		}

		public void start(Activity activity, int requestCode) {
			intent.setClass(activity, PhotoPickerActivity.class);
			activity.startActivityForResult(intent, requestCode);
		}
	}
}
