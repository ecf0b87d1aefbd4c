/*
 * Shows today's teacher attendance as a dated header, four summary counts and a list. onCreate
 * stores a new EventHandler in the static handler field and calls initView, which sets the header,
 * binds the count views and list adapter, and requests the attendance records for today's date.
 * When a success message with arg1 10027 arrives, the response is parsed and initCountInfoView
 * recomputes the counts from the teacher attendance items held by UserDataManager. The adapter is
 * then told to refresh. A network error shows a toast.
 */
package com.norvonix.yahei.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.norvonix.yahei.R;
import com.norvonix.yahei.adapter.TeacherAttendanceAdapter;
import com.norvonix.yahei.business.BusinessParseResponseData;
import com.norvonix.yahei.business.BusinessRequest;
import com.norvonix.yahei.common.util.DateUtil;
import com.norvonix.yahei.manager.UserDataManager;
import com.norvonix.yahei.model.TeacherAttendanceItem;

import java.lang.ref.WeakReference;
import java.util.Date;
import java.util.List;

import org.apache.commons.lang.StringUtils;
import org.apache.commons.lang.time.DateFormatUtils;
import org.json.JSONObject;

public class ActivityTeacherAttendance extends BasicAppCompatActivity {

    /**
     * The field is static, so each new instance's onCreate replaces it; the handler reaches the
     * activity only through a weak reference.
     */
    private static EventHandler handler = null;
    private TeacherAttendanceAdapter adapter;
    private ListView listView;
    private RelativeLayout layoutProgress = null;

    private TextView txtAllTeaNum;
    private TextView txtAttendNum;
    private TextView txtLateNum;
    private TextView txtLeaveNum;

    private void showObtaining() {
    }

    private void dismissObtaining() {
    }

    /**
     * Counts over every item: the total number of items, items with a non-empty workTime as
     * attended, workState 2 as late and offWorkState 2 as leave, and one item can add to several
     * counts. For example, four items where three have a workTime, one has workState 2 and none
     * has offWorkState 2 show 4, 3, 1 and 0. An empty list shows 0 in all four.
     */
    public void initCountInfoView() {
       List<TeacherAttendanceItem> items =  UserDataManager.getInstance().getDynamicContainer().getTeacherAttendanceItems();
        int workNum = items.size();
        int workSucess = 0;
        int lateNum = 0;
        int leaveNum = 0;
        for(TeacherAttendanceItem item : items){
            if(StringUtils.isNotEmpty(item.workTime)){
                workSucess++;
            }
            if(item.workState == 2){
               lateNum++;
            }
            if(item.offWorkState == 2){
                leaveNum ++;
            }
        }
        // The count views must already be bound by initView, which runs in onCreate before any
        // response.
        txtAllTeaNum.setText(String.valueOf(workNum));
        txtAttendNum.setText(String.valueOf(workSucess));
        txtLateNum .setText(String.valueOf(lateNum));
        txtLeaveNum.setText(String.valueOf(leaveNum));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_teacher_attendance);
        handler = new EventHandler(this);
        initView();
    }

    private void initView() {

        super.initLayout(false, "老师考勤",
                true, false, "确认");

        ImageView mBtnBack = (ImageView) findViewById(R.id.public_head_back);
        mBtnBack.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                ActivityTeacherAttendance.this.finish();
            }
        });


        final TextView absenceTime = (TextView) findViewById(R.id.txt_absence_time);
        Date date = new Date();
        // The same yyyy-MM-dd string feeds both the header and the request, so the date shown is
        // the date queried.
        String dateStr = DateFormatUtils.format(date,"yyyy-MM-dd");
        String weekStr = DateUtil.getWeekDayString(date);
        String absenceTimeStr = "考勤时间："+dateStr+"  "+weekStr;
        absenceTime.setText(absenceTimeStr);

        txtAllTeaNum = (TextView) findViewById(R.id.txt_all_num);
        txtAttendNum = (TextView) findViewById(R.id.txt_attendance_num);
        txtLateNum  = (TextView) findViewById(R.id.txt_late_num);
        txtLeaveNum = (TextView) findViewById(R.id.txt_leave_num);

        adapter = new TeacherAttendanceAdapter(this);
        listView = (ListView) findViewById(R.id.list_tea_attendance_view);
        listView.setAdapter(adapter);
        ScrollView scrollView = (ScrollView) findViewById(R.id.scroll_attendance_view);
        scrollView.smoothScrollTo(0,0);

        // The request answers through the static handler, which onCreate sets just before calling
        // initView.
        BusinessRequest.getInstance().requestTeacherAttendances(handler, dateStr);


    }

    private static class EventHandler extends Handler {

        private final WeakReference<ActivityTeacherAttendance> mActivity;

        public EventHandler(ActivityTeacherAttendance activity) {
            mActivity = new WeakReference<ActivityTeacherAttendance>(activity);
        }

        @Override
        public void handleMessage(Message msg) {

            super.handleMessage(msg);
            ActivityTeacherAttendance activity = mActivity.get();
            if (activity != null) {
                int what = msg.what;
                // This runs for every message before the switch, whatever its outcome.
                activity.dismissObtaining();
                switch (what) {
                    case 272: // request succeeded
                        JSONObject object = (JSONObject) (msg.obj);
                        // Only arg1 10027 is handled; parsing comes before counting and the
                        // adapter refresh so that both read what the parse stored.
                        if (msg.arg1 == 10027) {

                            BusinessParseResponseData.getInstance().parseTeacherAttendancesObject(object);
                            activity.initCountInfoView();
                            activity.adapter.notifyDataSetChanged();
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

}
