/*
 * Manages the app's camera, video, record and thumb folders under a "yahei" directory on external
 * storage, creating them when the class is first loaded. It also decodes local images at a reduced
 * size and saves a video's frame as a JPEG thumbnail that ImageLoader can open.
 */
package com.norvonix.yahei.common.file;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaMetadataRetriever;
import android.os.Environment;

import com.norvonix.yahei.common.util.ImageUtils;
import com.norvonix.yahei.common.util.LogTrace;

import java.io.File;

/**
 * 外部存储上的拍照、录像、录音目录，本地图片读取和视频缩略图
 */
public class FileMgr {

	/**
	 * The root is taken from external storage once, when the class loads, and ends in a slash so
	 * the folder paths below can be appended directly.
	 */
	private static final String ROOT = Environment.getExternalStorageDirectory()
			.getAbsolutePath() + "/yahei/";

	public static final String cameraPath = ROOT + "camera/";
	public static final String videoPath = ROOT + "video/";
	public static final String recordPath = ROOT + "record/";
	private static final String thumbPath = ROOT + "thumb/";

	static {
		// mkdirs results are ignored, so a folder that could not be created shows up only when a
		// file is later written into it.
		new File(cameraPath).mkdirs();
		new File(videoPath).mkdirs();
		new File(recordPath).mkdirs();
		new File(thumbPath).mkdirs();
	}

	public static boolean isImageFileExist(String path) {
		return path != null && new File(path).isFile();
	}

	/**
	 * 读取本地图片，按宽度不超过width缩小采样（width<=0时按原图），读不到时返回null
	 */
	public static Bitmap readImageFile(String path, int width) {
		if (!isImageFileExist(path)) {
			return null;
		}
		BitmapFactory.Options opts = new BitmapFactory.Options();
		opts.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, opts);
		int sample = 1;
		if (width > 0) {
			// The sample size doubles while halving again would still leave at least width pixels.
			// For example, with outWidth 2000 and width 480 the sample goes 1→2→4 and stops
			// because 2000/8 = 250 is under 480, giving a 500-pixel-wide bitmap. An unreadable
			// file leaves outWidth negative, so the loop does not run.
			while (opts.outWidth / (sample * 2) >= width) {
				sample *= 2;
			}
		}
		opts.inJustDecodeBounds = false;
		opts.inSampleSize = sample;
		try {
			return BitmapFactory.decodeFile(path, opts);
		} catch (OutOfMemoryError e) {
			return null;
		}
	}

	/**
	 * 取视频开头一帧存为jpg，返回可交给ImageLoader的"file://"地址；取不到帧时返回""
	 */
	public static String createVideoThumbnail(File video) {
		Bitmap bitmap = null;
		MediaMetadataRetriever retriever = new MediaMetadataRetriever();
		try {
			retriever.setDataSource(video.getPath());
			// getFrameAtTime takes microseconds, so this asks for the frame nearest 1 ms into the
			// video.
			bitmap = retriever.getFrameAtTime(1000);
		} catch (RuntimeException e) {
			LogTrace.trace("createVideoThumbnail: " + e, 2);
		} finally {
			try {
				retriever.release();
			} catch (Exception e) {
			}
		}
		if (bitmap == null) {
			return "";
		}
		// The thumbnail is named after the video's file name plus ".jpg", so thumbnailing the same
		// video again overwrites the earlier one.
		File thumb = new File(thumbPath, video.getName() + ".jpg");
		if (!ImageUtils.saveBitmap2file(bitmap, thumb.getAbsolutePath())) {
			return "";
		}
		return "file://" + thumb.getAbsolutePath();
	}
}
