/*
 * Records a child's height and weight for a chosen date and posts them. onCreate reads the
 * StudentItem from the intent and, when sex or birthday is unset, offers to open
 * ModifyStudentInfoActivity. The submit button runs the checks in submitAddHealth, disables itself
 * and posts. EventHandler enables it again when the reply or a network error arrives, and
 * parsePublishsonObject stores the new record in the shared dynamic container before closing with
 * RESULT_OK. The date field starts at today's date and is changed through the dialog built in
 * onCreateDialog.
 */
package com.norvonix.yahei.activity;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.DatePickerDialog.OnDateSetListener;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.norvonix.yahei.R;
import com.norvonix.yahei.common.http.HttpRequest;
import com.norvonix.yahei.common.util.Macro;
import com.norvonix.yahei.common.util.Util;
import com.norvonix.yahei.manager.UserDataManager;
import com.norvonix.yahei.model.GrowthItem;
import com.norvonix.yahei.model.StudentItem;

import java.lang.ref.WeakReference;
import java.util.Calendar;
import java.util.Locale;

import org.json.JSONObject;

public class NewHealthActivity extends BasicAppCompatActivity {
	/**
	 * Dialog id passed to showDialog and matched in onCreateDialog.
	 */
	private static final int BEGIN = 0;
	/* 返回键 */
	private ImageView mBtnBack;

	/**
	 * Request tag given to HttpRequest; handleMessage only processes replies whose arg1 equals it.
	 */
	private int PUBLISH = 1;

	private EditText height;

	private EditText weight;

	private TextView date_content_value;

	private Button submit;

	/**
	 * Both ranges are inclusive: weight 10 to 50 and height 50 to 150, checked in submitAddHealth.
	 */
	private static final double maxWeight = 50;
	private static final double maxHeight = 150;

	private static final double minWeight = 10;
	private static final double minHeight = 50;

	private StudentItem student;

	private Calendar c = null;

