/*
 * Draws a ring and, scaled by mFill from 0 to 1, a filled circle and a white tick. setChecked
 * updates mChecked at once and moves mFill to the target either directly or through a 200 ms
 * ValueAnimator that redraws on each frame. Taps go through toggle, which always animates.
 */
package com.norvonix.yahei.view;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Checkable;

/**
 * Round check box: an empty ring when unchecked, a filled circle with a tick when checked. A tap
 * toggles it while it is clickable; setChecked(checked, true) fills or empties it in a short
 * animation.
 */
public class SmoothCheckBox extends View implements Checkable {

	private static final int COLOR_CHECKED = Color.parseColor("#FF2E9E6B");
	private static final int COLOR_RING = Color.parseColor("#FFCCCCCC");

	private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private boolean mChecked;
	/** 0 empty, 1 filled. */
	private float mFill;
	private ValueAnimator mAnimator;

	public SmoothCheckBox(Context context) {
		this(context, null);
	}

	public SmoothCheckBox(Context context, AttributeSet attrs) {
		super(context, attrs);
		setClickable(true);
		setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				toggle();
			}
		});
	}

	@Override
	public boolean isChecked() {
		return mChecked;
	}

	@Override
	public void setChecked(boolean checked) {
		setChecked(checked, false);
	}

	public void setChecked(boolean checked, boolean animate) {
		mChecked = checked;
		// Cancelling a running animation first stops its updates from overwriting mFill. A new
		// animation starts from the current mFill, so a quick second tap reverses from wherever
		// the fill stands.
		if (mAnimator != null) {
			mAnimator.cancel();
		}
		float target = checked ? 1f : 0f;
		if (animate) {
			mAnimator = ValueAnimator.ofFloat(mFill, target).setDuration(200);
			mAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
				@Override
				public void onAnimationUpdate(ValueAnimator animation) {
					mFill = (Float) animation.getAnimatedValue();
					invalidate();
				}
			});
			mAnimator.start();
		} else {
			mFill = target;
			invalidate();
		}
	}

	@Override
	public void toggle() {
		setChecked(!mChecked, true);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Asks for 24dp square, 48px at density 2, within what the parent allows.
		int size = (int) (24 * getResources().getDisplayMetrics().density);
		setMeasuredDimension(resolveSize(size, widthMeasureSpec), resolveSize(size, heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// Sizes follow the smaller side. A 48px view gives r 24 and stroke 3, so the ring's radius
		// is 21 and the full fill reaches 22.5.
		float r = Math.min(getWidth(), getHeight()) / 2f;
		float cx = getWidth() / 2f;
		float cy = getHeight() / 2f;
		float stroke = r / 8f;
		mPaint.setStrokeWidth(stroke);
		mPaint.setStyle(Paint.Style.STROKE);
		mPaint.setColor(COLOR_RING);
		canvas.drawCircle(cx, cy, r - stroke, mPaint);
		// While fully unchecked only the ring is drawn. The tick is drawn at full size whenever
		// any fill shows.
		if (mFill > 0) {
			mPaint.setStyle(Paint.Style.FILL);
			mPaint.setColor(COLOR_CHECKED);
			canvas.drawCircle(cx, cy, (r - stroke / 2) * mFill, mPaint);
			mPaint.setStyle(Paint.Style.STROKE);
			mPaint.setColor(Color.WHITE);
			Path tick = new Path();
			tick.moveTo(cx - r * 0.45f, cy);
			tick.lineTo(cx - r * 0.1f, cy + r * 0.35f);
			tick.lineTo(cx + r * 0.45f, cy - r * 0.3f);
			canvas.drawPath(tick, mPaint);
		}
	}
}
