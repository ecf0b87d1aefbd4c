package com.tencent;

/**
 * Stand-in for the Tencent IM SDK's TIMConversation: a conversation with one peer. The app only
 * passes it to its conversation list.
 */
public class TIMConversation {
}
