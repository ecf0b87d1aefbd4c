package com.tencent;

/**
 * Stand-in for the Tencent IM SDK's TIMElem: one part of a message, of a given kind.
 */
public class TIMElem {
	private final TIMElemType type;

	public TIMElem(TIMElemType type) {
		this.type = type;
	}

	public TIMElemType getType() {
		return type;
	}
}
