/*
 * Shows a pull-to-refresh album list for one business id and lets the user like, comment on,
 * share, delete and play its items. The items live in the shared dynamic container from
 * UserDataManager. Server and database replies arrive on the static EventHandler, which parses
 * them into that container and refreshes the ClassShowAdapter. Adapter callbacks record the tapped
 * index in fields that later steps read: onSend reads replyPosition and the receiver fields, and
 * the delete reply handler reads pendingDelete. So the click that sets these fields must come
 * before the step that reads them.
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
import com.norvonix.yahei.model.StudentItem;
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

public class ListClassspaceOrStudentShowActivity extends BasicAppCompatActivity {
	/**
	 * Only a RESULT_OK result carrying this request code refreshes the adapter at once in
	 * onActivityResult; every other result falls through to a server refresh.
	 */
	private final int request_detail = 5006;
	/**
	 * Static and replaced on each onCreate, so requests, the adapter and the delete call all post
	 * to the newest activity's handler.
	 */
	private static EventHandler handler = null;
	private ImageView mBtnBack;
	private TextView publish;
	/**
	 * Read from the "business_id" extra, 0 when absent, and passed to every album request and to
	 * the database paging.
	 */
	private Long businessid;
	private ClassShowAdapter mAdapter;
	private NoScrollPullRefreshListView mListView;
	private InputMessageView mInputView;
	private SoftKeyboardStateWatcher softKeyboardStateWatcher;
	private String keyboardHint;
	private EditText mEditText;
	private Rect rect;
	private ViewTreeObserver.OnGlobalLayoutListener mGlobalLayoutListener;
	/**
	 * 7 makes refresh ask for the latest space instead of the latest album; 8 makes initData page
	 * the database with albumnType 3.
	 */
	private int type;
	/**
	 * 3 titles the screen with the current student's name, 1 and 2 with the "name" extra; any
	 * other value leaves initLayout uncalled.
	 */
	private int role;
	private RelativeLayout layoutProgress = null;
	private SocialShareService shareService;
	/**
	 * Index into the container's album list, written by the comment, collect, delete and video
	 * callbacks and read by sureClick.
	 */
	int position;
	/**
	 * Written only by onCommentClick, so onSend attaches the reply to the item whose comment
	 * button was last tapped.
	 */
	private int replyPosition;
	/**
	 * Item whose delete request is in flight; the 10006 success branch of the handler removes this
	 * item.
	 */
	private DynamicItem pendingDelete;
	/**
	 * 0 unless initData sees type 8, then 3; it selects what the database paging returns.
	 */
	int albumnType = 0;
	/**
	 * Both receiver fields are copied from the comment click and written into a reply only when it
	 * has a parent.
	 */
	private long receiverId;
	private String receiverName;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_class_show);
		// Created before initView because the album request and the adapter both take this
		// handler.
		handler = new EventHandler(this);
		type = getIntent().getIntExtra("type", 0);
		role = getIntent().getIntExtra("role", 0);
		businessid = getIntent().getLongExtra("business_id", 0);
		shareService = new SocialShareService(this).configDefaultPlatform();
		mInputView = (InputMessageView) findViewById(R.id.inputview_class_show);
		mEditText = (EditText) mInputView.findViewById(R.id.input_edit);
		mInputView.setOnSendListener(mOnSendListener);
		layoutProgress = (RelativeLayout) findViewById(R.id.layout_progress);
		// The progress layout stays up until the first handler message, since every message calls
		// dismissObtaining.
		showObtaining();
		// Runs before initView, so the container is cleared before the album request whose reply
		// is parsed into it.
		UserDataManager.getInstance().getDynamicContainer().clearDynamicData(8);
		initView();
	}

	private void showObtaining() {
		layoutProgress.setVisibility(View.VISIBLE);
	}

	private void dismissObtaining() {
		layoutProgress.setVisibility(View.GONE);
	}

	private void initView() {
		// The reply is parsed by EventHandler, which then calls initData.
		BusinessRequest.getInstance().requestAlbumn(handler, businessid);
		if (role == 3) {
			StudentItem student = UserDataManager.getInstance().getStudentiterm();
			super.initLayout(false, student.student_name + "相册", true, true,
					"传照片");
		} else if(role == 2) {
			// If the extra is missing, Java string concatenation gives the title "null相册".
			String name = getIntent().getStringExtra("name");
			super.initLayout(false, name + "相册", true, true, "传照片");
		} else if(role == 1){
			String name = getIntent().getStringExtra("name");
			super.initLayout(false, name + "相册", true, true, "传照片");
		}
		mBtnBack = (ImageView) findViewById(R.id.public_head_back);
		// Returns RESULT_OK with an empty intent so the caller can tell this screen was closed by
		// its own back button.
		mBtnBack.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				Intent intent = new Intent();
				setResult(RESULT_OK, intent);
				finish();
			}
		});
		publish = (TextView) findViewById(R.id.public_head_in);
		publish.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// role 3 may only publish with VIP rights
				if(Macro.getCurrentAppRole()==3&& !isVipNotice()){
					return;
				}
				// RecordActivity is started with request code 10010; on return onActivityResult
				// asks the server for fresh data.
				Intent intent = new Intent();
				intent.putExtra("businessid", businessid);
				intent.putExtra("businesstype", type);
				intent.putExtra("role", role);
				intent.setClass(ListClassspaceOrStudentShowActivity.this, RecordActivity.class);
				startActivityForResult(intent, 10010);
			}
		});
		mListView = (NoScrollPullRefreshListView) findViewById(R.id.listview_class_show);
		mListView.setOnRefreshListener(mOnRefreshListener);
		mListView.setOnLoadMoreListener(mOnLoadMoreListener);
		mAdapter = new ClassShowAdapter(this, mListener, handler, false);
		mListView.setAdapter(mAdapter);
	}
	
	/**
	 * A non-VIP user is sent to the confirm screen and false is returned, which stops the publish
	 * click.
	 */
	private boolean isVipNotice(){
		if(!AppRightUtil.isVip()){
			Intent intent1 = new Intent();
			intent1.setClass(this, ActivityPubConfirmActivity.class);
			startActivity(intent1);
			return false;
		}
		return true;
	}
	/**
	 * Called from the handler right after an album reply has been parsed into the container.
	 */
	public void initData() {
		if (type == 8)
			albumnType = 3;
		// The database is read only when the container is still empty. For example, a server reply
		// that filled it makes the count non-zero, so this step is skipped.
		if (UserDataManager.getInstance().getDynamicContainer().getAlbumnDataCount() == 0)
			BusinessGetDBData.getInstance().getNextPageAlbumn(businessid,
					albumnType, handler);

		mAdapter.notifyDataSetChanged();
	}

	/**
	 * The watcher is built once; later calls only swap keyboardHint, which the listener reads each
	 * time the keyboard opens.
	 */
	private void setKeyboard(final String msg) {
		keyboardHint = msg;
		if (softKeyboardStateWatcher == null) {
			softKeyboardStateWatcher = new SoftKeyboardStateWatcher(mInputView);
			softKeyboardStateWatcher
				.addSoftKeyboardStateListener(new SoftKeyboardStateWatcher.SoftKeyboardStateListener() {
					@Override
					public void onSoftKeyboardOpened(int keyboardHeightInPx) {
						mInputView.getEditTextView().setHint(keyboardHint);
						mInputView.setVisibility(View.VISIBLE);
					}

					@Override
					public void onSoftKeyboardClosed() {
						mInputView.setVisibility(View.GONE);
					}
				});
		}
	}

	/**
	 * Every pos is an index into the container's album list, which the adapter displays.
	 */
	private BabyShowListener mListener = new BabyShowListener() {

		@Override
		public void onGoodClik(int pos) {
			DynamicItem data = UserDataManager.getInstance()
					.getDynamicContainer().getAlbumnData(pos);
			// A liked item only gets a toast; otherwise the like is sent with type 1 and empty
			// content, and the item is updated locally without waiting for the reply.
			if (data.islike) {
				T.showShort(getBaseContext(), R.string.has_liked);
			} else {
				Long id = data.message_id;
				Long senderid = UserDataManager.getInstance().getUser()
						.getAccount_id();
				BusinessRequest.getInstance().replyInfo(
						handler,
						10006,
						id,
						1,
						"",
						senderid, 0L);

				data.setIslike(true);
				int count = data.getNum_of_like();
				data.setNum_of_like(count + 1);
				// Names are kept comma-joined: with "A" stored, a user named B makes it "A,B";
				// with null or empty it becomes just "B".
				if (data.name_of_like == null || data.name_of_like.equals(""))
					data.setName_of_like(UserDataManager.getInstance()
							.getUser().name);
				else
					data.setName_of_like(data.name_of_like + ","
							+ UserDataManager.getInstance().getUser().name);

			}
		}

		@Override
		public void onCommentClick(int pos, int parentId, String msg, long receviId) {
			mInputView.setVisibility(View.VISIBLE);
			Util.showKeyBoard(getBaseContext(),
					mInputView.getEditTextView());
			ArrayList<DynamicItem> mDataList = UserDataManager.getInstance()
					.getDynamicContainer().getAlbumns();
			Long id = mDataList.get(pos).message_id;
			String text = "";
			// The reply prefix is added only when a receiver name is given and the receiver is not
			// the current user, so answering yourself starts with empty text.
			if(!TextUtils.isEmpty(msg)&&UserDataManager.getInstance().getUser().getAccount_id()!=receviId){
				text = getResources().getString(R.string.review) + msg + ":";
			}
			mInputView.setIds(id.intValue(), parentId, text);
			// onSend reads these three fields, so they must be set before the input view can send.
			// Only a comment click sets replyPosition.
			position = pos;
			replyPosition = pos;
			receiverName = msg;
			receiverId = receviId;
			setKeyboard(text);
		}

		@Override
		public void onCollectClick(int pos) {
			DynamicItem data = UserDataManager.getInstance()
					.getDynamicContainer().getAlbumnData(pos);
			// An item that is already collected is left alone. Otherwise it is marked collected in
			// memory only when someone else published it.
			if (!data.isIscollete()) {
				position = pos;
				Long id = data.message_id;
				List<NameValuePair> mList = new ArrayList<NameValuePair>();
				mList.add(new BasicNameValuePair("show_id", String.valueOf(id)));
				if (data.publisher_id != UserDataManager.getInstance().getUser()
						.getAccount_id())
					data.setIscollete(true);
			}
		}

		@Override
		public void onMoreClick(int position) {
		}

		@Override
		public void onDeleteClick(int pos) {
			position = pos;
			DynamicItem data = UserDataManager.getInstance()
					.getDynamicContainer().getAlbumnData(pos);
			deleteItem(data);
		}

		@Override
		public void onOpenVideoClick(int pos) {
			position = pos;
			DynamicItem data = UserDataManager.getInstance()
					.getDynamicContainer().getAlbumnData(pos);
			openVideoItem(data);
		}

		@Override
		public void onShareClick(int position) {
			DynamicItem item = UserDataManager.getInstance()
					.getDynamicContainer().getAlbumnData(position);
			String videoUrls = item.videoUrls;
			String title = item.title;
			String thumb = "";
			String picurls = item.content;
			// The thumbnail is the first comma-separated URL of content, with "/b/" changed to
			// "/s/", so "x/b/1.jpg" becomes "x/s/1.jpg". Null content leaves thumb empty.
			if (picurls != null) {
				String[] urls = picurls.split(",");
				if (urls.length > 0) {
					thumb = urls[0];
				}
			}
			thumb = thumb.replace("/b/", "/s/");
			String href = Macro.shareUrl
                    + item.message_id;

			// No video URLs means an image-and-link share, otherwise a video share; each falls
			// back to its own default title when the item has none.
			if (StringUtils.isEmpty(videoUrls)) {
				if (StringUtils.isEmpty(title)) {
					title = "分享宝宝相册";
				}
				shareService.shareImgAndLink(thumb, href, "", title);
			} else {
				if (StringUtils.isEmpty(title)) {
					title = "分享宝宝视频";
				}
				shareService
						.shareVideo(href, "", thumb, title);
			}
			shareService.openShare(ListClassspaceOrStudentShowActivity.this,
					false);
		}
	};

	private InputMessageView.OnSendListener mOnSendListener = new InputMessageView.OnSendListener() {

		@Override
		public void onSend(String msg, int feedId, int parentId) {
			// An empty message does nothing, so the input view and keyboard stay open.
			if (!msg.equals("")) {
				ArrayList<DynamicItem> mDataList = UserDataManager
						.getInstance().getDynamicContainer().getAlbumns();
				// Uses replyPosition rather than position, because delete or video taps may have
				// changed position after the comment click.
				DynamicItem feed = mDataList.get(replyPosition);

				ArrayList<ReplyData> mReply = feed.getmReplys();
				if (mReply == null) {
					mReply = new ArrayList<ReplyData>();
					feed.setmReplys(mReply);
				}

				ReplyData r = new ReplyData();
				r.setBusiness_id(0L);
				r.setContent(msg);
				r.setSender_name(UserDataManager.getInstance().getUser().name);
				r.setSender_id(UserDataManager.getInstance().getUser()
						.getAccount_id());
				// parentId -1 marks a top-level comment: no receiver is stored locally and 0 is
				// sent as the receiver.
				if (parentId != -1) {
					r.setReceiver_id(receiverId);
					r.setReceiver_name(receiverName);
				}
				SimpleDateFormat formatter = new SimpleDateFormat(
						"yyyy-MM-dd HH:mm:ss");
				String dateString = formatter.format(System
						.currentTimeMillis());
				r.setReply_time(dateString);
				// Inserted at the front, so the new reply shows first before the server has
				// answered.
				mReply.add(0, r);

				feed.setNum_of_reply(feed.getNum_of_reply() + 1);
				feed.setName_of_like(feed.name_of_like);
				List<NameValuePair> mList = new ArrayList<NameValuePair>();
				mList.add(new BasicNameValuePair("feed_id", String
						.valueOf(feedId)));
				mList.add(new BasicNameValuePair("content", msg));
				if (parentId != -1) {
					mList.add(new BasicNameValuePair("parent_id", String
							.valueOf(parentId)));
				}
				Long accoundid = UserDataManager.getInstance().getUser()
						.account_id;
				if (parentId != -1) {
					// Comments are sent with type 2; the like path sends type 1 through the same
					// call and the same code 10006.
					BusinessRequest.getInstance().replyInfo(
							handler,
							10006,
							(long)feedId,
							2,
							msg, accoundid,
								receiverId);
				} else {
					BusinessRequest.getInstance().replyInfo(
							handler,
							10006,
							(long)feedId,
							2,
							msg, accoundid,
								0L);
				}
				Util.hideKeyBoard(getBaseContext(),
						mInputView.getEditTextView());
				mInputView.setVisibility(View.GONE);

			}
		}
	};

	private NoScrollPullRefreshListView.OnRefreshListener mOnRefreshListener = new NoScrollPullRefreshListView.OnRefreshListener() {

		@Override
		public void onRefresh() {
			// type 7 lists the latest space, any other type the latest album for businessid.
			if (type == 7)
                BusinessRequest.getInstance().requestLatestSpace(handler);
			else
				BusinessRequest.getInstance().requestLatestAlbumn(handler,
						businessid);
		}
	};

	private NoScrollPullRefreshListView.OnLoadMoreListener mOnLoadMoreListener = new NoScrollPullRefreshListView.OnLoadMoreListener() {

		@Override
		public void onLoadMore() {
			// fall back to the server when the local page is not full
			List<DynamicItem> items = BusinessGetDBData.getInstance()
					.getNextPageAlbumn(businessid, albumnType, handler);
			// Fewer than 5 rows from the database triggers a server request for older albums; a
			// fuller page is shown at once.
			if (items.size() < 5)
				BusinessRequest.getInstance().requestOldAlbumn(handler,
						businessid);
			else
				mAdapter.notifyDataSetChanged();
		}
	};

	/**
	 * Reads the item at position, the index last stored by a list callback, and shows the progress
	 * layout that the next handler message hides.
	 */
	private DialogInterface.OnClickListener sureClick = new DialogInterface.OnClickListener() {
		public void onClick(DialogInterface arg0, int arg1) {
			ArrayList<DynamicItem> mDataList = UserDataManager.getInstance()
					.getDynamicContainer().getAlbumns();
			Long id = mDataList.get(position).message_id;
			List<NameValuePair> mList = new ArrayList<NameValuePair>();
			mList.add(new BasicNameValuePair("show_id", String.valueOf(id)));
			layoutProgress.setVisibility(View.VISIBLE);
		}
	};

	/**
	 * Plays only the first of the comma-separated video URLs.
	 */
	public void openVideoItem(DynamicItem item) {
		String urls = item.videoUrls;
		String[] array = urls.split(",");
		if (array.length > 0) {
			Intent intent = new Intent();
			intent.setClass(this, VideoActivity.class);
			intent.putExtra("url", array[0]);
			startActivity(intent);
		}
	}

	/**
	 * The delete request is sent only after the user confirms. It passes the message id as
	 * business_id and 10006 as business_type, and its reply is tagged 10006.
	 */
	public void deleteItem(final DynamicItem item) {
		new AlertDialog.Builder(this)
				.setMessage("删除该条记录?")
				.setTitle("提示")
				.setPositiveButton("确认", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						String[] key ={"business_id", "business_type"};
						Object[] value = {
								item.message_id,
								10006
								};
						String params = Util.buildGetParams(2, key, value);
						// Stored before the request goes out so the handler knows which item to
						// remove when the reply reports success.
						pendingDelete = item;
						new HttpRequest(handler, Macro.deleteBusiness+params,
								10006).getRequest();
					}
				}).setNegativeButton("取消", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						dialog.cancel();
					}
				}).show();

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		// Whatever the codes, a refresh request follows, so returning from RecordActivity reloads
		// the list.
		if (resultCode == RESULT_OK
				&& requestCode == request_detail) {
			mAdapter.notifyDataSetChanged();
		}
		super.onActivityResult(requestCode, resultCode, data);
		if (type == 7)
			BusinessRequest.getInstance().requestLatestSpace(handler);
		else
			BusinessRequest.getInstance().requestLatestAlbumn(handler,
					businessid);
	}

	@Override
	public void onResultOk(JSONObject object, int reqId) {
		super.onResultOk(object, reqId);
        // Replies 7 and 8 end the pull-to-refresh animation and redraw the list.
        if (reqId == 7 || reqId == 8) {
            mListView.onRefreshComplete();
            mAdapter.notifyDataSetChanged();
        }
	}

	/**
	 * Holds the activity weakly so queued messages do not keep a finished activity alive; messages
	 * that arrive after it is gone are dropped.
	 */
	private static class EventHandler extends Handler {
		private final WeakReference<ListClassspaceOrStudentShowActivity> mActivity;

		public EventHandler(ListClassspaceOrStudentShowActivity activity) {
			mActivity = new WeakReference<ListClassspaceOrStudentShowActivity>(
					activity);
		}

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			ListClassspaceOrStudentShowActivity activity = mActivity.get();
			if (activity != null) {
				int what = msg.what;
				// Every message hides the progress layout, whatever its type or outcome.
				activity.dismissObtaining();
				switch (what) {
				case 272:
					JSONObject root = (JSONObject) msg.obj;
					// For 7 and 8, the album JSON is parsed into the container, then initData may
					// top it up from the database before the list redraws.
					if (msg.arg1 == 8 || msg.arg1 == 7) {
						BusinessParseResponseData.getInstance()
								.parseAlbumnJsonObject(root, false);
						activity.initData();
						activity.mAdapter.notifyDataSetChanged();
					} else if (msg.arg1 == 1021) {
						activity.mAdapter.notifyDataSetChanged();
					} else if (msg.arg1 == 1022) {
						BusinessParseResponseData.getInstance()
								.parseSingleReplyJsonObject(root);
						activity.mAdapter.notifyDataSetChanged();
					} else if (msg.arg1 == 10006
							&& root.optInt("code", 1) == Constants.JSON_CODE_SUCCESS) {
						// The item is removed from memory and the database only when the server
						// reports the delete done.
						UserDataManager.getInstance().getDynamicContainer()
								.delDynamicItem(activity.pendingDelete.message_id, activity.type);
						// The row in table_albumn is deleted as well, so a later database page
						// does not bring the item back.
						DataBaseHelper.getInstance(BbcApplication.context)
								.delete("table_albumn", "id",
										Integer.parseInt(String
												.valueOf(activity.pendingDelete.message_id)));
						activity.mAdapter.notifyDataSetChanged();
					}
					break;
				case 259:
					Toast.makeText(activity, R.string.net_error,
							Toast.LENGTH_SHORT).show();
					break;
				default:
					break;
				}
				// Runs for every message, including network errors, so the refresh and load-more
				// indicators never stay stuck.
				activity.mListView.onRefreshComplete();
				activity.mListView.onLoadMoreComplete(true);
			}
		}
	}
}
