package com.norvonix.yahei.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;

/**
 * MyGallery for full-screen pictures: every touch is also shown to the detector set by the page,
 * which uses it for double taps.
 */
public class MyImageGallery extends MyGallery {

	private GestureDetector mDetector;

	public MyImageGallery(Context context) {
		super(context);
	}

	public MyImageGallery(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setDetector(GestureDetector detector) {
		mDetector = detector;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (mDetector != null) {
			mDetector.onTouchEvent(event);
		}
		return super.onTouchEvent(event);
	}
}
