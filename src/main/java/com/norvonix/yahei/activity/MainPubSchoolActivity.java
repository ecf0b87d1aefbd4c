/*
 * Fragment that shows a school's home page: the school name as title, an advertisement slideshow,
 * four entry tiles (three of them with update dots) and a paged feed of school posts of business
 * type 10014. The posts live in the home-share list of UserDataManager's dynamic container. The
 * adapter and every click handler in mListener read that same list by position, so a position
 * means the same item for both. All network answers arrive in mReceiver, which branches on the
 * request code (10014 feed, 10017 ads, 1021 like or comment, 1022 single reply) and redraws the
 * adapter. A comment opens InputMessageView, and onSend then posts the reply and inserts it
 * locally at the top of the item's reply list.
 */
package com.norvonix.yahei.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.norvonix.yahei.BbcApplication;
import com.norvonix.yahei.Constants;
import com.norvonix.yahei.R;
import com.norvonix.yahei.activity.video.VideoActivity;
import com.norvonix.yahei.adapter.TeacherCommunityAdapter;
import com.norvonix.yahei.business.BusinessParseResponseData;
import com.norvonix.yahei.common.http.ConnectionHelper;
import com.norvonix.yahei.common.util.BabyShowListener;
import com.norvonix.yahei.common.util.Macro;
import com.norvonix.yahei.common.util.T;
import com.norvonix.yahei.common.util.Util;
import com.norvonix.yahei.config.AppRightUtil;
import com.norvonix.yahei.config.UpdateConfigUtil;
import com.norvonix.yahei.listener.SoftKeyboardStateWatcher;
import com.norvonix.yahei.manager.UserDataManager;
import com.norvonix.yahei.model.AdvertiseItem;
import com.norvonix.yahei.model.DynamicItem;
import com.norvonix.yahei.model.ReplyData;
import com.norvonix.yahei.model.School;
import com.norvonix.yahei.service.share.SocialShareService;
import com.norvonix.yahei.view.InputMessageView;
import com.norvonix.yahei.view.MainSchoolListView;
import com.norvonix.yahei.view.SlideShowView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang.StringUtils;
import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MainPubSchoolActivity extends Fragment{

	private TeacherCommunityAdapter mAdapter;
	/**
	 * Set from BbcApplication.context in onCreateView. It is the Context for every intent and
	 * message here, so it is null until a view has been created.
	 */
	private static Context mApplication;
	private MainSchoolListView mListView = null;
	private View mProgress;
	private InputMessageView mInputView;
	/**
	 * Kept on the fragment, not the view, so a recreated view replays these items in initData
	 * instead of requesting them again.
	 */
	private List<AdvertiseItem> advertises = new ArrayList<AdvertiseItem>();
	private TextView public_head_title;
	private SlideShowView slideshowView;//轮次播放图片的view  
	private ImageView dot_school_news;
	private ImageView dot_school_works;
	private ImageView dot_school_cook;
	private SocialShareService shareService;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState){
		View view = inflater.inflate(R.layout.n_main_school, container, false);
		
		// Assigned before any listener below can run, because they all build intents with
		// mApplication.
		mApplication = BbcApplication.context;
		// 初始化title
		TextView publishBtn = (TextView) view.findViewById(R.id.public_head_in);
		publishBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// Role 3 may reach the publish page only with VIP, and without it is sent to a
				// confirmation page. Other roles go straight to RecordActivity. Request code 10010
				// makes onActivityResult reload the newest posts.
				if(Macro.getCurrentAppRole() == 3){
					//角色3：开通vip后才能进入发布页面
					if(AppRightUtil.isVip()){
						Intent intent = new Intent();
						intent.putExtra("businessid", UserDataManager.getInstance().getSchool().school_id);
						intent.putExtra("businesstype", 10014);
						intent.putExtra("role", Macro.getCurrentAppRole());
						intent.putExtra("operation", 0);
						intent.setClass(mApplication, RecordActivity.class);
						startActivityForResult(intent, 10010);
					}else{
						//没有vip,提示是否开通vip
						Intent intent = new Intent();
						intent.setClass(mApplication, ActivityPubConfirmActivity.class);
						startActivity(intent);
					}
				}else{
					Intent intent = new Intent();
					intent.putExtra("businessid", UserDataManager.getInstance().getSchool().school_id);
					intent.putExtra("businesstype", 10014);
					intent.putExtra("role", Macro.getCurrentAppRole());
					intent.putExtra("operation", 0);
					intent.setClass(mApplication, RecordActivity.class);
					startActivityForResult(intent, 10010);
				}
			}
		});
		//角色3且没有发布学校动态权限时隐藏发布按钮
		if (Macro.getCurrentAppRole() == 3 && AppRightUtil.isPubSchoolMessage() == false) {
			publishBtn.setVisibility(View.GONE);
		} 
		
		initClickLayout(view);
		mInputView = (InputMessageView) view.findViewById(R.id.inputview_school_show);
		mInputView.setOnSendListener(mOnSendListener);
		
		mProgress = view.findViewById(R.id.progress_school_fragment);
		
		mListView = (MainSchoolListView) view.findViewById(R.id.listview_school_fragment);
		// Mode 7 matches the type 7 that requestSchoolShare sends and that the 10014 branch of
		// mReceiver passes to the parser.
		mAdapter = new TeacherCommunityAdapter(mApplication , mListener, 7);
		mListView.setAdapter(mAdapter);
		// Scrolling to the end asks for older posts through onRequestMore, which uses forward 0.
		mListView.setOnLoadMoreListener(new MainSchoolListView.OnLoadMoreListener() {

			@Override
			public void onLoadMore() {
				onRequestMore();
			}
		});

		public_head_title = (TextView) view.findViewById(R.id.public_head_title);
		School school = UserDataManager.getInstance().getSchool();
		public_head_title.setText(school.school_name);
		
		slideshowView = (SlideShowView) view.findViewById(R.id.slideshowView);
		dot_school_news = (ImageView)view.findViewById(R.id.dot_school_news);
		dot_school_works = (ImageView)view.findViewById(R.id.dot_school_works);
		dot_school_cook = (ImageView)view.findViewById(R.id.dot_school_cook);
		// One share service per created view. onShareClick fills it and opens it.
		shareService = new SocialShareService(this.getActivity()).configDefaultPlatform();
		// Runs last because it uses mProgress, slideshowView and, through the receiver, mAdapter,
		// all of which are set above.
		initData();
		return view;
	}

	/**
	 * 初始化数据
	 */
	private void initData()
	{
		School school = UserDataManager.getInstance().getSchool();
		// An empty list means the ads were never loaded, so they are requested. Otherwise the
		// cached items restart the slideshow at once.
		if(advertises.size() == 0){
			requestAdvertise(school);
		}else{
			slideshowView.beginPicScrooll(advertises);
			slideshowView.setVisibility(View.VISIBLE);
			slideshowView.setActivated(true);
		}
		// Cleared before the first request, so each new view starts its feed from an empty
		// home-share list rather than appending to an old one.
		UserDataManager.getInstance().getDynamicContainer().clearHomeShares();
		// Forward 1, type 7, request code 10014, so the answer is handled by the 10014 branch of
		// mReceiver.
		requestSchoolShare(school, 1, 7 , 
				10014);
		mProgress.setVisibility(View.VISIBLE);
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// Dots are read again on each resume, because the entry pages opened from this fragment
		// can change their update state.
		refreshDot();
	}
	
	// 显示进度条
	private void showObtaining() {
		mProgress.setVisibility(View.VISIBLE);
	}

	// 去掉进度条
	private void dismissObtaining() {
		mProgress.setVisibility(View.GONE);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}

	@Override
	public void onPause() {
		super.onPause();
	}
	
	/**
	 * 刷新红点
	 */
	private void refreshDot(){
		// Each key matches one tile. mOnCLickListener updates the key before opening that tile's
		// page. INVISIBLE rather than GONE keeps the tile layout from shifting when a dot
		// disappears.
		if(UpdateConfigUtil.getBusinessUpdateState("SCHOOL_NEWS")){
			dot_school_news.setVisibility(View.VISIBLE);
		}else{
			dot_school_news.setVisibility(View.INVISIBLE);
		}
		if(UpdateConfigUtil.getBusinessUpdateState("SCHOOL_WORKS")){
			dot_school_works.setVisibility(View.VISIBLE);
		}else{
			dot_school_works.setVisibility(View.INVISIBLE);
		}
		if(UpdateConfigUtil.getBusinessUpdateState("SCHOOL_COOK")){
			dot_school_cook.setVisibility(View.VISIBLE);
		}else{
			dot_school_cook.setVisibility(View.INVISIBLE);
		}
	}
	
	/**
	 * Acts only on a code of 0 with a "target" array. Each non-null element becomes an
	 * AdvertiseItem with pic, title and link, and is appended to advertises. For example, a target
	 * of two objects adds two items, and the slideshow then starts with the whole list.
	 */
	private void updateAdvitise(JSONObject json){
		if(null != json){
			int code = json.optInt("code");
			if(code == 0){
				JSONArray array = json.optJSONArray("target");
				if(null != array){
					int len = array.length();
					JSONObject temp;
					String[] serverUrls = new String[len];
					for (int i = 0; i < len; i++) {
						temp = array.optJSONObject(i);
						if(null != temp){
							AdvertiseItem item = new AdvertiseItem();
							item.pic = temp.optString("pic");
							item.title = temp.optString("title");
							item.link = temp.optString("link");
							advertises.add(item);
							serverUrls[i] = item.pic;
						}
					}
					slideshowView.beginPicScrooll(advertises);
					slideshowView.setVisibility(View.VISIBLE);
					slideshowView.setActivated(true);
				}
			}
		}
	}
	
	/**
	 * Four tiles share one listener, which tells them apart by view id.
	 */
	private void initClickLayout(View view) {
		RelativeLayout schoolNewsLayout = (RelativeLayout)view.findViewById(R.id.school_news_layout);
		schoolNewsLayout.setOnClickListener(mOnCLickListener);
		RelativeLayout schoolTeacherLayout = (RelativeLayout)view.findViewById(R.id.school_teachers_layout);
		schoolTeacherLayout.setOnClickListener(mOnCLickListener);
		RelativeLayout schoolPiclayout = (RelativeLayout)view.findViewById(R.id.school_pic_layout);
		schoolPiclayout.setOnClickListener(mOnCLickListener);
		RelativeLayout schoolCooklayout = (RelativeLayout)view.findViewById(R.id.school_cook_layout);
		schoolCooklayout.setOnClickListener(mOnCLickListener);
	}
	
	/**
	 * News, works and cook first update their dot key and then open their page with request code
	 * 1. Their dots are refreshed again in onResume, or in onActivityResult on RESULT_OK.
	 */
	private View.OnClickListener mOnCLickListener = new View.OnClickListener(){
		@Override
		public void onClick(View v) {
			Intent intent = new Intent();
			switch (v.getId()) {
			case R.id.school_news_layout:
				//学校新闻
				intent.setClass(mApplication, ListSchoolNewsActivity.class);
				UpdateConfigUtil.updateBusinessState("SCHOOL_NEWS");
				startActivityForResult(intent, 1);
				break;
			case R.id.school_teachers_layout:
				//老师风采
				School school = UserDataManager.getInstance().getSchool();
				Bundle bundle = new Bundle();
				bundle.putString("title", "校园风采");
				// The teacher tile opens a web page whose URL is Macro.fetchSchoolViewUrl followed
				// by the school id. Sharing is on with share type 25 and an empty thumbnail.
				bundle.putString("url",  Macro.fetchSchoolViewUrl + school.getSchool_id());
				bundle.putBoolean("isShare", true);
				bundle.putInt("shareType",  25);
				bundle.putString("shareThumb", "");
				intent = new Intent();
				intent.setClass(mApplication, ActivityViewWebActivity.class);
				intent.putExtras(bundle);
				startActivity(intent);
				break;
			case R.id.school_pic_layout:
				//宝贝作品
				UpdateConfigUtil.updateBusinessState("SCHOOL_WORKS");
				intent.setClass(mApplication, ListBabyWorksActivity.class);
				startActivityForResult(intent, 1);
				break;
			case R.id.school_cook_layout:
				//食谱列表
				UpdateConfigUtil.updateBusinessState("SCHOOL_COOK");
				// The cook page is opened with type 6, role 4 and islatest true.
				intent.putExtra("type", 6);
				intent.putExtra("role", 4);
				intent.putExtra("islatest", true);
				intent.setClass(mApplication, DetailCookActivity.class);
				startActivityForResult(intent, 1);
				break;
			
			default:
				break;
			}
			
		}
		
	};
	
	// 网络请求回调
	ConnectionHelper.RequestReceiver mReceiver = new ConnectionHelper.RequestReceiver() {
		// Each answer first hides the progress view, including answers to the ad request.
		// Transport codes -1, 500 and 408 are handled before any JSON parsing, and a 500 shows the
		// raw response text. A body whose code is not Constants.JSON_CODE_SUCCESS shows its
		// "message" field.
		@Override
		public void onResult(int resultCode, int requestCode, Object tag,
				String response) {
			dismissObtaining();
			if (resultCode == -1) {
				T.showShort(mApplication, R.string.net_error);
			} else if (resultCode == 500) {
				T.showShort(mApplication, response);
			} else if (resultCode == 408) {
				T.showShort(mApplication, R.string.time_out);
			} else {
				// 解析得到反馈消息
				JSONObject jsonObject;
				try {
					jsonObject = new JSONObject(response);
					int code = jsonObject.getInt("code");
					if (code == Constants.JSON_CODE_SUCCESS) {
						switch (requestCode) {
						// 点赞，评论，转发
						case 1021:
							// The like or comment was already applied to the local item before
							// posting, so only a redraw is needed.
							mAdapter.notifyDataSetChanged();
							break;
						// 课堂最新分享数据
						case 10014:
							// The "target" array is parsed with type 7, the same mode the adapter
							// was built with, and the list is redrawn.
							BusinessParseResponseData.getInstance().parseTeacherCommunityData(
									jsonObject.getJSONArray("target"),7);
							mAdapter.notifyDataSetChanged();
							break;
						// 获得点赞的人id
						case 1022:
							
							// The whole response object is passed to the single-reply parser, not
							// only its target array.
							BusinessParseResponseData.getInstance().parseSingleReplyJsonObject(jsonObject);
							mAdapter.notifyDataSetChanged();
							break;
						// 获得推广栏的数据
						case 10017:
							// Ads need no adapter redraw, since updateAdvitise restarts the
							// slideshow itself.
							updateAdvitise(jsonObject);
							
							break;
						}
					} else {
						T.showShort(mApplication, jsonObject.getString("message"));
					}
				} catch (JSONException e) {
					// do nothing
				}
			}
		}

		@Override
		public void onRequestCanceled(int requestCode, Object tag) {
		}
	};
	
	// 点赞、评论、收藏监听
	private BabyShowListener mListener = new BabyShowListener() {

		// Opens the input box with the keyboard and binds it to the item's message id and the
		// parentId of the reply being answered. It stores position, name and id for onSend.
		@Override
		public void onCommentClick(int position , int parentId, String name , long id) {
			
			//显示评论输入框
			mInputView.setVisibility(View.VISIBLE);
			Util.showKeyBoard(mApplication, mInputView.getEditTextView());
			Long business_id;
			DynamicItem share = UserDataManager.getInstance().getDynamicContainer().getHomeShareData(position);
			business_id = share.message_id;
			String str="";
			//在名字存在而且所回复人的id不等于自己id的时候   先写评论再写“回复name”  
			if(!TextUtils.isEmpty(name)&&  UserDataManager.getInstance().getUser().getAccount_id() != id){

				// The hint is the R.string.review text, then the name, then a colon. It is only
				// used when a name is given and the target is not the user's own account.
				// Otherwise the hint stays empty.
				str = getResources().getString(R.string.review)+name+":";
			}
			mInputView.setIds((int) business_id.longValue(), parentId, str);
			
			// replyPosition is kept so that onSend can find the same feed item in the home share
			// list and add the new reply to it. Delete, video and collect clicks overwrite only
			// mReplayPostion, so replyPosition stays on the item whose reply box was opened.
			mReplayPostion =  position;
			replyPosition = position;
			receiverName = name;
			receiverId = id;
			// Passes the hint to the keyboard watcher so it shows when the keyboard opens.
			setKeyboard(str);
		}

		@Override
		public void onGoodClik(int position) {
			
			DynamicItem share = UserDataManager.getInstance().getDynamicContainer().getHomeShareData(position);
			if(share.islike){
				//每人仅能赞一次，给出已赞Toast
				T.showShort(mApplication, R.string.has_liked);
			}else{
				//点赞请求
				Long business_id;
				int business_type;
				business_id = share.message_id;
				business_type = 10014;
				Long senderid = UserDataManager.getInstance().getUser().getAccount_id();
				List<NameValuePair> mList = new ArrayList<NameValuePair>();
				mList.add(new BasicNameValuePair("business_type", String.valueOf(business_type)));
				mList.add(new BasicNameValuePair("business_id", String.valueOf(business_id)));
				mList.add(new BasicNameValuePair("reply_type", String.valueOf(1)));
				mList.add(new BasicNameValuePair("content", ""));
				mList.add(new BasicNameValuePair("sender_id", String.valueOf(senderid)));
				mList.add(new BasicNameValuePair("receiver_id", String.valueOf(0)));
				ConnectionHelper.obtainInstance().httpPost(Macro.replyMessageUrl,
						1021, mList, mReceiver);

				// 界面显示点赞数量增加
				share.setIslike(true);
				// The count and names change right after the post, without waiting for the answer.
				// For example, 3 likes become 4 and the user's name is added. The 1021 answer only
				// redraws.
				int count = share.getNum_of_like();
				share.setNum_of_like(count + 1);
				if(share.name_of_like == null || share.name_of_like.equals("")){
					share.setName_of_like(UserDataManager.getInstance().getUser().name);//点赞人的姓名  原先点赞数为0
				}else{
					// Names are joined with commas, for example "A" becomes "A,B". A null or empty
					// field means nobody has liked the item yet, so the name is set alone.
					share.setName_of_like(share.name_of_like + "," + UserDataManager.getInstance().getUser().name);//原点赞数为>0
				}
			}
		}

		@Override
		public void onDeleteClick(int position) {
			mReplayPostion = position;
			DynamicItem share = UserDataManager.getInstance()
					.getDynamicContainer().getHomeShareData(mReplayPostion);
			deleteItem(share);
		}

		@Override
		public void onMoreClick(int position) {
		}

		@Override
		public void onShareClick(int position) {
			DynamicItem dynamicItem = UserDataManager.getInstance()
					.getDynamicContainer().getHomeShareData(position);
			String videoUrl = dynamicItem.videoUrls;
			String titletext = dynamicItem.title;
			String headurl = "";
			String picurl = dynamicItem.content;
			if(picurl!=null){
				String[] pics = picurl.split(",");
				if(pics.length > 0){
					headurl = pics[0];//第一张图作为分享缩略图
				}
				
			}
			
			// The thumbnail is the first comma-separated entry of content, switched from the "/b/"
			// path to "/s/". For example, "x/b/1.jpg" becomes "x/s/1.jpg". If content is null the
			// thumbnail stays "".
			headurl = headurl.replace("/b/", "/s/");
			String sharedUrl = Macro.shareUrl + dynamicItem.message_id;
			if(StringUtils.isEmpty(videoUrl)){// 判断是否是视频
				
				
				if(StringUtils.isEmpty(titletext)){
					titletext="";
				}
				shareService.shareImgAndLink(headurl, sharedUrl, "", titletext);//图文分享
			}else{
				if(StringUtils.isEmpty(titletext)){
					titletext="";
				}
				shareService.shareVideo(sharedUrl, "", headurl, titletext);
			}
			shareService.openShare(getActivity(), false);
		}

		@Override
		public void onOpenVideoClick(int position) {
			mReplayPostion = position;
			DynamicItem share = UserDataManager.getInstance()
					.getDynamicContainer().getHomeShareData(position);
			openVideoItem(share);
		}

		@Override
		public void onCollectClick(int position) {
			DynamicItem share = UserDataManager.getInstance()
					.getDynamicContainer().getHomeShareData(position);
			if(false == share.isIscollete()){
				mReplayPostion = position;
				Long business_id = share.message_id;
				List<NameValuePair> mList = new ArrayList<NameValuePair>();
				mList.add(new BasicNameValuePair("show_id", String
						.valueOf(business_id)));
				// 不是自己发布的实况才能被收藏
				if(share.publisher_id != UserDataManager.getInstance().getUser().getAccount_id()){
					share.setIscollete(true);
				}
			}
		}

	};
	
	private InputMessageView.OnSendListener mOnSendListener = new InputMessageView.OnSendListener() {
		@Override
		public void onSend(String content, int businessId, int parentId) {
			if (!content.equals("")) {
				
				//评论请求
				ArrayList<ReplyData> messageContainer = new ArrayList<ReplyData>();
				List<DynamicItem> mDataList = UserDataManager.getInstance().getDynamicContainer().getHomeShares();
				// Uses replyPosition, set by onCommentClick, while businessId and parentId come
				// from the ids given to setIds there.
				DynamicItem feed = mDataList.get(replyPosition);
				
				ArrayList<ReplyData> mReply = feed.getmReplys();
				// An item with no reply list gets a new one, so the reply below always has
				// somewhere to go.
				if(mReply==null){
					messageContainer = new ArrayList<ReplyData>();
					feed.setmReplys(messageContainer);
				}else{
					messageContainer = mReply;
				}
				ReplyData replyData = new ReplyData();
				replyData.setContent(content);
				replyData.setSender_name(UserDataManager.getInstance().getUser().name);
				replyData.setSender_id(UserDataManager.getInstance().getUser().getAccount_id());
				
				// A parentId of -1 means a top-level comment, with no receiver. Any other value
				// answers receiverName and receiverId.
				if(parentId!=-1){
				replyData.setReceiver_id(receiverId);
				replyData.setReceiver_name(receiverName);
				}
				// The local reply time uses the pattern year-month-day hour:minute:second, taken
				// from the device clock.
				SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
				Long timestamp = System.currentTimeMillis();
				String replytime = formatter.format(timestamp);
				replyData.setReply_time(replytime);
				// Inserted at index 0, so the newest reply is shown first, and the reply count
				// goes up by one.
				messageContainer.add(0,replyData);
				feed.setNum_of_reply(feed.getNum_of_reply()+1);
				feed.setName_of_like(feed.name_of_like);
				
				
				Long accoundid;
				accoundid = UserDataManager.getInstance().getUser().account_id;
				List<NameValuePair> mList = new ArrayList<NameValuePair>();
				mList.add(new BasicNameValuePair("business_type",String.valueOf(10014)));
				mList.add(new BasicNameValuePair("business_id",String.valueOf(businessId)));
				// Reply type 2 marks a comment, while likes use 1. The receiver is receiverId for
				// an answer and 0 for a top-level comment.
				mList.add(new BasicNameValuePair("reply_type",String.valueOf(2)));
				mList.add(new BasicNameValuePair("content", content));
				mList.add(new BasicNameValuePair("sender_id",String.valueOf(accoundid)));
				if(parentId!=-1){
					mList.add(new BasicNameValuePair("receiver_id",String.valueOf(receiverId)));
				}else{
					mList.add(new BasicNameValuePair("receiver_id",String.valueOf(0)));
				}
				ConnectionHelper.obtainInstance().httpPost(Macro.replyMessageUrl,
						1021, mList, mReceiver);

				Util.hideKeyBoard(mApplication, mInputView.getEditTextView());
				mInputView.setVisibility(View.GONE);
			}
		}
	};
	
	/**
	 * Position of the last item clicked for delete, video, collect or comment.
	 */
	private int mReplayPostion;
	private int replyPosition;
	/**
	 * Target of the reply being written, stored by onCommentClick and used by onSend only when
	 * parentId is not -1.
	 */
	private long receiverId;
	private String receiverName;
	private SoftKeyboardStateWatcher softKeyboardStateWatcher;
	/**
	 * The hint shown when the keyboard opens. It is a field because the single listener below
	 * reads the value set by the latest call.
	 */
	private String keyboardHint;

	/*
	 * 监听键盘显示
	 * 
	 * @param msg 键盘弹出时输入框显示的提示文字
	 */
	private void setKeyboard(final String msg) {
		// Stored before the check so that later calls, which create no new listener, still change
		// the hint.
		keyboardHint = msg;
		// The watcher and its listener are created once. Opening the keyboard sets the hint and
		// shows the input box, and closing it hides the box.
		if(softKeyboardStateWatcher == null){
			softKeyboardStateWatcher = new SoftKeyboardStateWatcher(mInputView);
			softKeyboardStateWatcher.addSoftKeyboardStateListener(new SoftKeyboardStateWatcher.SoftKeyboardStateListener() {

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
	 * videoUrls is a comma-separated list, and only its first entry is passed to VideoActivity as
	 * "url".
	 */
	public void openVideoItem(DynamicItem dynamicItem) {
		String[] videoUrls = dynamicItem.videoUrls.split(",");
		if(videoUrls.length > 0){
			Intent intent = new Intent();
			intent.setClass(mApplication, VideoActivity.class);
			intent.putExtra("url", videoUrls[0]);
			startActivity(intent);
		}
	}

	
	/**
	 * Starts the delete confirmation with request code 10014, and onActivityResult answers that
	 * code only with an adapter redraw.
	 */
	public void deleteItem(DynamicItem share) {
		//删除确认
		Intent intent = new Intent();
		intent.putExtra("business_id", share.message_id);
		intent.putExtra("business_type", 10014);
		intent.setClass(mApplication, ActivityDeleteConfirmActivity.class);
		startActivityForResult(intent, 10014);
	}
	
	/**
	 * Asks for posts newer than the largest id held, with forward 1.
	 */
	public void onRefresh() {
		
		School school = UserDataManager.getInstance().getSchool();
		requestSchoolShare(school, 1,7,10014);
	}

	/**
	 * Asks for posts older than the smallest id held, with forward 0.
	 */
	public void onRequestMore() {
		School school = UserDataManager.getInstance().getSchool();
		requestSchoolShare(school, 0,7,10014);
	}
	
	/**
	 * A GET with school_id and account_id in the query. Its answer arrives under request code
	 * 10017 and goes to updateAdvitise.
	 */
	private void requestAdvertise(School school) {
		ConnectionHelper.obtainInstance().httpGet(Macro.get_adcontent+"?school_id=" + school.school_id + "&account_id="+ UserDataManager.getInstance().getUser().account_id, 10017,mReceiver);
	}

	/**
	 * tagid is the largest home-share id for forward 1, the smallest for forward 0 and 0 for any
	 * other value. Each page asks for 10 items, and the answer is routed by requestid.
	 */
	private void requestSchoolShare(School school, int forward,int type,int requestid) {
		showObtaining();
		Long tagid = 0L;
		if (forward == 1) {
			tagid = UserDataManager.getInstance().getDynamicContainer()
					.getMaxHomeShare();
		} else if (forward == 0) {
			tagid = UserDataManager.getInstance().getDynamicContainer()
					.getMinHomeShare();
		}
		List<NameValuePair> mList = new ArrayList<NameValuePair>();
		mList.add(new BasicNameValuePair("type", String.valueOf(type)));
		mList.add(new BasicNameValuePair("reference_id", String.valueOf(school.school_id)));
		mList.add(new BasicNameValuePair("tagid", String.valueOf(tagid)));
		mList.add(new BasicNameValuePair("forward", String.valueOf(forward)));
		mList.add(new BasicNameValuePair("page_size", String.valueOf(10)));
		ConnectionHelper.obtainInstance().httpPost(Macro.classalbumnUrl,
				requestid, mList, mReceiver);
	}

	
	/**
	 * Publishing (10010) reloads the newest posts, and delete confirmation (10014) redraws the
	 * list. Any RESULT_OK (-1), including from the request-code-1 tile pages, also refreshes the
	 * dots.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		
		if(requestCode == 10010){
			onRefresh();
		}else if(requestCode == 10014){
			mAdapter.notifyDataSetChanged();
		}
		
		switch (resultCode) {
		case -1:
			refreshDot();
			break;

		default:
			break;
		}
	}
	
}
