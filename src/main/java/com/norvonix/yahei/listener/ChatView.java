/*
 * Callbacks a chat screen implements in the MVP setup. They report send success or failure with
 * the TIMMessage involved, show one or many messages, clear the list, start text, image, photo,
 * video or file sends and control voice recording.
 */
package com.norvonix.yahei.listener;

import com.tencent.TIMMessage;

import java.util.List;

public interface ChatView extends MvpView {

    /**
     * 发送消息成功
     * @param message 发送的消息
     */
    void onSendMessageSuccess(TIMMessage message);

    /**
     * 发送消息失败
     * @param code 返回码
     * @param desc 返回描述
     */
    void onSendMessageFail(int code, String desc, TIMMessage message);


    void showMessage(TIMMessage message);

    void clearAllMessage();

    void sendPhoto();

    void sendImage();

    void sendText();

    void sendVideo(String videoUrl);

    void sendFile();

    void sending();

    void showMessage(List<TIMMessage> files);

    void startSendVoice();

    void endSendVoice();

    void cancelSendVoice();
}
