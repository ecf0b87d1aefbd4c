/*
 * Shows a weekly menu together with its replies. The intent's islatest flag picks the source: when
 * false, the DynamicItem in "item" is rendered at once and its replies are requested; when true,
 * no item is read, and for type 6 the latest menu is requested first. Replies come back through
 * EventHandler, keyed by request code in msg.arg1: 6 parses the menu into the shared
 * UserDataManager dynamic container, then requests replies (5008) and rerenders through reinit;
 * 5008 parses replies; 5010 answers a reply deletion. setData writes each day's details into that
 * container, and deleteCookReply reads the reply list from it.
 */
package com.norvonix.yahei.activity;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.melnykov.fab.FloatingActionButton;
import com.norvonix.yahei.R;
import com.norvonix.yahei.adapter.CookDetailAdapter;
import com.norvonix.yahei.adapter.CookHeadAdapter;
import com.norvonix.yahei.business.BusinessParseResponseData;
import com.norvonix.yahei.business.BusinessRequest;
import com.norvonix.yahei.common.http.HttpRequest;
import com.norvonix.yahei.common.util.BabyShowListener;
import com.norvonix.yahei.common.util.L;
import com.norvonix.yahei.common.util.Macro;
import com.norvonix.yahei.common.util.Util;
import com.norvonix.yahei.listener.SoftKeyboardStateWatcher;
import com.norvonix.yahei.manager.UserDataManager;
import com.norvonix.yahei.model.CookDetailData;
import com.norvonix.yahei.model.CookListData;
import com.norvonix.yahei.model.CookSubItemData;
import com.norvonix.yahei.model.DynamicItem;
import com.norvonix.yahei.model.ReplyData;
import com.norvonix.yahei.view.CookListView;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DetailCookActivity extends BasicAppCompatActivity {

	/**
	 * Owned by this instance. onCreate sets it, and requests read it when they are
	 * built.
	 */
	private EventHandler handler = null;
	private ImageView mBtnBack;
	private CookListView listViewCook;
	private ListView listViewCookHead;
	private TextView headTitle;
	private RelativeLayout loading;
	private CookHeadAdapter cookHeadAdapter;
	private CookDetailAdapter cookDetailAdapter;
	private TextView mBtnHistoryCook;
	private DynamicItem item;
	private List<CookDetailData> cookDetails;
	/**
	 * Read from the intent in initData; decides whether the menu comes from the intent item or
	 * from the container's latest item.
	 */
	private boolean islatest;
	private FloatingActionButton mFab;
	private SoftKeyboardStateWatcher softKeyboardStateWatcher;
	/** 一周饭谱 */
	private TextView cookTitle;
	private int type;
	/**
	 * Set by requestReplayCook and passed to RecordActivity as businessid; it stays 0 until a
	 * reply request has been built.
	 */
	private long cookId;
	private int role;
	/**
	 * Set by deleteCookReply and read back when the 5010 reply arrives, to remove that reply from
	 * the adapter.
	 */
	private Long cookReplyId;
	private List<ReplyData> cookReplyList;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.detail_cook);
		handler = new EventHandler(this);
		initWidgets();
		// initWidgets must run first, since initData hides mBtnHistoryCook; initView comes last
		// because setNewInfo needs the intent values and the adapters made in setListView.
		initData();
		initView();
	}

	private void initData() {
		Intent intent = getIntent();
		islatest = intent.getBooleanExtra("islatest", false);
		role = intent.getIntExtra("role", 0);
		type = intent.getIntExtra("type", 0);
		// Only the history path reads item; in latest mode it stays null, which setNewInfo treats
		// as the signal to fetch.
		if (!islatest) {
			mBtnHistoryCook.setVisibility(View.INVISIBLE);
			item = (DynamicItem) intent.getSerializableExtra("item");
			L.v("DetailCookActivity", item.content);
		}
	}

	/**
	 * Both branches send the same GET with a single cook_id parameter under RequestCode and differ
	 * only in where the id comes from. In latest mode nothing is sent while the container has no
	 * menu list or an empty one.
	 */
	private void requestReplayCook(int RequestCode) {
		if (!islatest) {
			this.cookId = item.getMessage_id();
			String[] key = { "cook_id" };
			Object[] value = { cookId };
			String params = Util.buildGetParams(1, key, value);
			HttpRequest request = new HttpRequest(handler, Macro.getDetailCook
					+ params, RequestCode);
			request.getRequest();
		} else {
			CookListData cookData = UserDataManager.getInstance()
					.getDynamicContainer().getCookData();
			if (cookData != null) {
				List<DynamicItem> listData = cookData.getListData();
				if (!listData.isEmpty()) {
					this.cookId = UserDataManager.getInstance()
							.getDynamicContainer().getLatestCookItem()
							.getMessage_id();
					String[] key = { "cook_id" };
					Object[] value = { cookId };
					String params = Util.buildGetParams(1, key, value);
					HttpRequest request = new HttpRequest(handler,
							Macro.getDetailCook + params, RequestCode);
					request.getRequest();
				}
			}
		}
	}

	public void initView() {
		setTitleView();
		setListView();
		setFab();
		setNewInfo();
	}

	private void setFab() {
		CookListData cookData = UserDataManager.getInstance()
				.getDynamicContainer().getCookData();
		List<DynamicItem> listData = cookData != null ? cookData.getListData() : null;
		// Hidden when the container holds no menu; role 3 hides it regardless. Because initView
		// calls this after setTitleView, the visibility chosen here replaces the one set there.
		if (cookData == null || listData.isEmpty()) {
			// 没有数据的话，让其隐藏
			mFab.setVisibility(View.GONE);
		} else {
			// 有数据的话显示
			mFab.setVisibility(View.VISIBLE);
		}
		if (Macro.getCurrentAppRole() == 3) {
			mFab.setVisibility(View.GONE);
		}

		mFab.attachToListView(listViewCook);
		mFab.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The click is ignored for role 3 as well. The 10002 request code is what
				// onActivityResult checks before reloading the replies.
				if (Macro.getCurrentAppRole() != 3) {
					Intent intent = new Intent();
					intent.putExtra("businessid", cookId);
					intent.putExtra("businesstype", 6);
					intent.putExtra("islatest", islatest);
					intent.putExtra("operationtype", 10002);
					intent.setClass(DetailCookActivity.this,
							RecordActivity.class);
					startActivityForResult(intent, 10002);
				}
			}
		});
	}

	private void initWidgets() {
		mFab = (FloatingActionButton) findViewById(R.id.detail_cook_fab);
		headTitle = (TextView) findViewById(R.id.public_head_title);
		loading = (RelativeLayout) findViewById(R.id.layout_progress);
		mBtnBack = (ImageView) findViewById(R.id.public_head_back);
		mBtnHistoryCook = (TextView) findViewById(R.id.public_head_in);
		listViewCook = (CookListView) findViewById(R.id.detail_cook_list);
		listViewCookHead = (ListView) findViewById(R.id.cook_header_list);
		cookTitle = (TextView) findViewById(R.id.cook_title);
	}

	private void setNewInfo() {
		// A null item means latest mode; loading stays visible until the handler receives any
		// message. For types other than 6, nothing is requested in this branch.
		if (item == null) {
			loading.setVisibility(View.VISIBLE);
			if (type == 6) {
				headTitle.setText("没有最新食谱");
				UserDataManager.getInstance().getDynamicContainer()
						.clearDynamicData(6);
				BusinessRequest.getInstance().requestLatestCook(handler);
			}
		} else {
			if (type == 6) {
				headTitle.setText("历史食谱");
				requestReplayCook(5008);
				cookTitle.setText(Util.getRightDisplayTime(item.begin_time)
						+ "--" + Util.getRightDisplayTime(item.end_time)
						+ "食谱");
			}
			// setData fills the container before the head adapter is refreshed and the head list
			// is resized to its new row count.
			setData(item, type);
			cookHeadAdapter.notifyDataSetChanged();
			setListViewParam();
		}
	}

	private void setListView() {
		cookHeadAdapter = new CookHeadAdapter(this);
		listViewCookHead.setAdapter(cookHeadAdapter);
		cookDetailAdapter = new CookDetailAdapter(this, mBabyShowListener);
		listViewCook.setAdapter(cookDetailAdapter);
	}

	private void setListViewParam() {
		// 动态设置listview高度
		ListAdapter mAdapter = listViewCookHead.getAdapter();
		if (mAdapter != null) {
			int totalHeight = 0;
			for (int i = 0; i < mAdapter.getCount(); i++) {
				View listItem = mAdapter.getView(i, null, listViewCookHead);
				// measure(0, 0) passes UNSPECIFIED specs, so each row reports its natural height;
				// every row is inflated afresh just to be measured.
				listItem.measure(0, 0);
				totalHeight += listItem.getMeasuredHeight();
			}

			ViewGroup.LayoutParams params = listViewCookHead.getLayoutParams();
			// Uses the divider height of listViewCookHead. With rows of 40, 40, 40 and a divider of
			// 2, this gives 120 + 2*2 = 124.
			params.height = totalHeight
					+ (listViewCookHead.getDividerHeight() * (listViewCookHead
							.getCount() - 1));
			listViewCookHead.setLayoutParams(params);
		}
	}

	private void setTitleView() {
		if (!islatest) {
			mFab.setVisibility(View.GONE);
		}
		if (Macro.getCurrentAppRole() == 3) {
			super.initLayout(false, "学校食谱", true, true, "历史食谱");
		} else {
			super.initLayout(false, "学校食谱", true, true, "历史食谱");
		}
		mBtnBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				setResult(RESULT_OK);
				finish();
			}
		});

		mBtnHistoryCook.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.putExtra("type", type);
				intent.putExtra("role", Macro.getCurrentAppRole());
				intent.setClass(DetailCookActivity.this,
						ListCookActivity.class);
				startActivity(intent);
			}
		});
	}

	/**
	 * Only onDeleteClick acts; the other callbacks are empty.
	 */
	private BabyShowListener mBabyShowListener = new BabyShowListener() {
		@Override
		public void onShareClick(int position) {

		}
		@Override
		public void onOpenVideoClick(int pos) {

		}
		@Override
		public void onMoreClick(int pos) {

		}
		@Override
		public void onGoodClik(int pos) {
		}
		@Override
		public void onCommentClick(int pos, int parentId, String msg, long receid) {
		}
		@Override
		public void onCollectClick(int pos) {
		}

		@Override
		public void onDeleteClick(int pos) {

			Dialog dialog = new AlertDialog.Builder(DetailCookActivity.this)
					.setIcon(android.R.drawable.ic_delete)
					.setTitle("删除实物详情")
					.setMessage("你确定要删除实物详情吗？")
					.setPositiveButton("确定", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							
							// pos is the adapter position, used in deleteCookReply as an index
							// into the container's reply list.
							deleteCookReply(pos);
						}
					})
					.setNegativeButton("取消", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}
					}).create();
			dialog.show();
		}
	};

	/**
	 * Called after the 6 reply is parsed; if the container still has no latest item, nothing
	 * changes on screen.
	 */
	public void reinit() {
		item = UserDataManager.getInstance().getDynamicContainer()
				.getLatestCookItem();
		if (item != null) {
			headTitle.setText("最新食谱");
			cookTitle.setText(Util.getRightDisplayTime(item.begin_time) + "--"
					+ Util.getRightDisplayTime(item.end_time) + "食谱");
			setData(item, type);
			setListViewParam();
			cookHeadAdapter.notifyDataSetChanged();
		}
	}

	public void setData(DynamicItem item, int type) {
		// The container's 1019 data is cleared even when content turns out empty and nothing is
		// parsed.
		UserDataManager.getInstance().getDynamicContainer()
				.clearDynamicData(1019);
		String content = item.content;
		if (content.equals("")) {
			return;
		}
		JSONObject babyShowContentsJson;
		try {
			// Expects {"content":[{"day":..., "details":[{"pic","desc","value"}]}]}. One day with
			// two details appends one CookDetailData with two sub items to the container. A
			// missing details array gives a day with no sub items, and a JSON error keeps the days
			// appended before it.
			babyShowContentsJson = new JSONObject(content);
			JSONArray array = babyShowContentsJson.optJSONArray("content");
			if (array != null) {
				int len = array.length();
				cookDetails = new ArrayList<CookDetailData>();
				for (int i = 0; i < len; i++) {
					JSONObject temp = array.optJSONObject(i);
					if (temp != null) {
						CookDetailData cookDayDetail = new CookDetailData();
						cookDayDetail.day = temp.optString("day");
						JSONArray detailsarray = temp.optJSONArray("details");
						int detaillens = detailsarray != null ? detailsarray.length() : 0;
						List<CookSubItemData> subItems = new ArrayList<CookSubItemData>();
						for (int j = 0; j < detaillens; j++) {
							JSONObject temp2 = detailsarray.optJSONObject(j);
							if (temp2 != null) {
								CookSubItemData subItem = new CookSubItemData();
								// pic is read only for type 6; for other types it keeps its
								// default.
								if (type == 6) {
									subItem.pic = temp2.optString("pic");
								}

								subItem.desc = temp2.optString("desc");
								subItem.value = temp2.optString("value");
								subItems.add(subItem);
							}
						}
						cookDayDetail.setList(subItems);
						UserDataManager.getInstance().getDynamicContainer()
								.addCookDetail(cookDayDetail);
					}
				}

			}
		} catch (JSONException e) {

		}

	}

	private void parseDeleteReplayJsonObject(JSONObject json, boolean isShare) {

		// 删除成功更新列表
		if (json.optString("code").equals("0")) {
			cookDetailAdapter.delReplyItem(cookReplyId);
			cookDetailAdapter.notifyDataSetChanged();
		} else {
			Toast.makeText(this, "删除失败", Toast.LENGTH_SHORT).show();
		}
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == RESULT_OK
				&& requestCode == 10002) {
			requestReplayCook(5008);
		}
	}

	private static class EventHandler extends Handler {
		private final WeakReference<DetailCookActivity> mActivity;

		public EventHandler(DetailCookActivity activity) {
			mActivity = new WeakReference<DetailCookActivity>(activity);
		}

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);

			DetailCookActivity activity = mActivity.get();
			if (activity != null) {
				int what = msg.what;
				// Any message hides the loading layout, the network-error one included.
				activity.loading.setVisibility(View.GONE);
				switch (what) {
				case 272:
					JSONObject root = (JSONObject) msg.obj;
					if (msg.arg1 == 6) {
						// Order matters: the menu is parsed into the container before setFab
						// checks it, and before requestReplayCook and reinit read the latest item
						// from it.
						BusinessParseResponseData.getInstance()
								.parseCookJsonObject(root, false);
						activity.setFab();
						activity.requestReplayCook(5008);
						activity.reinit();
					} else if (msg.arg1 == 5008) {
						// Replies are parsed into the container, and the detail adapter is only
						// told to redraw.
						BusinessParseResponseData.getInstance()
								.parseCookReplayJsonObject(root, false);
						activity.cookDetailAdapter.notifyDataSetChanged();
					} else if(msg.arg1 == 5010){
						activity.parseDeleteReplayJsonObject(root,false);
						activity.cookDetailAdapter.notifyDataSetChanged();
					}
					break;
				case 259:
					Toast.makeText(activity, R.string.net_error,
							Toast.LENGTH_SHORT).show();
					break;

				default:
					break;
				}
			}

		}
	}
	
	private void deleteCookReply(int pos) {
		List<ReplyData> cookReplysList = UserDataManager.getInstance().getDynamicContainer().getCookReplysList();
		// pos must be a valid index in the container's reply list, or get throws; the id is kept
		// in cookReplyId so the 5010 handler knows which item to remove.
		this.cookReplyId = cookReplysList.get(pos).getReply_id();
		String[] key = { "reply_id" };
		Object[] value = { cookReplyId };
		String params = Util.buildPostParams(1, key, value);
		HttpRequest request = new HttpRequest(handler,
				Macro.postDeleteCookReply, 5010);
		// Sent as a POST body rather than a query string, unlike the cook_id requests.
		request.postRequest(params);
	}

}
