package com.norvonix.yahei.listener;

import com.tencent.TIMGroupPendencyItem;

import java.util.List;

/**
 * Receives pending group requests, either as the whole list or as the latest item with its meta
 * value.
 */
public interface GroupManageMessageView {
    /**
     * 获取群未决请求列表
     * @param list 请求列表
     */
    void onGetGroupManageMessage(List<TIMGroupPendencyItem> list);

    /**
     * 获取未决
     * @param item
     * @param meta
     */
    void onGetGroupManageLastMessage(TIMGroupPendencyItem item, long meta);
}
