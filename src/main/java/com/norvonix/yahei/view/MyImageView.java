/*
 * Keeps a zoom factor clamped to 1..3 and rebuilds the image matrix whenever the zoom, the size or
 * the drawable changes: first fit the whole picture, then centre it, then scale about the view
 * centre.
 */
package com.norvonix.yahei.view;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * ImageView whose picture is fitted to the view at zoom 1 and can be zoomed about the view's
 * centre, between getMiniZoom and getMaxZoom.
 */
public class MyImageView extends ImageView {

	private static final float MIN_ZOOM = 1f;
	private static final float MAX_ZOOM = 3f;

	/**
	 * Reset to 1 whenever a new drawable is set.
	 */
	private float mScale = MIN_ZOOM;

	public MyImageView(Context context) {
		super(context);
		setScaleType(ScaleType.MATRIX);
	}

	public MyImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setScaleType(ScaleType.MATRIX);
	}

	public float getScale() {
		return mScale;
	}

	public float getMiniZoom() {
		return MIN_ZOOM;
	}

	public float getMaxZoom() {
		return MAX_ZOOM;
	}

	public void zoomTo(float scale) {
		// Out-of-range values are clamped: 5 becomes 3 and 0.5 becomes 1.
		mScale = Math.max(MIN_ZOOM, Math.min(MAX_ZOOM, scale));
		applyMatrix();
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		applyMatrix();
	}

	@Override
	public void setImageDrawable(Drawable drawable) {
		super.setImageDrawable(drawable);
		mScale = MIN_ZOOM;
		applyMatrix();
	}

	private void applyMatrix() {
		Drawable d = getDrawable();
		// Skipped until the view has a size and the drawable has an intrinsic size; onSizeChanged
		// applies the matrix again once layout gives a size.
		if (d == null || getWidth() == 0 || getHeight() == 0 || d.getIntrinsicWidth() <= 0 || d.getIntrinsicHeight() <= 0) {
			return;
		}
		// The smaller ratio fits the whole picture: a 1080x1920 view and a 540x540 picture give
		// min(2, 3.56) = 2.
		float fit = Math.min((float) getWidth() / d.getIntrinsicWidth(), (float) getHeight() / d.getIntrinsicHeight());
		Matrix m = new Matrix();
		m.setScale(fit, fit);
		// Centres the fitted picture; with the numbers above, x = (1080 - 1080) / 2 = 0 and y =
		// (1920 - 1080) / 2 = 420.
		m.postTranslate((getWidth() - d.getIntrinsicWidth() * fit) / 2f, (getHeight() - d.getIntrinsicHeight() * fit) / 2f);
		// The zoom is applied last, about the view centre, so zooming keeps the middle of the view
		// fixed.
		m.postScale(mScale, mScale, getWidth() / 2f, getHeight() / 2f);
		setImageMatrix(m);
	}
}
