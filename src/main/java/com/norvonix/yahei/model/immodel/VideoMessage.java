/*
 * Wraps an IM message; it overrides nothing, so its summary is the inherited fixed text.
 */
package com.norvonix.yahei.model.immodel;

import com.tencent.TIMMessage;

/**
 * 视频消息
 */
public class VideoMessage extends ImChatMessage {

    public VideoMessage(TIMMessage message) {
        this.message = message;
    }
}
