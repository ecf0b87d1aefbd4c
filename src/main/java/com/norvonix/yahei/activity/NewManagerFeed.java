/*
 * Lets the current user write a free-text message and post it with their account, school and
 * student ids. Tapping the submit button runs publish, which checks the text and sends one POST
 * through HttpRequest with this activity's EventHandler. The handler runs on the main thread and
 * routes publish replies to parsePublishsonObject, which shows a toast and closes the screen when
 * the server reports success.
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
import com.norvonix.yahei.model.School;
import com.norvonix.yahei.model.StudentItem;
import com.norvonix.yahei.model.User;

import java.lang.ref.WeakReference;

import org.json.JSONObject;

public class NewManagerFeed extends BasicAppCompatActivity {
	private ImageView mBtnBack;
	private Button mBtnPublish;
	/**
	 * Request tag given to HttpRequest; the handler only passes a response to
	 * parsePublishsonObject when msg.arg1 equals this value.
	 */
	private int PUBLISH = 1;
	private EventHandler handler = null;
	public final int TEACHER_TEACHERS = 4;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.new_manager_feed);
		handler = new EventHandler(this);
		// The result is set to OK before anything is sent, so the caller gets RESULT_OK even when
		// the user leaves with the back button without publishing.
		setResult(RESULT_OK);
		initView();
	}

	public void initView() {
		super.initLayout(false, "园长信箱", true, false, "确认");

		mBtnBack = (ImageView) findViewById(R.id.public_head_back);
		mBtnBack.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});

		mBtnPublish = (Button) findViewById(R.id.submit);
		mBtnPublish.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				publish();
			}
		});
	}

	private void publish() {
		TextView leave_message_value = (TextView) findViewById(R.id.leave_message_value);
		String content = leave_message_value.getText().toString();
		// Only a fully empty string is rejected; text made only of spaces is still posted.
		if (content.equals("")) {
			Toast.makeText(this, "请填写留言内容", Toast.LENGTH_SHORT).show();
		} else {
			User user = UserDataManager.getInstance().getUser();
			School school = UserDataManager.getInstance().getSchool();
			StudentItem student = UserDataManager.getInstance()
					.getStudentiterm();
			String[] key = { "parent_id", "school_id", "student_id", "content" };
			Object[] value = { user.account_id, school.school_id,
					student.student_id, content };
			// Four key/value pairs are built above, matching the count given to buildPostParams.
			String params = Util.buildPostParams(4, key, value);
			new HttpRequest(handler, Macro.feedLeaveMessage, PUBLISH)
					.postRequest(params);
		}
	}

	public void parsePublishsonObject(JSONObject json_object) {
		if (json_object != null) {
			// A missing code defaults to 1, so a reply without it counts as a failure; a null
			// reply shows no toast at all.
			int code = json_object.optInt("code", 1);
			if (code == 0) { // 1.服务器请求成功
				Toast.makeText(NewManagerFeed.this, R.string.submit_to_manager,
						Toast.LENGTH_SHORT).show();
				finish();
			} else {
				Toast.makeText(NewManagerFeed.this, R.string.net_error,
						Toast.LENGTH_SHORT).show();
			}
		}
	}

	/**
	 * Holds the activity weakly so a pending message does not keep a closed screen alive; if the
	 * activity is gone, the message is dropped.
	 */
	private static class EventHandler extends Handler {
		private final WeakReference<NewManagerFeed> mActivity;

		public EventHandler(NewManagerFeed activity) {
			mActivity = new WeakReference<NewManagerFeed>(activity);
		}

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			NewManagerFeed activity = mActivity.get();
			if (activity != null) {
				int id = msg.what;
				switch (id) {
				case 272: // network response received

					JSONObject json_object = (JSONObject) msg.obj;
					if (msg.arg1 == activity.PUBLISH) {
						activity.parsePublishsonObject(json_object);
					}
					break;
				case 259: // network error
					Toast.makeText(activity, R.string.net_error,
							Toast.LENGTH_SHORT).show();
					break;
				default:
					break;
				}
			}
		}
	}

}
