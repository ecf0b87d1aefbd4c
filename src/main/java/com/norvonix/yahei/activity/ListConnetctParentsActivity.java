/*
 * Shows the parents of the class currently selected in UserDataManager. The role extra from the
 * starting intent chooses the header title in initView, and only role 1015 loads anything.
 * initView creates the EventHandler before onCreate sends the class request, so the request can be
 * given that handler. For every message, the handler hides the progress overlay. It shows a toast
 * on 259, and on a 272 reply tagged 1015 it refills the guardian list held by UserDataManager and
 * refreshes the adapter.
 */
package com.norvonix.yahei.activity;

import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.norvonix.yahei.R;
import com.norvonix.yahei.adapter.ConnectParentsAdapter;
import com.norvonix.yahei.business.BusinessParseResponseData;
import com.norvonix.yahei.common.http.HttpRequest;
import com.norvonix.yahei.common.util.L;
import com.norvonix.yahei.common.util.Macro;
import com.norvonix.yahei.manager.UserDataManager;
import com.norvonix.yahei.model.TeacherItem;
import com.norvonix.yahei.model.immodel.UserInfo;
import com.tencent.TIMFriendshipManager;
import com.tencent.TIMUserProfile;
import com.tencent.TIMValueCallBack;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONObject;

public class ListConnetctParentsActivity extends
		BasicAppCompatActivity {
	private String TAG = "ListConnetctParentsActivity";
	private ListView listView = null;
	private ConnectParentsAdapter parentsdapter;
	private EventHandler handler = null;
	private RelativeLayout layoutProgress = null;

	private List<String> UserIdList = new ArrayList<String>();
	private List<TeacherItem> teacherlist;

	int role;
	private ImageView mBtnBack;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.list_connect);
		
		// A missing extra yields 0, which matches none of the titles in initView and sends no
		// request below.
		role = this.getIntent().getIntExtra("role", 0);
		
		initView(role);

		// The overlay must be found before showObtaining, and before EventHandler calls
		// dismissObtaining on a reply.
		layoutProgress = (RelativeLayout) findViewById(R.id.layout_progress);
		showObtaining();
		// Only role 1015 sends a request here; roles 1014 and 1016 get a title from initView but
		// load nothing in this activity.
		if(role == 1015) {
			
		getParentsInfoByClass();
		} 
	}

	private void showObtaining() {
		layoutProgress.setVisibility(View.VISIBLE);

	}

	private void dismissObtaining() {
		layoutProgress.setVisibility(View.GONE);

	}

	private void getParentsInfoByClass() {
		// The class id is read from UserDataManager when the request is built. The tag 1015 is the
		// arg1 value EventHandler checks before it parses.
		new HttpRequest(handler, Macro.classParentsUrl + "?class_id="
				+ UserDataManager.getInstance().getClassiterm().class_id, 1015)
				.getRequest();
	}

	public void initView(int type) {
		// A type other than 1014, 1016 or 1015 skips initLayout entirely.
		if (type == 1014) {
			super.initLayout(false, "园区通讯", true, false, "切换班级");
		} else if (type == 1016) {
			super.initLayout(false, "联系老师", true, false, "切换班级");
		} else if (type == 1015) {
			super.initLayout(false, "联系家长", true, false, "切换班级");
		}

		mBtnBack = (ImageView) findViewById(R.id.public_head_back);

		mBtnBack.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				finish();
			}
		});

		// The handler must exist before getParentsInfoByClass runs, since the request receives
		// this reference when it is constructed.
		handler = new EventHandler(this);
		listView = (ListView) findViewById(R.id.teacher_xlist);

		parentsdapter = new ConnectParentsAdapter(this);
		parentsdapter.setTxtColor(Color.BLACK);
		listView.setAdapter(parentsdapter);
	}

	public void takePhone(View v) {
		// ACTION_CALL places the call directly, without opening the dialer, and needs the
		// CALL_PHONE permission. The number is fixed in the tel URI rather than taken from a list
		// row.
		Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:"
				+ "12300000000"));
		// 单独新建一个task
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		startActivity(intent);
	}

	private void fetchProfile(List<TeacherItem> teacherList) {
		UserIdList.clear();
		for (TeacherItem teacherItem : teacherList) {
			String id = teacherItem.getIm_id();
			UserIdList.add(id);
		}
		TIMFriendshipManager.getInstance().getUsersProfile(UserIdList,
				new TIMValueCallBack<List<TIMUserProfile>>() {
					@Override
					public void onError(int code, String desc) {
						// 错误码code和错误描述desc，可用于定位请求失败原因
						L.e(TAG, "getUsersProfile failed: " + code + " desc: " + desc);
					}

					@Override
					public void onSuccess(List<TIMUserProfile> result) {
						List<UserInfo> imUserInfoList = UserDataManager
								.getInstance().getImUserInfoList();
						imUserInfoList.clear();
						L.d(TAG, "getUsersProfile onSuccess");
						Iterator<TIMUserProfile> listIterator = result
								.iterator();
						while (listIterator.hasNext()) {
							UserInfo userInfo = new UserInfo();
							TIMUserProfile res = listIterator.next();
							String face = res.getFaceUrl();
							String name = res.getNickName();
							String identifier = res.getIdentifier();
							userInfo.setFaceUrl(face);
							userInfo.setNickName(name);
							userInfo.setId(identifier);
							imUserInfoList.add(userInfo);

						}
						UserDataManager.getInstance().setImUserInfoList(
								imUserInfoList);

					}
				});

	}

	private void parseTeachersConnectTeacherJsonObject(JSONObject jsonData) {

		// The list comes from UserDataManager and is cleared first, so the parser's output does
		// not append to entries from an earlier load.
		teacherlist = UserDataManager.getInstance().getGuardianListData();
		teacherlist.clear();

		BusinessParseResponseData.getInstance()
				.parseGuardianlistJsonObject(jsonData, teacherlist);
		
		// The adapter is notified only after parsing has finished filling the list.
		parentsdapter.notifyDataSetChanged();
	}

	// 使用 static 内部类
	private static class EventHandler extends Handler {
		// 持有外部类的弱引用
		private final WeakReference<ListConnetctParentsActivity> mActivity;

		public EventHandler(ListConnetctParentsActivity activity) {
			mActivity = new WeakReference<ListConnetctParentsActivity>(activity);
		}

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			ListConnetctParentsActivity activity = mActivity.get();
			// The activity is held weakly, so a late reply after it has been collected is ignored.
			if (activity == null) {
				return;
			}

			int what = msg.what;

			// The overlay is hidden for every message code, handled or not.
			activity.dismissObtaining();

			switch (what) {

			case 259:
				Toast.makeText(activity, R.string.net_error, Toast.LENGTH_SHORT)
						.show();
				break;
			case 272:
				JSONObject result = (JSONObject) msg.obj;

				int method = msg.arg1;

				// Only replies tagged 1015 are parsed; any other arg1 on a 272 message only ends
				// the wait.
				if (method == 1015) {

					activity.parseTeachersConnectTeacherJsonObject(result);
				}

				break;
			}
		}
	}

}
