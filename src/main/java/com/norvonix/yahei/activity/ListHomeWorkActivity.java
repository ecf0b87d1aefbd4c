/*
 * Lists parent-child task items in a list with pull-to-refresh and load-more, opens an item's
 * detail on tap, and lets the publisher delete their own items on long press. onCreate wires the
 * views, shows progress and requests the latest items. Every server answer goes through
 * EventHandler, which either parses items into the shared dynamic container of UserDataManager or
 * applies a confirmed delete, then calls initData, hides progress and stops both list indicators.
 * delItem carries the item chosen in the delete dialog over to the handler.
 */
package com.norvonix.yahei.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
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

import com.norvonix.yahei.BbcApplication;
import com.norvonix.yahei.Constants;
import com.norvonix.yahei.R;
import com.norvonix.yahei.adapter.HomeWorkAdapter;
import com.norvonix.yahei.business.BusinessGetDBData;
import com.norvonix.yahei.business.BusinessParseResponseData;
import com.norvonix.yahei.business.BusinessRequest;
import com.norvonix.yahei.common.http.HttpRequest;
import com.norvonix.yahei.common.util.Macro;
import com.norvonix.yahei.common.util.Util;
import com.norvonix.yahei.database.DataBaseHelper;
import com.norvonix.yahei.manager.UserDataManager;
import com.norvonix.yahei.model.DynamicItem;
import com.norvonix.yahei.model.User;
import com.norvonix.yahei.view.XListView;

import java.lang.ref.WeakReference;

import org.json.JSONObject;

public class ListHomeWorkActivity extends BasicAppCompatActivity implements XListView.IXListViewListener {

    private HomeWorkAdapter adapter = null;
    /**
     * Set just before the delete request is sent and read when the 10004 reply arrives; a second
     * confirm before that reply replaces it.
     */
    private DynamicItem delItem = null; // 正在删除的作业
    private XListView listView = null;
    private EventHandler handler = null;
    private RelativeLayout layoutProgress = null;
    private ImageView mBtnBack;
    private TextView mBtnPublish;

    public ListHomeWorkActivity() {

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.list_homework);

        // Keeps the soft keyboard hidden when this screen opens.
        getWindow().setSoftInputMode(
                WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        handler = new EventHandler(this);
        // The adapter has to exist before initDynamicData attaches it to the list.
        adapter = new HomeWorkAdapter(this);
        int role = getIntent().getIntExtra("role", 0);
        initView(role);
        initDynamicData();
        // Found after the list setup but before showObtaining, which dereferences it.
        layoutProgress = (RelativeLayout) findViewById(R.id.layout_progress);
        showObtaining();
        BusinessRequest.getInstance().requestLatestHomeWork(handler);

    }

    private void showObtaining() {
        layoutProgress.setVisibility(View.VISIBLE);
    }

    private void dismissObtaining() {
        layoutProgress.setVisibility(View.GONE);
    }

    /**
     * Loads the next local page of homework into the container, then redraws.
     */
    public void getHomeWorkFromDB() {

        BusinessGetDBData.getInstance().getNextPageHomework();
        adapter.notifyDataSetChanged();
    }

