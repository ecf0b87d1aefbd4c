package com.tencent;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the Tencent IM SDK's TIMMessage: a message made of parts (elements), with its
 * sender once sent.
 */
public class TIMMessage {
	private final List<TIMElem> elems = new ArrayList<TIMElem>();
	String sender;

	public void addElement(TIMElem elem) {
		elems.add(elem);
	}

	public TIMElem getElement(int i) {
		return elems.get(i);
	}

	public int getElementCount() {
		return elems.size();
	}

	/** Whether the logged-in account sent it. */
	public boolean isSelf() {
		return sender != null && sender.equals(TIMManager.getInstance().getLoginUser());
	}
}
