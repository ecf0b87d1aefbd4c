/*
 * Shows the report manager's comment details as list rows. Each row has the commenter's name, the
 * content, a display-formatted publish time, the comment type with a type-dependent icon, and an
 * avatar loaded through Universal Image Loader. Size and items are read from the report manager on
 * every call, so the list reflects its current contents after a refresh. Rows are recycled through
 * a ViewHolder stored as the view's tag.
 */
package com.norvonix.yahei.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.norvonix.yahei.R;
import com.norvonix.yahei.common.util.ImageUtils;
import com.norvonix.yahei.common.util.Util;
import com.norvonix.yahei.manager.UserDataManager;
import com.norvonix.yahei.model.ReportCommentDetail;

public class DetailTeacherCommentAdapter extends BaseAdapter{

	private Context mContext;

	public DetailTeacherCommentAdapter(Context context) {
		mContext = context;
	}

	public int getCount() {
		return UserDataManager.getInstance().getReportManager().getCommentDetailSize();
	}

	public Object getItem(int position) {
		return UserDataManager.getInstance().getReportManager().getCommentDetailByPosition(position);
	}
	
	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {		
		ReportCommentDetail item = (ReportCommentDetail)getItem(position);
		ViewHolder mViewHolder;
		// Inflation and the findViewById lookups happen only once per row view; recycled views
		// reuse the holder from their tag.
		if(convertView == null) {
			mViewHolder = new ViewHolder();
			convertView = View.inflate(mContext, R.layout.item_manager_mail, null);
			mViewHolder.leftPic = (ImageView)convertView.findViewById(R.id.item_babyshow_author);
			mViewHolder.name = (TextView) convertView.findViewById(R.id.item_manager_name);
			mViewHolder.title = (TextView) convertView.findViewById(R.id.item_babyshow_title);
			mViewHolder.time = (TextView) convertView.findViewById(R.id.item_manager_time);
			mViewHolder.comment = (TextView) convertView.findViewById(R.id.text_comment);//评论
			mViewHolder.commentPic = (ImageView) convertView.findViewById(R.id.img_comment);
			// The layout's original comment icon is captured before any binding can change it. A
			// recycled row that showed the 待改进 icon can then be put back to the default for other
			// types.
			mViewHolder.defaultCommentPic = mViewHolder.commentPic.getDrawable();
			mViewHolder.commentLayout = (LinearLayout) convertView.findViewById(R.id.comment_layout);
			convertView.setTag(mViewHolder);
		} else {
			mViewHolder = (ViewHolder)convertView.getTag();
		}
		if(item == null){
			mViewHolder.name.setText("");
			mViewHolder.title.setText("");
			mViewHolder.time.setText("");
			mViewHolder.comment.setText("");	
			// The comment layout is hidden for null items and, below, for non-null items too.
			mViewHolder.commentLayout.setVisibility(View.GONE);			
		}else {
			mViewHolder.name.setText(item.account_name);
			mViewHolder.title.setText(item.content);
			mViewHolder.time.setText(Util.getRightDisplayTime(item.publish_time));
			// type is shown as the comment text and must be non-null, because the icon choice
			// below calls equals on it.
			mViewHolder.comment.setText(item.type);
			mViewHolder.commentLayout.setVisibility(View.GONE);	
			// With a null picture_url the avatar is reset to the empty-uri image.
			if (item.picture_url != null) {
				ImageLoader.getInstance().displayImage(
						item.picture_url, mViewHolder.leftPic, ImageUtils.optionHead);
			} else {
				ImageLoader.getInstance().displayImage(
						null, mViewHolder.leftPic, ImageUtils.optionHead);
			}		
			// commentPic is set for the "待改进" type; other types get the layout's default icon.
			if(item.type.equals("待改进")){
				mViewHolder.commentPic.setImageResource(R.drawable.icon_attend_bingjia);
			} else {
				mViewHolder.commentPic.setImageDrawable(mViewHolder.defaultCommentPic);
			}
		}		
		return convertView;
	}	
	
	/**
	 * Holds the lookups made at inflation plus the default icon, so binding does no view searches.
	 */
	class ViewHolder{
		ImageView leftPic;
		TextView name;
		TextView title; //标题
		TextView time; //时间
		TextView comment; //评论
		ImageView commentPic; //评论图片
		Drawable defaultCommentPic;
		LinearLayout commentLayout;
	}
}
