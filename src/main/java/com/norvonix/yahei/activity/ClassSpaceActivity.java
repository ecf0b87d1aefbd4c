/*
 * Shows a class's space feed in a pull-to-refresh list and lets the user like, comment on, share,
 * play the video of and delete entries. Entries live in the shared dynamic container from
 * UserDataManager, and list callbacks find them by list position. Requests go out through
 * BusinessRequest, BusinessGetDBData and HttpRequest, and all of them report back to one
 * EventHandler. That handler picks a branch by arg1: 7 for the space list, 1021 or 1022 for
 * replies, and 10006 for deletes. It then redraws the adapter and ends the list's refresh and
 * load-more states. Likes and comments change the in-memory item as soon as their request is sent.
 */
package com.norvonix.yahei.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.norvonix.yahei.BbcApplication;
import com.norvonix.yahei.Constants;
import com.norvonix.yahei.R;
import com.norvonix.yahei.activity.video.VideoActivity;
import com.norvonix.yahei.adapter.ClassShowAdapter;
import com.norvonix.yahei.business.BusinessGetDBData;
import com.norvonix.yahei.business.BusinessParseResponseData;
import com.norvonix.yahei.business.BusinessRequest;
import com.norvonix.yahei.common.http.HttpRequest;
import com.norvonix.yahei.common.util.BabyShowListener;
import com.norvonix.yahei.common.util.Macro;
import com.norvonix.yahei.common.util.T;
import com.norvonix.yahei.common.util.Util;
import com.norvonix.yahei.config.AppRightUtil;
import com.norvonix.yahei.database.DataBaseHelper;
import com.norvonix.yahei.listener.SoftKeyboardStateWatcher;
import com.norvonix.yahei.manager.UserDataManager;
import com.norvonix.yahei.model.DynamicItem;
import com.norvonix.yahei.model.ReplyData;
import com.norvonix.yahei.service.share.SocialShareService;
import com.norvonix.yahei.view.InputMessageView;
import com.norvonix.yahei.view.NoScrollPullRefreshListView;

import java.lang.ref.WeakReference;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang.StringUtils;
import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

/**
 * 班级空间界面
 */
public class ClassSpaceActivity extends BasicAppCompatActivity {

	/**
	 * Created in onCreate and passed to every request, adapter and database loader, so all replies
	 * come back to EventHandler.handleMessage.
	 */
	private EventHandler handler = null;
	private NoScrollPullRefreshListView mListView;
	private ClassShowAdapter mAdapter;
	private InputMessageView mInputView;

	private ImageView mBtnBack;
	private TextView publish;
	/**
	 * onActivityResult redraws the adapter only for this request code with RESULT_OK. The publish
	 * screen uses 10010 instead.
	 */
	private final int request_detail = 5006;

	private ViewTreeObserver.OnGlobalLayoutListener mGlobalLayoutListener;
	private Rect rect;
	private SocialShareService shareService;

