/*
 * Lets a teacher build a weekly teaching plan for five weekdays and post it. Each weekday has its
 * own list in mapdata, its own adapter and its own list view. Tapping a day's image opens
 * NewSubCourseActivity, and the item it returns is appended to the list named by its belong field;
 * the delete listener removes items after a confirmation dialog. The two date fields are filled
 * through DatePickerFragment callbacks to returnDate. Publishing checks both dates and that some
 * day has content, serialises the lists with buildCourses and posts them, and the reply comes back
 * through EventHandler to parsePublishsonObject, which closes the screen with RESULT_OK on
 * success.
 */
package com.norvonix.yahei.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.norvonix.yahei.R;
import com.norvonix.yahei.activity.calendar.DatePickerFragment;
import com.norvonix.yahei.adapter.NewCourseAdapter;
import com.norvonix.yahei.common.http.HttpRequest;
import com.norvonix.yahei.common.util.CourseDeleteConfirmListener;
import com.norvonix.yahei.common.util.Macro;
import com.norvonix.yahei.common.util.Util;
import com.norvonix.yahei.manager.UserDataManager;
import com.norvonix.yahei.model.NewCourseItem;
import com.norvonix.yahei.model.User;
import com.norvonix.yahei.view.GrapeListView;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NewCourseActivity extends BasicAppCompatActivity implements DatePickerFragment.TheListener {
	/**
	 * Keys 1 to 5 stand for the weekdays and are created once in initView; every lookup by a day
	 * number or belong value expects one of these keys, since any other key gives null.
	 */
	private Map<Integer, List<NewCourseItem>> mapdata = new HashMap<Integer, List<NewCourseItem>>();
	/**
	 * Request code for NewSubCourseActivity; onActivityResult only handles results that carry it.
	 */
	private static final Integer ADD_TAG = 10;
	/* 返回键 */
	private ImageView mBtnBack;

	private NewCourseAdapter adapater1;
	private NewCourseAdapter adapater2;
	private NewCourseAdapter adapater3;
	private NewCourseAdapter adapater4;
	private NewCourseAdapter adapater5;

	private GrapeListView listView1;
	private GrapeListView listView2;
	private GrapeListView listView3;
	private GrapeListView listView4;
	private GrapeListView listView5;

	private ImageView image1;
	private ImageView image2;
	private ImageView image3;
	private ImageView image4;
	private ImageView image5;

	public TextView beginPicker;
	public TextView endPicker;

	/**
	 * Holds the application context rather than the activity, and is used for toasts and intent
	 * targets; each onCreate sets it again.
	 */
	private static Context mApplication;

	/**
	 * Created in onCreate and handed to HttpRequest so that server replies reach handleMessage.
	 */
	private EventHandler handler = null;

	public String currentSelect;

	public View mProgress;

	private TextView mBtnPublish;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.new_course);

		mApplication = getApplicationContext();
		handler = new EventHandler(this);

		initView();
	}

	public void initView() {
		super.initLayout(false, "教学计划", true, true, "发布");

		mBtnBack = (ImageView) findViewById(R.id.public_head_back);
		mBtnPublish = (TextView) findViewById(R.id.public_head_in);

		mBtnBack.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		mBtnPublish.setOnClickListener(mPublishListener);

		beginPicker = (TextView) findViewById(R.id.datePicker1);
		beginPicker.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				showDatePickerDialog(v, "begin");

			}
		});
		endPicker = (TextView) findViewById(R.id.datePicker2);
		endPicker.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				showDatePickerDialog(v, "end");
			}
		});

		// One empty list per weekday; the adapters below are built from these map entries, and
		// later edits change the map's list before the matching adapter is notified.
		List<NewCourseItem> listData1 = new ArrayList<NewCourseItem>();
		List<NewCourseItem> listData2 = new ArrayList<NewCourseItem>();
		List<NewCourseItem> listData3 = new ArrayList<NewCourseItem>();
		List<NewCourseItem> listData4 = new ArrayList<NewCourseItem>();
		List<NewCourseItem> listData5 = new ArrayList<NewCourseItem>();
		mapdata.put(1, listData1);
		mapdata.put(2, listData2);
		mapdata.put(3, listData3);
		mapdata.put(4, listData4);
		mapdata.put(5, listData5);

		listView1 = (GrapeListView) findViewById(R.id.listview1);
		listView2 = (GrapeListView) findViewById(R.id.listview2);
		listView3 = (GrapeListView) findViewById(R.id.listview3);
		listView4 = (GrapeListView) findViewById(R.id.listview4);
		listView5 = (GrapeListView) findViewById(R.id.listview5);

		image1 = (ImageView) findViewById(R.id.imageView1);
		image1.setOnClickListener(mOnCLickListener);

		image2 = (ImageView) findViewById(R.id.imageView2);
		image2.setOnClickListener(mOnCLickListener);

		image3 = (ImageView) findViewById(R.id.imageView3);
		image3.setOnClickListener(mOnCLickListener);

		image4 = (ImageView) findViewById(R.id.imageView4);
		image4.setOnClickListener(mOnCLickListener);

		image5 = (ImageView) findViewById(R.id.imageView5);
		image5.setOnClickListener(mOnCLickListener);

		adapater1 = new NewCourseAdapter(this, mapdata.get(1), mListener);
		adapater2 = new NewCourseAdapter(this, mapdata.get(2), mListener);
		adapater3 = new NewCourseAdapter(this, mapdata.get(3), mListener);
		adapater4 = new NewCourseAdapter(this, mapdata.get(4), mListener);
		adapater5 = new NewCourseAdapter(this, mapdata.get(5), mListener);

		listView1.setAdapter(adapater1);
		listView2.setAdapter(adapater2);
		listView3.setAdapter(adapater3);
		listView4.setAdapter(adapater4);
		listView5.setAdapter(adapater5);

	}

	/**
	 * The type string is handed back unchanged to returnDate, which uses it to choose which field
	 * receives the date.
	 */
	public void showDatePickerDialog(View v, String type) {
		DatePickerFragment datePicker = new DatePickerFragment();
		datePicker.setButtonType(type);
		datePicker.show(getFragmentManager(), "datePicker");
	}

	/**
	 * code defaults to 1 when it is absent, so a reply without it counts as failure; a null reply
	 * does nothing and leaves the user on this screen.
	 */
	public void parsePublishsonObject(JSONObject json) {
		if (json != null) {
			int code = json.optInt("code", 1);
			if (code == 0) {
				Toast.makeText(this, R.string.bbshow_all_success, Toast.LENGTH_SHORT).show();

				Intent intent = new Intent();
				setResult(RESULT_OK, intent);
				finish();
			} else {
				Toast.makeText(this, R.string.net_error, Toast.LENGTH_SHORT).show();
			}
		}
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == RESULT_OK) {
			if (requestCode == ADD_TAG) {
				// NewSubCourseActivity returns the item under "key"; its belong value, 1 to 5,
				// selects both the list and the adapter to refresh. Example: belong 3 appends to
				// mapdata.get(3) and notifies adapater3.
				NewCourseItem courseItem = (NewCourseItem) data.getExtras().get("key");
				int weekday = courseItem.belong;
				List<NewCourseItem> listData = mapdata.get(weekday);
				listData.add(courseItem);
				switch (weekday) {
				case 1:
					adapater1.notifyDataSetChanged();
					break;
				case 2:
					adapater2.notifyDataSetChanged();
					break;
				case 3:
					adapater3.notifyDataSetChanged();
					break;
				case 4:
					adapater4.notifyDataSetChanged();
					break;
				case 5:
					adapater5.notifyDataSetChanged();
					break;
				}
			}

		}
	}

	/**
	 * Each image starts NewSubCourseActivity with its weekday number under "add", 1 for imageView1
	 * through 5 for imageView5; the item sent back carries that day in belong.
	 */
	private OnClickListener mOnCLickListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			Intent intent;
			switch (v.getId()) {
			case R.id.imageView1:
				intent = new Intent();
				intent.putExtra("add", 1);
				intent.setClass(mApplication, NewSubCourseActivity.class);
				startActivityForResult(intent, ADD_TAG);
				break;
			case R.id.imageView2:
				intent = new Intent();
				intent.putExtra("add", 2);
				intent.setClass(mApplication, NewSubCourseActivity.class);
				startActivityForResult(intent, ADD_TAG);
				break;
			case R.id.imageView3:
				intent = new Intent();
				intent.putExtra("add", 3);
				intent.setClass(mApplication, NewSubCourseActivity.class);
				startActivityForResult(intent, ADD_TAG);
				break;
			case R.id.imageView4:
				intent = new Intent();
				intent.putExtra("add", 4);
				intent.setClass(mApplication, NewSubCourseActivity.class);
				startActivityForResult(intent, ADD_TAG);
				break;
			case R.id.imageView5:
				intent = new Intent();
				intent.putExtra("add", 5);
				intent.setClass(mApplication, NewSubCourseActivity.class);
				startActivityForResult(intent, ADD_TAG);
				break;
			}

		}
	};

	/**
	 * Appends one object per non-empty weekday, in day order 1 to 5, each with a day label and a
	 * details array; empty days are left out. Example: day 1 holding one item from 08:00 to 09:00
	 * with content "Math" yields {"day": <day-1 label>, "details": [{"desc": "08:00-09:00",
	 * "value": "Math"}]}.
	 */
	private void buildCourses(JSONArray jsonArray) {
		try {
			// mapdata.size() is 5 here, so i walks the same keys 1 to 5 that initView created.
			for (int i = 1; i <= mapdata.size(); i++) {
				JSONArray daycourseArray = new JSONArray();
				JSONObject dayobject = new JSONObject();
				List<NewCourseItem> listData = mapdata.get(i);
				if (!listData.isEmpty()) {
					for (NewCourseItem item : listData) {
						JSONObject subobject = new JSONObject();
						subobject.put("desc", item.beginTime + "-" + item.endTime);
						subobject.put("value", item.content);
						daycourseArray.put(subobject);
					}
					switch (i) {
					case 1:
						dayobject.put("day", "\u661F\u671F\u4E00");
						break; // 星期一
					case 2:
						dayobject.put("day", "\u661F\u671F\u4E8C");
						break; // 星期二
					case 3:
						dayobject.put("day", "\u661F\u671F\u4E09");
						break; // 星期三
					case 4:
						dayobject.put("day", "\u661F\u671F\u56DB");
						break; // 星期四
					case 5:
						dayobject.put("day", "\u661F\u671F\u4E94");
						break; // 星期五
					default:
						break;
					}
					dayobject.put("details", daycourseArray);
					jsonArray.put(dayobject);
				}

			}
		} catch (JSONException e) {
		}
	}

	/**
	 * The checks run in order and the first one that fails shows a toast and returns, so nothing
	 * is sent until both dates are picked and at least one day has an item.
	 */
	private OnClickListener mPublishListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			// 检查起始时间不为空
			if (beginPicker.getText() == null || beginPicker.getText().equals("")) {
				Toast.makeText(mApplication, "请选择开始日期", Toast.LENGTH_SHORT).show();
				return;
			}

			// 检查结束时间不为空
			if (endPicker.getText() == null || endPicker.getText().equals("")) {
				Toast.makeText(mApplication, "请选择结束日期", Toast.LENGTH_SHORT).show();
				return;
			}

			// 检查有内容
			if (mapdata.get(1).isEmpty() && mapdata.get(2).isEmpty() && mapdata.get(3).isEmpty() && mapdata.get(4).isEmpty()
					&& mapdata.get(5).isEmpty()) {
				Toast.makeText(mApplication, "请填写课程内容", Toast.LENGTH_SHORT).show();
				return;
			}

			JSONArray jsonArray = new JSONArray();
			buildCourses(jsonArray);
			// Wraps the day array as {"content":[...]} and sends it as a single string field.
			String contentresult = "{\"content\":" + jsonArray + "}";

			String[] key = new String[] { "class_id", "account_id", "account_name", "begin_date", "end_date", "content" };
			User user = (UserDataManager.getInstance().getUser());

			// The values must follow the order of key: class id, account id, account name, begin
			// date, end date, content.
			Object[] value = new Object[] { UserDataManager.getInstance().getClassiterm().class_id, user.account_id,
					user.name, beginPicker.getText(), endPicker.getText(), contentresult };

			String params = Util.buildPostParams(key.length, key, value);
			// 10026 tags the request; handleMessage routes a reply with this tag in arg1 to
			// parsePublishsonObject.
			HttpRequest request = new HttpRequest(handler, Macro.uploadTeachUrl, 10026);
			request.postRequest(params);
		}
	};

	@Override
	public void returnDate(String date, String buttonType) {
		if (buttonType.equals("begin")) {
			beginPicker.setText(date);
		} else if (buttonType.equals("end")) {
			endPicker.setText(date);
		}
	}

	private CourseDeleteConfirmListener mListener = new CourseDeleteConfirmListener() {
		@Override
		public void onConfirmClik(int pos, View view, int belong) {
			confirm(pos, belong);
		}
	};

	/**
	 * pos is the item's index within the list for day belong; the item is removed only when the
	 * user confirms, and then the adapter for that day is notified so its list redraws.
	 */
	public void confirm(final int pos, final int belong) {
		new AlertDialog.Builder(this).setMessage("删除该课程?").setTitle("提示")
				.setPositiveButton("确认", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int id) {
						mapdata.get(belong).remove(pos);
						switch (belong) {
						case 1:
							adapater1.notifyDataSetChanged();
							break;
						case 2:
							adapater2.notifyDataSetChanged();
							break;
						case 3:
							adapater3.notifyDataSetChanged();
							break;
						case 4:
							adapater4.notifyDataSetChanged();
							break;
						case 5:
							adapater5.notifyDataSetChanged();
							break;
						}
					}
				}).setNegativeButton("取消", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						dialog.cancel();
					}
				}).show();
	}

	/**
	 * Not called: replies tagged 10026 go to parsePublishsonObject, which answers RESULT_OK.
	 */
	private void submitSuccess() {
		Toast.makeText(mApplication, R.string.bbshow_all_success, Toast.LENGTH_SHORT).show();
		setResult(RESULT_CANCELED);
		finish();
	}

	/**
	 * Static and holding the activity only weakly, so a reply that arrives after the activity is
	 * gone is dropped instead of touching it.
	 */
	private static class EventHandler extends Handler {
		private final WeakReference<NewCourseActivity> mActivity;

		public EventHandler(NewCourseActivity activity) {
			mActivity = new WeakReference<NewCourseActivity>(activity);
		}

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			NewCourseActivity activity = mActivity.get();
			if (activity != null) {
				// what 259 only shows a network error toast; what 272 carries a JSONObject in obj
				// and the request tag in arg1, and only tag 10026 is acted on.
				switch (msg.what) {
				case 259:
					Toast.makeText(activity, R.string.net_error, Toast.LENGTH_SHORT).show();
					break;
				case 272:
					JSONObject obj = (JSONObject) msg.obj;
					switch (msg.arg1) {
					case 10026:
						activity.parsePublishsonObject(obj);
						break;
					}
					break;
				default:
					break;
				}
			}

		}
	}
}
