package com.polites.android;

import android.content.Context;
import android.graphics.Matrix;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.ImageView;

/**
 * Stand-in for the gesture image library's GestureImageView (com.polites.android, not served by
 * any registry): a small working replacement, an ImageView that zooms with two fingers (1x to 5x)
 * and pans when dragged; a double tap puts the image back.
 */
public class GestureImageView extends ImageView {
	private final Matrix matrix = new Matrix();
	private float scale = 1f;
	private final ScaleGestureDetector scaleDetector;
	private final GestureDetector gestureDetector;

	public GestureImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
			@Override
			public boolean onScale(ScaleGestureDetector d) {
				float factor = Math.max(1f, Math.min(5f, scale * d.getScaleFactor())) / scale;
				scale *= factor;
				transform().postScale(factor, factor, d.getFocusX(), d.getFocusY());
				setImageMatrix(matrix);
				return true;
			}
		});
		gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
			@Override
			public boolean onScroll(MotionEvent e1, MotionEvent e2, float dx, float dy) {
				if (scale > 1f) {
					transform().postTranslate(-dx, -dy);
					setImageMatrix(matrix);
				}
				return true;
			}

			@Override
			public boolean onDoubleTap(MotionEvent e) {
				scale = 1f;
				setScaleType(ScaleType.FIT_CENTER);
				return true;
			}
		});
	}

	/** Switches to matrix scaling from the fitted picture the first time a gesture needs it. */
	private Matrix transform() {
		if (getScaleType() != ScaleType.MATRIX) {
			matrix.set(getImageMatrix());
			setScaleType(ScaleType.MATRIX);
		}
		return matrix;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		scaleDetector.onTouchEvent(event);
		gestureDetector.onTouchEvent(event);
		return true;
	}
}
