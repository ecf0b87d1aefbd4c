/*
 * Keeps a lazily created singleton list of handlers and fans each notifyRefresh call out as one
 * message per registered handler.
 */
package com.norvonix.yahei.manager;

import android.os.Handler;

import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Passes app-wide events (such as 258 image loaded, 260 image failed) to every registered handler.
 */
public final class NotifyManager {
	private static NotifyManager instance = null;
	/**
	 * A copy-on-write list lets handlers register or unregister while notifyRefresh is looping,
	 * without disturbing that loop.
	 */
	private CopyOnWriteArrayList<Handler> handlers = new CopyOnWriteArrayList<Handler>();

	private NotifyManager() {
	}

	public synchronized static NotifyManager getInstance() {
		if (instance == null) {
			instance = new NotifyManager();
		}
		return instance;
	}

	public void registerHandler(Handler handler) {
		if (handler != null) {
			// addIfAbsent keeps a handler from getting each message twice.
			handlers.addIfAbsent(handler);
		}
	}

	public void unregisterHandler(Handler handler) {
		handlers.remove(handler);
	}

	public void notifyRefresh(int what, int arg1, int arg2, Object obj) {
		for (Handler handler : handlers) {
			handler.sendMessage(handler.obtainMessage(what, arg1, arg2, obj));
		}
	}
}
