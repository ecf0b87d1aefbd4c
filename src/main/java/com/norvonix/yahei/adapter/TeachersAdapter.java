/*
 * Shows teachers as rows with head picture, name, phone, id and position. The list is taken once
 * from UserDataManager when the adapter is built. Each row's phone button dials the teacher and
 * its message button opens a one-to-one chat with the teacher's IM id. A name colour given through
 * setTxtColor applies to every row bound afterwards.
 */
package com.norvonix.yahei.adapter;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.norvonix.yahei.R;
import com.norvonix.yahei.activity.imactivity.ActivityChatConversation;
import com.norvonix.yahei.common.util.ImageUtils;
import com.norvonix.yahei.manager.UserDataManager;
import com.norvonix.yahei.model.TeacherItem;
import com.tencent.TIMConversationType;

import java.util.List;

/**
 * Rows are the teacher list from UserDataManager: the school's teachers (role 1014) or the
 * class's (role 1016), shown alike. Each row offers a call button and a chat button; the name is
 * drawn in the colour given to setTxtColor.
 */
public class TeachersAdapter extends BaseAdapter {
	private Context context;
	private int role;
	/**
	 * Every int is a valid ARGB colour, including -1, so colorSet records whether a colour was
	 * given instead of relying on a sentinel value.
	 */
	private int color = -1;
	private boolean colorSet;
	private List<TeacherItem> list;

	public TeachersAdapter(Context context, int role) {
		this.context = context;
		this.role = role;
		// The adapter keeps this list object; rows follow changes made to that same list once
		// notifyDataSetChanged is called.
		list = UserDataManager.getInstance().getTeacherListData();
	}

	public void setTxtColor(int colors) {
		this.color = colors;
		this.colorSet = true;
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View view, ViewGroup parent) {
		final TeacherItem item = (TeacherItem) getItem(position);
		if (view == null) {
			view = LayoutInflater.from(context).inflate(R.layout.item_teacher, parent, false);
		}
		ImageView head = (ImageView) view.findViewById(R.id.teacher_item_image);
		TextView name = (TextView) view.findViewById(R.id.teacher_item_name);
		ImageLoader.getInstance().displayImage(item.picture_url, head, ImageUtils.optionHead);
		name.setText(item.teacher_name);
		// Without setTxtColor the name keeps the colour from the layout.
		if (colorSet) {
			name.setTextColor(color);
		}
		((TextView) view.findViewById(R.id.teacher_phone)).setText(item.telephone);
		((TextView) view.findViewById(R.id.teacher_item_id)).setText(String.valueOf(item.teacher_id));
		((TextView) view.findViewById(R.id.teacher_position)).setText(item.position);
		view.findViewById(R.id.teacher_item_phonebutton).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// From API 23 the call needs the CALL_PHONE grant; without it the tap does nothing.
				if (Build.VERSION.SDK_INT < 23
						|| context.checkSelfPermission(Manifest.permission.CALL_PHONE) == PackageManager.PERMISSION_GRANTED) {
					Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + item.telephone));
					// NEW_TASK lets the call start from a context that is not an activity, which
					// Android otherwise rejects.
					intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					context.startActivity(intent);
				}
			}
		});
		view.findViewById(R.id.teacher_item_messagebutton).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// C2C makes this a one-to-one conversation with the teacher's IM account.
				ActivityChatConversation.navToChat(context, item.getIm_id(), TIMConversationType.C2C);
			}
		});
		return view;
	}
}
