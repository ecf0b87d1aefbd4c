/*
 * Loads the parents registered under the current school and shows them in a list. onCreate builds
 * the views and the EventHandler in initView, shows the progress overlay, then sends a GET request
 * tagged 1015 whose reply is delivered to EventHandler. For every message, the handler hides the
 * overlay. It shows a toast on 259, and on 272 with arg1 1015 it refills the guardian list from
 * UserDataManager and refreshes the adapter.
 */
package com.norvonix.yahei.activity;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.norvonix.yahei.BbcApplication;
import com.norvonix.yahei.R;
import com.norvonix.yahei.adapter.ConnectParentsAdapter;
import com.norvonix.yahei.business.BusinessParseResponseData;
import com.norvonix.yahei.common.http.HttpRequest;
import com.norvonix.yahei.common.util.Macro;
import com.norvonix.yahei.manager.UserDataManager;
import com.norvonix.yahei.model.TeacherItem;

import java.lang.ref.WeakReference;
import java.util.List;

import org.json.JSONObject;

public class ListConnetctLeftParentsActivity extends
		BasicAppCompatActivity {

	private Context mContext = null;
	private ListView listView = null;
	private ConnectParentsAdapter parentsdapter;
	private EventHandler handler = null;
	private RelativeLayout layoutProgress = null;

	private List<TeacherItem> teacherlist;

	int role;
	private ImageView mBtnBack;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.list_connect);

		mContext = BbcApplication.context;

		// initView must run before the request is sent, because it creates the handler that is
		// passed to HttpRequest.
		initView();

		// The overlay is looked up before showObtaining and before any reply can reach
		// EventHandler, since both dereference it.
		layoutProgress = (RelativeLayout) findViewById(R.id.layout_progress);
		showObtaining();
		getParentsInfoBySchool();

	}

	private void showObtaining() {
		layoutProgress.setVisibility(View.VISIBLE);

	}

	private void dismissObtaining() {
		layoutProgress.setVisibility(View.GONE);

	}

	private void getParentsInfoBySchool() {

		// The school id comes from UserDataManager's current school. The tag 1015 is the value
		// EventHandler compares with msg.arg1 before it parses a reply.
		new HttpRequest(handler, Macro.parentLeftUrl + "?school_id="
				+ UserDataManager.getInstance().getSchool().school_id, 1015)
				.getRequest();

	}

	public void initView() {
		super.initLayout(false, "联系家长", true, false, "切换班级");

		mBtnBack = (ImageView) findViewById(R.id.public_head_back);

		mBtnBack.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				finish();
			}
		});

		handler = new EventHandler(this);
		listView = (ListView) findViewById(R.id.teacher_xlist);

		parentsdapter = new ConnectParentsAdapter(this);
		parentsdapter.setTxtColor(Color.BLACK);
		listView.setAdapter(parentsdapter);
	}

	public void sendMessage(View v) {

	}

	private void parseTeachersConnectTeacherJsonObject(JSONObject jsonData) {

		// The list is cleared before parsing, so the parser's entries are not mixed with entries
		// left over from an earlier load.
		teacherlist = UserDataManager.getInstance().getGuardianListData();
		teacherlist.clear();

		BusinessParseResponseData.getInstance().parseGuardianlistJsonObject(
				jsonData, teacherlist);

		parentsdapter.notifyDataSetChanged();
	}

	// 使用 static 内部类
	private static class EventHandler extends Handler {
		// 持有外部类的弱引用
		private final WeakReference<ListConnetctLeftParentsActivity> mActivity;

		public EventHandler(ListConnetctLeftParentsActivity activity) {
			mActivity = new WeakReference<ListConnetctLeftParentsActivity>(
					activity);
		}

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// The activity is held only weakly, so a reply that arrives after it has been
			// collected is dropped here.
			ListConnetctLeftParentsActivity activity = mActivity.get();
			if (activity == null) {
				return;
			}

			int what = msg.what;

			// The overlay is hidden for every message, including codes the switch below ignores.
			activity.dismissObtaining();

			switch (what) {

			case 259:
				Toast.makeText(activity, R.string.net_error, Toast.LENGTH_SHORT)
						.show();
				break;
			case 272:
				JSONObject result = (JSONObject) msg.obj;

				int method = msg.arg1;

				// Only replies tagged 1015 are parsed; a 272 message with any other arg1 just ends
				// the wait.
				if (method == 1015) {

					activity.parseTeachersConnectTeacherJsonObject(result);
				}

				break;
			}
		}
	}

}
