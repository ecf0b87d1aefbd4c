package com.norvonix.yahei.model.immodel;

import com.norvonix.yahei.BbcApplication;
import com.norvonix.yahei.R;
import com.tencent.TIMMessage;

/**
 * 聊天消息：IM消息和会话界面为它显示的文字。
 */
public abstract class ImChatMessage {

    protected TIMMessage message;

    public TIMMessage getMessage() {
        return message;
    }

    public boolean isSelf() {
        return message.isSelf();
    }

    /**
     * The text the chat shows for the message. Kinds the chat can't show yet give a fixed note.
     */
    public String getSummary() {
        return BbcApplication.context.getString(R.string.summary_unsupported);
    }
}
