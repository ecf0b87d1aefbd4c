/*
 * Lists the entries from UserDataManager.getGuardianListData, showing each one's picture, name,
 * phone, id and position, with a call button and a message button on every row. The call button
 * dials the stored telephone with ACTION_CALL. The message button opens a one-to-one chat through
 * ActivityChatConversation using the entry's IM id. Each getView call builds a new row and binds
 * it from a TeacherItem.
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
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.norvonix.yahei.R;
import com.norvonix.yahei.activity.imactivity.ActivityChatConversation;
import com.norvonix.yahei.common.util.ImageUtils;
import com.norvonix.yahei.manager.UserDataManager;
import com.norvonix.yahei.model.TeacherItem;
import com.tencent.TIMConversationType;

import java.util.List;

public class ConnectParentsAdapter extends BaseAdapter {
	private Context context;
	private ViewHolder holder;
	int color = -1;
	private List<TeacherItem> list;
	
	
	public ConnectParentsAdapter(Context context) {
		super();
		this.context = context;
		// The list is taken once at construction, so the adapter keeps showing this same list
		// object even if the manager later returns another.
		list = UserDataManager.getInstance().getGuardianListData();
	}
	
	public void setTxtColor(int colors){
		this.color = colors;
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
	public View getView(final int position, View view, ViewGroup parent) {
		
		final TeacherItem item = (TeacherItem)getItem(position);
		// rootView starts as null, so the first branch always runs and every call inflates a new
		// item_teacher row; the passed-in view is not reused.
		View rootView = null;
		
		if(rootView==null){
			rootView = LayoutInflater.from(context).inflate(R.layout.item_teacher, null);
			holder = new ViewHolder();
			
			holder.head = (ImageView)rootView.findViewById(R.id.teacher_item_image);
			holder.name = (TextView)rootView.findViewById(R.id.teacher_item_name);
			
			holder.phonebutton = (ImageView)rootView.findViewById(R.id.teacher_item_phonebutton);
			holder.phonebutton.setTag(position);
			holder.phonebutton.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					holder.phonebutton.getTag();
					// From API 23, CALL_PHONE is a runtime permission: if it is not granted, the
					// click does nothing, and no permission request is made here. Below API 23,
					// the call starts directly.
					if (Build.VERSION.SDK_INT >= 23) {
						if (context.checkSelfPermission(Manifest.permission.CALL_PHONE) == PackageManager.PERMISSION_GRANTED) {
							Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + item.telephone));
							// FLAG_ACTIVITY_NEW_TASK lets the call start from any Context,
							// including one that is not an Activity.
							intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
							context.startActivity(intent);
						}
					}else{
						Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + item.telephone));
						intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						context.startActivity(intent);
					}
				}
			});
			
			holder.messagebutton = (ImageView)rootView.findViewById(R.id.teacher_item_messagebutton);
			holder.messagebutton.setTag(position);
			holder.messagebutton.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					holder.messagebutton.getTag();
					// The position is captured as final when the row is built, so the chat opens
					// for whatever entry sits at that index of list at click time.
					String identify = list.get(position).getIm_id();
					// C2C marks a one-to-one conversation with the person whose IM id is passed.
					TIMConversationType type = TIMConversationType.C2C;
					ActivityChatConversation.navToChat(context,identify, type);
				}
			});
			
			holder.phoneNumber = (TextView)rootView.findViewById(R.id.teacher_phone);
			holder.teacherid = (TextView)rootView.findViewById(R.id.teacher_item_id);
			holder.bg = (RelativeLayout)rootView.findViewById(R.id.layout_teacher);
			holder.teacher_position = (TextView)rootView.findViewById(R.id.teacher_position);
			rootView.setTag(holder);
		}else{
			holder = (ViewHolder) rootView.getTag();
		}
		
		if(item==null){
			holder.name.setText("");
		}else{
			// The tag is set to the URL just before the check, so the picture loads whenever
			// picture_url is non-null.
			holder.head.setTag(item.picture_url);
			if(holder.head.getTag() != null&&holder.head.getTag().equals(item.picture_url)){
				ImageLoader.getInstance().displayImage(item.picture_url,holder.head, ImageUtils.optionHead);
			}
			holder.name.setText(item.teacher_name);
			holder.phoneNumber.setText(item.telephone);
			holder.teacherid.setText(String.valueOf(item.teacher_id));
			holder.teacher_position.setText(item.position);
		}
		return rootView;
	}
	
	class ViewHolder{
		ImageView head;
		TextView name;
		ImageView phonebutton;
		ImageView messagebutton;
		TextView phoneNumber;
		TextView teacherid;
		RelativeLayout bg;
		TextView teacher_position;
	}

}
