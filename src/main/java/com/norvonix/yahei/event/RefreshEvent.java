/*
 * Holds one Observable created when the class loads, so every caller of getInstance observes and
 * notifies the same object.
 */
package com.norvonix.yahei.event;

import java.util.Observable;

/**
 * 即时通讯数据刷新事件，登录IM时创建，观察者在数据刷新时得到通知
 */
public class RefreshEvent extends Observable {

	private static RefreshEvent instance = new RefreshEvent();

	private RefreshEvent() {
	}

	public static RefreshEvent getInstance() {
		return instance;
	}
}
