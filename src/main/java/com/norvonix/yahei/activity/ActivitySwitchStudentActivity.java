/*
 * Lets the user pick a student from a list fetched from the server and returns the choice to the
 * caller. onCreate sets the header text, reads the "type" extra and sends the class or student
 * request with an EventHandler. A success message whose arg1 is 1009 is parsed into the static
 * students list, and notifyClass binds that list to the ListView. Tapping a row returns the
 * StudentItem and finishes. A network error shows a toast, and a touch outside the list closes the
 * screen.
 */
package com.norvonix.yahei.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.norvonix.yahei.BbcApplication;
import com.norvonix.yahei.R;
import com.norvonix.yahei.adapter.SwitchStudentAdapter;
import com.norvonix.yahei.business.BusinessParseResponseData;
import com.norvonix.yahei.business.BusinessRequest;
import com.norvonix.yahei.model.StudentItem;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class ActivitySwitchStudentActivity extends BasicActivity {
    
    private ListView listView = null;
    private EventHandler handler;
    private SwitchStudentAdapter adapter;
    private static Context mApplication = null;
    /**
     * This list is static, so every instance shares it and each response replaces it.
     */
    static List<StudentItem> students = new ArrayList<StudentItem>();
    private static String type;
    private TextView switch_txt;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
    
        super.onCreate(savedInstanceState);
        setContentView(R.layout.pub_switch_submenu);
        mApplication = BbcApplication.context;
        
        handler = new EventHandler(this);
        // The "type" extra must be present because equals is called on it; any other value sends
        // no request.
        type = getIntent().getStringExtra("type");
        switch_txt = (TextView) findViewById(R.id.switch_txt);
        switch_txt.setText("切换宝宝");
        if (type.equals("class")) {
            BusinessRequest.getInstance().requestMultiyClassRoom(handler);
        } else if (type.equals("student")) {
            BusinessRequest.getInstance().requestMulityStudent(handler);
        }
        // Messages reach the handler only after onCreate returns, so listView is assigned before
        // the list is bound.
        listView = (ListView) findViewById(R.id.switch_listview);
        
    }
    
    /**
     * Rebuilds the adapter over the current students list, attaches it with a row-click listener
     * that returns the tapped student, and refreshes the list.
     */
    private void notifyClass() {
    
        adapter = new SwitchStudentAdapter(mApplication, students);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            
                StudentItem item = (StudentItem) adapter.getItem(position);
                returnAndFinish(item);
                
            }
        });
        
        adapter.notifyDataSetChanged();
    }
    
    private static void notifyStudent() {
    
    }
    
    private void returnAndFinish(StudentItem item) {
    
        Intent intent = new Intent();
        intent.putExtra("student", item);
        // The caller gets result code 3 with the chosen StudentItem under the "student" extra.
        setResult(3, intent);
        finish();
    }
    
    private class EventHandler extends Handler {
        
        private final WeakReference<ActivitySwitchStudentActivity> mActivity;
        
        public EventHandler(ActivitySwitchStudentActivity activity) {
        
            mActivity = new WeakReference<ActivitySwitchStudentActivity>(activity);
        }
        
        @Override
        public void handleMessage(Message msg) {
            
            super.handleMessage(msg);
            // A collected activity yields null, and the message is then dropped.
            ActivitySwitchStudentActivity activity = mActivity.get();
            if (activity != null) {
                int what = msg.what;
                switch (what) {
                    case 272: // request succeeded
                        JSONObject object = (JSONObject) (msg.obj);
                        // arg1 1009 is parsed as a student list and bound through notifyClass;
                        // other arg1 values are ignored.
                        if (msg.arg1 == 1009) {
                            students = BusinessParseResponseData.getInstance()
                                    .parseMultiStudentJsonObject(object);
                            notifyClass();
                        } else if (msg.arg1 == 1009) {
                            students = BusinessParseResponseData.getInstance()
                                    .parseMultiStudentJsonObject(object);
                            notifyStudent();
                        }
                        
                        break;
                    case 259: // network not connected
                        Toast.makeText(activity, R.string.net_error, Toast.LENGTH_SHORT).show();
                        break;
                    default:
                        break;
                }
            }
        }
        
    }
    
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        
        finish();
        return true;
        
    }
    
}
