/*
 * Lists ReplyData comments as rows with a sender name, a short time, the content and an optional
 * "@receiver" tag, reading straight from the list given at construction. getItem returns null, so
 * getView indexes mReplys directly instead of going through the adapter's item lookup.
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
import com.norvonix.yahei.model.ReplyData;

import java.util.ArrayList;

public class ReplyAdapter extends BaseAdapter {
	private Context mContext;
	private int width;
	private ArrayList<ReplyData> mReplys;

	public ReplyAdapter(Context context, ArrayList<ReplyData> mReplys) {
		this.mContext = context;
		this.mReplys = mReplys;
		width = (int) mContext.getResources().getDimension(
				R.dimen.baby_icon_review);
	}

	@Override
	public int getCount() {
		return mReplys.size();
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder mViewHolder;
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext)
					.inflate(R.layout.item_reply, null);
			mViewHolder = new ViewHolder();
			mViewHolder.name = (TextView) convertView.findViewById(R.id.item_reply_name);
			mViewHolder.time = (TextView) convertView.findViewById(R.id.item_reply_time);
			mViewHolder.content = (TextView) convertView.findViewById(R.id.item_reply_content);
			mViewHolder.receiverName = (TextView) convertView.findViewById(R.id.item_reply_receiver);
			convertView.setTag(mViewHolder);
		} else {
			mViewHolder = (ViewHolder) convertView.getTag();
		}
		ReplyData data = mReplys.get(position);
		mViewHolder.name.setText(data.getSender_name());
		mViewHolder.time.setText(Util.getSimpleTime(data.getReply_time()));
		String reply = data.getContent();
		// The colon prefix joins the content to the sender name shown beside it; for example,
		// content "hello" is displayed as ":hello".
		mViewHolder.content.setText(":" + reply);
		
		// Show the "@receiver" label only for replies addressed to someone else
		if (!TextUtils.isEmpty(data.getReceiver_name()) && data.getSender_id() != data.getReceiver_id()
				&& !data.getSender_name().equals(data.getReceiver_name())
				&& !data.getReceiver_name().equals("null")) {
			// Example: sender "Amy" with id 1 replying to "Ben" with id 2 shows "@Ben". An empty
			// receiver name, a receiver that matches the sender by id or by name, or the literal
			// text "null" all leave the label blank.
			mViewHolder.receiverName.setText("@" + data.getReceiver_name());
		} else {
			// Clearing is needed because the row may be recycled from a reply that did show a
			// receiver.
			mViewHolder.receiverName.setText("");
		}
		return convertView;
	}

	class ViewHolder {
		private TextView content;
		private TextView time;
		private TextView name;
		private TextView receiverName;
	}
}
