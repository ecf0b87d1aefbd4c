/*
 * Stores the upload parameters. Each uploadRequest call creates a new PostFileTask from them and
 * queues it on UploadLogic; the result reaches the handler later as message 275 or 276.
 */
package com.norvonix.yahei.common.http;

import android.os.Handler;

public class UploadRequest {

    private Handler handler = null;
    private String url = null;
    private int identity;
    private String filePath = null;
    private String describe = null;

    public UploadRequest(Handler handler, String url, int identity , String filePath, String describe){
        this.handler = handler;
        this.url = url;
        this.identity = identity;
        this.filePath = filePath;
        this.describe = describe;
    }

    public void uploadRequest(){

        PostFileTask pft	= new PostFileTask(handler, url, identity, filePath, describe);

        UploadLogic.getInstance().addRequest(pft);

    }
}
