/*
 * Lists teachers and reuses a list cached in UserDataManager between visits. onCreate reads the
 * role and page extras and builds the views and the EventHandler in initView. It then either sends
 * a request or just hides the overlay. A 272 reply tagged 1014 or 1016 is parsed into the cached
 * list, and the static teacherListRole records which role filled it. fetchProfile then asks the
 * TIM friendship manager for those teachers' IM profiles and stores the id, nickname and face URL
 * in UserDataManager. When Macro.getCurrentAppRole() returns 1, rows open
 * DetailTeacherInfoActivity.
 */
package com.norvonix.yahei.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.norvonix.yahei.R;
import com.norvonix.yahei.adapter.TeachersAdapter;
import com.norvonix.yahei.business.BusinessParseResponseData;
import com.norvonix.yahei.business.BusinessRequest;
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

/**
 * Shows the teachers of the school (role 1014) or of the current class (role 1016). When the
 * cached list in UserDataManager is not empty and was fetched for the same role, it is shown
 * without a new request.
 */
public class ListConnetctTeacherActivity extends
		BasicAppCompatActivity {
	

	private String TAG = "ListConnetctTeacherActivity";

	
	private ListView listView = null;
	private TeachersAdapter teacheradapter;
	private RelativeLayout layoutProgress = null;
	private EventHandler handler = null;

	private List<TeacherItem> teacherlist;
	/**
	 * The list is reused across calls and emptied at the start of each fetchProfile, so it only
	 * ever holds the ids of the latest request.
	 */
	private List<String> UserIdList = new ArrayList<String>();

	private ImageView mBtnBack;
	/**
	 * The page extra may be null; the "manage".equals(page) form sends that case to the else
	 * branch instead of throwing.
	 */
	private String page = "";

	int role;

	// Role whose teachers the shared cached list currently holds.
	private static int teacherListRole = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.list_connect);
		// role is assigned before initView because initView builds TeachersAdapter from this
		// field, not from its parameter.
		role = this.getIntent().getIntExtra("role", 0);
		page = getIntent().getStringExtra("page");
		
		initView(role);

		// With a non-empty cache of the same role no request is sent; the progress bar is only hidden.
		if (UserDataManager.getInstance().getTeacherListData().size() == 0
				|| teacherListRole != role) {

			// Example: a visit with role 1014 fills the list and sets teacherListRole to 1014. A
			// later visit with role 1016 sees 1016 != 1014, clears the list and reloads, while
			// another 1014 visit reuses the list.
			UserDataManager.getInstance().getTeacherListData().clear();
			teacheradapter.notifyDataSetChanged();
			// The overlay is looked up in both branches because showObtaining, dismissObtaining
			// and EventHandler all dereference it.
			layoutProgress = (RelativeLayout) findViewById(R.id.layout_progress);
			showObtaining();
			if (role == 1014) {
				getTeachersInfoBySchool();
			} else if (role == 1016) {
				// The class request goes through BusinessRequest with the same handler, which
				// treats a 272 reply tagged 1016 the same way as one tagged 1014.
				BusinessRequest.getInstance().getTeachersInfoByClass(handler);
			}

		} else {
			layoutProgress = (RelativeLayout) findViewById(R.id.layout_progress);
			dismissObtaining();
		}
	}

	/**
	 * Collects each teacher's im_id in list order and asks for all the profiles in one call. The
	 * result comes back through the callback, not as a return value, so the stored profile list
	 * changes only when onSuccess runs.
	 */
	private void fetchProfile(List<TeacherItem> teacherList) {
		UserIdList.clear();
		for (TeacherItem teacherItem : teacherList) {
			String id = teacherItem.getIm_id();
			UserIdList.add(id);
		}
		TIMFriendshipManager.getInstance().getUsersProfile(UserIdList,
				new TIMValueCallBack<List<TIMUserProfile>>() {
					// On failure only a log line is written, and the stored IM profile list keeps
					// its previous contents.
					@Override
					public void onError(int code, String desc) {
						// 错误码code和错误描述desc，可用于定位请求失败原因
						L.e(TAG, "getUsersProfile failed: " + code + " desc: " + desc);
					}

					@Override
					public void onSuccess(List<TIMUserProfile> result) {
						// The stored list is cleared and rebuilt with one UserInfo per returned
						// profile, in result order, and then set back on UserDataManager.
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
							userInfo.setId(identifier);
							userInfo.setFaceUrl(face);
							userInfo.setNickName(name);
							imUserInfoList.add(userInfo);

						}
						UserDataManager.getInstance().setImUserInfoList(
								imUserInfoList);

					}
				});

	}

	private void showObtaining() {
		layoutProgress.setVisibility(View.VISIBLE);

	}

	private void dismissObtaining() {
		layoutProgress.setVisibility(View.GONE);

	}

	private void getTeachersInfoBySchool() {

		// The school id is read from UserDataManager; the tag 1014 is the arg1 value EventHandler
		// parses on this path.
		new HttpRequest(handler, Macro.schoolTeachersUrl + "?school_id="
				+ UserDataManager.getInstance().getSchool().school_id, 1014)
				.getRequest();
	}

	public void initView(int type) {
		if (type == 1014) {
			// With app role 1, the page "manage" changes only the title and the fourth initLayout
			// argument. Both variants make the header text open ListTeacherReportActivity.
			if (Macro.getCurrentAppRole() == 1) {
				if("manage".equals(page)){
					super.initLayout(false, "员工管理", true,true, "人员统计");
				}else {
					super.initLayout(false, "园内通讯", true, false, "人员统计");
				}
				TextView school_detail = (TextView) findViewById(R.id.public_head_in);
				school_detail.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						Intent intent=new Intent();
						// FLAG_ACTIVITY_SINGLE_TOP reuses the report screen if it is already on
						// top of the stack, instead of stacking a second copy.
						intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
						intent.setClass(ListConnetctTeacherActivity.this, ListTeacherReportActivity.class);
						ListConnetctTeacherActivity.this.startActivity(intent);
					}
				});
			} else {
				super.initLayout(false, "园内通讯", true, false, "切换班级");
			}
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

		handler = new EventHandler(this);
		listView = (ListView) findViewById(R.id.teacher_xlist);
		teacheradapter = new TeachersAdapter(this, role);
		teacheradapter.setTxtColor(Color.BLACK);
		listView.setAdapter(teacheradapter);
		
		// Rows open the detail screen only for app role 1; the tapped TeacherItem is passed
		// serialized under "item".
		if (Macro.getCurrentAppRole() == 1) {
			listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {

					TeacherItem item = (TeacherItem) teacheradapter.getItem(position);
					Intent intent = new Intent();
					Bundle bundle = new Bundle();
					bundle.putSerializable("item", item);
					intent.putExtras(bundle);
					intent.setClass(ListConnetctTeacherActivity.this,
							DetailTeacherInfoActivity.class);
					intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
					startActivity(intent);

				}

			});
		}
	}

	private void parseTeachersConnectTeacherJsonObject(JSONObject jsonData) {

		
		// The list is not cleared here, because onCreate already emptied it before sending the
		// request.
		teacherlist = UserDataManager.getInstance().getTeacherListData();
		BusinessParseResponseData.getInstance()
				.parseTeacherlistJsonObject(jsonData, teacherlist);
		// teacherListRole is set only after a parse. A 259 failure leaves the list empty, so the
		// size check in onCreate still forces a reload on the next visit.
		teacherListRole = role;
		teacheradapter.notifyDataSetChanged();
		// Profiles are fetched after the adapter refresh, using the same list that was just
		// filled.
		fetchProfile(teacherlist);

	}

	// 使用 static 内部类
	private static class EventHandler extends Handler {
		// 持有外部类的弱引用
		private final WeakReference<ListConnetctTeacherActivity> mActivity;

		public EventHandler(ListConnetctTeacherActivity activity) {
			mActivity = new WeakReference<ListConnetctTeacherActivity>(activity);
		}

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			ListConnetctTeacherActivity activity = mActivity.get();
			if (activity == null) {
				return;
			}

			int what = msg.what;

			// The overlay is hidden for every message code, so a failed request also ends the
			// wait.
			activity.dismissObtaining();

			switch (what) {

			case 259:
				Toast.makeText(activity, R.string.net_error, Toast.LENGTH_SHORT)
						.show();
				break;
			case 272:
				JSONObject result = (JSONObject) msg.obj;
				int method = msg.arg1;
				// Both tags lead to the same parse; a 272 reply with any other arg1 is ignored.
				if (method == 1014) {

					activity.parseTeachersConnectTeacherJsonObject(result);

				} else if (method == 1016) {

					activity.parseTeachersConnectTeacherJsonObject(result);

				}

				break;
			}
		}
	}

}
