/*
 * Shows a student's growth-record album feed in a pull-to-refresh list and lets the user like
 * items and reply to them. onCreate builds the handler and views, shows the progress layout and
 * asks the server for the record. Server answers come back as messages to EventHandler, which
 * parses album JSON into the shared dynamic container held by UserDataManager and then redraws the
 * adapter. The like, comment and send listeners edit that container's items in place when they
 * send replyInfo requests, so the adapter redraws from the same shared list. The handler field is
 * static: each onCreate replaces it, and it holds the activity only through a weak reference.
 */
package com.norvonix.yahei.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.norvonix.yahei.R;
import com.norvonix.yahei.adapter.GrowUpAdapter;
import com.norvonix.yahei.business.BusinessGetDBData;
import com.norvonix.yahei.business.BusinessParseResponseData;
import com.norvonix.yahei.business.BusinessRequest;
import com.norvonix.yahei.common.util.BabyShowListener;
import com.norvonix.yahei.common.util.T;
import com.norvonix.yahei.common.util.Util;
import com.norvonix.yahei.listener.SoftKeyboardStateWatcher;
import com.norvonix.yahei.manager.UserDataManager;
import com.norvonix.yahei.model.DynamicItem;
import com.norvonix.yahei.model.ReplyData;
import com.norvonix.yahei.model.StudentItem;
import com.norvonix.yahei.view.InputMessageView;
import com.norvonix.yahei.view.PullToRefreshListView;

import java.lang.ref.WeakReference;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

public class ListGrowupRecordActivity extends BasicAppCompatActivity {
    private PullToRefreshListView mListView;
    /**
     * Static, so every instance shares it; each onCreate overwrites it with a handler bound to the
     * newest instance, and every request in this class passes this field as its reply target.
     */
    private static EventHandler handler = null;
    /**
     * Student id read from the current student in initView; it keys the album refresh, the server
     * load-more and the local page reads.
     */
    private Long businessid;
    private GrowUpAdapter mAdapter;
    private SoftKeyboardStateWatcher softKeyboardStateWatcher;
    private ImageView mBtnBack;
    private InputMessageView mInputView;
    /**
     * Index of the item last acted on. onSend reads replyPosition instead, which only a comment
     * click sets.
     */
    int position;
    /**
     * Index into the container's album list that onSend uses to find the item it adds a reply to;
     * only onCommentClick sets it.
     */
    private int replyPosition;
    /**
     * Holds the msg text passed to onCommentClick; onSend uses it as the receiver name when
     * parentId is not -1.
     */
    private String receiver;
    private final int request_detail = 5006;
    private RelativeLayout layoutProgress = null;
    /**
     * Album type that load-more passes to getNextPageAlbumn; initData passes the literal 3 instead
     * of reading this field.
     */
    private int albumnType = 3;
    private BabyShowListener mListener = new BabyShowListener() {
        @Override
        public void onGoodClik(int position) {
            // An item that is already liked only gets a toast. Otherwise the like goes out as
            // replyInfo type 1 with empty content, and the item is marked liked with its like
            // count raised by one straight after the request is issued.
            DynamicItem data = UserDataManager.getInstance()
                    .getDynamicContainer().getAlbumnData(position);
            if (data.islike) {
                T.showShort(getBaseContext(), R.string.has_liked);
            } else {
                Long id = data.message_id;
                Long senderid = UserDataManager.getInstance().getUser()
                        .getAccount_id();
                BusinessRequest.getInstance().replyInfo(handler, 10006,
                        id, 1, "", senderid, 0l);
                data.setIslike(true);
                int count = data.getNum_of_like();
                data.setNum_of_like(count + 1);
            }
        }

        @Override
        public void onCommentClick(int position, int parentId, String msg,
                long receveid) {
            // The input bar is shown and the keyboard opened before the reply target is set up.
            mInputView.setVisibility(View.VISIBLE);
            Util.showKeyBoard(getBaseContext(),
                    mInputView.getEditTextView());
            ArrayList<DynamicItem> mDataList = UserDataManager.getInstance()
                    .getDynamicContainer().getAlbumns();
            Long id = mDataList.get(position).message_id;
            String text = "";
            // The prefix is built only when msg is non-empty and receveid differs from the current
            // account. For example, msg "Ann", receveid 7 and own id 3 give the review string
            // followed by "Ann:", while replying to one's own comment leaves the prefix empty.
            if(!TextUtils.isEmpty(msg))
                if(UserDataManager.getInstance().getUser()
                        .getAccount_id() != receveid)
                    text = getResources().getString(R.string.review) + msg + ":";
            // The message id is narrowed to int; onSend gets this value and parentId back as its
            // id and parentId.
            mInputView.setIds(id.intValue(), parentId, text);
            ListGrowupRecordActivity.this.position = position;
            replyPosition = position;
            ListGrowupRecordActivity.this.receiver = msg;
        }

        @Override
        public void onDeleteClick(int position) {
            // Records only the position; no request is sent.
            ListGrowupRecordActivity.this.position = position;

        }

        @Override
        public void onCollectClick(int position) {
            // An already collected item gets a toast. Otherwise the progress layout is shown, and
            // the item is marked collected only when its publisher is not the current user.
            DynamicItem data = UserDataManager.getInstance()
                    .getDynamicContainer().getAlbumnData(position);
            if (data.isIscollete()) {
                T.showShort(getBaseContext(), R.string.has_collect);
            } else {
                ListGrowupRecordActivity.this.position = position;
                Long id = data.message_id;
                List<NameValuePair> mList = new ArrayList<NameValuePair>();
                mList.add(new BasicNameValuePair("show_id", String.valueOf(id)));
                layoutProgress.setVisibility(View.VISIBLE);
                if (data.publisher_id != UserDataManager.getInstance()
                        .getUser().getAccount_id()) {
                    data.setIscollete(true);
                }
            }
        }

        @Override
        public void onMoreClick(int position) {

        }

        @Override
        public void onShareClick(int position) {
        }

        @Override
        public void onOpenVideoClick(int postion) {

        }
    };

