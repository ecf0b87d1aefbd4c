/*
 * Shows notices in a pull-to-refresh XListView and lets a notice's publisher delete it. onCreate
 * builds the title bar and list, shows the progress overlay and requests the latest notices.
 * Pull-down, scroll-up and a RESULT_OK from the publish screen request latest or older notices.
 * Every reply, including the delete reply started in deleteItem, reaches the static EventHandler,
 * which parses notice data, redraws the adapter and stops both list indicators. delItem carries
 * the notice being deleted from the confirm dialog to that handler.
 */
package com.norvonix.yahei.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.norvonix.yahei.Constants;
import com.norvonix.yahei.R;
import com.norvonix.yahei.adapter.NoticeAdapter;
import com.norvonix.yahei.business.BusinessParseResponseData;
import com.norvonix.yahei.business.BusinessRequest;
import com.norvonix.yahei.common.http.HttpRequest;
import com.norvonix.yahei.common.util.Macro;
import com.norvonix.yahei.common.util.Util;
import com.norvonix.yahei.manager.UserDataManager;
import com.norvonix.yahei.model.DynamicItem;
import com.norvonix.yahei.model.User;
import com.norvonix.yahei.view.XListView;

import java.lang.ref.WeakReference;

import org.json.JSONObject;

public class ListAnnounceActivity extends BasicAppCompatActivity implements
		XListView.IXListViewListener {
	private NoticeAdapter adapter = null;
	private XListView listView = null;
	private RelativeLayout layoutProgress = null;
	/**
	 * Static, so one handler is shared by every instance of this screen; each onCreate replaces it
	 * with one bound to the newest activity, and every request here names it as the reply target.
	 */
	private static EventHandler handler = null;
	private TextView mBtnPublish;
	private ImageView mBtnBack;
	private DynamicItem delItem = null; // 正在删除的通知

	// 停止下拉刷新
	private void stopRefresh() {
		listView.stopRefresh();
	}

	// 停止上拉加载更多
	private void stopLoadMore() {
		listView.stopLoadMore();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.list_notice);
		handler = new EventHandler(this);
		int role = getIntent().getIntExtra("role", 0);
		// 初始化标题栏
		initView(role, getIntent());

		layoutProgress = (RelativeLayout) findViewById(R.id.layout_progress);
		// 初始状态需要进行请求拉取数据
		showObtaining();

		initDynamic();
		BusinessRequest.getInstance().requestLatestNotice(handler,
				Macro.getCurrentAppRole());
	}
	private void showObtaining() {
		layoutProgress.setVisibility(View.VISIBLE);
	}

	private void dismissObtaining() {
		layoutProgress.setVisibility(View.GONE);
	}
          // 初始化动态界面，主要包括列表的事件响应，长按的事件响应,滚动到底部显示更多等
	private void initDynamic() {
		listView = (XListView) findViewById(R.id.notice_dynamic_list);
		adapter = new NoticeAdapter(this);
		listView.setAdapter(adapter);
		listView.setPullLoadEnable(true);
		listView.setXListViewListener(this);
		listView.setItemsCanFocus(false);
		// 点击某行
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// XListView row positions run one ahead of adapter indices, so row 1 is adapter
				// item 0; the same shifted value is sent on as index.
				DynamicItem item = (DynamicItem) (adapter
						.getItem(position - 1));
				Intent intent = new Intent();
				Bundle mBundle = new Bundle();
				mBundle.putSerializable("item", item);
				mBundle.putSerializable("index", position - 1);
				intent.putExtras(mBundle);
				intent.setClass(ListAnnounceActivity.this,
						DetailAnnounceActivity.class);
				// If DetailAnnounceActivity is already on top of the task it is reused instead of
				// a second copy being stacked.
				intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
				ListAnnounceActivity.this.startActivity(intent);
			}
		});

		// 长按事件响应
		listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view,
					int position, long id) {
				DynamicItem item = (DynamicItem) (adapter
						.getItem(position - 1));
				User user = UserDataManager.getInstance().getUser();
				// Only the notice's publisher, matched by account id against the signed-in user,
				// gets the delete dialog; returning true consumes the long press either way, so no
				// item click follows it.
				if (item.publisher_id == user.account_id) {
					deleteItem(item);
				}
				return true;
			}
		});
	}
	public void deleteItem(final DynamicItem item) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage("删除该条记录?").setTitle("提示")
				.setPositiveButton("确认", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						// Stored because the reply handler reads delItem.message_id to drop the
						// local copy once the server confirms.
						delItem = item;
						String[] key = new String[] { "business_id",
								"business_type" };
						// business_id is the notice's message id; 10001 is both the business_type
						// and the code given to the request below, the same value the handler
						// checks in arg1 for the delete reply.
						Object[] value = new Object[] { item.message_id, 10001 };
						String params = Util.buildGetParams(2, key, value);
						HttpRequest request = new HttpRequest(handler,
								Macro.deleteBusiness + params, 10001);
						request.getRequest();
					}
				}).setNegativeButton("取消", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						dialog.cancel();
					}
				});
		// 显示AlertDialog
		builder.show();

	}

	// 初始化标题栏
	public void initView(int role, Intent intent) {
		// 老师和园长的身份需要显示额外的信息
		if (Macro.getCurrentAppRole() == 2) {
			// Roles 2 and 1 pass true as the fourth initLayout flag, every other role false; title
			// and button text are the same in all three branches.
			super.initLayout(false, "通知", true, true, "发布通知");// 初始化标题文字
		} else if (Macro.getCurrentAppRole() == 1) {
			super.initLayout(false, "通知", true, true, "发布通知");// 初始化标题文字
		} else {
			super.initLayout(false, "通知", true, false, "发布通知");// 初始化标题文字
		}
		mBtnBack = (ImageView) findViewById(R.id.public_head_back);
		mBtnBack.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Intent intent = new Intent();
				// Hands RESULT_OK with an empty intent back to whoever started this screen for a
				// result.
				ListAnnounceActivity.this.setResult(RESULT_OK, intent);
				ListAnnounceActivity.this.finish();
			}
		});
		mBtnPublish = (TextView) findViewById(R.id.public_head_in);
		mBtnPublish.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(ListAnnounceActivity.this,
						NewAnnounceActivity.class);
				// Request code 10008 is matched in onActivityResult, which reloads the latest
				// notices when the publish screen returns RESULT_OK.
				startActivityForResult(intent, 10008);
			}
		});
	}

	public void openDynamicDetail() {

	}

	// 刷新
	public void onRefresh() {
		// Called by XListView on pull-down; the handler stops the indicator once any reply or
		// error arrives.
		BusinessRequest.getInstance().requestLatestNotice(handler,
				Macro.getCurrentAppRole());
	}

	// 加载更多
	public void onLoadMore() {
		BusinessRequest.getInstance().requestOldNotice(handler,
				Macro.getCurrentAppRole());
	}

	/**
	 * Holds the activity only weakly, so a reply that arrives after the activity has been
	 * collected is dropped.
	 */
	private static class EventHandler extends Handler {
		private final WeakReference<ListAnnounceActivity> mActivity;

		public EventHandler(ListAnnounceActivity activity) {
			mActivity = new WeakReference<ListAnnounceActivity>(activity);
		}

		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			ListAnnounceActivity activity = mActivity.get();
			if (activity != null) {
				int state = msg.what;
				// Hides the progress overlay on every message, whatever its kind.
				activity.dismissObtaining();
				switch (state) {
				case 272:
					JSONObject jsonObject = (JSONObject) (msg.obj);
					// Notice data is parsed only for arg1 3; every 272 message still stops the
					// list indicators below.
					if (msg.arg1 == 3) {
						BusinessParseResponseData.getInstance()
								.parseNoticeJsonObject(jsonObject, false);
						activity.adapter.notifyDataSetChanged();
					}
					// arg1 10001 is the delete reply: the local copy is removed only when the
					// server deleted the notice.
					if (msg.arg1 == 10001 && jsonObject.optInt("code", -1) == Constants.JSON_CODE_SUCCESS) {
						// Removal is by the message id held in delItem, so it relies on delItem
						// still naming the notice confirmed in the dialog.
						UserDataManager.getInstance().getDynamicContainer()
								.delDynamicItem(activity.delItem.message_id, 3);
						activity.adapter.notifyDataSetChanged();
					}
					break;
				case 259:
					// 网络错误
					activity.stopRefresh();
					Toast.makeText(activity, R.string.net_error,
							Toast.LENGTH_SHORT).show();
					break;
				default:
					break;
				}
				// Runs for every message kind so neither indicator keeps spinning after a reply,
				// an error or an unknown what.
				activity.stopRefresh();
				activity.stopLoadMore();
			}
		}
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == RESULT_OK) { 
			if(requestCode == 10008){
				
				BusinessRequest.getInstance().requestLatestNotice(handler, Macro.getCurrentAppRole());
			}
		}
	}
}
