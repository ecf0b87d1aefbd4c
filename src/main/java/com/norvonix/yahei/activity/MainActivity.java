/*
 * Main tabbed screen shown after login. onCreate reads the starting tab, asks for the rights of
 * the current role, builds a role-specific tab bar, registers a TIMManager listener for forced
 * logout, and starts a worker thread. The worker waits for the first onResume and then requests
 * version info. Rights replies and the version reply reach EventHandler, which stores rights or
 * compares version codes. When the server version is higher, an update dialog can download the APK
 * with a progress bar and hand it to the system installer.
 */
package com.norvonix.yahei.activity;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTabHost;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TabHost;

import com.norvonix.yahei.BbcApplication;
import com.norvonix.yahei.R;
import com.norvonix.yahei.business.BusinessRequest;
import com.norvonix.yahei.common.bindService.TecentBindService;
import com.norvonix.yahei.common.http.HttpRequest;
import com.norvonix.yahei.common.util.LogTrace;
import com.norvonix.yahei.common.util.Macro;
import com.norvonix.yahei.common.util.ShareUtil;
import com.norvonix.yahei.config.AppRightUtil;
import com.norvonix.yahei.database.DataBaseHelper;
import com.norvonix.yahei.manager.AppManager;
import com.norvonix.yahei.manager.InitManager;
import com.norvonix.yahei.manager.UserDataManager;
import com.norvonix.yahei.model.UpdateInfo;
import com.norvonix.yahei.model.User;
import com.norvonix.yahei.view.DialogIosAlert;
import com.tencent.TIMManager;
import com.tencent.TIMUserStatusListener;
import com.videogo.openapi.bean.EZCameraInfo;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * As a Runnable, the activity is its own version-check worker: onCreate starts it on a new Thread,
 * and run() blocks until onResume sets resumed.
 */
public class MainActivity extends FragmentActivity implements Runnable {

	/**
	 * Passed to HttpRequest as the request code for the version query; EventHandler recognises the
	 * reply by comparing msg.arg1 with it.
	 */
	private static final int CHECN_VERSION = 2;
	/**
	 * Sent to handler when getFileFromServer returns no file, that is, when the download was
	 * stopped through the cancel flag.
	 */
	private static final int INTENTPAGE = 1;
	private final String TAG = "MainActivity";
	private LayoutInflater layoutInflater;

	private FragmentTabHost mTabHost;

	private Context mApplication;
	/**
	 * Lifecycle stage written by each callback: 1 before onStart, then 2 onStart, 3 onRestart, 4
	 * onResume, 5 onPause, 6 onStop, 7 onDestroy.
	 */
	protected int status = 1;
	private List<EZCameraInfo> ezCameraList;
	private EventHandler handler = null;
	private UpdateInfo mUpdateInfo;
	/**
	 * Tab selected at the end of initView; defaults to 2, the third tab, unless the launching
	 * intent carries selTabIndex.
	 */
	private int curIndex = 2;
	/**
	 * Set by onResume on the UI thread and polled by run() on the worker thread, which sends the
	 * version request only once it is true.
	 */
	private boolean resumed = false;
	
