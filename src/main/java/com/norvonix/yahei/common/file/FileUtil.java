/*
 * Builds the app's cache folders, which are image, file, take and video under one cache root,
 * creating each on demand, and the external pictures folder used for saved images. It also deletes
 * and measures files or folders recursively, formats byte counts for display, and writes text
 * files.
 */
package com.norvonix.yahei.common.file;

import android.content.Context;
import android.os.Environment;

import com.norvonix.yahei.common.util.LogTrace;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.DecimalFormat;

/**
 * 应用缓存目录：根目录getCachDir下分image(图片缓存)、file(压缩后的待上传文件)、
 * take(拍照/录像)；下载的图片另存到外部图片目录
 */
public class FileUtil {

	/** 缓存根目录，优先外部缓存目录 */
	public static String getCachDir(Context context) {
		// getExternalCacheDir returns null when external storage is unavailable; the internal
		// cache is used then.
		File dir = context.getExternalCacheDir();
		if (dir == null) {
			dir = context.getCacheDir();
		}
		return dir.getAbsolutePath();
	}

	private static File subDir(Context context, String name) {
		File dir = new File(getCachDir(context), name);
		// mkdirs failure is not checked; the returned File still points at the intended folder.
		if (!dir.exists()) {
			dir.mkdirs();
		}
		return dir;
	}

	public static File getImageCachFile(Context context) {
		return subDir(context, "image");
	}

	public static String getImageCachDir(Context context) {
		return getImageCachFile(context).getAbsolutePath();
	}

	public static File getFileFile(Context context) {
		return subDir(context, "file");
	}

	public static String getFileCachDir(Context context) {
		return getFileFile(context).getAbsolutePath();
	}

	public static File getImageTakeFile(Context context) {
		return subDir(context, "take");
	}

	/**
	 * Recorded videos use their own "video" folder, separate from "take".
	 */
	public static File getVideoTakeFile(Context context) {
		return subDir(context, "video");
	}

	/** 保存图片的目录，外部存储不可用时返回null */
	public static File getDownloadImageFile(Context context) {
		File dir = context.getExternalFilesDir(Environment.DIRECTORY_PICTURES);
		// A null folder, meaning external storage is unavailable, is returned as null, as is a
		// folder that does not exist and cannot be created.
		if (dir != null && !dir.exists() && !dir.mkdirs()) {
			return null;
		}
		return dir;
	}

	public static String getDownloadImageDir(Context context) {
		File dir = getDownloadImageFile(context);
		return dir == null ? null : dir.getAbsolutePath();
	}

	/** 删除文件或整个目录 */
	public static void deleteFile(File file) {
		if (file == null || !file.exists()) {
			return;
		}
		// Children are removed first because File.delete fails on a folder that is not empty.
		if (file.isDirectory()) {
			File[] children = file.listFiles();
			if (children != null) {
				for (File child : children) {
					deleteFile(child);
				}
			}
		}
		file.delete();
	}

	public static void deleteDirectory(File dir) {
		deleteFile(dir);
	}

	/** 文件或目录的总字节数 */
	public static long getDirSize(File file) {
		// A missing file or null counts as 0 bytes; a plain file counts its length, and a folder
		// counts the sum over its tree.
		if (file == null || !file.exists()) {
			return 0;
		}
		if (!file.isDirectory()) {
			return file.length();
		}
		long size = 0;
		File[] children = file.listFiles();
		if (children != null) {
			for (File child : children) {
				size += getDirSize(child);
			}
		}
		return size;
	}

	/** 字节数显示为"KB"/"MB"，如"1.25MB" */
	public static String getDirSizeToString(long size) {
		// Sizes below 1 MiB are shown in KB, others in MB, with up to two decimals: 1536 gives
		// "1.5KB", 1310720 gives "1.25MB", and 0 gives "0KB".
		DecimalFormat df = new DecimalFormat("0.##");
		if (size < 1024 * 1024) {
			return df.format(size / 1024.0) + "KB";
		}
		return df.format(size / (1024.0 * 1024.0)) + "MB";
	}

	/** 把文本写入文件（覆盖），失败只记录日志 */
	public static void writeFileSdcard(String path, String content) {
		FileOutputStream out = null;
		try {
			File file = new File(path);
			// Parent folders are created first so a path into a new folder can be written.
			if (file.getParentFile() != null) {
				file.getParentFile().mkdirs();
			}
			out = new FileOutputStream(file);
			// String.valueOf makes a null content write the text "null".
			out.write(String.valueOf(content).getBytes("UTF-8"));
		} catch (IOException e) {
			LogTrace.trace("writeFileSdcard: " + e, 3);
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
