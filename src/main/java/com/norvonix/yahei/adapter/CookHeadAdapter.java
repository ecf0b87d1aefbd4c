/*
 * Builds one row per entry of the cook detail data in the shared BusinessManager. Each row has a
 * title from getDay() and a stack of dish blocks. For every CookSubItemData in the entry's list,
 * getView inflates an item_cookdetail block, loads its picture, sets its desc and value text, and
 * appends the block to the row's layout_cookdetail container.
 */
package com.norvonix.yahei.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.norvonix.yahei.R;
import com.norvonix.yahei.common.util.ImageUtils;
import com.norvonix.yahei.manager.BusinessManager;
import com.norvonix.yahei.manager.UserDataManager;
import com.norvonix.yahei.model.CookDetailData;
import com.norvonix.yahei.model.CookSubItemData;
import com.norvonix.yahei.view.MyTextView;

import java.util.List;

public class CookHeadAdapter extends BaseAdapter {

	private ViewHolder holder;
	private Context context;
	private BusinessManager container = null;
	
	public CookHeadAdapter(Context context) {
		super();
		this.context = context;
		container = UserDataManager.getInstance().getDynamicContainer();
	}

	@Override
	public int getCount() {
		return container.getcooktailCount(); 
	}

	@Override
	public Object getItem(int position) {
		return container.getcooktailData(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View view, ViewGroup parent) {
			
		final CookDetailData item = (CookDetailData)getItem(position);
		
		// rootView starts as null, so every call inflates a new row and rebuilds all dish blocks;
		// the passed-in view is not reused. Because the row is fresh each time, the addView calls
		// below start from an empty container.
		View rootView = null;
		
		if(rootView==null){
			rootView = LayoutInflater.from(context).inflate(R.layout.item_cook, null);
			LinearLayout linerLayout = (LinearLayout)rootView.findViewById(R.id.layout_cookdetail);
			holder = new ViewHolder();
			holder.leftTitle = (TextView)linerLayout.findViewById(R.id.cook_detail_itemtitle);
			List<CookSubItemData> subItems = item.getList();
			LinearLayout detailLayout = null;
			int count = subItems.size();
			for(int i=0;i<subItems.size();i++){
				CookSubItemData subitem = subItems.get(i);
				detailLayout = (LinearLayout)LayoutInflater.from(context).inflate(R.layout.item_cookdetail, null);
				ImageView image = (ImageView)detailLayout.findViewById(R.id.cook_image);
				image.setTag(subitem.pic);
				// The tag was just set to subitem.pic, so the picture loads whenever pic is
				// non-null, using ImageUtils.optionAlbum.
				if(image.getTag() != null && image.getTag().equals(subitem.pic)){
					ImageLoader.getInstance().displayImage(subitem.pic, image, ImageUtils.optionAlbum);
				}
				TextView texttitle = (TextView)detailLayout.findViewById(R.id.cook_itle);
				texttitle.setText(subitem.desc);
				MyTextView textcontent = (MyTextView)detailLayout.findViewById(R.id.cook_content);
				textcontent.setText(subitem.value);
				// Blocks are added in list order, so the first sub-item comes first in the
				// container.
				linerLayout.addView(detailLayout);
			}
			holder.layout = linerLayout;
			rootView.setTag(holder);
		}else{
			holder = (ViewHolder) rootView.getTag();
		}
		
		if(item==null){
			holder.leftTitle.setText("");
		}else{
			holder.leftTitle.setText(item.getDay());
		}
		
		
		return rootView;
	}
	
	static class ViewHolder{
		LinearLayout layout;
		TextView leftTitle;
	}

}
