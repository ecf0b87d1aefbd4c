/*
 * Shows teacher comments for one month and lets the user open a comment or pick another month.
 * onCreate attaches a TeacherCommentReportAdapter to the list, empties the comment store in
 * UserDataManager's report manager and asks ManagerBusiness for the report, giving it the
 * EventHandler to reply to. A 272 reply with arg1 5006 carries a JSONObject, which ManagerBusiness
 * parses before the adapter is refreshed. A 259 reply shows the network-error toast. Choosing a
 * month in SelectCalendar repeats the clear-then-request step with the returned key and retitles
 * the header.
 */
package com.norvonix.yahei.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.norvonix.yahei.R;
import com.norvonix.yahei.adapter.TeacherCommentReportAdapter;
import com.norvonix.yahei.business.ManagerBusiness;
import com.norvonix.yahei.manager.UserDataManager;
import com.norvonix.yahei.model.ReportComments;

import java.lang.ref.WeakReference;

import org.json.JSONObject;

public class ListTeacherCommentsReportActivity extends BasicAppCompatActivity {
	private ImageView mBtnBack;
	private ListView listView;
	private TeacherCommentReportAdapter adapter = null;
	private EventHandler handler = null;
	private RelativeLayout layoutProgress = null;
	private TextView mBtnPublish;
	/**
	 * Month key of the report on screen. It starts empty in onCreate, is replaced by the key that
	 * SelectCalendar returns, and is passed to the detail screen with each tapped item.
	 */
	private String month;
	SelectCalendar calendar;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.list_teachercomment_report);		
		getWindow().setSoftInputMode(
        WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		// The handler must exist before getCommentsReport is called below, because that request is
		// given this handler to post its reply to.
		handler = new EventHandler(this);
		adapter = new TeacherCommentReportAdapter(this);
		initView();
		listView = (ListView)findViewById(R.id.teacher_xlist);
		listView.setAdapter(adapter);
		listView.setItemsCanFocus(false);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				// The row's ReportComments goes in as a Serializable extra under "item", along
				// with the current month, so the detail screen gets both the comment and its
				// month.
				ReportComments item = (ReportComments)adapter.getItem(position);
				Intent intent = new Intent();
				Bundle bundle = new Bundle();
				bundle.putSerializable("item", item);
				intent.putExtras(bundle);
				intent.putExtra("month", month);
				intent.setClass(ListTeacherCommentsReportActivity.this, DetailTeacherCommentActivity.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
				startActivity(intent);	
			}
		});
		// The overlay must be looked up before showObtaining runs, because both progress helpers
		// use layoutProgress directly.
		layoutProgress = (RelativeLayout)findViewById(R.id.layout_progress);
		showObtaining();
		// The comment list in the report manager is emptied before each request. onActivityResult
		// keeps the same clear-then-request order.
		UserDataManager.getInstance().getReportManager().clearComments();
		month = "";
		ManagerBusiness.getInstance().getCommentsReport(handler, month);
	}

	private void showObtaining() {
		layoutProgress.setVisibility(View.VISIBLE);
	}
	
	private void dismissObtaining() {
		layoutProgress.setVisibility(View.GONE);
	}

	public void initView() {
		super.initLayout(false, "本月老师点评", true, true, "历史点评");
		mBtnBack = (ImageView)findViewById(R.id.public_head_back);
		mBtnBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {		
				Intent intent = new Intent();
				// Returns RESULT_OK with an empty intent to the starting activity before closing.
				setResult(RESULT_OK, intent);
				finish();
			}
		});
		mBtnPublish = (TextView)findViewById(R.id.public_head_in);
		mBtnPublish.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(ListTeacherCommentsReportActivity.this, SelectCalendar.class);
				// Request code 0 is the only result request this activity makes, so
				// onActivityResult checks just the result code.
				startActivityForResult(intent, 0);  				
			}
		});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only a RESULT_OK return reloads. A cancelled picker leaves the list, title and month as
		// they were. The returned intent must carry the chosen month under "key".
		if (resultCode == RESULT_OK) {
			showObtaining();
			UserDataManager.getInstance().getReportManager().clearComments();
			String key = data.getStringExtra("key");
			ManagerBusiness.getInstance().getCommentsReport(handler, key);
			TextView head_title = (TextView) findViewById(R.id.public_head_title);
			// The header becomes the key followed by a fixed suffix, so it names the chosen month
			// in place of the default title.
			head_title.setText(key+"月老师点评");
			month = key;
		}
	}
	
	/**
	 * Holds the activity weakly and drops messages once it has been collected.
	 */
	private class EventHandler extends Handler {
		private final WeakReference<ListTeacherCommentsReportActivity> mActivity;
		public EventHandler(ListTeacherCommentsReportActivity activity) {
			mActivity = new WeakReference<ListTeacherCommentsReportActivity>(activity);
		}
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			ListTeacherCommentsReportActivity activity = mActivity.get();
			if (activity != null) {
				int what = msg.what;
				switch (what) {					
					case 272: {
						JSONObject root = (JSONObject) msg.obj;
						// Only replies tagged 5006 are parsed. Other 272 replies just end the
						// wait.
						if (msg.arg1 == 5006) {
							ManagerBusiness.getInstance().pareseGetCommentsReport(root);
							adapter.notifyDataSetChanged();
						}
						break;						
					}
					case 259:
						Toast.makeText(activity,
								R.string.net_error,
								Toast.LENGTH_SHORT).show();
						break;					
					}
				// The overlay is hidden after every message that reaches a live activity, whatever
				// its code.
				dismissObtaining();
				}
			}
	}	
}
