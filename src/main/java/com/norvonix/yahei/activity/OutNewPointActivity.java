/*
 * Lets a user write a titled comment about one student of the current class and post it to the
 * server. The student spinner is backed by the StudentListData in UserDataManager. An empty list
 * triggers a fetch of the class's students, whose reply is parsed into that shared data before the
 * adapter is refreshed. After a successful post, the matching student's comment count and time are
 * updated in the shared list, RESULT_OK is set and the screen closes. EventHandler receives each
 * network reply and routes it by message code and arg1 tag.
 */
package com.norvonix.yahei.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.norvonix.yahei.R;
import com.norvonix.yahei.common.http.HttpRequest;
import com.norvonix.yahei.common.util.Macro;
import com.norvonix.yahei.common.util.Util;
import com.norvonix.yahei.manager.UserDataManager;
import com.norvonix.yahei.model.StudentItem;
import com.norvonix.yahei.model.StudentListData;

import java.lang.ref.WeakReference;

import org.json.JSONObject;

public class OutNewPointActivity extends BasicAppCompatActivity {
	private TextView pubinfo_title_value;
	private TextView pubinfo_content_value;
	private ImageView mBtnBack;
	private TextView mBtnPublish;
	private Spinner mySpinner;
	private ArrayAdapter<StudentItem> adapter;
	/**
	 * Null until the spinner reports a selection; publishNotice posts nothing while it is null or
	 * 0.
	 */
	private Long selectdStudentid;
	/**
	 * Request tags echoed back in msg.arg1; PUBLISH and CHILDREN must differ so the handler can
	 * tell the post reply from the student-list reply.
	 */
	private int PUBLISH = 1;
	private int CHILDREN = 2;
	private EventHandler handler = null;
	StudentItem student;
	
	@Override
    public void onCreate(Bundle savedInstanceState) {
         super.onCreate(savedInstanceState);
         setContentView(R.layout.newout_point);
         handler = new EventHandler(this);
         student = (StudentItem) getIntent().getSerializableExtra("item");
        initView();
    }
	
