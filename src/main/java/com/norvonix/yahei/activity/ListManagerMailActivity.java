/*
 * Shows a mailbox feed for the current role and lets the user like an item or reply to it.
 * onCreate shows a progress layout, clears the report manager's leave messages and asks
 * ManagerBusiness for the first page. EventHandler parses the 5005 response into that store,
 * refreshes the adapter and ends the progress and pull states. A comment click saves the row
 * position and receiver in fields, and the send listener later reads them, so a comment click must
 * come before a send.
 */
package com.norvonix.yahei.activity;

import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.norvonix.yahei.R;
import com.norvonix.yahei.adapter.ManagerMailAdapter;
import com.norvonix.yahei.business.BusinessRequest;
import com.norvonix.yahei.business.ManagerBusiness;
import com.norvonix.yahei.common.util.BabyShowListener;
import com.norvonix.yahei.common.util.Util;
import com.norvonix.yahei.manager.UserDataManager;
import com.norvonix.yahei.model.LeaveMessageItem;
import com.norvonix.yahei.model.ReplyData;
import com.norvonix.yahei.view.InputMessageView;
import com.norvonix.yahei.view.XListView;

import java.lang.ref.WeakReference;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

public class ListManagerMailActivity extends BasicActivity implements XListView.IXListViewListener {
	
	private XListView mListView;
	private ImageView mBtnBack;
	private TextView mBtnPublish;
    /**
     * Built with mListener, so the like and comment buttons on each row call back into this
     * activity.
     */
    private ManagerMailAdapter adapter = null;
    
    private EventHandler handler = null;
    private RelativeLayout layoutProgress = null;
    
    /**
     * Row last chosen for a reply; onCommentClick sets it and onSend uses it to find the item that
     * gets the new reply.
     */
    int position;
    
    private InputMessageView mInputView;
    private EditText mEditText;
    /**
     * Created on the first reply click and reused by later calls to setInputView.
     */
    private ViewTreeObserver.OnGlobalLayoutListener mGlobalLayoutListener;
	private Rect rect;
	
