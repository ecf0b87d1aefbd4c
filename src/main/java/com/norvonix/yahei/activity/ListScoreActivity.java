/*
 * Shows a pull-to-refresh list of notices. The latest notices are requested from the server on
 * open, on pull-down and after a new notice is published, and pull-up first reads the next page
 * from the local database. The screen never hands data to the adapter itself: after each request
 * or local page load it only calls notifyDataSetChanged. Every handler message ends by running
 * initData and stopping both list indicators. A long press lets the notice's publisher delete it
 * after a confirmation, and delItem carries that notice to the reply so it can be removed locally.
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

import com.norvonix.yahei.BbcApplication;
import com.norvonix.yahei.Constants;
import com.norvonix.yahei.R;
import com.norvonix.yahei.adapter.NoticeAdapter;
import com.norvonix.yahei.business.BusinessGetDBData;
import com.norvonix.yahei.business.BusinessParseResponseData;
import com.norvonix.yahei.business.BusinessRequest;
import com.norvonix.yahei.common.http.HttpRequest;
import com.norvonix.yahei.common.util.Macro;
import com.norvonix.yahei.common.util.Util;
import com.norvonix.yahei.database.DataBaseHelper;
import com.norvonix.yahei.manager.UserDataManager;
import com.norvonix.yahei.model.DynamicItem;
import com.norvonix.yahei.model.User;
import com.norvonix.yahei.view.XListView;

import java.lang.ref.WeakReference;
import java.util.List;

import org.json.JSONObject;

public class ListScoreActivity extends BasicAppCompatActivity implements XListView.IXListViewListener {
	private NoticeAdapter adapter = null;
	private TextView mBtnPublish;
	/**
	 * Static, so each onCreate replaces the handler that requests post to.
	 */
	private static EventHandler handler = null;
	private RelativeLayout layoutProgress = null;
    private XListView listView = null;
	private ImageView mBtnBack;
	private DynamicItem delItem = null; // 正在删除的通知


	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.list_score);
		handler = new EventHandler(this);
        Intent intent = getIntent();
        // The role extra defaults to 0; the intent is kept so the back button can return it.
        int type = intent.getIntExtra("role",0);
        initView(type, intent);
		layoutProgress = (RelativeLayout) findViewById(R.id.layout_progress);
		showObtaining();
		initDynamic();
		// The first fetch; the progress overlay stays up until its reply or failure arrives.
		BusinessRequest.getInstance().requestLatestNotice(handler, Macro.getCurrentAppRole());
	}

	private void showObtaining() {
		layoutProgress.setVisibility(View.VISIBLE);
	}

	private void dismissObtaining() {
		layoutProgress.setVisibility(View.GONE);
	}

	private void initDynamic() {
		listView = (XListView) findViewById(R.id.notice_dynamic_list);
        adapter = new NoticeAdapter(this);
        listView.setAdapter(adapter);
        // Enables pull-up, which calls onLoadMore.
        listView.setPullLoadEnable(true);
        listView.setXListViewListener(this);
        listView.setItemsCanFocus(false);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The list's positions run one ahead of the adapter's, so position - 1 picks the
                // adapter item.
                DynamicItem item = (DynamicItem) adapter.getItem(position - 1);
                Intent intent = new Intent();
                Bundle bundle = new Bundle();
                bundle.putSerializable("item", item);
                // The adapter index is sent along with the notice itself.
                bundle.putSerializable("index", position - 1);
                intent.putExtras(bundle);
                intent.setClass(ListScoreActivity.this, DetailAnnounceActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                startActivity(intent);
            }
        });

		listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
				DynamicItem item = (DynamicItem) adapter.getItem(position - 1);
				User user = UserDataManager.getInstance().getUser();
				// Only the notice's publisher gets the delete dialog. Returning true consumes the
				// long press either way, so no item click follows it.
				if (item.publisher_id == user.account_id) {
					deleteItem(item);
				}
				return true;
			}
		});
	}

	public void deleteItem(final DynamicItem item) {
		new AlertDialog.Builder(this).setMessage("删除该条记录?").setTitle("提示").setPositiveButton("确认", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int id) {
				// The same 10001 is both the business type and the request tag.
				delItem = item;
				String[] key = new String[] { "business_id", "business_type" };
				Object[] value = new Object[] { item.message_id, 10001 };
				String params = Util.buildGetParams(2, key, value);
				HttpRequest request = new HttpRequest(handler, Macro.deleteBusiness + params, 10001);
				request.getRequest();
				// Only redraws here; the notice is removed locally when the reply arrives with the
				// success code.
				adapter.notifyDataSetChanged();
			}

		}).setNegativeButton("取消", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int id) {
				dialog.cancel();
			}
		}).show();
	}

	public void initView(final int role, final Intent intent) {
		super.initLayout(false, "红花列表", true, false, "发布通知");
		mBtnBack = (ImageView) findViewById(R.id.public_head_back);
		mBtnBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Returns RESULT_OK with the intent this screen was started with.
				setResult(RESULT_OK, intent);
				finish();
			}
		});
		mBtnPublish = (TextView) findViewById(R.id.public_head_in);
		mBtnPublish.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				Intent intent = new Intent();
				intent.setClass(ListScoreActivity.this, NewAnnounceActivity.class);
				// 10008 is matched in onActivityResult to refresh after a successful publish.
				startActivityForResult(intent, 10008);
			}
		});

	}
	public void initData() {
		// Loads the first local page only when the notice container counts zero notices; the
		// adapter is redrawn in both cases.
		if (UserDataManager.getInstance().getDynamicContainer().getTongzhiDataTotalCount() == 0) {
			BusinessGetDBData.getInstance().getNextPageNotice();// 查询本地首页数据
		}
        adapter.notifyDataSetChanged();
	}
    public void openDynamicDetail() {

    }
	/**
	 * 下拉刷新回调
	 */
	@Override
	public void onRefresh() {
		// The refresh indicator is stopped by the handler once the reply or failure arrives.
		BusinessRequest.getInstance().requestLatestNotice(handler, Macro.getCurrentAppRole());
	}

	private void stopRefresh() {
		listView.stopRefresh();
	}

	private void stopLoadMore() {
		listView.stopLoadMore();
	}

	@Override
	public void onLoadMore() {
		// Reads the next local page. With fewer than 5 items, older notices are requested from the
		// server and the indicator waits for that reply: 3 local items trigger a request, while 5
		// or more are shown at once.
		List<DynamicItem> items = BusinessGetDBData.getInstance().getNextPageNotice();
		if (items.size() < 5) {
			BusinessRequest.getInstance().requestOldNotice(handler, Macro.getCurrentAppRole());
		}else{
            adapter.notifyDataSetChanged();
            stopLoadMore();
        }
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only a successful return counts; 10008 is the publish screen started by the header
		// button.
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
				case 10008:
					BusinessRequest.getInstance().requestLatestNotice(handler, Macro.getCurrentAppRole());
					break;
			}
		}
	}

	private static class EventHandler extends Handler {
        private final WeakReference<ListScoreActivity> mActivity;
		public EventHandler(ListScoreActivity activity) {
			mActivity = new WeakReference<>(activity);
		}

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			ListScoreActivity activity = mActivity.get();
			if (activity != null) {
				int what = msg.what;
				activity.dismissObtaining();
				switch (what) {
					case 272:
						JSONObject responseJson = (JSONObject) msg.obj;
						switch (msg.arg1) {
							case 3:
								// Tag 3 is the notice list reply, parsed into shared data that
								// initData then redraws.
								BusinessParseResponseData.getInstance().parseNoticeJsonObject(responseJson, false);
								break;
							// Tag 10001 is the delete reply: the local copy and database row are
							// removed only when the server deleted the notice.
							case 10001:
								if (responseJson.optInt("code", -1) == Constants.JSON_CODE_SUCCESS) {
									UserDataManager.getInstance().getDynamicContainer().delDynamicItem(activity.delItem.message_id, 3);
									// The notice id is converted to int to delete its row from
									// table_notice.
									DataBaseHelper.getInstance(BbcApplication.context).delete("table_notice", "id", Integer.parseInt(String.valueOf(activity.delItem.message_id)));
								}
								break;
							default:
								break;
						}

						break;
					// A failure stops the pull-down indicator and shows an error; the common tail
					// below still runs.
					case 259:
						activity.stopRefresh();
						Toast.makeText(activity, R.string.net_error, Toast.LENGTH_SHORT).show();
						break;
					default:
						break;
				}
				// Runs after every message, success or failure, so neither list indicator is left
				// spinning.
				activity.initData();
				activity.stopRefresh();
				activity.stopLoadMore();
			}

		}
	}
}
