/*
 * Wraps an IM message; it overrides nothing, so its summary is the inherited fixed text.
 */
package com.norvonix.yahei.model.immodel;

import com.tencent.TIMMessage;

/**
 * 语音消息
 */
public class VoiceMessage extends ImChatMessage {

    public VoiceMessage(TIMMessage message) {
        this.message = message;
    }
}
