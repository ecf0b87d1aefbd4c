/*
 * Gives AppCompatActivity screens the same base behaviour as BasicActivity. It keeps a numeric
 * lifecycle stage in status and registers with AppManager through addAppCompatActivity, while
 * onDestroy removes it with delActivity. It sets Macro.topAct on resume, fills the shared title
 * bar, ends the RxJava subscription on stop and destroy, and forces default configuration onto its
 * resources. A restore from state saved here calls killAppStoreProcess.
 */
package com.norvonix.yahei.activity;

import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.norvonix.yahei.R;
import com.norvonix.yahei.common.util.LogTrace;
import com.norvonix.yahei.common.util.Macro;
import com.norvonix.yahei.manager.AppManager;
import com.norvonix.yahei.manager.InitManager;

import org.json.JSONObject;

import rx.Subscription;

public class BasicAppCompatActivity extends AppCompatActivity {

	// lifecycle stage: 1 created, 2 started, 3 restarted, 4 resumed, 5 paused, 6 stopped, 7 destroyed
	protected int status = 1;

	public int getStatus() {
		return status;
	}

	protected TextView head_title = null;
	private ImageView head_back = null;
	private TextView head_in = null;
	protected RelativeLayout titleBack;

	/**
	 * Subclasses store their active subscription here; unsubscribe ends it in onStop and
	 * onDestroy.
	 */
	protected Subscription subscription;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must run before any content is set; subclasses such as BabyRecordActivity call
		// setContentView after super.onCreate.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		status = 1;
		AppManager.getInstance().addAppCompatActivity(this);
	}

	/**
	 * State saved by onSaveInstanceState always carries killtag true, so restoring it reaches
	 * killAppStoreProcess before super runs. A state without the nested bundle goes straight to
	 * super.
	 */
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		if (savedInstanceState != null) {
			LogTrace.trace("onRestoreInstanceState is not null", 1);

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

	protected void onSaveInstanceState(Bundle outState) {
		if (outState != null) {
			// Nested under killBundle and read back in onRestoreInstanceState.
			Bundle bundle = new Bundle();
			bundle.putBoolean("killtag", true);
			outState.putBundle("killBundle", bundle);
		}

		super.onSaveInstanceState(outState);
	}

	@Override
	protected void onPause() {
		status = 5;
		super.onPause();
	}

	@Override
	protected void onRestart() {
		status = 3;
		super.onRestart();
	}

	@Override
	protected void onStart() {
		status = 2;
		super.onStart();
	}

	@Override
	protected void onStop() {
		status = 6;
		unsubscribe();
		super.onStop();
	}

	@Override
	protected void onResume() {
		status = 4;
		Macro.topAct = this;

		// System parameters are set up on resume only while either dimension is still 0.
		if (Macro.width == 0 || Macro.height == 0) {
			InitManager.getInstance().initSysParams(this);

		}

		super.onResume();
	}

	@Override
	protected void onDestroy() {
		status = 7;
		unsubscribe();
		AppManager.getInstance().delActivity(this);
		super.onDestroy();

	}

	@Override
	public void onLowMemory() {
		super.onLowMemory();
		AppManager.getInstance().onLowMemory();
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);

		// Recomputed on every configuration change, whatever the current values are.
		InitManager.getInstance().initSysParams(this);

	}

	/**
	 * Empty hook taking a JSON result and a request id, for subclasses to override.
	 */
	public void onResultOk(JSONObject dataObj, int reqId) {

	}

	/**
	 * The current layout must contain public_head_title, public_head_back and public_head_in, or
	 * the calls throw on null. showmenu is never read. leftshow false hides the back view.
	 * rightshow false hides the right text; otherwise that text shows rightName.
	 */
	public void initLayout(boolean showmenu, String title, boolean leftshow,
			boolean rightshow, String rightName) {
		head_title = (TextView) findViewById(R.id.public_head_title);
		head_title.setText(title);
		if (!leftshow) {
			head_back = (ImageView) findViewById(R.id.public_head_back);
			head_back.setVisibility(View.GONE);

		} else {
			head_back = (ImageView) findViewById(R.id.public_head_back);
		}

		if (rightshow) {
			head_in = (TextView) findViewById(R.id.public_head_in);
			head_in.setText(rightName);

		} else {
			head_in = (TextView) findViewById(R.id.public_head_in);
			head_in.setVisibility(View.GONE);

		}

	}

	/**
	 * Each call overwrites the resource configuration with Configuration defaults, such as a font
	 * scale of 1, before returning it. As a result, system font size settings do not change text
	 * sizes.
	 */
	@Override
	public Resources getResources() {
		Resources res = super.getResources();
		Configuration config = new Configuration();
		config.setToDefaults();
		res.updateConfiguration(config, res.getDisplayMetrics());
		return res;
	}


	/**
	 * 取消事件订阅，防止内存外泄露
	 */
	protected void unsubscribe() {
		if (subscription != null && !subscription.isUnsubscribed()) {
			subscription.unsubscribe();
		}
	}
}
