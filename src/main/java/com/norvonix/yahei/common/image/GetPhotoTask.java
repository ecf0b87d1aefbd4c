/*
 * Loads the MediaStore MICRO_KIND thumbnail for the image with id bitmapId and posts it as message
 * 274.
 */
package com.norvonix.yahei.common.image;

import android.graphics.Bitmap;
import android.os.Handler;
import android.provider.MediaStore;

import com.norvonix.yahei.BbcApplication;
import com.norvonix.yahei.common.threadpool.TaskObject;

public class GetPhotoTask implements TaskObject {

private Handler handler;
    private int bitmapId;
    private boolean canceled;
    
    public GetPhotoTask(Handler handler, int bitmapId){
    	this.handler = handler;
        this.bitmapId = bitmapId;
    }
   
    public void runTask(){
    	// Cancellation is seen only before the lookup starts.
    	if(canceled) return;
    	else{
    		try{
    		// The bitmap is posted even when it is null. If the lookup throws, the exception is
    		// swallowed and no message is sent.
    		Bitmap bitmap = MediaStore.Images.Thumbnails.getThumbnail(BbcApplication.context.getContentResolver(), bitmapId, MediaStore.Images.Thumbnails.MICRO_KIND, null);
    		handler.sendMessage(handler.obtainMessage(274, bitmap));
    		}catch(Exception e){
    			
    		}	
    	}
    }

	
	public void onCancelTask(){
		canceled = true;
	}
}
