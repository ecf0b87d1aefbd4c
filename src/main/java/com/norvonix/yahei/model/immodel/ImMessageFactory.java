/*
 * Wraps a Tencent IM TIMMessage in the matching ImChatMessage subclass, chosen only by the type of
 * its first element. Text and Face both become TextMessage, and any element type the switch does
 * not list yields null.
 */
package com.norvonix.yahei.model.immodel;

import com.tencent.TIMMessage;

/**
 * 消息构造器
 */
public class ImMessageFactory {
    private ImMessageFactory(){

    }

    /**
     * 构造message
     */
    public static ImChatMessage getMessage(TIMMessage message){
        ImChatMessage tmessage = null;

        switch (message.getElement(0).getType()) {
            case Text:
            case Face:
                tmessage  = new TextMessage(message);
                break;
            case Image:
                tmessage  = new ImageMessage(message);
                break;
            case Sound:
                tmessage  = new VoiceMessage(message);
                break;
            case Video:
                tmessage  = new VideoMessage(message);
                break;
            case GroupTips:
                tmessage  = new GroupTipMessage(message);
                break;
            case File:
                tmessage = new FileMessage(message);
                break;
            // Custom is the last case, so leaving the switch needs no break.
            case Custom:
                tmessage = new CustomMessage(message);
        }

        // Still null when the first element's type matched no case, so callers must handle a null
        // result.
        return tmessage;

    }


}
