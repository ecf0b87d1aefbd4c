/*
 * Runs a device verification step before login. The user asks for an SMS code, types it in, and
 * the code is checked with the server together with the device serial. Every request reports back
 * through one EventHandler, which sends each reply to a parse method based on msg.arg1. For
 * account type 3, a student id is looked up first and attached to both the send and the verify
 * request. A passing check starts a password login, then the Tencent IM login, whose success
 * requests school, class or student info. After every message the handler opens MainActivity once
 * basic info is complete and IM login has succeeded, so those results may arrive in either order.
 */
package com.norvonix.yahei.activity;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.norvonix.yahei.BbcApplication;
import com.norvonix.yahei.R;
import com.norvonix.yahei.business.BusinessParseResponseData;
import com.norvonix.yahei.business.BusinessRequest;
import com.norvonix.yahei.common.bindService.TecentBindService;
import com.norvonix.yahei.common.http.HttpRequest;
import com.norvonix.yahei.common.util.ImeiUtil;
import com.norvonix.yahei.common.util.L;
import com.norvonix.yahei.common.util.Macro;
import com.norvonix.yahei.common.util.ShareUtil;
import com.norvonix.yahei.common.util.Util;
import com.norvonix.yahei.database.DataBaseHelper;
import com.norvonix.yahei.manager.UserDataManager;
import com.norvonix.yahei.model.ClassItem;
import com.norvonix.yahei.model.School;
import com.norvonix.yahei.model.StudentItem;
import com.norvonix.yahei.model.User;
import com.tencent.TIMCallBack;
import com.tencent.TIMFriendshipManager;
import com.tencent.TIMManager;
import com.tencent.TIMUser;

import java.io.IOException;
import java.lang.ref.WeakReference;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Expects a serialized User under "user" in the intent extras; its number, type and password are
 * reused for every request, including the login after verification.
 */
public class GetVerificationCodeActivity extends BasicAppCompatActivity {

	private ImageView mBtnBack;// 返回按钮
	private TextView validateCode;// 验证码
	private ProgressBar mProgress;
	private Button mBtnNext;// 确定
	private Button mBtnPublish;// 发送验证码
	private TextView tips;// 提示信息
	private String mAccount;// 账号
	/**
	 * 60-second resend countdown, started only after the server confirms a code was sent;
	 * onDestroy cancels it so its ticks stop touching the button.
	 */
	private TimeCount time;
	private int mType;// 账号类型
	/**
	 * Filled from first_account_no in the send reply; when it differs from mAccount, the toast
	 * says the code went to that number instead.
	 */
	private String mFirstAccount;// 第一监护人
	/**
	 * Copied from the login reply's account_type; checkBasicInfo treats 3 as needing a student
	 * item as well.
	 */
	private int appType;// 类型
	Context mApplication;
	private User user;

	private String TAG = "Login";
	private long mAccount_id;// id
	/**
	 * Receives every HTTP and business reply of this screen; it is created in onCreate before
	 * initView wires the buttons that start requests.
	 */
	private EventHandler handler = null;

	/**
	 * Stays 0 until a student lookup returns. While it is 0 the confirm button fetches the id
	 * first; once it is nonzero, later taps reuse it.
	 */
	private long mStudent_id = 0;
	/**
	 * Tag for the student lookup started by the confirm button; the handler compares msg.arg1 with
	 * it and passes the first student's id straight to requestValidate.
	 */
	private int GET_STUDENT_ID = 9999;// 当有多个孩子时获取学生id
	private boolean mIsDefault = false;

	/**
	 * Set only by the IM login callbacks; the handler leaves this screen only while it is true and
	 * checkBasicInfo passes.
	 */
	private boolean isImLogin = false;

	/**
	 * Column names that updateDataBase writes into table_user.
	 */
	private static final String USERNAME = "username";
	private static final String PASSWORD = "password";

