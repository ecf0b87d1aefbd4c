/*
 * Lazily creates a single instance that holds a TaskQueue built with 1, and queues every
 * PostFileTask upload through it.
 */
package com.norvonix.yahei.common.http;

import com.norvonix.yahei.common.threadpool.TaskQueue;

public final class UploadLogic {

    private static UploadLogic instance = null;
    private TaskQueue requestQueue = null;

    private UploadLogic() {
        requestQueue  = new TaskQueue(1);
    }

    /**
     * Synchronized, so concurrent first calls still construct only one instance.
     */
    public synchronized static UploadLogic getInstance() {
        if (instance == null) {
            instance = new UploadLogic();
        }

        return instance;
    }

    public void addRequest(PostFileTask req) {
        if (requestQueue != null) {
            requestQueue.addTask(req);
        }
    }
}
