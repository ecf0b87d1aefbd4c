/*
 * Shows a pull-to-refresh list of shared posts for one space type, taken from the launching
 * intent's "type" extra. A value of 3 picks one set of header texts and any other value picks the
 * other. onCreate wires the list and shows the progress layout. It drops cached items of a
 * different type, then requests the latest page. Pull-down and pull-up ask BusinessRequest for
 * latest and older pages, and all replies go to the same EventHandler. Every reply hides the
 * progress, hands a 272 message with arg1 1020 to parseShareJsonObject, redraws the adapter and
 * ends both list animations.
 */
package com.norvonix.yahei.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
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

public class ListSpaceActivity extends BasicAppCompatActivity implements
		XListView.IXListViewListener {

	Button public_head_in;
	/**
	 * Space type from the intent. It is compared with the cached items' type and sent with every
	 * share request.
	 */
	private int type;
	private ShareInfoAdapter adapter = null;
	private XListView listView = null;
	private RelativeLayout layoutProgress = null;

	private EventHandler handler = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.list_space);
		handler = new EventHandler(this);

		// A missing extra yields 0, which takes the else branch below.
		type = getIntent().getIntExtra("type", 0);
		if (type == 3) {
			super.initLayout(false, "育儿天地", true, false, "切换宝宝");
		} else {
			super.initLayout(false, "教师天地", true, false, "校内分享");
		}

		ImageView mBtnBack = (ImageView) findViewById(R.id.public_head_back);
		mBtnBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		initDynamicData();
		layoutProgress = (RelativeLayout) findViewById(R.id.layout_progress);
		showObtaining();

		// cached items of another space type are dropped before loading
		int count = UserDataManager.getInstance().getDynamicContainer()
				.getShareInfoDataCount();
		// Only the first cached item's type is checked, and it stands for the whole cache. For
		// example, opening type 2 while type 3 items are cached clears them all before the request
		// goes out.
		if (count > 0) {
			ShareInfoItem firstItem = UserDataManager.getInstance()
					.getDynamicContainer().getShareinfoData(0);
			if (firstItem.type != type)
				UserDataManager.getInstance().getDynamicContainer()
						.clearShareInfo();
		}
		BusinessRequest.getInstance().requestLatestShareInfo(handler, type);
	}

	private void showObtaining() {
		layoutProgress.setVisibility(View.VISIBLE);
	}

	private void dismissObtaining() {
		layoutProgress.setVisibility(View.GONE);
	}

	public void initDynamicData() {
		listView = (XListView) findViewById(R.id.advise_list);
		adapter = new ShareInfoAdapter(this, 3);
		listView.setAdapter(adapter);
		listView.setPullLoadEnable(true);
		listView.setXListViewListener(this);
		listView.setItemsCanFocus(false);

		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
									int position, long id) {
				// the list header occupies position 0
				ShareInfoItem item = (ShareInfoItem) adapter
						.getItem(position - 1);
				// The title extra is set only for types 2 and 3, so other types open the page with
				// no title extra.
				Intent intent = new Intent();
				if (item.type == 2) {
					intent.putExtra("title", "教师天地");
				} else if (item.type == 3) {
					intent.putExtra("title", "育儿天地");
				}
				intent.putExtra("url", item.contentUrl);
				intent.setClass(ListSpaceActivity.this,
						ActivityViewWebActivity.class);
				startActivity(intent);

			}
		});
	}

	@Override
	public void onRefresh() {
		// Pull-down repeats the first-page request for the same type, reusing the handler made in
		// onCreate.
		BusinessRequest.getInstance().requestLatestShareInfo(handler, type);
	}

	private void stopRefresh() {
		listView.stopRefresh();
	}

	@Override
	public void onLoadMore() {
		// Pull-up asks for the older page of the same type.
		BusinessRequest.getInstance().requestOldShareInfo(handler, type);
	}

	private void stopLoadMore() {
		listView.stopLoadMore();
	}

	private class EventHandler extends Handler {

		/**
		 * The weak reference lets the activity be collected while a request is pending, and
		 * replies arriving after that are ignored.
		 */
		private final WeakReference<ListSpaceActivity> mActivity;

		public EventHandler(ListSpaceActivity activity) {
			mActivity = new WeakReference<ListSpaceActivity>(activity);
		}

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);

			ListSpaceActivity activity = mActivity.get();
			if (activity != null) {
				int what = msg.what;
				// The progress layout is hidden for every message code, including unknown ones.
				dismissObtaining();
				switch (what) {

					// 259 reports a network failure, and the list keeps what it already shows.
					case 259:
						ListSpaceActivity.this.stopRefresh();
						Toast.makeText(activity, R.string.net_error,
								Toast.LENGTH_SHORT).show();
						break;

					case 272:

						JSONObject root = (JSONObject) msg.obj;
						// Only arg1 1020 is parsed; any other 272 reply still falls through to the
						// redraw below.
						if (msg.arg1 == 1020) {

							BusinessParseResponseData.getInstance()
									.parseShareJsonObject(root, 3);

						}
						break;
					default:
						break;
				}
				// This runs after every message, so both pull animations end whether the request
				// succeeded or failed.
				ListSpaceActivity.this.adapter.notifyDataSetChanged();
				ListSpaceActivity.this.stopRefresh();
				ListSpaceActivity.this.stopLoadMore();

			}
		}
	}
}
