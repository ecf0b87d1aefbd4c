/*
 * Shows a notice screen whose next button works only while the confirmation box is checked.
 * onCreate starts an asynchronous request that stores the client IP in the StuJDInfo singleton.
 * The next button sends a GET under request code 5008 with the account and student ids.
 * EventHandler parses the reply into the same singleton before it opens NewJDCommitActivity, whose
 * getJdInfo reads it. The commit screen therefore uses whatever IP has been stored by the time it
 * opens.
 */
package com.norvonix.yahei.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.norvonix.yahei.BbcApplication;
import com.norvonix.yahei.R;
import com.norvonix.yahei.common.http.HttpRequest;
import com.norvonix.yahei.common.http.MyAsyncHttpClient;
import com.norvonix.yahei.common.http.MyJsonResponse;
import com.norvonix.yahei.common.util.Macro;
import com.norvonix.yahei.common.util.Util;
import com.norvonix.yahei.manager.UserDataManager;
import com.norvonix.yahei.model.StuJDInfo;
import com.norvonix.yahei.model.StudentItem;
import com.norvonix.yahei.model.User;

import java.lang.ref.WeakReference;

import org.json.JSONObject;

public class NewJDSureActivity extends BasicActivity {
	ImageView  public_head_back;
	TextView public_head_title,public_head_in;
	CheckBox cb_sure;
	Button btn_jd_apply_next;
	private static Context mApplication;
	StuJDInfo stuJDInfo;

	private EventHandler handler = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_jd_introdution_next);
		// Static application context, used later to build the intent that opens the commit screen.
		mApplication=BbcApplication.context;
		handler = new EventHandler(this);
		//提前获取ip
        getIpMsgJsonObject();
        initView();
	}
	private void initView() {
		btn_jd_apply_next=(Button) findViewById(R.id.btn_jd_apply_next);
		public_head_in=(TextView) findViewById(R.id.public_head_in);
		public_head_back=(ImageView) findViewById(R.id.public_head_back);
		public_head_in.setVisibility(View.GONE);
		cb_sure=(CheckBox) findViewById(R.id.cb_sure);
		public_head_title=(TextView) findViewById(R.id.public_head_title);
		public_head_title.setText("用户须知");
		cb_sure.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				if(isChecked){
					btn_jd_apply_next.setBackgroundResource(R.drawable.btn_apply_square);
					btn_jd_apply_next.setClickable(true);
				}else{
					btn_jd_apply_next.setBackgroundResource(R.drawable.btn_bg_gray);
					btn_jd_apply_next.setClickable(false);
				}
				
			}
		});
		
		btn_jd_apply_next.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				User user = UserDataManager.getInstance().getUser();
				StudentItem stuItem= UserDataManager.getInstance().getStudentiterm();
				String[] key_jd_params = new String[]{"account_id","student_id"};
				Object[] value_jd_params = new Object[]{user.account_id,stuItem.student_id};
				// The built parameters are appended directly to the base url.
				String params_exit = Util.buildGetParams(2,key_jd_params,value_jd_params);
				String url=Macro.get_jd_apply_infos+params_exit;
				// 5008: 获取分期学生信息的请求码
				new HttpRequest(handler, url, 5008).getRequest();
			}
		});
		// Needed after setOnClickListener, which makes a view clickable. Without it, the button
		// would work before the box is checked.
		btn_jd_apply_next.setClickable(false);
		public_head_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
	
	public void parseSingleJdStudentInfoJsonObject(JSONObject jsonObject){
		if(jsonObject!=null){
			// optInt returns 0 when code is absent, so a reply with no code but a target is
			// treated as success.
			int code=jsonObject.optInt("code");
			if(code==0){
				JSONObject data=jsonObject.optJSONObject("target");
				if(data!=null){
					stuJDInfo=StuJDInfo.getInstance();
					// Missing strings become empty and missing ints become 0, so an absent
					// baby_sex later preselects girl. client_ip is not touched, so the separately
					// fetched IP is kept.
					stuJDInfo.baby_name=data.optString("baby_name");
					stuJDInfo.baby_sex=data.optInt("baby_sex");
					stuJDInfo.baby_birthday=data.optString("baby_birthday");
					stuJDInfo.parent_name=data.optString("parent_name");
					stuJDInfo.parent_sex=data.optInt("parent_sex");
					stuJDInfo.parent_idcard=data.optString("parent_idcard");
				}
			}
		}
	}
	
	public void getIpMsgJsonObject() {
		MyAsyncHttpClient.get(NewJDSureActivity.this,
				Macro.get_local_id_infos, new MyJsonResponse(){
					@Override
					public void onMySuccess(JSONObject response) {
						super.onMySuccess(response);
						JSONObject data = response.optJSONObject("data");
						if(data!=null){
							// On failure only a log line is written and client_ip keeps its
							// previous value.
							StuJDInfo.getInstance().client_ip=(data.optString("ip"));
						}
					}
					@Override
					public void onMyFailure(JSONObject response) {
						super.onMyFailure(response);
						Log.e("提示","获取ip失败");
					}
				});
	}
	
	private static class EventHandler extends Handler {
		private final WeakReference<NewJDSureActivity> mActivity;

		public EventHandler(NewJDSureActivity activity) {
			mActivity = new WeakReference<NewJDSureActivity>(activity);
		}

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			NewJDSureActivity activity = mActivity.get();
			if (activity != null) {
				switch (msg.what) {
				// Unlike the commit screen, there is no case 100, so plain text messages are
				// ignored here.
				case 259:
					Toast.makeText(activity, R.string.net_error, Toast.LENGTH_SHORT).show();
					break;
				case 272:
					JSONObject root = (JSONObject) msg.obj;
					int requestCode = msg.arg1;
					if (requestCode == 5008) {
						activity.parseSingleJdStudentInfoJsonObject(root);
						// Parsing runs first so the commit screen finds the singleton filled. The
						// screen opens only when the reply carries code 0 and a target object.
						if (root != null && root.optInt("code") == 0
								&& root.optJSONObject("target") != null) {
							Intent mIntent = new Intent();
							mIntent.setClass(mApplication, NewJDCommitActivity.class);
							activity.startActivity(mIntent);
						}
					}
					break;
				}
			}
		}
	}
	
}
