/*
 * Lists online video cameras from the shared BusinessManager container, showing each camera's
 * config text, a name or position line and an online-state area. Config separators are turned into
 * spaces and names longer than 25 characters are cut with an ellipsis. The online-state layout is
 * hidden unless AppRightUtil reports video supplier 7001. Rows are reused through a ViewHolder
 * stored as the row's tag.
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

import com.norvonix.yahei.R;
import com.norvonix.yahei.config.AppRightUtil;
import com.norvonix.yahei.manager.BusinessManager;
import com.norvonix.yahei.manager.UserDataManager;
import com.norvonix.yahei.model.OlVideoItem;

public class OlVideoAdapter extends BaseAdapter {
    public static class ViewHolder {
        public ImageView leftPic; //摄像初始化画面
        public TextView config; //型号
        public TextView videoName; //位置
        /**
         * Wraps the online-state text; only its visibility is changed here.
         */
        public LinearLayout stateLayout;
        public TextView onlineState; //在线状态
    }

    private ViewHolder holder;
    private Context context;
    private BusinessManager container = null;

    public OlVideoAdapter(Context context) {
        this.context = context;
        container = UserDataManager.getInstance().getDynamicContainer();
    }

    @Override
    public int getCount() {
        return container.getOlVideoCount();
    }

    @Override
    public Object getItem(int position) {
        return container.getOlVideoItem(position);
    }

    @Override
    public long getItemId(int position) {
        // Every position reports id 0.
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        OlVideoItem item = (OlVideoItem) getItem(position);
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(
                    R.layout.item_onlinevideo, null);
            View sView = convertView
                    .findViewById(R.id.olvideo_dynamic_item);
            holder = new ViewHolder();
            holder.leftPic = (ImageView) sView
                    .findViewById(R.id.olvideo_leftpic);
            holder.config = (TextView) sView.findViewById(R.id.olvideo_config);
            holder.videoName = (TextView) sView
                    .findViewById(R.id.olvideo_position_des);
            holder.stateLayout = (LinearLayout)sView.findViewById(R.id.ol_state_layout);
            holder.onlineState = (TextView)sView.findViewById(R.id.olvideo_state);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // A null item clears config and name, but the supplier check below still runs for the row.
        if (item == null) {
            holder.config.setText("");
            holder.videoName.setText("");
        } else {
            String config = item.getConfig();
            String videoName = item.getVideoName();
            if (config != null) {
                // The regex class matches an ASCII comma, a literal pipe and a full-width comma,
                // and each becomes a space, so "HD,IR|PTZ" turns into "HD IR PTZ".
                config = config.replaceAll("[,|，]"," ");
                holder.config.setText(config); // 视频的配置信息
            } else {
                // Here config is null, which a TextView shows as empty text.
                holder.config.setText(config);
            }
            // A 30-character name shows its first 25 characters plus "..."; a null name passes
            // through and shows empty.
            if (videoName != null && videoName.length() > 25) {
                holder.videoName.setText(videoName.substring(0, 25) + "...");
            } else {
                holder.videoName.setText(videoName);
            }
        }
        // Stays 0 if the lookup throws, and 0 is not 7001, so the state layout is hidden in that
        // case.
        int videoSupplier = 0;
        try {
            videoSupplier = AppRightUtil.getVideoSupplier();
        } catch (Exception e) {
        }

        // 在线状态只对该视频供应商显示
        if (videoSupplier != 7001) {
            // Only ever set to GONE here; with supplier 7001 the layout keeps the visibility from
            // its XML.
            holder.stateLayout.setVisibility(View.GONE);
        }
        return convertView;
    }
}
