/*
 * Publishes a child's artwork: the user writes a description, picks a student from the class list
 * and adds photos, and the screen uploads each photo before posting the work. The publish listener
 * checks the input, sets imgUploadCounter to the photo count and starts one UploadRequest per
 * path. Each upload reply reaches EventHandler on the main thread, which collects the returned
 * picture ids and counts down. When the count reaches zero and at least one id came back,
 * uploadBabyWorks posts the joined ids with the student and school, and a reply code of "0" ends
 * the screen through uploadSuccess. The shared static AppConfig.max_pic caps how many more photos
 * the picker allows, and it is recalculated whenever mPathShow changes.
 */
package com.norvonix.yahei.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.melnykov.fab.FloatingActionButton;
import com.melnykov.fab.ObservableScrollView;
import com.norvonix.yahei.AppConfig;
import com.norvonix.yahei.BbcApplication;
import com.norvonix.yahei.Constants;
import com.norvonix.yahei.R;
import com.norvonix.yahei.adapter.PhotoAdapter;
import com.norvonix.yahei.business.BusinessRequest;
import com.norvonix.yahei.common.file.FileUtil;
import com.norvonix.yahei.common.http.HttpRequest;
import com.norvonix.yahei.common.http.UploadRequest;
import com.norvonix.yahei.common.util.Macro;
import com.norvonix.yahei.common.util.T;
import com.norvonix.yahei.common.util.Util;
import com.norvonix.yahei.listener.RecyclerItemClickListener;
import com.norvonix.yahei.manager.UserDataManager;
import com.norvonix.yahei.model.ClassItem;
import com.norvonix.yahei.model.StudentItem;
import com.norvonix.yahei.model.StudentListData;
import com.norvonix.yahei.model.User;
import com.norvonix.yahei.view.DialogIosSheet;

import java.io.File;
import java.io.FileFilter;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import me.iwf.photopicker.PhotoPicker;
import me.iwf.photopicker.PhotoPreview;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 发布幼儿作品界面
 */
public class NewBabyWorksActivity extends BasicAppCompatActivity {
	/**
	 * Holds the activity only through a WeakReference, so queued replies don't keep a closed
	 * screen in memory.
	 */
	private static class EventHandler extends Handler {
		private final WeakReference<NewBabyWorksActivity> mActivity;

		public EventHandler(NewBabyWorksActivity activity) {
			mActivity = new WeakReference<NewBabyWorksActivity>(activity);
		}

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// Null once the activity has been collected; the message is then dropped.
			NewBabyWorksActivity activity = mActivity.get();
			if (activity != null) {
				int action = msg.what;
				switch (action) {
					case 259: {// 网络错误
						Toast.makeText(activity, R.string.net_error, Toast.LENGTH_SHORT).show();
						break;
					}

					case 272: {// 请求返回结果
						JSONObject root = (JSONObject) msg.obj;

						// arg1 carries the request id given to HttpRequest: 21 for the post from
						// uploadBabyWorks and 3002 for the student fetch from
						// getStudentInfoByClass.
						if (msg.arg1 == 21) {// 发布作品
							if ("0".equals(root.optString("code"))) {
								activity.mProgress.setVisibility(View.GONE);
								Toast.makeText(activity, "发布成功", Toast.LENGTH_SHORT).show();
								activity.uploadSuccess();
							} else {
								activity.mProgress.setVisibility(View.GONE);
								AlertDialog.Builder sysErr = new AlertDialog.Builder(activity);
								sysErr.setTitle("提示").setMessage("服务器错误，发布失败").setPositiveButton("确定", null).show();
							}
						} else if(msg.arg1 == 3002){// 班级学生列表
							activity.parseStudentsJsonObject(root);
						}
						break;
					}

					case 275: {//上传文件
						JSONObject jsonObject = (JSONObject) msg.obj;
						if (jsonObject != null && "0".equals(jsonObject.optString("code"))) {
							// A reply without a picture_id, or with id 0, adds nothing, so imgIds
							// can end up shorter than mPathShow.
							JSONObject content = jsonObject.optJSONObject("target");
							long imgId = content.optLong("picture_id");
							if (imgId != 0) {
								activity.imgIds.add(imgId);
							}
						}
						// Counts down on every reply, whether or not it held an id. For example,
						// with three photos the count goes 3, 2, 1, 0; at zero the work is posted
						// if any id was collected, otherwise a failure toast is shown.
						activity.imgUploadCounter--;
						if (activity.imgUploadCounter == 0 && activity.imgIds.size() > 0) {
							activity.uploadBabyWorks();
							activity.photoAdapter.notifyDataSetChanged();
						} else if (activity.imgUploadCounter == 0) {
							activity.mProgress.setVisibility(View.GONE);
							Toast.makeText(activity, "图片上传失败", Toast.LENGTH_SHORT).show();
						}
						break;
					}
					case 276: {// 上传文件失败
						// isFailed lets only the first failure of a publish attempt show the toast
						// and reset state; the publish listener sets it back to false.
						if (!activity.isFailed) {
							activity.isFailed = true;
							activity.mProgress.setVisibility(View.GONE);
							Toast.makeText(activity, "图片上传失败", Toast.LENGTH_SHORT).show();
							// Restores the picker's remaining capacity from the photos still
							// listed.
							AppConfig.max_pic = Constants.PIC_MAX_SIZE - activity.mPathShow.size();
							activity.imgIds.clear();
							activity.photoAdapter.notifyDataSetChanged();
						}

						break;
					}

					default:
						break;
				}
			}
		}
	}

