/*
 * Shows a teaching plan as a list, taken either from a history item passed in the intent or from
 * the latest course fetched from the server. onCreate reads the intent, and for the history path
 * it takes the serialized item and hides the history link and the button. When there is no item
 * and the type is 5, it clears cached type-5 data and requests the latest course. EventHandler
 * parses the reply into the shared UserDataManager container, and reinit then reads the latest
 * item back from there. initData turns the item's JSON content into CourseDetailData entries in
 * that same container, and initDataView only attaches and refreshes the adapter without passing it
 * any data.
 */
package com.norvonix.yahei.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.melnykov.fab.FloatingActionButton;
import com.norvonix.yahei.R;
import com.norvonix.yahei.adapter.CourseHeadAdapter;
import com.norvonix.yahei.business.BusinessParseResponseData;
import com.norvonix.yahei.business.BusinessRequest;
import com.norvonix.yahei.common.util.Macro;
import com.norvonix.yahei.common.util.Util;
import com.norvonix.yahei.manager.UserDataManager;
import com.norvonix.yahei.model.CourseDetailData;
import com.norvonix.yahei.model.CourseSubItemData;
import com.norvonix.yahei.model.DynamicItem;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DetailCourseActivity extends BasicAppCompatActivity{
    /**
     * Request code for NewCourseActivity; onActivityResult reacts to RESULT_OK whatever code comes
     * back.
     */
    public static final int REFRESH = 0;
    private ImageView mBtnBack;
    private TextView mTvHistoryCourse;
    private ListView listView;
    private TextView headTitle;
    /**
     * Static and replaced on every onCreate; used for the request issued from onCreate.
     */
    private static EventHandler handler = null;
    /**
     * Comes from the "item" extra on the history path; on the latest path it stays null until
     * reinit reads it from the container.
     */
    DynamicItem item;
    CourseHeadAdapter courseHeadAdapter;
    private RelativeLayout loading;
    private FloatingActionButton mfab;
    /**
     * Read from the "type" extra with default 0; each check in this class tests only for 5, so
     * other values skip the header setup, the title text and the request.
     */
    private int type;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.detail_course);
        Intent intent = getIntent();
        intent.getIntExtra("role",0);
        type = intent.getIntExtra("type",0);
        courseHeadAdapter = new CourseHeadAdapter(this);
        handler = new EventHandler(this);
        // Defaults to false, so an intent without the flag takes the history path.
        boolean  islatest = intent.getBooleanExtra("islatest",false);
        // initView must come first: setFab and the visibility calls below use mfab, listView and
        // mTvHistoryCourse, which are only found there.
        initView(type);
        setFab();
        // These run after setFab, so on the history path they override the visibility setFab gave
        // the button.
        if(!islatest) {
            mTvHistoryCourse.setVisibility(View.INVISIBLE);
            mfab.setVisibility(View.GONE);
            item = (DynamicItem) intent.getSerializableExtra("item");
        }
        // Null both on the latest path and when the history extra is missing; only type 5 then
        // issues a request, so other types keep the loading view.
        if(item==null){
            loading.setVisibility(View.VISIBLE);
            if (type == 5){
                headTitle.setText("没有最新课程");
                UserDataManager.getInstance().getDynamicContainer().clearDynamicData(5);
                // The reply reaches the static handler: code 272 parses it and calls reinit, and
                // 259 shows a network error.
                BusinessRequest.getInstance().requestLatestCourse(handler);
            }
        }
        else{
            TextView courseTitle = (TextView)findViewById(R.id.cook_title);
            if(type == 5){
                headTitle.setText("历史课程");
                // Built as "<begin>--<end>课程" from the item's two times, each formatted by
                // Util.getRightDisplayTime.
                courseTitle.setText(Util.getRightDisplayTime(item.begin_time)+"--"+Util.getRightDisplayTime(item.end_time)+"课程");
            }
            // The container is filled before the adapter is refreshed.
            initData(item);
            initDataView();
        }
    }

    /**
     * Called by EventHandler after a successful reply; if the container still holds no latest
     * item, the screen is left as it is, with loading already hidden.
     */
    public void reinit(){
        if(type == 5){
            item = UserDataManager.getInstance().getDynamicContainer().getLatestCourseItem();
        }
        if(item!=null){
            TextView courseTitle = (TextView)findViewById(R.id.cook_title);
            headTitle.setText("最新课程");
            courseTitle.setText(Util.getRightDisplayTime(item.begin_time)+"--"+Util.getRightDisplayTime(item.end_time)+"课程");
            initData(item);
            initDataView();
        }
    }

    /**
     * Role 3 gets no button; every other role gets a visible button attached to the list, which
     * opens NewCourseActivity for a result.
     */
    private void setFab() {
        if (Macro.getCurrentAppRole() != 3){
            mfab.attachToListView(listView);
            mfab.setVisibility(View.VISIBLE);
            mfab.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent();
                    intent.setClass(DetailCourseActivity.this,NewCourseActivity.class);
                    startActivityForResult(intent, REFRESH);
                }
            });
        }
        else{
            mfab.setVisibility(View.GONE);
        }
    }

    /**
     * For type 5 the base class builds the header with a history link; both role branches pass the
     * same arguments.
     */
    public void initView(int type) {
        if(type==5)
            {
                if(Macro.getCurrentAppRole()==2)
                super.initLayout(false,"教学计划",true,true,"历史课程");
                else super.initLayout(false,"教学计划",true,true,"历史课程");
            }
        mBtnBack = (ImageView)findViewById(R.id.public_head_back);
        mBtnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Back reports RESULT_OK to the caller before closing.
                setResult(RESULT_OK);
                finish();
            }
        });
        mTvHistoryCourse = (TextView) findViewById(R.id.public_head_in);
        mTvHistoryCourse.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                // Forwards this screen's type and the current role to ListCourseActivity.
                intent.putExtra("type",type);
                intent.putExtra("role",Macro.getCurrentAppRole());
                intent.setClass(DetailCourseActivity.this,ListCourseActivity.class);
                startActivity(intent);
            }
        });
        listView = (ListView) findViewById(R.id.cook_dynamic_list);
        headTitle = (TextView) findViewById(R.id.public_head_title);
        loading = (RelativeLayout) findViewById(R.id.layout_progress);
        mfab = (FloatingActionButton) findViewById(R.id.detail_program_fab);
    }

    /**
     * Expects content shaped like {"content":[{"day":...,"details":[{"desc":...,"value":...}]}]};
     * kind 1027 is cleared in the container before any entry is added.
     */
    public void initData(DynamicItem item) {
        UserDataManager.getInstance().
                getDynamicContainer().clearDynamicData(1027);
        String content = item.content;
        // Empty content adds nothing after the clear.
        boolean equals = content.equals("");
        // Only the JSONObject constructor can throw here, since the opt calls do not, so content
        // that is not a JSON object adds nothing and the error is dropped.
        try {
            if(!equals){
                JSONObject obj = new JSONObject(content);
                JSONArray array = obj.optJSONArray("content");
                if (array != null) {
                        int len = array.length();
                        for (int i = 0;i<len;i++){
                            JSONObject temp = array.optJSONObject(i);
                            // Array entries that are not objects are skipped.
                            if(temp!=null){
                                CourseDetailData courseDayDetail = new CourseDetailData();
                                courseDayDetail.day = temp.optString("day");
                                JSONArray detailsarray = temp.optJSONArray("details");
                                // A day without a "details" array is still added, with an empty
                                // sub-item list.
                                int detaillens = detailsarray == null ? 0 : detailsarray.length();
                                List<CourseSubItemData> subItems = new ArrayList<>();
                                for(int j = 0;j<detaillens;j++){
                                    JSONObject temp2 = detailsarray.optJSONObject(j);
                                    if(temp2!=null){
                                        CourseSubItemData subItem = new CourseSubItemData();
                                        subItem.desc = temp2.optString("desc");
                                        subItem.value = temp2.optString("value");
                                        subItems.add(subItem);
                                    }
                                }
                                courseDayDetail.setList(subItems);
                                UserDataManager.getInstance().getDynamicContainer().addCourseDetail(courseDayDetail);
                            }
                        }
                    }
            }
        } catch (JSONException e) {
        }
    }
    public void initDataView() {
        listView.setAdapter(courseHeadAdapter);
        courseHeadAdapter.notifyDataSetChanged();
    }


    /**
     * Holds the activity weakly, so a pending request does not keep a closed screen alive;
     * messages that arrive after the activity is gone are dropped.
     */
    private static class EventHandler extends Handler {
        private final WeakReference<DetailCourseActivity> mActivity;

        public EventHandler(DetailCourseActivity activity) {
            mActivity = new WeakReference<DetailCourseActivity>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            DetailCourseActivity activity = mActivity.get();
            if (null != activity) {
                int what = msg.what;
                // Loading is hidden for every message code, including ones the switch ignores.
                activity.loading.setVisibility(View.GONE);
                switch (what) {
                    case 259:
                        Toast.makeText(activity, R.string.net_error, Toast.LENGTH_SHORT).show();
                        break;
                    case 272:
                        JSONObject root = (JSONObject) msg.obj;
                        // The false flag is passed through to the parser; reinit then reads the
                        // result back from the container.
                        BusinessParseResponseData.getInstance().parseCourseJsonObject(root, false);
                        activity.reinit();
                        break;

                }
            }
        }

    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Reload the latest course when returning from the new course screen
        if (resultCode == RESULT_OK) {
            // Only RESULT_OK (a published plan) triggers a reload, whatever the request code.
            // Type-5 data is cleared first so the reply replaces it.
            UserDataManager.getInstance().getDynamicContainer().clearDynamicData(5);
            // This request uses a new handler instance, not the static field set in onCreate.
            BusinessRequest.getInstance().requestLatestCourse(new EventHandler(this));
        }
    }
}
