/*
 * Lists one teacher's comments for a given month, using the ReportComments item and month string
 * passed in the launch intent. onCreate shows a progress layer and asks ManagerBusiness for the
 * data with the static EventHandler as the reply target; any message that reaches the handler
 * hides the progress layer again. A reply with arg1 5007 is parsed by ManagerBusiness and the
 * adapter is told its data changed.
 */
package com.norvonix.yahei.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.norvonix.yahei.R;
import com.norvonix.yahei.adapter.DetailTeacherCommentAdapter;
import com.norvonix.yahei.business.ManagerBusiness;
import com.norvonix.yahei.manager.UserDataManager;
import com.norvonix.yahei.model.ReportComments;

import java.lang.ref.WeakReference;

import org.json.JSONObject;

public class DetailTeacherCommentActivity extends BasicAppCompatActivity {
	
	private DetailTeacherCommentAdapter adapter    = null;
	private ListView   mListView;
	private EventHandler handler                   = null;
	private RelativeLayout layoutProgress          = null;
	private ReportComments  item;
	private ImageView mBtnBack;
	private String month;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.list_manager_mail);
		// Keeps the soft keyboard from opening when the screen appears.
		this.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		handler = new EventHandler(this);
		
		adapter = new DetailTeacherCommentAdapter(this);
		Intent intent = getIntent();
		// item must be present: initView and the request both read from it.
		item = (ReportComments) intent.getSerializableExtra("item");
		month = intent.getStringExtra("month");
		initView(item);
		
		mListView = (ListView)findViewById(R.id.mail_list1);
		mListView.setAdapter(adapter);
		layoutProgress = (RelativeLayout)findViewById(R.id.layout_progress);
		
		showObtaining();
		// Messages to the handler are processed on this thread after onCreate returns, so clearing
		// the previous comments below still precedes parsing the reply.
		ManagerBusiness.getInstance().getSingleteacherComment(handler,item.account_id,month);
		//清空上一次的点评信息
		UserDataManager.getInstance().getReportManager().clearCommentsDetail();
	}
	
	/**
	 * The weak reference lets a closed screen be collected; late replies are then dropped.
	 */
	private static class EventHandler extends Handler {

		private final WeakReference<DetailTeacherCommentActivity> mActivity;

		public EventHandler(DetailTeacherCommentActivity activity) {
			mActivity = new WeakReference<DetailTeacherCommentActivity>(activity);
		}

		@Override
		public void handleMessage(Message msg) {

			super.handleMessage(msg);
			DetailTeacherCommentActivity activity = mActivity.get();
			if (activity == null) {
				return;
			}
			
			switch (msg.what) {
			case 272:
					
					int type = msg.arg1;
					JSONObject root = (JSONObject) msg.obj;
					if(type == 5007){
						ManagerBusiness.getInstance().pareseGetSingleteacherComment(root);
						activity.adapter.notifyDataSetChanged();
					}
					break;

				case 259:
					Toast.makeText(activity, R.string.net_error, Toast.LENGTH_SHORT).show();
					break;

				default:
					break;

			}
			// Runs for every message, including errors and unknown types, so any reply, success or
			// failure, hides the progress layer.
			activity.dismissObtaining();
		}

	}

	private void showObtaining(){
		layoutProgress.setVisibility(View.VISIBLE);
	}
	
	private void dismissObtaining(){
		layoutProgress.setVisibility(View.GONE);
	}
	
	public void initView(ReportComments item){
		super.initLayout(false, item.account_name+"老师点评", true, false, "历史统计");
		mBtnBack = (ImageView) findViewById(R.id.public_head_back);
		mBtnBack.setOnClickListener(new OnClickListener() {
	           @Override
	           public void onClick(View view) {
	        	   // Reports RESULT_OK with an empty intent to the caller on back.
	        	   setResult(RESULT_OK, new Intent());
	        	   finish();
	           }
	    });
	}
	

}
