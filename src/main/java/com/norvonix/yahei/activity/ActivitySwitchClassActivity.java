/*
 * Lets the user pick a class from a list fetched from the server and returns the choice to the
 * caller. onCreate reads the "type" extra and asks BusinessRequest for either the class list or
 * the student list, passing it an EventHandler. When a success message with arg1 1008 arrives, the
 * class list is parsed into the static field and notifyClass fills the ListView. Tapping a row
 * returns that ClassItem and finishes. A network error shows a toast, and any touch outside the
 * list closes the screen.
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
import android.widget.Toast;

import com.norvonix.yahei.BbcApplication;
import com.norvonix.yahei.R;
import com.norvonix.yahei.adapter.SwitchClassAdapter;
import com.norvonix.yahei.business.BusinessParseResponseData;
import com.norvonix.yahei.business.BusinessRequest;
import com.norvonix.yahei.model.ClassItem;
import com.norvonix.yahei.model.StudentItem;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class ActivitySwitchClassActivity extends BasicActivity {
    
    /**
     * The static fields are shared by every instance, and the latest onCreate or response
     * overwrites them.
     */
    private ListView listView = null;
    private EventHandler handler;
    private SwitchClassAdapter adapter;
    private static Context mApplication = null;
    static List<ClassItem> classes = new ArrayList<ClassItem>();
    static List<StudentItem> students = new ArrayList<StudentItem>();
    private static String type;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
    
        super.onCreate(savedInstanceState);
        setContentView(R.layout.pub_switch_submenu);
        // The adapter is built with the application context held here rather than with the
        // activity.
        mApplication = BbcApplication.context;
        
        handler = new EventHandler(this);
        type = getIntent().getStringExtra("type");
        // The "type" extra must be present because equals is called on it; a value other than
        // "class" or "student" sends no request.
        if (type.equals("class")) {
            BusinessRequest.getInstance().requestMultiyClassRoom(handler);
        } else if (type.equals("student")) {
            BusinessRequest.getInstance().requestMulityStudent(handler);
        }
        // Handler messages run on this thread's looper only after onCreate returns, so listView is
        // set before notifyClass can use it.
        listView = (ListView) findViewById(R.id.switch_listview);
        
    }
    
    private void notifyClass() {
    
        adapter = new SwitchClassAdapter(mApplication, classes);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            
                // getItem(position) is cast to ClassItem, so the adapter must hold ClassItem rows.
                ClassItem item = (ClassItem) adapter.getItem(position);
                returnAndFinish(item);
                
            }
        });
        
        adapter.notifyDataSetChanged();
    }
    
    private static void notifyStudent() {
    
    }
    
    private void returnAndFinish(ClassItem item) {
    
        Intent intent = new Intent();
        intent.putExtra("class", item);
        // The caller gets result code 0 and the chosen ClassItem under the "class" extra.
        setResult(0, intent);
        finish();
    }
    
    private class EventHandler extends Handler {
        
        private final WeakReference<ActivitySwitchClassActivity> mActivity;
        
        public EventHandler(ActivitySwitchClassActivity activity) {
        
            mActivity = new WeakReference<ActivitySwitchClassActivity>(activity);
        }
        
        @Override
        public void handleMessage(Message msg) {
            
            super.handleMessage(msg);
            // Through the weak reference, a response that arrives after the activity has been
            // collected is dropped silently.
            ActivitySwitchClassActivity activity = mActivity.get();
            if (activity != null) {
                int what = msg.what;
                switch (what) {
                    case 272: // request succeeded
                        JSONObject object = (JSONObject) (msg.obj);
                        // arg1 tells which request answered: 1008 goes to the class parser and
                        // 1009 to the student parser.
                        if (msg.arg1 == 1008) {
                            classes = BusinessParseResponseData.getInstance()
                                    .parseMulityClassInfosJsonObject(object);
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
