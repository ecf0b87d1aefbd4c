/*
 * Shows school news in a pull-to-refresh list whose items live in UserDataManager's dynamic
 * container, which is cleared each time the screen is created. The latest news is requested on
 * create and on each pull-down, and replies with tag 12 are given to the parser. Load-more first
 * reads the next page from the local database and asks the server for older news only when that
 * page is short. After any handler message, initData re-sorts and redraws the list, and the
 * refresh and load-more indicators are stopped.
 */
package com.norvonix.yahei.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.norvonix.yahei.R;
import com.norvonix.yahei.adapter.SchoolNewsAdapter;
import com.norvonix.yahei.business.BusinessGetDBData;
import com.norvonix.yahei.business.BusinessParseResponseData;
import com.norvonix.yahei.business.BusinessRequest;
import com.norvonix.yahei.common.util.Util;
import com.norvonix.yahei.manager.UserDataManager;
import com.norvonix.yahei.model.SchoolNewsItem;
import com.norvonix.yahei.view.XListView;

import java.lang.ref.WeakReference;
import java.util.List;

import org.json.JSONObject;

public class ListSchoolNewsActivity extends BasicAppCompatActivity implements XListView.IXListViewListener {

    private SchoolNewsAdapter adapter = null;
    private XListView listView = null;
    /**
     * Static, so each new instance replaces it. Requests sent afterwards reply to the newest
     * instance only.
     */
    private static EventHandler handler = null;
    private RelativeLayout layoutProgress = null;
    private RelativeLayout listLayout = null;
    private ImageView mBtnBack;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.list_schoolnews);

        // Created before any request is sent, because onCreate passes it to requestLatestNews.
        handler = new EventHandler(this);

        initView();

        // Looked up after initView and before showObtaining, which needs it.
        layoutProgress = (RelativeLayout) findViewById(R.id.layout_progress);
        showObtaining();

        initDynamic();
        BusinessRequest.getInstance().requestLatestNews(handler);
    }

    private void showObtaining() {
        layoutProgress.setVisibility(View.VISIBLE);
    }

    private void dismissObtaining() {
        layoutProgress.setVisibility(View.GONE);
    }

    private void initDynamic() {

        // Clears shared news left from an earlier visit, so the list starts empty until the first
        // reply is handled.
        UserDataManager.getInstance().getDynamicContainer().clearSchoolNews();

        listView = (XListView) this.findViewById(R.id.notice_dynamic_list);
        adapter = new SchoolNewsAdapter(this);
        listView.setAdapter(adapter);
        // Load-more starts enabled. initData may later remove the footer and disable it when the
        // items fit on screen.
        listView.setPullLoadEnable(true);
        listView.setXListViewListener(this);

        listView.setItemsCanFocus(false);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View v, int pos, long id) {
                // the list header takes position 0
                SchoolNewsItem item = (SchoolNewsItem) adapter.getItem(pos - 1);

                    Intent sintent = new Intent();
                    Bundle bundle = new Bundle();
                    bundle.putSerializable("title", item.getTitle());
                    bundle.putSerializable("url", item.getLinkUrl());
                    bundle.putBoolean("isShare",true);
                    bundle.putString("shareThumb",item.getCoverUrl());
                    bundle.putInt("shareType",12);
                    sintent.putExtras(bundle);
                    sintent.setClass(ListSchoolNewsActivity.this,ActivityViewWebActivity.class);
                    sintent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                    startActivity(sintent);
                }
        });
    }

    public void initView() {
        super.initLayout(false, "校园资讯", true, false, "");
        listLayout = (RelativeLayout) findViewById(R.id.list_news_layout);
        mBtnBack = (ImageView)findViewById(R.id.public_head_back);
        mBtnBack.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Always returns RESULT_OK with an empty intent, whether or not anything loaded.
                Intent intent = new Intent();
                setResult(RESULT_OK, intent);
                finish();
            }
        });
    }

    public void initData() {
        UserDataManager.getInstance().getDynamicContainer().sortSchoolNewsData();
        adapter.notifyDataSetChanged();
        int avg = 80;
        int bottomPadding = 45;
        // The layout height is converted from pixels to dp, to compare it with per-row sizes in
        // dp. Before layout has run the height is 0, so the test below fails and the footer stays.
        int height = Util.px2dip(this, listLayout.getHeight());

        // The footer goes only when there are fewer than 10 rows and they fit with 80 dp per row
        // plus 45 dp bottom padding. For a 700 dp layout and 7 news items, 700 - 560 - 45 = 95 >
        // 0, so load-more is turned off. With 9 items, 700 - 720 - 45 < 0, so it stays.
        if (adapter.getCount() < 10){
            if (height - UserDataManager.getInstance().getDynamicContainer().getSchoolNewsCount() * avg - bottomPadding > 0){
                listView.removeFooterView();
                listView.setPullLoadEnable(false);
            }
        }
    }

    @Override
    public void onRefresh() {
        BusinessRequest.getInstance().requestLatestNews(handler);
    }

    private void stopRefresh() {
        listView.stopRefresh();
    }

    /**
     * Also removes the footer, which each reply does too, because the handler calls this after
     * every message.
     */
    private void stopLoadMore() {
        listView.stopLoadMore();
        listView.removeFooterView();
    }

    @Override
    public void onLoadMore() {
        List<SchoolNewsItem> items = BusinessGetDBData.getInstance().getNextPageNews();
        // A page of fewer than 5 local items triggers a server request for older news, and the
        // indicator stays until that reply arrives. A fuller page is shown at once.
        if(items.size() < 5){
            BusinessRequest.getInstance().requestOldNews(handler);
        }else{
            adapter.notifyDataSetChanged();
            stopLoadMore();
        }
    }

    private static class EventHandler extends Handler {
        private final WeakReference<ListSchoolNewsActivity> mActivity;

        public EventHandler(ListSchoolNewsActivity activity) {
            mActivity = new WeakReference<ListSchoolNewsActivity>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            ListSchoolNewsActivity activity = mActivity.get();
            int what = 0;
            if (activity != null) {
                what = msg.what;
                switch (what) {
                case 272:
                    JSONObject root = (JSONObject) msg.obj;
                    activity.dismissObtaining();
                    // Only tag 12 is parsed. Other success tags still go through the shared redraw
                    // below.
                    if (msg.arg1 == 12) {
                        BusinessParseResponseData.getInstance().parseSchoolNewsJsonObject(root, false);
                    }
                    break;
                case 259:
                    activity.dismissObtaining();
                    activity.stopRefresh();
                    Toast.makeText(activity, R.string.net_error, Toast.LENGTH_SHORT).show();
                    break;
                default:
                    activity.dismissObtaining();
                    break;
                }
                // Runs for every message, including errors and unknown codes, so the list is
                // re-sorted and both indicators stop whatever the outcome.
                activity.initData();
                activity.stopRefresh();
                activity.stopLoadMore();
            }
        }
    }

}
