/*
 * Starts the system camera, video recorder and crop activities through intents and remembers the
 * generated file names so the caller can find the output later. takePhoto and takeCamera store a
 * fresh name in static fields before starting capture. autoClipPhoto, the path-less startPhotoZoom
 * and the getters read those fields afterwards, so they depend on the matching capture call having
 * run. Results come back to the caller's onActivityResult under the four request codes.
 */
package com.norvonix.yahei.manager;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.MediaStore;

import com.norvonix.yahei.common.file.FileMgr;

import java.io.File;
import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.Random;

public class CameraUtil {
	
	
	/**
	 * Request codes passed to startActivityForResult, so onActivityResult can tell photo capture,
	 * video capture, selection and crop results apart.
	 */
	public final static int PHOTO_REQUEST_CODE = 0;
	public final static int CAREMA_REQUEST_CODE = 1;
	public final static int SELECT_REQUEST_CODE = 2;
	public final static int CLIP_REQUEST_CODE = 3;
	
	/**
	 * Static fields shared across calls, holding the names from the latest takePhoto and
	 * takeCamera; each new capture overwrites them.
	 */
	private static String photoName = "";
	private static String videoName = "";
	
	/**
	 * Does nothing for a null activity.
	 */
	public static void takePhoto(Activity activity) {
		if (activity != null) {
			Intent openCameraIntent = new Intent(
					MediaStore.ACTION_IMAGE_CAPTURE);
			photoName = buildPhotoName();
			// EXTRA_OUTPUT makes the camera write the full image to this file under
			// FileMgr.cameraPath.
			Uri uri = Uri.fromFile(new File(FileMgr.cameraPath, photoName));
			openCameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
			activity.startActivityForResult(openCameraIntent, PHOTO_REQUEST_CODE);
		}
	}
	
	/**
	 * Reloads the last captured photo at a quarter of its width and height, then overwrites the
	 * same file with it as JPEG at quality 100.
	 */
	public static void autoClipPhoto(){
		Bitmap pic = null;
		BitmapFactory.Options op = new BitmapFactory.Options();
		op.inSampleSize = 4;
		// The path is built by plain concatenation, so it depends on cameraPath ending with a
		// separator.
		String pa = FileMgr.cameraPath + getPhotoName();
		pic = BitmapFactory.decodeFile(pa, op);
		// Returns quietly if the file is missing or cannot be decoded.
		if (pic == null) {
			return;
		}
		FileOutputStream out;
		try {
			out = new FileOutputStream(pa);
			if (pic != null) {
				pic.compress(Bitmap.CompressFormat.JPEG, 100, out);
				pic.recycle();
			}
			// Any failure while writing is caught and ignored, so a partly written file can
			// remain.
			out.close();
		} catch (Exception e) {

		}
	}

	/**
	 * Crops to a 120x120 square. A null path falls back to the last photo from takePhoto, and
	 * return-data asks for the cropped image in the result intent.
	 */
	public static void startPhotoZoom(Activity activity, String path) {
		Intent intent = new Intent("com.android.camera.action.CROP");
		String temp = path;
		if (temp == null) {
			temp = FileMgr.cameraPath + getPhotoName();
		}
		Uri uri = Uri.fromFile(new File(temp));
		intent.setDataAndType(uri, "image/*");
		intent.putExtra("crop", "true");
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);
		intent.putExtra("outputX", 120);
		intent.putExtra("outputY", 120);
		intent.putExtra("scale", true);
		intent.putExtra("return-data", true);
		intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
		intent.putExtra("noFaceDetection", true);

		activity.startActivityForResult(intent,
				CLIP_REQUEST_CODE);

	}
	
	/**
	 * The name is a 14-digit local timestamp, then a random int (which can be negative and add a
	 * minus sign), then ".jpg". The random part keeps two photos taken in the same second apart.
	 */
	public static String buildPhotoName() {
		SimpleDateFormat timeStampFormat = new SimpleDateFormat(
				"yyyyMMddHHmmss", Locale.getDefault());
		String photoName = timeStampFormat.format(new Date()) + new Random().nextInt() + ".jpg";
		return photoName;
	}
	
	/**
	 * Timestamp only, so two videos started within the same second get the same name.
	 */
	private static String buildVideoName() {
		SimpleDateFormat timeStampFormat = new SimpleDateFormat(
				"yyyyMMddHHmmss", Locale.getDefault());
		String videoName = timeStampFormat.format(new Date()) + ".mp4";
		return videoName;
	}
	
	/**
	 * Unlike takePhoto, this does not check the activity for null.
	 */
	public static void takeCamera(Activity activity){
		Intent vIntent = new Intent(
                MediaStore.ACTION_VIDEO_CAPTURE);
		videoName = buildVideoName();
        // The recorder writes to this file under FileMgr.videoPath, and getVideoName returns its
        // name afterwards.
        Uri uri = Uri.fromFile(new File(FileMgr.videoPath, videoName));
        vIntent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
        activity.startActivityForResult(vIntent, CAREMA_REQUEST_CODE);
	}
	
	
	/* 按 Uri 裁剪图片大小 */
	public static void startPhotoZoom(Uri uri,Activity activity ) {
	    // Crops to a 480x480 square from a Uri, without the scale, outputFormat and
	    // noFaceDetection extras of the path overload.
	    Intent intent = new Intent("com.android.camera.action.CROP");
	    intent.setDataAndType(uri, "image/*");
	    intent.putExtra("crop", "true");
	    intent.putExtra("aspectX", 1);
	    intent.putExtra("aspectY", 1);
	    intent.putExtra("outputX", 480);
	    intent.putExtra("outputY", 480);
	    intent.putExtra("return-data", true);
	    activity.startActivityForResult(intent, CLIP_REQUEST_CODE);
	}

	/**
	 * Returns the name set by the latest takePhoto, which autoClipPhoto and startPhotoZoom also
	 * use.
	 */
	public static String getPhotoName() {
		return photoName;
	}
	
	public static String getVideoName(){
		return videoName;
	}

}
