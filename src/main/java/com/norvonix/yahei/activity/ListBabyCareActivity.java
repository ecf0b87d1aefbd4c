/*
 * Lists share items of type 3 in a pull-to-refresh XListView and opens a tapped item's contentUrl
 * in ActivityViewWebActivity. onCreate empties the cached share list, shows the progress overlay
 * and requests the latest type-3 items. Pull-down and scroll-up request newer or older ones
 * through the same handler. EventHandler parses each 1020 reply for type 3, then on every message
 * hides the overlay, redraws the adapter and stops both list indicators.
 */
package com.norvonix.yahei.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.norvonix.yahei.R;
import com.norvonix.yahei.adapter.ShareInfoAdapter;
import com.norvonix.yahei.business.BusinessParseResponseData;
import com.norvonix.yahei.business.BusinessRequest;
import com.norvonix.yahei.manager.UserDataManager;
import com.norvonix.yahei.model.ShareInfoItem;
import com.norvonix.yahei.view.XListView;

import java.lang.ref.WeakReference;

import org.json.JSONObject;

public class ListBabyCareActivity extends BasicActivity implements
		XListView.IXListViewListener {
	private ShareInfoAdapter adapter = null;
	private XListView listView = null;
	private RelativeLayout layoutProgress = null;
	private EventHandler handler = null;
	Button public_head_in;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.list_baby_care);

		handler = new EventHandler(this);

		super.initLayout(true, "育儿天地", false, false, "切换宝宝");// 初始化标题文字
		// 初始化动态信息
		initDynamicData();
		layoutProgress = (RelativeLayout) findViewById(R.id.layout_progress);
		// 开始显示界面
		showObtaining();
		// Pages through the list that BusinessRequest takes its tagid from, holding this type only.
		UserDataManager.getInstance().getDynamicContainer().clearShareInfo();
		BusinessRequest.getInstance().requestLatestShareInfo(handler, 3);
	}

	private void showObtaining() {
		layoutProgress.setVisibility(View.VISIBLE);
	}

	private void dismissObtaining() {
		layoutProgress.setVisibility(View.GONE);
	}

	// 初始化动态信息
	public void initDynamicData() {
		listView = (XListView) findViewById(R.id.advise_list);
		// 3 is the same share type given to every request and to the parser in this screen.
		adapter = new ShareInfoAdapter(this, 3);
		listView.setAdapter(adapter);
		listView.setPullLoadEnable(true);
		listView.setXListViewListener(this);
		listView.setItemsCanFocus(false);
		// 点击某行
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Row positions run one ahead of adapter indices, hence position - 1.
				ShareInfoItem item = (ShareInfoItem) (adapter
						.getItem(position - 1));
				Intent intent = new Intent();
				// Type 2 and type 3 items get a page title; any other type opens the page with no
				// title extra.
				if (item.type == 2) {
					intent.putExtra("title", "教师天地");
				} else if (item.type == 3) {
					intent.putExtra("title", "育儿天地");
				}
				intent.putExtra("url", item.contentUrl);
				intent.setClass(ListBabyCareActivity.this,
						ActivityViewWebActivity.class);
				ListBabyCareActivity.this.startActivity(intent);
			}
		});
	}

	@Override
	public void onRefresh() {
		// XListView calls this on pull-down; the handler stops the indicator when the reply or an
		// error comes back.
		BusinessRequest.getInstance().requestLatestShareInfo(handler, 3);
	}

	private void stopRefresh() {
		listView.stopRefresh();
	}

	@Override
	public void onLoadMore() {
		// Called on scroll to the bottom; older type-3 items come back through the same 1020 reply
		// path.
		BusinessRequest.getInstance().requestOldShareInfo(handler, 3);
	}

	private void stopLoadMore() {
		listView.stopLoadMore();
	}

	/**
	 * Holds the activity weakly, so a reply that arrives after the activity has been collected is
	 * dropped.
	 */
	private class EventHandler extends Handler {
		private final WeakReference<ListBabyCareActivity> mActivity;

		public EventHandler(ListBabyCareActivity activity) {
			mActivity = new WeakReference<ListBabyCareActivity>(activity);
		}
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			ListBabyCareActivity activity = mActivity.get();
			if (activity != null) {
				int state = msg.what;
				activity.dismissObtaining();
				switch (state) {
				case 272:
					JSONObject jsonObject = (JSONObject) (msg.obj);
					// 1020 is the share-list reply; the parser is told type 3 to match the list
					// being shown.
					if (msg.arg1 == 1020) {
						BusinessParseResponseData
								.getInstance()
								.parseShareJsonObject(
										jsonObject,
										3);
					}
					break;
				case 259:
					// 网络错误
					stopRefresh();
					Toast.makeText(activity, R.string.net_error,
							Toast.LENGTH_SHORT).show();
					break;
				default:
					break;
				}
				// Redraws and stops both indicators after every message, including network errors
				// and unknown kinds.
				adapter.notifyDataSetChanged();
				stopRefresh();
				stopLoadMore();
			}
		}
	}
}
