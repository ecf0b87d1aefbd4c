/*
 * Second step of password recovery. The account from the previous screen arrives as the "account"
 * extra, and the user types a new password twice. After local checks, the password is posted
 * together with the account number. The reply comes back through EventHandler, which routes
 * request 1025 to parsePublishsonObject; code 0 shows success and closes the screen.
 */
package com.norvonix.yahei.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.norvonix.yahei.R;
import com.norvonix.yahei.common.http.HttpRequest;
import com.norvonix.yahei.common.util.MD5Utils;
import com.norvonix.yahei.common.util.Macro;
import com.norvonix.yahei.common.util.Util;

import java.lang.ref.WeakReference;

import org.json.JSONObject;

public class ActivityForgetPwd2Activity extends BasicAppCompatActivity {
	private EditText newpwd;
	private EditText renewpwd;
	private ImageView mBtnBack;
	private Button mBtnPublish;
	private EventHandler handler = null;
	private TextView textaccount;
	private String accountNo;

	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_forget_pwd2);
		handler = new EventHandler(this);
		// accountNo is null if the extra is missing; it is then shown and sent unchanged.
		accountNo = getIntent().getStringExtra("account");
		initView();
	}

	public void initView() {
		TextView title = (TextView) findViewById(R.id.public_head_title);
		title.setText("设置新密码");
		mBtnBack = (ImageView) findViewById(R.id.public_head_back);
		mBtnPublish = (Button) findViewById(R.id.changepwd_btn_modify);
		mBtnBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		textaccount = (TextView) findViewById(R.id.text_accountno);
		textaccount.setText(accountNo);
		newpwd = (EditText) findViewById(R.id.text_edit_new);
		renewpwd = (EditText) findViewById(R.id.text_edit_renew);

		mBtnPublish.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String firstpwd = newpwd.getText().toString();
				String secondpwd = renewpwd.getText().toString();
				// Checks run in order and stop at the first failure: both fields filled, equal,
				// then a length of 6 to 20 inclusive. For example, two matching 5-character
				// entries fail as too short, and two matching 21-character entries fail as too
				// long.
				if (firstpwd.equals("")) {
					Toast.makeText(ActivityForgetPwd2Activity.this,
							R.string.input_pwd, 0).show();
				} else if (secondpwd.equals("")) {
					Toast.makeText(ActivityForgetPwd2Activity.this,
							R.string.input_pwd, 0).show();
				} else if (!secondpwd.equals(firstpwd)) {
					Toast.makeText(ActivityForgetPwd2Activity.this,
							R.string.pwd_not_equal_n, 0).show();
				} else if (secondpwd.length() < 6) {
					Toast.makeText(ActivityForgetPwd2Activity.this, "新密码过短!",
							0).show();
				} else if (secondpwd.length() > 20) {
					Toast.makeText(ActivityForgetPwd2Activity.this, "新密码过长!",
							0).show();
				} else {
					publishNotice(firstpwd);
				}
			}
		});

		TextView public_head_in = (TextView) findViewById(R.id.public_head_in);
		public_head_in.setVisibility(View.GONE);
	}

	public void publishNotice(String pwd) {
		String[] key = { "account_no", "new_password" };
		// The password goes through MD5Utils.compile before being sent; the account number is sent
		// as given.
		Object[] value = { accountNo, MD5Utils.compile(pwd) };
		String params = Util.buildPostParams(2, key, value);
		new HttpRequest(handler, Macro.modifypwdBycode, 1025).postRequest(params);
	}

	public void parsePublishsonObject(JSONObject json) {
		if (json != null) {
			// A missing code field defaults to 1 and so counts as failure. A null json shows
			// nothing and leaves the screen open.
			int code = json.optInt("code", 1);
			if (code == 0) {
				Toast.makeText(ActivityForgetPwd2Activity.this,
						R.string.modify_pwd_success, 1).show();
				finish();
			} 
			else {
				Toast.makeText(ActivityForgetPwd2Activity.this,
						R.string.net_error, 0).show();
			}
		}
	}

	/**
	 * Holds the activity only weakly, so a reply arriving after the screen has been collected is
	 * dropped rather than keeping the activity in memory.
	 */
	private static class EventHandler extends Handler {
		private final WeakReference<ActivityForgetPwd2Activity> mActivity;

		public EventHandler(ActivityForgetPwd2Activity activity) {
			mActivity = new WeakReference<ActivityForgetPwd2Activity>(activity);
		}

		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			ActivityForgetPwd2Activity activity = mActivity.get();
			if (activity != null) {
				switch (msg.what) {
				// request finished
				case 272:
					JSONObject root = (JSONObject) msg.obj;
					// Only replies tagged with 1025, the id given to HttpRequest in publishNotice,
					// are parsed.
					if (msg.arg1 == 1025) {
						activity.parsePublishsonObject(root);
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
