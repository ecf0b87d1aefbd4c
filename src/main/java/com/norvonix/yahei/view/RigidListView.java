package com.norvonix.yahei.view;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;

/**
 * A list that never scrolls: every row of the adapter is laid out at once in a vertical
 * LinearLayout, so it can sit inside another list row. Rows are rebuilt when the adapter changes.
 */
public class RigidListView extends LinearLayout {

	private ListAdapter mAdapter;
	private int mDividerRes;
	private int mSelectorRes;
	private OnItemClickListener mOnItemClickListener;

	private final DataSetObserver mObserver = new DataSetObserver() {
		@Override
		public void onChanged() {
			fillRows();
		}

		@Override
		public void onInvalidated() {
			fillRows();
		}
	};

	public RigidListView(Context context) {
		super(context);
		setOrientation(VERTICAL);
	}

	public RigidListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
	}

	/** Drawable drawn between rows; 0 draws none. */
	public void setDivider(int resId) {
		mDividerRes = resId;
		fillRows();
	}

	/** Background drawable of each row; 0 leaves the row's own. */
	public void setItemSelector(int resId) {
		mSelectorRes = resId;
		fillRows();
	}

	public void setOnItemClickListener(OnItemClickListener l) {
		mOnItemClickListener = l;
	}

	public void setAdapter(ListAdapter adapter) {
		if (mAdapter != null) {
			mAdapter.unregisterDataSetObserver(mObserver);
		}
		mAdapter = adapter;
		if (mAdapter != null) {
			mAdapter.registerDataSetObserver(mObserver);
		}
		fillRows();
	}

	private void fillRows() {
		removeAllViews();
		if (mAdapter == null) {
			return;
		}
		for (int i = 0; i < mAdapter.getCount(); i++) {
			if (i > 0 && mDividerRes != 0) {
				ImageView divider = new ImageView(getContext());
				divider.setImageResource(mDividerRes);
				divider.setScaleType(ImageView.ScaleType.FIT_XY);
				addView(divider, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
			}
			final View row = mAdapter.getView(i, null, this);
			if (mSelectorRes != 0) {
				row.setBackgroundResource(mSelectorRes);
			}
			final int position = i;
			row.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					if (mOnItemClickListener != null) {
						mOnItemClickListener.onItemClick(row, mAdapter, position);
					}
				}
			});
			addView(row);
		}
	}

	public interface OnItemClickListener {
		public void onItemClick(View view, ListAdapter adapter, int position);
	}
}
