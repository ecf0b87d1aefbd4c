/*
 * Lists student comments with pull-to-refresh and load-more, and lets the user like, reply to,
 * delete or add comments. Refresh calls requestCommentClass with 1 and load-more calls it with 0;
 * a 272 reply with arg1 11 is parsed and the adapter redrawn. The BabyShowListener given to the
 * adapter reads and edits items in UserDataManager's dynamic container by position. Likes and
 * replies change the item locally and send a request straight away, while deletes wait for a
 * successful 10003 reply before removing the item. onCommentClick must come before onSend, since
 * it shows the input view and stores replyPosition, receiver and receiverId.
 */
package com.norvonix.yahei.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.norvonix.yahei.Constants;
import com.norvonix.yahei.R;
import com.norvonix.yahei.adapter.ClasscommentAdapter;
import com.norvonix.yahei.business.BusinessParseResponseData;
import com.norvonix.yahei.business.BusinessRequest;
import com.norvonix.yahei.common.http.HttpRequest;
import com.norvonix.yahei.common.util.BabyShowListener;
import com.norvonix.yahei.common.util.Macro;
import com.norvonix.yahei.common.util.T;
import com.norvonix.yahei.common.util.Util;
import com.norvonix.yahei.manager.UserDataManager;
import com.norvonix.yahei.model.CommentStudentBean;
import com.norvonix.yahei.model.ReplyData;
import com.norvonix.yahei.view.InputMessageView;
import com.norvonix.yahei.view.XListView;

import java.lang.ref.WeakReference;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

/**
 *
 * 宝宝点评列表界面
 */
