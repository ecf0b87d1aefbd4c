/*
 * Lists leave messages held by the report manager from UserDataManager, drawing each with one
 * CommentView inside the row layout. The listener passed in is attached once per inflated row, and
 * each bind tags the CommentView with its position and hands it the message at that position, so
 * the tag always matches the message currently shown.
 */
package com.norvonix.yahei.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.norvonix.yahei.R;
import com.norvonix.yahei.common.util.BabyShowListener;
import com.norvonix.yahei.manager.UserDataManager;
import com.norvonix.yahei.model.LeaveMessageItem;
import com.norvonix.yahei.view.CommentView;

public class ManagerMailAdapter extends BaseAdapter {

    private Context mContext;
    private BabyShowListener mListener;

    public ManagerMailAdapter(Context context, BabyShowListener listener) {
        mContext = context;
        mListener = listener;
    }

    @Override
    public int getCount() {
        return UserDataManager.getInstance().getReportManager().getLeaveMessageSize();
    }

    @Override
    public Object getItem(int position) {
        return UserDataManager.getInstance().getReportManager()
                .getLeaveMessageByPosition(position);
    }

    @Override
    public long getItemId(int position) {
        // Every position reports id 0.
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder mViewHolder;
        if (convertView == null) {
            mViewHolder = new ViewHolder();
            convertView = View.inflate(mContext,
                    R.layout.item_manager_mail_layout, null);
            mViewHolder.mShowView = (CommentView) convertView
                    .findViewById(R.id.item_mail_showview);
            // Set only at inflation; a recycled row keeps this listener, so it is not set again on
            // rebinding.
            mViewHolder.mShowView.setOnShowItemClick(mListener);
            convertView.setTag(mViewHolder);
        } else {
            mViewHolder = (ViewHolder) convertView.getTag();
        }
        // Refreshed on every bind, so a recycled CommentView carries its current position rather
        // than the one it was created for.
        mViewHolder.mShowView.setTag(position);
        // Fetches the message with the same call getItem uses instead of going through getItem.
        LeaveMessageItem leaveMessageItem = UserDataManager.getInstance()
                .getReportManager().getLeaveMessageByPosition(position);
        mViewHolder.mShowView
                .setLeaveMessageData(leaveMessageItem);
        return convertView;
    }

    class ViewHolder {
        CommentView mShowView;
    }
}
