/*
 * Wraps an IM message; it overrides nothing, so its summary is the inherited fixed text.
 */
package com.norvonix.yahei.model.immodel;

import com.tencent.TIMMessage;

/**
 * 群提示消息
 */
public class GroupTipMessage extends ImChatMessage {

    public GroupTipMessage(TIMMessage message) {
        this.message = message;
    }
}
