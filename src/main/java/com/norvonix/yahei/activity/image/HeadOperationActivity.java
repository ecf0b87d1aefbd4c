/*
 * Offers a chooser for picking album images or device videos, or for taking a photo or video with
 * the camera, and hands the chosen paths back to the caller. Each button starts another activity
 * for a result under its own request code. onActivityResult gathers the returned paths into
 * mPaths, sends them back under "select_images" with RESULT_OK and finishes. For the head type, a
 * captured photo first goes to ClipImageActivity, and the cropped path from that result is what
 * gets returned. The launching intent's "operate_type" extra is required; it picks which buttons
 * are hidden and is passed on to the pickers.
 */
package com.norvonix.yahei.activity.image;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.Log;
import android.view.View;
import android.widget.Button;

import com.norvonix.yahei.Constants;
import com.norvonix.yahei.R;
import com.norvonix.yahei.activity.AlbumGridActivity;
import com.norvonix.yahei.activity.BasicActivity;
import com.norvonix.yahei.activity.ImageGridActivity;
import com.norvonix.yahei.common.file.FileUtil;
import com.norvonix.yahei.model.ImageItem;

import java.io.File;
import java.io.FileFilter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

public class HeadOperationActivity extends BasicActivity {
	/**
	 * Kept as fields so onCreate can hide some of them according to type.
	 */
	private Button text, image, video, image_take, video_take;

	/**
	 * Stays null until a result supplies a path; whether it is null decides if setResult is called
	 * before finishing.
	 */
	private ArrayList<String> mPaths;

	/**
	 * Read once in onCreate; it also decides whether a captured photo must be cropped first.
	 */
	private int type;
	/**
	 * Where the camera was told to write, set just before the capture intent starts so
	 * onActivityResult can find the file.
	 */
	private File carmeraFile,videoFile;
	/**
	 * Kept apart from the literal codes 10002 to 10005 so the crop result is told apart from the
	 * picker and camera results.
	 */
	private final int REQUEST_CLIP = 2001;

