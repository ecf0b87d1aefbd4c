/*
 * Holds one shared message for display: id, title, text, image and content links, publish time,
 * type code and a cached bitmap.
 */
package com.norvonix.yahei.model;

import android.graphics.Bitmap;

/**
 * 次元功能
 */
public class ShareInfoItem implements Comparable<ShareInfoItem> {
    public Long messageid;//信息id
    public String title;//标题
    public String content;//内容
    public String picUrl;//图像链接
    public String contentUrl;//内容链接
    public String publishTime;//发布时间
    public int type;//信息不同类型
    public Bitmap bitmap;//大图缓存


    @Override
    public boolean equals(Object o) {
        boolean flat = false;
        if (o instanceof ShareInfoItem) {
            ShareInfoItem ShareInfoItem = (ShareInfoItem) o;
            // Equal when the message ids match (two nulls count as a match) and the type codes
            // match.
            flat = ((this.messageid == null ? ShareInfoItem.messageid == null : this.messageid.equals(ShareInfoItem.messageid)) && (this.type == ShareInfoItem.type));
        } else {
            flat = super.equals(o);
        }
        return flat;
    }

    @Override
    public int compareTo(ShareInfoItem another) {
        // Arguments are reversed, so sorting puts larger message ids first.
        return another.messageid.compareTo(this.messageid);
    }

}
