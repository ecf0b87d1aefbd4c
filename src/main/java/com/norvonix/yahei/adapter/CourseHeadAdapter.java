/*
 * Binds the course detail entries held by the shared dynamic container to list rows, one row per
 * entry. Each row shows the entry's day as its title. Below the title, the row has one inflated
 * sub-row per sub-item showing its desc and value, with the sub-row image hidden. Count and items
 * are read from the container on every call, so a refresh shows whatever the container holds at
 * that time.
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

import com.norvonix.yahei.R;
import com.norvonix.yahei.manager.BusinessManager;
import com.norvonix.yahei.manager.UserDataManager;
import com.norvonix.yahei.model.CookSubItemData;
import com.norvonix.yahei.model.CourseDetailData;
import com.norvonix.yahei.model.CourseSubItemData;
import com.norvonix.yahei.view.MyTextView;

import java.util.List;

public class CourseHeadAdapter extends BaseAdapter{

	private Context context;
	private BusinessManager container = null;
	private  ViewHolder holder;
	//构造函数
	public CourseHeadAdapter(Context context){
		this.context = context;
		// The container reference is taken once here, and getCount and getItem both read it.
		container = UserDataManager.getInstance().getDynamicContainer();
	}
	
	public int getCount(){
		return container.getCourseDetailCount();
	}
	public Object getItem(int position){
		return container.getCourseDetailData(position);
	}
	
	public long getItemId(int position) {
		return position;
	}

	
	/**
	 * Builds the row from scratch: item_cook gives the outer layout, then one item_cookdetail
	 * child per sub-item is appended to layout_cookdetail in list order. For example, three
	 * sub-items give three stacked children under the title.
	 */
	public View getView(final int position, View convertView, ViewGroup parent) {
		CourseDetailData item = (CourseDetailData)getItem(position);
		View view = null;
		//每次都重新创建视图，因为子项数量随数据变化
		if(view == null){
			view = LayoutInflater.from(context).inflate(R.layout.item_cook, null);
			LinearLayout linerLayout =(LinearLayout)view.findViewById(R.id.layout_cookdetail);
			holder = new ViewHolder();
			holder.leftTitle = (TextView)linerLayout.findViewById(R.id.cook_detail_itemtitle);
			List<CourseSubItemData> subItems = item.getList();
			subItems.size();
			for(int i=0;i<subItems.size();i++){
				// Each element must be a CookSubItemData; any other CourseSubItemData type fails
				// this cast with ClassCastException.
				CookSubItemData subitem = (CookSubItemData) subItems.get(i);
				LinearLayout detailLayout = (LinearLayout)LayoutInflater.from(context).inflate(R.layout.item_cookdetail, null);
				ImageView imageItem = (ImageView)detailLayout.findViewById(R.id.cook_image);
				// Only the title and content text of a sub-row are used, so its image is removed
				// from the layout.
				imageItem.setVisibility(View.GONE);
				TextView texttitle = (TextView)detailLayout.findViewById(R.id.cook_itle);
				texttitle.setText(subitem.desc);
				MyTextView textcontent = (MyTextView)detailLayout.findViewById(R.id.cook_content);
				textcontent.setText(subitem.value);
				linerLayout.addView(detailLayout);
			}
			holder.layout = linerLayout;
			view.setTag(holder);
		}else{
			holder = (ViewHolder)view.getTag();	
		}
		// A null entry blanks the title; otherwise the entry's day becomes the row title.
		if(item == null){
			holder.leftTitle.setText("");
		}else{
			String groupTeacherTitle = item.getDay();
			holder.leftTitle.setText(groupTeacherTitle);
			
		}
		return view;
	}
	
	static class ViewHolder{
		LinearLayout layout;
		TextView leftTitle;//左侧标题
	}
}
