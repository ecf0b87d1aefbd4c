/*
 * Lazily creates a single holder of a TaskQueue built with 10, which accepts any TaskObject.
 * terminateAllRequest forwards to the queue's terminateAllThread.
 */
package com.norvonix.yahei.common.image;

import com.norvonix.yahei.common.threadpool.TaskObject;
import com.norvonix.yahei.common.threadpool.TaskQueue;

public final class GetBitmapLogic {

    private static GetBitmapLogic instance = null;
    private TaskQueue requestQueue = null;

    private GetBitmapLogic() {
        requestQueue = new TaskQueue(10);
    }

    /**
     * Synchronized, so racing first calls still create only one instance. The queue is never
     * replaced, so every later call returns the same queue.
     */
    public synchronized static GetBitmapLogic getInstance() {
        if (instance == null) {
            instance = new GetBitmapLogic();
        }

        return instance;
    }

    public void addRequest(TaskObject req) {
        if (requestQueue != null) {
            requestQueue.addTask(req);
        }
    }

    public void terminateAllRequest(){
        if (requestQueue != null) {
            requestQueue.terminateAllThread();
        }
    }
}
