/*
 * Shows absence records from the business container that the UserDataManager singleton hands out
 * when the adapter is built. Each row is an AbsenceView that is inflated once and then recycled.
 * It gets the confirm listener when it is created, and its position tag and its AbsenceItem each
 * time it is bound. The count and the items are read from the container on every call, so the list
 * picks up changes to it after notifyDataSetChanged.
 */
package com.norvonix.yahei.adapter;

import android.content.Context;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.norvonix.yahei.R;
import com.norvonix.yahei.common.util.AbsenceConfirmListener;
import com.norvonix.yahei.manager.BusinessManager;
import com.norvonix.yahei.manager.UserDataManager;
import com.norvonix.yahei.model.AbsenceItem;
import com.norvonix.yahei.view.AbsenceView;

public class AbsenceAdapter extends BaseAdapter {

    private Context context;

    private BusinessManager container = null;   
    
    private AbsenceConfirmListener mListener;
    
    public AbsenceAdapter(Context context, Handler handler,AbsenceConfirmListener listener) {
        this.context = context;
        // The container reference is fetched once here, so getCount and getItem always read the
        // container that was current when the adapter was built.
        this.container = UserDataManager.getInstance().getDynamicContainer();
        mListener=listener;
    }

    @Override
    public int getCount() {
        return container.getAbsenceCount();
    }

    @Override
    public Object getItem(int position) {
        return container.getAbsenceItem(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is just the position, so a row's id changes whenever items before it are added or
        // removed.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder mViewHolder;
        if (convertView == null) {
            mViewHolder = new ViewHolder();
            convertView = View.inflate(context, R.layout.item_absence_layout, null);
            mViewHolder.mShowView=(AbsenceView)convertView.findViewById(R.id.item_absence_layout);
            // The listener is attached only when the row is first inflated; recycled rows keep the
            // same listener, so it is never rebound.
            mViewHolder.mShowView.setOnShowItemClick(mListener);
            convertView.setTag(mViewHolder);
        } else {
            mViewHolder = (ViewHolder) convertView.getTag();
        }

        AbsenceItem item=(AbsenceItem)getItem(position);
        // The tag is rewritten on every bind because a recycled view still carries the position of
        // the row it showed before.
        mViewHolder.mShowView.setTag(position);
        mViewHolder.mShowView.setData(item);
        return convertView;
    }
    
    static class ViewHolder {
        AbsenceView mShowView;
    }

}
