package com.tencent;

/**
 * Stand-in for the Tencent IM SDK's TIMConversationType: the kind of a conversation (C2C: one
 * to one).
 */
public enum TIMConversationType {
	C2C
}
