/*
 * Shows a home zone with two parts: a set of shortcut tiles that open other screens, and a
 * pull-to-refresh list of the latest shows backed by the shared data container in UserDataManager.
 * firstFetchData empties that data and sends a request. Every reply reaches EventHandler, which
 * hides the progress view, hands list JSON to the parser or finishes a deletion, and then calls
 * initData to sort the data, refresh the adapter and reset the selection. Long-pressing one of the
 * user's own shows opens a confirm dialog, which posts a delete request whose reply returns
 * through the same handler to delFinish. A static receiver, registered on each resume, steps
 * currentItemIndex forward or back on request and broadcasts the chosen show's details, so clicks,
 * long-presses, initData and the receiver all share currentItem and currentItemIndex.
 */
package com.norvonix.yahei.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.norvonix.yahei.BbcApplication;
import com.norvonix.yahei.R;
import com.norvonix.yahei.adapter.LatestShowAdapter;
import com.norvonix.yahei.business.BusinessParseResponseData;
import com.norvonix.yahei.business.BusinessRequest;
import com.norvonix.yahei.common.http.HttpRequest;
import com.norvonix.yahei.common.util.Macro;
import com.norvonix.yahei.common.util.Util;
import com.norvonix.yahei.config.AppRightUtil;
import com.norvonix.yahei.manager.UserDataManager;
import com.norvonix.yahei.model.BabyShowItem;
import com.norvonix.yahei.model.StudentItem;
import com.norvonix.yahei.view.ListViewForScrollView;
import com.norvonix.yahei.view.xgridview.PullToRefreshBase;
import com.norvonix.yahei.view.xgridview.PullToRefreshScrollView;

import java.lang.ref.WeakReference;
import java.util.HashMap;

import org.json.JSONObject;

/**
 * A support Fragment; its view fields are only set once onCreateView has run initView, and the
 * handler and receiver callbacks rely on them.
 */
public class MainStuZoneActivity extends Fragment {

    // 最新秀
    private PullToRefreshScrollView mainScrollView; // 主视图
    private ListViewForScrollView latestLstView; // 最新秀列表
    /**
     * The show last opened, long-pressed or stepped to; it stays null until data has loaded or a
     * row is touched.
     */
    private BabyShowItem currentItem;
    private LatestShowAdapter adapter = null;
    /**
     * Made visible at the end of initView and hidden again by the first message of any kind that
     * reaches EventHandler.
     */
    private RelativeLayout layoutProgress = null;

    /**
     * Static and reassigned from BbcApplication.context on every onCreateView; used as the context
     * for intents, toasts, the adapter and receiver registration instead of the hosting activity.
     */
    private static Context mApplication;
    /**
     * Passed as the callback to every request this fragment makes, including list fetches,
     * older-page loads and deletes.
     */
    private EventHandler handler = null;
    /**
     * Maps a tile's view id to the time in milliseconds of its last accepted click, so each tile
     * is debounced on its own.
     */
    private HashMap<Integer, Long> clickTimeMap = new HashMap<Integer, Long>();

    /**
     * Index into the adapter of currentItem; the receiver wraps it around both ends of the list.
     */
    private int currentItemIndex = 0;
    /**
     * Set when a deletion is confirmed and read by delFinish when the reply arrives; a second
     * confirmation before that reply overwrites it.
     */
    private BabyShowItem pendingDelItem;

    /**
     * Debounce window in milliseconds used by isFastClick.
     */
    private static final int CLICK_INTERVAL = 800;

    /**
     * Only called at the end of initView, so the progress view shows while the first fetch is
     * outstanding.
     */
    private void showObtaining() {
        layoutProgress.setVisibility(View.VISIBLE);

    }

    /**
     * Called for every handler message, whether success or error, so a failed request still hides
     * the progress view.
     */
    private void dismissObtaining() {
        layoutProgress.setVisibility(View.GONE);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater
                                     inflater, ViewGroup container, Bundle savedInstanceState) {

        View rootView = inflater.inflate(
                R.layout.n_main_stu_zone, container, false);
        // Must be set before initView, because the adapter and the click listeners are built with
        // this context.
        mApplication = BbcApplication.context;
        // The handler is replaced on every onCreateView. Requests made after that report to it.
        handler = new EventHandler(this);
        initView(rootView);
        initClickLayout(rootView); // 初始化点击事件
        // Runs after initView because the reply handling uses adapter and mainScrollView, which
        // initView creates.
        firstFetchData();
        return rootView;
    }

