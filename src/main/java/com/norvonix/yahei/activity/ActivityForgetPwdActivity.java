/*
 * First step of password recovery. The user enters an account number and asks for a validation
 * code; once the server reports success, a 60-second countdown disables the request button.
 * Submitting the account and code sends a second request. A successful reply opens
 * ActivityForgetPwd2Activity with the account and closes this screen. Both GET replies arrive
 * through EventHandler, which tells them apart by the request ids 1023 and 1024.
 */
package com.norvonix.yahei.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.norvonix.yahei.R;
import com.norvonix.yahei.common.http.HttpRequest;
import com.norvonix.yahei.common.util.Macro;
import com.norvonix.yahei.common.util.Util;

import java.lang.ref.WeakReference;

import org.json.JSONObject;

public class ActivityForgetPwdActivity extends BasicAppCompatActivity {
	private TextView phoneNumber;
	private TextView validateCode;
	private Button mBtnPublish;
	private Button mBtnNext;
	private ImageView mBtnBack;
	private EventHandler handler = null;
	private TimeCount time;

	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_forget_pwd);
		handler = new EventHandler(this);
		initView();
	}

	@Override
	public void onDestroy() {
		// Cancelling the countdown stops further onTick calls from touching the button after the
		// screen is destroyed.
		if (time != null) {
			time.cancel();
		}
		super.onDestroy();
	}

	public void initView() {
		TextView title = (TextView) findViewById(R.id.public_head_title);
		title.setText("忘记密码");
		mBtnBack = (ImageView) findViewById(R.id.public_head_back);
		mBtnPublish = (Button) findViewById(R.id.get_validate);
		mBtnNext = (Button) findViewById(R.id.next);
		phoneNumber = (TextView) findViewById(R.id.text_edit_new);
		validateCode = (TextView) findViewById(R.id.text_edit_code);
		mBtnBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		mBtnPublish.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (phoneNumber.getText().toString().equals("")) {
					Toast.makeText(ActivityForgetPwdActivity.this,
							R.string.account_null, 0).show();
				} else {
					requestValidateCode();
				}
			}
		});
		// 60000 ms in total with a 1000 ms interval gives about one tick per second for 60
		// seconds. The timer is created here but only started after a successful code request.
		time = new TimeCount(60000, 1000);
		mBtnNext.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String title = phoneNumber.getText().toString();
				String code = validateCode.getText().toString();
				if (title.equals("")) {
					Toast.makeText(ActivityForgetPwdActivity.this,
							R.string.account_null, 0).show();
				} else if (code.equals("")) {
					Toast.makeText(ActivityForgetPwdActivity.this,
							R.string.validatecode_null, 0).show();
				} else {
					requestValidate();
				}
			}
		});
		TextView public_head_in = (TextView) findViewById(R.id.public_head_in);
		public_head_in.setVisibility(View.GONE);
	}

	public void requestValidateCode() {
		String title = phoneNumber.getText().toString();
		String[] key = { "account_no", "app_name" };
		// The app name is sent as a fixed value alongside the account number.
		Object[] value = { title, "yahey" };
		String params = Util.buildGetParams(2, key, value);
		new HttpRequest(handler, Macro.getValidateCode + params, 1023).getRequest();
	}

	public void parsePublishsonObject(JSONObject json) {
		if (json != null) {
			int code = json.optInt("code", 1);
			// Code 0 starts the countdown. A missing code defaults to 1 and counts as failure, so
			// the button stays usable for another try.
			if (code == 0) {
				Toast.makeText(ActivityForgetPwdActivity.this,
						R.string.get_validate_success, 0).show();
				time.start();
			} else {
				Toast.makeText(ActivityForgetPwdActivity.this,
						R.string.getcode_error, 0).show();
			}
		}
	}

	public void requestValidate() {
		String title = phoneNumber.getText().toString();
		String code = validateCode.getText().toString();
		String[] key = { "account_no", "validate_code" };
		Object[] value = { title, code };
		String params = Util.buildGetParams(2, key, value);
		new HttpRequest(handler, Macro.validatePwdcode + params, 1024).getRequest();
	}

	public void parseValidatesonObject(JSONObject json) {
		if (json != null) {
			int code = json.optInt("code", 1);
			if (code == 0) {
				Intent intent = new Intent();
				intent.setClass(ActivityForgetPwdActivity.this,
						ActivityForgetPwd2Activity.class);
				// The account passed on is the field's text at the moment the reply arrives.
				String title = phoneNumber.getText().toString();
				intent.putExtra("account", title);
				startActivity(intent);
				finish();
			} else {
				Toast.makeText(ActivityForgetPwdActivity.this,
						R.string.validate_code_error, 0).show();
			}
		}
	}

	class TimeCount extends CountDownTimer {
		public TimeCount(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);// 参数依次为总时长,和计时的时间间隔
		}

		@Override
		public void onFinish() {// 计时完毕时触发
			// Restores the label and clickability that onTick removed, so a new code can be
			// requested.
			mBtnPublish.setText("获取验证码");
			mBtnPublish.setClickable(true);
			mBtnPublish.setBackgroundResource(R.drawable.btn_default_pressed);
		}

		@Override
		public void onTick(long millisUntilFinished) {// 计时过程显示
			mBtnPublish.setClickable(false);
			// Integer division shows whole seconds left; for example, 59400 ms shows "59秒". The
			// button is made unclickable again on every tick.
			mBtnPublish.setText(millisUntilFinished / 1000 + "秒");
			mBtnPublish.setBackgroundColor(getResources().getColor(R.color.gray));
		}
	}

	/**
	 * Holds the activity only weakly, so a late reply is ignored once the screen has been
	 * collected.
	 */
	private static class EventHandler extends Handler {
		private final WeakReference<ActivityForgetPwdActivity> mActivity;

		public EventHandler(ActivityForgetPwdActivity activity) {
			mActivity = new WeakReference<ActivityForgetPwdActivity>(activity);
		}

		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			ActivityForgetPwdActivity activity = mActivity.get();
			if (activity != null) {
				switch (msg.what) {
				// request finished
				case 272:
					JSONObject root = (JSONObject) msg.obj;
					// arg1 is matched against the ids given to HttpRequest, 1023 for the code
					// request and 1024 for validation, to choose the parser; any other id is
					// ignored.
					if (msg.arg1 == 1023) {
						activity.parsePublishsonObject(root);
					} else if (msg.arg1 == 1024) {
						activity.parseValidatesonObject(root);
					}
					break;
				// network error
				case 259:
					Toast.makeText(activity, R.string.net_error, 0).show();
					break;
				default:
					break;
				}
			}
		}
	}
}
