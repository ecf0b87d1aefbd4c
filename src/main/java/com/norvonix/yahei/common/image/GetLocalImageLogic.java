/*
 * A second lazily created singleton of the same shape, whose TaskQueue is built with 5 and is kept
 * apart from the other image queues. It takes any TaskObject, and its queue threads can be ended
 * through terminateAllRequest.
 */
package com.norvonix.yahei.common.image;

import com.norvonix.yahei.common.threadpool.TaskObject;
import com.norvonix.yahei.common.threadpool.TaskQueue;

public final class GetLocalImageLogic {

    private static GetLocalImageLogic instance = null;
    private TaskQueue requestQueue = null;

    private GetLocalImageLogic() {
        requestQueue = new TaskQueue(5);
    }

    public synchronized static GetLocalImageLogic getInstance() {
        if (instance == null) {
            instance = new GetLocalImageLogic();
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
