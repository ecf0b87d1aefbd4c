/*
 * Launches the system camera to record a video, copies the clip it returns into the app's cache
 * "video" folder, writes a JPEG cover for it into the image cache, and hands both paths back. The
 * capture is started once, in onCreate. onActivityResult does the copy and the cover, and always
 * finishes the activity.
 */
package com.norvonix.yahei.activity.video;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.media.ThumbnailUtils;
import android.os.Bundle;
import android.provider.MediaStore;

import com.norvonix.yahei.Constants;
import com.norvonix.yahei.activity.BasicActivity;
import com.norvonix.yahei.common.file.FileUtil;
import com.norvonix.yahei.common.util.Macro;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Records a video with the camera, capped at the role's time limit, and returns its path
 * ("video_path") and a JPEG cover ("pic_path": a frame of the video, or a plain grey picture
 * when no frame could be read) with RESULT_OK. A cancelled or failed recording closes with
 * RESULT_CANCELED.
 */
public class VideoRecordActivity extends BasicActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// A restored instance has already launched the capture before it was recreated, so
		// returning here keeps a second camera from opening; the pending result still comes to
		// onActivityResult.
		if (savedInstanceState != null) {
			return;
		}
		int role = Macro.getCurrentAppRole();
		Intent intent = new Intent(MediaStore.ACTION_VIDEO_CAPTURE);
		// Role 1 gets the manager limit and role 2 the teacher limit; any other role value gets
		// the parents limit.
		intent.putExtra(MediaStore.EXTRA_DURATION_LIMIT, role == 1 ? Constants.VIDEORECORD_TIME_MANAGER
				: role == 2 ? Constants.VIDEORECORD_TIME_TEACHER : Constants.VIDEORECORD_TIME_PARENTS);
		startActivityForResult(intent, 1);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// On a cancelled capture, or one without a content URI, no result is set, so finish()
		// closes with the default RESULT_CANCELED.
		if (resultCode == RESULT_OK && data != null && data.getData() != null) {
			long now = System.currentTimeMillis();
			// The same timestamp prefixes both the video and the cover name, so a recording's pair
			// of files can be matched.
			File video = new File(FileUtil.getVideoTakeFile(this), now + "video_record.mp4");
			try (InputStream in = getContentResolver().openInputStream(data.getData());
					OutputStream out = new FileOutputStream(video)) {
				byte[] buf = new byte[8192];
				for (int n; (n = in.read(buf)) > 0; ) {
					out.write(buf, 0, n);
				}
				// createVideoThumbnail returns null when it cannot read a frame from the copied
				// file, which is why the fallback follows.
				Bitmap bitmap = ThumbnailUtils.createVideoThumbnail(video.getPath(), MediaStore.Images.Thumbnails.MINI_KIND);
				if (bitmap == null) {
					// 读不到视频帧时用一张纯色图作封面
					bitmap = Bitmap.createBitmap(512, 384, Bitmap.Config.RGB_565);
					bitmap.eraseColor(Color.GRAY);
				}
				File pic = new File(FileUtil.getImageCachDir(this), now + "video_capture.jpg");
				try (OutputStream picOut = new FileOutputStream(pic)) {
					// The cover is written at JPEG quality 65; the stream is closed before its
					// path is returned.
					bitmap.compress(Bitmap.CompressFormat.JPEG, 65, picOut);
				}
				Intent result = new Intent();
				result.putExtra("video_path", video.getAbsolutePath());
				result.putExtra("pic_path", pic.getAbsolutePath());
				setResult(RESULT_OK, result);
			} catch (Exception e) {
				// Any failure, whether opening the content URI, copying or writing the cover,
				// replaces the outcome with RESULT_CANCELED and no extras.
				setResult(RESULT_CANCELED);
			}
		}
		finish();
	}
}
