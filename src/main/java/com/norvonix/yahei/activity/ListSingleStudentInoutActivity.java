/*
 * Lists one student's attendance records, using the single-student in/out list in
 * UserDataManager's dynamic container as data for InoutAdapter. That list is cleared in onCreate
 * before the first request. requestStudentInout is called with true on create, on pull-down
 * refresh and after NewAbsenceActivity returns OK, and with false on pull-up load more.
 * EventHandler parses responses with request code 1006 into the container, then refreshes the
 * adapter and stops both pull states. Tapping a record of type 3 opens its detail screen.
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
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.norvonix.yahei.R;
import com.norvonix.yahei.adapter.InoutAdapter;
import com.norvonix.yahei.business.BusinessParseResponseData;
import com.norvonix.yahei.business.BusinessRequest;
import com.norvonix.yahei.manager.UserDataManager;
import com.norvonix.yahei.model.InoutItem;
import com.norvonix.yahei.view.XListView;

import java.lang.ref.WeakReference;

import org.json.JSONObject;

/**
 * 学生个人 的出勤情况
 *
 */
public class ListSingleStudentInoutActivity extends BasicAppCompatActivity implements XListView.IXListViewListener{

    private ImageView mBtnBack;
    private TextView mBtnPublish;
    private InoutAdapter inadapter = null;
    private RelativeLayout layoutProgress = null;
    private XListView inlistView = null;
    private EventHandler handler = null;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // layoutProgress is found before showObtaining uses it, and initDynamicData creates the
        // adapter before the request is sent, so the handler's notify has an adapter.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.list_single_student_inout);
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        handler = new EventHandler(this);
        initView();
        layoutProgress = (RelativeLayout) findViewById(R.id.layout_progress);
        showObtaining();
        initDynamicData();
        UserDataManager.getInstance().getDynamicContainer().getSingleStuInOutList().clear();
        BusinessRequest.getInstance().requestStudentInout(handler,true);
    }

    public void initDynamicData() {
        inadapter = new InoutAdapter( this);
        inlistView = (XListView) findViewById(R.id.in_list);
        inlistView.setAdapter(inadapter);
        inlistView.setPullLoadEnable(true);
        inlistView.setXListViewListener(this);

        inlistView.setItemsCanFocus(false);
        inlistView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                // Click positions are one more than adapter indices, so row 1 maps to item 0.
                InoutItem item = (InoutItem) inadapter.getItem(position - 1);
                // Only records of type 3 open DetailAbsenceActivity, which gets the record as a
                // Serializable "item" extra. Other rows do nothing.
                if(item.type==3) {
                    Intent intent=new Intent();
                    Bundle bundle = new Bundle();
                    bundle.putSerializable("item", item);
                    intent.putExtras(bundle);
                    intent.setClass(ListSingleStudentInoutActivity.this, DetailAbsenceActivity.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                    startActivity(intent);
                }
            }
        });
    }

    public void initView() {
        // The header button opens NewAbsenceActivity with role 3 and request code 10008; back
        // returns RESULT_OK and closes.
        super.initLayout(false,"宝宝考勤", true, true, "请假");
        mBtnBack = (ImageView) findViewById(R.id.public_head_back);
        mBtnBack.setOnClickListener(new View.OnClickListener()
        {
            public void onClick(View v)
            {
                Intent intent = new Intent();


                setResult(RESULT_OK, intent);
                finish();
            }
        });
        mBtnPublish = (TextView) findViewById(R.id.public_head_in);
        mBtnPublish.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                Intent intent=new Intent();

                intent.putExtra("role", 3);
                intent.setClass(ListSingleStudentInoutActivity.this, NewAbsenceActivity.class);
                startActivityForResult(intent, 10008);
            }
        });
    }
    @Override
    public void onRefresh() {


        // Same call as onCreate; load more below passes false instead.
        BusinessRequest.getInstance().requestStudentInout(handler,true);

    }

    private void stopRefresh(){
        inlistView.stopRefresh();
    }
    @Override
    public void onLoadMore() {
        BusinessRequest.getInstance().requestStudentInout(handler,false);
    }
    private void stopLoadMore(){
        inlistView.stopLoadMore();
    }
    private void showObtaining() {
        layoutProgress.setVisibility(View.VISIBLE);
    }

    private void dismissObtaining() {
        layoutProgress.setVisibility(View.GONE);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a RESULT_OK return from NewAbsenceActivity (10008) reloads, so a new request shows
        // in the list.
        if(resultCode==RESULT_OK&&requestCode==10008){

            BusinessRequest.getInstance().requestStudentInout(handler,true);
        }
    }
    /**
     * Static, with a weak reference, so it reaches the activity only through mActivity and drops
     * messages once the activity is gone.
     */
    private static class EventHandler extends Handler {
        private final WeakReference<ListSingleStudentInoutActivity> mActivity;

        public EventHandler(ListSingleStudentInoutActivity activity) {
            mActivity = new WeakReference<ListSingleStudentInoutActivity>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            ListSingleStudentInoutActivity activity = mActivity.get();
            if (activity == null) {
                return;
            }
            int what = msg.what;
            // The progress overlay is hidden before the outcome is examined, for every message.
            activity.dismissObtaining();
            switch (what) {

                case 259:

                    Toast.makeText(activity, R.string.net_error, Toast.LENGTH_SHORT)
                            .show();

                    break;
                case 272:

                    int arg1 = msg.arg1;
                    JSONObject root = (JSONObject)msg.obj;
                    if(arg1 == 1006){
                        // Only request code 1006 is parsed into the container; other 272 responses
                        // change no data.
                        BusinessParseResponseData.getInstance().pareseSingleStudentSininout(root, false);

                    }
                    break;
            }
            // Reached for every message, errors included, so the adapter redraws and both pull
            // states stop.
            activity.inadapter.notifyDataSetChanged();

            activity.stopRefresh();
            activity.stopLoadMore();
        }
    }
}
