/*
 * Lists absence requests in a pull-to-refresh XListView whose adapter reads from the shared
 * dynamic container in UserDataManager. The latest absences are requested on create and on
 * pull-down, and older ones on pull-up. Each reply reaches EventHandler, which parses the JSON
 * into that container and refreshes the list. Confirming an item sends a GET request and then,
 * without waiting for the reply, marks the button, the in-memory item and its table_absence row as
 * confirmed by the current user.
 */
package com.norvonix.yahei.activity;

import android.content.ContentValues;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.norvonix.yahei.R;
import com.norvonix.yahei.adapter.AbsenceAdapter;
import com.norvonix.yahei.business.BusinessParseResponseData;
import com.norvonix.yahei.business.BusinessRequest;
import com.norvonix.yahei.common.http.HttpRequest;
import com.norvonix.yahei.common.util.AbsenceConfirmListener;
import com.norvonix.yahei.common.util.Macro;
import com.norvonix.yahei.common.util.Util;
import com.norvonix.yahei.database.DataBaseHelper;
import com.norvonix.yahei.manager.UserDataManager;
import com.norvonix.yahei.model.AbsenceItem;
import com.norvonix.yahei.view.XListView;

import java.lang.ref.WeakReference;

import org.json.JSONObject;

public class ListAbsenceActivity extends BasicAppCompatActivity implements
        XListView.IXListViewListener {

    private ImageView mBtnBack;
    private TextView mBtnPublish;

    private AbsenceAdapter adapter = null;
    private XListView listView = null;

    /**
     * Progress overlay shown from onCreate until the first handler message arrives.
     */
    private RelativeLayout layoutProgress = null;

    /**
     * Created before initDynamic, because the adapter and every request receive this instance.
     */
    private EventHandler handler = null;

    /**
     * Passed to HttpRequest with the confirm call.
     */
    private int PUBLISH = 1;

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.list_absence);
        handler = new EventHandler(this);
        initView();
        initDynamic();
        // Must be looked up before showObtaining, which dereferences it.
        layoutProgress = (RelativeLayout) findViewById(R.id.layout_progress);
        showObtaining();
        BusinessRequest.getInstance().requestLatestAbsence(handler);
    }

    private void showObtaining() {
        layoutProgress.setVisibility(View.VISIBLE);
    }

    private void dismissObtaining() {
        layoutProgress.setVisibility(View.GONE);
    }

    public void initDynamic() {
        listView = (XListView) findViewById(R.id.absence_dynamic_list);
        adapter = new AbsenceAdapter(this, handler, mListener);
        listView.setAdapter(adapter); // 为ListView引入适配器
        // 上拉时 ，显示“上拉加载” ，如果不需要这个功能，则改成“false”
        listView.setPullLoadEnable(true);
        listView.setXListViewListener(this);
        listView.setItemsCanFocus(false);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                AbsenceItem item = (AbsenceItem) adapter.getItem(position - 1);
            }
        });
    }

    /**
     * 初始化控件
     */
    public void initView() {

        super.initLayout(false, "请假", true, true, "代替请假");
        mBtnBack = (ImageView) findViewById(R.id.public_head_back);
        mBtnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Back reports RESULT_OK with an empty Intent rather than a cancel.
                Intent intent = new Intent();
                setResult(RESULT_OK, intent);
                ListAbsenceActivity.this.finish();
            }
        });

        mBtnPublish = (TextView) findViewById(R.id.public_head_in);
        mBtnPublish.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent();
                // NewAbsenceActivity receives 2 in the "role" extra.
                intent.putExtra("role", 2);
                intent.setClass(ListAbsenceActivity.this,
                        NewAbsenceActivity.class);
                ListAbsenceActivity.this.startActivity(intent);
            }
        });
    }

    public void initData()
    {
        // A request is made only when the container holds no absences; the adapter is refreshed
        // either way.
        if (UserDataManager.getInstance().getDynamicContainer().getAbsenceCount() == 0)
        {
            BusinessRequest.getInstance().requestLatestAbsence(handler);
        }
        adapter.notifyDataSetChanged();
    }

    public void openDynamicDetail() {
        return;
    }

    /**
     * 下拉刷新，请求最新请假数据
     */
    public void onRefresh() {
        BusinessRequest.getInstance().requestLatestAbsence(handler);
    }

    /**
     * 关闭加载提示
     */
    private void stopRefresh() {
        listView.stopRefresh();
    }

    /**
     * 上拉加载更早的请假数据
     */
    public void onLoadMore() {
        UserDataManager.getInstance().getDynamicContainer().getAbsenceData()
                .getListData();
        // The load-more indicator is stopped right after the request is sent, and the handler
        // stops it again when the reply arrives.
        BusinessRequest.getInstance().requestOldAbsence(handler);
        adapter.notifyDataSetChanged();
        stopLoadMore();
    }

    /**
     * 关闭底部加载提示
     */
    private void stopLoadMore() {
        listView.stopLoadMore();
    }

    /**
     * 内置创建处理消息类
     */
    private static class EventHandler extends Handler {

        // 创建一个弱引用
        private final WeakReference<ListAbsenceActivity> mActivity;

        /**
         * The activity is held only through a weak reference, so queued messages do not keep a
         * closed activity alive. Messages that arrive after it is gone or finishing are dropped.
         */
        public EventHandler(ListAbsenceActivity activity) {
            // 传入Activity
            mActivity = new WeakReference<ListAbsenceActivity>(activity);
        }

        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            ListAbsenceActivity activity = mActivity.get();
            if (activity != null && !activity.isFinishing()) {
                int what = msg.what;
                // Every message hides the progress overlay, whatever its type.
                activity.dismissObtaining();
                switch (what) {
                    case 272:
                        JSONObject root = (JSONObject) msg.obj;

                        switch (msg.arg1) {
                            // Only replies tagged arg1 10 are parsed into the container; other
                            // tags under 272 fall through to the refresh below.
                            case 10:
                                BusinessParseResponseData.getInstance()
                                        .parseAbsenceJsonObject(root, false);
                                activity.adapter.notifyDataSetChanged();
                                break;

                        }
                        break;
                    // Code 259 ends the refresh and shows the network error toast.
                    case 259:
                        activity.stopRefresh();
                        Toast.makeText(activity, R.string.net_error,
                                Toast.LENGTH_SHORT).show();
                        break;
                }
                // Runs for every message, so both pull indicators are reset even after an error or
                // an unparsed reply.
                activity.adapter.notifyDataSetChanged();
                activity.stopLoadMore();
                activity.stopRefresh();
            }
        }
    }

    /**
     * Called with the row position and the confirm button; the position indexes the same container
     * the list displays.
     */
    private AbsenceConfirmListener mListener = new AbsenceConfirmListener() {
        @Override
        public void onConfirmClik(int pos, View view) {
            AbsenceItem item = UserDataManager.getInstance()
                    .getDynamicContainer().getAbsenceItem(pos);
            String[] key = {"business_id", "teacher_id"};
            Long accountid = UserDataManager.getInstance()
                    .getUser().account_id;
            String name = UserDataManager
                    .getInstance().getUser().name;
            Object[] value = {item.message_id, accountid};
            // Builds the query from the two key/value pairs in order: business_id is the item's
            // message_id and teacher_id is the user's account_id.
            String params = Util.buildGetParams(2, key, value);
            HttpRequest httpRequest = new HttpRequest(handler,
                    Macro.confirmAbsenceUrl + params, PUBLISH);
            httpRequest.getRequest();
            // The button is updated as soon as the request is sent, so the row shows as confirmed
            // whatever the reply turns out to be.
            TextView btn = (TextView) view;
            btn.setText(name+"已确认");
            item.teachername = name;
            btn.setBackgroundColor(Color.rgb(23, 183, 87));
            btn.setClickable(false);
            Toast.makeText(ListAbsenceActivity.this, "已向家长确认", Toast.LENGTH_SHORT).show();

            // State 1 marks the item as confirmed, both in the container and below in the
            // database.
            item.state = 1;
            UserDataManager.getInstance().getDynamicContainer().
                    updateAbsenceItem(pos, item);

            ContentValues cont = new ContentValues();
            cont.put("state",1);
            cont.put("teachername",name);
            // Matches the table_absence row whose id column equals the item's message_id, setting
            // state to 1 and teachername to the current user's name.
            String[] whereArgs = {"id"};
            String[] whereArgsValues = {item.message_id.toString()};
            DataBaseHelper.getInstance(ListAbsenceActivity.this).update("table_absence", cont, whereArgs, whereArgsValues);
        }

    };
}