public class ListStudentCommentsActivity extends BasicAppCompatActivity
        implements XListView.IXListViewListener {

    private ClasscommentAdapter adapter = null;
    private XListView listView = null;

    private EventHandler handler = null;
    private RelativeLayout layoutProgress = null;

    private ImageView mBtnBack;
    private InputMessageView mInputView;
    private Button mBtnNew;

    private int type;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.list_classcomment);
        // Keeps the keyboard hidden on entry; the input view appears only after a comment click.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        handler = new EventHandler(this);

        mInputView = (InputMessageView) findViewById(R.id.inputview_comment_show);
        // The send listener is attached before any comment click can show the input view.
        mInputView.setOnSendListener(mOnSendListener);

        // The adapter must exist before initDynamicData, which attaches it to the list.
        adapter = new ClasscommentAdapter(this, mListener);
        initView();

        initDynamicData();
        layoutProgress = (RelativeLayout) findViewById(R.id.layout_progress);
        showObtaining();
        // The first load passes 1, the same as a pull-down refresh.
        BusinessRequest.getInstance().requestCommentClass(handler, 1);
    }

    private void showObtaining() {
        layoutProgress.setVisibility(View.VISIBLE);
    }

    private void dismissObtaining() {
        layoutProgress.setVisibility(View.GONE);
    }

    public void initView() {
        super.initLayout(false, "宝宝点评", true,
                false, "刷新");

        mBtnBack = (ImageView) findViewById(R.id.public_head_back);
        mBtnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Back always returns RESULT_OK with an empty intent, so the caller can tell the
                // screen was left normally.
                setResult(RESULT_OK, new Intent());
                finish();
            }
        });

        mBtnNew = (Button) findViewById(R.id.comment_button);
        mBtnNew.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setClass(ListStudentCommentsActivity.this, NewPointActivity.class);
                // Request code 10011 is matched in onActivityResult to reload the list after a new
                // comment.
                startActivityForResult(intent, 10011);
            }
        });
    }

    public void initDynamicData() {
        listView = (XListView) findViewById(R.id.class_comment_list);
        listView.setAdapter(adapter);
        listView.setPullLoadEnable(true);
        listView.setXListViewListener(this);
        listView.setItemsCanFocus(false);
    }

    @Override
    public void onRefresh() {
        // 1 marks a refresh, while onLoadMore passes 0 for the next page.
        BusinessRequest.getInstance().requestCommentClass(handler, 1);
    }

    private void stopRefresh() {
        listView.stopRefresh();
    }

    @Override
    public void onLoadMore() {
        // The reply reaches the same handler, which stops both pull animations whatever the
        // result.
        BusinessRequest.getInstance().requestCommentClass(handler, 0);
    }

    private void stopLoadMore() {
        listView.stopLoadMore();
    }

    /**
     * Asks for confirmation first. Only the positive button sends a GET to Macro.deleteBusiness
     * carrying business_id and business_type, and cancel leaves the item untouched.
     */
    public void deleteItem(final CommentStudentBean item) {
        AlertDialog.Builder builder = new AlertDialog.Builder(
                ListStudentCommentsActivity.this);
        builder.setMessage("删除该条记录?").setTitle("提示");
        builder.setPositiveButton("确认", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                // 10003 is also the arg1 the handler checks for the delete reply.
                String[] key = {"business_id", "business_type"};
                Object[] value = {item.commentid, 10003};
                String params = Util.buildGetParams(2, key, value);
                // The item is removed locally only when the response reports success.
                pendingDelete = item;
                new HttpRequest(handler, Macro.deleteBusiness + params,
                        10003).getRequest();
            }
        });
        builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                dialog.cancel();
            }
        });
        builder.show();
    }

    /**
     * Index of the item last acted on. onSend reads replyPosition instead, which only a comment
     * click sets before the input view is shown.
     */
    int position;
    private int replyPosition;
    /**
     * The item whose delete is waiting on the server. Each confirmed dialog overwrites it, so only
     * the latest one is removed on success.
     */
    private CommentStudentBean pendingDelete;


    /**
     * Callbacks take adapter positions and use them as indexes into the container's point list.
     */
    private BabyShowListener mListener = new BabyShowListener() {

        @Override
        public void onGoodClik(int pos) {
            CommentStudentBean data = UserDataManager.getInstance()
                    .getDynamicContainer().getpointData(pos);
            // An item already liked only gets a toast, and no request is sent.
            if (data.islike) {
                T.showShort(ListStudentCommentsActivity.this.getBaseContext(),
                        R.string.has_liked);
            } else {
                Long id = data.commentid;
                Long senderid = UserDataManager.getInstance().getUser()
                        .getAccount_id();
                // The request goes out before the local update, and the flag, count and names
                // below change no matter how the server replies.
                BusinessRequest.getInstance().replyInfo(handler,
                        10003, id,
                        1, "", senderid, 0l);
                data.setIslike(true);
                int count = data.getNum_of_like();
                // For example, a count of 4 becomes 5 at once on screen after the redraw.
                data.setNum_of_like(count + 1);
                // Likers are comma-joined; a null or "" list becomes just this user's name.
                if (data.name_of_like == null || data.name_of_like.equals("")) {
                    data.setName_of_like(UserDataManager.getInstance().getUser().name);
                } else {
                    data.setName_of_like(data.name_of_like + "," + UserDataManager.getInstance().getUser().name);
                }
            }
        }

        @Override
        public void onOpenVideoClick(int pos) {

        }

        @Override
        public void onCommentClick(int pos, int parentId, String msg,
                long receveid) {

            // The input view and keyboard open before the ids are set, so the user can type while
            // the reply target is stored.
            mInputView.setVisibility(View.VISIBLE);
            Util.showKeyBoard(getBaseContext(), mInputView.getEditTextView());
            List<CommentStudentBean> mDataList = UserDataManager.getInstance()
                    .getDynamicContainer().getAllPoints();
            Long id = mDataList.get(pos).commentid;
            String text = "";
            // An empty msg leaves no prefix. Otherwise the text starts with the review string, the
            // name and a full-width colon.
            if (!TextUtils.isEmpty(msg)) {
                text = getResources().getString(R.string.review) + msg + "：";
            }
            mInputView.setIds(id.intValue(), parentId, text);
            // Saved for onSend: replyPosition locates the item, and receiver and receiverId name whom
            // a nested reply answers.
            position = pos;
            replyPosition = pos;
            ListStudentCommentsActivity.this.receiver = msg;
            receiverId = receveid;

        }

        @Override
        public void onCollectClick(int pos) {
            CommentStudentBean data = UserDataManager.getInstance()
                    .getDynamicContainer().getpointData(pos);
            // An item already collected only gets a toast.
            if (data.isIscollete()) {
                T.showShort(ListStudentCommentsActivity.this.getBaseContext(),
                        R.string.has_collect);
            } else {
                position = pos;
                Long id = data.commentid;
                List<NameValuePair> mList = new ArrayList<NameValuePair>();
                mList.add(new BasicNameValuePair("show_id", String.valueOf(id)));

                layoutProgress.setVisibility(View.VISIBLE);
            }
        }

        @Override
        public void onDeleteClick(int pos) {
            // The delete itself uses the item passed to deleteItem, which that method keeps in
            // pendingDelete.
            position = pos;
            deleteItem(UserDataManager.getInstance().getDynamicContainer().getpointData(pos));

        }

        @Override
        public void onMoreClick(int pos) {


        }

        @Override
        public void onShareClick(int position) {

        }
    };

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Both conditions are needed, so a canceled NewPointActivity does not reload the list.
        if (resultCode == RESULT_OK && requestCode == 10011) {
            BusinessRequest.getInstance().requestCommentClass(handler, 1);
        }

    }

    private InputMessageView.OnSendListener mOnSendListener = new InputMessageView.OnSendListener() {

        @Override
        public void onSend(String msg, int feedId, int parentId) {
            // Reads the item at replyPosition, which keeps its default of 0 until onCommentClick
            // sets it.
            CommentStudentBean data = UserDataManager.getInstance()
                    .getDynamicContainer().getpointData(replyPosition);
            ArrayList<ReplyData> mReply = data.getReplies();
            // The reply list is created on demand, so the first reply on an item with no replies
            // still works.
            if (mReply == null) {
                mReply = new ArrayList<ReplyData>();
                data.setReplies(mReply);
            }
            ReplyData r = new ReplyData();
            r.setContent(msg);
            r.setSender_name(UserDataManager.getInstance().getUser().name);
            r.setSender_id(UserDataManager.getInstance().getUser()
                    .getAccount_id());
            // parentId -1 leaves the receiver name unset and sends receiver_id 0, as a top-level
            // reply.
            if (parentId != -1) {
                r.setReceiver_name(receiver);
            }
            // Formats the current time in the device's default time zone for the local reply
            // entry.
            SimpleDateFormat formatter = new SimpleDateFormat(
                    "yyyy-MM-dd HH:mm:ss");
            String dateString = formatter.format(System.currentTimeMillis());
            r.setReply_time(dateString);
            // The new reply goes to index 0 so it shows first, and the reply count goes up by one
            // to match.
            mReply.add(0, r);
            data.setNum_of_reply(data.getNum_of_reply() + 1);
            data.setName_of_like(data.name_of_like);

            List<NameValuePair> mList = new ArrayList<NameValuePair>();
            mList.add(new BasicNameValuePair("feed_id", String.valueOf(feedId)));
            mList.add(new BasicNameValuePair("content", msg));
            if (parentId != -1) {
                mList.add(new BasicNameValuePair("parent_id", String
                        .valueOf(parentId)));
            }
            Long accoundid = UserDataManager.getInstance().getUser()
                    .getAccount_id();

            // Replies pass 2 with the text; likes pass 1 with empty text. A nested reply passes
            // the account id of whom it answers as receiver_id.
            BusinessRequest.getInstance().replyInfo(handler,
                    10003, (long) feedId,
                    2, msg, accoundid, parentId != -1 ? receiverId : 0l);
            // Hides the keyboard and the input view after sending, so the next reply needs another
            // comment click.
            Util.hideKeyBoard(getBaseContext(), mInputView.getEditTextView());
            mInputView.setVisibility(View.GONE);
        }
    };

    private String receiver;
    private long receiverId;
    private class EventHandler extends Handler {

        /**
         * A weak reference, so replies that arrive after the activity is gone are ignored.
         */
        private final WeakReference<ListStudentCommentsActivity> mActivity;

        public EventHandler(ListStudentCommentsActivity activity) {
            mActivity = new WeakReference<ListStudentCommentsActivity>(activity);
        }

        @Override
        public void handleMessage(Message msg) {

            super.handleMessage(msg);
            ListStudentCommentsActivity activity = mActivity.get();
            if (activity != null) {
                int what = msg.what;
                switch (what) {
                    case 259:
                        Toast.makeText(activity, R.string.net_error,
                                Toast.LENGTH_SHORT).show();
                        break;
                    case 272:
                        final JSONObject root = (JSONObject) msg.obj;

                        // 11 parses a list page and 1022 a single reply, while 1021 only redraws.
                        // 10003 with success removes the deleted item. Any other arg1 changes
                        // nothing.
                        if (msg.arg1 == 11) {
                            BusinessParseResponseData.getInstance()
                                    .parsePointJsonObject(root, true);
                            adapter.notifyDataSetChanged();
                        } else if (msg.arg1 == 1021) {
                            adapter.notifyDataSetChanged();
                        } else if (msg.arg1 == 1022) {
                            BusinessParseResponseData.getInstance()
                                    .parseSingleReplyJsonObject(root);
                            adapter.notifyDataSetChanged();
                        } else if (msg.arg1 == 10003
                                && root.optInt("code", 1) == Constants.JSON_CODE_SUCCESS) {
                            // Removes by commentid rather than position, so the right item goes
                            // even if the list has shifted since the dialog.
                            UserDataManager.getInstance().getDynamicContainer()
                                    .deletepointData(pendingDelete.commentid);
                            adapter.notifyDataSetChanged();
                        }
                        break;
                    default:
                        break;
                }
                // Runs after every message: the progress is hidden and both pull animations stop,
                // even on a network error.
                dismissObtaining();
                activity.stopRefresh();
                activity.stopLoadMore();
            }
        }
    }

}
