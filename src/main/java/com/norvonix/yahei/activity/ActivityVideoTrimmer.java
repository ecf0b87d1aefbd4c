/*
 * Lets the user trim a video chosen elsewhere, with a length cap picked by the current app role.
 * It returns the trimmed file and a JPEG cover to the calling activity. onCreate reads
 * EXTRA_VIDEO_PATH, stores the cap through setTimeByType, and wires the K4LVideoTrimmer view to
 * this activity as both its trim listener and its video listener. From then on the trimmer drives
 * the flow: onTrimStarted shows a progress dialog, and getResult, onError or cancelAction closes
 * it. getResult builds the cover through createVideoThumbnail and bitmap2File, then finishes with
 * RESULT_OK.
 */
package com.norvonix.yahei.activity;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Bundle;
import android.widget.Toast;

import com.norvonix.yahei.BbcApplication;
import com.norvonix.yahei.Constants;
import com.norvonix.yahei.R;
import com.norvonix.yahei.common.file.FileUtil;
import com.norvonix.yahei.common.util.L;
import com.norvonix.yahei.common.util.Macro;
import com.norvonix.yahei.common.util.T;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import life.knowledge4.videotrimmer.K4LVideoTrimmer;
import life.knowledge4.videotrimmer.interfaces.OnK4LVideoListener;
import life.knowledge4.videotrimmer.interfaces.OnTrimVideoListener;

public class ActivityVideoTrimmer extends BasicAppCompatActivity implements OnTrimVideoListener,OnK4LVideoListener{
	private K4LVideoTrimmer mVideoTrimmer;
	private ProgressDialog mProgressDialog;

