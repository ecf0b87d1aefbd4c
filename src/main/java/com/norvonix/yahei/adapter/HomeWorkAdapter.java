/*
 * Shows the container's homework entries as rows with a title, formatted publish time, content
 * preview, type, publisher name and a NineGridView of picture thumbnails. A view is inflated and
 * its holder created only when no convertView is given; later calls reuse the holder stored as the
 * tag. Each item's comma-separated picture string becomes a path list, with /b/ segments swapped
 * for /s/, before being handed to the grid.
 */
package com.norvonix.yahei.adapter;

import android.content.Context;
import android.text.TextUtils;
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
import com.norvonix.yahei.view.NineGridView;

import java.util.ArrayList;

public class HomeWorkAdapter extends BaseAdapter {

	private Context context;
	private BusinessManager container = null;
	/**
	 * Overwritten on every getView call, so it only describes the row currently being bound.
	 */
	private ViewHolder holder;

	public HomeWorkAdapter(Context context) {
		this.context = context;
		container = UserDataManager.getInstance().getDynamicContainer();
	}

	public int getCount() {
		return container.getHomeWorkCount();
	}

	public Object getItem(int position) {
		return container.getHomeWorkItem(position);
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		DynamicItem item = (DynamicItem) getItem(position);
		//1、验证Viewinflate 初始化视图
		//2、构造viewHoder对象
		//3、viewHolder,findviewByid
		//4、设置viewHolder到view对象中setTag
		//5、重用convertView
		//6、调用viewHolder对象
		View className = null;
		if (convertView == null) {
			className = LayoutInflater.from(context).inflate(
					R.layout.item_homework, null);
			convertView = className;
			// All sub-views are looked up inside layout_list_announce rather than the whole row.
			View layout = convertView.findViewById(R.id.layout_list_announce);
			holder = new ViewHolder();
			holder.title = (TextView) layout.findViewById(R.id.announce_title);
			holder.time = (TextView) layout.findViewById(R.id.announce_time);
			holder.content = (TextView) layout
					.findViewById(R.id.announce_content);
			holder.type = (TextView) layout.findViewById(R.id.announce_type);
			holder.publishName = (TextView) layout.findViewById(R.id.publish_name);
			holder.images = (NineGridView) layout.findViewById(R.id.item_babyshow_img_grid);

			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// For a null item only title, time, content and type are cleared.
		if (item == null) {
			holder.title.setText("");
			holder.time.setText("");
			holder.content.setText("");
			holder.type.setText("");
		} else {
			holder.title.setText(item.title);
			holder.time.setText(Util.getRightDisplayTime(item.publish_time));
			// Content longer than 80 characters is cut to its first 80 plus "...". For example, a
			// 100-character text shows 83 characters. content must be non-null here.
			if (item.content.length() > 80) {
				holder.content.setText(item.content.substring(0, 80) + "...");
			} else {
				holder.content.setText(item.content);
			}
			String type = String.valueOf(item.type);
			holder.type.setText(type);
			holder.publishName.setText(item.publisher_name);
			ArrayList<String> paths = new ArrayList<String>();
			String picturer_urls = item.picurls;
			// A null or empty picture string leaves paths empty, and the grid still gets that
			// empty list, so a recycled grid does not keep the previous row's pictures.
			if (!TextUtils.isEmpty(picturer_urls)) {
				// For example, "a/b/1.jpg,a/b/2.jpg" yields a/s/1.jpg and a/s/2.jpg, since replace
				// changes every /b/ occurrence. An empty entry between commas is added unchanged
				// as "".
				String[] picArray = picturer_urls.split(",");
				if (picArray.length > 0) {
					for (int i = 0; i < picArray.length; i++) {
						if (picArray[i] != null && !picArray[i].equals("")) {
							picArray[i] = picArray[i].replace("/b/", "/s/");
						}
						paths.add(picArray[i]);
					}
				}
				holder.images.setAdapter(paths);
			}else{
				holder.images.setAdapter(paths);
			}
				holder.images.setNeedDownload(true);

		}
		return convertView;
	}

	static class ViewHolder {
		TextView title; // 标题
		TextView time; // 时间
		TextView content; // 内容
		TextView type; // 类型信息
		TextView publishName;
		NineGridView images;
	}

}
