/*
 * Shows a list of top baby shows and lets the user play, step through or delete them. Each
 * onResume empties the latest-show container, requests fresh data and re-registers the control
 * receiver. Network replies arrive on the weakly held EventHandler, which hides the progress view
 * and refreshes the adapter. A tap opens DetailBabyShowActivity. A long press on the user's own
 * item asks to confirm a delete. TOP_SHOW_CONTROL broadcasts move the current index forward or
 * back and answer with a SHOW_REFRESH broadcast. If anything was deleted, leaving returns
 * RESULT_OK.
 */
package com.norvonix.yahei.activity;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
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
import com.norvonix.yahei.adapter.LatestShowAdapter;
import com.norvonix.yahei.business.BusinessParseResponseData;
import com.norvonix.yahei.business.BusinessRequest;
import com.norvonix.yahei.common.http.HttpRequest;
import com.norvonix.yahei.common.util.Macro;
import com.norvonix.yahei.common.util.Util;
import com.norvonix.yahei.manager.UserDataManager;
import com.norvonix.yahei.model.BabyShowItem;
import com.norvonix.yahei.model.StudentItem;

import java.lang.ref.WeakReference;

import org.json.JSONObject;

public class ListTopShowActivity extends BasicAppCompatActivity {
	private LatestShowAdapter adapter = null;
	private ListView listView = null;
	/**
	 * Static and created in onCreate, so it exists before onResume passes it to the top-show
	 * request.
	 */
	private static EventHandler handler = null;
	/**
	 * Set only by delFinish; the back button and onBackPressed turn it into RESULT_OK.
	 */
	private boolean hasDelAction = false; // 是否进行了删除操作
	private RelativeLayout layoutProgress = null;
	private BabyShowItem currentItem = null; // 当前选中的视频
	/**
	 * Row of the last tap or long press; MyReceiver moves it to step to the next or previous item.
	 */
	private int currentItemIndex = 0;
	private BabyShowItem delItem = null; // 正在删除的视频
	/**
	 * Static so that onResume can unregister a receiver left by an earlier registration before it
	 * registers a new one.
	 */
	public static MyReceiver receiver;
	private ImageView mBtnBack;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.list_topshow);
		handler = new EventHandler(this);
		initView();
		showObtaining();
	}

	/**
	 * 
	 * <br>
	 * 作用: 清空已有数据并重新请求TOP秀数据；
	 */
	private void firstFetchData() {
		// Clearing comes before the request, so each resume starts the latest-show container
		// empty.
		UserDataManager.getInstance().getDynamicContainer().clearLatestShow();
		BusinessRequest.getInstance().requestTopShow(handler);
	}

	/**
	 * 
	 * <br>
	 * 作用: 显示数据获取中的提示
	 */
	private void showObtaining() {
		layoutProgress.setVisibility(View.VISIBLE);
	}

	/**
	 * 
	 * <br>
	 * 作用: 隐藏数据获取中的提示
	 */
	private void dismissObtaining() {
		layoutProgress.setVisibility(View.GONE);
	}

	private void initView() {
		
		// 每次进入清空数据
		UserDataManager.getInstance().getDynamicContainer().clearLatestShow();
		
		// 标题栏设置
		super.initLayout(false, "TOP秀", true, false,
				"");
		mBtnBack = (ImageView) findViewById(R.id.public_head_back);
		mBtnBack.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if(hasDelAction) {
					setResult(RESULT_OK);
				}
				finish();
			}
		});

		listView = (ListView) findViewById(R.id.top_show_list);
		adapter = new LatestShowAdapter(this, false);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				currentItemIndex = position;
				currentItem = adapter.getItem(position);
				// Stays 0 when the row has no play_times view or its text is not an integer; text
				// "12" shows 13 and passes 13 on.
				int playCount = 0;
				TextView playView = getPlayTimeTextView(view);
				if (playView != null) {
					try {
						playCount = Integer.parseInt(playView.getText()
								.toString()) + 1;// 模拟播放计数
						playView.setText(playCount + "");
					} catch (Exception e) {
					}

				}
				// 启动详情视频播放
				Intent intent = new Intent();
				intent.setClass(ListTopShowActivity.this,
						DetailBabyShowActivity.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
				intent.putExtra("sourceActivity", 1);
				intent.putExtra("curVideoName",
						currentItem.getShowName());
				intent.putExtra("curVideoUrl",
						currentItem.mediaUrl);
				intent.putExtra("businessId",
						currentItem.businessId);
				intent.putExtra("author",
						currentItem.publisherName);
				intent.putExtra("bgImgUrl",
						currentItem.bgUrl);
				intent.putExtra("authorPortrait",
						currentItem.picUrl);
				intent.putExtra("playCount", playCount);
				intent.putExtra("likeCount",
						currentItem.praiseNum);
				intent.putExtra("studentId",
						currentItem.studentId);
				startActivity(intent);
			}
		});

		listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view,
					int position, long id) {
				currentItemIndex = position;
				currentItem = adapter.getItem(position);
				StudentItem student = UserDataManager.getInstance()
						.getStudentiterm();
				// Delete is offered only when the item's studentId equals the logged-in student's
				// id. Returning true consumes the long press in every case, so no item click
				// follows.
				if (student.student_id == currentItem.studentId) {
					deleteItem(currentItem);
				}
				return true;
			}
		});

		this.layoutProgress = (RelativeLayout) findViewById(R.id.layout_progress);
	}
	
	@Override
	public void onBackPressed() {
		if(hasDelAction) {
			setResult(RESULT_OK);
		}
		super.onBackPressed();
	}

	/**
	 * 
	 * <br>
	 * 作用: 长按删除当前点选的项目
	 * 
	 * @param item
	 */
	public void deleteItem(final BabyShowItem item) {
		new AlertDialog.Builder(this)
				.setMessage("您确认删除该条宝宝秀吗?")
				.setTitle("提示")
				.setPositiveButton("确认", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						// Kept so that delFinish knows which businessId to remove when the reply
						// arrives; a second delete before that reply replaces it.
						delItem = item;
						String[] key = { "show_id" };
						Object[] value = { item.businessId };
						String params = Util
								.buildPostParams(1, key, value);
						// Tag 23 is the value the handler checks in arg1 to tell delete replies
						// from list data.
						HttpRequest delRequest = new HttpRequest(handler,
								Macro.delBabyShow,
								23);
						delRequest.postRequest(params);
					}
				})
				.setNegativeButton("取消", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						dialog.cancel();
					}
				}).show();

	}

	public void initData() {
		adapter.notifyDataSetChanged();
	}

	/**
	 * A static nested class holding only a weak reference, so queued messages do not keep a
	 * finished activity alive; messages that arrive after it is collected are dropped.
	 */
	private static class EventHandler extends Handler {

		private final WeakReference<ListTopShowActivity> mActivity;

		public EventHandler(ListTopShowActivity activity) {
			this.mActivity = new WeakReference<ListTopShowActivity>(activity);
		}

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			ListTopShowActivity activity = mActivity.get();
			if (activity != null) {
				int what = msg.what;
				// Every message hides the progress view, and initData below refreshes the list
				// whatever the outcome.
				activity.dismissObtaining(); // 关闭数据提示
				switch (what) {
				case 272:
					JSONObject root = (JSONObject) msg.obj;
					if (msg.arg1 == 17) {
						BusinessParseResponseData.getInstance()
								.parseLatestShowJsonObject(root, false);
					} else if (msg.arg1 == 23) {
						// Only the string "0" counts as success; optString yields an empty string
						// when code is absent, so a missing code also shows the failure toast.
						if (root.optString("code").equals("0")) {
							activity.delFinish();
						} else {
							Toast.makeText(activity, "删除失败", Toast.LENGTH_SHORT)
									.show();
						}
					}
					break;
				case 259:
					Toast.makeText(activity, R.string.net_error,
							Toast.LENGTH_SHORT).show();
					break;
				}
				activity.initData();
			}
		}
	}

	/**
	 * <br>
	 * 作用: 获取指定View的[播放次数]的TextView；
	 * 
	 * @param view
	 * @return
	 */
	private TextView getPlayTimeTextView(View view) {
		TextView times = (TextView) view.findViewById(R.id.play_times);
		return times;
	}

	private void delFinish() {
		// Removes the remembered item from the shared container by businessId, then redraws the
		// list.
		UserDataManager.getInstance().getDynamicContainer()
				.delLatestShow(delItem.businessId);
		adapter.notifyDataSetChanged();
		hasDelAction = true;
	}

	public class MyReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			int control = intent.getIntExtra("control", -1);
			// A control value other than 1 or 2 leaves this intent unsent.
			Intent sendIntent = new Intent("SHOW_REFRESH");
			sendIntent.putExtra("refresh", 1);
			switch (control) {
			case 1:
				// 播放下一个
				if (++currentItemIndex >= adapter.getCount()) {
					currentItemIndex = 0;
				}
				currentItem = adapter.getItem(currentItemIndex);

				sendIntent.putExtra("curVideoName",
						currentItem.getShowName());
				sendIntent.putExtra("curVideoUrl",
						currentItem.mediaUrl);
				sendIntent.putExtra("businessId",
						currentItem.businessId);
				sendIntent.putExtra("author",
						currentItem.publisherName);
				sendIntent.putExtra("bgImgUrl",
						currentItem.bgUrl);
				sendIntent.putExtra("authorPortrait",
						currentItem.picUrl);
				// This play count comes from the item's playNum plus one, while a tap reads the
				// count shown on screen.
				sendIntent.putExtra("playCount",
						currentItem.playNum + 1);
				sendIntent.putExtra("likeCount",
						currentItem.praiseNum);
				sendBroadcast(sendIntent);
				break;
			case 2:
				// 播放上一个
				if (currentItemIndex == 0) {
					currentItemIndex = adapter.getCount() - 1;
				} else {
					--currentItemIndex;
				}
				currentItem = adapter.getItem(currentItemIndex);

				sendIntent.putExtra("curVideoName",
						currentItem.getShowName());
				sendIntent.putExtra("curVideoUrl",
						currentItem.mediaUrl);
				sendIntent.putExtra("businessId",
						currentItem.businessId);
				sendIntent.putExtra("author",
						currentItem.publisherName);
				sendIntent.putExtra("bgImgUrl",
						currentItem.bgUrl);
				sendIntent.putExtra("authorPortrait",
						currentItem.picUrl);
				sendIntent.putExtra("playCount",
						currentItem.playNum + 1);
				sendIntent.putExtra("likeCount",
						currentItem.praiseNum);
				sendBroadcast(sendIntent);
				break;
			}
		}
	}

	/**
	 * Listens for TOP_SHOW_CONTROL; the static field points at the newest instance.
	 */
	private void registReceiver() {
		receiver = new MyReceiver();
		IntentFilter filter = new IntentFilter("TOP_SHOW_CONTROL");
		registerReceiver(receiver, filter);
	}

	@Override
	public void onResume() {
		super.onResume();
		firstFetchData();
		
		if (receiver != null) {
			// Any exception from unregistering, such as a receiver not registered with this
			// context, is ignored so that registration still follows.
			try {
				unregisterReceiver(receiver);
			} catch (Exception e) {
			}
		}
		registReceiver();
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		if (receiver != null) {
			try {
				unregisterReceiver(receiver);
			} catch (Exception e) {
			}
			// Cleared so that a later instance does not try to unregister this stale receiver.
			receiver = null;
		}
		super.onDestroy();
	}
}