	private EventHandler handler = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.new_health);

		handler = new EventHandler(this);
		initView();

		Intent intent = getIntent();
		student = (StudentItem) intent.getSerializableExtra("item");
		// Prompts when sex is neither 0 nor 1, or when birthday is empty or the literal text
		// "null"; && binds tighter than ||, so the two sex tests form one group.
		if (student.sex != 0 && student.sex != 1 || student.birthday.equals("null") || student.birthday.equals("")) {
			noticeSetSex(student);
		}
	}

	public void noticeSetSex(final StudentItem student) {
		new AlertDialog.Builder(this).setMessage("宝宝的性别和出生日期还未设置，将影响生成对比曲线，请设置。").setTitle("提示")
				.setPositiveButton("设置", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int id) {
						Intent intent = new Intent();
						intent.putExtra("item", student);
						intent.setClass(NewHealthActivity.this, ModifyStudentInfoActivity.class);
						startActivity(intent);
					}
				}).setNegativeButton("取消", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						dialog.cancel();
					}
				}).show();
	}

	public void initView() {
		super.initLayout(false, "记录宝宝发育", true, true, "发布");

		mBtnBack = (ImageView) findViewById(R.id.public_head_back);
		mBtnBack.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		TextView mBtnPublish = (TextView) findViewById(R.id.public_head_in);
		mBtnPublish.setVisibility(View.GONE);

		submit = (Button) findViewById(R.id.submit);
		submit.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				submitAddHealth();
			}

		});

		height = (EditText) findViewById(R.id.height);
		weight = (EditText) findViewById(R.id.weight);
		date_content_value = (TextView) findViewById(R.id.date_content_value);

		date_content_value.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				showDialog(BEGIN);
			}
		});
		String date = Util.getCurrentDate();
		date_content_value.setText(date);

	}

	private void submitAddHealth() {
		String heightvalue = height.getText().toString();

		String weightvalue = weight.getText().toString();

		if (heightvalue.equals("") || weightvalue.equals("")) {
			Toast.makeText(this, "请填写身高或体重", Toast.LENGTH_SHORT).show();
			return;
		}

		// parseValue returns -1 for text that is not a number, which is below both minimums, so
		// such input fails here. Example: "abc" gives -1, which is below 50, and is rejected;
		// "150" passes, while "150.5" does not.
		if (parseValue(heightvalue) > maxHeight || parseValue(heightvalue) < minHeight ) {
			Toast.makeText(this, "身高数据不正确,请重新输入,50CM-150CM。", Toast.LENGTH_SHORT).show();
			return;
		}

		if (parseValue(weightvalue) > maxWeight || parseValue(weightvalue) < minWeight) {
			Toast.makeText(this, "体重数据不正确,请重新输入,10KG-50KG。", Toast.LENGTH_SHORT).show();
			return;
		}

		if (date_content_value.getText().toString().equals("")) {
			Toast.makeText(this, "请选择填写日期", Toast.LENGTH_SHORT).show();
			return;
		}

		String[] key = new String[] { "student_id", "growth_id", "stature", "weight", "operator_id", "growth_time" };
		// growth_id -1 is sent for a new record; the values follow the order of key.
		Object[] value = new Object[] { student.student_id, -1, height.getText(), weight.getText(),
				UserDataManager.getInstance().getUser().account_id, date_content_value.getText() };

		String params = Util.buildPostParams(key.length, key, value);
		HttpRequest request = new HttpRequest(handler, Macro.upload_growth, PUBLISH);
		// Disabled before posting so that a second tap cannot send the record twice; handleMessage
		// enables it again when a reply or an error arrives.
		submit.setEnabled(false);
		request.postRequest(params);

	}

	private static double parseValue(String s) {
		try {
			return Double.valueOf(s);
		} catch (NumberFormatException e) {
			return -1;
		}
	}

	/**
	 * On code 0, builds a GrowthItem from the growth_id in the reply's target object and from the
	 * field values already checked in submitAddHealth, adds it to the dynamic container and
	 * returns RESULT_OK; a missing code counts as failure.
	 */
	public void parsePublishsonObject(JSONObject json) {
		if (json != null) {
			int code = json.optInt("code", 1);
			if (code == 0) {
				Toast.makeText(this, R.string.bbshow_all_success, Toast.LENGTH_SHORT).show();

				GrowthItem item = new GrowthItem();
				item.growth_id = json.optJSONObject("target").optLong("growth_id");
				item.setStature(Double.valueOf(height.getText().toString()));
				item.setWeight(Double.valueOf(weight.getText().toString()));
				item.setGrowth_time(date_content_value.getText().toString());
				item.setOperator_name(UserDataManager.getInstance().getUser().name);
				UserDataManager.getInstance().getDynamicContainer().addGrowItems(item);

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

	/**
	 * Static with a weak reference, so a late reply after the activity is gone is ignored.
	 */
	private static class EventHandler extends Handler {
		private final WeakReference<NewHealthActivity> mActivity;

		public EventHandler(NewHealthActivity activity) {
			mActivity = new WeakReference<NewHealthActivity>(activity);
		}

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			NewHealthActivity activity = mActivity.get();
			if (activity != null) {
				switch (msg.what) {
				case 259:
					activity.submit.setEnabled(true);
					Toast.makeText(activity, R.string.net_error, Toast.LENGTH_SHORT).show();
					break;
				case 272:
					JSONObject root = (JSONObject) msg.obj;
					// Enables submit again only for this request's tag, so a failed post can be
					// retried.
					if (msg.arg1 == activity.PUBLISH) {
						activity.submit.setEnabled(true);
						activity.parsePublishsonObject(root);
					}
					break;
				}
			}
		}
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		DatePickerDialog picker = null;
		switch (id) {
		case BEGIN:
			c = Calendar.getInstance(Locale.CHINESE);
			picker = new DatePickerDialog(this, new OnDateSetListener() {
				@Override
				public void onDateSet(final DatePicker dp, final int year, final int month, final int dayOfMonth) {
					String monthstr;
					String daystr;
					// month is zero-based: 0 to 8 become "01" to "09", and 9 to 11 become "10" to
					// "12"; days below 10 get a leading zero, so month 2 and day 5 give "03" and
					// "05".
					if (month < 9) {
						monthstr = "0" + (month + 1);
					} else {
						monthstr = String.valueOf(month + 1);
					}

					if (dayOfMonth < 10) {
						daystr = "0" + dayOfMonth;
					} else {
						daystr = String.valueOf(dayOfMonth);
					}

					date_content_value.setText(year + "-" + monthstr + "-" + daystr);
				}
			}, c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH));
			break;

		}
		return picker;

	}
}