//---------------------------------------------------------------------------------------

	/**
	 * 业务类型
	 */
	private int type;
	/**
	 * 角色
	 */
	private int role;

	private ImageView mBtnBack;
	private TextView mBtnPublish;
	private EditText mEditText;
	private RecyclerView mRecyclerView;

	/**
	 * 多功能浮动按钮
	 */
	private FloatingActionButton flaotingButton;

	private ObservableScrollView mScrollView;

	/**
	 * Shared by reference with PhotoAdapter, so it is changed in place and followed by
	 * notifyDataSetChanged.
	 */
	public ArrayList<String> mPathShow;

	private Context mApplication;
	/**
	 * 图片适配器
	 */
	private PhotoAdapter photoAdapter;
	/**
	 * 消息处理器
	 */
	private EventHandler handler = null;
	/**
	 * Shown while photos upload and the post runs, and hidden on each end state.
	 */
	public View mProgress;
	/**待上传图片计数器*/
	private int imgUploadCounter = -1;
	/**图片上传成功后返回ID*/
	private List<Long> imgIds = new ArrayList<>();

	/**
	 * Set by the first failed upload of an attempt, so later failures of the same attempt are
	 * silent.
	 */
	private boolean isFailed = false;

	/**
	 * 班级
	 */
	static List<ClassItem> classes = new ArrayList<ClassItem>();
	/**
	 * 学生列表
	 */
	private StudentListData studentlist;
	/**
	 * 选中的学生id
	 */
	private long selectdStudentid;
	private ImageButton add_student;
	private TextView point_selects_student;
	/**
	 * 对应的业务id
	 */
	private Long businessid;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.new_babyworks);
		handler = new EventHandler(this);
		mApplication = BbcApplication.context;
		initData();
		initView();
		// AppConfig.max_pic is a shared static value, so it is reset to full capacity before any
		// photo is picked here.
		AppConfig.max_pic = Constants.PIC_MAX_SIZE;

		// Only roles other than 3 fetch the class's students on open.
		if (Macro.getCurrentAppRole() != 3) {// 园长端、老师端
			getStudentInfoByClass();
		}
	}

	private void initData() {
		// Each extra falls back to 0 when the starting Intent lacks it.
		type = getIntent().getIntExtra("businesstype", 0);
		role = getIntent().getIntExtra("role", 0);
		businessid = getIntent().getLongExtra("businessid", 0);
	}

	private void initView() {
		initWidgets();
		initTitle();
		setCheckList();
		setRecyclerView();
		setFab();
	}

	/**
	 * 初始化控件
	 */
	private void initWidgets() {
		mScrollView = (ObservableScrollView) findViewById(R.id.record_scrollView);
		mBtnBack = (ImageView) findViewById(R.id.public_head_back);
		mBtnPublish = (TextView) findViewById(R.id.public_head_in);
		mEditText = (EditText) findViewById(R.id.edittext_record);
		mRecyclerView = (RecyclerView) findViewById(R.id.addview_recycler_view);
		flaotingButton = (FloatingActionButton) findViewById(R.id.record_choose_fab);
		mProgress = findViewById(R.id.progress_record_create);
		add_student = (ImageButton) findViewById(R.id.add_student);
		point_selects_student = (TextView) findViewById(R.id.point_selects_student);
	}

	/**
	 * 初始化标题
	 */
	private void initTitle() {
		super.initLayout(false, "幼儿作品", true, true, "发布");
		mBtnBack.setOnClickListener(mBackListener);
		mBtnPublish.setOnClickListener(mPublishListener);
		mProgress.setBackgroundColor(getResources().getColor(R.color.color_progress));
	}

	/**
	 * 给选择学生按钮设置监听器，并加载学生列表
	 */
	private void setCheckList() {
		add_student.setOnClickListener(new CheckBoxClickListener());
		// Taken from the UserDataManager cache; it may be empty until the 3002 reply is parsed.
		studentlist = UserDataManager.getInstance().getStudentListData();
	}

	private void setFab() {
		flaotingButton.attachToScrollView(mScrollView);
		flaotingButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				new DialogIosSheet(NewBabyWorksActivity.this).builder().setCancelable(true)
					.setCanceledOnTouchOutside(true).addSheetItem("图片", DialogIosSheet.SheetItemColor.Blue,
						new DialogIosSheet.OnSheetItemClickListener() {
							@Override
							public void onClick(int which) {
								choosePhoto();
							}
						}).show();
			}
		});
	}

	private void setRecyclerView() {
		// 创建 数据
		mPathShow = new ArrayList<String>();

		// 创建 隶属于此 RecyclerView 的适配器
		photoAdapter = new PhotoAdapter(this, mPathShow);

		// 确定 RecyclerView 当前的排列方式
		int orientation = StaggeredGridLayoutManager.VERTICAL; // 垂直排列
		// Three columns, stacked vertically.
		mRecyclerView.setLayoutManager(new StaggeredGridLayoutManager(3, orientation));

		// 绑定 适配器
		mRecyclerView.setAdapter(photoAdapter);
		mRecyclerView.addOnItemTouchListener(
			new RecyclerItemClickListener(this, new RecyclerItemClickListener.OnItemClickListener() {
				@Override
				public void onItemClick(View view, int position) {
					// Opens the preview on the tapped photo, with the whole list to page through.
					PhotoPreview.builder()
						.setPhotos(mPathShow)
						.setCurrentItem(position)
						.start(NewBabyWorksActivity.this);
				}
			})
		);
	}

	// 获取班级中学生
	private void getStudentInfoByClass() {
		// Fetches only when the cache is empty; the reply comes back as request 3002 and is
		// handled by parseStudentsJsonObject.
		if (studentlist.getCount() == 0) {
			String address = Macro.classStudentsUrl + "?class_id="
				+ BusinessRequest.getInstance().getCurrentClassid();
			new HttpRequest(handler, address, 3002)
				.getRequest();
		}
	}

	private void parseStudentsJsonObject(JSONObject json) {
		studentlist = UserDataManager.getInstance().getStudentListData();
		studentlist.parseJsonObject(json);
		// Sorts in place by StudentItem's natural order, so dialog indexes follow that order.
		Collections.sort(studentlist.getDataList());
	}

	class CheckBoxClickListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			// Builds the names in list order; with an empty list the dialog shows no entries.
			int listSize = studentlist.getCount();
			String[] ids = new String[listSize];
			String[] values = new String[listSize];
			for (int j = 0; j < listSize; j++) {
				StudentItem item = studentlist.getItem(j);
				ids[j] = String.valueOf(item.student_id);
				values[j] = item.student_name;
			}
			final String[] choiceItems = values;
			AlertDialog ad = new AlertDialog.Builder(NewBabyWorksActivity.this).setTitle(
				"选择学生").setIcon(R.drawable.icon).setItems(choiceItems,
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// which indexes studentlist directly because choiceItems was built in the
						// same order. A stored id of 0 means no choice and blocks publishing.
						selectdStudentid = studentlist.getItem(which).student_id;
						point_selects_student.setText(choiceItems[which]);
						dialog.dismiss();
					}
				}).setNegativeButton("取消", null).create();

			ad.show();
		}
	}

	private View.OnClickListener mPublishListener = new View.OnClickListener() {
		@Override
		public void onClick(View view) {
			String content = mEditText.getText().toString();
			// Checks run in order: neither text nor photos gives a generic toast, then a student
			// is required, then at least one photo, so text alone is still refused.
			if (TextUtils.isEmpty(content) && mPathShow.size() == 0) {

				T.showShort(getBaseContext(), R.string.toast_show_notnull);
			} else {
				if (selectdStudentid == 0) {
					Toast.makeText(NewBabyWorksActivity.this, "请选择学生", Toast.LENGTH_SHORT)
						.show();
				} else if (mPathShow.size() == 0){
					Toast.makeText(NewBabyWorksActivity.this, "请上传图片", Toast.LENGTH_SHORT)
						.show();
				} else {
					//发布图片，并更新发布界面
					isFailed = false;
					imgIds.clear();
					// The count is set before any upload starts so every reply has something to
					// count down.
					imgUploadCounter = mPathShow.size();
					mProgress.setVisibility(View.VISIBLE);
					for (String path : mPathShow) {
						String realPath = path;
						if (realPath.startsWith("file://")) {
							realPath = realPath.substring(7, realPath.length());
						}
						uploadFile(realPath);
					}
				}
			}
		}
	};
	private View.OnClickListener mBackListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			onBackPressed();
		}
	};

	private void uploadSuccess() {
		// Only a caller that passed isFromTeacherMe gets RESULT_OK; otherwise the screen reports
		// RESULT_CANCELED even after a successful publish.
		if (getIntent().getBooleanExtra("isFromTeacherMe", false)) {
			Intent intent = new Intent();
			setResult(RESULT_OK, intent);
			finish();
		} else {
			setResult(RESULT_CANCELED);
			finish();
		}
	}


	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}

	// 选择图片实现
	public void choosePhoto() {

		// max_pic is the number of slots left; at 0 the picker is not opened and a toast is shown.
		if (AppConfig.max_pic > 0) {
			PhotoPicker.builder()
				.setPhotoCount(AppConfig.max_pic)
				.setShowCamera(true)
				.setShowGif(true)
				.setPreviewEnabled(true)
				.start(this, 233);
		} else {
			T.showShort(mApplication, getApplicationContext().getResources().getString(R.string.toast_max_pic));
		}
	}


	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == RESULT_OK) {
			if (requestCode == 233) {// 选择图片返回
				List<String> photos = null;
				if (data != null) {
					photos = data.getStringArrayListExtra("SELECTED_PHOTOS");
				}
				if (photos != null) {
					for (String photo : photos
						) {
						// Paths are compared as strings, so a photo already listed is skipped with
						// a toast.
						if (!mPathShow.contains(photo)) {

							mPathShow.add(photo);
						} else {
							T.showShort(mApplication, "重复的图片将不会添加");
						}
					}
				}
				photoAdapter.notifyDataSetChanged();
				// Example: with 3 photos listed, the next picker allows Constants.PIC_MAX_SIZE
				// minus 3.
				AppConfig.max_pic = Constants.PIC_MAX_SIZE - mPathShow.size();
			} else if (requestCode == 666) {// 预览图片返回
				List<String> photos = null;
				if (data != null) {
					photos = data.getStringArrayListExtra("SELECTED_PHOTOS");
				}
				if (photos != null) {
					// The preview's list replaces the current one, so photos removed there are
					// dropped here.
					mPathShow.clear();
					mPathShow.addAll(photos);

				}
				photoAdapter.notifyDataSetChanged();
				AppConfig.max_pic = Constants.PIC_MAX_SIZE - mPathShow.size();
			}
		}
	}


	//上传文件
	private void uploadFile(String filePath) {

		// Replies come back through handler and are processed in EventHandler's upload cases.
		UploadRequest uploadRequest = new UploadRequest(handler, Macro.uploadUrl, 0,
			filePath, "");
		uploadRequest.uploadRequest();
	}

	private void uploadBabyWorks() {
		User users = UserDataManager.getInstance().getUser();
		StringBuilder ids = new StringBuilder();
		for (Long imgId : imgIds) {
			ids.append(imgId).append(",");
		}
		// Removes the trailing comma; ids 5 and 8 give "5,8". The caller posts only when imgIds is
		// non-empty, so there is always a comma to remove.
		String imageIds = ids.deleteCharAt(ids.length() - 1).toString();
		String[] key = {"account_id", "student_id", "school_id", "img_ids",
			"description"};
		Object[] value = {users.account_id, selectdStudentid,
			BusinessRequest.getInstance().getCurrentSchoolId(), imageIds, mEditText.getText().toString()};
		// 5 is the number of key/value pairs above, and both arrays must stay in step with it.
		String data = Util.buildPostParams(5, key, value);
		new HttpRequest(handler, Macro.uploadBabyWorks,
			21).postRequest(data);
	}

	@Override
	public void onResultOk(JSONObject response, int reqId) {
		super.onResultOk(response, reqId);
		// Deletes whatever FileUtil.getFileFile returns for this context before finishing.
		FileUtil.deleteFile(FileUtil.getFileFile(getBaseContext()));
		try {
			// A response without "message" throws, the toast is skipped, and the screen still
			// finishes with RESULT_OK.
			T.showShort(getBaseContext(), response.getString("message").toString());
		} catch (JSONException e) {
		}
		setResult(RESULT_OK);
		this.finish();
	}

	/**
	 * Puts files with a later lastModified first.
	 */
	public class FileComparator implements Comparator<File> {
		@Override
		public int compare(File file1, File file2) {
			if (file1.lastModified() > file2.lastModified()) {
				return -1;
			} else {
				return 1;
			}
		}
	}

	/**
	 * Accepts only names ending in ".jpg", in any letter case.
	 */
	public FileFilter fileFilter = new FileFilter() {
		@Override
		public boolean accept(File file) {
			return file.getName().toLowerCase().endsWith(".jpg") ? true : false;
		}
	};

}
