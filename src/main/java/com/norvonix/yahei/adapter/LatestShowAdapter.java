/*
 * Lists baby-show items from one of two lists in the shared BusinessManager, picked once by
 * isLatest: true selects the single latest-show list, false the general latest-show list. clear,
 * addItem, getCount and getItem all branch on that same flag, so an adapter only ever fills and
 * reads its own list. getView binds the title, play count and publisher, and for items of type
 * 10016 also shows the like count, time and a resized thumbnail. Other types hide those parts and
 * restore the thumbnail's inflated layout params. Thumbnails load from picUrl with "/b/" replaced
 * by "/s/".
 */
package com.norvonix.yahei.adapter;

import android.content.Context;
import android.view.LayoutInflater;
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
import com.norvonix.yahei.manager.BusinessManager;
import com.norvonix.yahei.manager.UserDataManager;
import com.norvonix.yahei.model.BabyShowItem;

public class LatestShowAdapter extends BaseAdapter {

    static class ViewHolder {
        ImageView leftPic;
        /**
         * Layout params from the inflated XML, saved so a row resized for a type 10016 item can be
         * put back when it is recycled for another type.
         */
        ViewGroup.LayoutParams leftPicParams;
        TextView showName;
        TextView publisher;
        TextView time;
        LinearLayout likeLayout;
        TextView likeNum;
        TextView playNum;
    }

    private ViewHolder holder;
    private Context context;
    private BusinessManager container = null;
    /**
     * Fixed at construction; selects which container list every method below reads or changes.
     */
    private boolean isLatest = false;

    public LatestShowAdapter(Context context, boolean isLatest) {
        this.context = context;
        this.isLatest = isLatest;
        container = UserDataManager.getInstance().getDynamicContainer();
    }

    /**
     * Empties only the selected list and does not notify, so the list view changes only after the
     * caller calls notifyDataSetChanged.
     */
    public void clear() {
        if (isLatest) {
            container.clearSingleLatestShow();
        } else {
            container.clearLatestShow();
        }
    }

    public void addItem(BabyShowItem bsi) {
        if (isLatest) {
            container.addSingleLatestShow(bsi);
        } else {
            container.addLatestShow(bsi);
        }
    }

    @Override
    public int getCount() {
        return isLatest ? container.getSingleLatestShowCount() : container.getLatestShowCount();
    }

    @Override
    public BabyShowItem getItem(int position) {
        return isLatest ? container.getSingleLatestShow(position) : container.getLatestShow(position);
    }

    @Override
    public long getItemId(int position) {
        // Every position reports id 0.
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        BabyShowItem bsi = getItem(position);
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = LayoutInflater.from(context).inflate(
                    R.layout.item_latest_show, null);
            View sView = convertView.findViewById(R.id.latest_item_view);
            holder.showName = (TextView) sView.findViewById(R.id.show_item_label);
            holder.likeLayout = (LinearLayout) convertView.findViewById(R.id.like_layout);
            holder.likeNum = (TextView) sView.findViewById(R.id.like_count_view);
            holder.playNum = (TextView) sView.findViewById(R.id.play_times);
            holder.publisher = (TextView) sView.findViewById(R.id.publisher);
            holder.leftPic = (ImageView) sView
                    .findViewById(R.id.show_icon);
            holder.time = (TextView) sView.findViewById(R.id.show_time);
            holder.leftPicParams = holder.leftPic.getLayoutParams();
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        holder.leftPic.setTag(bsi.picUrl);
        holder.showName.setText(bsi.showName);
        // Concatenating with "" hands setText a string built from the value, whatever the field's
        // type.
        holder.playNum.setText("" + bsi.playNum);
        holder.publisher.setText(bsi.publisherName);
        if (bsi.type == 10016) {
            holder.likeLayout.setVisibility(View.VISIBLE);
            holder.likeNum.setText("" + bsi.praiseNum);
            // Type 10016 rows get a new 60dp square thumbnail with a 10dp right margin, replacing
            // the saved XML params until the row is bound to another type.
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(Util.dip2px(context, 60),
                    Util.dip2px(context, 60));
            lp.rightMargin = Util.dip2px(context, 10);
            holder.leftPic.setLayoutParams(lp);
            holder.time.setText(bsi.time);
            holder.time.setVisibility(View.VISIBLE);
        } else {
            holder.likeLayout.setVisibility(View.GONE);
            // Compares by identity, so the saved params are restored only after a type 10016 bind
            // replaced them, avoiding a needless layout pass.
            if (holder.leftPic.getLayoutParams() != holder.leftPicParams) {
                holder.leftPic.setLayoutParams(holder.leftPicParams);
            }
            // INVISIBLE keeps the time view's space in the row, whereas GONE would remove it.
            holder.time.setVisibility(View.INVISIBLE);
        }

        // The tag was set to this item's picUrl just above, so the check passes whenever picUrl is
        // non-null; a null picUrl skips loading and the replaceAll call on it.
        if (holder.leftPic.getTag() != null && holder.leftPic.getTag().equals(bsi.picUrl)) {
            ImageLoader.getInstance().displayImage(
                    bsi.picUrl.replaceAll("/b/", "/s/"), holder.leftPic,
                    ImageUtils.optionHead);
        }
        return convertView;
    }
}
