/*
 * Shows one classroom's attendance: the ReportClassItem passed as the "item" extra fills four
 * count fields, then the class's student list is fetched and split into tabs by state. onCreate
 * builds the EventHandler before initData, because the HttpRequest made there reports back through
 * it with request code TEACHER_TEACHERS. initView must also run first, since initData writes to
 * the views it finds. When the reply arrives, parseStudentsJsonObject counts students per state
 * into the radio-button labels and shows tab 0. After that, the radio group calls changeToTab with
 * the tag of the checked button.
 */
package com.norvonix.yahei.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.norvonix.yahei.R;
import com.norvonix.yahei.adapter.ImageAdapter;
import com.norvonix.yahei.business.BusinessParseResponseData;
import com.norvonix.yahei.common.http.HttpRequest;
import com.norvonix.yahei.common.util.Macro;
import com.norvonix.yahei.model.ImageItem;
import com.norvonix.yahei.model.ReportClassItem;
import com.norvonix.yahei.model.StudentItem;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class DetailClassroomActivity extends BasicAppCompatActivity {

	private TextView detail_name1, detail_name2, detail_name3, detail_name4;
	private ImageAdapter minAdapter;
	private GridView minGridView;
	private ArrayList<ImageItem> minImages;
	/**
	 * Request code given to HttpRequest and matched against msg.arg1, so only a reply tagged with
	 * it is parsed as the student list.
	 */
	public final int TEACHER_TEACHERS = 4;
	/**
	 * Null until the first student reply is parsed; changeToTab returns early while it is.
	 */
	List<StudentItem> students;
	/**
	 * Holds the tag of the last checked radio button; it is -1 until the user picks one.
	 */
	private int type = -1;
	private ImageView mBtnBack;
	private RelativeLayout layoutProgress = null;

	private void showObtaining() {
		layoutProgress.setVisibility(View.VISIBLE);
	}

	private void dismissObtaining() {
		layoutProgress.setVisibility(View.GONE);
	}

	private EventHandler handler = null;

	private static class EventHandler extends Handler {

		/**
		 * Weak reference so a pending message does not keep a finished activity alive; messages
		 * arriving after it is collected are dropped.
		 */
		private final WeakReference<DetailClassroomActivity> mActivity;

		public EventHandler(DetailClassroomActivity activity) {
			mActivity = new WeakReference<DetailClassroomActivity>(activity);
		}

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);

			DetailClassroomActivity activity = mActivity.get();
			if (activity != null) {
				int what = msg.what;
				// Every message, including the network-error one, hides the progress layout shown
				// in onCreate.
				activity.dismissObtaining();
				switch (what) {
				case 272:
					JSONObject root = (JSONObject) msg.obj;
						if (msg.arg1 == activity.TEACHER_TEACHERS) {
							activity.parseStudentsJsonObject(root);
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

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.detail_classroom);
		handler = new EventHandler(this);
		layoutProgress = (RelativeLayout) findViewById(R.id.layout_progress);
		showObtaining();
		ReportClassItem item = (ReportClassItem) this.getIntent()
				.getSerializableExtra("item");
		initView(item);
		initData(item);
	}

	public void initView(ReportClassItem item) {
		super.initLayout(false, item.class_name + "详情", true, false, "发布通知");
		mBtnBack = (ImageView) findViewById(R.id.public_head_back);
		detail_name1 = (TextView) findViewById(R.id.classroom_number1);
		detail_name2 = (TextView) findViewById(R.id.classroom_number2);
		detail_name3 = (TextView) findViewById(R.id.classroom_number3);
		detail_name4 = (TextView) findViewById(R.id.classroom_number4);
		mBtnBack.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				DetailClassroomActivity.this.finish();
			}
		});

		RadioGroup group = (RadioGroup) this.findViewById(R.id.radioAbsenceGroup);
		group.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				int radioButtonId = group.getCheckedRadioButtonId();
				RadioButton rb = (RadioButton) findViewById(radioButtonId);
				// The tag must hold an integer string, since it is parsed and compared with
				// StudentItem.state; a non-numeric tag makes Integer.valueOf throw.
				type = Integer.valueOf(rb.getTag().toString());
				changeToTab(type);
			}
		});
	}

	public void initData(ReportClassItem item) {

		detail_name1.setText(String.valueOf(item.student_number));
		detail_name2.setText(String.valueOf(item.absence_school));
		detail_name3.setText(String.valueOf(item.current_inschool));
		detail_name4.setText(String.valueOf(item.leave_school));
		getStudentInfoByClass(item.class_id);
	}

	private void getStudentInfoByClass(Long classid) {
		HttpRequest request = new HttpRequest(handler, Macro.classStudentsUrl
				+ "?class_id=" + classid, TEACHER_TEACHERS);
		request.getRequest();
	}

	private void parseStudentsJsonObject(JSONObject json) {
		students = BusinessParseResponseData.getInstance()
				.parseInoutStudentJsonObject(json);

		RadioButton hasin = (RadioButton) this.findViewById(R.id.radioHasin);
		RadioButton hasabsence = (RadioButton) this.findViewById(R.id.radioHasAbsence);
		RadioButton hasout = (RadioButton) this.findViewById(R.id.radioHasout);
		
		int hasinnumber = 0;
		int hasabsencenumber = 0;
		int hasoutnumber = 0;
		// States 1 and 3 both count as in, state 0 as absent and state 2 as out; any other state
		// is not counted. For states 0, 1, 3, 3, 2 the labels read 3 in, 1 absent, 1 out.
		for (StudentItem item : students) {
			switch (item.state) {
			case 0:
				hasabsencenumber ++;
				break;
			case 1:
				hasinnumber ++;
				break;
			case 2:
				hasoutnumber ++;
				break;
			case 3:
				hasinnumber ++;
				break;
			default:
				break;
			}
		}
		
		hasin.setText("已入园(" + String.valueOf(hasinnumber) + ")");
		hasabsence.setText("未入园(" + String.valueOf(hasabsencenumber) + ")");
		hasout.setText("已出园(" + String.valueOf(hasoutnumber) + ")");
		
		// Opens on state 0, the group counted into hasabsencenumber, without changing which radio
		// button is checked.
		changeToTab(0);
	}

	/**
	 * Does nothing until students is set by parseStudentsJsonObject. A new list and adapter are
	 * built on every switch.
	 */
	public void changeToTab(int type) {
		if (students == null) {
			return;
		}
		minImages = new ArrayList<ImageItem>();
		for (StudentItem item : students) {
			if (item.state  == type) {
				Long studentid = item.student_id;
				// student_id is narrowed with intValue, which keeps only its low 32 bits.
				ImageItem image = new ImageItem(studentid.intValue(),
						item.picture_url, item.student_name, 50, 0);
				image.setObject(item);
				minImages.add(image);
			}
			
			// State 3 students also go into the type 1 tab, matching how they were counted into
			// hasinnumber; with states 1, 3, 3 the type 1 tab shows three images.
			if (item.state == 3 && type == 1) {
				Long studentid = item.student_id;
				ImageItem image = new ImageItem(studentid.intValue(),
						item.picture_url, item.student_name, 50, 0);
				image.setObject(item);
				minImages.add(image);
			}
		}
		minAdapter = new ImageAdapter(DetailClassroomActivity.this, minImages,
				null);
		minGridView = (GridView) findViewById(R.id.grid_view_classes);
		minGridView.setAdapter(minAdapter);
		minAdapter.notifyDataSetChanged();
	}
}