    public void initDynamicData() {
        listView = (XListView) findViewById(R.id.homework_dynamic_list);
        listView.setAdapter(adapter);
        listView.setPullLoadEnable(true);
        listView.setXListViewListener(this);
        listView.setItemsCanFocus(false);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position,
                    long id) {
                // List positions are shifted by one against adapter indexes, so tapping position 1
                // opens adapter item 0.
                DynamicItem item = (DynamicItem) adapter.getItem(position - 1);
                Intent intent = new Intent();
                Bundle bundle = new Bundle();
                bundle.putSerializable("item", item);
                bundle.putSerializable("index", position - 1);
                intent.putExtras(bundle);

                intent.setClass(ListHomeWorkActivity.this, DetailAnnounceActivity.class);
                // SINGLE_TOP reuses the detail screen if it is already on top instead of stacking
                // another copy.
                intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                startActivity(intent);

            }
        });
        listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view,
                    int position, long id) {
                DynamicItem item = (DynamicItem) adapter.getItem(position - 1);
                User user = UserDataManager.getInstance().getUser();
                // Only the publisher of the item gets the delete dialog; the long click is
                // consumed in every case by returning true.
                if (item.publisher_id == user.account_id) {

                    deleteItem(item);
                }

                return true;
            }
        });
    }

    /**
     * Asks for confirmation first. On confirm it sends the delete; the item leaves memory and the
     * local table when the server reports it deleted.
     */
    public void deleteItem(final DynamicItem item) {
        new AlertDialog.Builder(this)
                .setMessage("删除该条记录?")
                .setTitle("提示")
                .setPositiveButton("确认",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id)
                            {
                                // The query carries business_id set to the message id and
                                // business_type 10004; 10004 is also the request id that the
                                // handler matches on the reply.
                                String keys[] = {
                                        "business_id", "business_type"
                                };
                                Object values[] = {
                                        item.message_id, 10004
                                };
                                String params = Util.buildGetParams(2, keys, values);
                                // delItem is set before the request goes out so the handler knows
                                // which item to remove.
                                delItem = item;
                                new HttpRequest(handler, Macro.deleteBusiness + params,
                                        10004).getRequest();
                            }
                        }).setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                    }
                }).show();

    }

    public void initView(int role) {
        // Role 2 from the intent, or an app role of 1, passes true as the fourth initLayout
        // argument; every other case passes false.
        if (role == 2) {
            super.initLayout(false, "亲子任务", true, true, "发布任务");
        } else {
            if (Macro.getCurrentAppRole() == 1) {
                super.initLayout(false, "亲子任务", true, true, "发布任务");
            } else
                super.initLayout(false, "亲子任务", true, false, 
                    "发布任务");
        }
        mBtnBack = (ImageView) findViewById(R.id.public_head_back);
        mBtnBack.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                // Going back reports RESULT_OK to the caller.
                setResult(RESULT_OK, intent);
                finish();
            }
        });
        mBtnPublish = (TextView) findViewById(R.id.public_head_in);
        mBtnPublish.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                Intent intent = new Intent();
                intent.setClass(ListHomeWorkActivity.this, NewHomeWorkActivity.class);
                // Request code 10009 makes onActivityResult reload the latest items after a
                // successful publish.
                startActivityForResult(intent, 10009);
            }
        });
    }

    /**
     * Reads a local page only when the container holds no homework, then always redraws; the
     * handler calls this after every message.
     */
    public void initData() {
        if (UserDataManager.getInstance().getDynamicContainer()
                .getHomeWorkCount() == 0) {
            getHomeWorkFromDB();
        }
        adapter.notifyDataSetChanged();
    }

    public void openDynamicDetail() {

    }

    @Override
    public void onRefresh() {
        // Pull-to-refresh asks the server for the newest homework; the answer reaches
        // EventHandler.
        BusinessRequest.getInstance().requestLatestHomeWork(handler);
    }

    private void stopRefresh() {
        listView.stopRefresh();
    }

    @Override
    public void onLoadMore() {

        // Load-more asks the server for older homework; EventHandler stops the load-more indicator
        // afterwards.
        BusinessRequest.getInstance().requestOldHomeWork(handler);
    }

    private void stopLoadMore() {
        listView.stopLoadMore();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            // Only a successful return from the publish screen triggers the reload.
            if (requestCode == 10009) {
                BusinessRequest.getInstance().requestLatestHomeWork(handler);
            }
        }

    }

    /**
     * Holds the activity through a weak reference and drops messages that arrive once it has been
     * collected.
     */
    private static class EventHandler extends Handler {

        private final WeakReference<ListHomeWorkActivity> mActivity;

        public EventHandler(ListHomeWorkActivity activity) {
            mActivity = new WeakReference<ListHomeWorkActivity>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            ListHomeWorkActivity activity = mActivity.get();
            if (activity != null) {
                int what = msg.what;
                JSONObject root = null;
                switch (what) {
                    // server result
                    case 272:
                        root = (JSONObject) msg.obj;
                        // arg1 9 parses the homework list JSON with a false flag. arg1 10004 with
                        // a success code removes delItem from the container as type 9 and from
                        // table_homework by id; the long id is converted to int through its
                        // decimal string.
                        if (msg.arg1 == 9) {
                            BusinessParseResponseData.getInstance()
                                    .parseHomeWorkJsonObject(root, false);
                        } else if (msg.arg1 == 10004 && root.optInt("code", -1) == Constants.JSON_CODE_SUCCESS) {
                            UserDataManager.getInstance().getDynamicContainer()
                                    .delDynamicItem(activity.delItem.message_id, 9);
                            DataBaseHelper.getInstance(BbcApplication.context)
                                    .delete(
                                            "table_homework",
                                            "id", Integer.parseInt(String
                                                    .valueOf(activity.delItem.message_id)));
                        }
                        break;
                    // network error
                    case 259:
                        // On a network error a toast is shown; the refresh indicator is stopped
                        // here and again after the switch.
                        activity.stopRefresh();
                        Toast.makeText(activity, R.string.net_error,
                                Toast.LENGTH_SHORT).show();
                        break;
                    default:
                        break;
                }
                // After every message the list is redrawn, progress is hidden and both indicators
                // are stopped, so the list does not stay stuck in a loading state.
                activity.initData();
                activity.dismissObtaining();
                activity.stopRefresh();
                activity.stopLoadMore();
            }
        }
    }

}
