/*
 * Represents the friend-relationship system conversation, backed by the latest friend-future item
 * from the IM SDK. The constructor sets the display name from a string resource. The latest item
 * and unread count are replaced from outside through setLastMessage and setUnreadCount, and the
 * getters derive the time and summary from them.
 */
package com.norvonix.yahei.model.immodel;

import android.content.Context;

import com.norvonix.yahei.BbcApplication;
import com.norvonix.yahei.R;
import com.tencent.TIMFriendFutureItem;

/**
 * 好友关系链会话
 * 包含四种系统消息：收到添加请求，发出添加请求，被加为好友和被系统推荐。
 */
public class FriendshipConversation extends Conversation {

    private long unreadCount;
    private TIMFriendFutureItem lastMessage;

    public FriendshipConversation(TIMFriendFutureItem message){
        this.lastMessage = message;
        name = BbcApplication.context.getString(R.string.conversation_system_friend);
    }

    @Override
    public void navToDetail(Context context) {

    }

    @Override
    public long getLastMessageTime() {
        // Returns 0 while no item has been set.
        return lastMessage == null ? 0 : lastMessage.getAddTime();
    }

    @Override
    public String getLastMessageSummary() {
        if (lastMessage == null) return "";
        // The nickname is shown when not empty, otherwise the identifier.
        String str = lastMessage.getProfile().getNickName();
        if (str.equals("")) str = lastMessage.getIdentifier();
        String summary = "";
        // Types outside these four cases leave the summary empty. For an incoming request the name
        // comes first. For an outgoing request the text is the "me" string, then the request
        // string, then the name. The other two cases append the name after their string.
        switch (lastMessage.getType()){
            case TIM_FUTURE_FRIEND_PENDENCY_IN_TYPE://收到添加请求
                summary = str + BbcApplication.context.getString(R.string.summary_friend_add);
                break;
            case TIM_FUTURE_FRIEND_PENDENCY_OUT_TYPE://发出添加请求
                summary = BbcApplication.context.getString(R.string.summary_me) + BbcApplication.context.getString(R.string.summary_friend_add_me) + str;
                break;
            case TIM_FUTURE_FRIEND_DECIDE_TYPE://被加为好友
                summary = BbcApplication.context.getString(R.string.summary_friend_added) + str;
                break;
            case TIM_FUTURE_FRIEND_RECOMMEND_TYPE://被系统推荐
                summary = BbcApplication.context.getString(R.string.summary_friend_recommend) + str;
                break;
        }
        return summary;
    }

    @Override
    public long getUnreadNum() {
        return unreadCount;
    }

    @Override
    public void readAllMessage() {

    }

    @Override
    public int getAvatar() {
        return R.drawable.baby_head;
    }

    public void setLastMessage(TIMFriendFutureItem message){
        lastMessage = message;
    }

    public void setUnreadCount(long count){
        unreadCount = count;
    }
}
