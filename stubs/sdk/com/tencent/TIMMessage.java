package com.tencent;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the Tencent IM SDK's TIMMessage: a message made of parts (elements).
 */
public class TIMMessage {
	private final List<TIMElem> elems = new ArrayList<TIMElem>();

	public void addElement(TIMElem elem) {
		elems.add(elem);
	}

	public TIMElem getElement(int i) {
		return elems.get(i);
	}
}
