/*
 * Pairs a UserInfo with a Conversation as one row of the home conversation list. Two rows count as
 * equal when both carry a user and the user ids match. compareTo checks a row against a bare
 * UserInfo rather than another row.
 */
package com.norvonix.yahei.model.immodel;

import java.util.Objects;

/**
 * 首页会话item
 */
public class ImMessageItem implements Comparable<UserInfo>{

    private UserInfo imChatUserItem;

    private Conversation conversation;

    public UserInfo getUserInfoItem() {
        return imChatUserItem;
    }

    public void setUserInfoItem(UserInfo user) {
        this.imChatUserItem = user;
    }

    public Conversation getConversation() {
        return conversation;
    }

    public void setConversation(Conversation conversation) {
        this.conversation = conversation;
    }

    @Override
    public boolean equals(Object old) {
        // When either side has no user, this falls back to Object identity, so two user-less items
        // are equal only if they are the same instance.
        if (old instanceof ImMessageItem) {
            ImMessageItem now = (ImMessageItem) old;
            if (now.imChatUserItem != null && this.imChatUserItem != null)
                return  Objects.equals(this.imChatUserItem.getId(), now.imChatUserItem.getId());
            else
                return super.equals(old);
        } else
            return super.equals(old);
    }

    @Override
    public int compareTo(UserInfo another) {
        if (imChatUserItem.getId() == null || another == null || another.getId() == null) {
            return -1;
        } else {
            return imChatUserItem.getId().equals(another.getId()) ?  0 : 1;
        }
    }
}
