/*
 * Each call builds a new ConnectionTask from the stored handler, URL and identity, queues it
 * through ConnectionLogic, and returns it so the caller keeps a reference to the queued task.
 */
package com.norvonix.yahei.common.http;

import android.os.Handler;

import com.norvonix.yahei.common.util.LogTrace;

public class HttpRequest {

    private Handler handler = null;
    private String url = null;
    private int identity;

    public HttpRequest(Handler handler, String url, int identity ){
        this.handler = handler;
        this.url = url;
        this.identity = identity;

    }

    /**
     * param must not be null. Its bytes, in the platform default charset, become the task's data
     * buffer before the task is queued. The URL and param are traced first.
     */
    public ConnectionTask postRequest(String param){
        ConnectionTask ct = new ConnectionTask(handler, url, true, identity,false);
        LogTrace.trace(url, 1);
        LogTrace.trace("post param="+ param, 1);
        ct.setDataBuf(param.getBytes());
        ConnectionLogic.getInstance().addRequest(ct);

        return ct;
    }

    public ConnectionTask getRequest(){
        LogTrace.trace(url, 1);
        ConnectionTask ct = new ConnectionTask(handler, url, false, identity,false);
        ConnectionLogic.getInstance().addRequest(ct);
        return ct;
    }

    /**
     * Works like getRequest, but passes true as the last constructor flag and writes no trace.
     */
    public ConnectionTask getRequestTest(){
        ConnectionTask ct = new ConnectionTask(handler, url, false, identity,true);
        ConnectionLogic.getInstance().addRequest(ct);
        return ct;
    }
}
