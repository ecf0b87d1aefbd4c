/*
 * Lists a fixed set of membership benefits, each shown as an icon beside a line of text. The seven
 * entries are built in a static block when the class loads and are shared by all instances. The
 * constructor only keeps the Context used to inflate list_pay_right rows.
 */
package com.norvonix.yahei.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.norvonix.yahei.R;
import com.norvonix.yahei.model.VIPListItem;

import java.util.ArrayList;
import java.util.List;

public class RightInfoAdapter extends BaseAdapter {

	private Context context;
	/**
	 * Static, so every adapter instance sees the same seven items; position indexes the list
	 * directly and doubles as the item id.
	 */
	private static List<VIPListItem> items = new ArrayList<>();
	
	public RightInfoAdapter (Context context) {
		this.context = context;
	}
	
	static {
		// Each VIPListItem takes a link, an icon resource and a caption; every entry here uses the
		// same link, and getView binds only the icon and caption.
		items.add(new VIPListItem("http://www.baidu.com", R.drawable.babyalbumn, "发布宝宝相册，秀出宝宝精彩"));
		items.add(new VIPListItem("http://www.baidu.com", R.drawable.growth001, "记录和分析宝宝发育，均衡膳食营养"));
		items.add(new VIPListItem("http://www.baidu.com", R.drawable.vip_download, "保存宝宝在学校的精彩瞬间照片"));
		items.add(new VIPListItem("http://www.baidu.com", R.drawable.vip_voice, "在乐园秀出宝宝语言的才能"));
		items.add(new VIPListItem("http://www.baidu.com", R.drawable.vip_addrelation, "邀请更多亲友共同关注宝宝成长"));
		items.add(new VIPListItem("http://www.baidu.com", R.drawable.vip_enjoy, "参与趣味家园互动，展示趣味生活"));
		items.add(new VIPListItem("http://www.baidu.com", R.drawable.vip_vip, "会员特殊标记，VIP标记老师可见"));
	}
	
	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public Object getItem(int position) {
		return items.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		VIPListItem vipListItem = items.get(position);
		
		ViewHolder viewHolder = null;
		if (convertView == null) {
			viewHolder = new ViewHolder();
			convertView = View.inflate(context, R.layout.list_pay_right, null);
			viewHolder.img = (ImageView) convertView.findViewById(R.id.img_right_src);
			viewHolder.info = (TextView) convertView.findViewById(R.id.txt_right_info);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		
		// Both views are set on every call, so a recycled row never keeps the previous item's icon
		// or caption.
		viewHolder.info.setText(vipListItem.getInfo());
		viewHolder.img.setImageResource(vipListItem.getImg());
		return convertView;
	}
	
	class ViewHolder {
		ImageView img;
		
		TextView info;
	}

}
