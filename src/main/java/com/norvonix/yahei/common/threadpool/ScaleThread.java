package com.norvonix.yahei.common.threadpool;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;

import com.norvonix.yahei.common.file.FileUtil;
import com.norvonix.yahei.common.util.ImageUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;

//压缩图片的Thread，按文件大小选择缩放类型和压缩质量，结果路径通过Handler发回
public class ScaleThread extends Thread {

	private ArrayList<String> mSourcePath;
	private ArrayList<String> mPath;
	private File compressFile;
	private Handler mHandler;
	private Context mContext;

	public ScaleThread(Context context, ArrayList<String> path, Handler handler) {
		this.mContext = context;
		this.mSourcePath = path;
		this.mHandler = handler;
		// Filled in input order with one entry per source, so index i of the result matches index
		// i of mSourcePath.
		mPath = new ArrayList<String>();
	}

	@Override
	public void run() {
		super.run();
		for (int i = 0; i < mSourcePath.size(); i++) {
			String path = mSourcePath.get(i);
			if(path.startsWith("file://")){
				path = path.substring(7,path.length());
			}
			File file = new File(path);
			// 目前只支持对jpg等格式的图片进行压缩
			if (checkIsRightImg(file.getName())) {
				FileOutputStream fos = null;
				try {
					fos = new FileOutputStream(new File(
							FileUtil.getFileFile(mContext), file.getName()));
					Bitmap bm = null;
					int quality = 100;
					// Size is taken in whole kilobytes by integer division; for example, 450,000
					// bytes gives 439, which lands in the "> 400" branch with type 6 and quality
					// 75.
					if (file.length() / 1024 <= 100) {
						bm = ImageUtils.getBitmapByType(path, 1);
						quality = 100;
					} else if (file.length() / 1024 > 1000) {
						bm = ImageUtils.getBitmapByType(path, 9);
						quality = 95;
					} else if (file.length() / 1024 > 800) {
						bm = ImageUtils.getBitmapByType(path, 9);
						quality = 95;
					} else if (file.length() / 1024 > 600) {
						bm = ImageUtils.getBitmapByType(path, 8);
						quality = 70;
					} else if (file.length() / 1024 > 400) {
						bm = ImageUtils.getBitmapByType(path, 6);
						quality = 75;
					} else if (file.length() / 1024 > 200) {
						bm = ImageUtils.getBitmapByType(path, 5);
						quality = 80;
					} else if (file.length() / 1024 > 100) {
						bm = ImageUtils.getBitmapByType(path, 1);
						quality = 90;
					}
					bm.compress(Bitmap.CompressFormat.JPEG, quality, fos);
					fos.close();
					path = FileUtil.getFileCachDir(mContext) + "/"
							+ file.getName();

					bm.recycle();
				} catch (OutOfMemoryError ome) {
				} catch (Exception e) {
				} finally {
					// Closing in finally releases the stream when decoding or compressing throws
					// before the close in the try block.
					if (fos != null) {
						try {
							fos.close();
						} catch (Exception e) {
						}
					}
				}
			}
			// For names that fail checkIsRightImg, or errors thrown before the new path is
			// assigned, the stripped source path is added instead.
			mPath.add(path);
		}
		Message msg = new Message();
		msg.obj = mPath;
		mHandler.sendMessage(msg);
	}

	/**
	 * Matches the four spellings anywhere in the name and is case-sensitive, so "a.Jpg" is
	 * rejected while "a.jpg.png" is accepted.
	 */
	private boolean checkIsRightImg(String fileName) {
		if (fileName.indexOf(".jpg") != -1) {
			return true;
		}

		if (fileName.indexOf(".jpeg") != -1) {
			return true;
		}

		if (fileName.indexOf(".JPG") != -1) {
			return true;
		}

		if (fileName.indexOf(".JPEG") != -1) {
			return true;
		}
		return false;
	}
}
