/*
 * Lists growth records from the shared dynamic container for one student. Each record shows
 * height, weight, date and recorder. The age at each record is computed from that student's
 * birthday and the record's growth time. A fresh row is inflated for every position.
 */
package com.norvonix.yahei.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.norvonix.yahei.R;
import com.norvonix.yahei.common.util.DateUtil;
import com.norvonix.yahei.manager.UserDataManager;
import com.norvonix.yahei.model.GrowthItem;
import com.norvonix.yahei.model.StudentItem;

import java.util.List;

public class GrowthAdapter extends BaseAdapter {

	private Context context;
	private List<GrowthItem> list;
	private ViewHolder holder;	
	private StudentItem stu;

	public GrowthAdapter(Context context,int cur_pos, StudentItem student) {
		this.context = context;
		// getCount and getItem read this list field directly; a position outside 0..size-1 makes
		// getItem throw IndexOutOfBoundsException.
		list = UserDataManager.getInstance().getDynamicContainer().getGrowitems();
		// The student supplies the birthday for every row, so it must be non-null whenever a
		// non-null record is bound.
		stu = student;
	}

	public int getCount() {
		return list.size();
	}

	public Object getItem(int position) {
		return list.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		GrowthItem item = (GrowthItem)getItem(position);		
		View view = null;
		// 每次都重新创建视图
		if(view == null) {
			view = LayoutInflater.from(context).inflate(R.layout.item_health, null);
			holder = new ViewHolder();
			holder.height_number = (TextView)view.findViewById(R.id.height_number);
			holder.weight_number = (TextView)view.findViewById(R.id.weight_number);
			holder.baby_age = (TextView)view.findViewById(R.id.baby_age);
			holder.create_date = (TextView)view.findViewById(R.id.create_date);
			holder.baby_recorder = (TextView)view.findViewById(R.id.baby_recorder);
			view.setTag(holder);
		} else {
			holder = (ViewHolder)view.getTag();	
		}
		// For a null record only the height text is cleared; the other fields keep the freshly
		// inflated layout's text.
		if(item == null){
			holder.height_number.setText("");
		}else {
			// Units are appended after the raw values, e.g. stature 98 and weight 15 display as
			// 98CM and 15KG.
			holder.height_number.setText(item.stature + "CM");
			holder.weight_number.setText(String.valueOf(item.weight+ "KG"));			
			String birthday = stu.birthday;
			// The age is computed against each record's own growth_time, so older records show the
			// age at the time they were taken.
			String ageBybirsAndDate = DateUtil.getAgeByBirthdayAndDate(birthday, item.growth_time);
			holder.baby_age.setText("年龄："+ ageBybirsAndDate);
			holder.create_date.setText("日期："+item.growth_time);
			holder.baby_recorder.setText("记录人："+item.operator_name);
		}				
		return view;
	}
	
	class ViewHolder{
		TextView height_number,weight_number,baby_age,create_date,baby_recorder;

	}

}
