/*
 * Drives sign-in. It fills the form from the remembered row in table_user, logs in at once when a
 * password is saved, and posts the credentials to the login URL. EventHandler receives replies as
 * message 272, with arg1 naming the request, and treats message 259 as a network error. A
 * successful login reply fills a User and may stop at a weak-password dialog; otherwise it logs
 * into IM, whose success callback registers vendor push and requests school, class or student
 * data. After each handled message, MainActivity opens and this screen finishes once
 * checkBasicInfo passes and isImLogin is true.
 */
package com.norvonix.yahei.activity;

import android.app.ActivityManager;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.sqlite.SQLiteDiskIOException;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AlertDialog;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Toast;

import com.huawei.android.pushagent.PushManager;
import com.norvonix.yahei.BbcApplication;
import com.norvonix.yahei.R;
import com.norvonix.yahei.business.BusinessParseResponseData;
import com.norvonix.yahei.business.BusinessRequest;
import com.norvonix.yahei.common.bindService.TecentBindService;
import com.norvonix.yahei.common.http.HttpRequest;
import com.norvonix.yahei.common.offline_push.MessageEvent;
import com.norvonix.yahei.common.offline_push.PushUtil;
import com.norvonix.yahei.common.util.ImeiUtil;
import com.norvonix.yahei.common.util.L;
import com.norvonix.yahei.common.util.Macro;
import com.norvonix.yahei.common.util.ShareUtil;
import com.norvonix.yahei.common.util.Util;
import com.norvonix.yahei.database.DataBaseHelper;
import com.norvonix.yahei.event.RefreshEvent;
import com.norvonix.yahei.manager.UserDataManager;
import com.norvonix.yahei.model.ClassItem;
import com.norvonix.yahei.model.School;
import com.norvonix.yahei.model.StudentItem;
import com.norvonix.yahei.model.User;
import com.norvonix.yahei.view.LoadingPopup;
import com.tencent.TIMCallBack;
import com.tencent.TIMFriendshipManager;
import com.tencent.TIMManager;
import com.tencent.TIMOfflinePushSettings;
import com.tencent.TIMUser;
import com.xiaomi.mipush.sdk.MiPushClient;

import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

@SuppressWarnings("deprecation")
public class Login extends BasicAppCompatActivity
{
	/**
	 * Request code for GetVerificationCodeActivity; onActivityResult closes this screen when that
	 * activity returns RESULT_OK.
	 */
	public static final int REQUEST_GETVERIFICATION = 1;
	private String TAG = "Login";
	private Button btnLogin = null;
	private Button btnForget = null;
	private Button btnRegister = null;
	private EditText editUser;
	private EditText editPass;
	/**
	 * Account and password as last submitted or restored by setData; login sends them,
	 * checkDefaultPsw compares them, and the plain password is copied into User.
	 */
	private String username;
	private String userpwd;
	private LoadingPopup loadingWindow;
	private Context mApplication;
	private ProgressBar mProgress;
	/**
	 * Set from a code 0 login reply and read by LoginTencentIm for the IM id and signature;
	 * setImName and setImAvatar replace it with UserDataManager's user.
	 */
	private User user;
	/**
	 * Account type from the last successful login reply, assigned only after the default-password
	 * check passes; checkBasicInfo requires a student as well when it is 3.
	 */
	private int appType;
	/**
	 * Set true only at the end of the IM success callback and false on IM error; navigation waits
	 * for it.
	 */
	private boolean isImLogin = false;
	private EventHandler handler = null;
	static private final String USERNAME = "username";
	static private final String PASSWORD = "password";

	/**
	 * Receives HTTP replies on the main thread. It holds the activity weakly, so a message that
	 * arrives after the activity has been collected is dropped.
	 */
	private static class EventHandler extends Handler {
		private final WeakReference<Login> mActivity; 