	/**
	 * Taken from the "role" extra (default 0); it picks the header buttons and goes with every
	 * feed request.
	 */
	private int role;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.list_manager_mail);
		// The keyboard starts hidden; the input view appears only after a comment click.
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);	
		handler = new EventHandler(this);
		// mListener is a field initializer, so it already exists when the adapter is built here.
		adapter = new ManagerMailAdapter(this, mListener);
		
		/**
		 * 把当前角色传过去，用于控制右侧按钮的显示
		 */
		role = getIntent().getIntExtra("role", 0);
		
		initView(role);
	
		mListView = (XListView) findViewById(R.id.mail_list1);
		mListView.setAdapter(adapter);
		// Turns on the footer so that scrolling to the end calls onLoadMore.
		mListView.setPullLoadEnable(true);
		mListView.setXListViewListener(this);

	    mListView.setItemsCanFocus(false);
	    mInputView=(InputMessageView)findViewById(R.id.inputview_manager_mail);
	    mEditText=(EditText)mInputView.findViewById(R.id.input_edit);

	    mInputView.setOnSendListener(mOnSendListener);
	    layoutProgress = (RelativeLayout) findViewById(R.id.layout_progress);
		
		showObtaining();
		
		UserDataManager.getInstance().getReportManager().clearLeaveMessage();
	
		// The page flag 1 is the same value onRefresh passes; onLoadMore passes 0.
		ManagerBusiness.getInstance().getParentFeed(handler, 1, role);
	}
	
	private void showObtaining() {
		layoutProgress.setVisibility(View.VISIBLE);
	}

	private void dismissObtaining() {
		layoutProgress.setVisibility(View.GONE);
	}	
	
	public void initView(int role){
		
		// Role 1 gets a "历史统计" header button and role 3 gets "新建"; for any other role initLayout
		// is not called, but both click listeners below are still attached.
		if(role == 1){
		   super.initLayout(false, "园长信箱", true, false, "历史统计");
		}else if(role == 3){
		   super.initLayout(false, "园长信箱", true, true, "新建");
		}
	
		mBtnBack = (ImageView) findViewById(R.id.public_head_back);
		mBtnBack.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Intent intent=new Intent();
    		    // Returns RESULT_OK with an empty intent to the screen that started this one.
    		    setResult(RESULT_OK,intent);
				finish();
			}
		});
		mBtnPublish = (TextView) findViewById(R.id.public_head_in);
		mBtnPublish.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(ListManagerMailActivity.this, NewManagerFeed.class);
				// onActivityResult refreshes the list whenever the result is RESULT_OK, whatever
				// the request code.
				startActivityForResult(intent, 1);
			}
		});
	}
	/**
	 * Detects the keyboard from window geometry: if the root height minus the visible frame's
	 * bottom is over 500 px, the input view is shown and focused, otherwise hidden. For example, a
	 * 1920 root with bottom 1100 leaves 820, so it shows; with bottom 1920 it leaves 0, so it
	 * hides.
	 */
	private void setInputView(){
		final View decorView = getWindow().getDecorView();
        rect= new Rect();
        if(mGlobalLayoutListener==null){
            mGlobalLayoutListener= new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                rect = new Rect();
                // 获取当前页面窗口的显示范围
                decorView.getWindowVisibleDisplayFrame(rect);
                int devHeitgh = decorView.getRootView().getHeight();
                int reb = rect.bottom;
                //当程序键盘弹出的时候，会导致界面发生变化，这时可以获取最底部的坐标，
                //在键盘关闭后肯定也会改变页面的布局（这时的坐标是小于键盘提起的坐标）。
                if (devHeitgh - reb > 500) {
                    //键盘弹出的代码
                    mInputView.setVisibility(View.VISIBLE);
                    // Moves focus to the edit box so typed text goes into the reply.
                    mEditText.requestFocus();
                    mEditText.requestFocusFromTouch();
                } else {
                    //键盘关闭的代码
                    mInputView.setVisibility(View.GONE);
                }
            }
        };
       }
            decorView.getViewTreeObserver().addOnGlobalLayoutListener(mGlobalLayoutListener);

    }
	
	/**
	 * Row callbacks from the adapter; only the like and comment callbacks do any work.
	 */
	private BabyShowListener mListener = new BabyShowListener() {
		@Override
		public void onGoodClik(int position) {
			LeaveMessageItem data = UserDataManager.getInstance().getReportManager()
        	.getLeaveMessageByPosition(position);
			Long id=data.business_id;
			Long senderid=UserDataManager.getInstance().getUser().getAccount_id();
	    	// Sends reply type 1 with empty content for the item's business_id, using the current
	    	// account as sender and receiver 0L; the result comes to handler.
	    	BusinessRequest.getInstance().replyInfo(handler, 10006, id, 1, "",senderid,0L);	
			return;
		}
		@Override
		public void onCommentClick(int position, final int parentid, final String name,long receveid) {
			mInputView.setVisibility(View.VISIBLE);
	        Util.showKeyBoard(getBaseContext(), mInputView.getEditTextView());
	        LeaveMessageItem data = UserDataManager.getInstance().getReportManager()
        	.getLeaveMessageByPosition(position);
	       Long id=data.business_id;
	       String text="";
	       // The "review name:" prefix is added only when a name is given and the receiver is not
	       // the current account, so replying to yourself starts with empty text.
	       if(!TextUtils.isEmpty(name)&&UserDataManager.getInstance().getUser().getAccount_id()!=receveid){
		        text=getResources().getString(R.string.review)+name+":";
		       }
	        // Passes the item id, narrowed to int, with the parent id and prefix text to the input
	        // view.
	        mInputView.setIds(id.intValue(),parentid,text);
	        ListManagerMailActivity.this.position = position;
	        
	    	// Saved for onSend, which fills the receiver fields of the local reply and the request
	    	// from these values.
	    	receiverName=name;
			receiverId=receveid;
			
			setInputView();
		}
		@Override
		public void onCollectClick(int position) {}
		@Override
		public void onMoreClick(int position) {}
		@Override
		public void onShareClick(int position) {}
		@Override
		public void onDeleteClick(int position) {}@Override
		public void onOpenVideoClick(int position) {
		}
	};
	
	 /**
	  * Adds the reply to the cached item first (newest at index 0, reply count plus one), then
	  * sends the request and hides the keyboard and the input view.
	  */
	 private InputMessageView.OnSendListener mOnSendListener=new InputMessageView.OnSendListener() {
			public void onSend(String content, int feedid,int parentid) {
				LeaveMessageItem feed = UserDataManager.getInstance().getReportManager()
		        		.getLeaveMessageByPosition(position);
				ArrayList<ReplyData> mReply = feed.getmReplys();
				if (mReply == null) {
					mReply = new ArrayList<ReplyData>();
				}
				ReplyData r = new ReplyData();
				r.setContent(content);

				r.setSender_name(UserDataManager.getInstance().getUser().name);
				r.setSender_id(UserDataManager.getInstance().getUser().getAccount_id()); 
	            // A parentid of -1 marks a top-level reply; only nested replies name a receiver.
	            if(parentid!=-1){          
	            r.setReceiver_id(receiverId);
	            r.setReceiver_name(receiverName);
	            }
				SimpleDateFormat formatter = new SimpleDateFormat(
						"yyyy-MM-dd HH:mm:ss");
				String dateString = formatter.format(System
						.currentTimeMillis());
				r.setReply_time(dateString);
				mReply.add(0,r);
				
				feed.setNum_of_reply(feed.getNum_of_reply() + 1);
				
				List<NameValuePair> mList = new ArrayList<NameValuePair>();	
				mList.add(new BasicNameValuePair("feed_id", String.valueOf(feedid)));
				mList.add(new BasicNameValuePair("content", content));
			
	            if(parentid!=-1){
					mList.add(new BasicNameValuePair("parent_id", String.valueOf(parentid)));
	            }
				mList.add(new BasicNameValuePair("receiver_id", String.valueOf(receiverId)));//接受者区分
				Long accoundid=UserDataManager.getInstance().getUser().account_id;
				// A nested reply sends the saved receiverId; a top-level reply sends 0L.
				if(parentid!=-1) {
				   BusinessRequest.getInstance().replyInfo(handler, 10010, (long) feedid,
							2,content,accoundid,receiverId);
				}else{
					BusinessRequest.getInstance().replyInfo(handler, 10010, (long) feedid,
							2,content,accoundid,0L);
					}
				Util.hideKeyBoard(getBaseContext(), mInputView.getEditTextView());
			    mInputView.setVisibility(View.GONE);
		 }
		};
		private long receiverId;
		private String receiverName;
		
		/**
		 * Message 272 carries a JSON response in obj and the request action in arg1; 259 shows a
		 * network-error toast.
		 */
		private class EventHandler extends Handler {
	    	private final WeakReference<ListManagerMailActivity> mActivity;
			public EventHandler(ListManagerMailActivity activity) {
				mActivity = new WeakReference<ListManagerMailActivity>(activity);
			}
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				ListManagerMailActivity activity = mActivity.get();
				if (activity != null) {
					int what = msg.what;
				    switch(what){
				       case 272:
				       	    JSONObject root = (JSONObject) msg.obj;
				       	    int reqAction = msg.arg1;
				       	    switch(reqAction){
				       	 case 5005:
				    	     ManagerBusiness.getInstance()
				     	     .pareseGetParentFeed(root);
				    	     ListManagerMailActivity.this.adapter.notifyDataSetChanged();
				    	     break;
				       	    }
				         break;
				       case 259:
				    	   Toast.makeText(activity, R.string.net_error, Toast.LENGTH_SHORT).show();
				         break;    			   
				     }
				    // Runs for every message code, so the spinner and the pull states end on error
				    // or on codes it does not know.
				    dismissObtaining();
				    activity.stopRefresh();
				    activity.stopLoatmore();
				  }
			}
		}
		/**
		 * 回调函数
		 * @param result
		 * @param reqId
		 */
		public void onResultOk(JSONObject result, int reqId) {
			// Runs the base handling, then ends the pull-to-refresh and redraws rows from the data
			// now cached.
			super.onResultOk(result, reqId);
			mListView.stopRefresh();
			adapter.notifyDataSetChanged();
		}	

		@Override
		protected void onActivityResult(int requestCode, int resultCode,
				Intent data) {
			super.onActivityResult(requestCode, resultCode, data);
			if(resultCode == RESULT_OK) {
				onRefresh();
			}
		}
		
		/**
		 * 停止加载或刷新
		 */
		public void stopRefresh() {
			mListView.stopRefresh();
		}
		/**
		 * 暂停加载
		 */
		public void stopLoatmore() {
			mListView.stopLoadMore();
		}
		@Override
		public void onRefresh() {
			// Reloads with page flag 1, the same request as on first load.
			ManagerBusiness.getInstance().getParentFeed(handler, 1, role);
		}
		@Override
		public void onLoadMore() {
			// Page flag 0 asks getParentFeed for the next page.
			ManagerBusiness.getInstance().getParentFeed(handler, 0, role);
		}
}