	/**
	 * Read from the "type" extra. A value of 7 makes initData load the class album by class id,
	 * and the delete branch passes it to delDynamicItem.
	 */
	private int type;
	/**
	 * Role 3 passes false instead of true as initLayout's fourth flag.
	 */
	private int role;
	private EditText mEditText;
	/**
	 * Set by onCommentClick and read by onSend when a reply has a parent (parentId other than -1).
	 */
	private long receiverId;
	private String receiverName;
	/**
	 * Index of the item last clicked for comment, collect, delete or video. sureClick reads it.
	 */
	int position;
	private int replyPosition;
	private RelativeLayout layoutProgress = null;
	/**
	 * Stays 0 unless initData sees type 7 and sets it to 2. initData passes it to
	 * getNextPageAlbumn.
	 */
	int albumnType = 0;
	private SoftKeyboardStateWatcher softKeyboardStateWatcher;
	/**
	 * Kept in a field because the keyboard listener is created only once. Each new comment click
	 * just updates this hint, and the listener reads it.
	 */
	private String keyboardHint;
	/**
	 * Set when a delete is confirmed and read by the handler's 10006 success branch.
	 */
	private DynamicItem pendingDelete;

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_class_show);
		handler = new EventHandler(this);
		type = getIntent().getIntExtra("type", 0);
		role =getIntent().getIntExtra("role", 0);
		// Defaults to 0. initData replaces it with the class id when type is 7.
		businessid = getIntent().getLongExtra("business_id", 0);

		shareService = new SocialShareService(this).configDefaultPlatform();

		mInputView = (InputMessageView) findViewById(R.id.inputview_class_show);
		mEditText = (EditText)mInputView.findViewById(R.id.input_edit);
		mInputView.setOnSendListener(mOnSendListener);
		layoutProgress = (RelativeLayout)findViewById(R.id.layout_progress);
		// The spinner stays up until the first handler message, and every message hides it.
		showObtaining();
		// Clears the container's data for key 7 before the first request is sent.
		UserDataManager.getInstance().getDynamicContainer().clearDynamicData(7);

		initView();

	}

	private void showObtaining()
	{
		layoutProgress.setVisibility(View.VISIBLE);
	}

	private void dismissObtaining()
	{
		layoutProgress.setVisibility(View.GONE);
	}

	private void initView() {
		// This request goes out before the list and adapter exist, and the handler uses both. The
		// order relies on the reply being queued and handled after onCreate returns.
		BusinessRequest.getInstance().requestSpace(handler);
		if(role==3){
			super.initLayout(false, "班级空间", true, false, "发布活动");
		}else {
			super.initLayout(false, "班级空间", true, true, "发布活动");
		}

		mBtnBack = (ImageView) findViewById(R.id.public_head_back);
		mBtnBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				Intent intent=new Intent();
				setResult(RESULT_OK,intent);
				finish();
			}
		});
		publish = (TextView)findViewById(R.id.public_head_in);
		publish.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Only the app role 3 must be VIP. A non-VIP user is sent to
				// ActivityPubConfirmActivity and RecordActivity is not opened.
				if(Macro.getCurrentAppRole()==3){
					if (!isVipNotice()) {
						return;
					}
				}
				Intent intent = new Intent();
				intent.putExtra("businessid", businessid);
				intent.putExtra("businesstype", type);
				intent.putExtra("role", role);
				intent.setClass(ClassSpaceActivity.this, RecordActivity.class);
				// Result code 10010 falls to the default case in onActivityResult, which still
				// asks for the latest space.
				startActivityForResult(intent, 10010);
			}
		});

		mListView = (NoScrollPullRefreshListView) findViewById(R.id.listview_class_show);
		mListView.setOnRefreshListener(mOnRefreshListener);
		mListView.setOnLoadMoreListener(mOnLoadMoreListener);
		mAdapter = new ClassShowAdapter(this, mListener, handler, true);
		mListView.setAdapter(mAdapter);

	}
	/**
	 * Returns true for a VIP. Otherwise it opens the confirm screen and returns false.
	 */
	private boolean isVipNotice() {
		boolean account_state = true;
		if (!AppRightUtil.isVip()) {
			Intent intent = new Intent();
			intent.setClass(this, ActivityPubConfirmActivity.class);
			startActivity(intent);
			account_state = false;
			return account_state;
		} else {
			account_state = true;
		}
		return account_state;
	}

	/**
	 * 列表项点赞、评论等操作监听
	 */
	private BabyShowListener mListener = new BabyShowListener() {
		@Override
		public void onGoodClik(int position) {
			DynamicItem data = UserDataManager.getInstance().getDynamicContainer().getSpaceData(position);
			if (data.islike == true) {
				T.showShort(getBaseContext(), R.string.has_liked);
			} else {
				Long id = data.message_id;
				Long senderid = UserDataManager.getInstance().getUser().getAccount_id();
				// Type 1 with empty text and receiver 0 sends the like. The local item is marked
				// liked and its count raised without waiting for the reply.
				BusinessRequest.getInstance().replyInfo(handler,10006,id,1 ,"",senderid,0L);
				data.setIslike(true);
				int count = data.getNum_of_like();
				data.setNum_of_like(count + 1);

				String name = data.name_of_like;

				// Names are kept comma-separated; for example, null or "" becomes "B" and "A"
				// becomes "A,B".
				if (name == null || name.equals("")) {
					data.setName_of_like(UserDataManager.getInstance().getUser().name);
				} else {
					name = name + "," + UserDataManager.getInstance().getUser().name;
					data.setName_of_like(name);
				}
			}
		}

		@Override
		public void onCommentClick(int position,int parentId,String user,long senderId) {
			mInputView.setVisibility(View.VISIBLE);
			Util.showKeyBoard(getBaseContext(), mInputView.getEditTextView());
			ArrayList<DynamicItem> mDataList = UserDataManager.getInstance().getDynamicContainer().getSpaceList();
			// position must be a valid index into the space list.
			DynamicItem feed = mDataList.get(position);
			Long id = feed.message_id;
			String str = "";
			// The "reply to user:" prefix is added only when a name is given and the sender is not
			// the current user. Clicking your own comment gives an empty prefix, the same as a
			// top-level comment.
			if (!TextUtils.isEmpty(user)&&UserDataManager.getInstance().getUser().getAccount_id()!=senderId) {
				str = getResources().getString(R.string.review) + user + ":";
			}
			// message_id is narrowed with intValue, so ids beyond int range wrap.
			mInputView.setIds(id.intValue(), parentId, str);
			// replyPosition is read by onSend; only a comment click sets it.
			ClassSpaceActivity.this.position=position;
			replyPosition=position;
			receiverName=user;
			receiverId=senderId;
			setKeyboard(str);
		}

		@Override
		public void onCollectClick(int position) {
			DynamicItem data = UserDataManager.getInstance().getDynamicContainer().getSpaceData(position);
			// Acts only on items not yet collected, and marks one collected locally only when its
			// publisher is not the current user.
			if (!data.isIscollete()) {
				ClassSpaceActivity.this.position=position;
				Long id = data.message_id;
				List<NameValuePair> mList = new ArrayList<NameValuePair>();
				mList.add(new BasicNameValuePair("show_id", String
						.valueOf(id)));
				if(data.publisher_id!=UserDataManager.getInstance().getUser().getAccount_id()) {
					data.setIscollete(true);
				}
			}
		}

		@Override
		public void onMoreClick(int position) {
			
		}

		@Override
		public void onDeleteClick(int position) {
			// Stored before the dialog opens, so a later confirm can still find the item.
			ClassSpaceActivity.this.position = position;
			DynamicItem data = UserDataManager.getInstance().getDynamicContainer().getSpaceData(position);
			deleteItem(data);
		}
		@Override
		public void onOpenVideoClick(int position) {
			ClassSpaceActivity.this.position = position;

			DynamicItem data = UserDataManager.getInstance().getDynamicContainer().getSpaceData(position);
			openVideoItem(data);
		}
		@Override
		public void onShareClick(int position) {
			DynamicItem data = UserDataManager.getInstance().getDynamicContainer().getSpaceData(position);
			String videoUrls = data.videoUrls;
			String title = data.title;
			String thumbUrl = "";
			String picurls = data.content;
			if (picurls != null) {
				// content holds comma-separated picture URLs, and the first becomes the thumbnail.
				// For example, ".../b/1.jpg,.../b/2.jpg" gives ".../s/1.jpg". Null content leaves
				// an empty thumbnail.
				String[] split = picurls.split(",");
				if (split.length > 0) {
					thumbUrl = split[0];
				}
			}
			thumbUrl = thumbUrl.replace("/b/", "/s/");
			String link = Macro.shareUrl + data.message_id;
			// An empty videoUrls shares the image and link. Otherwise the video link is shared.
			// Each path has its own default title when the title is empty.
			if (StringUtils.isEmpty(videoUrls)) { // 默认分享图片
				if (StringUtils.isEmpty(title)) {
					title = "分享宝宝相册";
				}
				shareService.shareImgAndLink(thumbUrl, link, "", title);
			} else { // 分享视频
				if (StringUtils.isEmpty(title)) {
					title = "分享宝宝视频";
				}
				shareService.shareVideo(link, "", thumbUrl, title);
			}
			// Opens the share panel only after the content above has been set.
			shareService.openShare(ClassSpaceActivity.this, false);
		}
	};

	/**
	 * 评论发布监听
	 */
	private InputMessageView.OnSendListener mOnSendListener = new InputMessageView.OnSendListener() {
		@Override
		public void onSend(String text, int feedId, int parentId) {
			// Empty text sends nothing. text itself must not be null.
			if (!text.equals("")) {
				ArrayList<DynamicItem> mDataList = UserDataManager.getInstance().getDynamicContainer().getSpaceList();
				// The local item is found by replyPosition from the last comment click, while
				// feedId goes to the server. The two must refer to the same entry.
				DynamicItem feed = mDataList.get(replyPosition);
				ArrayList<ReplyData> mReply = feed.getmReplys();
                if(mReply==null){
                    mReply=new ArrayList<>();
                    feed.setmReplys(mReply);
                }
				ReplyData r = new ReplyData();
				r.setBusiness_id(0L);
				r.setContent(text);
				r.setSender_name(UserDataManager.getInstance().getUser().name);
				r.setSender_id(UserDataManager.getInstance().getUser().getAccount_id());
				// A parentId of -1 means a top-level comment. Any other value is a reply carrying
				// the receiver saved at click time.
				if (parentId != -1) {
					r.setReceiver_id(receiverId);
					r.setReceiver_name(receiverName);

				}
				SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
				String dateString = formatter.format(System.currentTimeMillis());
				r.setReply_time(dateString);
				// Stamped with local time and inserted at index 0, so the newest reply comes
				// first.
				mReply.add(0, r);
				feed.setNum_of_reply(feed.getNum_of_reply() + 1);
				feed.setName_of_like(feed.name_of_like);
				
				List<NameValuePair> mList = new ArrayList<NameValuePair>();
				mList.add(new BasicNameValuePair("feed_id", String.valueOf(feedId)));
				mList.add(new BasicNameValuePair("content", text));
				if (parentId != -1) {
					mList.add(new BasicNameValuePair("parent_id", String.valueOf(parentId)));
				}

				Long accoundid = UserDataManager.getInstance().getUser().account_id;
				if (parentId != -1) {
					// Type 2 carries the comment text. The receiver is receiverId for replies and
					// 0 for top-level comments.
					BusinessRequest.getInstance().replyInfo(handler, 10006, (long) feedId, 2, text, accoundid, receiverId);
				} else {
					BusinessRequest.getInstance().replyInfo(handler, 10006, (long) feedId, 2, text, accoundid, 0L);
				}
				// Hides the keyboard and input bar only after a non-empty send. An empty send
				// leaves them open.
				Util.hideKeyBoard(getBaseContext(), mInputView.getEditTextView());
				mInputView.setVisibility(View.GONE);

			}
		}

	};

	/**
	 * 下拉刷新监听
	 */
	private NoScrollPullRefreshListView.OnRefreshListener mOnRefreshListener = new NoScrollPullRefreshListView.OnRefreshListener() {
		@Override
		public void onRefresh() {
			// Asks for the newest entries. onResultOk ends the refresh for request ids 7 and 8.
			BusinessRequest.getInstance().requestLatestSpace(handler);
		}
	};

	private Long businessid;

	/**
	 * 加载更多监听：本地数据不足时向服务器请求更早的数据
	 */
	private NoScrollPullRefreshListView.OnLoadMoreListener mOnLoadMoreListener = new NoScrollPullRefreshListView.OnLoadMoreListener() {
		@Override
		public void onLoadMore() {
			// Loads the next page from the database with album type 2. Fewer than 5 rows asks the
			// server for older entries; for example, 3 rows triggers requestOldSpace, while 5 or
			// more only redraws.
			List<DynamicItem> items =BusinessGetDBData.getInstance().getNextPageAlbumn(businessid,2,handler);
			if(items.size()<5) {
				BusinessRequest.getInstance().requestOldSpace(handler);
			}else{
				mAdapter.notifyDataSetChanged();
			}
		}
	};


	/**
	 * 初始化数据
	 */
	public void initData(){
		// Type 7 switches to the class album: albumnType becomes 2 and businessid becomes the
		// class id.
		if(type==7){

			Long classid=UserDataManager.getInstance().getClassiterm().class_id;
			albumnType= 2;
			businessid=classid;
		}
		// Loads from the database only while the container is empty, so later reply-7 messages do
		// not reload it.
		if(UserDataManager.getInstance().getDynamicContainer().getSpaceDataCount()==0){
			BusinessGetDBData.getInstance().getNextPageAlbumn(businessid,albumnType,handler);
		}
		mAdapter.notifyDataSetChanged();
	}

	/**
	 * 软键盘改变时
	 */
	private void setKeyboard(final String msg) {
		keyboardHint = msg;
		// The watcher is built only on the first comment click. Later calls only change
		// keyboardHint.
		if (softKeyboardStateWatcher == null) {
			softKeyboardStateWatcher = new SoftKeyboardStateWatcher(mInputView);
			softKeyboardStateWatcher.addSoftKeyboardStateListener(new SoftKeyboardStateWatcher.SoftKeyboardStateListener() {
				public void onSoftKeyboardOpened(int keyboardHeightInPx) {
					// Opening the keyboard shows the input with the current hint, and closing it
					// hides the input.
					mInputView.getEditTextView().setHint(keyboardHint);
					mInputView.setVisibility(View.VISIBLE);
				}

				public void onSoftKeyboardClosed() {
					mInputView.setVisibility(View.GONE);
				}
			});
		}
	}


	public void openVideoItem(final DynamicItem item) {
		String videoUrls = item.videoUrls;
		String loadurl="";
		// videoUrls must not be null. split always returns at least one element for a non-null
		// string, so the first URL is used, and an empty string gives an empty URL.
		String[] urls = videoUrls.split(",");
		if(urls.length>0){
			loadurl=urls[0];
			Intent intent = new Intent();
			intent.setClass(this,VideoActivity.class);
			intent.putExtra("url",loadurl);
			startActivity(intent);
		}

	}

	/**
	 * 删除对话框确认监听
	 */
	private DialogInterface.OnClickListener sureClick = new DialogInterface.OnClickListener() {
		@Override
		public void onClick(DialogInterface dialog, int which) {
			// Looks up the entry by the stored position in the album list, not the space list.
			ArrayList<DynamicItem> mDataList = UserDataManager.getInstance().getDynamicContainer().getAlbumns();
			DynamicItem feed = mDataList.get(position);
			Long id = feed.message_id;
			List<NameValuePair> mList = new ArrayList<NameValuePair>();
			mList.add(new BasicNameValuePair("show_id", String.valueOf(id)));
			layoutProgress.setVisibility(View.VISIBLE);
		}
	};

	public void deleteItem(final DynamicItem item) {
		new AlertDialog.Builder(this)
				.setMessage("删除该条记录?")
				.setTitle("提示")
				.setPositiveButton("确认", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int id) {
						// Sends business_id as the message id and business_type 10006. Request id
						// 10006 routes the reply to the handler's delete branch, and pendingDelete
						// is set before sending so that branch knows which item to remove.
						String[] key = {"business_id","business_type"};
						Object[] value = {item.message_id,10006};
						String params = Util.buildGetParams(2, key, value);
						pendingDelete = item;
						HttpRequest  request = new HttpRequest(handler,Macro.deleteBusiness + params, 10006);
						request.getRequest();


					}})
				.setNegativeButton("取消", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						dialog.cancel();
					}
				}).show();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only a RESULT_OK for request_detail redraws here. The latest-space request below is sent
		// for every result, including a cancel.
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
				case request_detail:
					mAdapter.notifyDataSetChanged();
					break;
				default:
					break;
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
		BusinessRequest.getInstance().requestLatestSpace(handler);
	}


	@Override
	public void onResultOk(JSONObject object, int reqId) {
		super.onResultOk(object, reqId);
		// Request ids 7 and 8 end the pull-to-refresh and redraw the list.
		if (reqId == 7 || reqId == 8) {
			mListView.onRefreshComplete();
			mAdapter.notifyDataSetChanged();
		}
	}

	private class EventHandler extends Handler {

		private final WeakReference< ClassSpaceActivity> mActivity;
		public EventHandler( ClassSpaceActivity activity) {
			mActivity = new WeakReference< ClassSpaceActivity>(activity);
		}
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			 // Messages are ignored once the weak reference is cleared.
			 ClassSpaceActivity activity = mActivity.get();
			if (activity != null) {

				int what = msg.what;
				// Every message hides the progress layout, including a network error.
				dismissObtaining();
				switch (what) {
				// 259 only shows the network-error toast. The list states are still ended below.
				case 259:
					Toast.makeText(activity, R.string.net_error, Toast.LENGTH_SHORT).show();
					break;

				case 272: {
					JSONObject jsonOb = (JSONObject) msg.obj;
					// arg1 7 parses the space list with false as the second flag, then initData
					// fills the container from the database if it is still empty.
					if(msg.arg1==7){
						BusinessParseResponseData.getInstance().parseSpaceJsonObject(jsonOb,false);
						initData();
						mAdapter.notifyDataSetChanged();
					}else if(msg.arg1==1021){
					    mAdapter.notifyDataSetChanged();
					}else if(msg.arg1==1022){
						// arg1 1022 parses a single reply with true as the second flag before
						// redrawing.
						BusinessParseResponseData.getInstance().parseSingleReplyJsonObject(jsonOb,true);
						 mAdapter.notifyDataSetChanged();
					}else if(msg.arg1==10006&&jsonOb.optInt("code",1)==Constants.JSON_CODE_SUCCESS){
						// The item is removed from memory and the table_albumn table only when the
						// server reports the delete done. The id goes through Integer.parseInt, so
						// an id above Integer.MAX_VALUE throws.
						UserDataManager.getInstance().getDynamicContainer().delDynamicItem(pendingDelete.message_id,type);
						DataBaseHelper.getInstance(BbcApplication.context).delete("table_albumn","id",Integer.parseInt(String.valueOf(pendingDelete.message_id)));
						mAdapter.notifyDataSetChanged();
					}

					break;
				}

				default:
					break;
				}
				// Runs after every message, so the refresh and load-more indicators stop whether
				// the request succeeded or not.
				mListView.onRefreshComplete();
				mListView.onLoadMoreComplete(true);
			}
		}

	}


}
