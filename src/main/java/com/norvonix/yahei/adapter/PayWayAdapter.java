/*
 * Lists a fixed set of payment options, each with an icon, a title, a one-line description and a
 * checkbox image. The options sit in a static list that is filled once when the class loads. Every
 * adapter instance therefore shows the same three rows in the same order. The constructor only
 * stores the Context used to inflate rows.
 */
package com.norvonix.yahei.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.norvonix.yahei.R;
import com.norvonix.yahei.model.PayWay;

import java.util.ArrayList;
import java.util.List;

public class PayWayAdapter extends BaseAdapter {

	private Context context;
	/**
	 * Static and shared by all instances; position indexes it directly, so position 0 is the first
	 * option added in the static block.
	 */
	private static List<PayWay> payWays = new ArrayList<>();
	
	
	public PayWayAdapter (Context context) {
		this.context = context;
	}
	
	static {
		// Each PayWay takes a channel key, a title, a description, an icon resource and a boolean
		// flag, in that order.
		payWays.add(new PayWay("alipay", "支付宝支付","推荐有支付宝账号的用户使用", R.drawable.ic_alipay_plugin_enabled, true));
		payWays.add(new PayWay("yeepay_wap", "银行卡支付", "支持储蓄卡信用卡， 无需开通网银", R.drawable.ic_banklist_enabled, false));
		payWays.add(new PayWay("wx", "微信支付", "推荐安装微信5.0及以上版本使用", R.drawable.ic_weixinpay_enabled, false));
	}
	
	@Override
	public int getCount() {
		return payWays.size();
	}

	@Override
	public Object getItem(int position) {
		return payWays.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		PayWay payWay = payWays.get(position);
		
		ViewHolder viewHolder = null;
		if (convertView == null) {
			viewHolder = new ViewHolder();
			convertView = View.inflate(context, R.layout.list_pay_way, null);
			viewHolder.icon = (ImageView) convertView.findViewById(R.id.pay_way_img);
			viewHolder.text = (TextView) convertView.findViewById(R.id.pay_way_text);
			viewHolder.info = (TextView) convertView.findViewById(R.id.pay_way_info);
			viewHolder.check = (ImageView) convertView.findViewById(R.id.pay_way_check);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		
		viewHolder.icon.setImageResource(payWay.getImg());
		viewHolder.text.setText(payWay.getText());
		viewHolder.info.setText(payWay.getInfo());
		// Every row gets the same normal checkbox drawable, whatever flag its PayWay was built
		// with.
		viewHolder.check.setImageResource(R.drawable.takeout_bg_checkbox_normal);
		return convertView;
	}
	
	class ViewHolder {
		ImageView icon;
		TextView text;
		TextView info;
		ImageView check;
	}

}
