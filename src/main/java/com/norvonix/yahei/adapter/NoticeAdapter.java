/*
 * Lists notices from the shared BusinessManager container as rows showing title, time, content
 * preview, type, publisher, audience label and a grid of image thumbnails. getView reuses rows
 * through a tagged ViewHolder and truncates title and content to 20 characters plus an ellipsis.
 * It maps business_type 0 to 3 onto audience labels and splits the comma-separated picurls into
 * small-image URLs for the NineGridView.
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

public class NoticeAdapter extends BaseAdapter {
	static class ViewHolder {
		TextView title; // 通知标题
		TextView time; // 发布时间
		TextView content; // 通知内容
		TextView type;// 通知类型
		TextView publishName; // 发布人员
		TextView announce_type_text; // 通知对象
		NineGridView images; // 通知图片
	}

	/**
	 * Reassigned on every getView call, so it refers to the holder of the row bound last.
	 */
	private ViewHolder holder;
	private Context context;
	private BusinessManager container = null;

	public NoticeAdapter(Context context) {
		this.context = context;
		container = UserDataManager.getInstance().getDynamicContainer();
	}

	@Override
	public int getCount() {
		return container.getTongzhiDataCount();
	}

	@Override
	public Object getItem(int position) {
		return container.getTongzhiData(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View view, ViewGroup parent) {
		final DynamicItem item = (DynamicItem) getItem(position);

		if (view == null) {
			view = LayoutInflater.from(context).inflate(
					R.layout.item_announce, null);
			View sView = view.findViewById(R.id.item_announce_layout);
			holder = new ViewHolder();
			holder.title = (TextView) sView.findViewById(R.id.announce_title);
			holder.time = (TextView) sView.findViewById(R.id.announce_time);
			holder.content = (TextView) sView
					.findViewById(R.id.announce_content);
			holder.type = (TextView) sView.findViewById(R.id.announce_type);
			holder.publishName = (TextView) sView
					.findViewById(R.id.publish_name);
			holder.announce_type_text = (TextView) sView
					.findViewById(R.id.announce_type_text);
			holder.images = (NineGridView) sView
					.findViewById(R.id.item_babyshow_img_grid);
			view.setTag(holder);
		} else {
			holder = (ViewHolder) view.getTag();
		}
		// A null item clears four text views; the publisher, audience label and images keep the
		// recycled row's values.
		if (item == null) {
			holder.title.setText("");
			holder.time.setText("");
			holder.content.setText("");
			holder.type.setText("");
		} else {
			// A 25-character title shows its first 20 characters plus "...", 23 in all; a title of
			// exactly 20 is shown whole. Content below follows the same rule.
			if (item.title.length() > 20) {
				holder.title.setText(item.title.substring(0, 20) + "...");
			} else {
				holder.title.setText(item.title); // 标题
			}
			holder.time.setText(Util.getRightDisplayTime(item.publish_time)); // 时间
			if (item.content.length() > 20) {
				holder.content
						.setText(item.content.substring(0, 20) + "...");
			} else {
				holder.content.setText(item.content); // 内容
			}
			// Concatenating with "" hands setText text built from the type value.
			holder.type.setText(item.type + "");
			holder.publishName.setText(item.publisher_name); // 发布人

			// Values other than 0 to 3 leave the label unchanged, so a recycled row keeps its
			// earlier audience text.
			switch (item.business_type) {
			case 0:
				holder.announce_type_text.setText("系统通知"); // 通知对象
				break;
			case 1:
				holder.announce_type_text.setText("全校通知");
				break;
			case 2:
				holder.announce_type_text.setText("班级通知");
				break;
			case 3:
				holder.announce_type_text.setText("教职工通知");
				break;
			default:
				break;
			}

			ArrayList<String> attachImgs = new ArrayList<String>();
			// For example, "a/b/1.jpg,,c/b/2.jpg" splits into three entries and becomes
			// ["a/s/1.jpg", "", "c/s/2.jpg"]. Empty middle entries are added unchanged, while
			// split drops trailing empty ones.
			if (!TextUtils.isEmpty(item.picurls)){
				String[] strUrl = item.picurls.split(",");
		        if (strUrl.length > 0) {
		            for (int i = 0; i < strUrl.length; i++) {
		            	if (strUrl[i] != null && !strUrl[i].equals("")) { 
		      	          strUrl[i] = strUrl[i].replace("/b/", "/s/"); 
		      	    	}
		                attachImgs.add(strUrl[i]);
		            }
		        }
		        holder.images.setAdapter(attachImgs); // 通知图片
			} else{
				// An empty list is still passed so a recycled grid shows no images from an earlier
				// notice.
				holder.images.setAdapter(attachImgs);
			}
		    holder.images.setNeedDownload(true);
		}
		return view;
	}
}
