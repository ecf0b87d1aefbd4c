/*
 * Builds the picker list from a media store image query and sorts it, then fetches thumbnails
 * strictly one at a time. notifyObtainImage marks an item as loading and queues a request whose
 * reply passes through photoHandler, which stores the bitmap, clears loading and signals the
 * notify handler. The chain goes on only when a receiver calls notifyObtainImage again. clearData
 * resets list, handler, index and loading item, so replies to requests made before it are dropped.
 */
package com.norvonix.yahei.manager;

import android.database.Cursor;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.provider.MediaStore;

import com.norvonix.yahei.BbcApplication;
import com.norvonix.yahei.common.image.GetPhotoLogic;
import com.norvonix.yahei.common.image.GetPhotoTask;
import com.norvonix.yahei.model.PhotoItem;

import java.util.ArrayList;
import java.util.Collections;

/**
 * The device's pictures for the picker grid, newest first, with their selection. Thumbnails load
 * one at a time; each loaded one is announced to the notify handler as message 1, whose
 * notifyObtainImage call loads the next.
 */
public final class PhotoManager {
	private static PhotoManager instance = null;
	private ArrayList<PhotoItem> photoList = new ArrayList<PhotoItem>();
	private Handler notifyHandler = null;
	/**
	 * Index in photoList of the next item whose thumbnail has not been requested.
	 */
	private int next = 0;
	/**
	 * Item whose thumbnail is being fetched; null means none is, which is the condition for
	 * notifyObtainImage to start another.
	 */
	private PhotoItem loading = null;

	private Handler photoHandler = new Handler(Looper.getMainLooper()) {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == 274 && loading != null) {
				loading.setBitmap((Bitmap) msg.obj);
				loading = null;
				if (notifyHandler != null) {
					notifyHandler.sendEmptyMessage(1);
				}
			}
		}
	};

	private PhotoManager() {
	}

	public synchronized static PhotoManager getInstance() {
		if (instance == null) {
			instance = new PhotoManager();
		}
		return instance;
	}

	public void initPhotoImages() {
		// clearData also drops the notify handler, so setNotifyHandler must be called after
		// initPhotoImages or loaded thumbnails are announced to no one.
		clearData();
		String[] columns = { MediaStore.Images.Media._ID, MediaStore.Images.Media.DISPLAY_NAME,
				MediaStore.Images.Media.DATA, MediaStore.Images.Media.DATE_TAKEN };
		Cursor cursor = BbcApplication.context.getContentResolver().query(
				MediaStore.Images.Media.EXTERNAL_CONTENT_URI, columns, null, null, null);
		if (cursor != null) {
			while (cursor.moveToNext()) {
				PhotoItem item = new PhotoItem();
				item.photoID = cursor.getInt(0);
				item.name = cursor.getString(1);
				item.photoPath = cursor.getString(2);
				item.dateTaken = cursor.getString(3);
				photoList.add(item);
			}
			cursor.close();
		}
		// Sorting before the first request makes thumbnails arrive in the same order as
		// getPhotoListItem positions.
		Collections.sort(photoList);
		notifyObtainImage();
	}

	public void setNotifyHandler(Handler handler) {
		notifyHandler = handler;
	}

	public int getPhotoListSize() {
		return photoList.size();
	}

	public PhotoItem getPhotoListItem(int position) {
		// Out-of-range positions, including negative ones, give null instead of throwing.
		return position >= 0 && position < photoList.size() ? photoList.get(position) : null;
	}

	public ArrayList<String> getSelectedPhotos() {
		ArrayList<String> paths = new ArrayList<String>();
		for (PhotoItem item : photoList) {
			if (item.isSelected) {
				paths.add(item.photoPath);
			}
		}
		return paths;
	}

	public void clearData() {
		photoList.clear();
		notifyHandler = null;
		next = 0;
		loading = null;
	}

	/**
	 * Starts loading the next thumbnail, if any is left and none is loading.
	 */
	public void notifyObtainImage() {
		if (loading == null && next < photoList.size()) {
			loading = photoList.get(next++);
			// This pins the item for this request. If clearData or a newer load has replaced
			// loading by the time the reply arrives, the reply is ignored, so its bitmap is never
			// set on whichever item is loading then.
			final PhotoItem requested = loading;
			Handler requestHandler = new Handler(Looper.getMainLooper()) {
				@Override
				public void handleMessage(Message msg) {
					if (requested == loading) {
						photoHandler.handleMessage(msg);
					}
				}
			};
			GetPhotoLogic.getInstance().addRequest(new GetPhotoTask(requestHandler, loading.photoID));
		}
	}
}
