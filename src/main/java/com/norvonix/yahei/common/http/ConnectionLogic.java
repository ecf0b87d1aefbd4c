package com.norvonix.yahei.common.http;

import com.norvonix.yahei.common.threadpool.TaskQueue;

/**
 * The process-wide queue that runs the ConnectionTasks HttpRequest builds, off the main thread.
 */
public final class ConnectionLogic {

	private static ConnectionLogic instance = null;
	private TaskQueue requestQueue = null;

	private ConnectionLogic() {
		requestQueue = new TaskQueue(5);
	}

	public synchronized static ConnectionLogic getInstance() {
		if (instance == null) {
			instance = new ConnectionLogic();
		}
		return instance;
	}

	public void addRequest(ConnectionTask req) {
		if (requestQueue != null) {
			requestQueue.addTask(req);
		}
	}
}
