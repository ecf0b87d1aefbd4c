package com.norvonix.yahei.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.readystatesoftware.viewbadger.BadgeView;
import com.norvonix.yahei.R;
import com.norvonix.yahei.common.util.ImageUtils;
import com.norvonix.yahei.common.util.Util;
import com.norvonix.yahei.manager.DynamicManager;
import com.norvonix.yahei.manager.UserDataManager;
import com.norvonix.yahei.model.DynamicItem;

/**
 * Rows come from DynamicManager; each shows an avatar, a title, a time, content, a type and a
 * badge with item.number while state is 0.
 */
public class DynamicAdapter extends BaseAdapter {

	private Context context;
	private DynamicManager container = null;
	private ViewHolder holder;
	public DynamicAdapter(Context context){
		this.context = context;
		container = UserDataManager.getInstance().getDynamicManager();
	}
	
	public int getCount() {
		return container.getDynamicCount();
	}

	
	public Object getItem(int position) {
		return container.getDynamicItem(position);
	}

	
	public long getItemId(int position) {
		return 0;
	}

	
	public View getView(int position, View convertView, ViewGroup parent) {
		DynamicItem item = (DynamicItem)getItem(position);
		//1、验证Viewinflate 初始化视图
		//2、构造viewHoder对象
		//3、viewHolder,findviewByid
		//4、设置viewHolder到view对象中setTag
		//5、重用convertView
		//6、调用viewHolder对象
		
		View className = null;
		// Inflation and the findViewById lookups run only for a new row; a recycled row gets its
		// holder back from the tag.
		if(convertView == null ){
			className = LayoutInflater.from(context).inflate(R.layout.item_dynamic, null);
			convertView = className;
			View layout = convertView.findViewById(R.id.layout_list_dynamic);
			holder = new ViewHolder();
			holder.leftPic = (ImageView)layout.findViewById(R.id.dynamic_leftpic);
			holder.title = (TextView)layout.findViewById(R.id.dynamic_title);
			holder.time = (TextView)layout.findViewById(R.id.dynamic_time);
			holder.content = (TextView)layout.findViewById(R.id.dynamic_content);
			holder.type = (TextView)layout.findViewById(R.id.dynamic_type);
			holder.number = (TextView)layout.findViewById(R.id.number);

			convertView.setTag(holder);
		}else {
			//从convertView取得一个工具，holder
			holder = (ViewHolder)convertView.getTag();
		}
		// A null item blanks the four text fields; the avatar and badge are left as they were.
		if(item == null){
			holder.title.setText("");
			holder.time.setText("");
			holder.content.setText("");
			holder.type.setText("");
		}else{
			if(item.state==0){
				// A BadgeView is created on holder.number on each bind of an item whose state is
				// 0, showing number at text size 10.
				BadgeView classAlbumnbadge = new BadgeView(context, holder.number);
				classAlbumnbadge.setText(String.valueOf(item.number));
				classAlbumnbadge.setTextSize(10);
				classAlbumnbadge.show();
			}
			holder.leftPic.setTag(item.head_url);
			// The tag was set to head_url just above, so this check passes whenever head_url is
			// non-null; with a null URL no load is started.
			if (holder.leftPic.getTag() != null && holder.leftPic.getTag().equals(item.head_url)) {
				ImageLoader.getInstance().displayImage(item.head_url, holder.leftPic,ImageUtils.optionHead);
			}
			// Titles longer than 25 chars are cut to their first 25 plus "...", e.g. a 30-char
			// title shows as 28 chars. title must be non-null.
			if (item.title.length() > 25) {
				holder.title.setText(item.title.substring(0, 25) + "...");
			} else {
				holder.title.setText(item.title);
			}
			holder.time.setText(Util.getRightDisplayTime(item.publish_time));
			String content = item.contentAlias;
			holder.content.setText(content);
			String type = String.valueOf(item.type);
			holder.type.setText(type);
			
		}
		return convertView;
	}
	
	static class ViewHolder{
		ImageView leftPic; //左侧的头像
		TextView title; //标题
		TextView time; //时间
		TextView content; //内容
		TextView type; //类型信息
		TextView number;
	}

}
