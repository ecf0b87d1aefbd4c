/*
 * onCreate turns the path extra into a 480-pixel square bitmap, held in mClip. If that fails, it
 * shows a toast and closes. The confirm button calls save, which writes mClip as a new JPEG and
 * returns its absolute path under the same extra name.
 */
package com.norvonix.yahei.activity.image;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.norvonix.yahei.R;
import com.norvonix.yahei.activity.BasicActivity;
import com.norvonix.yahei.common.file.FileUtil;
import com.norvonix.yahei.common.util.T;

import java.io.File;
import java.io.FileOutputStream;

/**
 * 头像裁剪：取"path"图片中间的正方形，缩放为SIZE边长预览，确定后存为jpg并以"path"返回
 */
public class ClipImageActivity extends BasicActivity {

	private static final int SIZE = 480;

	private Bitmap mClip;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_clip_image);
		initLayout(false, getString(R.string.clip_title), true, true, getString(R.string.photo_confirm));
		String path = getIntent().getStringExtra("path");
		if (path != null && path.startsWith("file://")) {
			path = path.substring("file://".length());
		}
		mClip = path == null || !new File(path).isFile() ? null : clip(path);
		if (mClip == null) {
			T.showShort(this, R.string.clip_failed);
			finish();
			return;
		}
		((ImageView) findViewById(R.id.clip_image)).setImageBitmap(mClip);
		findViewById(R.id.public_head_back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		findViewById(R.id.public_head_in).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				save();
			}
		});
	}

	/** 按短边取中间正方形，缩放为SIZE x SIZE */
	private Bitmap clip(String path) {
		BitmapFactory.Options op = new BitmapFactory.Options();
		// This first pass reads only the image dimensions, without allocating pixels.
		op.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, op);
		int side = Math.min(op.outWidth, op.outHeight);
		if (side <= 0) {
			return null;
		}
		op.inJustDecodeBounds = false;
		op.inSampleSize = 1;
		// The sample size doubles while the reduced short side still reaches 480. For a short side
		// of 3000, 1500 gives 2, 750 gives 4, and 375 stops at 4. The decoded short side stays at
		// least 480 unless the source is smaller.
		while (side / (op.inSampleSize * 2) >= SIZE) {
			op.inSampleSize *= 2;
		}
		Bitmap src = BitmapFactory.decodeFile(path, op);
		if (src == null) {
			return null;
		}
		// The side is measured again on the decoded bitmap, since sampling changed its size.
		side = Math.min(src.getWidth(), src.getHeight());
		// This centers the square. A 750×1000 bitmap is cut from x 0, y 125.
		Bitmap square = Bitmap.createBitmap(src, (src.getWidth() - side) / 2,
				(src.getHeight() - side) / 2, side, side);
		// Images smaller than 480 are scaled up, so the result is always 480×480.
		return Bitmap.createScaledBitmap(square, SIZE, SIZE, true);
	}

	private void save() {
		// The millisecond timestamp gives each save a new file name.
		File file = new File(FileUtil.getImageTakeFile(this), "clip_" + System.currentTimeMillis() + ".jpg");
		try {
			FileOutputStream out = new FileOutputStream(file);
			mClip.compress(Bitmap.CompressFormat.JPEG, 90, out);
			out.close();
		} catch (Exception e) {
			// On a write error the screen stays open and returns no result.
			T.showShort(this, R.string.clip_failed);
			return;
		}
		Intent intent = new Intent();
		intent.putExtra("path", file.getAbsolutePath());
		setResult(RESULT_OK, intent);
		finish();
	}
}
