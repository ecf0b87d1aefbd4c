/*
 * Builds and sends a post of text plus photos or one video, with intent extras setting the
 * business type, role, target id and an operation type that picks the floating button's menu.
 * Photo paths from the picker, the camera or a result under 666 are kept in mPathShow and shown by
 * PhotoAdapter. Each successful activity result re-uploads every path through UploadRequest, and
 * the static EventHandler adds returned picture ids to imgIds. Publishing posts either the video
 * and its cover as multipart through ConnectionHelper, answered on mReceiver, or the text and
 * comma-joined ids through HttpRequest, answered on EventHandler. AppConfig.max_pic is global
 * state holding how many more photos may be picked.
 */
package com.norvonix.yahei.activity;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.melnykov.fab.FloatingActionButton;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.norvonix.yahei.AppConfig;
import com.norvonix.yahei.BbcApplication;
import com.norvonix.yahei.Constants;
import com.norvonix.yahei.R;
import com.norvonix.yahei.activity.video.VideoActivity;
import com.norvonix.yahei.activity.video.VideoRecordActivity;
import com.norvonix.yahei.adapter.PhotoAdapter;
import com.norvonix.yahei.common.file.FileUtil;
import com.norvonix.yahei.common.http.CommonParams;
import com.norvonix.yahei.common.http.ConnectionHelper;
import com.norvonix.yahei.common.http.HttpRequest;
import com.norvonix.yahei.common.http.PostFileBody;
import com.norvonix.yahei.common.http.UploadRequest;
import com.norvonix.yahei.common.threadpool.ScaleThread;
import com.norvonix.yahei.common.util.ImageUtils;
import com.norvonix.yahei.common.util.Macro;
import com.norvonix.yahei.common.util.T;
import com.norvonix.yahei.common.util.Util;
import com.norvonix.yahei.listener.RecyclerItemClickListener;
import com.norvonix.yahei.manager.UserDataManager;
import com.norvonix.yahei.model.StudentItem;
import com.norvonix.yahei.model.StudentListData;
import com.norvonix.yahei.view.DialogIosSheet;

import java.io.File;
import java.io.FileFilter;
import java.lang.ref.WeakReference;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import me.iwf.photopicker.PhotoPicker;
import me.iwf.photopicker.PhotoPreview;