		public EventHandler(Login activity) { 
			mActivity = new WeakReference<Login>(activity);  
		} 

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			Login activity = mActivity.get();
			if(activity != null){
				switch (msg.what) {
					// The obj is the JSON reply. arg1 1000 is the login tag set in login(); 1001,
					// 1002 and 1004 go to the school, class-info and single-student parsers.
					case 272:
						JSONObject root = (JSONObject) msg.obj;
						if(msg.arg1 == 1000) {
							activity.parseLoginJsonObject(root);
							// This break only leaves the switch; the navigation check below still
							// runs after a login reply.
							break;
						} else if(msg.arg1 == 1001) {
							BusinessParseResponseData.getInstance().parseSchoolJsonObject(root);
						} else if(msg.arg1 == 1002) {
							BusinessParseResponseData.getInstance().parseClassInfosJsonObject(root);
						}else if(msg.arg1 == 1004){
							// A parent's student reply drives two more requests, fetching school
							// and class by that student, with their replies coming back to this
							// same handler.
							BusinessParseResponseData.getInstance().parseSingleStudentJsonObject(root);
							StudentItem student = UserDataManager.getInstance().getStudentiterm();
							if(student != null)
							{
	                            BusinessRequest.getInstance().getSchoolInfoByStudent(student, activity.handler);
	                            BusinessRequest.getInstance().getClassInfoByStudent(student, activity.handler);
							}
						}
						break;
					// Both progress indicators are hidden so the form can be used again.
					case 259:
						Toast.makeText(activity, R.string.net_error, Toast.LENGTH_SHORT).show();//网络错误
						activity.dissLoading();
						activity.dismissObtaining();
						break;	
				}
				
				//判断相关信息是否获取成功
				if(activity.checkBasicInfo() && activity.isImLogin) {
					activity.intentPage();
				}
			}
		} 
	} 
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.login);

		BbcApplication.isNotice = false;
		// Must exist before setData, which can call login() at once and hand this handler to
		// HttpRequest.
		handler = new EventHandler(this);
		mApplication=BbcApplication.context;
		findView();
		// IM is set up before any login attempt, since a successful login reply leads straight to
		// TIMManager.login.
		initIM();
		setListener();
		// Must run before setData, which reads the restored user from UserDataManager.
		queryUserDb();
		setData();
		
		RadioGroup group=(RadioGroup)findViewById(R.id.radioLoginGroup);
		group.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup radioGroup, int checkedId) {
				int radioButtonId = radioGroup.getCheckedRadioButtonId();
				RadioButton rb = (RadioButton)findViewById(radioButtonId);
			}
		});
	}
	
	private void initIM(){
		TIMManager.getInstance().init(BbcApplication.context);
		RefreshEvent.getInstance();
		
		// 设置关闭本地存储功能
		  TIMManager.getInstance().enableFriendshipStorage(false);
		  TIMManager.getInstance().enableGroupInfoStorage(false);
		   //设置推送开关以及推送内容 
		 TIMOfflinePushSettings settings = new TIMOfflinePushSettings();
		  settings.setEnabled(true);
		  settings.setC2cMsgRemindSound(null);
		 TIMManager.getInstance().configOfflinePushSettings(settings);
	}

	/**
	 * Loads the remembered account from the first row of table_user into UserDataManager. When the
	 * table is empty, it inserts a row from a fresh User, so updateDataBase, which updates with no
	 * selection, later has a row to change. On a disk IO error it returns before setting any user.
	 */
	private void queryUserDb(){
		DataBaseHelper dataBase = new DataBaseHelper(BbcApplication.context);
		Cursor cursor = null;
		try{
			cursor = dataBase.query("table_user", null, null, null, null);
		}catch(SQLiteDiskIOException e){
			return;
		}
		User user = new User();
		if (cursor != null) {
			if (cursor.getCount() > 0) {
				cursor.moveToFirst();
				user.account_no = cursor.getString(cursor.getColumnIndex("username"));
				user.password = cursor.getString(cursor.getColumnIndex("password"));
			} else {
				// add
				ContentValues content = new ContentValues();
				content.put("username", user.account_no);
				content.put("password", user.password);
				dataBase.insert("table_user", content);
			}
			cursor.close();
		}
		UserDataManager.getInstance().setUser(user);
		dataBase.closeDatabase();
	}
	
	/**
	 * Writes username and password into every row of table_user because no selection is passed,
	 * storing null fields as empty strings; called after a successful login so the next launch can
	 * log in automatically.
	 */
	public void updateDataBase(User user){
		DataBaseHelper dataBase = new DataBaseHelper(BbcApplication.context);
		String username = user.account_no;
		String password = user.password;
		ContentValues content = new ContentValues();
		content.put("username", username==null?"":user.account_no);
		content.put("password", password==null?"":user.password);
		dataBase.update("table_user", content, null, null);
		dataBase.closeDatabase();
	}
	
	private void findView() {
		mProgress = (ProgressBar) findViewById(R.id.login_progress);
		editUser = (EditText) findViewById(R.id.login_user_edit);
		editPass = (EditText) findViewById(R.id.login_passwd_edit);
		btnLogin = (Button) findViewById(R.id.login_login_btn);
		btnRegister = (Button) findViewById(R.id.register);
		btnForget = (Button) findViewById(R.id.forget_passwd);
	}

	private void setListener() {
		btnForget.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				
				Intent intent=new Intent();
				intent.setClass(Login.this, ActivityForgetPwdActivity.class);
				startActivity(intent);
			}
		});
		
		btnRegister.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				Bundle about=new Bundle();
				about.putString("title", "注册");
				about.putString("url", Macro.fetchRegisterUrl);
				Intent intent=new Intent();
				intent.setClass(Login.this, ActivityViewWebActivity.class);
				intent.putExtras(about);
				startActivity(intent);
			}
		});
		btnLogin.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				username = editUser.getText().toString().trim();
				userpwd = editPass.getText().toString().trim();
				
				// The user name is checked first, so with both fields empty only the user toast
				// shows.
				if (username.equals("")) {
					Toast.makeText(Login.this, R.string.user_null, Toast.LENGTH_SHORT).show();  //用户名为空
				} else if (userpwd.equals(""))
					Toast.makeText(Login.this, R.string.pwd_null, Toast.LENGTH_SHORT).show();  //密码为空
				else
				{
				login();  
				
				}
				    
			}
		});
	}
	public void login_back(View view){
		finish();
	}
	
	/**
	 * Puts the remembered credentials into the form. When a password is saved it logs in without a
	 * tap; otherwise it hides the indicators and waits.
	 */
	private void setData(){
		// get username and password
		User user = UserDataManager.getInstance().getUser();
		editUser.setText(user.account_no);
		editPass.setText(user.password);
		if(user == null|| user.password == null || user.password.equals("")){
			dismissObtaining();
			dissLoading();
		} else {
			// Values come from the fields just set and are not trimmed, unlike the button path.
			username = editUser.getText().toString();
			userpwd = editPass.getText().toString();
			login();
		}
	}

	private void showLoading() {
		loadingWindow = new LoadingPopup(this).create();
		loadingWindow.showFromCenter();
	}

	private void dissLoading() {
		if (loadingWindow != null)
			loadingWindow.dismiss();
	}
	
	private void showObtaining(){
		mProgress.setVisibility(View.VISIBLE);
	}
	
	private void dismissObtaining(){
		mProgress.setVisibility(View.GONE);
	}
	
	/**
	 * Logs into IM with im_id and im_user_sign from the last login reply held in user; the rest of
	 * the post-login flow runs from the success callback.
	 */
	private void LoginTencentIm() {
		// 腾讯云登陆
		TIMUser imuser = new TIMUser();
		imuser.setAccountType("YOUR_ACCOUNT_TYPE");
		imuser.setAppIdAt3rd(String.valueOf(1400012301));//这里要注意AppidAt3rdd填的是字符串
		imuser.setIdentifier(user.im_id);

		String sign = user.im_user_sign;
		TIMManager.getInstance().login(1400012301, imuser, sign, new TIMCallBack() {
		    @Override
		    public void onError(int code, String desc){
		        //错误码code和错误描述desc，可用于定位请求失败原因
		        //错误码code列表请参见错误码表
		        L.e(TAG, "登陆腾讯IM失败原因-login failed. code: " + code + " errmsg: " + desc);
		        // Clearing the flag keeps the handler from navigating, and hiding the indicators
		        // lets the user retry; code 6208 gets its own message about a login from another
		        // device.
		        isImLogin = false;
		        if (6208 == code) {
		        	 Toast.makeText(Login.this, "其他设备登录过帐号，请重新登录", Toast.LENGTH_LONG).show();
				}else {
					 Toast.makeText(Login.this, "IM登陆失败,错误码:"+code, Toast.LENGTH_LONG).show();
				}
		        dissLoading();
		        dismissObtaining();
		    }

		    @Override
		    public void onSuccess() {
		    	L.d(TAG, "登陆成功");
		    	// Push registration, then data requests, then profile updates; isImLogin is set
		    	// last, so the handler navigates only on data replies it processes after the flag
		    	// is set.
		    	setXiaomiAndHuawei();
		        requestBasicInfo();
		        setImName();
		        setImAvatar();
		        isImLogin = true;
		    }
		});
	}

	/**
	 * Chooses vendor push by an exact, case-sensitive match on Build.MANUFACTURER: "Xiaomi"
	 * registers MiPush only in the main process, "HUAWEI" requests a push token, and any other
	 * maker gets no vendor registration.
	 */
	private void setXiaomiAndHuawei(){
		// 初始化推送相关参数
		PushUtil.getInstance();
		MessageEvent.getInstance();
		String deviceMan = Build.MANUFACTURER;
		//小米推送
		if (deviceMan.equals("Xiaomi") ) {
			if (shouldMiInit()) {
				MiPushClient.registerPush(BbcApplication.context, "YOUR_MI_APP_ID", "YOUR_MI_APP_KEY");
			}
		//华为推送
		}else if (deviceMan.equals("HUAWEI")) {
			PushManager.requestToken(BbcApplication.context);
		}
	}
	
	/**
	 * Returns true when a running process has this pid and a process name equal to the package
	 * name, meaning the code runs in the app's main process and not in a separately named one.
	 */
	private boolean shouldMiInit() {
		ActivityManager am = ((ActivityManager) getSystemService(Context.ACTIVITY_SERVICE));
		List<ActivityManager.RunningAppProcessInfo> processInfos = am.getRunningAppProcesses();
		String mainProcessName = getPackageName();
		int myPid = android.os.Process.myPid();
		for (ActivityManager.RunningAppProcessInfo info : processInfos) {
			if (info.pid == myPid && mainProcessName.equals(info.processName)) {
				return true;
			}
		}
	return false;
	}
	
	/**
	 * Sends the logged-in user's name as the IM nickname; a failure is only logged and does not
	 * affect login.
	 */
	private void setImName(){
		user = UserDataManager.getInstance().getUser();

		TIMFriendshipManager.getInstance().setNickName(user.name, new TIMCallBack() {
		    @Override
		    public void onError(int code, String desc){
		        //错误码code和错误描述desc，可用于定位请求失败原因
		        //错误码code列表请参见错误码表
		    	L.e(TAG, "setNickName failed: " + code + " desc" + desc);
		    }

		    @Override
		    public void onSuccess() {
		    	L.d(TAG, "setNickName succ");
		    }
		});
	}
	
	/**
	 * Sends the user's picture URL as the IM avatar; as with the nickname, a failure is only
	 * logged.
	 */
	private void setImAvatar(){
		user = UserDataManager.getInstance().getUser();

		TIMFriendshipManager.getInstance().setFaceUrl(user.getPicture_url(), new TIMCallBack() {
		    @Override
		    public void onError(int code, String desc){
		        //错误码code和错误描述desc，可用于定位请求失败原因
		        //错误码code列表请参见错误码表
		    	L.e(TAG, "setFaceUrl failed: " + code + " desc" + desc);
		    }

		    @Override
		    public void onSuccess() {
		    	L.d(TAG, "setFaceUrl succ");
		    }
		});
	}
	/**
	 * Returns the installed versionName, or null if the package lookup fails; login() turns null
	 * into an empty string.
	 */
	private String getVersion(){
		String versionName = null;
		try {
		     versionName = this.mApplication.getPackageManager().
		          getPackageInfo(this.mApplication.getPackageName(), 16384).versionName;
		} catch (PackageManager.NameNotFoundException e) {
		     e.printStackTrace();
		}
		return versionName;
		}
	/**
	 * Builds the form and posts it to Macro.loginUrl with tag 1000, which EventHandler sees as
	 * arg1 1000. The password goes out as the MD5 of the trimmed text, not as plain text, and
	 * description packs IMEI, phone and OS version into one string.
	 */
	private void login() {
		showObtaining();
		String params = "";
		String[] key = { "account_no", "password", "version",
				"device_type", "device_code", "description" };
		String version=getVersion();
		if(version==null)
		{
			version=new String();
		}
		Object[] value = { username, Util.getMD5Str(userpwd), version, 2,
				ImeiUtil.getSerial(), "IMEI:" + ImeiUtil.getIMEI()+",phone:"+ImeiUtil.getPhone()+",OSVersion:"+ImeiUtil.getOSVersion() };
		// The count 6 matches the lengths of key and value, which are paired by position.
		params = Util.buildPostParams(6, key, value);
		new HttpRequest(handler, Macro.loginUrl,
				1000).postRequest(params);
	}
	
	/**
	 * Branches on the reply's code, which defaults to 1000 when missing and so lands in the
	 * fallback branch. Codes 1 to 4 are specific failures, 22 leads to verification and 0 is
	 * success; codes 1 to 4 and the fallback each hide the indicators.
	 */
	private void parseLoginJsonObject(JSONObject result) {
		if (result != null) {
			int code = result.optInt("code", 1000);
			if (code == 1) {
				Toast.makeText(Login.this, R.string.pwd_error, Toast.LENGTH_SHORT).show(); //密码错误
				dismissObtaining(); 
				dissLoading();
			}else if(code==2){
				Toast.makeText(Login.this, R.string.class_info_null,
						Toast.LENGTH_SHORT).show();		//班级信息为空
				dismissObtaining();
				dissLoading();
			}
			else if (code == 3) {
				Toast.makeText(Login.this, R.string.baby_info_null,
						Toast.LENGTH_SHORT).show();		//宝宝信息为空
				dismissObtaining();
				dissLoading();
			} 
			else if (code == 4) {
				Toast.makeText(Login.this, R.string.account_info_null,
						Toast.LENGTH_SHORT).show();		//账号信息为空
				dismissObtaining();
				dissLoading();
			}
			else if (code == 22) {
				dismissObtaining();
				dissLoading();
				// The user is built from the reply plus the typed password and handed to
				// GetVerificationCodeActivity, unless the password triggers the weak-password
				// dialog.
				JSONObject target = result.optJSONObject("target");
				if (target != null) {
					User user = new User();
					user.account_type = target.optInt("account_type");
					user.account_id = target.optLong("account_id");
					user.account_no=target.optString("account_no");
					user.password = userpwd;
					if (!checkDefaultPsw(user.account_type, user.account_id)) {
						Intent intent = new Intent(Login.this,
								GetVerificationCodeActivity.class);
						Bundle bundle = new Bundle();
						bundle.putSerializable("user", user);
						intent.putExtras(bundle);
						startActivityForResult(intent, REQUEST_GETVERIFICATION);
					}
				}
			} else if (code == 0) {
				user = new User();
				JSONObject target = result.optJSONObject("target");
				if (target != null) {
					user.account_id = target.optInt("account_id");
					user.account_no = target.optString("account_no");
					user.name = target.optString("name");
					user.account_type = target.optInt("account_type");
					user.sys_imaccounts = target.optString("sys_imaccounts");
					//密码检测
					if (checkDefaultPsw(user.account_type, user.account_id)) {
						// A default or out-of-range password stops here, before IM binding or
						// saving anything; the dialog decides what happens next.
						return;
					}
					TecentBindService.bindService(username, this);
					appType = user.account_type;
					user.relation = target.optString("relation");
					user.gender = target.optString("sex");
					user.isfirst = target.optBoolean("is_first");
					user.isinout = target.optBoolean("parent_inout");
					user.im_id = target.optString("im_id");
					user.im_user_sign = target.optString("im_user_sign");
					user.hk_accessToken = target.optString("hk_access_token");
					JSONArray array = target.optJSONArray("target_id");
					// An account with no target ids gets only a toast, and IM login is not
					// started.
					if(array != null && array.length() > 0){
						long[] targetID = new long[array.length()];
						for (int i = 0; i < targetID.length; i++) {
							targetID[i] = array.optLong(i);
						}
						user.target_id = targetID;
						user.picture_id = target.optLong("picture_id");
						user.picture_url = target.optString("picture_url");
						user.school_id = target.optLong("school_id");
						user.token = target.optString("token");
						// The token is also kept globally in Macro.token.
						Macro.token = user.token;
						user.password = userpwd;
						//赋值默认孩子的id
						try {
							User localUser = (User) ShareUtil.getInstance().getObject("userinfo");
							// A saved nonzero default child is kept only for the same account_id;
							// a saved default from another account leaves default_target_id
							// unassigned; otherwise the first target is used. Example: saved
							// account 7 with default 42, login as 7 gives 42; no saved user and
							// targets [15, 16] gives 15.
							if(localUser != null && localUser.default_target_id != 0){
								if(localUser.account_id == user.account_id){
									user.default_target_id = localUser.default_target_id;
								}
							}else{
								if(user.target_id.length > 0){
									user.default_target_id = user.target_id[0];
								}
							}
							UserDataManager.getInstance().setUser(user);
							UserDataManager.getInstance().setAppType(user.account_type);
							
							ShareUtil.getInstance().saveObject("userinfo", user);
						} catch (IOException e) {}
						
						// 请求腾讯云登陆
						LoginTencentIm();    // 登陆腾讯云
						updateDataBase(user);
					}else{
						if(appType==1)
							Toast.makeText(this, "你的账号还没有配置正确，请联系学校",Toast.LENGTH_SHORT).show();
						else if (appType==3)
							Toast.makeText(this, "你的账号还没有配置正确，请联系学校",Toast.LENGTH_SHORT).show();
						else if (appType==2)
							Toast.makeText(this, "你的账号还没有配置正确，请联系学校",Toast.LENGTH_SHORT).show();
						dismissObtaining();
						dissLoading();
					}

				}
			} else {
				// Shows the server's text if it is non-empty, otherwise the generic login error.
				String text = result.optString("text");
				if(text != null && !"".equals(text)){
					Toast.makeText(Login.this, text, Toast.LENGTH_SHORT).show();
				}else{
					Toast.makeText(Login.this, R.string.login_error, Toast.LENGTH_SHORT).show();//登录失败
				}
				dismissObtaining();
				dissLoading();
			}
		}
	}

	/**
	 * Treats the password as weak, shows a blocking dialog and returns true when it equals the
	 * tail of the account name or its length is under 6 or over 20. The tail is the last 6
	 * characters for type 3 and the last 8 otherwise, or the whole name if shorter. Example: type
	 * 3, account 13812345678, password 345678 gives dialog and true.
	 */
	private boolean checkDefaultPsw(int type, final long id){
		//检测是否为初始密码
		String temp;
		switch (type){
		case 3:
			temp = username.substring(Math.max(0, username.length() - 6));
			break;
		default:
			temp = username.substring(Math.max(0, username.length() - 8));
			break;
		}
		// Built on every call but shown only for a weak password; outside touches don't cancel it,
		// and the key listener consumes every key, finishing the activity on the first back press.
		alertDialog = new AlertDialog.Builder(Login.this)
				.setTitle("提示")
				.setMessage("请不要使用初始密码登录，这样可能会导致密码泄露，为了您的账号安全请及时修改密码，谢谢！")
				.setNegativeButton("退出", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						finish();
					}
				})
				.setPositiveButton("确定", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Opens the password change screen with account, id and type, then closes
						// the dialog while this screen stays.
						Intent intent = new Intent(Login.this, FirstEditPswActivity.class);
						intent.putExtra("account", username);
						intent.putExtra("id", id);
						intent.putExtra("type", type);
						startActivity(intent);
						alertDialog.dismiss();
					}
				})
				.setOnKeyListener(new DialogInterface.OnKeyListener() {
					public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
						if (keyCode== KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
							finish();
						}
						return true;
					}
				}).create();
		alertDialog.setCanceledOnTouchOutside(false);
		if (temp.equals(userpwd)){
			alertDialog.show();
			return true;
		}else if(userpwd.length()<6 || userpwd.length() > 20){
			// Reuses the same dialog with a different message; its buttons behave the same.
			alertDialog.setMessage("您的密码过于简单,容易造成信息泄露,请及时修改密码，谢谢！");
			alertDialog.show();
			return true;
		}else{
			return false;
		}
	}
	/**
	 * Chooses requests by Macro.getCurrentAppRole: roles 1, 2 and 5 fetch school and teacher class
	 * info, role 3 fetches the single student whose reply triggers the rest, and any other role
	 * sends nothing.
	 */
	private void requestBasicInfo()
	{
		User userdata=UserDataManager.getInstance().getUser();
		//请求班级信息
		if (1==Macro.getCurrentAppRole()) {
			BusinessRequest.getInstance().getSchoolInfo(userdata, handler);
			BusinessRequest.getInstance().getClassInfosByTeacher(userdata, handler);
		 } else if (2==Macro.getCurrentAppRole()) {
			BusinessRequest.getInstance().getSchoolInfo(userdata, handler);
			BusinessRequest.getInstance().getClassInfosByTeacher(userdata, handler);
		 } else if(5==Macro.getCurrentAppRole()){
			BusinessRequest.getInstance().getSchoolInfo(userdata, handler);
			BusinessRequest.getInstance().getClassInfosByTeacher(userdata, handler);
		 }else if(3==Macro.getCurrentAppRole()){ //获得家长信息
			 BusinessRequest.getInstance().getSingleStudentInfo(handler);
		 }
	}
	
	private void intentPage() {
		Intent intent = new Intent();
		intent.setClass(Login.this, MainActivity.class);
		// Finishing afterwards removes this screen from the back stack once MainActivity is
		// opened.
		intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
		startActivity(intent);
		dismissObtaining();
		dissLoading();
		finish();
	}
	
	/**
	 * School and class must exist with nonzero ids, and when appType is 3 a student with a nonzero
	 * id is also required; a zero id counts as missing.
	 */
	private boolean checkBasicInfo() {
		boolean result = false;
		School school = UserDataManager.getInstance().getSchool();
		ClassItem classitem = UserDataManager.getInstance().getClassiterm();
		StudentItem studentitem = UserDataManager.getInstance().getStudentiterm();
		if (3==appType) {//表示是家长
			if (classitem == null || school == null || studentitem == null) {
				result = false;
			} else if (school.school_id == 0 || classitem.class_id == 0|| studentitem.student_id==0) {
				result = false;
			} else {
				result = true;
			}
		} else {
			if (classitem == null || school == null) {
				result = false;
			} else if (school.school_id == 0 || classitem.class_id == 0) {
				result = false;
			} else {
				result = true;
			}
		}
		return result;
	}
	
	/**
	 * Back closes the screen only when neither the popup nor the progress bar is visible; both are
	 * then hidden in every case, so the first press during a pending login hides them and a second
	 * press leaves.
	 */
	@Override
    public void onBackPressed() {
		if(loadingWindow != null && loadingWindow.isShowing()){
			//nothing to do
		} else if(mProgress.getVisibility() != View.GONE){
			//nothing to do
		}else{
			super.onBackPressed();
		}
		dissLoading();
		dismissObtaining();
    }
	
	@Override
	protected void onStop() {
		super.onStop();
		// The indicators are hidden when the screen stops, but a pending reply can still reach the
		// handler.
		dismissObtaining();
		dissLoading();
	}

	/**
	 * Shared by checkDefaultPsw and its confirm listener, which dismisses the dialog through this
	 * field.
	 */
	AlertDialog alertDialog;

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only REQUEST_GETVERIFICATION is handled: RESULT_OK closes the login screen, and any
		// other result leaves the form open.
		switch (requestCode) {
		case REQUEST_GETVERIFICATION:
			if(resultCode == RESULT_OK){
				finish();
			}
			break;
		}
	}
}