	/**
	 * Set once downloadApk starts; the optional-update dialog checks it on dismiss so that
	 * requestLatestBusiness is skipped after the user chose to download.
	 */
	private boolean download = false;
	/**
	 * Set when the progress dialog is dismissed; getFileFromServer stops copying and returns null
	 * once it is true.
	 */
	private boolean cancel = false;

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main);
		// Must run before initView, which reads curIndex when it selects the starting tab.
		setCurrentTabIndex();
		mApplication = BbcApplication.context;
		// Created before the business requests below because their replies are delivered to it.
		handler = new EventHandler(this);
		// 登录后获取学校权限（园长、老师）或当前孩子的权限（家长）
		if (Macro.getCurrentAppRole() == 3) {
			BusinessRequest.getInstance().requestParentRight(handler);
			ActivityInitConfirmActivity.showIfIncomplete(this);
		} else {
			BusinessRequest.getInstance().getPrivilegesInfo(handler);
		}
		
		// Sets BbcApplication.isNotice one second after creation, on the UI thread's looper.
		new Handler().postDelayed(new Runnable() {
			
			@Override
			public void run() {
				BbcApplication.isNotice = true;
			}
		}, 1000);

		initView();
		setUserStatusListener();
		new Thread(this).start();
	}

	/**
	 * -1 is the "extra absent" marker, so only a supplied index replaces the default; the value is
	 * not range-checked against the number of tabs.
	 */
	private void setCurrentTabIndex() {
		int selIndex = getIntent().getIntExtra("selTabIndex", -1);
		if (-1 != selIndex) {
			curIndex = selIndex;
		}
	}

	/** The instance whose listener TIMManager holds; a newer instance takes it over. */
	private static MainActivity statusListenerOwner;

	/**
	 * Stores this instance as owner before registering, so an older instance's onDestroy cannot
	 * remove a newer instance's listener. Both callbacks clear the saved login the same way and
	 * differ only in the dialog shown.
	 */
	private void setUserStatusListener() {
		statusListenerOwner = this;
		TIMManager.getInstance().setUserStatusListener(
				new TIMUserStatusListener() {

					@Override
					public void onForceOffline() {
						// The user is fetched when the callback fires, so the cleared object is
						// whatever UserDataManager holds at that moment.
						User user = UserDataManager.getInstance().getUser();
						clearData(user);
						updateDataBase(user);
						alertReLoginDlg();
					}

					@Override
					public void onUserSigExpired() {
						User user = UserDataManager.getInstance().getUser();
						clearData(user);
						updateDataBase(user);
						alertSigExpiredDlg();
					}
				});

	}

	/**
	 * 腾讯imsdk账号改变之后需要重新登录
	 */
	private void clearData(User user) {
		// 如果出现用户被踢的情况则取消腾讯推送的绑定
		TecentBindService.unbindService(mApplication);
		// Zeroes the ids and password on the shared user object, then persists it under
		// "userinfo"; an IOException from any of the four ShareUtil calls skips the calls after it
		// and is ignored.
		user.account_id = 0l;
		user.default_target_id = 0l;
		user.password = "";
		try {
			ShareUtil.getInstance().saveObject("userinfo", user);
			ShareUtil.getInstance().deleteConfig("school");
			ShareUtil.getInstance().deleteConfig("class");
			ShareUtil.getInstance().deleteConfig("student");
		} catch (IOException e) {
		}
	}

	public void updateDataBase(User user) {
		// The update passes a null where clause, so every row of table_user gets this user's
		// account_no and an empty password.
		DataBaseHelper dataBase = new DataBaseHelper(BbcApplication.context);
		ContentValues cv = new ContentValues();
		cv.put("username", user.account_no);
		cv.put("password", "");
		dataBase.update("table_user", cv,
				null, null);
		dataBase.closeDatabase();
	}

	private void alertReLoginDlg() {
		// Not cancelable by back or outside touch, so the only way out is the button, which opens
		// Login and finishes this screen.
		DialogIosAlert alertDialog = new DialogIosAlert(this);
		alertDialog
				.builder()
				.setTitle("下线通知")
				.setCancelable(false)
				.setCanceledOnTouchOutside(false)
				.setMsg("您的账号在另一设备登录,您被迫下线\n如果这不是您本人的操作，您的密码可能已经泄露。建议您修改密码")
				.setNegativeButton("确定", new View.OnClickListener() {

					@Override
					public void onClick(View arg0) {

						Intent rLoginIntent = new Intent();
						// CLEAR_TOP removes any activities above an existing Login in the task
						// instead of stacking a second one.
						rLoginIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
						rLoginIntent.setClass(mApplication, Login.class);
						startActivity(rLoginIntent);
						finish();
					}
				}).show();
	}

	/**
	 * Same flow as alertReLoginDlg, shown for an expired signature instead of a login on another
	 * device.
	 */
	private void alertSigExpiredDlg() {
		DialogIosAlert alertDialog = new DialogIosAlert(this);
		alertDialog
				.builder()
				.setTitle("下线通知")
				.setCancelable(false)
				.setCanceledOnTouchOutside(false)
				.setMsg(
						"用户票据标识过期，需要重新登录!\n使用标识是为了防止用户信息被窃取")
				.setNegativeButton("确定", new View.OnClickListener() {
					@Override
					public void onClick(View arg0) {
						Intent rLoginIntent = new Intent();
						rLoginIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
						rLoginIntent.setClass(mApplication, Login.class);
						startActivity(rLoginIntent);
						finish();
					}
				}).show();

	}

	/**
	 * 初始化组件
	 */
	private void initView() {
		/**
		 * 获取LayoutInflater对象
		 */
		layoutInflater = LayoutInflater.from(this);

		// FragmentTabHost requires the android.R.id.tabhost id; R.id.container is where the
		// selected tab's fragment is placed.
		mTabHost = (FragmentTabHost) findViewById(android.R.id.tabhost);
		mTabHost.setup(this, getSupportFragmentManager(), R.id.container);

		// The three role branches build parallel arrays where index i gives tab i its fragment,
		// icon and label; if the role is none of 1, 2 or 3, no tab is added before setCurrentTab.
		if (Macro.getCurrentAppRole() == 1) {// 管理者
			Class<?> fragmentArray[] = { MainPubSchoolActivity.class,
					MainClassSpaceActivity.class,
					MainManaMeActivity.class,
					MainTeaZoneActivity.class,
					MainSettingActivity.class};

			int mImageViewArray[] = { R.drawable.menu_school_selector,
					R.drawable.menu_class_selector,
					R.drawable.menu_tea_selector,
					R.drawable.menu_teacher_selector,
					R.drawable.menu_setting_selector};

			int mTextviewArray[] = { R.string.menu_school,
					R.string.menu_class,
					R.string.menu_me,
					R.string.menu_teacher,
					R.string.menu_setting};
			initMenu(fragmentArray, mImageViewArray, mTextviewArray);
		} else if (Macro.getCurrentAppRole() == 3) {// 学生端
			Class<?> fragmentArray2[] = { MainPubSchoolActivity.class,
					MainStudentSpaceActivity.class, 
					MainStuMeActivity.class,
					MainStuZoneActivity.class,
					MainSettingActivity.class };

			int mImageViewArray2[] = { R.drawable.menu_school_selector,
					R.drawable.menu_class_selector, 
					R.drawable.menu_baby_selector, 
					R.drawable.menu_zone_selector,
					R.drawable.menu_setting_selector };

			int mTextviewArray2[] = { 
					R.string.menu_school,
					R.string.menu_class, 
					R.string.menu_me,
					R.string.menu_zone,
					R.string.menu_setting };
			initMenu(fragmentArray2, mImageViewArray2, mTextviewArray2);
		} else if (Macro.getCurrentAppRole() == 2) {// 老师端
			// Matches the role 1 tabs except for the third fragment class, MainTeaMeActivity
			// instead of MainManaMeActivity.
			Class<?> fragmentArray1[] = { MainPubSchoolActivity.class,
					MainClassSpaceActivity.class, 
					MainTeaMeActivity.class,
					MainTeaZoneActivity.class,
					MainSettingActivity.class };

			int mImageViewArray2[] = { R.drawable.menu_school_selector,
					R.drawable.menu_class_selector, 
					R.drawable.menu_tea_selector, 
					R.drawable.menu_teacher_selector,
					R.drawable.menu_setting_selector };

			int mTextviewArray1[] = { R.string.menu_school,
					R.string.menu_class, 
					R.string.menu_me,
					R.string.menu_teacher,
					R.string.menu_setting };
			initMenu(fragmentArray1, mImageViewArray2, mTextviewArray1);
		}
		// For example, with no selTabIndex extra, curIndex is 2 and the third tab opens.
		mTabHost.setCurrentTab(curIndex);
	}

	/**
	 * 初始化菜单组件
	 * 说明：
	 * 请保持fragmentArray,mImageViewArray,mTextviewArray三者的顺序一致
	 */
	private void initMenu(Class<?>[] fragmentArray, int[] mImageViewArray,
			int[] mTextviewArray) {

		// The loop length comes from fragmentArray, so the icon and label arrays must be at least
		// as long.
		for (int i = 0; i < fragmentArray.length; i++) {
			// The tab tag is the label's string value, so two tabs with the same label text would
			// share a tag.
			TabHost.TabSpec taSpec = mTabHost.newTabSpec(getString(mTextviewArray[i]))
					.setIndicator(getTabItemView(i, mImageViewArray,
							mTextviewArray));
			mTabHost.addTab(taSpec, fragmentArray[i], null);
		}
	}

	/**
	 * 给Tab按钮设置图标
	 */
	private View getTabItemView(int index, int[] mImageViewArray, int[] mTextviewArray) {
		// Inflated without a parent, and only the icon is set on the indicator.
		View view = layoutInflater.inflate(R.layout.menu_item_view, null);
		ImageView imageView = (ImageView) view.findViewById(R.id.imageview);
		imageView.setImageResource(mImageViewArray[index]);
		return view;
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.main, menu);
		return true;
	}

	/**
	 * onSaveInstanceState always stores killtag true, so any restore from a saved state kills the
	 * process through AppManager before super restores the fragments.
	 */
	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		if (savedInstanceState != null) {
			LogTrace.trace("onRestoreInstanceState is not null",
					1);
			Bundle bundle = savedInstanceState.getBundle("killBundle");
			if (bundle != null) {
				boolean killtag = bundle.getBoolean("killtag", false);
				if (killtag) {
					LogTrace.trace("hubaobei exception. kill itself.");
					AppManager.getInstance().killAppStoreProcess();
				}
			}
		}

		super.onRestoreInstanceState(savedInstanceState);
	}

	/**
	 * Marks the saved state so that onRestoreInstanceState can detect a restore.
	 */
	protected void onSaveInstanceState(Bundle outState) {
		if (outState != null) {
			Bundle bundle = new Bundle();
			bundle.putBoolean("killtag", true);
			outState.putBundle("killBundle", bundle);

		}
		super.onSaveInstanceState(outState);
	}

	protected void onPause() {
		status = 5;
		super.onPause();
	}

	protected void onRestart() {
		status = 3;
		super.onRestart();
	}

	protected void onStart() {
		status = 2;
		super.onStart();
	}

	protected void onStop() {
		status = 6;
		super.onStop();
	}

	/**
	 * Screen size parameters are computed only while Macro.width or Macro.height is still 0.
	 * Setting resumed releases the worker thread, and the user agent is re-read on every resume.
	 */
	protected void onResume() {
		super.onResume();
		status = 4;
		Macro.topAct = this;
		if (Macro.width == 0 || Macro.height == 0) {
			InitManager.getInstance().initSysParams(this);
		}
		resumed = true;
		initUA();
	}

	protected void onDestroy() {
		status = 7;
		// Only the instance that still owns the listener removes it from TIMManager.
		if (statusListenerOwner == this) {
			statusListenerOwner = null;
			TIMManager.getInstance().setUserStatusListener(null);
		}
		AppManager.getInstance().delActivity(this);
		super.onDestroy();
	}

	public void onLowMemory() {
		super.onLowMemory();
		AppManager.getInstance().onLowMemory();
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		// Screen parameters are recomputed because a configuration change can alter the width and
		// height.
		InitManager.getInstance().initSysParams(this);
	}

	/**
	 * Builds a throwaway WebView only to read the default user agent string into Macro.userAgent.
	 */
	private void initUA() {
		WebView webView = new WebView(this);
		webView.layout(0, 0, 0, 0);
		WebSettings webSettings = webView.getSettings();
		Macro.userAgent = webSettings.getUserAgentString();
	}

	/**
	 * 请求最新版本号
	 */
	@Override
	public void run() {

		// Polls every 10 ms until onResume sets resumed; an interrupt is ignored and polling
		// continues.
		while (true) {
			if (resumed) {
				break;
			} else {
				try {
					Thread.sleep(10);
				} catch (InterruptedException e) {
				}

			}
		}

		// For role 3 this yields versionUrl + "?app_type=3&device_type=2".
		String urlString = Macro.versionUrl;
		urlString += "?app_type=" + Macro.getCurrentAppRole();
		urlString += "&device_type=" + 2;

		new HttpRequest(handler, urlString, CHECN_VERSION).getRequest();
	}

	/**
	 * Holds the activity weakly, so a message that arrives after the activity is collected is
	 * dropped.
	 */
	private class EventHandler extends Handler {
		private final WeakReference<MainActivity> mActivity;

		public EventHandler(MainActivity activity) {
			mActivity = new WeakReference<MainActivity>(activity);
		}

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			final MainActivity activity = mActivity.get();
			if (activity != null) {
				switch (msg.what) {
				// Rights replies and the version reply all arrive with this what value; arg1 tells
				// them apart and selects where the JSON is stored.
				case 272:// 获取最新版本号成功

					JSONObject obj = (JSONObject) msg.obj;
					if (msg.arg1 == 70030) {
						AppRightUtil.saveSchoolRight(obj);
					} else if (msg.arg1 == 70031) {
						AppRightUtil.saveStudentRight(obj);
					}

					// If the reply has a non-zero code, mUpdateInfo keeps its earlier value, or
					// null, and no dialog is shown.
					if (msg.arg1 == CHECN_VERSION) {// 检查版本更新
						parseVersionJson((JSONObject) msg.obj);
						if (mUpdateInfo != null) {
							try {
								PackageManager pm = activity
										.getPackageManager();
								PackageInfo pInfo = pm.getPackageInfo(
										activity.getPackageName(), 0);

								int versionCode = pInfo.versionCode;
								int updateCode = mUpdateInfo.getVersionCode();
								// For example, installed versionCode 12 and server 13 shows the
								// dialog; 13 against 13 shows nothing.
								if (versionCode < updateCode) {
									showVersionUpdateDialog();
								}
							} catch (PackageManager.NameNotFoundException e) {
							}

						}
					}
					break;
				default:
					break;
				}
			}
		}
	}

	/**
	 * @功能 解析版本信息
	 */
	private void parseVersionJson(JSONObject obj) {
		// A null object leaves mUpdateInfo unchanged.
		if (obj != null) {
			try {
				int code = obj.getInt("code");
				if (code == 0) {
					JSONObject targetObj = obj.getJSONObject("target");

					String packagename = targetObj.optString("package_name");

					// mUpdateInfo is replaced before download_list and version_num are read, so a
					// JSONException after this point leaves a partly filled object.
					mUpdateInfo = new UpdateInfo();
					mUpdateInfo.setPackageName(packagename);
					mUpdateInfo.setUpdateTime(targetObj
							.optString("publish_time"));
					mUpdateInfo
							.setMust_update(targetObj.optBoolean("must_update"));
					mUpdateInfo.setChangeLogs(targetObj
							.optString("release_note"));

					JSONArray downloadarray = targetObj
							.getJSONArray("download_list");
					// Each entry overwrites the URL, so the last entry's downloadurl is the one
					// used.
					for (int i = 0; i < downloadarray.length(); i++) {
						JSONObject downobj = downloadarray
								.getJSONObject(i);
						mUpdateInfo.setUrl(downobj.optString("downloadurl"));
					}

					mUpdateInfo.setVersionCode(Integer.valueOf(targetObj
							.optString("version_num")));

					mUpdateInfo.setVersionName(targetObj
							.optString("version_name"));
				}
			} catch (JSONException e) {
			}
		}
	}

	public void showVersionUpdateDialog() {
		// 新版本更新提示
		if (!mUpdateInfo.isMust_update()) {
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle("你有新版本需要更新");
			builder.setMessage(mUpdateInfo.getChangeLogs());
			builder.setPositiveButton("确定",
					new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							downloadApk();
						}
					});
			builder.setNegativeButton("取消",
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}
					});
			AlertDialog dialog = builder.create();
			// Runs on any dismissal, whether the user cancelled or confirmed; confirming calls
			// downloadApk first, which sets download, so requestLatestBusiness is skipped in that
			// case.
			dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
				@Override
				public void onDismiss(DialogInterface dialog) {
					if(!download){
						BusinessRequest.getInstance().requestLatestBusiness(handler);
					}
				}
			});
			dialog.show();
		} else {
			DialogIosAlert alert = new DialogIosAlert(this);
			alert.builder()
					.setTitle("你有新版本需要更新")
					.setCancelable(false)
					.setCanceledOnTouchOutside(false)
					.setMsg(mUpdateInfo.getChangeLogs())
					.setNegativeButton("取消", new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							finish();
						}
					})
					.setPositiveButton("确定", new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							downloadApk();
						}
					}).show();
		}
	}

	/**
	 * The progress dialog cannot be cancelled by the user, so cancel becomes true only when code
	 * dismisses it.
	 */
	private void downloadApk() {
		download = true;
		final ProgressDialog pd; // 进度条
		pd = new ProgressDialog(MainActivity.this);
		pd.setCancelable(false);
		pd.setCanceledOnTouchOutside(false);
		pd.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
		pd.setMessage("正在下载更新");
		pd.show();
		pd.setOnDismissListener(new DialogInterface.OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface dialog) {
				cancel = true;
			}
		});

		new Thread() {
			@Override
			public void run() {
				super.run();
				try {
					// Saves to the external storage root when it is mounted, otherwise to the
					// app's internal files directory.
					String dir = getSDPath(MainActivity.this);
					File file = getFileFromServer(MainActivity.this,
							mUpdateInfo.getUrl(), dir,
							getResources().getString(R.string.app_name)
									+ ".apk", pd);

					// A null file means copying stopped because cancel was set.
					if (file != null) {
						installApk(file);
						// The dialog is dismissed only after getFileFromServer has returned, so
						// the cancel flag it sets no longer affects this download.
						pd.dismiss(); // 结束掉进度条对话框
					} else {
						handler.sendEmptyMessage(INTENTPAGE);
					}
				} catch (Exception e) {
					// Any failure, such as a bad URL or an I/O error, only closes the progress
					// dialog.
					pd.dismiss();
				}
			}
		}.start();
	}

	protected void installApk(File file) {
		// Finishes this screen, then asks the system to open the file with the package-archive
		// MIME type; NEW_TASK lets the installer start in its own task.
		finish();
		// 跳转到意图，安装
		Intent intent = new Intent();
		intent.setAction("android.intent.action.VIEW");
		intent.setDataAndType(Uri.fromFile(file),
				"application/vnd.android.package-archive");
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		startActivity(intent);

	}

	public File getFileFromServer(Context context, String path, String dir,
			String fileName, ProgressDialog pd) throws Exception {
		URL url = new URL(path);
		HttpURLConnection conn = (HttpURLConnection) url.openConnection();
		// The connect timeout is 500 ms; the progress maximum is the Content-Length, so progress
		// is counted in bytes.
		conn.setConnectTimeout(500);
		pd.setMax(conn.getContentLength());
		InputStream is = conn.getInputStream();
		File dirFile = new File(dir);
		if (!dirFile.exists()) {
			dirFile.mkdirs();
		}
		File file = new File(dir, fileName);
		// Any earlier copy with the same name is deleted so that the download starts from an empty
		// file.
		if (file.exists()) {
			file.delete();
		}
		FileOutputStream fos = new FileOutputStream(file);
		BufferedInputStream bis = new BufferedInputStream(is);
		try {
			byte[] buffer = new byte[1024];
			int len;
			int total = 0;
			// For a 3000-byte body, the reads return 1024, 1024 and 952 bytes, and progress goes
			// 1024, 2048, 3000. Cancel is checked after each read, so one more block may be read
			// but is not written.
			while ((len = bis.read(buffer)) != -1) {
				if(cancel){
					break;
				}
				fos.write(buffer, 0, len);
				total += len;
				pd.setProgress(total);
			}
		} finally {
			// The nested finally closes the input streams and disconnects even if closing the
			// output stream throws.
			try {
				fos.close();
			} finally {
				bis.close();
				is.close();
				conn.disconnect();
			}
		}
		// After a cancel, the partial file stays on disk but null is returned.
		if(cancel){
			file = null;
		}
		return file;

	}

	public String getSDPath(Context context) {
		boolean sdCardExist = Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED);
		// 判断sd卡是否存在
		File sdDir = null;
		if (sdCardExist) {
			sdDir = Environment.getExternalStorageDirectory();// 获取跟目录
		} else {
			// Falls back to the app's internal files directory, creating it if needed; neither
			// branch leaves sdDir null.
			File path = new File(context.getFilesDir().getAbsolutePath());

			if (!path.exists()) {
				path.mkdirs();
			}
			sdDir = path;
		}
		return sdDir != null ? sdDir.toString() : "";
	}

	public void onBackPressed() {

		// Back sends the user to the home screen instead of finishing, so this activity stays in
		// its task.
		final Intent home = new Intent(Intent.ACTION_MAIN);
		home.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		home.addCategory(Intent.CATEGORY_HOME);
		startActivity(home);
	}
}