import life.knowledge4.videotrimmer.utils.FileUtils;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class NewRecordActivity extends BasicAppCompatActivity {
	/**
	 * Static, so each onCreate replaces it with a handler for the newest instance; upload and
	 * reply requests report here.
	 */
	private static EventHandler handler = null;
	/**
	 * Read from the intent and used once by setFab to choose the menu; the bottom buttons
	 * overwrite it without rebuilding that menu.
	 */
	private  int operationtype = 0;
	private RecyclerView mRecyclerView;
	private FloatingActionButton flaotingButton;
	private PhotoAdapter photoAdapter;
	private String videoPath;
	private String videoPicPath;
	/**
	 * Local paths of the chosen photos; PhotoAdapter shares this list object, so it is changed in
	 * place and never reassigned after setRecyclerView.
	 */
	public ArrayList<String> mPathShow;
	/**
	 * Server ids of uploaded pictures, joined by requestPublishCookReplay; cleared before each
	 * re-upload and on upload failure.
	 */
	private List<String> imgIds = new ArrayList<String>();
	private ImageView mBtnBack;
	private TextView mBtnPublish;
	private EditText mEditText;
	private String fileId;
	public View mProgress;
	private int role;
	/**
	 * Only ever set to true here, so the failure toast and reset in EventHandler run at most once
	 * per instance.
	 */
	private boolean isFailed = false;
	private int type;
	private Long businessid;
	/**
	 * Application context from BbcApplication, used for toasts, the camera directory and intents.
	 */
	private static Context mApplication;
	private boolean islatest;
	private RelativeLayout item_video_layout;
	private ImageView item_image_video;
	private ImageView btn_record_video,btn_record_photo,btn_record_camera,btn_view_video;
	/**
	 * Absolute path of the file the camera app was told to write; read when request 10004 returns.
	 */
	private String carmeraPath;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// initData must run before initView because setFab reads operationtype, and initView
		// creates mPathShow before it is cleared below.
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_record_cook);
		handler = new EventHandler(this);
		mApplication = BbcApplication.context;
		initData();
		initView();

		mBtnBack = (ImageView) findViewById(R.id.public_head_back);
		mBtnBack.setOnClickListener(mBackListener);
		mBtnPublish = (TextView) findViewById(R.id.public_head_in);
		mBtnPublish.setOnClickListener(mPublishListener);

		mEditText = (EditText) findViewById(R.id.edittext_record);
		// 选择的图片路径
		mPathShow.clear();
		item_video_layout = (RelativeLayout) findViewById(R.id.record_video_layout);
		item_video_layout.setOnClickListener(mOnCLickListener);
		item_image_video = (ImageView) findViewById(R.id.image_video);
		mProgress =  findViewById(R.id.progress_record_create);
		mProgress.setBackgroundColor(getResources().getColor(R.color.color_progress));
		// Resets the global photo cap when the screen opens; every photo result later recomputes
		// it from PIC_MAX_SIZE_COOK instead.
		AppConfig.max_pic =  Constants.PIC_MAX_SIZE;
	}

	/**
	 * Missing extras fall back to 0 or false; businessid is read as a long and boxed into the Long
	 * field.
	 */
	private void initData() {
		type = getIntent().getIntExtra("businesstype", 0);
		role = getIntent().getIntExtra("role", 0);
		businessid = getIntent().getLongExtra("businessid", 0);
		operationtype = getIntent().getIntExtra("operationtype",0);
		islatest = getIntent().getBooleanExtra("islatest", false);
	}

	/**
	 * initWidgets goes first because every later step uses the views it looks up.
	 */
	public void initView() {
		initWidgets();
		initTitle();
		setRecyclerView();
		setFab(operationtype);
		setButtom();
		item_video_layout.setOnClickListener(mOnCLickListener);
	}

	/**
	 * initLayout from the base class sets the title, back arrow and the publish label on the
	 * header.
	 */
	private void initTitle() {
		super.initLayout(false, "发布食谱详情", true, true, "发布");
		mBtnBack.setOnClickListener(mBackListener);
		mBtnPublish.setOnClickListener(mPublishListener);
	}

	private void initWidgets() {
		mBtnBack = (ImageView) findViewById(R.id.public_head_back);
		mBtnPublish = (TextView) findViewById(R.id.public_head_in);
		mEditText = (EditText) findViewById(R.id.edittext_record);
		mEditText.setHint("记录下食谱的详情吧。");

		mRecyclerView = (RecyclerView) findViewById(R.id.addview_recycler_view);
		flaotingButton = (FloatingActionButton) findViewById(R.id.record_choose_fab);
		item_video_layout = (RelativeLayout) findViewById(R.id.record_video_layout);
		item_image_video = (ImageView) findViewById(R.id.image_video);
		mProgress =  findViewById(R.id.progress_record_create);
		mProgress.setBackgroundColor(getResources().getColor(R.color.color_progress));
	}

	/**
	 * Three-column staggered grid; tapping a cell opens PhotoPreview over all paths, starting at
	 * the tapped index.
	 */
	private void setRecyclerView() {
		mPathShow = new ArrayList<String>();
		photoAdapter = new PhotoAdapter(this,mPathShow);
		mRecyclerView.setLayoutManager(new StaggeredGridLayoutManager(3, StaggeredGridLayoutManager.VERTICAL));
		mRecyclerView.setAdapter(photoAdapter);
		mRecyclerView.addOnItemTouchListener(new RecyclerItemClickListener(this, new RecyclerItemClickListener.OnItemClickListener() {
			@Override
			public void onItemClick(View view, int position) {
				PhotoPreview.builder().setPhotos(mPathShow).setCurrentItem(position).start(NewRecordActivity.this);
			}
		}));
	}

	/**
	 * 10005 offers only the two video options, 10002 only photos, and any other value all three;
	 * each photo result calls this again with 10002, so the video options vanish once photos are
	 * added.
	 */
	private void setFab(int operationtype) {
		if (operationtype == 10005) {
			flaotingButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					new DialogIosSheet(NewRecordActivity.this).builder()
							.setCancelable(true)
							.setCanceledOnTouchOutside(true)
							.addSheetItem("拍摄视频", DialogIosSheet.SheetItemColor.Blue, new DialogIosSheet.OnSheetItemClickListener() {
								@Override
								public void onClick(int which) {
									takeVideo();
								}
							}).addSheetItem("本地视频", DialogIosSheet.SheetItemColor.Blue, new DialogIosSheet.OnSheetItemClickListener() {
						@Override
						public void onClick(int which) {
							chooseVideo();
						}
					}).show();
				}
			});
		}else if(operationtype == 10002){
			flaotingButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					new DialogIosSheet(NewRecordActivity.this).builder()
							.setCancelable(true)
							.setCanceledOnTouchOutside(true)
							.addSheetItem("图片", DialogIosSheet.SheetItemColor.Blue, new DialogIosSheet.OnSheetItemClickListener() {
								@Override
								public void onClick(int which) {
									choosePhoto();
								}
							}).show();
				}
			});
		}else{
			flaotingButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					new DialogIosSheet(NewRecordActivity.this).builder()
							.setCancelable(true)
							.setCanceledOnTouchOutside(true)
							.addSheetItem("图片", DialogIosSheet.SheetItemColor.Blue, new DialogIosSheet.OnSheetItemClickListener() {
								@Override
								public void onClick(int which) {
									choosePhoto();
								}
							}).addSheetItem("拍摄视频", DialogIosSheet.SheetItemColor.Blue, new DialogIosSheet.OnSheetItemClickListener() {
						@Override
						public void onClick(int which) {
							takeVideo();
						}
					}).addSheetItem("本地视频", DialogIosSheet.SheetItemColor.Blue, new DialogIosSheet.OnSheetItemClickListener() {
						@Override
						public void onClick(int which) {
							chooseVideo();
						}
					}).show();
				}
			});
		}
	}

	/**
	 * All four bottom buttons share mOnCLickListener, which tells them apart by view id.
	 */
	private void setButtom(){
		btn_record_camera = (ImageView) findViewById(R.id.btn_record_camera);
		btn_record_camera.setOnClickListener(mOnCLickListener);

		btn_record_photo = (ImageView) findViewById(R.id.btn_record_photo);
		btn_record_photo.setOnClickListener(mOnCLickListener);

		btn_record_video = (ImageView) findViewById(R.id.btn_record_video);
		btn_record_video.setOnClickListener(mOnCLickListener);

		btn_view_video = (ImageView) findViewById(R.id.btn_view_video);
		btn_view_video.setOnClickListener(mOnCLickListener);
	}

	/**
	 * Only a cap of exactly zero is refused here, while choosePhoto requires a positive cap. The
	 * file is named after the millisecond clock, e.g. a clock of 1234 gives 1234.jpg in the camera
	 * directory.
	 */
	public void takePhoto(){
		if(AppConfig.max_pic ==0){
			T.showShort(getBaseContext(), R.string.toast_max_pic);
		}else {
			Intent intentc = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
			File dirFile = FileUtil.getImageTakeFile(mApplication);
			File carmeraFile = new File(dirFile, System.currentTimeMillis() + ".jpg");
			carmeraPath = carmeraFile.getAbsolutePath();
			Uri mOutPutFileUri = Uri.fromFile(carmeraFile);
			intentc.putExtra(MediaStore.EXTRA_OUTPUT, mOutPutFileUri);
			startActivityForResult(intentc, 10004);
		}
	}

	/**
	 * The picker may return at most the remaining cap, offers camera and GIFs, and answers under
	 * request 233 with a SELECTED_PHOTOS list.
	 */
	public void choosePhoto(){
		if(AppConfig.max_pic>0){
			PhotoPicker.builder().
					setPhotoCount(AppConfig.max_pic).
					setShowCamera(true).
					setShowGif(true).
					setPreviewEnabled(true).start(this, 233);
		}else {
			T.showShort(mApplication,getApplicationContext().getResources().getString(R.string.toast_max_pic));
		}
	}

	/**
	 * The recorder gets the business id, type and role, and its result under 10005 carries
	 * video_path and pic_path extras.
	 */
	public void takeVideo(){
		Intent intent = new Intent();
		intent.putExtra("businessid", businessid);
		intent.putExtra("businesstype", type);
		intent.putExtra("role", role);
		intent.setClass(mApplication, VideoRecordActivity.class);
		startActivityForResult(intent, 10005);
	}

	/**
	 * The system picker answers under 10014 with a content Uri in data, which the trimmer step
	 * resolves to a file path.
	 */
	public void chooseVideo(){
		Intent videoPickerIntent = new Intent(Intent.ACTION_PICK);
		videoPickerIntent.setType("video/*");
		startActivityForResult(videoPickerIntent, 10014);
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Cancelled or failed results are ignored, leaving paths, video and cap unchanged.
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
				//选择图片的返回值
				case 233:
					// Each picked path is added only if absent; e.g. picking a.jpg and b.jpg with
					// a.jpg already shown adds only b.jpg and shows the duplicate toast.
					List<String> photos = null;
					if (data != null) {
						photos = data.getStringArrayListExtra("SELECTED_PHOTOS");
					}
					if(photos != null) {
						for (String p : photos) {
							if (!mPathShow.contains(p)) {
								mPathShow.add(p);
							} else {
								T.showShort(mApplication,"重复的图片将不会添加");
							}
						}
					}
					photoAdapter.notifyDataSetChanged();
					// Cap is the cook limit minus shown photos; with a limit of 9 and 3 photos
					// shown, 6 more may be picked.
					AppConfig.max_pic = Constants.PIC_MAX_SIZE_COOK - mPathShow.size();
					setFab(10002);
					break;
				case 666:
					// Unlike 233, this replaces the whole list with the returned selection; a
					// missing list keeps the current photos.
					List<String> photoupdate = null;
					if (data != null) {
						photoupdate = data.getStringArrayListExtra("SELECTED_PHOTOS");
					}
					if(photoupdate != null){
						mPathShow.clear();
						mPathShow.addAll(photoupdate);
					}
					photoAdapter.notifyDataSetChanged();
					AppConfig.max_pic = Constants.PIC_MAX_SIZE_COOK - mPathShow.size();
					setFab(10002);
					break;//更新图片
				case 10004:
					// The null check covers a result arriving after takePhoto never set the path;
					// a path already shown is not added twice.
					if (carmeraPath != null && !mPathShow.contains(carmeraPath)) {
						mPathShow.add(carmeraPath);
					}
					photoAdapter.notifyDataSetChanged();
					AppConfig.max_pic = Constants.PIC_MAX_SIZE_COOK - mPathShow.size();
					setFab(10002);
					break;
				//录制视频后的返回值
				case 10005:
					// The grid is hidden even when the result has no extras; only with extras does
					// the cover show and the photo buttons disappear.
					mRecyclerView.setVisibility(View.GONE);
					if (data != null && data.getExtras() != null) {
						Bundle b = data.getExtras();
						videoPath = b.getString("video_path");
						videoPicPath = b.getString("pic_path");
						item_video_layout.setVisibility(View.VISIBLE);
						ImageLoader.getInstance().displayImage("file://" + videoPicPath, item_image_video, ImageUtils.optionTangle);
						btn_record_camera.setVisibility(View.GONE);
						btn_record_photo.setVisibility(View.GONE);
					}
					break;// 视频录制
				//选择本地视频后的返回值
				case 10014:
					// The picked video goes to the trimmer, whose video and cover come back under
					// 10005 like a recorded one.
					startActivityForResult(new Intent(this, ActivityVideoTrimmer.class).putExtra(RecordActivity.EXTRA_VIDEO_PATH, FileUtils.getPath(this, data.getData())), 10005);
					break;
			}
			// Runs after every successful result, whichever request it was, and uploads each path
			// now in mPathShow again; ids collected from earlier uploads are cleared first.
			imgIds.clear();
			for(String path : mPathShow){
				if(path.startsWith("file://")){
					path = path.substring(7,path.length());
				}
				uploadFile(path);
			}
		}
	}

	private void uploadFile(String path){
		// Each upload is a separate request to Macro.uploadUrl whose replies go to the static
		// handler.
		UploadRequest req = new UploadRequest(handler, Macro.uploadUrl, 200, path, "");
		req.uploadRequest();
	}

	private void requestPublishCookReplay() {
		String ids4 ;
		List<String> imgIds = this.imgIds;
		// Ids are joined with commas and the trailing one removed, e.g. ["12","34"] gives "12,34";
		// with no ids the text is empty.
		StringBuilder ids = new StringBuilder();
		for (String image:imgIds) {
			ids.append(image).append(",");
		}
		if(ids.length()>1) {
			ids4 = ids.deleteCharAt(ids.length()-1).toString();
		}else{
			ids4 = "";
		}
		// Needs a logged-in user in UserDataManager, since getUser() is dereferenced directly.
		Long account_id = UserDataManager.getInstance().getUser().getAccount_id();
		String res_ids = ids4;
		String content = mEditText.getText().toString().trim();
		Long cook_id = businessid;
		String[] key = {"account_id", "res_ids", "content", "cook_id"};
		Object[] value = {account_id, res_ids, content, cook_id};
		// The count 4 matches the four keys and values, which must stay in the same order.
		String params = Util.buildPostParams(4, key, value);
		// Request id 5009 is what EventHandler's 272 branch matches to route the answer to
		// parsePublisCookJsonObject.
		new HttpRequest(handler, Macro.postDetailCookReply, 5009).postRequest(params);
		showObtaining();
	}

	private void submitImage() {
		// Photos are scaled on ScaleThread, which answers on mHandler; with none, an empty Message
		// is sent straight there, so only text is posted.
		if(mPathShow.size()>0) {
			ScaleThread thread = new ScaleThread(getBaseContext(), mPathShow,mHandler);
			thread.start();
		}else{
			mHandler.sendMessage(new Message());
		}
		mProgress.setVisibility(View.VISIBLE);
		// For role 3 the global notiGrow flag is raised when the photo submit starts.
		if (Macro.getCurrentAppRole() == 3) {
			AppConfig.notiGrow = true;
		}
	}

	/**
	 * The video goes as images[0] and its cover as images[1]; both paths come from the 10005
	 * result.
	 */
	private void submitVideo() {
		mProgress.setVisibility(View.VISIBLE);
		String content = mEditText.getText().toString();
		ArrayList<String> pathArr = new ArrayList<String>();
		pathArr.add(videoPath);
		pathArr.add(videoPicPath);
		List<PostFileBody> mapFiles = new ArrayList<PostFileBody>();
		if (pathArr != null) {
			for (int i = 0; i < pathArr.size(); i++) {
				String p = pathArr.get(i);
				File f = new File(p);
				PostFileBody body = new PostFileBody("images[" + i + "]", f);
				mapFiles.add(body);
			}
		}
		List<NameValuePair> mList = new ArrayList<NameValuePair>();
		// 上传图片+文件
		mList.add(new BasicNameValuePair("content", content));
		// Types 7, 8, 10014 and 10013 add a reference id, a server type, the text as title and the
		// account id; any other type sends only content.
		if (type == 7) {
			mList.add(new BasicNameValuePair("reference_id", String.valueOf(UserDataManager.getInstance().getClassiterm().class_id)));
			mList.add(new BasicNameValuePair("type","2"));
			mList.add(new BasicNameValuePair("title",content));
			mList.add(new BasicNameValuePair("account_id",String.valueOf(UserDataManager.getInstance().getUser().account_id)));
		}else if(type == 8){
			mList.add(new BasicNameValuePair("reference_id", String.valueOf(businessid)));
			mList.add(new BasicNameValuePair("type","3"));
			mList.add(new BasicNameValuePair("title",content));
			mList.add(new BasicNameValuePair("account_id",String.valueOf(UserDataManager.getInstance().getUser().account_id)));
			// Type 8 also raises the local album count of the referenced student before the post
			// answers.
			updateStudentNumber(businessid);
		}else if(type == 10014){
			mList.add(new BasicNameValuePair("reference_id", String.valueOf(businessid)));
			mList.add(new BasicNameValuePair("type","7"));
			mList.add(new BasicNameValuePair("title",content));
			mList.add(new BasicNameValuePair("account_id",String.valueOf(UserDataManager.getInstance().getUser().account_id)));
		}else if(type == 10013){
			mList.add(new BasicNameValuePair("reference_id", String.valueOf(businessid)));
			mList.add(new BasicNameValuePair("type","6"));
			mList.add(new BasicNameValuePair("title",content));
			mList.add(new BasicNameValuePair("account_id",String.valueOf(UserDataManager.getInstance().getUser().account_id)));
		}
		ConnectionHelper.obtainInstance().httpPost(CommonParams.postClassShowCreate(), 0, mList, mapFiles, mReceiver);
	}

	/**
	 * Role 3 updates the single current student; other roles update every student in the list
	 * whose id equals studentid.
	 */
	public void updateStudentNumber(final Long studentid) {
		if (Macro.getCurrentAppRole() == 3) {
			StudentItem student = UserDataManager.getInstance().getStudentiterm();
			student.albumn_number += 1;
			student.albumn_time = Util.getTime();
		} else {
			StudentListData studentlist = UserDataManager.getInstance().getStudentListData();
			for (final StudentItem toitem : studentlist.getDataList()) {
				if (studentid.compareTo(toitem.student_id) == 0) {
					toitem.albumn_number += 1;
					toitem.albumn_time = Util.getTime();
				}
			}
		}
	}

	private View.OnClickListener mOnCLickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// Each bottom button records its operation type before launching the matching picker
			// or recorder.
			switch (v.getId()) {
				case R.id.record_video_layout: {
					Intent intent = new Intent(mApplication, VideoActivity.class);
					intent.putExtra("url", "file://" + videoPath);
					startActivity(intent);
					break;
				}
				case R.id.btn_record_video: {
					operationtype = 10005;
					takeVideo();
					break;
				}
				case R.id.btn_view_video:{
					operationtype = 10003;
					chooseVideo();
					break;
				}
				case R.id.btn_record_camera:{
					operationtype = 10004;
					takePhoto();
					break;
				}
				case R.id.btn_record_photo:{
					operationtype = 10002;
					choosePhoto();
					break;
				}
			}
		}
	};

	private View.OnClickListener mPublishListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {

			// Emptiness is tested on the untrimmed text, so spaces alone count as content, though
			// requestPublishCookReplay trims before sending.
			String content = mEditText.getText().toString();
			// Publishing is refused only when text, video and photos are all empty. A video is
			// posted with its cover by submitVideo; otherwise the text and photo ids go as a reply.
			if (TextUtils.isEmpty(content) && videoPath == null && mPathShow.size()==0) {
				T.showShort(getBaseContext(),R.string.toast_show_notnull);
			} else if (videoPath != null) {
				submitVideo();
			} else {
				requestPublishCookReplay();
			}
		}
	};

	/**
	 * Receives the scaled paths from ScaleThread in msg.obj; each file, video or picture, is sent
	 * under images[i] by its list position.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			ArrayList<String> path = (ArrayList<String>) msg.obj;
			List<PostFileBody> mapFiles = new ArrayList<PostFileBody>();
			if (path != null) {
				for (int i = 0; i < path.size(); i++) {
					String p = path.get(i);
					if (p.indexOf(".mp4") != -1) {
						File f = new File(p);
						PostFileBody body = new PostFileBody("images[" + i + "]", f);
						mapFiles.add(body);
					} else {
						File f = new File(p);
						f.length();
						PostFileBody body = new PostFileBody("images[" + i + "]", f);
						mapFiles.add(body);
					}
				}
			}

			String content = mEditText.getText().toString();

			List<NameValuePair> mList = new ArrayList<NameValuePair>();
			mList.add(new BasicNameValuePair("content", content));
			// Field sets match submitVideo for types 7, 8, 10013 and 10014; type 10005 adds
			// account, cook id, a fixed res_ids of 7 and the content.
			if (type == 7) {
				mList.add(new BasicNameValuePair("reference_id", String.valueOf(UserDataManager.getInstance().getClassiterm().class_id)));
				mList.add(new BasicNameValuePair("type","2"));
				mList.add(new BasicNameValuePair("title",content));
				mList.add(new BasicNameValuePair("account_id",String.valueOf(UserDataManager.getInstance().getUser().account_id)));
			}else if(type == 8){
				mList.add(new BasicNameValuePair("reference_id", String.valueOf(businessid)));
				mList.add(new BasicNameValuePair("type","3"));
				mList.add(new BasicNameValuePair("title",content));
				mList.add(new BasicNameValuePair("account_id",String.valueOf(UserDataManager.getInstance().getUser().account_id)));
				updateStudentNumber(businessid);
			}else if(type == 10013){
				mList.add(new BasicNameValuePair("reference_id", String.valueOf(businessid)));
				mList.add(new BasicNameValuePair("type",String.valueOf(6)));
				mList.add(new BasicNameValuePair("title",content));
				mList.add(new BasicNameValuePair("account_id",String.valueOf(UserDataManager.getInstance().getUser().account_id)));
			}else if(type == 10014){
				mList.add(new BasicNameValuePair("reference_id", String.valueOf(businessid)));
				mList.add(new BasicNameValuePair("type",String.valueOf(7)));
				mList.add(new BasicNameValuePair("title",content));
				mList.add(new BasicNameValuePair("account_id",String.valueOf(UserDataManager.getInstance().getUser().account_id)));
			}else if(type == 10005){
				mList.add(new BasicNameValuePair("account_id",String.valueOf(UserDataManager.getInstance().getUser().account_id)));
				mList.add(new BasicNameValuePair("cook_id",String.valueOf(businessid)));
				mList.add(new BasicNameValuePair("res_ids",String.valueOf(7)));
				mList.add(new BasicNameValuePair("content",content));
			}

			ConnectionHelper.obtainInstance().httpPost(CommonParams.postClassShowCreate(), 0, mList, mapFiles, mReceiver);

		}
	};

	/**
	 * Leaving by the back arrow finishes with RESULT_OK, as onBackPressed does.
	 */
	private View.OnClickListener mBackListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			setResult(RESULT_OK);
			finish();
		}
	};

	/**
	 * Holds the activity weakly, so messages that arrive after it is gone are dropped; each
	 * handled message first hides the progress view.
	 */
	private static class EventHandler extends Handler {
		private final WeakReference<NewRecordActivity> mActivity;

		public EventHandler(NewRecordActivity activity) {
			mActivity = new WeakReference<NewRecordActivity>(activity);
		}

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			NewRecordActivity activity = mActivity.get();
			if (activity != null) {
				activity.dismissObtaining();
				switch (msg.what) {
					case 259:
						T.showShort(activity, R.string.net_error);
						break;
					// Only a JSON answer with arg1 5009 is acted on; answers for other request ids
					// are ignored.
					case 272: {
						JSONObject root = (JSONObject) msg.obj;
						int code = msg.arg1;
						switch (code) {
							case 5009:
								activity.parsePublisCookJsonObject(root);
								break;
							default:
								break;
						}
					}
					break;
					case 276:
						if (!activity.isFailed) {
							activity.isFailed = true;
							activity.mProgress.setVisibility(View.GONE);
							T.showLong(mApplication, "图片上传失败");
							// A failure recomputes the picker limit from the photos still shown.
							AppConfig.max_pic = Constants.PIC_MAX_SIZE_COOK - activity.mPathShow.size();
							activity.imgIds.clear();
							activity.photoAdapter.notifyDataSetChanged();
						}
						break;
					case 275:
						JSONObject json = (JSONObject)msg.obj;
						// A picture id is kept only when the answer's code is "0" and the id in
						// target is non-empty.
						if(json != null && "0".equals(json.optString("code"))){
							JSONObject data = json.optJSONObject("target");
							activity.fileId = data.optString("picture_id");
							if(!"".equals(activity.fileId)){
								activity.imgIds.add(activity.fileId);
							}
						}
						// The adapter is refreshed only once the global cap has reached zero.
						if(AppConfig.max_pic==0){
							activity.mProgress.setVisibility(View.GONE);
							activity.photoAdapter.notifyDataSetChanged();
						}
						break;
					default:
						break;
				}
			}
		}
	}

	//视频返回
	public ConnectionHelper.RequestReceiver mReceiver = new ConnectionHelper.RequestReceiver() {

		@Override
		public void onResult(int resultCode, int reqId, Object tag, String respStr) {
			if (mProgress != null) {
				mProgress.setVisibility(View.GONE);
			}
			if (resultCode == -1) {
				T.showShort(getBaseContext(), R.string.net_error);
				onResultError(reqId);
			} else if (resultCode == 500) {
				T.showShort(getBaseContext(), respStr);
				SimpleDateFormat formatter = new SimpleDateFormat("yyyyMMddhhmmss");
				String time = System.currentTimeMillis() + "";
				String dateString = formatter.format(Long.parseLong(time));
				// The server's error text is saved in the cache directory as "error" plus the
				// formatted time and ".txt".
				String errorPath = FileUtil.getCachDir(getBaseContext()) + "/error" + dateString + ".txt";
				FileUtil.writeFileSdcard(errorPath, respStr);
				onResultError(reqId);
			} else if (resultCode == 408) {
				T.showShort(getBaseContext(), R.string.time_out);
				onResultError(reqId);
			} else {
				try {
					JSONObject object = new JSONObject(respStr);
					int code = object.getInt("code");
					JSONObject errors = object.optJSONObject("errors");
					if (errors != null) {
						T.showShort(getBaseContext(), errors.toString());
					}
					// Only a code equal to Constants.JSON_CODE_SUCCESS closes the screen; a bad
					// code or unparsable body shows a message and keeps the draft.
					if (code == Constants.JSON_CODE_SUCCESS) {
						onResultOk(object, reqId);
					} else {
						T.showShort(getBaseContext(), object.getString("message"));
						onResultError(reqId);
					}
				} catch (JSONException e) {
					onResultError(reqId);
				}
			}
		}

		@Override
		public void onRequestCanceled(int reqId, Object tag) {
		}
	};

	/**
	 * Accepts names ending in ".jpg" in any case, e.g. "A.JPG" passes and "a.jpeg" does not.
	 */
	public FileFilter fileFilter = new FileFilter() {
		@Override
		public boolean accept(File pathname) {

			String tmp = pathname.getName().toLowerCase();
			if (tmp.endsWith(".jpg")) {
				return true;
			}
			return false;
		}
	};

	/**
	 * On success the directory from FileUtil.getFileFile is deleted and the screen closes with
	 * RESULT_OK.
	 */
	@Override
	public void onResultOk(JSONObject object, int reqId) {
		super.onResultOk(object, reqId);
		FileUtil.deleteFile(FileUtil.getFileFile(getBaseContext()));
		mProgress.setVisibility(View.GONE);
		Toast.makeText(this, R.string.bbshow_all_success, Toast.LENGTH_SHORT).show();
		setResult(RESULT_OK);
		finish();
	}

	/**
	 * Empty, so a failure only shows the toast from mReceiver and leaves the draft for another
	 * try.
	 */
	public void onResultError(int reqId) {

	}

	/**
	 * A missing code defaults to 1 and counts as failure; a null answer does nothing, and the
	 * progress view was already hidden by EventHandler.
	 */
	public void parsePublisCookJsonObject(JSONObject json){
		if(json !=null){
			int code = json.optInt("code",1);
			if(code == 0){
				T.showShort(mApplication,R.string.bbshow_all_success);
				setResult(RESULT_OK);
				finish();
			}else {
				T.showShort(mApplication,R.string.publish_failed);
			}
		}
	}

	private void showObtaining(){
		mProgress.setVisibility(View.VISIBLE);
	}

	private void dismissObtaining() {
		mProgress.setVisibility(View.GONE);
	}

	/**
	 * Orders newest first by modification time, e.g. files modified at 5 and 3 compare as -1, so
	 * the first sorts ahead.
	 */
	public class FileComparator implements Comparator<File> {
		@Override
		public int compare(File o1, File o2) {
			return o1.lastModified() > o2.lastModified() ? -1 : (o1.lastModified() < o2.lastModified() ? 1 : 0);
		}
	}

	/**
	 * Back also reports RESULT_OK, so the caller gets the same result code whether or not anything
	 * was published.
	 */
	@Override
	public void onBackPressed() {
		setResult(RESULT_OK);
		finish();
	}

}