	/**
	 * Holds the source video path from the intent; getResult later overwrites it with the path of
	 * the trimmed output.
	 */
	private String path="";
	/**
	 * Maximum trim length handed to the trimmer; it keeps its default of 0 when the role matches
	 * none of the cases in setTimeByType.
	 */
	private int videoLimitTime;
	private Context mApplication;

	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_trimmer);

		mApplication = BbcApplication.context;

		final Intent extraIntent = getIntent();

		if(extraIntent != null){
			// Without an intent the path stays empty, and that empty string is what gets parsed
			// into the trimmer's URI below.
			path = extraIntent.getStringExtra("EXTRA_VIDEO_PATH");
		}

		// Must run before the trimmer is configured, because setMaxDuration below reads the value
		// this call stores.
		setTimeByType();

		mProgressDialog = new ProgressDialog(this);
		// The user cannot dismiss the dialog by hand; only getResult, onError or cancelAction
		// close it.
		mProgressDialog.setCancelable(false);
		mProgressDialog.setMessage(getString(R.string.trimming_progress));

		//setting up video trimmer
		mVideoTrimmer = (K4LVideoTrimmer) findViewById(R.id.timeLine);

		if (mVideoTrimmer != null) {
			mVideoTrimmer.setMaxDuration(videoLimitTime);
			mVideoTrimmer.setOnTrimVideoListener(this);
			mVideoTrimmer.setOnK4LVideoListener(this);
			mVideoTrimmer.setVideoURI(Uri.parse(path));
			mVideoTrimmer.setVideoInformationVisibility(true);
		}
	}

	private void setTimeByType() {
		int appType = Macro.getCurrentAppRole();
		 // Roles 1, 2 and 3 each take their own limit from Constants; any other role value leaves
		 // videoLimitTime unchanged.
		 switch (appType) {
		 case 1:
			 videoLimitTime=Constants.VIDEORECORD_TIME_MANAGER;
			break;
		case 2:
			videoLimitTime=Constants.VIDEORECORD_TIME_TEACHER;
			break;
		case 3:
			videoLimitTime=Constants.VIDEORECORD_TIME_PARENTS;
			break;
		}
	}

	@Override public void onTrimStarted() {
		mProgressDialog.show();
	}

	private String picPath = "";
	private String TAG="ActivityVideoTrimmer";
	/**
	 * pic_path is a frame of the video, or a plain grey picture when no frame could be read; it is
	 * null only when the JPEG could not be written.
	 */
	@Override public void getResult(final Uri uri) {
		mProgressDialog.cancel();
		// From here on, path refers to the trimmed output, not the source. Both the thumbnail and
		// the returned video_path are taken from it.
		path=uri.getPath();
		File file = new File(path);
		picPath = createVideoThumbnail(file);
		// The toast is posted through runOnUiThread, so it shows whichever thread the trimmer
		// calls back on.
		runOnUiThread(new Runnable() {
			@Override public void run() {
				T.showLong(ActivityVideoTrimmer.this, getString(R.string.video_saved_at, uri.getPath()));
			}
		});
		// The caller reads the trimmed video from video_path and the cover image from pic_path in
		// the result extras.
		Intent mIntent = new Intent();
		Bundle bundle = new Bundle();
		bundle.putString("video_path", path);
		bundle.putString("pic_path",picPath);
		mIntent.putExtras(bundle);
		// 设置结果，并进行传送   
		this.setResult(RESULT_OK, mIntent);
		finish();
	}

	@Override public void cancelAction() {
		mProgressDialog.cancel();
		// Releases the trimmer view before closing. No result is set, so the caller receives
		// RESULT_CANCELED with no data.
		mVideoTrimmer.destroy();
		finish();
	}

	@Override public void onError(final String message) {
		// After an error only the message is shown; the activity stays open with the trimmer still
		// in place.
		mProgressDialog.cancel();

		runOnUiThread(new Runnable() {
			@Override public void run() {
				Toast.makeText(ActivityVideoTrimmer.this, message, Toast.LENGTH_SHORT).show();
			}
		});
	}

	@Override
	public void onVideoPrepared() {
		// Shows a role-specific tip once the video is ready. Roles other than 1 to 3 get no tip at
		// all.
		runOnUiThread(new Runnable() {
			@Override public void run() {
				int appType = Macro.getCurrentAppRole();
				String shortTimeTip="";
				switch (appType) {
				case 1:
					shortTimeTip="园长最大上传时间5分钟";
					T.showShort(ActivityVideoTrimmer.this, shortTimeTip);
					break;
				case 2:
					shortTimeTip="老师最大上传时间90秒";
					T.showShort(ActivityVideoTrimmer.this, shortTimeTip);
					break;
				case 3:
					shortTimeTip="家长最大上传时间90秒";
					T.showShort(ActivityVideoTrimmer.this, shortTimeTip);
					break;
				}
			}
		});
	} 

	private String createVideoThumbnail(File file) {
		Bitmap bitmap = null;
		String pic="";
		MediaMetadataRetriever retriever = new MediaMetadataRetriever();
		try {
			retriever.setDataSource(file.getPath());
			// getFrameAtTime takes microseconds, so 1000 asks for the frame at about the 1 ms
			// mark.
			bitmap = retriever.getFrameAtTime(1000);
		} catch (IllegalArgumentException ex) {
			L.d(TAG,"createVideoThumbnail - IllegalArgumentException:"+ex);
		} catch (RuntimeException ex) {
			L.d(TAG,"createVideoThumbnail - RuntimeException:"+ex);
		} finally {
			try {
				retriever.release();
			} catch (IOException | RuntimeException ex) {
				L.d(TAG,"createVideoThumbnail - RuntimeException:"+ex);
			}
		}
		// When setDataSource or getFrameAtTime failed or gave no frame, a 512x384 grey image is
		// used instead. On this path bitmap2File therefore never receives null.
		if (bitmap == null) {
			// 读不到视频帧时用一张纯色图作封面
			bitmap = Bitmap.createBitmap(512, 384, Bitmap.Config.RGB_565);
			bitmap.eraseColor(Color.GRAY);
		}
		pic=bitmap2File(bitmap);
		return pic;
	}

	public String bitmap2File(Bitmap bitmap) {
		// 没有取到视频帧时不生成缩略图
		if (bitmap == null) {
			return null;
		}
		String path = FileUtil.getImageCachDir(this);
		// The millisecond timestamp prefix makes names differ between captures taken in different
		// milliseconds, for example 1234567890123video_capture.jpg.
		File f = new File(path, System.currentTimeMillis()+"video_capture.jpg");

		// Removes any file already at that exact name before the new JPEG is written.
		if (f.exists()) {
			f.delete();
		}
		try {
			FileOutputStream out = new FileOutputStream(f);
			// Writes JPEG at quality 65 out of 100 into the image cache directory.
			bitmap.compress(Bitmap.CompressFormat.JPEG, 65, out);
			out.flush();
			out.close();

		} catch (IOException e) {
			return null;
		}
		return f.getAbsolutePath();
	}
}
