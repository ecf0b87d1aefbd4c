/*
 * Shows a horizontally swiped gallery of full-size images with a caption for the selected one,
 * starting at an index chosen by the host. The host must call setParams before the view is
 * created, because onViewCreated hands imageArray to a new MyGalleryAdapter and selects position
 * right away. Each selection change writes the new index back into position and refreshes the
 * caption through setDescribe. A GestureDetector attached to the gallery sends double taps to
 * MySimpleGesture, which toggles the zoom of the MyImageView inside the selected item.
 */
package com.norvonix.yahei.activity;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.norvonix.yahei.R;
import com.norvonix.yahei.adapter.MyGalleryAdapter;
import com.norvonix.yahei.model.ImageDetail;
import com.norvonix.yahei.view.MyImageGallery;
import com.norvonix.yahei.view.MyImageView;

import java.util.ArrayList;

/**
 * 我的查看大图.
 */
public class PubMyImageViewFragment extends Fragment {
	/**
	 * 画廊.
	 */
	private MyImageGallery gallery;

	/**
	 * 适配器.
	 */
	private MyGalleryAdapter mAdapter;

	/**
	 * 列表.
	 */
	private ArrayList<ImageDetail> imageArray;

	/**
	 * 索引.
	 */
	private int position;

	/**
	 * 描述信息.
	 */
	private TextView desc;

	/**
	 * 返回.
	 * 
	 */
	private RelativeLayout back;

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		gallery = (MyImageGallery) view.findViewById(R.id.my_gallery);
		back = (RelativeLayout) view.findViewById(R.id.layout_title_back);
		gallery.setVerticalFadingEdgeEnabled(false);
		gallery.setHorizontalFadingEdgeEnabled(false);
		gallery.setSoundEffectsEnabled(false);
		gallery.setDetector(new GestureDetector(getActivity(), new MySimpleGesture()));
		mAdapter = new MyGalleryAdapter(getActivity());
		// The adapter gets the same list reference that setParams stored, so setParams has to run
		// before this point.
		mAdapter.setArray(imageArray);
		gallery.setAdapter(mAdapter);
		gallery.setSpacing(10);
		gallery.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				// Qualified with the outer class because the listener parameter of the same name
				// hides the field; without it the caption would keep reading the old index.
				PubMyImageViewFragment.this.position = position;
				setDescribe();
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}
		});
		// Restores the index passed to setParams, or zero when setParams was never called.
		gallery.setSelection(position);
		setDescribe();
		desc = (TextView) view.findViewById(R.id.text_describe);
	}

    private class MySimpleGesture extends GestureDetector.SimpleOnGestureListener {
        @Override
        public boolean onSingleTapConfirmed(MotionEvent e) {
            return true;
        }

        @Override
        public boolean onDoubleTap(MotionEvent e) {
        	// getSelectedView can return null when the gallery has no items, so the child lookup
        	// is guarded and the instanceof check also rejects a missing view.
        	View selected=gallery.getSelectedView();
        	View view=selected==null?null:selected.findViewById(R.id.my_imageview);
        	if(view instanceof  MyImageView){
        		MyImageView imageView=(MyImageView)view;
        		// Any scale above the minimum snaps back to the minimum, and at the minimum it
        		// jumps to the maximum, so repeated double taps alternate between the two
        		// extremes.
        		if(imageView.getScale()>imageView.getMiniZoom()){
        			imageView.zoomTo(imageView.getMiniZoom());
        				
        		}else{
        			imageView.zoomTo(imageView.getMaxZoom());
			
        		}
        	
        	}
        	return true;
    	}
    }

	/**
	 * 查看描述信息.
	 */
	private void setDescribe() {
		// Does nothing without a list, and leaves the text alone while desc has not been looked up
		// yet; position must be a valid index into imageArray or get throws, and a null describe
		// is shown as empty text.
		if (imageArray != null) {
			ImageDetail image = imageArray.get(position);
			if (desc != null) {
				desc.setText((image.describe == null) ? "" : image.describe);
			}
		}
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public void onAttach(Activity activity) {
		if(activity instanceof PubMyImageViewActivity){
			
		}
		super.onAttach(activity);
	}

	/**
	 * 获取到适配器.
	 * 
	 * @return 适配器.
	 */
	public MyGalleryAdapter getAdapter() {
		return mAdapter;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.list_imageview_detail, null);
		return view;
	}



	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	/**
	 * 设置一些参数.
	 * 
	 * @param arrayLst
	 *            列表.
	 * @param selIndex
	 *            索引.
	 */
	public void setParams(ArrayList<ImageDetail> arrayLst, int selIndex) {
		// Only stores the list reference and the start index; nothing is drawn until onViewCreated
		// reads them.
		imageArray = arrayLst;
		position = selIndex;
	}
}
