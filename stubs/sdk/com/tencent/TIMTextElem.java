package com.tencent;

/**
 * Stand-in for the Tencent IM SDK's TIMTextElem: the text part of a message.
 */
public class TIMTextElem extends TIMElem {
	private String text = "";

	public TIMTextElem() {
		super(TIMElemType.Text);
	}

	public void setText(String text) {
		this.text = text == null ? "" : text;
	}

	public String getText() {
		return text;
	}
}
