/*
 * Shows the school's class status: four summary counts and a grid of classes, each of which opens
 * a detail screen. ManagerBusiness.getClassesReport is called when the screen opens and from the
 * header "刷新" button, each time with the progress layout shown. EventHandler receives the reply
 * and has ManagerBusiness parse a 5002 class report into the report manager. initTitle then copies
 * the counts into the header and redraws the grid. The progress layout is hidden after every
 * message, whether or not it is an error.
 */
package com.norvonix.yahei.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.norvonix.yahei.R;
import com.norvonix.yahei.adapter.ClassroomAdapter;
import com.norvonix.yahei.business.ManagerBusiness;
import com.norvonix.yahei.manager.UserDataManager;
import com.norvonix.yahei.model.ReportClassItem;
import com.norvonix.yahei.model.ReportClasses;

import java.lang.ref.WeakReference;

import org.json.JSONObject;

public class ListClassroomActivity extends BasicAppCompatActivity {
	private ClassroomAdapter adapter = null;
	private GridView minGridView;
	
	private EventHandler handler = null;
	private RelativeLayout layoutProgress = null;
	
	private TextView mBtnPublish;
	private ImageView mBtnBack;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.list_classroom);
		this.getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

		// Handler and adapter are created before the grid and the first request, which both use
		// them.
		handler = new EventHandler(this);
		adapter = new ClassroomAdapter(ListClassroomActivity.this);

		initView();
		minGridView = (GridView) findViewById(R.id.grid_view_classes);
		minGridView.setAdapter(adapter);
		minGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				// The tapped class is passed whole, as the serializable "item", to the detail
				// screen.
				ReportClassItem classitem = (ReportClassItem) adapter.getItem(position);
				Intent intent = new Intent();
				Bundle bundle = new Bundle();
				bundle.putSerializable("item", classitem);
				intent.putExtras(bundle);
				intent.setClass(ListClassroomActivity.this, DetailClassroomActivity.class);
				startActivity(intent);
			}
		});
		
		// Found before showObtaining and before the request, because the handler hides it when the
		// reply arrives.
		layoutProgress = (RelativeLayout)findViewById(R.id.layout_progress);
		showObtaining();
		ManagerBusiness.getInstance().getClassesReport(handler);
	}
	
	private void showObtaining() {
		layoutProgress.setVisibility(View.VISIBLE);
	} 

	private void dismissObtaining() {
		layoutProgress.setVisibility(View.GONE);
	}
	
	public void initView(){
		
		super.initLayout(false, "班级状态", true, true, "刷新");
		
		//返回按钮事件绑定
		mBtnBack = (ImageView) findViewById(R.id.public_head_back);
		mBtnBack.setOnClickListener(new View.OnClickListener(){
			public void onClick(View view) {
				Intent intent = new Intent();
				// -1 is RESULT_OK; the returned intent carries no extras.
				setResult(-1, intent);
				finish();
			}
		});
		
		mBtnPublish = (TextView) findViewById(R.id.public_head_in);
		mBtnPublish.setOnClickListener(new View.OnClickListener(){
			public void onClick(View view) {
				// A refresh follows the same path as opening: progress shown, report requested,
				// then the handler updates the screen and hides the progress.
				showObtaining();
				ManagerBusiness.getInstance().getClassesReport(handler);
			}
		});
	}


	
	public void initTitle(){
		// Reads the report stored by the parse. If it is null, nothing changes, the grid included.
		ReportClasses reportclass = UserDataManager.getInstance().getReportManager().getReportClasses();
		if (reportclass != null){
			TextView number_1 = (TextView)findViewById(R.id.classroom_number1);
			TextView number_2 = (TextView)findViewById(R.id.classroom_number2);
			TextView number_3 = (TextView)findViewById(R.id.classroom_number3);
			TextView number_4 = (TextView)findViewById(R.id.classroom_number4);
			
			// Header boxes one to four get student_number, absence_school, current_inschool and
			// leave_school, in that order.
			number_1.setText(String.valueOf(reportclass.student_number));
			number_2.setText(String.valueOf(reportclass.absence_school));
			number_3.setText(String.valueOf(reportclass.current_inschool));
			number_4.setText(String.valueOf(reportclass.leave_school));
			
			adapter.notifyDataSetChanged();
		}
	}
	
	/**
	 * Static and holding the activity only weakly, so a reply for a screen that has been collected
	 * is skipped.
	 */
	private static class EventHandler extends Handler {

		private final WeakReference<ListClassroomActivity> mActivity;

		public EventHandler(ListClassroomActivity activity) {
			mActivity = new WeakReference<ListClassroomActivity>(activity);
		}

		@Override
		public void handleMessage(Message msg) {

			super.handleMessage(msg);
			ListClassroomActivity activity = mActivity.get();
			if (activity != null) {

				int what = msg.what;
				switch (what) {

				case 259:
					Toast.makeText(activity, R.string.net_error,
							Toast.LENGTH_SHORT).show();
					break;

				case 272:

					JSONObject jsonObject = (JSONObject) msg.obj;

					//班级报告
					switch (msg.arg1) {
					// 5002 is the class report: it is parsed first, then initTitle reads what was
					// stored. Other arg1 values are ignored.
					case 5002:
						ManagerBusiness.getInstance().pareseGetClassesReport(jsonObject);
						activity.initTitle();
						break;
					}

					break;

				default:
					break;
				}

				// Runs for every message, including 259 and unknown codes, so the progress layout
				// does not stay up after a reply.
				activity.dismissObtaining();
			}

		}

	}
}
