/*
 * Shows the reply list from the dynamic container's getCookReplysList, one CookView per row, and
 * lets callers remove entries by business id or by reply id. The list is fetched once in the
 * constructor. Both removal methods change that same list object, so the rows follow it once the
 * adapter is refreshed.
 */
package com.norvonix.yahei.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.norvonix.yahei.R;
import com.norvonix.yahei.common.util.BabyShowListener;
import com.norvonix.yahei.manager.UserDataManager;
import com.norvonix.yahei.model.ReplyData;
import com.norvonix.yahei.view.CookView;

import java.util.List;

public class CookDetailAdapter extends BaseAdapter {

    private Context mContext;
    private BabyShowListener mListener;
    private List<ReplyData> cookReplyList;
    private int type;

    public CookDetailAdapter(Context context, BabyShowListener listener) {
        cookReplyList = UserDataManager.getInstance().getDynamicContainer().getCookReplysList();
        mContext = context;
        mListener = listener;
    }

    @Override
    public int getCount() {
        int i = cookReplyList.size();
        return cookReplyList.size();
    }

    @Override
    public ReplyData getItem(int position) {
        return cookReplyList.get(position);
    }

    /**
     * Removes the first entry whose business id equals businessId; if nothing matches, remove is
     * called with null. The adapter is not notified here, so the caller must call
     * notifyDataSetChanged for the list to redraw.
     */
    public void delItem(long businessId) {
        ReplyData delItem = null;
        for (ReplyData repItem : cookReplyList) {
            if (repItem.getBusiness_id() == businessId) {
                delItem = repItem;
                break;
            }
        }
        if (cookReplyList != null) {
            cookReplyList.remove(delItem);
        }

    }

    /**
     * Works like delItem but matches on reply id, removing only the first match.
     */
    public void delReplyItem(long ReplyId) {
        ReplyData delItem = null;
        for (ReplyData repItem : cookReplyList) {
            if (repItem.getReply_id() == ReplyId) {
                delItem = repItem;
                break;
            }
        }

        if (cookReplyList != null) {
            cookReplyList.remove(delItem);
        }
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder mViewHolder;
        if (convertView == null) {
            mViewHolder = new ViewHolder();
            convertView = View.inflate(mContext, R.layout.item_cookshow_layout, null);
            mViewHolder.mCookView = (CookView) convertView.findViewById(R.id.item_cookview);
            mViewHolder.mCookView.setOnShowItemClick(mListener);
            convertView.setTag(mViewHolder);
        } else {
            mViewHolder = (ViewHolder) convertView.getTag();
        }
        // The position tag is reset on every bind, so a recycled CookView carries the row it now
        // shows.
        mViewHolder.mCookView.setTag(Integer.valueOf(position));
        ReplyData item = getItem(position);
        mViewHolder.mCookView.setData(item, false);
        return convertView;
    }

    class ViewHolder {
        CookView mCookView;
    }
}
