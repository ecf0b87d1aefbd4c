/*
 * Wraps an IM message; it overrides nothing, so its summary is the inherited fixed text.
 */
package com.norvonix.yahei.model.immodel;

import com.tencent.TIMMessage;

/**
 * 自定义消息
 */
public class CustomMessage extends ImChatMessage {

    public CustomMessage(TIMMessage message) {
        this.message = message;
    }
}
