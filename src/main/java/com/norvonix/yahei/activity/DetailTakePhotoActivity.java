/*
 * Collects a list of photo file paths, seeded from an optional "path" extra and grown by each
 * successful camera capture, and shows them twice: large in a gallery and as a one-row strip of
 * thumbnails. Both adapters read the same pics list by index, so every add or delete is followed
 * by notifying both and resizing the strip. Tapping a thumbnail selects the same index in the
 * gallery, and long-pressing offers deletion. The next button hands the whole list to
 * DetailPhotoEditActivity and closes this screen.
 */
package com.norvonix.yahei.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemLongClickListener;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.norvonix.yahei.R;
import com.norvonix.yahei.common.file.FileMgr;
import com.norvonix.yahei.common.util.Macro;
import com.norvonix.yahei.manager.CameraUtil;
import com.norvonix.yahei.view.CustomListDialog;
import com.norvonix.yahei.view.MyGallery;

import java.util.ArrayList;

/**
 * 相机拍照
 */
public class DetailTakePhotoActivity extends BasicAppCompatActivity {
	
	private Button              btnNext   = null; //下一步
	/**
	 * Ordered photo paths; position i is the same picture in the gallery and in the thumbnail
	 * grid, since both adapters index this list directly.
	 */
	private ArrayList<String>   pics      = null;
	private MyGallery           gallery;
	private ImageAdapter        imageAdapter;
	private GridView            gridView;
	private GridViewAdapter     gridViewAdapter;
	private RelativeLayout      addPhoto;
	private CustomListDialog    delMenu;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.detail_take_photo);
		// The list must exist before getIntentData fills it and before findView, whose adapters
		// and width calculation read its size.
		pics = new ArrayList<String>();
		getIntentData();
		findView();
		setListener();
	}
	
	private void findView(){
		gallery = (MyGallery) findViewById(R.id.main_gallery);
		imageAdapter = new ImageAdapter(this);
		gallery.setAdapter(imageAdapter);
		
		gridView = (GridView) findViewById(R.id.img_gridview);
		gridViewAdapter = new GridViewAdapter(this);
		gridView.setAdapter(gridViewAdapter);
		
		addPhoto = (RelativeLayout) findViewById(R.id.layout_add);
		btnNext  = (Button)   findViewById(R.id.btn_next);
		
		setGridViewWitdh();
	}
	
	/**
	 * Lays the grid out as a single row: one column per photo, each 85 dp wide with 3 dp gaps, so
	 * the grid's width grows with the count. With density 2 and three photos, columns are 170 px
	 * and the width is 3*170 + 2*6 = 522 px. With no photos the grid is hidden.
	 */
	private void setGridViewWitdh(){
		int cwidth = (int)( 85f * Macro.density);
		gridView.setColumnWidth(cwidth);
		int iSize = pics.size();
		
		if(iSize == 0){
			this.gridView.setVisibility(View.GONE);
		}else{
			this.gridView.setVisibility(View.VISIBLE);
		}

		gridView.setNumColumns(iSize);
		
		int width =   iSize*cwidth + (iSize -1)*(int)(3f * Macro.density);
		ViewGroup.LayoutParams params = gridView.getLayoutParams();
		
		params.width = width;
		params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
		// The new width and column count take effect only after a fresh layout pass.
		gridView.requestLayout();
	}
	
	private void delPics(int position){
		// Positions outside the list are ignored instead of throwing.
		if(position < 0 || position > pics.size() -1) return;
		
		pics.remove(position);
		imageAdapter.notifyDataSetChanged();
		gridViewAdapter.notifyDataSetChanged();
		setGridViewWitdh();
	}
	
	private void addPics(){
		
		// The stored path is built from the camera folder plus the name CameraUtil reports;
		// nothing from the result intent is used.
		String path = FileMgr.cameraPath + CameraUtil.getPhotoName();
		pics.add(path);
		imageAdapter.notifyDataSetChanged();
		gridViewAdapter.notifyDataSetChanged();
		setGridViewWitdh();
		
	}

	private void setListener(){

		this.gallery.setOnItemSelectedListener(new OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> arg0, View arg1,
					int arg2, long arg3) {
				
			}

			@Override
			public void onNothingSelected(AdapterView<?> arg0) {
				
			}
		});
		
		addPhoto.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				CameraUtil.takePhoto(DetailTakePhotoActivity.this);
			}
		});
		
		gridView.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View view,
					int position, long arg3) {
				// Thumbnails and gallery share indices, so the tapped position shows the same
				// photo large.
				gallery.setSelection(position);
			}
			
		});
		
		this.gridView.setOnItemLongClickListener(new OnItemLongClickListener() {

			@Override
			public boolean onItemLongClick(AdapterView<?> arg0, View arg1,
					int position, long arg3) {
				
				showDelMenu(position);
				
				// Returning true consumes the long press so it does not also fire as a click.
				return true;
			}
			
		});
		
		this.btnNext.setOnClickListener(new OnClickListener() {
					
					@Override
					public void onClick(View arg0) {
						// An empty list stops here with a toast, and nothing is launched.
						if(pics == null || pics.size() == 0){
							Toast.makeText(DetailTakePhotoActivity.this, R.string.no_picture_info, Toast.LENGTH_SHORT).show();
							return;
						}
						Intent intent = new Intent();
						intent.putStringArrayListExtra("pics", pics);
						intent.setClass(DetailTakePhotoActivity.this, DetailPhotoEditActivity.class);
						// SINGLE_TOP reuses an edit screen already on top instead of stacking
						// another, and finish removes this screen so back does not return to it.
						intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
						startActivity(intent);
						finish();
					}
				});
		
	}
	
	private void showDelMenu(final int position){
		// Whichever menu entry is tapped, the long-pressed position is removed; the tapped pos is
		// not consulted.
		final String more[] = getResources().getStringArray(R.array.sharelist_menu);
    	delMenu = new CustomListDialog(this, new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int pos, long id) {
				delMenu.dismiss();
				// Clearing the field drops the closed dialog; a new one is built on each long
				// press.
				delMenu = null;
				delPics(position);
			}
    		
    	},more);
    	delMenu.show();
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
		super.onActivityResult(requestCode, resultCode, intent);
		// Cancelled or failed results leave the list unchanged.
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			// 拍照
			case 0:
				// With no result URI (the camera wrote to EXTRA_OUTPUT), the photo is clipped and
				// then added. Otherwise its URI goes to the zoom step and nothing is added here.
				if (intent == null || intent.getData() == null) {
					CameraUtil.autoClipPhoto();
					addPics();
				} else {
					CameraUtil.startPhotoZoom(intent.getData(), this);
				}
				break;
			}

		}

	}
	
	private void getIntentData(){
		Intent intent = getIntent();
		if(intent!= null ){
			// When launched with a "path" extra, that photo becomes the first entry.
			if(intent.hasExtra("path")){
				pics.add(intent.getStringExtra("path"));
			}
		}
	}
	
	/**
	 * Feeds the gallery from pics, reusing an inflated item when one is offered and keeping its
	 * ImageView in the tag to skip a second lookup.
	 */
	private class ImageAdapter extends BaseAdapter {
		private Context context;

		public ImageAdapter(Context c) {
			context = c;
		}

		@Override
		public int getCount() {
			return pics.size();
		}

		@Override
		public Object getItem(int position) {
			return pics.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			String path = (String) getItem(position);
			ImageView imageView;
			if (convertView == null) {
				convertView = LayoutInflater.from(this.context).inflate(R.layout.pub_gallery_image_item, null);;
				imageView = (ImageView) convertView.findViewById(R.id.gallery_image);
				convertView.setTag(imageView);
			} else {
				imageView = (ImageView) convertView.getTag();
			}
			
			// Each call reads the file again through FileMgr, passing Macro.width; a failed read
			// shows the default drawable instead.
			Bitmap bitmap = FileMgr.readImageFile(path, Macro.width);
			if (bitmap == null) {
				imageView.setImageResource(R.drawable.gallery_default);
			} else {
				imageView.setImageBitmap(bitmap);
			}

			return convertView;
		}
	}
	
	
	/**
	 * Same scheme as ImageAdapter, but with the grid item layout and 200 passed to
	 * FileMgr.readImageFile.
	 */
	private class GridViewAdapter extends BaseAdapter {
		private Context context;

		public GridViewAdapter(Context c) {
			context = c;
		}

		@Override
		public int getCount() {
			return pics.size();
		}

		@Override
		public Object getItem(int position) {
			return pics.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			String path = (String) getItem(position);
			ImageView imageView;
			if (convertView == null) {
				convertView = LayoutInflater.from(this.context).inflate(R.layout.pub_gridview_image_item, null);;
				imageView = (ImageView) convertView.findViewById(R.id.gridview_image);
				convertView.setTag(imageView);
			} else {
				imageView = (ImageView) convertView.getTag();
			}
			
			Bitmap bitmap = FileMgr.readImageFile(path, 200);
			if (bitmap == null) {
				imageView.setImageResource(R.drawable.gallery_default);
			} else {
				imageView.setImageBitmap(bitmap);
			}

			return convertView;
		}
	}

}
