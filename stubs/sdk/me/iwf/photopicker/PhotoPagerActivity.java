/*
 * Moves to the next photo on a tap rather than by swiping, as the library's pager does, and
 * decodes each photo at inSampleSize 4, a quarter of its width and height.
 */
package me.iwf.photopicker;

import android.app.Activity;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;

import java.util.ArrayList;

/**
 * Part of the photo picker stand-in (me.iwf.photopicker): shows the photos one at a time (a tap
 * on the photo goes to the next), lets the shown one be deleted, and on leaving answers with the
 * photos left under PhotoPicker.KEY_SELECTED_PHOTOS.
 */
public class PhotoPagerActivity extends Activity {
	private ArrayList<String> photos;
	private int current;
	private ImageView image;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		photos = getIntent().getStringArrayListExtra(PhotoPreview.EXTRA_PHOTOS);
		if (photos == null) {
			photos = new ArrayList<String>();
		}
		current = getIntent().getIntExtra(PhotoPreview.EXTRA_CURRENT_ITEM, 0);
		LinearLayout root = new LinearLayout(this);
		root.setOrientation(LinearLayout.VERTICAL);
		Button delete = new Button(this);
		delete.setText("删除");
		delete.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (current < photos.size()) {
					photos.remove(current);
				}
				if (photos.isEmpty()) {
					finish();
				} else {
					show(current % photos.size());
				}
			}
		});
		image = new ImageView(this);
		image.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (!photos.isEmpty()) {
					show((current + 1) % photos.size());
				}
			}
		});
		root.addView(delete);
		root.addView(image, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));
		setContentView(root);
		if (!photos.isEmpty()) {
			show(Math.min(Math.max(current, 0), photos.size() - 1));
		}
	}

	private void show(int index) {
		current = index;
		BitmapFactory.Options o = new BitmapFactory.Options();
		o.inSampleSize = 4;
		image.setImageBitmap(BitmapFactory.decodeFile(photos.get(index), o));
	}

	@Override
	public void finish() {
		setResult(RESULT_OK, new Intent().putStringArrayListExtra(PhotoPicker.KEY_SELECTED_PHOTOS, photos));
		super.finish();
	}
}
