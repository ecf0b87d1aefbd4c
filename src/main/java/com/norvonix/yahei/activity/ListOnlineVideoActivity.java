/*
 * Lists the online cameras and opens the chosen one in EZRealPlayActivity when the video supplier
 * is 7002. onCreate reads the supplier and asks for the list; the static EventHandler parses
 * action 7004 into the dynamic container and refreshes the adapter. For roles other than 1 and 2,
 * a click fetches the current "HH:mm" time from a configured URL on an IO thread and then checks
 * it on the main thread against the item's viewing windows; roles 1 and 2 skip this check.
 * matchCameraInfo then builds the list given to the player.
 */
package com.norvonix.yahei.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.norvonix.yahei.R;
import com.norvonix.yahei.adapter.OlVideoAdapter;
import com.norvonix.yahei.business.BusinessParseResponseData;
import com.norvonix.yahei.business.BusinessRequest;
import com.norvonix.yahei.common.util.L;
import com.norvonix.yahei.common.util.Macro;
import com.norvonix.yahei.common.util.Util;
import com.norvonix.yahei.config.AppRightUtil;
import com.norvonix.yahei.manager.UserDataManager;
import com.norvonix.yahei.model.OlVideoItem;
import com.videogo.openapi.EZOpenSDK;
import com.videogo.ui.realplay.EZRealPlayActivity;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

import org.json.JSONObject;

