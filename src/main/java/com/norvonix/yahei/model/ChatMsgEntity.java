package com.norvonix.yahei.model;

/**
 * One chat message in the chat queue.
 */
public class ChatMsgEntity {
}
