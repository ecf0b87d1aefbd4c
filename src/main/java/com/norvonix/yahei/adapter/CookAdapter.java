/*
 * Lists either recipe or course announcements from the shared BusinessManager, chosen by the type
 * passed to the constructor: 6 selects the cook data, and any other value selects the course data.
 * Each DynamicItem row shows the publish time, a headline and a date range whose wording depends
 * on the item's own type. The row also shows the raw type number and the publisher name.
 */
package com.norvonix.yahei.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.norvonix.yahei.R;
import com.norvonix.yahei.common.util.Util;
import com.norvonix.yahei.manager.BusinessManager;
import com.norvonix.yahei.manager.UserDataManager;
import com.norvonix.yahei.model.DynamicItem;

public class CookAdapter extends BaseAdapter {
	private ViewHolder holder;
	private Context context;
	private BusinessManager container = null;
	private int type ;

	public CookAdapter(Context context, int type) {
		super();
		this.context = context;
		container = UserDataManager.getInstance().getDynamicContainer();
		this.type = type;
	}

	@Override
	public int getCount() {
		// For example, type 6 counts with getCookDataCount(), while 7 or 0 counts with
		// getCourseDataCount(). getItem follows the same rule, so count and lookup stay on the
		// same data set.
		return type==6 ? container.getCookDataCount() : container.getCourseDataCount();
	}

	@Override
	public Object getItem(int position) {
		return type==6 ? container.getCookData(position) : container.getCourseData(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View view, ViewGroup parent) {
		
		final DynamicItem item = (DynamicItem)getItem(position);
		
		if(view==null){
			view = LayoutInflater.from(context).inflate(R.layout.item_point, null);
			View itemView = view.findViewById(R.id.layout_list_announce);
			holder = new ViewHolder();
			
			holder.title = (TextView)itemView.findViewById(R.id.announce_title);
			holder.time = (TextView)itemView.findViewById(R.id.announce_time);
			holder.content = (TextView)itemView.findViewById(R.id.point_content);
			holder.type = (TextView)itemView.findViewById(R.id.announce_type);
			holder.name = (TextView)itemView.findViewById(R.id.publish_name);
			view.setTag(holder);
		}else{
			holder = (ViewHolder) view.getTag();
		}
		
		if(item ==null){
			holder.title.setText("");
			holder.time.setText("");
			holder.content.setText("");
			holder.type.setText("");
			holder.name.setText("");
		}else{
			// The publish time goes through Util.getRightDisplayTime before display.
			holder.time.setText(Util.getRightDisplayTime(item.publish_time));
			
			// The wording follows item.type, not the adapter's type. Type 6 gives the publisher
			// name plus 发布了食谱 and a date range ending in 食谱. Any other type gives 发布了课程 and a
			// range ending in 课程. The range is the two formatted times joined by "--".
			if(item.type==6){
				holder.title.setText(item.publisher_name+"发布了食谱");
				holder.content.setText(Util.formatBirthday(item.begin_time)+"--"+Util.formatBirthday(item.end_time)+"食谱");
			}else{
				holder.title.setText(item.publisher_name+"发布了课程");
				holder.content.setText(Util.formatBirthday(item.begin_time)+"--"+Util.formatBirthday(item.end_time)+"课程");
			}
		
			holder.type.setText(String.valueOf(item.type));
			
			holder.name.setText(item.publisher_name);
		}
		return view;
	}
	
	static class ViewHolder{
		TextView title;
		TextView time;
		TextView content;
		TextView type;
		TextView name;
	}

}
