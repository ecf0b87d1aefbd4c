/*
 * Loads one Bitmap for path on demand. It reads the local file when FileMgr reports that one
 * exists, and otherwise queues a network fetch. Either task reports back through RHandler, which
 * calls setImage to store the bitmap, fire a NotifyManager refresh and drop the handler. The
 * isObtaining flag keeps more than one request from running at a time, cancelTask stops the
 * pending task, and recyleImage frees the bitmap so the next obTainImage loads it again.
 */
package com.norvonix.yahei.model;

import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;

import com.norvonix.yahei.common.file.FileMgr;
import com.norvonix.yahei.common.http.ConnectionTask;
import com.norvonix.yahei.common.image.GetBitmapLogic;
import com.norvonix.yahei.common.image.GetLocalImageLogic;
import com.norvonix.yahei.common.image.GetLocalImageTask;
import com.norvonix.yahei.common.threadpool.TaskObject;
import com.norvonix.yahei.manager.NotifyManager;

public class CacheImage {
	
	public String path;
	public Bitmap bitmap;
	/**
	 * Passed unchanged to both the local and the network task.
	 */
	public int scale;
	public boolean isWithSuffix;
	private TaskObject task;
	private boolean isObtaining = false;
	
	private Handler handler;
	
	private void setImage(Bitmap b,boolean isSucceed){
		// Cleared first so that after a failure the next obTainImage call can try again. Success
		// sends code 258 and failure sends 260.
		isObtaining = false;
		if(isSucceed){
			bitmap = b;
			
			// 图片加载成功通知
			NotifyManager.getInstance().notifyRefresh(258, 0, 0, null);
			
		}else{
			
			// 图片加载失败通知
			NotifyManager.getInstance().notifyRefresh(260, 0, 0, null);
		}
		handler = null;
	}
	
	
	public CacheImage() {
	}
	
	/**
	 * 获取图片，本地存在则从本地读取，否则从网络获取
	 */
	public void obTainImage(){
		// Nothing happens if a bitmap is already held or a request is in flight, so repeated calls
		// queue only one task.
		if (bitmap == null && !isObtaining) {
			isObtaining = true;
			// The no-argument Handler constructor binds to the calling thread's Looper, so this
			// must run on a thread that has one.
			handler = new RHandler(this);
			
		boolean isExist = FileMgr.isImageFileExist(path);
		if (isExist) {
				addLocalTask();
		}else{
				addHttpTask();
		}
		}
		
	}
	
	/**
	 * 向网路请求队列中添加网络获取图片任务
	 */
	private void addHttpTask(){
		task = new ConnectionTask(handler, path, scale,true);
		GetBitmapLogic.getInstance().addRequest(task);
	}

	/**
	 * 向本地请求队列中添加本地获取图片任务
	 */
	private void addLocalTask(){
		task = new GetLocalImageTask(handler, path, scale);
		GetLocalImageLogic.getInstance().addRequest(task);
	}

	/**
	 * 取消获取图片的任务
	 */
	public void cancelTask(){
		// Resetting isObtaining lets a later obTainImage start a new request.
		if (task != null) {
			task.onCancelTask();
			task = null;
			isObtaining = false;
		}
	}

	/**
	 * 回收图片
	 */
	public void recyleImage(){
		try {
			if (null != bitmap) {
				// Nulling the field lets obTainImage reload the image later.
				bitmap.recycle();
				bitmap = null;
			}
		} catch (Exception e) {
		}
	}
	
	
	
	/**
	 * Static, so it holds CacheImage only through the explicit cache field and not through an
	 * implicit outer reference.
	 */
	private static class RHandler extends Handler {
		 CacheImage cache;
		 
		 public RHandler(CacheImage cache) {
			 this.cache = cache;
		 }
		 
		 @Override
		 public void handleMessage(Message msg) {
			 switch (msg.what) {
				 // Any other what value falls through without changing the cache.
				 case 257: // 返回图片
					 cache.setImage((Bitmap)msg.obj,true);
					 break;
				 case 260: // 请求失败
					 cache.setImage(null,false);
					 break;
			 }
			 super.handleMessage(msg);
		 }
	}
	
}
