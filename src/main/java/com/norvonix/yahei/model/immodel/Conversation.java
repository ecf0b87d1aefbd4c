/*
 * Abstract base for one conversation list row: subclasses give the last message time and summary,
 * the unread count and the avatar resource, mark everything read, and open the detail screen.
 */
package com.norvonix.yahei.model.immodel;

import android.content.Context;

/**
 * 会话：一行会话列表所显示的名称、最后一条消息、未读数和头像。
 */
public abstract class Conversation {

    protected String name;

    /**
     * Opens the screen that shows this conversation.
     */
    public abstract void navToDetail(Context context);

    public abstract long getLastMessageTime();

    public abstract String getLastMessageSummary();

    public abstract long getUnreadNum();

    public abstract void readAllMessage();

    public abstract int getAvatar();
}
