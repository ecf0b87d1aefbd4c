package com.norvonix.yahei.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A picture handed to the picture viewer, with the text shown under it.
 */
public class ImageDetail implements Parcelable {
	public String describe;
	/** Address of the picture. */
	public String url;

	public static final Creator<ImageDetail> CREATOR = new Creator<ImageDetail>() {
		@Override
		public ImageDetail createFromParcel(Parcel in) {
			ImageDetail d = new ImageDetail();
			d.describe = in.readString();
			d.url = in.readString();
			return d;
		}

		@Override
		public ImageDetail[] newArray(int size) {
			return new ImageDetail[size];
		}
	};

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(describe);
		dest.writeString(url);
	}
}
