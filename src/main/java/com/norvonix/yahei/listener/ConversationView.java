/*
 * MVP view contract for a conversation list. It takes the initial TIMConversation list, then new
 * messages, friendship notices, group info, refreshes and removals by identifier.
 */
package com.norvonix.yahei.listener;

import com.tencent.TIMConversation;
import com.tencent.TIMGroupCacheInfo;
import com.tencent.TIMMessage;

import java.util.List;

public interface ConversationView extends MvpView{
    void initView(List<TIMConversation> conversationList);
    void updateMessage(TIMMessage message);
    void updateFriendshipMessage();
    void refresh();
    void removeConversation(String identify);
    void updateGroupInfo(TIMGroupCacheInfo info);
}
