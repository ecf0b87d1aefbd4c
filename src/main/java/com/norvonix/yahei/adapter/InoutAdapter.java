/*
 * Shows one student's sign-in and sign-out records as list rows, reading both the count and each
 * record by position from the dynamic container held by UserDataManager, so the adapter keeps no
 * list of its own. getView inflates a row once, caches its subviews in a ViewHolder stored as the
 * row's tag, then fills the date, time, confirming teacher, a state label and a round head
 * picture. Tapping the picture opens ImagePagerActivity on that single image, or shows a short
 * toast when the picture string is empty or the text "null".
 */
package com.norvonix.yahei.adapter;

import android.content.Context;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.norvonix.yahei.R;
import com.norvonix.yahei.activity.ImagePagerActivity;
import com.norvonix.yahei.common.util.ImageUtils;
import com.norvonix.yahei.common.util.T;
import com.norvonix.yahei.common.util.Util;
import com.norvonix.yahei.manager.UserDataManager;
import com.norvonix.yahei.model.InoutItem;

import java.util.ArrayList;

public class InoutAdapter extends BaseAdapter {

	/**
	 * Caches each row's subviews so a recycled row is rebound without repeating findViewById.
	 */
	static class ViewHolder {
		// 签到项中的数据View
		TextView time;
		ImageView event;
		TextView hour;
		TextView confirmname;
		TextView state;
		/**
		 * Default text colors of the state label, read once at inflation so each bind can reset a
		 * recycled row that was turned red before choosing a new color.
		 */
		ColorStateList stateColors;
		// 人物头像View
		ImageView head;
	}

	/**
	 * Reassigned on every getView call, so it refers to the holder of whichever row was bound
	 * last, not to a fixed row.
	 */
	private ViewHolder holder;
	private Context context;

	public InoutAdapter(Context context) {
		this.context = context;
	}

	@Override
	public int getCount() {
		return UserDataManager.getInstance().getDynamicContainer()
				.getSingleStudentInoutCount();
	}

	@Override
	public Object getItem(int position) {
		return UserDataManager.getInstance().getDynamicContainer()
				.getSingleStuInoutItem(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View view, ViewGroup parent) {
		final InoutItem item = (InoutItem) getItem(position);

		if (view == null) {
			view = LayoutInflater.from(context).inflate(
					R.layout.item_attendence, null);
			View sView = view.findViewById(R.id.attentdence_layout);
			holder = new ViewHolder();
			holder.time = (TextView) sView.findViewById(R.id.text_att_time);
			holder.event = (ImageView) sView.findViewById(R.id.text_att_event);
			holder.hour = (TextView) sView.findViewById(R.id.text_att_hour);
			holder.confirmname = (TextView) sView
					.findViewById(R.id.text_att_confirm);
			holder.state = (TextView) sView.findViewById(R.id.text_att_state);
			holder.stateColors = holder.state.getTextColors();
			holder.head = (ImageView) sView.findViewById(R.id.iv_att_head);
			holder.head.setTag(position);// 将位置保存在View里
			view.setTag(holder);
		} else {
			holder = (ViewHolder) view.getTag();
		}
		// A null item clears only the three text fields; the state label, event tag and head
		// picture keep what the recycled row showed before.
		if (item == null) {
			holder.time.setText("");
			holder.hour.setText("");
			holder.confirmname.setText("");
		} else {
			// The same sign_time is formatted twice: Util.getYmd for the date view here and
			// Util.getHms for the hour view below.
			holder.time.setText(Util.getYmd(item.sign_time)); // 时间
			holder.event.setTag(item.type);
			// Only types 1 to 3 set a state label, and only type 3 turns the text red.
			holder.state.setTextColor(holder.stateColors);
			if (item.type == 1) {
				holder.state.setText("入园");
			} else if (item.type == 2) {
				holder.state.setText("出园");
			} else if (item.type == 3) {
				holder.state.setText("请假");
				holder.state.setTextColor(Color.rgb(255, 0, 0));
			}
			holder.hour.setText(Util.getHms(item.sign_time));
			holder.confirmname.setText(item.teacher_name);
			ImageLoader.getInstance().displayImage(item.attendPic, holder.head,
					ImageUtils.circleImageOption); // 头像
			// 添加可点击
			holder.head.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					holder.head.getTag();
					ArrayList<String> imgs = new ArrayList<String>();
					imgs.add(item.attendPic);

					// A null picture makes the tap do nothing, while the literal text "null" or an
					// empty string counts as no picture and shows a toast.
					if (item.attendPic == null) {

					} else {
						if (item.attendPic.equals("null")
								|| item.attendPic.equals("")) {
							T.showShort(context, "没有刷卡图片");
						} else {
							// FLAG_ACTIVITY_NEW_TASK lets the start succeed when context is not an
							// Activity; index 0 selects the only image in the one-entry list.
							Intent intent = new Intent(context,ImagePagerActivity.class);
							intent.putExtra("images", imgs);
							intent.putExtra("index", 0);
							intent.putExtra("need_download", false);
							intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
							context.startActivity(intent);
						}
					}
				}
			});
		}
		return view;
	}

}
