/*
 * Shows one notice or homework entry passed in the intent, and tracks who has read it when the
 * entry needs confirmation. onCreate picks one of three layouts from business_type, type and the
 * app role. initView binds the views and copies the message id into announceId. For a role-3 user,
 * parentsConfirmRequest posts a read confirmation, and fetchUnconfirmNames posts a request for the
 * unconfirmed list. Both replies reach mHandler, routed by CONFIRM or FETCHUNCONFIRM in arg1. A
 * confirm reply marks the label read and writes the entry back to the shared container at
 * itemIndex. A list reply either updates a parent's label or fills the teacher's unread grid.
 */
package com.norvonix.yahei.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.norvonix.yahei.R;
import com.norvonix.yahei.adapter.ImageAdapter;
import com.norvonix.yahei.common.http.HttpRequest;
import com.norvonix.yahei.common.util.Macro;
import com.norvonix.yahei.common.util.Util;
import com.norvonix.yahei.manager.UserDataManager;
import com.norvonix.yahei.model.DynamicItem;
import com.norvonix.yahei.model.ImageItem;
import com.norvonix.yahei.model.StudentItem;
import com.norvonix.yahei.model.User;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DetailAnnounceActivity extends BasicAppCompatActivity {

	private ArrayList<ImageItem> minImages;
	private GridView minGridView;
	private ImageAdapter minAdapter;
	private ImageView mBtnBack;
	private TextView announce_detail_publish;
	private TextView announce_detail_time;
	private TextView announce_detail_content;
	private TextView announce_title;
	/**
	 * Static, so every instance shares it and each onCreate overwrites it; the handler's refresh
	 * methods read these values.
	 */
	private static DynamicItem bindItem = null;
	private static int itemIndex = 0;
	private TextView noticeConfirm;
	private GridView unreadGrid;

	private Long announceId;// 发送的给服务器的消息ID

	/**
	 * Passed to HttpRequest as request ids and read back from msg.arg1 to tell the two replies
	 * apart.
	 */
	private int CONFIRM = 1;
	private int FETCHUNCONFIRM = 2;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Intent intent = getIntent();
		bindItem = (DynamicItem) intent.getSerializableExtra("item");
		// The cast unboxes an Integer, so the caller must supply "index" as well as "item".
		itemIndex = (Integer) intent.getSerializableExtra("index");
		boolean isNeedParentConfirm = false;
		// Only business_type 2 or type 9 needs confirmation. Role 3 gets the parent layout and
		// sends a confirm request; other roles get the teacher layout. Any other entry uses the
		// plain layout, which is why initView checks noticeConfirm for null.
		if (bindItem.business_type == 2 || bindItem.type == 9) {
			if (Macro.getCurrentAppRole() == 3) {
				setContentView(R.layout.detail_announce_parent);
				isNeedParentConfirm = true;
			} else
				setContentView(R.layout.detail_announce_teacher);
		} else {
			setContentView(R.layout.detail_announce);
		}
		// Has to run before either request, because it sets announceId, which both requests send.
		initView();
		if (isNeedParentConfirm) {
			parentsConfirmRequest();
		}
		// Called for every entry, but it only sends a request for the confirmable kinds checked
		// inside.
		fetchUnconfirmNames();
		initData();
	}

	private void fetchUnconfirmNames() {
		if (bindItem.business_type == 2
				|| bindItem.type == 9) {
			String[] key = { "business_id", "type" };

			String params;
			// Type 9 sends 10004 and every other entry sends 10001, the same choice
			// parentsConfirmRequest makes, so both requests name the same kind.
			if (bindItem.type == 9) {
				Object[] value = { announceId, 10004 };
				params = Util.buildPostParams(2, key, value);
			} else {
				Object[] value = { announceId, 10001 };
				params = Util.buildPostParams(2, key, value);
			}
			new HttpRequest(mHandler, Macro.fetchUnconfirmNames, FETCHUNCONFIRM)
					.postRequest(params);
		}
	}

	public void initView() {
		if (Macro.getCurrentAppRole() == 2)
			super.initLayout(false, "详情", true, false, "发布通知");
		else
			super.initLayout(false, "详情", true, false, "发布通知");

		// Copied here so the two request builders can send it as business_id.
		this.announceId = bindItem.message_id;

		mBtnBack = (ImageView) findViewById(R.id.public_head_back);
		announce_detail_publish = (TextView) findViewById(R.id.detail_announce_publish);
		announce_detail_time = (TextView) findViewById(R.id.detail_announce_time);
		announce_title = (TextView) findViewById(R.id.detail_announce_title);
		announce_detail_content = (TextView) findViewById(R.id.detail_announce_content);
		noticeConfirm = (TextView) findViewById(R.id.noticeConfirm);
		unreadGrid = (GridView) findViewById(R.id.unreadlist);
		if (noticeConfirm != null) {
			noticeConfirm.setText("未读");
		}
		mBtnBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

	}

	public void initData() {
		announce_detail_publish.setText(bindItem.publisher_name);
		announce_detail_time.setText(Util
				.formatBirthday(bindItem.publish_time));
		announce_detail_content.setText(bindItem.content);
		announce_title.setText(bindItem.title);

		minImages = new ArrayList<ImageItem>();
		// picurls is comma-separated: "a.jpg,b.jpg" gives two ImageItems, while null or "" leaves
		// the grid empty. Each item carries the message id narrowed to int and the entry itself as
		// its object.
		if (null != bindItem.picurls && !bindItem.picurls.equals("")) {
			String[] picArray = bindItem.picurls.split(",");
			for (int i = 0; i < picArray.length; i++) {
				ImageItem image = new ImageItem(
						(int) bindItem.message_id,
						picArray[i], "", 400L, 0L);
				image.setObject(bindItem);
				minImages.add(image);
			}
		}

		minAdapter = new ImageAdapter(this, minImages, null);
		minGridView = (GridView) findViewById(R.id.grid_view_announce);
		minGridView.setAdapter(minAdapter);
		// Consuming ACTION_MOVE keeps the grid from scrolling on a drag, while down and up events
		// still reach it.
		minGridView.setOnTouchListener(new View.OnTouchListener() {

			@SuppressLint("ClickableViewAccessibility")
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (MotionEvent.ACTION_MOVE == event.getAction()) {
					return true;
				}
				return false;
			}
		});
		minAdapter.notifyDataSetChanged();
	}

	private void parentsConfirmRequest() {
		// Takes the current student and user from UserDataManager; confirm_id is the user's
		// account id.
		StudentItem student = UserDataManager.getInstance().getStudentiterm();
		User curUser = UserDataManager.getInstance().getUser();

		String[] key = { "business_id", "student_id", "confirm_id", "type" };
		String params;
		if (bindItem.type == 9) {
			Object[] value = { announceId, student.student_id,
					curUser.account_id, 10004 };
			params = Util.buildPostParams(4, key, value);
		} else {
			Object[] value = { announceId, student.student_id,
					curUser.account_id, 10001 };
			params = Util.buildPostParams(4, key, value);
		}
		new HttpRequest(mHandler, Macro.confirmNotice, CONFIRM).postRequest(params);

	}

	/**
	 * Created with the no-argument constructor, so it runs on the looper of the thread that built
	 * the activity, and it can reach the activity's fields directly.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 259:
				Toast.makeText(DetailAnnounceActivity.this, R.string.net_error, Toast.LENGTH_SHORT)
						.show();
				break;
			case 272:
				JSONObject root = (JSONObject) msg.obj;
				// A null root is ignored; a code other than 0 (a missing one counts as 1) shows
				// the network-error toast for either request.
				if (root != null) {
					int code = root.optInt("code", 1);
					if (code == 0) {
						if (msg.arg1 == CONFIRM) {
							refreshConfirmStatus();

						} else if (msg.arg1 == FETCHUNCONFIRM) {
							refreshUnconfirmView(root);
						}
					} else {
						Toast.makeText(DetailAnnounceActivity.this, R.string.net_error, Toast.LENGTH_SHORT)
								.show();
					}
				}
				break;
			default:
				break;
			}
		}

		private void refreshUnconfirmView(JSONObject root) {
			try {
				// getJSONArray throws when "target" is missing or not an array; the catch below
				// turns that into the network-error toast.
				JSONArray namesJson = root.getJSONArray("target");
				int length = 0;
				List<Long> stuIds = new ArrayList<Long>();
				if (namesJson != null) {
					// Sized to the whole array, so a null element leaves a null slot, which
					// String.valueOf later renders as "null", and that element's id is skipped.
					String[] names = new String[namesJson.length()];
					for (; length < namesJson.length(); length++) {
						JSONObject unconfirmObj = namesJson
								.getJSONObject(length);
						if (unconfirmObj != null) {
							names[length] = unconfirmObj.optString("name");
							stuIds.add(unconfirmObj.optLong("value"));
						}
					}
					// A parent's label becomes read only when the current student's id is absent
					// from the unconfirmed ids: ids [5, 8] with student 7 gives read, student 5
					// keeps unread.
					if (Macro.getCurrentAppRole() == 3) {
						StudentItem student = UserDataManager.getInstance()
								.getStudentiterm();
						Long stuId = student.student_id;
						String txt = "已读";
						if (!stuIds.contains(stuId)) {
							noticeConfirm.setText(txt);
						}
					} else {
						// Teachers and other roles see the unconfirmed names listed in the unread
						// grid.
						unreadGrid.setAdapter(new CustomArrAdapter<String>(
								DetailAnnounceActivity.this,
								android.R.layout.simple_list_item_1, names));
					}
				}
			} catch (JSONException e) {
				Toast.makeText(DetailAnnounceActivity.this, R.string.net_error, Toast.LENGTH_SHORT)
						.show();
			}
		}

		// Passes bindItem back to the shared dynamic container at itemIndex, as homework for type
		// 9 and as a notice otherwise.
		private void refreshConfirmStatus() {
			String txt = "已读";
			noticeConfirm.setText(txt);
			if(bindItem.type == 9){
				UserDataManager.getInstance().getDynamicContainer().updateHomeworkItem(itemIndex, bindItem);
			}else{
				UserDataManager.getInstance().getDynamicContainer().updateNoticeItem(itemIndex, bindItem);
			}
		}
	};

	/**
	 * Keeps its own reference to the array so getView can draw element position as a non-clickable
	 * 16 sp TextView, reusing convertView when one is passed in.
	 */
	private class CustomArrAdapter<T> extends ArrayAdapter<T> {

		private Context context;
		private T[] data;

		public CustomArrAdapter(Context context, int resource, T[] objects) {
			super(context, resource, objects);
			this.context = context;
			this.data = objects;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			TextView label = (TextView) convertView;
			if (label == null) {
				label = new TextView(context);
			}
			label.setText(String.valueOf(data[position]));
			label.setTextSize(16);
			label.setClickable(false);
			label.getPaint().setLinearText(true);
			return label;
		}
	}
}