    // 初始化点击显示内容
    private void initClickLayout(View viewRoot) {
        // All nine tiles share one listener, which tells them apart by view id.
        LinearLayout viewBabysong = (LinearLayout) viewRoot.findViewById(R.id.babysong);
        viewBabysong.setOnClickListener(mOnCLickListener);
        LinearLayout viewBabystory = (LinearLayout) viewRoot.findViewById(R.id.babystory);
        viewBabystory.setOnClickListener(mOnCLickListener);
        LinearLayout viewBabycartoon = (LinearLayout) viewRoot.findViewById(R.id.babycartoon);
        viewBabycartoon.setOnClickListener(mOnCLickListener);
        LinearLayout viewBabyenglish = (LinearLayout) viewRoot.findViewById(R.id.babyenglish);
        viewBabyenglish.setOnClickListener(mOnCLickListener);
        LinearLayout viewBabyPoem = (LinearLayout) viewRoot.findViewById(R.id.babyPoem);
        viewBabyPoem.setOnClickListener(mOnCLickListener);
        LinearLayout viewBabyCare = (LinearLayout) viewRoot.findViewById(R.id.babyCare);
        viewBabyCare.setOnClickListener(mOnCLickListener);
        LinearLayout viewBabyshow = (LinearLayout) viewRoot.findViewById(R.id.babyshow);
        viewBabyshow.setOnClickListener(mOnCLickListener);
        LinearLayout viewBabyTopshow = (LinearLayout) viewRoot.findViewById(R.id.babyTopshow);
        viewBabyTopshow.setOnClickListener(mOnCLickListener);
        LinearLayout viewMybabyshow = (LinearLayout) viewRoot.findViewById(R.id.mybabyshow);
        viewMybabyshow.setOnClickListener(mOnCLickListener);

    }

