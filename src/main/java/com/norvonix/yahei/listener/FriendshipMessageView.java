package com.norvonix.yahei.listener;

import com.tencent.TIMFriendFutureItem;

import java.util.List;

/**
 * Receives pending friend requests, either as the whole list or as the latest item with its meta
 * value.
 */
public interface FriendshipMessageView {
    /**
     * 获取好友关系链请求列表
     * @param list 请求列表
     */
    void onGetFriendshipMessage(List<TIMFriendFutureItem> list);

    /**
     * 获取未决
     * @param item
     * @param meta
     */
    void onGetFriendshipLastMessage(TIMFriendFutureItem item, long meta);
}
