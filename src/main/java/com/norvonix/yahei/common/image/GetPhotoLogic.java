/*
 * Lazily creates a single holder of a TaskQueue built with 3. Only GetPhotoTask requests are
 * accepted through it.
 */
package com.norvonix.yahei.common.image;

import com.norvonix.yahei.common.threadpool.TaskQueue;

public final class GetPhotoLogic {

    private static GetPhotoLogic instance = null;
    private TaskQueue requestQueue = null;

    private GetPhotoLogic() {
        requestQueue = new TaskQueue(3);
    }

    public synchronized static GetPhotoLogic getInstance() {
        if (instance == null) {
            instance = new GetPhotoLogic();
        }

        return instance;
    }


    public void addRequest(GetPhotoTask req) {
        if (requestQueue != null) {
            requestQueue.addTask(req);
        }
    }
}
