/*
 * Reads the image at path through FileMgr.readImageFile with the given scale. It posts message 257
 * with the bitmap, or 260 with a null object when none comes back.
 */
package com.norvonix.yahei.common.image;

import android.graphics.Bitmap;
import android.os.Handler;

import com.norvonix.yahei.common.file.FileMgr;
import com.norvonix.yahei.common.threadpool.TaskObject;

public class GetLocalImageTask implements TaskObject {
    private Handler handler;
    private String path;
    private int scale;
    private boolean canceled;
    
    public GetLocalImageTask(Handler h, String s, int scale){
    	handler = h;
    	path = s;
    	this.scale = scale;
    }
  
    public void runTask(){
    	// canceled is checked only once, before the read, so cancelling during the read does not
    	// stop the message.
    	if(canceled) return;
    	else{
    		try{
    		// Any exception thrown here is swallowed, and no message is sent, so the handler hears
    		// nothing.
    		Bitmap bitmap = FileMgr.readImageFile(path, scale);
    		if(bitmap != null){
    		handler.sendMessage(handler.obtainMessage(257, bitmap));
    		}else{
    		handler.sendMessage(handler.obtainMessage(260, null));
    		}
    		}catch(Exception e){
    			
    		}	
    	}
    }

	
	public void onCancelTask(){
		canceled = true;
	}
}