import rx.Observable;
import rx.Observer;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class ListOnlineVideoActivity extends BasicActivity {
	
    private static final String TAG = "ListOnlineVideoActivity";
    
	/**
	 * Static, and replaced with a new handler each time onCreate runs.
	 */
	private static EventHandler handler = null;
	
	private static int supplier = -1;
	
	private ImageView mBtnBack;
	
	private OlVideoAdapter adapter = null;	
	
	private ListView listView = null;

	private RelativeLayout layoutProgress = null;
	
	//获取海康威视设备信息;
	private EZOpenSDK mEZOpenSDK = null;
	
	/**
	 * 当前系统时间
	 */
	private String  currentTime;
	
	/**
	 * Set on each click; matchCameraInfo reads its Hikvision token.
	 */
	private OlVideoItem curItem;
	
	private boolean flag;
	
	private ArrayList<OlVideoItem> currentVideoList;
	
	private static final int GET_HK_CAMERAINFO = 100;
    
    private final static String LANGUAGE = "ZH";
    
    private final static String OEMKEY = "";
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.list_olvideo);
		handler = new EventHandler(this);
		supplier = AppRightUtil.getVideoSupplier();
		
		// The SDK is only fetched for supplier 7002, and matchCameraInfo only uses it under the
		// same check.
		if (supplier == 7002) {
			mEZOpenSDK = EZOpenSDK.getInstance();
		}
		initView();
		layoutProgress = (RelativeLayout) findViewById(R.id.layout_progress);
		
		// Hidden again by EventHandler when any message arrives.
		showObtaining();
	
		initData();
		
		initDynamic();
	}
	
    @Override
    public void onResume() {
        super.onResume();
    }	

	private void showObtaining() {
		layoutProgress.setVisibility(View.VISIBLE);
	}

	private void dismissObtaining() {
		layoutProgress.setVisibility(View.GONE);
	}
	
	/**
	 * 在线视频列表
	 */
	private void initDynamic(){
		listView = (ListView) findViewById(R.id.olvideo_list);
		adapter = new OlVideoAdapter(this);
		listView.setAdapter(adapter);
		listView.setItemsCanFocus(false);
	
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener(){
			@Override
			 public void onItemClick(AdapterView<?> parent, View view, final int position,
			            long id) {
				 final OlVideoItem item = (OlVideoItem)adapter.getItem(position);
				 curItem = item;
				 
				 // Reset before the time check so a stale true from an earlier click is not used.
				 flag = false;
				 //判断当前系统时间是否在可观看时间段内；
				 if(Macro.getCurrentAppRole() != 1 && 
						 Macro.getCurrentAppRole() != 2) {
	
					 // The blocking time fetch runs inside create, so subscribeOn(Schedulers.io())
					 // keeps it off the main thread.
					 Observable<String> observable = Observable.create(new Observable.OnSubscribe<String>() {
	                     @Override
	                     public void call(Subscriber<? super String> subscriber) {
	                    	
	                    	 String time = Util.getWebsiteDatetime(Macro.getConfigUrl("time.url"), "HH:mm");
	                         subscriber.onNext(time);
	                         subscriber.onCompleted(); // 调用onComplete告诉观察者我们完事了
	                     }
	                 });	               
	                 
	                 subscription = observable.subscribeOn(Schedulers.io())
	                         .observeOn(AndroidSchedulers.mainThread())
	                         .subscribe(new Observer<String>() {
	                         @Override
	                         public void onNext(String value) {
	                        	 // Kept in a field so that matchCameraInfo filters the whole list
	                        	 // against the same time.
	                        	 currentTime = value;                     
	                         }
	     
	                         @Override
	                         public void onCompleted() {
	                            
	                        	 // Runs on the main thread after the fetch. On error onCompleted
	                        	 // is not called, so nothing opens and onError shows a message.
	                        	 flag = validateConfig(item.getConfig(), currentTime);
	                        	 matchCameraInfo(flag, position);
	                         }
	     
	                         @Override
	                         public void onError(Throwable e) {
	                             L.e(TAG, "observable.subscribeOn - onError!");
	                             Toast.makeText(ListOnlineVideoActivity.this, R.string.net_error,
	                                     Toast.LENGTH_SHORT).show();

	                         }
	                 });				     		 
				 } else {
		        	// Roles 1 and 2 may watch at any time.
		        	flag = true;
		        	matchCameraInfo(flag, position);
				 }
			}	
		});
	}	
	/**
	 * 查询相应摄像头的详细信息；
	 */
	public void matchCameraInfo(boolean flag, int position) {
		if (flag) {		
        if (supplier == 7002) {
            mEZOpenSDK.setAccessToken(curItem.getHkToken());
            if(Macro.getCurrentAppRole() != 1 && 
	        			 Macro.getCurrentAppRole() != 2) {
            	
            	currentVideoList = new ArrayList<OlVideoItem>();
	            for (OlVideoItem olitem : UserDataManager.getInstance().getDynamicContainer().getOlVideoList()) {
	            	if(validateConfig(olitem.getConfig(), currentTime))
	            		currentVideoList.add(olitem);
	            }	         
            
	            OlVideoItem olItem = UserDataManager.getInstance().getDynamicContainer().getOlVideoItem(position);
	          
	            // Maps the click from the full list to the filtered one. With A, B, C and B
	            // closed, clicking C (2) gives the list [A, C] and index 1; indexOf gives -1 if
	            // the item is missing.
	            position = currentVideoList.indexOf(olItem);
            } else {
            	currentVideoList = (ArrayList<OlVideoItem>)UserDataManager.getInstance().getDynamicContainer().getOlVideoList();
            }

            Intent i = new Intent();
            i.putExtra("position", position);
            i.putExtra("list", currentVideoList);
            
            i.setClass(this, EZRealPlayActivity.class);
            startActivity(i);
        }
			
		} else {
			Toast.makeText(this, "当前时段不开放在线视频", Toast.LENGTH_LONG).show();
		}
	}

	public void initView(){
		super.initLayout(false, "园所直播", true, false, "");
		
		mBtnBack = (ImageView) findViewById(R.id.public_head_back);
		mBtnBack.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				ListOnlineVideoActivity.this.finish();
			}
		});
	}	
	
	public void initData() {
        BusinessRequest.getInstance().getOlVideoList(handler);
	}
	
	/**
	 * Static and holding the activity through a WeakReference; messages that arrive after the
	 * activity is collected are dropped.
	 */
	private static class EventHandler extends Handler {
    	private final WeakReference<ListOnlineVideoActivity> mActivity;

		public EventHandler(ListOnlineVideoActivity activity) {
			mActivity = new WeakReference<ListOnlineVideoActivity>(activity);
		}
		@Override
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			ListOnlineVideoActivity activity = mActivity.get();
			if (activity != null) {
				int what = msg.what;

				// Runs before the switch, so the spinner clears for every message code.
				activity.dismissObtaining();

				switch (what) {
				case 272:
					JSONObject root = (JSONObject) msg.obj;
					int reqAction = msg.arg1;
					switch (reqAction) {

					case 7004:
						BusinessParseResponseData.getInstance().parseOlVideoList(
								root);
						activity.adapter.notifyDataSetChanged();
						break;
					}
					break;
				case 259:
					Toast.makeText(activity, R.string.net_error,
							Toast.LENGTH_SHORT).show();
					break;
				}
			}
		}
	}
	
	   /**
     * 判断当前时间是否在配置的时间段之间
     */
 
    private boolean isDuring(String config, String currentTime) {  
    	boolean flag = false;
    	
    	if(config == null || "".equals(config))
    		return flag;

    	String[] str = config.split("-");
    	
    	// A null or empty config, or one that does not split into exactly two parts, returns
    	// false.
    	if(str.length != 2) {
    		return flag;
    	}
    	
       	String minTimeConfig = null;
    	String maxTimeConfig = null;
    	
      	if(str[0].compareTo(str[1]) >= 0) {
    		minTimeConfig = str[1];
    		maxTimeConfig = str[0];
    	} else {
    		minTimeConfig = str[0];
    		maxTimeConfig = str[1];
    	}
      	
      	if(currentTime.compareTo(minTimeConfig) >= 0 && maxTimeConfig.compareTo(currentTime) >= 0)
          	flag = true;
      	
      	return flag;
    }
    
    /**
     * Reads config as comma-separated windows and returns true at the first one that matches. For
     * "08:00-11:30,14:00-17:00" at "15:00", the first window fails and the second returns true. A
     * null or empty config returns false.
     */
    private boolean validateConfig(String config, String currentTime) {
    	boolean flag = false;
    	
    	if(config == null || config.length() == 0) 
    		return flag;
    	else {
    		String[] str = config.split(",");
    		
    		for(int i = 0; i < str.length; i++) {
    			
    	     	flag = isDuring(str[i], currentTime);
    	     	
    	     	if(flag) {
    	     		return flag;
    	     	}
    		}
    	}
		return flag;	
    }
}
