/*
 * Shows an interaction analysis report as a list, grouped either by class or by teacher and
 * optionally limited to a chosen month. The radio group picks the grouping through each button's
 * tag. The header button opens SelectCalendar, whose result sets the month. Every reload follows
 * the same order: clear the report manager's analyses, show the progress overlay, then request the
 * report with the current grouping and month. EventHandler parses the reply into the report
 * manager, refreshes the adapter and hides the overlay, and rows expand or collapse their detail
 * lists through mListener.
 */
package com.norvonix.yahei.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.norvonix.yahei.R;
import com.norvonix.yahei.adapter.AnalyseAdapter;
import com.norvonix.yahei.business.ManagerBusiness;
import com.norvonix.yahei.common.util.AnalyseReportListener;
import com.norvonix.yahei.manager.UserDataManager;
import com.norvonix.yahei.view.RigidListView;

import java.lang.ref.WeakReference;

import org.json.JSONObject;

/**
 * 统计分析
 *
 */
public class ListAnalyseReportActivity extends BasicAppCompatActivity {

    private AnalyseAdapter adapter = null;
    private EventHandler handler = null;

    private ListView listView;
    private RelativeLayout layoutProgress = null;

    private ImageView mBtnBack;
    private TextView mBtnPublish;
    private TextView headtitle;

    /**
     * Grouping codes sent with each report request; the radio buttons' tags must hold these
     * numbers.
     */
    private static final int CLASS_SORT = 1;
    private static final int Teacher_SORT = 2;

    SelectCalendar calendar;
    /**
     * Empty until a month is picked, so the first request goes out with an empty month.
     */
    private String selectMonth = "";
    /**
     * Last chosen grouping, reused when a month is picked so the month reload keeps the current
     * tab.
     */
    private int tabtype = CLASS_SORT;

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.list_analyse_report);
        getWindow().setSoftInputMode(
                WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        handler = new EventHandler(this);
        // The adapter is built before initView and before listView is set up, and it receives the
        // expand/collapse listener.
        adapter = new AnalyseAdapter(this,mListener);
        initView();
        listView = (ListView) findViewById(R.id.analyse_list1);
        listView.setAdapter(adapter);
        // Looked up before showObtaining below, which needs it.
        layoutProgress = (RelativeLayout) findViewById(R.id.layout_progress);

        RadioGroup titlegroup = (RadioGroup) findViewById(R.id.radioInoutGroup);
        titlegroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                int radioButtonId = group.getCheckedRadioButtonId();
                RadioButton rb = (RadioButton) findViewById(radioButtonId);
                // The checked button's tag is parsed as an integer, so a tag of "2" selects
                // teacher grouping; a non-numeric tag makes Integer.valueOf throw
                // NumberFormatException.
                tabtype = Integer.valueOf(rb.getTag().toString());
                changeToTab(tabtype);
            }
        });

        showObtaining();
        // Old analyses are cleared before the first request so the list starts empty.
        UserDataManager.getInstance().getReportManager().clearAnalyses();
        ManagerBusiness.getInstance().getBusinessuseReport(handler,CLASS_SORT,selectMonth);
    }

    private void showObtaining() {
        layoutProgress.setVisibility(View.VISIBLE);
    }

    private void dismissObtaining() {
        layoutProgress.setVisibility(View.GONE);
    }

    public void initView() {
        super.initLayout(false, "互动分析", true, true, "历史统计");
        mBtnBack = (ImageView) findViewById(R.id.public_head_back);
        mBtnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent();
                setResult(RESULT_OK, intent);
                ListAnalyseReportActivity.this.finish();
            }
        });

        mBtnPublish = (TextView) findViewById(R.id.public_head_in);
        mBtnPublish.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent();
                intent.setClass(ListAnalyseReportActivity.this,SelectCalendar.class);
                // Request code 0; onActivityResult does not check it and reacts to any OK result.
                startActivityForResult(intent,0);
            }
        });

        headtitle = (TextView) findViewById(R.id.analyse_name);
    }

    public void changeToTab(int type)
    {
        UserDataManager.getInstance().getReportManager().clearAnalyses();
        showObtaining();
        // Only the two grouping codes send a request; any other value leaves the list cleared and
        // the overlay showing.
        switch (type)
        {
            case CLASS_SORT:{
                ManagerBusiness.getInstance().getBusinessuseReport(handler,CLASS_SORT,selectMonth);
            }break;

            case Teacher_SORT:{
                ManagerBusiness.getInstance().getBusinessuseReport(handler,Teacher_SORT,selectMonth);
            }break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            showObtaining();
            UserDataManager.getInstance().getReportManager().clearAnalyses();
            // The month is read from the "key" extra and kept for later tab switches; the header
            // shows it followed by a fixed suffix.
            selectMonth = data.getStringExtra("key");
            ManagerBusiness.getInstance().getBusinessuseReport(handler,tabtype,selectMonth);
            headtitle.setText(selectMonth+"月数据统计");
        }
    }

    /**
     * 内置创建处理消息类
     *
     */
    private class EventHandler extends Handler {

        /**
         * Holds the activity weakly, but parses and refreshes through the outer instance's
         * adapter.
         */
        private final WeakReference<ListAnalyseReportActivity> mActivity;

        public EventHandler(ListAnalyseReportActivity activity) {
            mActivity = new WeakReference<ListAnalyseReportActivity>(activity);
        }

        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            ListAnalyseReportActivity activity = mActivity.get();
            if (activity != null) {
                int what = msg.what;
                switch (what) {
                    case 272:
                        JSONObject root = (JSONObject) msg.obj;
                        switch (msg.arg1) {
                            // Only arg1 5004 under 272 is parsed into the report manager, and only
                            // then is the adapter refreshed.
                            case 5004:
                                ManagerBusiness.getInstance().pareseGetBusinessuseReport(root);
                                adapter.notifyDataSetChanged();
                                break;
                        }
                        break;
                    // Code 259 shows the network error toast and leaves the list cleared.
                    case 259:
                        Toast.makeText(activity, R.string.net_error,
                                Toast.LENGTH_SHORT).show();
                        break;
                }
                // The overlay is hidden after every message, including unhandled codes.
                dismissObtaining();
            }
        }
    }

    /**
     * 展开/收起列表项的明细
     */
    private AnalyseReportListener mListener = new AnalyseReportListener() {

        @Override
        public void onUpDownClik(int pos, View view,RigidListView replys) {
            ImageView updown  = (ImageView)view.findViewById(R.id.analyse_image);
            // A tag of "0" means collapsed: it becomes "1", the up icon is shown and the detail
            // list appears. Any other tag collapses the row and resets the tag to "0".
            if(updown.getTag().equals("0")){
                updown.setTag("1");
                updown.setImageResource(R.drawable.up);
                replys.setVisibility(View.VISIBLE);
            }
            else {
                updown.setTag("0");
                updown.setImageResource(R.drawable.down);
                replys.setVisibility(View.GONE);
            }
        }
    };
}