	private View.OnClickListener mOnClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			// No action; the button is hidden for the ALL, PIC and HEAD types.
			case R.id.operation_text:
				break;
			case R.id.operation_image: {
				Intent intent = new Intent(HeadOperationActivity.this,
						AlbumGridActivity.class);
				intent.putExtra("operate_type", type);
				startActivityForResult(intent, 10002);
				break;
			}
			case R.id.operation_video: {
				Intent intent = new Intent(HeadOperationActivity.this,
						ImageGridActivity.class);
				// The video list is queried here on each click, so the grid gets the items present
				// at that moment.
				intent.putExtra("images", readVideos());
				intent.putExtra("operate_type", type);
				startActivityForResult(intent, 10003);
				break;
			}
			case R.id.operation_image_take:
			{
				Intent cameraIntent = new Intent(
						MediaStore.ACTION_IMAGE_CAPTURE);
				File dirFile = FileUtil
						.getImageTakeFile(HeadOperationActivity.this);
				carmeraFile=null;
				// The name is the current time in milliseconds plus ".jpg", so each capture gets a
				// new file and the fallback in onActivityResult can find it by its ".jpg" suffix.
				carmeraFile = new File(dirFile, System.currentTimeMillis()
						+ ".jpg");
				Uri mOutPutFileUri = Uri.fromFile(carmeraFile);
				// With EXTRA_OUTPUT set, the camera writes the full image to this file URI instead
				// of returning a thumbnail in the result data.
				cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, mOutPutFileUri);
				startActivityForResult(cameraIntent, 10004);
				break;
			}
			case R.id.operation_video_take:
			{
				Intent cameraIntent = new Intent(
						MediaStore.ACTION_VIDEO_CAPTURE);
				File dirFile = FileUtil
						.getVideoTakeFile(HeadOperationActivity.this);
				videoFile = null;
				videoFile = new File(dirFile, System.currentTimeMillis()
						+ ".mp4");
				Uri mOutPutFileUri = Uri.fromFile(videoFile);
				cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, mOutPutFileUri);
				startActivityForResult(cameraIntent, 10005);
				break;
			}
			case R.id.operation_cancel:
				finish();
				break;
			default:
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_image_operation);

		text = (Button) findViewById(R.id.operation_text);
		text.setOnClickListener(mOnClickListener);

		image = (Button) findViewById(R.id.operation_image);
		image.setOnClickListener(mOnClickListener);

		video = (Button) findViewById(R.id.operation_video);
		video.setOnClickListener(mOnClickListener);

		image_take = (Button) findViewById(R.id.operation_image_take);
		image_take.setOnClickListener(mOnClickListener);

		video_take = (Button) findViewById(R.id.operation_video_take);
		video_take.setOnClickListener(mOnClickListener);

		findViewById(R.id.operation_cancel).setOnClickListener(
				mOnClickListener);

		// getExtras() must be non-null, so the caller has to put "operate_type" or some other
		// extra into the intent.
		type = getIntent().getExtras().getInt("operate_type");

		if (type == Constants.TYPE_OPERATE_ALL) {
			text.setVisibility(View.GONE);
		} else if (type == Constants.TYPE_OPERATE_PIC
				|| type == Constants.TYPE_OPERATE_HEAD) {
			text.setVisibility(View.GONE);
			video.setVisibility(View.GONE);
			video_take.setVisibility(View.GONE);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// Any non-OK result, including a cancelled camera or picker, closes the screen without
		// calling setResult.
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			case REQUEST_CLIP:
				// 裁剪后的头像路径
				if (mPaths == null) {
					mPaths = new ArrayList<String>();
				}
				// Only reached through the head branch below, which returns early, so this is the
				// single path sent back for a head.
				mPaths.add(data.getExtras().getString("path"));
				break;
			case 10002:
			case 10003:
				// The picker's list replaces any paths gathered earlier instead of being merged
				// with them.
				if (data != null && data.getExtras() != null)
					mPaths = (ArrayList<String>) data.getExtras().get(
							"select_images");
				break;
			case 10004: {
				{
					String path;
					// The field is not saved with instance state, so it is null if the activity
					// was rebuilt while the camera was open; the fallback then takes the newest
					// ".jpg" in the capture directory.
					if (carmeraFile != null) {
						path = carmeraFile.getAbsolutePath();
					} else {
						File dirFile = FileUtil
								.getImageTakeFile(HeadOperationActivity.this);
						File[] files = dirFile.listFiles(fileFilter);
						ArrayList<File> fileList = new ArrayList<File>();
						for (int i = 0; i < files.length; i++) {
							File file = files[i];
							fileList.add(file);
						}
						// FileComparator orders newest first, so index 0 is the most recently
						// modified photo.
						Collections.sort(fileList, new FileComparator());
						path = fileList.get(0).getAbsolutePath();
					}
					// 头像需要先裁剪
					if (type == Constants.TYPE_OPERATE_HEAD) {
						Intent intent = new Intent(HeadOperationActivity.this,
								ClipImageActivity.class);
						intent.putExtra("path", path);
						startActivityForResult(intent, REQUEST_CLIP);
						// Returning skips the setResult and finish below so the screen stays open
						// to receive the REQUEST_CLIP result.
						return;
					}
					if (mPaths == null) {
						mPaths = new ArrayList<String>();
					}
					mPaths.add("file://" + path);
				}
			}
				break;
			default:
				break;
			}
			// With no paths collected (e.g. the 10005 video capture), the screen finishes without
			// setResult, so the caller sees RESULT_CANCELED.
			if (mPaths != null) {
				Intent viewImage = new Intent();
				viewImage.putExtra("select_images", mPaths);
				setResult(Activity.RESULT_OK, viewImage);
			}
			finish();
		} else {
			this.finish();
		}

	}

	/** The device's videos, newest first, as the items ImageGridActivity lists. */
	private ArrayList<ImageItem> readVideos() {
		ArrayList<ImageItem> list = new ArrayList<ImageItem>();
		// A null projection returns every column; the sort clause puts the most recently modified
		// videos first.
		Cursor cursor = getContentResolver().query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, null, null, null,
				MediaStore.Video.Media.DATE_MODIFIED + " desc");
		// A null cursor gives an empty list instead of an exception.
		while (cursor != null && cursor.moveToNext()) {
			list.add(new ImageItem(cursor.getInt(cursor.getColumnIndexOrThrow(MediaStore.Video.Media._ID)),
					"file://" + cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Video.Media.DATA)),
					cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Video.Media.DISPLAY_NAME)),
					cursor.getLong(cursor.getColumnIndexOrThrow(MediaStore.Video.Media.SIZE)),
					cursor.getLong(cursor.getColumnIndexOrThrow(MediaStore.Video.Media.DATE_MODIFIED))));
		}
		if (cursor != null) {
			cursor.close();
		}
		return list;
	}

	public class FileComparator implements Comparator<File> {

		@Override
		public int compare(File lhs, File rhs) {
			// Compares the longs directly rather than casting their difference to int, which could
			// overflow; e.g. lhs modified at 2000 and rhs at 1000 gives -1, so lhs sorts first.
			return lhs.lastModified() > rhs.lastModified() ? -1 : (lhs.lastModified() < rhs.lastModified() ? 1 : 0);
		}

	}

	public FileFilter fileFilter = new FileFilter() {

		@Override
		public boolean accept(File file) {
			// Lower-casing makes the match case-insensitive, so "IMG.JPG" passes, while ".jpeg"
			// files do not.
			String tmp = file.getName().toLowerCase();
			if (tmp.endsWith(".jpg")) {
				return true;
			}
			return false;
		}
	};

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		// Android calls this only for changes the manifest declares the activity handles itself;
		// this and the lifecycle methods below only log under the tag "dbg".
		Log.v("dbg", "onConfigurationChanged---++++++++++" + newConfig);
		super.onConfigurationChanged(newConfig);
	}
	

	@Override
	protected void onDestroy()
	{
		Log.v("dbg","onDestroy-----");
		super.onDestroy();
	}


	@Override
	protected void onPause()
	{
		Log.v("dbg","onPause-------");
		super.onPause();
	}


	@Override
	protected void onResume()
	{
		Log.v("dbg","onResume-------");
		super.onResume();
	}


	@Override
	protected void onStart()
	{
		Log.v("dbg","onStart-------");
		super.onStart();
	}


	@Override
	protected void onStop()
	{
		Log.v("dbg","onStop-------");
		super.onStop();
	}
}