    private InputMessageView.OnSendListener mOnSendListener = new InputMessageView.OnSendListener() {

        @Override
        public void onSend(String msg, int id, int parentId) {
            // Builds a local ReplyData, inserts it at the head of the item's reply list so it is
            // drawn first, and raises the reply count. It then sends replyInfo type 2 with the
            // message text and hides the keyboard and the input bar.
            ArrayList<DynamicItem> mDataList = UserDataManager.getInstance()
                    .getDynamicContainer().getAlbumns();
            DynamicItem feed = mDataList.get(replyPosition);
            ArrayList<ReplyData> mReply = feed.getmReplys();
            // When the item has no reply list yet, a new one is stored on the item so the reply
            // added below stays on the feed itself.
            if (mReply == null) {
                mReply = new ArrayList<>();
                feed.setmReplys(mReply);
            }
            ReplyData r = new ReplyData();
            r.setContent(msg);
            r.setSender_name(UserDataManager.getInstance().getUser().name);
            r.setSender_id(UserDataManager.getInstance().getUser().getAccount_id());
            // A parentId of -1 marks a top-level reply, which carries no receiver name.
            if (parentId != -1) {
                r.setReceiver_name(receiver);
            }
            // The reply time comes from the current clock, formatted as year-month-day and 24-hour
            // hours:minutes:seconds in the device's default time zone.
            SimpleDateFormat formatter = new SimpleDateFormat(
                    "yyyy-MM-dd HH:mm:ss");
            String dateString = formatter.format(System.currentTimeMillis());
            r.setReply_time(dateString);
            mReply.add(0, r);
            feed.setNum_of_reply(feed.getNum_of_reply() + 1);
            List<NameValuePair> mList = new ArrayList<NameValuePair>();
            mList.add(new BasicNameValuePair("feed_id", String.valueOf(id)));
            mList.add(new BasicNameValuePair("content", msg));
            if (parentId != -1) {
                mList.add(new BasicNameValuePair("parent_id", String
                        .valueOf(parentId)));
            }
            Long accoundid = UserDataManager.getInstance().getUser().account_id;
            // The int id from the input view is widened back to long for the request.
            BusinessRequest.getInstance().replyInfo(handler, 10006,
                    (long) id, 2, msg, accoundid, 0L);
            Util.hideKeyBoard(getBaseContext(),
                    mInputView.getEditTextView());
            mInputView.setVisibility(View.GONE);
        }
    };

    private PullToRefreshListView.OnRefreshListener mOnRefreshListener = new PullToRefreshListView.OnRefreshListener() {

        @Override
        public void onRefresh() {
            // Asks the server for this student's newest album entries; the answer reaches
            // EventHandler, which ends the refresh indicator.
            BusinessRequest.getInstance().requestLatestAlbumn(
                    handler, businessid);
        }
    };

    private PullToRefreshListView.OnLoadMoreListener mOnLoadMoreListener = new PullToRefreshListView.OnLoadMoreListener() {

        @Override
        public void onLoadMore() {
            // Reads the next page from local storage first. When it returns fewer than 5 items,
            // older entries are requested from the server; for example, 3 local items lead to
            // requestOldAlbumn. With 5 or more items the adapter is just redrawn.
            List<DynamicItem> items = BusinessGetDBData.getInstance()
                    .getNextPageAlbumn(businessid, albumnType, handler);

            if (items.size() < 5) {
                BusinessRequest.getInstance().requestOldAlbumn(
                        handler, businessid);
            } else {
                mAdapter.notifyDataSetChanged();
            }
        }
    };

