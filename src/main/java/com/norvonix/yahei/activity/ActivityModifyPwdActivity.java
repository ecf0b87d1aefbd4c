/*
 * Changes the signed-in user's password. The header is set up by initLayout, and the modify button
 * calls publishNotice. publishNotice checks the three fields locally, then posts the account id,
 * the old and new passwords and the app type. EventHandler passes the reply tagged with PUBLISH to
 * parsePublishsonObject, which closes the screen on code 0 and otherwise shows an error toast.
 */
package com.norvonix.yahei.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import com.norvonix.yahei.R;
import com.norvonix.yahei.common.http.HttpRequest;
import com.norvonix.yahei.common.util.MD5Utils;
import com.norvonix.yahei.common.util.Macro;
import com.norvonix.yahei.common.util.Util;
import com.norvonix.yahei.manager.UserDataManager;

import java.lang.ref.WeakReference;

import org.json.JSONObject;

public class ActivityModifyPwdActivity extends BasicAppCompatActivity {
	private EditText oldpwd;
	private EditText newpwd;
	private EditText confirmpwd;
	private ImageView mBtnBack;
	private Button mBtnModify;
	private EventHandler handler = null;
	/**
	 * Request id given to HttpRequest and compared with msg.arg1 in EventHandler; both sides read
	 * this field, so changing it keeps them matched.
	 */
	private int PUBLISH = 1;

	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_change_pwd);
		handler = new EventHandler(this);
		initView();
	}

	public void initView() {
		super.initLayout(false, "修改密码", true, false, "确认");
		mBtnBack = (ImageView) findViewById(R.id.public_head_back);
		mBtnModify = (Button) findViewById(R.id.changepwd_btn_modify);
		mBtnBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		mBtnModify.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				publishNotice();
			}
		});
		oldpwd = (EditText) findViewById(R.id.text_edit_old);
		newpwd = (EditText) findViewById(R.id.text_edit_new);
		confirmpwd = (EditText) findViewById(R.id.text_edit_renew);
	}

	public void publishNotice() {
		// The user is read before any validation, so getUser must return non-null even when a
		// check below fails.
		Long accountid = UserDataManager.getInstance().getUser().account_id;
		String oldp = oldpwd.getText().toString();
		String newp = newpwd.getText().toString();
		String confirmp = confirmpwd.getText().toString();
		// Checks stop at the first failure: all three fields filled, new and confirm equal, then a
		// new password length of 6 to 20 inclusive. The old password gets no length check.
		if (oldp.equals("")) {
			Toast.makeText(ActivityModifyPwdActivity.this, R.string.pwd_null, 0).show();
		} else if (newp.equals("")) {
			Toast.makeText(ActivityModifyPwdActivity.this, R.string.pwd_null, 0).show();
		} else if (confirmp.equals("")) {
			Toast.makeText(ActivityModifyPwdActivity.this, R.string.pwd_null, 0).show();
		} else if (!newp.equals(confirmp)) {
			Toast.makeText(ActivityModifyPwdActivity.this, R.string.pwd_not_equal_n, 0).show();
		} else if (newp.length() < 6) {
			Toast.makeText(ActivityModifyPwdActivity.this, "新密码过短！", 0).show();
		} else if (newp.length() > 20) {
			Toast.makeText(ActivityModifyPwdActivity.this, "新密码过长！", 0).show();
		} else {
			String[] key = { "account_id", "old_password", "new_password", "app_type" };
			// Both passwords go through MD5Utils.compile, and the count 4 given to buildPostParams
			// matches the four keys.
			Object[] value = { accountid, MD5Utils.compile(oldp), MD5Utils.compile(newp),
					UserDataManager.getInstance().getAppType() };
			String params = Util.buildPostParams(4, key, value);
			new HttpRequest(handler, Macro.chPasswordUrl, PUBLISH).postRequest(params);
		}
	}

	public void parsePublishsonObject(JSONObject json) {
		if (json != null) {
			// A missing code defaults to 1 and so counts as failure. A null json shows nothing and
			// leaves the screen open.
			int code = json.optInt("code", 1);
			if (code == 0) {
				Toast.makeText(ActivityModifyPwdActivity.this, R.string.modify_pwd_success, 0).show();
				finish();
			} else {
				Toast.makeText(ActivityModifyPwdActivity.this, R.string.modify_pwd_error, 0).show();
			}
		}
	}

	/**
	 * The weak reference lets a reply that arrives after the activity is collected be dropped.
	 */
	private static class EventHandler extends Handler {
		private final WeakReference<ActivityModifyPwdActivity> mActivity;

		public EventHandler(ActivityModifyPwdActivity activity) {
			mActivity = new WeakReference<ActivityModifyPwdActivity>(activity);
		}

		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			ActivityModifyPwdActivity activity = mActivity.get();
			if (activity != null) {
				switch (msg.what) {
				// request finished
				case 272:
					JSONObject root = (JSONObject) msg.obj;
					// Replies carrying any other id are ignored.
					if (msg.arg1 == activity.PUBLISH) {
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
