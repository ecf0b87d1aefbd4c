/*
 * Feedback form that posts the typed text with the current user's account id to the feedback URL,
 * tagged with request id PUBLISH. The reply comes back through EventHandler as message 272. A
 * reply with code 0 shows a success toast and closes the screen. Any other code shows the
 * network-error toast, and a null reply does nothing.
 */
package com.norvonix.yahei.activity;

import android.os.Bundle;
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
import com.norvonix.yahei.manager.UserDataManager;

import java.lang.ref.WeakReference;

import org.json.JSONObject;

public class DetailSettingFeedActivity extends BasicAppCompatActivity {
	private ImageView mBtnBack;
	private Button mBtnPublish;

	private TextView contentview;

	/**
	 * Request id sent with the POST and compared with msg.arg1 to recognise the reply.
	 */
	private int PUBLISH = 1;
	private EventHandler handler = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		handler = new EventHandler(this);
		setContentView(R.layout.new_feed);
		this.initView();
	}

	public void initView() {

		super.initLayout(false, "意见反馈", true, false, "提交");

		this.mBtnBack = (ImageView) this.findViewById(R.id.public_head_back);
		mBtnBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		mBtnPublish = (Button) this.findViewById(R.id.submit);
		mBtnPublish.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				publishNotice();
			}
		});

		contentview = (TextView) this.findViewById(R.id.feed_content_value);

	}

	public void publishNotice() {
		Long accountid = UserDataManager.getInstance().getUser().account_id;
		String content = contentview.getText().toString();

		// Only an exactly empty string is rejected; text made only of spaces is still sent.
		if (content.equals("")) {
			Toast.makeText(this, R.string.content_null, Toast.LENGTH_SHORT).show();
		} else {
			String[] key = { "content", "account_id" };
			Object[] value = { content, accountid };
			String params = Util.buildPostParams(2, key, value);
			HttpRequest sRequest = new HttpRequest(handler, Macro.feedBackUrl, PUBLISH);
			sRequest.postRequest(params);
		}
	}

	public void parsePublishsonObject(JSONObject json) {

		if (json != null) {
			// The default of 1 makes a reply without "code" count as a failure.
			int code = json.optInt("code", 1);
			if (code == 0) {
				Toast.makeText(this, R.string.feed_success, Toast.LENGTH_SHORT).show();
				this.finish();

			}
			else {
				Toast.makeText(this, R.string.net_error, Toast.LENGTH_SHORT).show();
			}
		}

	}



	/**
	 * A static class with a weak reference so queued replies do not keep the activity alive.
	 * Replies after it is collected are dropped.
	 */
	private static class EventHandler extends Handler {
		private final WeakReference<DetailSettingFeedActivity> mActivity;

		public EventHandler(DetailSettingFeedActivity activity) {
			mActivity = new WeakReference<DetailSettingFeedActivity>(activity);
		}

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			DetailSettingFeedActivity activity = mActivity.get();
			if (activity != null) {
				int what = msg.what;
				switch (what) {

				// network error
				case 259:
					Toast.makeText(activity, R.string.net_error, Toast.LENGTH_SHORT).show();
					break;

				// request response
				case 272:
					JSONObject json = (JSONObject) msg.obj;
					if (msg.arg1 == activity.PUBLISH) {
						activity.parsePublishsonObject(json);
					}
					break;
				}
			}
		}
	}
}