    public ListGrowupRecordActivity() {}

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_class_show);
        // The handler must exist before initView, because the adapter created there receives it.
        handler = new EventHandler(this);
        mInputView = (InputMessageView) findViewById(R.id.inputview_class_show);
        mInputView.setOnSendListener(mOnSendListener);
        // layoutProgress has to be found before showObtaining, which dereferences it.
        layoutProgress = (RelativeLayout) findViewById(R.id.layout_progress);
        showObtaining();
        initView();

        // Initial request; its answer reaches EventHandler, which hides the progress layout.
        BusinessRequest.getInstance().requestGrowUpRecord(
                handler, 1);
    }

    private void showObtaining() {
        layoutProgress.setVisibility(View.VISIBLE);
    }

    private void dismissObtaining() {
        layoutProgress.setVisibility(View.GONE);
    }

    private void initView() {
        StudentItem student = UserDataManager.getInstance()
                .getStudentiterm();
        // businessid is set here so that the refresh and load-more listeners, which fire later,
        // have the student id.
        businessid = student.student_id;
        super.initLayout(false, student.student_name + "成长记录", true, false, "传照片");
        mBtnBack = (ImageView) findViewById(R.id.public_head_back);
        mBtnBack.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });

        mListView = (PullToRefreshListView) findViewById(R.id.listview_class_show);
        mListView.setOnRefreshListener(mOnRefreshListener);
        mListView.setOnLoadMoreListener(mOnLoadMoreListener);
        mAdapter = new GrowUpAdapter(this, mListener, handler);
        mListView.setAdapter(mAdapter);

    }

    /**
     * Reads a local album page only when the container is empty, then always redraws the adapter;
     * EventHandler calls this after it parses an album response.
     */
    public void initData() {
        if (UserDataManager.getInstance()
                .getDynamicContainer().getAlbumnDataCount() == 0) {
            BusinessGetDBData.getInstance()
                    .getNextPageAlbumn(businessid, 3, handler);
        }
        mAdapter.notifyDataSetChanged();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A RESULT_OK from the detail screen redraws the list; whatever the result, a fresh
        // request for the latest album entries follows.
        if (resultCode == RESULT_OK) {
            if (requestCode == request_detail) {
                mAdapter.notifyDataSetChanged();
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
        BusinessRequest.getInstance().requestLatestAlbumn(
                handler, businessid);
    }

    @Override
    public void onResultOk(JSONObject object, int reqId) {
        super.onResultOk(object, reqId);
        // For reqId 8 the refresh indicator is ended and the list redrawn; every other id is left
        // to the superclass.
        if (reqId == 8) {
            mListView.onRefreshComplete();
            mAdapter.notifyDataSetChanged();
        }
    }

    /**
     * The activity is held weakly, so a pending message does not keep a finished activity alive;
     * once the activity has been collected, messages are ignored.
     */
    private static class EventHandler extends Handler {

        private final WeakReference<ListGrowupRecordActivity> mActivity;

        public EventHandler(ListGrowupRecordActivity activity) {
            mActivity = new WeakReference<ListGrowupRecordActivity>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            ListGrowupRecordActivity activity = mActivity.get();
            if (activity != null) {
                int what = msg.what;
                JSONObject root = null;
                // The progress layout is hidden for every message, before the switch looks at its
                // kind.
                activity.dismissObtaining();
                switch (what) {
                    // server result
                    case 272:
                        root = (JSONObject) msg.obj;
                        if (msg.arg1 == 8) {
                            BusinessParseResponseData.getInstance()
                                    .parseAlbumnJsonObject(root, false);
                            activity.initData();
                        } else if (msg.arg1 == 1021) {
                            activity.mAdapter.notifyDataSetChanged();
                        } else if (msg.arg1 == 1022) {
                            BusinessParseResponseData.getInstance()
                                    .parseSingleReplyJsonObject(root);
                            activity.mAdapter.notifyDataSetChanged();
                        }
                        break;
                    // network error
                    case 259:
                        Toast.makeText(activity, R.string.net_error,
                                Toast.LENGTH_SHORT).show();
                        break;
                    default:
                        break;
                }
                // Both list indicators are ended after every message, whatever its kind.
                activity.mListView.onRefreshComplete();
                activity.mListView.onLoadMoreComplete(true);
            }
        }
    }
}