	private static final String IM_ACCOUNT_TYPE = "YOUR_IM_ACCOUNT_TYPE";
	private static final int IM_SDK_APP_ID = 0;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_getverification);
		mApplication = BbcApplication.context;
		handler = new EventHandler(this);
		initData();
		initView();
	}

	@Override
	protected void onDestroy() {
		if (time != null) {
			time.cancel();
		}
		super.onDestroy();
	}

	/**
	 * 初始化数据
	 */
	private void initData() {
		Intent intent = getIntent();
		if (intent != null) {
			Bundle bundle = intent.getExtras();
			if (bundle != null) {
				user = (User) bundle.getSerializable("user");
				// Requires a User under "user" whenever extras exist; its id, number and type
				// drive every later request.
				mAccount_id = user.account_id;
				mAccount = user.account_no;
				mType = user.account_type;
			}
		}
	}

	public void initView() {
		((TextView) findViewById(R.id.public_head_title)).setText("身份验证");
		mProgress = (ProgressBar) findViewById(R.id.getVerification_progress);
		mBtnBack = (ImageView) findViewById(R.id.public_head_back);
		mBtnPublish = (Button) findViewById(R.id.get_validate);
		mBtnNext = (Button) findViewById(R.id.next);
		validateCode = (TextView) findViewById(R.id.text_edit_code);
		tips = (TextView) findViewById(R.id.getverification_tips);
		if (!mIsDefault) {
			mBtnNext.setText("确定");
			tips.setText("为保证您的账号安全，当前设备需进行身份验证，通过后下次无需验证。验证码30分钟内有效。");
		} else {
			tips.setText("为保证您的账号安全,请修改默认密码,点击获取验证码,验证码30分钟内有效。");
		}

		mBtnBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		mBtnPublish.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Type 3 accounts need a student id before a code can be sent, so the send goes
				// through the student lookup first. The button is locked at once and unlocked by a
				// failed send, a network error or the end of the countdown.
				if (mType == 3) {
					getStudentID(mAccount_id);
				} else {
					requestValidateCode();
				}
				mBtnPublish.setEnabled(false);
			}
		});

		// 60000 ms in total with one tick per 1000 ms; onTick turns the remaining time into whole
		// seconds.
		time = new TimeCount(60000, 1000);
		mBtnNext.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String verification = validateCode.getText().toString();
				// Empty input only shows a toast; nothing is sent and the button stays enabled.
				if (verification.equals("")) {
					Toast.makeText(GetVerificationCodeActivity.this, R.string.validatecode_null, Toast.LENGTH_SHORT).show();
				} else {
					if (mType == 3) {
						// The first confirm for a type 3 account looks up the student id; the
						// handler then verifies with the first id returned.
						if (mStudent_id == 0) {
							String url = Macro.focusStudentsUrl + "?account_id=" + user.getAccount_id();
							new HttpRequest(handler, url, GET_STUDENT_ID).getRequest();
						} else {
							requestValidate(mStudent_id);
						}
					} else {
						requestValidate();
					}
					// Enabled again in parseValidatesonObject when the verify reply arrives, or on
					// a network error.
					mBtnNext.setEnabled(false);
				}
			}
		});
		((TextView) findViewById(R.id.public_head_in)).setVisibility(View.GONE);
	}

	/**
	 * 获取验证码
	 */
	public void requestValidateCode() {
		String[] key = { "account_no", "app_name" };
		Object[] value = { mAccount, "yahey" };
		// The first argument is the number of key/value pairs, 2 here.
		String params = Util.buildGetParams(2, key, value);
		// The handler checks for the same number 1023 to send the reply to parsePublishsonObject.
		new HttpRequest(handler, Macro.getNewValidateCode + params, 1023).getRequest();
	}

	/**
	 * Overload for type 3 accounts; it adds the student id set by the handler, which is 0 when the
	 * lookup found no student.
	 */
	public void requestValidateCode(long student_id) {
		String[] key = { "account_no", "student_id", "app_name" };
		Object[] value = { mAccount, student_id, "yahey" };
		String params = Util.buildGetParams(3, key, value);
		new HttpRequest(handler, Macro.getNewValidateCode + params, 1023).getRequest();
	}

	/**
	 * 获取学生id
	 */
	private void getStudentID(long account_id) {
		BusinessRequest.getInstance().requestMulityStudent(handler, account_id);
	}

	/**
	 * @Description: 解析当有多个孩子时需要获取的id
	 * @param jsonObj
	 * @return 第一个学生的id，没有时为0
	 */
	private long parseStudentId(JSONObject jsonObj) {
		long student_id = 0;
		if (jsonObj != null) {
			// A missing code defaults to 1, so only code 0 with a non-empty target array gives an
			// id. For example, {"code":0,"target":[{"student_id":57},{"student_id":58}]} returns
			// 57.
			if (jsonObj.optInt("code", 1) == 0) {
				JSONArray array = jsonObj.optJSONArray("target");
				if (array != null) {
					if (array.length() != 0) {
						JSONObject obj = array.optJSONObject(0);
						student_id = obj.optLong("student_id");
					}
				}
			}
		}
		return student_id;
	}

	/**
	 * 处理获取验证码返回
	 * 
	 * @param jsonObj
	 */
	public void parsePublishsonObject(JSONObject jsonObj) {
		if (jsonObj != null) {
			// Only code 0 counts as sent; a missing code becomes 1 and takes the failure branch,
			// which unlocks the send button. A null reply changes nothing.
			int code = jsonObj.optInt("code", 1);
			if (code == 0) {
				JSONObject target = jsonObj.optJSONObject("target");
				if (target != null) {
					// optString gives an empty string for an absent key, so once target exists
					// mFirstAccount is not null. The null branch below only applies when no
					// earlier reply has set it.
					mFirstAccount = target.optString("first_account_no");
				}
				if (mFirstAccount != null) {
					if (mFirstAccount.equals(mAccount)) {
						Toast.makeText(this, "验证码已发至号码" + mAccount + ",请注意查收", Toast.LENGTH_LONG).show();
					} else {
						Toast.makeText(this, "验证码已发至第一监护人(" + mFirstAccount + "),请注意查收", Toast.LENGTH_LONG).show();
					}
				} else {
					Toast.makeText(this, "验证码已发至号码" + mAccount + ",请注意查收", Toast.LENGTH_LONG).show();
				}
				// The countdown starts only after confirmation and keeps the send button locked
				// for 60 seconds.
				time.start();
			} else {
				Toast.makeText(this, R.string.getcode_error, Toast.LENGTH_SHORT).show();
				mBtnPublish.setEnabled(true);
			}
		}
	}

	/**
	 * 校验验证码
	 */
	public void requestValidate() {
		String code = validateCode.getText().toString();
		String[] key = { "account_no", "validate_code", "device_code" };
		// The device serial goes out as device_code, and the same value is sent again in login().
		Object[] value = { mAccount, code, ImeiUtil.getSerial() };
		String params = Util.buildGetParams(3, key, value);
		new HttpRequest(handler, Macro.validateNewPwdcode + params, 1024).getRequest();
	}

	public void requestValidate(long student_id) {
		String code = validateCode.getText().toString();
		String[] key = { "account_no", "validate_code", "student_id", "device_code" };
		// The student id is sent as a string here, while requestValidateCode passes the long as it
		// is.
		Object[] value = { mAccount, code, String.valueOf(student_id), ImeiUtil.getSerial() };
		String params = Util.buildGetParams(4, key, value);
		new HttpRequest(handler, Macro.validateNewPwdcode + params, 1024).getRequest();
	}

	/**
	 * 处理验证码返回
	 * 
	 * @param jsonObj
	 */
	public void parseValidatesonObject(JSONObject jsonObj) {
		// Confirm is enabled again before parsing so a wrong code can be retried; a pass goes
		// straight into login().
		mBtnNext.setEnabled(true);
		if (jsonObj != null) {
			int code = jsonObj.optInt("code", 1);
			if (code == 0) {
				Toast.makeText(getApplication(), "绑定设备成功", Toast.LENGTH_SHORT).show();
				login();
			} else {
				Toast.makeText(this, R.string.validate_code_error, Toast.LENGTH_SHORT).show();
			}
		}

	}

	/**
	 * 登录返回
	 * 
	 * @param jsonObj
	 * @return_type void
	 */
	private void parseLoginJsonObject(JSONObject jsonObj) {
		if (jsonObj != null) {
			// A missing code defaults to 1000. The failure check and the success branch are
			// separate: with code 0 but no target, the spinner is hidden and the failure toast
			// shown, and the success branch then finds no target and does nothing.
			int errorCode = jsonObj.optInt("code", 1000);
			if (0 != errorCode || null == jsonObj.optJSONObject("target")) {
				dismissObtaining();
				Toast.makeText(GetVerificationCodeActivity.this, "登录失败", Toast.LENGTH_SHORT).show();
			}
			if (0 == errorCode) {
				JSONObject target = jsonObj.optJSONObject("target");
				if (null != target) {
					user.account_id = target.optInt("account_id");
					user.account_no = target.optString("account_no");
					user.name = target.optString("name");
					user.account_type = target.optInt("account_type");
					
					// Binds with mAccount, the number this screen was opened with, not the
					// account_no just read from the reply.
					TecentBindService.bindService(mAccount, this);
					
					appType = user.account_type;
					user.relation = target.optString("relation");
					user.gender = target.optString("sex");
					user.isfirst = target.optBoolean("is_first");
					user.isinout = target.optBoolean("parent_inout");
					user.im_id = target.optString("im_id");
					user.im_user_sign = target.optString("im_user_sign");
					user.hk_accessToken = target.optString("hk_access_token");

					final JSONArray array = target.optJSONArray("target_id");
					// Only accounts with at least one target id go on to store the user, log in to
					// IM and update the database; otherwise only the toast below is shown.
					if (null != array && array.length() > 0) {
						final int length = array.length();
						long[] targetID = new long[length];
						for (int i = 0; i < length; i++) {
							targetID[i] = array.optLong(i);
						}
						user.target_id = targetID;
						user.picture_id = target.optLong("picture_id");
						user.picture_url = target.optString("picture_url");
						user.school_id = target.optLong("school_id");
						user.token = target.optString("token");
						// The reply's token is copied into Macro.token here, before the IM login
						// starts.
						Macro.token = user.token;
						try {
							User defaultUser = (User) ShareUtil.getInstance().getObject("userinfo");
							// With no saved user or a saved default of 0, the first target id is
							// taken, so [12, 15] gives 12. Otherwise the saved default is kept
							// only when the saved account_id matches this login.
							if (null == defaultUser || defaultUser.default_target_id == 0) {
								if (user.target_id.length > 0) {
									user.default_target_id = user.target_id[0];
								}
							} else {
								if (defaultUser.account_id == user.account_id) {
									user.default_target_id = defaultUser.default_target_id;
								}
							}
							// Stored here before LoginTencentIm, whose callbacks read the user
							// back from UserDataManager for the nickname and avatar.
							UserDataManager.getInstance().setUser(user);
							UserDataManager.getInstance().setAppType(user.account_type);
							ShareUtil.getInstance().saveObject("userinfo", user);
						} catch (IOException e) {
						}
						// 登陆腾讯Im
						LoginTencentIm();
						// The database update runs right after the IM login starts, without
						// waiting for its callback.
						updateDataBase(user);
					} else {
						if (appType == 1) {
							Toast.makeText(GetVerificationCodeActivity.this, "你的账号还没有配置正确，请联系学校", Toast.LENGTH_SHORT).show();
						} else if (appType == 3) {
							Toast.makeText(GetVerificationCodeActivity.this, "你的账号还没有配置正确，请联系学校", Toast.LENGTH_SHORT).show();
						} else if (appType == 2) {
							Toast.makeText(GetVerificationCodeActivity.this, "你的账号还没有配置正确，请联系学校", Toast.LENGTH_SHORT).show();
						}

					}
				}
			}
		}
	}

	/**
	 * 保存数据
	 * 
	 * @param user
	 */
	public void updateDataBase(User user) {
		DataBaseHelper dataBase = new DataBaseHelper(BbcApplication.context);
		ContentValues values = new ContentValues();
		// Null fields are stored as empty strings.
		values.put(USERNAME, user.account_no != null ? user.account_no : "");
		values.put(PASSWORD, user.password != null ? user.password : "");
		dataBase.update("table_user", values, null, null);
		dataBase.closeDatabase();
	}

	/**
	 * 登陆腾讯Im
	 */
	private void LoginTencentIm() {
		TIMUser imuser = new TIMUser();
		imuser.setAccountType(IM_ACCOUNT_TYPE);
		imuser.setAppIdAt3rd(String.valueOf(IM_SDK_APP_ID));
		imuser.setIdentifier(user.im_id);
		String passwd = user.im_user_sign; // im_user_sign服务器返回的
		// On success the basic info requests go out and isImLogin becomes true. On failure it
		// stays false, so the handler never moves on, and the spinner is hidden.
		TIMManager.getInstance().login(IM_SDK_APP_ID, imuser, passwd, new TIMCallBack() {
			@Override
			public void onError(int code, String desc) {
				// 错误码code和错误描述desc，可用于定位请求失败原因
				// 错误码code列表请参见错误码表
				L.e(TAG, "登陆腾讯IM失败原因-login failed. code: " + code + " errmsg: " + desc);
				isImLogin = false;
				// Error 6208 gets its own toast; any other code is shown in the message text.
				if (code == 6208) {
					Toast.makeText(GetVerificationCodeActivity.this, "其他设备登录过帐号，请重新登录", Toast.LENGTH_LONG).show();
				} else {
					Toast.makeText(GetVerificationCodeActivity.this, "IM登陆失败" + ",错误码:" + code, Toast.LENGTH_LONG).show();
				}
				dismissObtaining();
			}

			@Override
			public void onSuccess() {
				L.d(TAG, "登陆成功");
				requestBasicInfo();
				setImName();
				setImAvatar();
				isImLogin = true;

			}
		});
	}

	/**
	 * 设置im名字 用于显示
	 */
	private void setImName() {
		// Reloads user from UserDataManager, replacing the field with the instance stored in
		// parseLoginJsonObject.
		user = UserDataManager.getInstance().getUser();
		TIMFriendshipManager.getInstance().setNickName(user.name, new TIMCallBack() {
			@Override
			public void onError(int code, String desc) {
				// 错误码code和错误描述desc，可用于定位请求失败原因
				// 错误码code列表请参见错误码表
				L.e(TAG, "setNickName failed: " + code + " desc" + desc);
			}

			@Override
			public void onSuccess() {
				L.d(TAG, "setNickName succ");
			}
		});
	}

	/**
	 * 设置im头像**/

	private void setImAvatar() {
		user = UserDataManager.getInstance().getUser();
		TIMFriendshipManager.getInstance().setFaceUrl(user.getPicture_url(), new TIMCallBack() {
			@Override
			public void onError(int code, String desc) {
				L.e(TAG, "setFaceUrl failed: " + code + " desc" + desc);
			}

			@Override
			public void onSuccess() {
				L.d(TAG, "setFaceUrl succ");
			}
		});
	}

	/**
	 * 获取清单文件中的版本名称
	 * 
	 * @return
	 */

	private String getVersion() {
		String versionName = null;
		try {
			// Returns null when the package lookup fails; login() turns null into an empty string.
			versionName = mApplication.getPackageManager().getPackageInfo(mApplication.getPackageName(), PackageManager.GET_CONFIGURATIONS).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return versionName;
	}

	/**
	 * @Description: 登录方法
	 * @return void
	 */
	private void login() {
		// This spinner is hidden by a failed login, a failed IM login, a network error or
		// intentPage.
		showObtaining();
		String[] key = { "account_no", "password", "version", "device_type", "device_code", "description" };
		String version = getVersion();
		if (version == null) {
			version = new String();
		}
		// The password from the intent's User is MD5-hashed before posting. device_type is fixed
		// at 2, and description joins IMEI, phone and OS version into one string.
		Object[] value = { mAccount, Util.getMD5Str(user.password), version, 2, ImeiUtil.getSerial(), "IMEI:" + ImeiUtil.getIMEI() + ",phone:" + ImeiUtil.getPhone() + ",OSVersion:" + ImeiUtil.getOSVersion() };
		String params = Util.buildPostParams(6, key, value);
		// 1000 marks the reply for parseLoginJsonObject in the handler.
		new HttpRequest(handler, Macro.loginUrl, 1000).postRequest(params);
	}

	/**
	 * 
	 * @Description: 请求初始化数据
	 * @return void
	 */
	private void requestBasicInfo() {
		User puser = UserDataManager.getInstance().getUser();
		// Roles 1, 2 and 5 ask for school and class info by teacher. Role 3 asks for the single
		// student, whose 1004 reply then requests school and class by student. Any other role
		// requests nothing, so checkBasicInfo cannot pass.
		if (1 == Macro.getCurrentAppRole()) {
			BusinessRequest.getInstance().getSchoolInfo(puser, handler);
			BusinessRequest.getInstance().getClassInfosByTeacher(puser, handler);
		} else if (2 == Macro.getCurrentAppRole()) {
			BusinessRequest.getInstance().getSchoolInfo(puser, handler);
			BusinessRequest.getInstance().getClassInfosByTeacher(puser, handler);
		} else if (5 == Macro.getCurrentAppRole()) {
			BusinessRequest.getInstance().getSchoolInfo(puser, handler);
			BusinessRequest.getInstance().getClassInfosByTeacher(puser, handler);
		} else if (3 == Macro.getCurrentAppRole()) {
			BusinessRequest.getInstance().getSingleStudentInfo(handler);
		}
	}

	/**
	 * @Description: 跳转页面
	 * @return void
	 */
	private void intentPage() {
		final Intent returnIntent = new Intent();
		returnIntent.setClass(this, MainActivity.class);
		returnIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
		startActivity(returnIntent);
		dismissObtaining();
		// If this screen was started for a result, the caller receives RESULT_OK.
		setResult(RESULT_OK);
		finish();
	}

	/**
	 * @Description: 返回基本信息获取情况
	 * @return boolean
	 */
	private boolean checkBasicInfo() {
		boolean isSuccess = false;
		School mSchool = UserDataManager.getInstance().getSchool();
		ClassItem mClass = UserDataManager.getInstance().getClassiterm();
		StudentItem mStudent = UserDataManager.getInstance().getStudentiterm();
		// Type 3 needs school, class and student present with nonzero ids; other types need only
		// school and class. For example, school_id 8 with class_id 0 returns false.
		if (appType == 3) {
			if (null == mClass || null == mSchool || null == mStudent) {
				isSuccess = false;
			} else if (mSchool.school_id == 0 || mClass.class_id == 0 || mStudent.student_id == 0) {
				isSuccess = false;
			} else {
				isSuccess = true;
			}
		} else {
			if (null == mClass || null == mSchool) {
				isSuccess = false;
			} else if (mSchool.school_id == 0 || mClass.class_id == 0) {
				isSuccess = false;
			} else {
				isSuccess = true;
			}
		}
		return isSuccess;
	}

	/**
	 * @Description: 关闭转圈进度条
	 * @return void
	 */
	private void dismissObtaining() {
		mProgress.setVisibility(View.GONE);
	}

	/**
	 * @Description: 弹出转圈进度条
	 * @return void
	 */
	private void showObtaining() {
		mProgress.setVisibility(View.VISIBLE);
	}

	/**
	 * Drives the resend button's label and lock while the 60-second wait runs.
	 */
	class TimeCount extends CountDownTimer {
		public TimeCount(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);
		}

		@Override
		public void onFinish() {
			// At the end the button becomes "重发" and can be pressed again.
			mBtnPublish.setText("重发");
			mBtnPublish.setEnabled(true);
			mBtnPublish.setBackgroundResource(R.drawable.btn_default_pressed);
		}

		@Override
		public void onTick(long millisUntilFinished) {
			// Each tick locks the button again and shows whole seconds left, so 42500 ms shows
			// "42秒".
			mBtnPublish.setEnabled(false);
			mBtnPublish.setText(millisUntilFinished / 1000 + "秒");
			mBtnPublish.setBackgroundColor(getResources().getColor(R.color.gray));

		}
	}

	/**
	 * Description: 处理发回来的消息
	 */
	private static class EventHandler extends Handler {

		/**
		 * Held weakly so queued messages do not keep a finished activity alive; when it is gone,
		 * the message is dropped.
		 */
		private final WeakReference<GetVerificationCodeActivity> mActivity;

		public EventHandler(GetVerificationCodeActivity activity) {

			mActivity = new WeakReference<GetVerificationCodeActivity>(activity);

		}

		@Override
		public void handleMessage(Message msg) {

			super.handleMessage(msg);
			final GetVerificationCodeActivity activity = mActivity.get();
			if (activity != null) {
				int what = msg.what;
				switch (what) {
					// A request error makes both buttons usable again and hides the spinner.
					case 259: // 请求出错
						activity.mBtnPublish.setEnabled(true);
						activity.mBtnNext.setEnabled(true);
						activity.dismissObtaining();
						Toast.makeText(activity, R.string.net_error, Toast.LENGTH_SHORT).show();
						break;
					case 272:
						JSONObject jsonObject = (JSONObject) msg.obj;
						// Dispatches on msg.arg1, the number each request was started with.
						if (msg.arg1 == 1023) {
							activity.parsePublishsonObject(jsonObject);
						} else if (msg.arg1 == 1024) {
							activity.parseValidatesonObject(jsonObject);
						} else if (msg.arg1 == 1009) {
							// 根据获取的id获取验证码
							activity.mStudent_id = activity.parseStudentId(jsonObject);
							activity.requestValidateCode(activity.mStudent_id);
						} else if (msg.arg1 == 1000) {
							// 登录返回
							activity.parseLoginJsonObject(jsonObject);
						} else if (msg.arg1 == 1001) {
							// 学校信息返回
							BusinessParseResponseData.getInstance().parseSchoolJsonObject(jsonObject);
						} else if (msg.arg1 == 1002) {
							// 班级信息返回
							BusinessParseResponseData.getInstance().parseClassInfosJsonObject(jsonObject);
						} else if (msg.arg1 == 1004) {
							// 孩子信息返回
							BusinessParseResponseData.getInstance().parseSingleStudentJsonObject(jsonObject);
							// After parsing, the stored student item chains requests for its
							// school and class, both answered through this same handler.
							StudentItem item = UserDataManager.getInstance().getStudentiterm();
							if (null != item) {
								BusinessRequest.getInstance().getSchoolInfoByStudent(item, activity.handler);
								BusinessRequest.getInstance().getClassInfoByStudent(item, activity.handler);
							}
						} else if (msg.arg1 == activity.GET_STUDENT_ID) {
							activity.mStudent_id = activity.parseStudentId(jsonObject);
							activity.requestValidate(activity.mStudent_id);
						}
						break;
					default:
						break;
				}

				// Checked after every message of any kind; navigation happens on the first message
				// after basic info is complete and IM login has succeeded.
				if (activity.checkBasicInfo() && activity.isImLogin) {
					activity.intentPage();
				}

			}
		}
	}

}
