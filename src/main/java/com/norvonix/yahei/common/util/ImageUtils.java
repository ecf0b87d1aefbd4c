/*
 * Builds the shared ImageLoader display options for heads, albums and rectangular pictures, and
 * decodes and saves bitmaps. Every option set comes from builder, so only the placeholder image
 * and, for round heads, the displayer differ. The option fields are built once when the class
 * loads and shared by all callers.
 */
package com.norvonix.yahei.common.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.norvonix.yahei.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * ImageLoader的显示选项，图片的缩放读取与保存
 */
public class ImageUtils {

	/**
	 * One placeholder is used for loading, for an empty URI and for a failure. Memory and disk
	 * caching are on, EXIF rotation is applied, and RGB_565 uses 2 bytes per pixel instead of 4,
	 * with no alpha.
	 */
	private static DisplayImageOptions.Builder builder(int defaultRes) {
		return new DisplayImageOptions.Builder().showImageOnLoading(defaultRes)
				.showImageForEmptyUri(defaultRes).showImageOnFail(defaultRes)
				.cacheInMemory(true).cacheOnDisk(true).considerExifParams(true)
				.bitmapConfig(Bitmap.Config.RGB_565);
	}

	/** 头像 */
	public static DisplayImageOptions optionHead = builder(R.drawable.default_head).build();

	/** 圆形头像（圆角半径大于图片一半即为圆） */
	public static DisplayImageOptions circleImageOption = builder(R.drawable.default_head)
			.displayer(new RoundedBitmapDisplayer(1000)).build();

	/** 班级/老师头像 */
	public static DisplayImageOptions optionClassHead = circleImageOption;

	/** 相册、作品图片 */
	public static DisplayImageOptions optionAlbum = builder(R.drawable.default_img).build();

	/** 视频封面等矩形图 */
	public static DisplayImageOptions optionTangle = builder(R.drawable.default_tangle).build();

	/**
	 * 按类型缩小读取图片：type为采样比例（1为原图，越大越小）
	 */
	public static Bitmap getBitmapByType(String path, int type) {
		BitmapFactory.Options opts = new BitmapFactory.Options();
		// BitmapFactory rounds the sample size down to a power of two, so type 4 decodes a
		// 4000x3000 file at 1000x750. decodeFile returns null for a file it cannot read.
		opts.inSampleSize = type < 1 ? 1 : type;
		return BitmapFactory.decodeFile(path, opts);
	}

	/** 以JPEG保存图片，成功返回true */
	public static boolean saveBitmap2file(Bitmap bitmap, String filename) {
		FileOutputStream out = null;
		try {
			File file = new File(filename);
			// Creates missing parent folders so the stream can be opened; a bare file name has no
			// parent.
			if (file.getParentFile() != null) {
				file.getParentFile().mkdirs();
			}
			out = new FileOutputStream(file);
			// Quality 100 asks for the least JPEG loss; compress returns false when it fails, and
			// the stream is closed in finally.
			return bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
		} catch (IOException e) {
			LogTrace.trace("saveBitmap2file: " + e, 3);
			return false;
		} finally {
			if (out != null) {
				try {
					out.close();
				} catch (IOException e) {
				}
			}
		}
	}
}
