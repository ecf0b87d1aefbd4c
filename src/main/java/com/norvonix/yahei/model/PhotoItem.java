/*
 * Selectable entry in a photo list, ordered newest first by dateTaken.
 */
package com.norvonix.yahei.model;

import android.graphics.Bitmap;

/**
 * 图片列表的项
 */
public class PhotoItem implements Comparable<PhotoItem> {
	public int photoID;
	public String name;
	public String photoPath;
	public String dateTaken;
	public boolean isSelected;
	private Bitmap bitmap;

	public Bitmap getBitmap() {
		return bitmap;
	}

	public void setBitmap(Bitmap bitmap) {
		this.bitmap = bitmap;
	}

	@Override
	public String toString() {

		return "PhotoItem [photoID=" + photoID + ", select=" + isSelected + "]";
	}

	//按拍摄时间倒序
	@Override
	public int compareTo(PhotoItem obj) {
		// Compares dateTaken as text and negates the result, so "2" sorts before "1"; a missing
		// date on either side returns -1.
		int result = -1;
		if(dateTaken!=null&&obj!=null&&obj.dateTaken!=null){
		    int retInt  = dateTaken.compareTo(obj.dateTaken);
		    result = -retInt;
        }
		return result;
	}

}
