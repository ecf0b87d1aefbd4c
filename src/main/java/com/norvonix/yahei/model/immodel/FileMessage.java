/*
 * Wraps an IM message; it overrides nothing, so its summary is the inherited fixed text.
 */
package com.norvonix.yahei.model.immodel;

import com.tencent.TIMMessage;

/**
 * 文件消息
 */
public class FileMessage extends ImChatMessage {

    public FileMessage(TIMMessage message) {
        this.message = message;
    }
}