	public void initView(){
		super.initLayout(false, "新建点评", true, true, "发布");
		mBtnBack = (ImageView) findViewById(R.id.public_head_back);
		mBtnPublish = (TextView) findViewById(R.id.public_head_in);
		pubinfo_title_value = (TextView) findViewById(R.id.point_title_value);
		pubinfo_content_value = (TextView) findViewById(R.id.point_content_value);
		mBtnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            	finish();
            }
        });
		mBtnPublish.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
              publishNotice();
            }
        });

		mySpinner = (Spinner) findViewById(R.id.Spinner_teacher);
		
        adapter = new ArrayAdapter<StudentItem>(this, android.R.layout.simple_spinner_item, UserDataManager.getInstance().getStudentListData().getDataList());
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        mySpinner.setAdapter(adapter);
        // The class tab fills the list; opened before it has, the screen fetches the class's children.
        if (adapter.getCount() == 0)
            new HttpRequest(handler, Macro.classStudentsUrl + "?class_id=" + UserDataManager.getInstance().getClassiterm().class_id, CHILDREN).getRequest();
        mySpinner.setOnItemSelectedListener(new Spinner.OnItemSelectedListener() {
        	public void onItemSelected(AdapterView < ? > adapterView, View view, int position, long id) {
        		adapterView.setVisibility(View.VISIBLE);
        		StudentItem item = adapter.getItem(position);
        		selectdStudentid =  item.student_id;
        	}
        	public void onNothingSelected(AdapterView< ? > adapterView) {
                 adapterView.setVisibility(View.VISIBLE);
            }
        });
        mySpinner.setOnTouchListener(new Spinner.OnTouchListener() {
             public boolean onTouch(View v, MotionEvent event) {
                 return false;
            }
        });
        mySpinner.setOnFocusChangeListener(new Spinner.OnFocusChangeListener() {
             public void onFocusChange(View v, boolean hasFocus) {
            }
      });
	}
	
	public void publishNotice() {
		Long accountid = UserDataManager.getInstance().getUser().account_id;
		// Account and class ids are read from UserDataManager at tap time, not when the screen
		// opened.
		Long classid = UserDataManager.getInstance().getClassiterm().class_id;
		String title = pubinfo_title_value.getText().toString();
		String content = pubinfo_content_value.getText().toString();
		// Checks run title, content, then student, and stop at the first failure, so one toast
		// appears and nothing is sent.
		if (title.equals("")) {
			Toast.makeText(this, R.string.title_null, Toast.LENGTH_SHORT).show();
		} 
		else if (content.equals("")) {
			Toast.makeText(this, R.string.content_null, Toast.LENGTH_SHORT).show();
		}
		else if (selectdStudentid==null || selectdStudentid==0) {
			Toast.makeText(this, R.string.toast_select_student, Toast.LENGTH_SHORT).show();
		}
		else {
			String[] key = { "title", "class_id", "student_id", "teacher_id", "content"};
			// teacher_id carries the logged-in account id; values line up by index with the keys.
			Object[] value = {title, classid, selectdStudentid, accountid, content};
			String params = Util.buildPostParams(5, key, value);
			new HttpRequest(handler, Macro.commentStudentUrl, PUBLISH).
							postRequest(params);
		}
	}

	public void parsePublishsonObject(JSONObject object) {
		if (object != null) {
			// A missing code defaults to 1 and is shown as a network error.
			int code = object.optInt("code", 1);
			if (code == 0) {
				updateStudentNumber();  //需要更新孩子列表中的提交条数
				Toast.makeText(this, R.string.bbshow_all_success, Toast.LENGTH_SHORT).show();
				Intent intent = new Intent();
            	// The caller gets RESULT_OK with an empty Intent, so it learns that a comment was
            	// posted but not for which student.
            	setResult(RESULT_OK, intent);
				this.finish();	
			}
			else {
				Toast.makeText(this, R.string.net_error, 0).show();
			}
		}
	}
		
	/**
	 * Changes the shared list in place, with no refetch: a student with the selected id and
	 * point_number 3 ends with 4 and point_time set to Util.getTime().
	 */
	public void updateStudentNumber(){
		StudentListData studentlist = UserDataManager.getInstance().getStudentListData();
		for(StudentItem toitem : studentlist.getDataList()) {
    		// Runs only after a successful post, so selectdStudentid has passed the null check;
    		// every entry with that id is updated, so duplicate entries would each be incremented.
    		if(selectdStudentid .compareTo(toitem.student_id)==0){
    			toitem.point_number++;
    			toitem.point_time = Util.getTime();
    		}
    	}
	}

    private static class EventHandler extends Handler {
        /**
         * Held weakly so a late reply does not keep a closed activity alive; a collected activity
         * makes the handler drop the message.
         */
        private final WeakReference<OutNewPointActivity> mActivity;

        public EventHandler(OutNewPointActivity activity)
        {
            mActivity = new WeakReference<OutNewPointActivity>(activity);
        }

        @Override
        public void handleMessage(Message msg)
        {
            super.handleMessage(msg);

            OutNewPointActivity activity = mActivity.get();
            if (activity == null)
            {
                return;
            }
            
            switch (msg.what) {
			case 272:		
				// Replies tagged PUBLISH or CHILDREN are handled, and other tags under 272 are ignored.
				if(msg.arg1==activity.PUBLISH)
					activity.parsePublishsonObject((JSONObject)msg.obj);
				else if(msg.arg1==activity.CHILDREN) {
					// notifyDataSetChanged shows the parsed students only if getDataList still
					// returns the list the adapter was built on.
					UserDataManager.getInstance().getStudentListData().parseJsonObject((JSONObject)msg.obj);
					activity.adapter.notifyDataSetChanged();
				}
				break;

			// A 259 message only shows the network error and leaves the form filled for another
			// try.
			case 259:
				Toast.makeText(activity, R.string.net_error, Toast.LENGTH_SHORT).show();
	    		break;
			default:
				break;
			}
        }
    }
}
