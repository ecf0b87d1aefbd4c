/*
 * Text chat message: it either wraps an existing IM message or builds a new one from a string, and
 * its summary joins the text of its text elements.
 */
package com.norvonix.yahei.model.immodel;

import com.tencent.TIMElem;
import com.tencent.TIMMessage;
import com.tencent.TIMTextElem;

/**
 * 文本消息
 */
public class TextMessage extends ImChatMessage {

    public TextMessage(TIMMessage message) {
        this.message = message;
    }

    /**
     * A new message holding the text, to send.
     */
    public TextMessage(String s) {
        // The built message holds exactly one element, a text element carrying s.
        message = new TIMMessage();
        TIMTextElem elem = new TIMTextElem();
        elem.setText(s);
        message.addElement(elem);
    }

    @Override
    public String getSummary() {
        StringBuilder result = new StringBuilder();
        // Non-text elements are skipped and texts are joined with no separator: text "Hi", then an
        // image, then text " there" gives "Hi there". A message with no text elements gives "".
        for (int i = 0; i < message.getElementCount(); i++) {
            TIMElem elem = message.getElement(i);
            if (elem instanceof TIMTextElem) {
                result.append(((TIMTextElem) elem).getText());
            }
        }
        return result.toString();
    }
}
