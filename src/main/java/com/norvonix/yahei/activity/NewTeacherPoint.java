/*
 * Lets the user comment on a teacher: a spinner picks the teacher, a radio group picks the
 * category and a text field holds the content. publish posts these three values through
 * HttpRequest. The spinner shows the teacher list held in UserDataManager. When that list is
 * empty, a fetch is sent, and its reply is parsed into the list before the adapter is refreshed.
 * Every network reply comes back on EventHandler, which routes it by message code and arg1 tag to
 * the matching parse method.
 */
package com.norvonix.yahei.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.norvonix.yahei.R;
import com.norvonix.yahei.business.BusinessParseResponseData;
import com.norvonix.yahei.business.BusinessRequest;
import com.norvonix.yahei.common.http.HttpRequest;
import com.norvonix.yahei.common.util.Macro;
import com.norvonix.yahei.common.util.Util;
import com.norvonix.yahei.manager.UserDataManager;
import com.norvonix.yahei.model.StudentItem;
import com.norvonix.yahei.model.TeacherItem;

import java.lang.ref.WeakReference;
import java.util.List;

import org.json.JSONObject;

public class NewTeacherPoint extends BasicAppCompatActivity {
	private TextView contentview;
	private ImageView mBtnBack;
	private Button mBtnPublish;
	private Spinner mySpinner;
	private ArrayAdapter<TeacherItem> adapter;
	/**
	 * Stays null until the spinner reports a selection; publish treats null or 0 as no teacher
	 * chosen.
	 */
	private Long selectdTeacherid;
	private List<TeacherItem> teacherlist;
	/**
	 * Tag passed to HttpRequest for the comment post and compared with msg.arg1 on the reply, so
	 * it must differ from the 1016 tag that routes the teacher list.
	 */
	private int PUBLISH = 1;
	public final int TEACHER_TEACHERS = 4;
	private EventHandler handler = null;
	RadioButton radioButton;
	/**
	 * Set only by the radio group's change listener, so it stays null until the user checks a
	 * button.
	 */
	String announcetype;
	
	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.new_teacher_point);
        handler = new EventHandler(this);
        initView();
    }
	
	public void initView(){
    	super.initLayout(false, "老师点评", true, false, "确认");

		mBtnBack = (ImageView) findViewById(R.id.public_head_back);
        mBtnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            	finish();
            }
        });
        
        mBtnPublish = (Button) findViewById(R.id.submit);
        mBtnPublish.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            	publish();
            }
        });

        RadioGroup group = (RadioGroup) findViewById(R.id.radioTeacherPointGroup);
        
        group.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() { 
        	@Override
        	public void onCheckedChanged(RadioGroup radioGroup, int checkedId) {
				//获取变更后的选中项的ID
				int radioButtonId = radioGroup.getCheckedRadioButtonId(); 
				//根据ID获取RadioButton的实例 
				RadioButton rb = (RadioButton) findViewById(radioButtonId);
				 // The button's label text itself is what publish sends as type.
				 announcetype= rb.getText().toString();
				
			} 
        });
    	
        teacherlist = UserDataManager.getInstance().getTeacherListData();
        // Only an empty list triggers the fetch; the adapter below is still built on the empty
        // list and is filled when the reply is parsed.
        if(teacherlist.isEmpty()){
    			BusinessRequest.getInstance().getTeachersInfoByStudent(handler);
        }
        mySpinner = (Spinner) findViewById(R.id.Spinner_teacher);
        adapter = new ArrayAdapter<TeacherItem>(this, android.R.layout.simple_spinner_item, teacherlist);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        mySpinner.setAdapter(adapter);
        mySpinner.setOnItemSelectedListener(new Spinner.OnItemSelectedListener() {
        	@Override
            public void onItemSelected(AdapterView < ? > adapterView, View view, int position, long id) {
        		adapterView.setVisibility(View.VISIBLE);
        		TeacherItem item = adapter.getItem(position);
        		selectdTeacherid = item.teacher_id;
        		 }
        	@Override
            public void onNothingSelected(AdapterView< ? > adapterView) {
                 adapterView.setVisibility(View.VISIBLE);
            }
        });
        mySpinner.setOnTouchListener(new Spinner.OnTouchListener() {
        	@Override
            public boolean onTouch(View v, MotionEvent event) {
                return false;
            }
        });
        mySpinner.setOnFocusChangeListener(new Spinner.OnFocusChangeListener() {
        	@Override
            public void onFocusChange(View v, boolean hasFocus) {
            }
        });
    }
	
    private void publish() {
    
    	RadioGroup radioGroup = (RadioGroup)findViewById(R.id.radioTeacherPointGroup);
    	radioButton = (RadioButton)findViewById(radioGroup.getCheckedRadioButtonId());
        Long userid = UserDataManager.getInstance().getUser().account_id;
		contentview = (TextView) findViewById(R.id.pointteacher_content_value);
        String content = contentview.getText().toString();
        // Checks run in order and stop at the first failure, so one tap shows at most one toast:
        // empty content, then no category, then no teacher.
        if (content.equals("")) {
			Toast.makeText(this, "请填写点评内容", 0).show();
		}
		else if(announcetype==null || announcetype.equals("")){
			Toast.makeText(this, "请选择点评类别", 0).show();
		}
		else if(selectdTeacherid == null || selectdTeacherid == 0){
			 Toast.makeText(this, "请选择点评的老师",Toast.LENGTH_SHORT).show();
		}
		else {
			StudentItem student = UserDataManager.getInstance().getStudentiterm();
			String[] key = { "teacher_id", "type", "content", "parent_id", "student_id"};
			// parent_id carries the logged-in account id and student_id the current student from
			// UserDataManager; values line up by index with the keys, five of each, matching the
			// count given to buildPostParams.
			Object[] value = { selectdTeacherid, announcetype, content,userid,student.student_id};
			String params = Util.buildPostParams(5, key, value);
			new HttpRequest(handler, Macro.commentTeacher, PUBLISH).
							postRequest(params);
		}
	}

	public void parsePublishsonObject(JSONObject object) {
		if (object != null) {
			// A missing code defaults to 1, so a reply without it shows the network error instead
			// of closing the screen.
			int code = object.optInt("code", 1);
			if (code == 0) {
				Toast.makeText(this, R.string.submit_to_manager, 0).show();
				this.finish();
			}
			else {
				Toast.makeText(this, R.string.net_error, 0).show();
			}
		}
	}
	
	private void parseTeachersConnectTeacherJsonObject(JSONObject object) {
    	// The adapter keeps the list it was built with, so the refresh shows new teachers only if
    	// this is the same list object.
    	teacherlist = UserDataManager.getInstance().getTeacherListData();
		BusinessParseResponseData.getInstance().parseTeacherlistJsonObject(object, teacherlist);
		adapter.notifyDataSetChanged();
	}

    private static class EventHandler extends Handler {
        /**
         * Held weakly so a pending reply does not keep a finished activity alive; once collected,
         * get returns null and the message is dropped.
         */
        private final WeakReference<NewTeacherPoint> mActivity;

        public EventHandler(NewTeacherPoint activity)
        {
            mActivity = new WeakReference<NewTeacherPoint>(activity);
        }

        @Override
        public void handleMessage(Message msg)
        {
            super.handleMessage(msg);

            NewTeacherPoint activity = mActivity.get();
            if (activity == null)
            {
                return;
            }
            
            switch (msg.what) {
			// Under 272, arg1 equal to PUBLISH goes to the comment result, 1016 goes to the
			// teacher list, and any other tag is ignored.
			case 272:
				if(msg.arg1==activity.PUBLISH)
					activity.parsePublishsonObject((JSONObject)msg.obj);
				else if(msg.arg1==1016)
					activity.parseTeachersConnectTeacherJsonObject((JSONObject)msg.obj);
				break;

			// A 259 message only shows the network error, whichever request caused it, and the
			// form stays open.
			case 259:
				Toast.makeText(activity, R.string.net_error, Toast.LENGTH_SHORT).show();
	    		break;
			default:
				break;
			}
        }
    }
}
