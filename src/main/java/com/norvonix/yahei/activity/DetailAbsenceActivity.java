/*
 * Shows the details of one leave request. onCreate reads the InoutItem passed in the intent.
 * initView then sends a GET request for that entry, keyed by its message_id. The reply comes back
 * through EventHandler on the thread that created it, tagged 1001. pareseSingleAbsence turns the
 * JSON "target" object into an AbsenceItem, and initData fills the layout's views from it. The
 * handler holds the activity only through a weak reference, so a reply that arrives after the
 * activity has been collected is dropped.
 */
package com.norvonix.yahei.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.norvonix.yahei.R;
import com.norvonix.yahei.common.http.HttpRequest;
import com.norvonix.yahei.common.util.ImageUtils;
import com.norvonix.yahei.common.util.Macro;
import com.norvonix.yahei.common.util.Util;
import com.norvonix.yahei.model.AbsenceItem;
import com.norvonix.yahei.model.InoutItem;

import java.lang.ref.WeakReference;

import org.json.JSONObject;

public class DetailAbsenceActivity extends BasicAppCompatActivity {
	private ImageView mBtnBack;
	/**
	 * Filled in onCreate before initView runs, because initView passes it to HttpRequest as the
	 * reply target.
	 */
	private EventHandler handler = null;
	
	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.detail_absence);
        
        handler = new EventHandler(this);
        Intent intent = getIntent();
        // The caller must put an InoutItem under "item", since initView reads its message_id
        // straight away.
        InoutItem item = (InoutItem)intent.getSerializableExtra("item");
        initView(item);
    }
    
    public void initView(InoutItem item){
    	super.initLayout(false, "请假详情", true, false, "发布通知");
        mBtnBack = (ImageView)findViewById(R.id.public_head_back);
        mBtnBack.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                DetailAbsenceActivity.this.finish();
            }
        });
    	 
        // The single key matches the pair count 1 given to buildGetParams; the server's
        // business_id is the listed item's message_id.
        String[] key = {"business_id"};
		Object[] value = {item.message_id};
		String params = Util.buildGetParams(1, key, value);
		
		// The id 1001 comes back in msg.arg1 so handleMessage can send this reply to
		// pareseSingleAbsence.
		new HttpRequest(handler, Macro.getSingleAbsence + params, 1001).getRequest();
    }
    
    private void pareseSingleAbsence(JSONObject json){
		if(null != json){
			// A missing code defaults to 1, so only an explicit 0 fills the screen; any other
			// reply leaves the views empty and shows no message.
			int code = json.optInt("code",1);
			if(code == 0){
				//成功
				JSONObject temp = json.optJSONObject("target");
				
				AbsenceItem absenceitem = new AbsenceItem();
				// Every field is copied with an opt getter, so an absent key becomes 0 or an empty
				// string instead of throwing.
				absenceitem.message_id = temp.optLong("business_id");
				absenceitem.teacherid = temp.optLong("teacherid");
				absenceitem.teachername = temp.optString("teacher_name");
				absenceitem.classid = temp.optLong("class_id");
				absenceitem.studentid = temp.optLong("student_id");
				absenceitem.studentName = temp.optString("student_name");
				absenceitem.headUrl = temp.optString("student_url");
				absenceitem.parentid = temp.optString("parentid");
				absenceitem.publish_time = temp.optString("publish_time");
				absenceitem.begin_time = temp.optString("begin_date");
				absenceitem.end_time = temp.optString("end_date");
				absenceitem.reason = temp.optString("reason");
				absenceitem.type = temp.optInt("type");
				absenceitem.state = temp.optInt("state");
				absenceitem.guardianname = temp.optString("guardianname");

				initData(absenceitem);
			}
		}
	}
    
    public void initData(AbsenceItem item){
		ImageView leftPic = (ImageView)findViewById(R.id.absence_head);
		TextView name = (TextView)findViewById(R.id.absence_name);
		TextView begintime = (TextView)findViewById(R.id.begin_time_content);
		TextView endtime = (TextView)findViewById(R.id.endt_time_content);
		TextView reason = (TextView)findViewById(R.id.reason_content);
		TextView itemButton = (TextView)findViewById(R.id.absence_item_button);
		TextView view = (TextView)findViewById(R.id.absence_confirm);
		TextView type = (TextView)findViewById(R.id.absence_type_content);
		TextView publishTime = (TextView)findViewById(R.id.absence_publish_timecontent);
		
		leftPic.setTag(item.headUrl);
		
		if (leftPic.getTag() != null && leftPic.getTag().equals(item.headUrl))
			ImageLoader.getInstance().displayImage(item.headUrl, leftPic,
					ImageUtils.optionHead);
		
		// Type 0, 1 and 2 map to sick leave, personal leave and other; any other value leaves the
		// label empty.
		String absenceType = "";
		switch (item.type) {
		case 0:
			absenceType = "病假";
			break;
		case 1:
			absenceType = "事假";
			break;
		case 2:
			absenceType = "其他";
			break;

		default:
			break;
		}
		type.setText(absenceType);
		name.setText(item.studentName);
		begintime.setText(Util.formatBirthday(item.begin_time));
		endtime.setText(Util.formatBirthday(item.end_time));
		publishTime.setText(item.publish_time);
		reason.setText(item.reason);
		
		//state = 1 已确认
		if (item.state == 1) {
			itemButton.setText(item.teachername + "已确认");
			itemButton.setBackgroundColor(Color.rgb(23, 183, 87));
			itemButton.setClickable(false);
		}else{
			itemButton.setText("未确认");
			itemButton.setBackgroundResource(R.color.main_red);
			
			itemButton.setBackgroundColor(Color.rgb(123,205,219));
			itemButton.setClickable(true);
		}
		
	}

	/**
	 * As a static nested class it holds no implicit reference to the activity, so a queued message
	 * does not keep a finished activity alive.
	 */
	private static class EventHandler extends Handler{
		private final WeakReference<DetailAbsenceActivity> mActivity;
		public EventHandler(DetailAbsenceActivity activity) {
			mActivity = new WeakReference<DetailAbsenceActivity>(activity);
        }
		
		@Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            
            DetailAbsenceActivity activity = mActivity.get();
            if(activity != null){
            	switch(msg.what){
					// A message with what 259 only shows the network-error toast.
					case 259:
							Toast.makeText(activity, R.string.net_error, Toast.LENGTH_SHORT).show();
							break;
    				case 272:
							// A 272 message carries the parsed JSON in obj and the request id in
							// arg1; only id 1001 is acted on here.
							JSONObject root = (JSONObject)msg.obj;
							if(msg.arg1 == 1001){
								activity.pareseSingleAbsence(root);
							}
							break;
					default:
							break;
				}
            }
		}
	}
}
