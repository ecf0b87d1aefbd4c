package com.norvonix.yahei.listener;

import com.tencent.TIMFriendStatus;

/**
 * Results of friend add, delete and regroup requests, each reported as a TIMFriendStatus.
 */
public interface FriendshipManageView {
    /**
     * 请求添加好友结果
     * @param timFriendResult 请求结果
     */
    void onAddFriend(TIMFriendStatus timFriendResult);

    /**
     * 删除好友结果
     */
    void onDelFriend(TIMFriendStatus timFriendResult);

    /**
     * 修改好友分组结果
     * @param result 处理结果
     */
    void onChangeGroup(TIMFriendStatus result, String type);

}