    /**
     * Builds one SINGLE_TOP intent per accepted click and picks the target screen by the tile's
     * id; the two screens opened for a result cause a refetch in onActivityResult when they return
     * RESULT_OK.
     */
    private View.OnClickListener mOnCLickListener = new View.OnClickListener() {
        public void onClick(View v) {
            // A repeat click inside the debounce window is dropped completely, with no intent
            // built.
            if (!isFastClick(v.getId())) {
                Intent it = new Intent();
                it.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);

                switch (v.getId()) {
                    case R.id.babysong:
                        // res_type values 1 to 5 select which resource list
                        // ListParadiseResActivity opens for the first five tiles.
                        it.putExtra("res_type", 1);
                        it.setClass(mApplication, ListParadiseResActivity.class);
                        startActivity(it);
                        break;
                    case R.id.babystory:
                        it.putExtra("res_type", 2);
                        it.setClass(mApplication, ListParadiseResActivity.class);
                        startActivity(it);
                        break;
                    case R.id.babycartoon:
                        it.putExtra("res_type", 3);
                        it.setClass(mApplication, ListParadiseResActivity.class);
                        startActivity(it);
                        break;
                    case R.id.babyenglish:
                        it.putExtra("res_type", 4);
                        it.setClass(mApplication, ListParadiseResActivity.class);
                        startActivity(it);
                        break;
                    case R.id.babyPoem:
                        it.putExtra("res_type", 5);
                        it.setClass(mApplication, ListParadiseResActivity.class);
                        startActivity(it);
                        break;
                    case R.id.babyCare:
                        it.setClass(mApplication, TeacherCommunityActivity.class);
                        startActivity(it);
                        break;
                    case R.id.babyshow:
                    	// VIP users go straight to BabyRecordActivity; everyone else is sent to
                    	// ActivityPubConfirmActivity.
                    	if (AppRightUtil.isVip()) {
							it.setClass(mApplication, BabyRecordActivity.class);
							MainStuZoneActivity.this.startActivity(it);
						} else {
							it.setClass(mApplication, ActivityPubConfirmActivity.class);
							MainStuZoneActivity.this.startActivity(it);							
						}
                        break;
                    case R.id.babyTopshow:
                        it.setClass(mApplication, ListTopShowActivity.class);
                        // Request codes 17 and 18 are not checked on return; any RESULT_OK
                        // triggers firstFetchData.
                        MainStuZoneActivity.this.startActivityForResult(it, 17);
                        break;
                    case R.id.mybabyshow:
                        it.setClass(mApplication, ListPersonalShowActivity.class);
                        MainStuZoneActivity.this.startActivityForResult(it, 18);
                        break;
                }
            }

        }
    };
    /**
     * The first click on an id records its time and returns false. A later click returns true if
     * it falls within 800 ms of the recorded time and leaves that time unchanged, so the window is
     * measured from the last accepted click. For example, clicks at 0, 500 and 900 ms are
     * accepted, rejected (500 ≤ 800) and accepted (900 > 800, which records 900).
     */
    private boolean isFastClick(int resId) {
        boolean flag = false;
        Long preTime = clickTimeMap.get(resId);
        if (preTime == null) {
            clickTimeMap.put(resId, System.currentTimeMillis());
        } else {
            // The check is inclusive, so a gap of exactly 800 ms still counts as a fast click.
            if (System.currentTimeMillis() - preTime <= CLICK_INTERVAL) {
                flag = true;
            } else {
                clickTimeMap.put(resId, System.currentTimeMillis());
            }
        }
        return flag;
    }

    // 最新秀接口
    private void firstFetchData() {
        // Empties the shared latest-show data before asking for the newest page, so the list is
        // rebuilt rather than extended.
        UserDataManager.getInstance().getDynamicContainer().clearSingleLatestShow();
        BusinessRequest.getInstance().requestLatestLatestShow(handler);
    }

    /**
     * Runs after every handler message, including network errors. It sorts the shared data,
     * refreshes the list and ends any pull-to-refresh, then points the selection at row 0; with an
     * empty list currentItem keeps its old value.
     */
    private void initData() {
        UserDataManager.getInstance().getDynamicContainer().sortSingleLatestShowData();
        adapter.notifyDataSetChanged();
        mainScrollView.onRefreshComplete();
        if(adapter.getCount()>0){
			currentItemIndex = 0;
			currentItem = adapter.getItem(currentItemIndex);
		}
    }

    private void initView(View viewRoot) {
        mainScrollView = (PullToRefreshScrollView) viewRoot.findViewById(R.id.mainVerticalScroll);
        latestLstView = (ListViewForScrollView) viewRoot.findViewById(R.id.latestList);
        layoutProgress = (RelativeLayout) viewRoot.findViewById(R.id.layout_progress);

        // The adapter is created with the application context, not the hosting activity.
        adapter = new LatestShowAdapter(mApplication, true);
        latestLstView.setAdapter(adapter);
        latestLstView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                                                 @Override
                                                 public void onItemClick(AdapterView<?> parent, View view,
                                                                         int position, long id) {
                                                     // Recording the position lets the receiver's next
                                                     // and previous steps start from the row the user
                                                     // opened.
                                                     currentItemIndex = position;
                                                     currentItem = adapter.getItem(position);

                                                     // The row's play count is bumped on screen and on
                                                     // the item before opening the detail screen. For
                                                     // example, text "12" becomes 13 and playCount 13 is
                                                     // sent. If the view is missing, or its text is not a
                                                     // number, curPlayTimes stays 0 and playCount 0 is
                                                     // sent.
                                                     TextView playTimesView = getPlayTimeTextView(view);
                                                     int curPlayTimes=0;
                                                     if (null!=playTimesView){
                                                         try{
                                                             curPlayTimes=Integer.parseInt(playTimesView.getText().toString());
                                                             curPlayTimes++;
                                                             playTimesView.setText(curPlayTimes+"");
                                                             adapter.getItem(currentItemIndex).playNum=curPlayTimes;
                                                         }catch (Exception e){
                                                             // play count text is not a number; leave it as is
                                                         }
                                                     }
                                                     // The detail screen receives the whole item as
                                                     // separate extras; the receiver sends the same keys
                                                     // when stepping between shows.
                                                     Intent intent = new Intent();
                                                     intent.setClass(mApplication,DetailBabyShowActivity.class);
                                                     intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                                                     intent.putExtra("sourceActivity",2);
                                                     intent.putExtra("curVideoName",currentItem.getShowName());
                                                     intent.putExtra("curVideoUrl",currentItem.mediaUrl);
                                                     intent.putExtra("businessId", currentItem.businessId);
                                                     intent.putExtra("studentId", currentItem.studentId);
                                                     intent.putExtra("author",currentItem.publisherName);
                                                     intent.putExtra("bgImgUrl",currentItem.bgUrl);
                                                     intent.putExtra("authorPortrait",currentItem.picUrl);
                                                     intent.putExtra("playCount",curPlayTimes);
                                                     intent.putExtra("likeCount",currentItem.praiseNum);
                                                     startActivity(intent);
                                                 }
                                             }

        );

        // Deletion is offered only when the logged-in student's id equals the item's studentId.
        // Returning true consumes the long press either way, so no item click follows.
        latestLstView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view,
                                           int position, long id) {
                currentItemIndex = position;
                currentItem = adapter.getItem(position);
                StudentItem streStudent = UserDataManager.getInstance().getStudentiterm();
                if(streStudent.student_id == currentItem.studentId){
                    deleteItem(currentItem);
                }
                return true;
            }

        });
        // Pulling down does nothing; only pulling up loads more.
        mainScrollView.setOnRefreshListener(new
                                                    PullToRefreshBase.OnRefreshListener2<ScrollView>() {
                                                        @Override
                                                        public void onPullDownToRefresh(
                                                                PullToRefreshBase<ScrollView> refreshView) {
                                                        }

                                                        @Override
                                                        public void onPullUpToRefresh(
                                                                PullToRefreshBase<ScrollView> refreshView) {
                                                            // Requests the older page into the same handler,
                                                            // whose initData call ends the pull-up spinner.
                                                            BusinessRequest.getInstance().requestOldLatestShow(handler);
                                                        }
                                                    }

        );
        showObtaining();
    }

    //删除本人的节目
    public void deleteItem(final BabyShowItem item){
        // Only the confirm button sends a request; cancel just closes the dialog and leaves
        // pendingDelItem untouched.
        new AlertDialog.Builder(getActivity())
                .setMessage("您确认删除该条宝宝秀吗?").setTitle("提示")
                .setPositiveButton("确认", new
                        DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {

                                // Stored so that delFinish, which runs later from the handler,
                                // knows which entry to remove.
                                pendingDelItem = item;
                                String[] strParams={"show_id"};
                                Object[] objParams={item.businessId};
                                String param= Util.buildPostParams(1, strParams, objParams);

                                // The handler treats replies whose arg1 is 23 as the result of
                                // this delete.
                                HttpRequest request = new HttpRequest(handler, Macro.delBabyShow, 23);
                                request.postRequest(param);

                            }
                        })
                .setNegativeButton("取消", new
                        DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.cancel();
                            }
                        }
                )
                .show();
    }

    /**
     * Reached only when the delete reply has code "0". initData runs right after in the handler,
     * which also moves the selection back to row 0.
     */
    private void delFinish() {
        // Removes the entry whose businessId belongs to the item confirmed for deletion.
        UserDataManager.getInstance().getDynamicContainer().delSingleLatestShow(pendingDelItem.businessId);
        adapter.notifyDataSetChanged();
    }


    /**
     * Dispatches on msg.what: 259 shows a network error toast, and 272 carries a JSONObject in
     * msg.obj that is routed by msg.arg1. Any message first hides the progress view and ends with
     * initData.
     */
    private class EventHandler extends Handler {

        private final WeakReference<MainStuZoneActivity> mActivity;

        public EventHandler(MainStuZoneActivity activity) {
            mActivity = new WeakReference<MainStuZoneActivity>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // The fragment is held only weakly; once it has been collected, messages are ignored.
            MainStuZoneActivity activity = mActivity.get();
            if (activity != null) {
                int errorCode = msg.what;
                activity.dismissObtaining();
                switch (errorCode) {
                    case 259:
                        Toast.makeText(mApplication, R.string.net_error, Toast.LENGTH_SHORT).show();
                        break;
                    case 272:
                        JSONObject result = (JSONObject) msg.obj;
                        // Replies tagged 15 carry latest-show JSON for the parser; initData then
                        // sorts and shows what it stored.
                        if (msg.arg1 == 15) {
                            BusinessParseResponseData.getInstance().parseRealLatestShowJsonObject(result, false);
                        }else if (msg.arg1 == 23) {
                            // optString returns an empty string when "code" is absent, so a reply
                            // without a code counts as a failed delete.
                            if (result.optString("code").equals("0")) {
                                activity.delFinish();
                            } else {
                                Toast.makeText(mApplication, "删除失败", Toast.LENGTH_SHORT).show();
                            }
                        }
                        break;
                    default:
                        break;
                }
                // Called for every what value, so the refresh spinner and the list are updated
                // even after an error.
                initData();
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any child screen that finishes with RESULT_OK causes a full refetch from the first page.
        if (resultCode == Activity.RESULT_OK) {
        	firstFetchData();
        }
    }

    /**
     * Static, so one receiver is shared by all instances; each onResume swaps in a receiver bound
     * to the instance that resumed.
     */
    public static MyReceiver receiver;

    /**
     * Registered on the application context for the action LATEST_SHOW_CONTROL, so it keeps
     * receiving while the fragment is paused.
     */
    private void registReceiver(){
        receiver = new MyReceiver();
        IntentFilter filter = new IntentFilter("LATEST_SHOW_CONTROL");
        mApplication.registerReceiver(receiver, filter);
    }

    /**
     * An inner class, so it reads and moves the adapter, currentItemIndex and currentItem of the
     * fragment that created it. The control extra 1 moves to the next show and 2 to the previous
     * one; any other value, including the default -1, sends nothing.
     */
    public class MyReceiver extends BroadcastReceiver {

        /**
         * Lets onDestroy tell whether the shared static receiver belongs to this instance.
         */
        private boolean isOf(MainStuZoneActivity fragment) {
            return MainStuZoneActivity.this == fragment;
        }

        @Override
        public void onReceive(Context context, Intent intent) {

            int control = intent.getIntExtra("control",-1);
            Intent mIntent = new Intent("SHOW_REFRESH");
            // Limits delivery of the reply to this app's own package.
            mIntent.setPackage(mApplication.getPackageName());

            mIntent.putExtra("refresh",1);
            switch(control){
                case 1:
                    // Wraps past the end: with 5 items, index 4 steps to 5, which is reset to 0.
                    currentItemIndex++;
                    if(currentItemIndex >= adapter.getCount()){
                        currentItemIndex = 0;
                    }
                    currentItem = adapter.getItem(currentItemIndex);

                    mIntent.putExtra("curVideoName",currentItem.getShowName());
                    mIntent.putExtra("curVideoUrl",currentItem.mediaUrl);
                    mIntent.putExtra("businessId", currentItem.businessId);
                    mIntent.putExtra("studentId", currentItem.studentId);
                    mIntent.putExtra("author",currentItem.publisherName);
                    mIntent.putExtra("bgImgUrl",currentItem.bgUrl);
                    mIntent.putExtra("authorPortrait",currentItem.picUrl);
                    // The count sent is the stored playNum plus one; playNum itself is not updated
                    // here, unlike on the click path.
                    mIntent.putExtra("playCount",currentItem.playNum+1);
                    mIntent.putExtra("likeCount",currentItem.praiseNum);
                    mApplication.sendBroadcast(mIntent);
                    break;

                case 2:
                    // Wraps past the start: with 5 items, index 0 becomes 4.
                    if (currentItemIndex == 0) {
                        currentItemIndex = adapter.getCount()-1;
                    } else {
                        currentItemIndex--;
                    }
                    currentItem = adapter.getItem(currentItemIndex);
                    mIntent.putExtra("curVideoName",currentItem.getShowName());
                    mIntent.putExtra("curVideoUrl",currentItem.mediaUrl);
                    mIntent.putExtra("businessId", currentItem.businessId);
                    mIntent.putExtra("studentId", currentItem.studentId);
                    mIntent.putExtra("author",currentItem.publisherName);
                    mIntent.putExtra("bgImgUrl",currentItem.bgUrl);
                    mIntent.putExtra("authorPortrait",currentItem.picUrl);
                    mIntent.putExtra("playCount",currentItem.playNum + 1);
                    mIntent.putExtra("likeCount",currentItem.praiseNum);
                    mApplication.sendBroadcast(mIntent);
                    break;
            }
        }
    }
    /**
     * Looks up the play count view inside the given row; the click handler checks the result for
     * null before using it.
     */
    private TextView getPlayTimeTextView(View
                                                 view) {
        TextView playTimesTv = (TextView) view.findViewById(R.id.play_times);
        return playTimesTv;
    }
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Any receiver already registered, possibly owned by another instance, is removed first.
        // An exception from one that is no longer registered is swallowed.
        if (receiver != null) {
            try {
                mApplication.unregisterReceiver(receiver);
            } catch (Exception ex) {
                // receiver was not registered
            }
        }
        // The newly resumed instance becomes the one that answers LATEST_SHOW_CONTROL broadcasts.
        registReceiver();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The receiver stays registered while paused, for the detail screen's next/previous; a
        // newer instance's receiver is left alone.
        if (receiver != null && receiver.isOf(this)) {
            // Clearing the static field keeps the next onResume from trying to unregister it
            // again.
            mApplication.unregisterReceiver(receiver);
            receiver = null;
        }
    }
}
