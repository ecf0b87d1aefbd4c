/*
 * Wraps an IM message; it overrides nothing, so its summary is the inherited fixed text.
 */
package com.norvonix.yahei.model.immodel;

import com.tencent.TIMMessage;

/**
 * 图片消息
 */
public class ImageMessage extends ImChatMessage {

    public ImageMessage(TIMMessage message) {
        this.message = message;
    }
}
