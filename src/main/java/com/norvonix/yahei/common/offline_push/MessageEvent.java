/*
 * Holds one process-wide Observable; observers register on getInstance() and are told about new
 * messages.
 */
package com.norvonix.yahei.common.offline_push;

import java.util.Observable;

/**
 * 新消息事件，观察者（如PushUtil）在收到新消息时得到通知
 */
public class MessageEvent extends Observable {

	private static MessageEvent instance = new MessageEvent();

	private MessageEvent() {
	}

	public static MessageEvent getInstance() {
		return instance;
	}
}
