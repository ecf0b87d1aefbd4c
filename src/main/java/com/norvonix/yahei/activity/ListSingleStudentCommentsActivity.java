/*
 * Shows the comments posted for one student, taken from the StudentItem in the "item" extra, and
 * lets the user like, reply to, delete and add comments. Fetched pages are parsed into the dynamic
 * container held by UserDataManager, and ClasscommentAdapter renders that container, so row
 * positions index straight into it. The adapter's callbacks in mListener change container beans in
 * place at once and then send the request. For a reply, onCommentClick must run before onSend,
 * because onSend reads the position and receiver fields that the click stores. Every message that
 * reaches the live activity through EventHandler ends by hiding the progress overlay and stopping
 * the list's refresh and load-more states.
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
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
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
import com.norvonix.yahei.config.AppRightUtil;
import com.norvonix.yahei.listener.SoftKeyboardStateWatcher;
import com.norvonix.yahei.manager.UserDataManager;
import com.norvonix.yahei.model.CommentStudentBean;
import com.norvonix.yahei.model.ReplyData;
import com.norvonix.yahei.model.StudentItem;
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
 * Acts as its XListView's listener, so a pull down calls onRefresh and a pull up calls onLoadMore.
 */
public class ListSingleStudentCommentsActivity extends BasicAppCompatActivity implements XListView.IXListViewListener {
    private ImageView mBtnBack;
    private TextView mBtnNew;
    private ClasscommentAdapter adapter = null;
    private XListView listView = null;
    private EventHandler handler = null;
    private RelativeLayout layoutProgress = null;
    private InputMessageView mInputView;
    private SoftKeyboardStateWatcher softKeyboardStateWatcher;
    private String receiverName;
    private long receiverId;
    /**
     * Set by the comment, collect and delete callbacks to the row position they last acted on.
     */
    int position;
    private int replyPosition;
    /**
     * Taken from the intent's StudentItem in onCreate and sent as student_id with every page
     * request.
     */
    private Long studentid;
    /**
     * Holds the bean confirmed in the delete dialog until the delete response arrives; a second
     * confirmed delete before that replaces it.
     */
    private CommentStudentBean pendingDelete;
    private BabyShowListener mListener=new BabyShowListener() {
        @Override
        public void onGoodClik(int position) {
            CommentStudentBean data= UserDataManager.getInstance().getDynamicContainer().getpointData(position);
            if (data.islike) {
                T.showShort(getBaseContext(), R.string.has_liked);
                return;
            } else {
                Long id = data.commentid;
                Long senderid = UserDataManager.getInstance().getUser().getAccount_id();

                BusinessRequest.getInstance().replyInfo(handler, 10003,id,1,"",senderid,0L);
                data.setIslike(true);
                int count = data.getNum_of_like();
                data.setNum_of_like(count+1);
                // A null or empty name list becomes just the user's name, so "Li" gives "Li";
                // otherwise a comma joins it, so "Wang" plus "Li" gives "Wang,Li".
                if (data.name_of_like == null || data.name_of_like.equals("")) {
                    data.setName_of_like(UserDataManager.getInstance().getUser().name);
                } else {
                    data.setName_of_like(data.name_of_like + "," + UserDataManager.getInstance().getUser().name);
                }
            }

        }

        @Override
        public void onCommentClick(int position, int parentId, String name, long id) {
            mInputView.setVisibility(View.VISIBLE);
            Util.showKeyBoard(getBaseContext(), mInputView.getEditTextView());
            List<CommentStudentBean> mDataList= UserDataManager.getInstance().getDynamicContainer().getAllPoints();
            Long bid = mDataList.get(position).commentid;
            String s = "";
            // The "review" prefix is added only when a name is given and that id is not the
            // current user's own account. Answering "Li" with id 42 gives the review text plus
            // "Li:"; answering oneself gives an empty prefix.
            if(!TextUtils.isEmpty(name)&&UserDataManager.getInstance().getUser().getAccount_id()!=id){
                s= getResources().getString(R.string.review)+name+":";
            }


            // The comment's Long id is narrowed to int here, since the input view takes int ids.
            mInputView.setIds(bid.intValue(), parentId, s);
            // onSend reads these four fields when the text is sent, so they must be set before the
            // input view can send. Only a comment click sets replyPosition.
            ListSingleStudentCommentsActivity.this.position = position;
            replyPosition = position;
            receiverName = name;
            receiverId = id;
            setKeyboard();

        }

        @Override
        public void onCollectClick(int position) {
            CommentStudentBean data= UserDataManager.getInstance().getDynamicContainer().getpointData(position);
            if (!data.isIscollete()) {
                ListSingleStudentCommentsActivity.this.position = position;
                Long id = data.commentid;
                List<NameValuePair> mList = new ArrayList<NameValuePair>();
                mList.add(new BasicNameValuePair("show_id", String.valueOf(id)));
                layoutProgress.setVisibility(View.VISIBLE);
            }
        }

        @Override
        public void onMoreClick(int position) {

        }

        @Override
        public void onDeleteClick(int position) {

            ListSingleStudentCommentsActivity.this.position = position;
            CommentStudentBean data= UserDataManager.getInstance().getDynamicContainer().getpointData(position);;
            deleteItem(data);
        }

        @Override
        public void onOpenVideoClick(int position) {

        }

        @Override
        public void onShareClick(int position) {

        }
    };
    private InputMessageView.OnSendListener mOnSendListener=new InputMessageView.OnSendListener() {
        // Adds the reply to the local bean first, so the list can show it before the server
        // answers, then sends it as business type 2.
        @Override
        public void onSend(String content, int id, int parentId) {
            // replyPosition was stored by onCommentClick, so this targets the comment the input
            // was opened for.
            CommentStudentBean data= UserDataManager.getInstance().getDynamicContainer().getpointData(replyPosition);
            ArrayList<ReplyData> mReply = data.getReplies();
            // A bean with no reply list gets a new one attached, so the add below always has a
            // list.
            if (mReply == null) {
                mReply = new ArrayList<ReplyData>();
                data.setReplies(mReply);
            }
            ReplyData r = new ReplyData();
            r.setContent(content);
            r.setSender_name(UserDataManager.getInstance().getUser().name);
            r.setSender_id(UserDataManager.getInstance().getUser().getAccount_id());
            // A parentId of -1 means the reply is to the comment itself and names no receiver; any
            // other value is a reply to another reply, so the stored receiver fields are copied.
            if(parentId!=-1) {
                r.setReceiver_id(receiverId);
                r.setReceiver_name(receiverName);
            }
            // Stamps the reply with the device clock in the pattern yyyy-MM-dd HH:mm:ss.
            SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            String dateString = formatter.format(System.currentTimeMillis());
            r.setReply_time(dateString);

            // Inserting at index 0 puts the newest reply first, and the reply count goes up by one
            // to match.
            mReply.add(0, r);
            data.setNum_of_reply(data.getNum_of_reply() + 1);
            List<NameValuePair> mList = new ArrayList<NameValuePair>();
            mList.add(new BasicNameValuePair("feed_id", String.valueOf(id)));
            mList.add(new BasicNameValuePair("content", content));
            mList.add(new BasicNameValuePair("receiver_id", String.valueOf(receiverId)));
            if(parentId!=-1) {
                mList.add(new BasicNameValuePair("parent_id", String.valueOf(parentId)));
            }
            Long accoundid = UserDataManager.getInstance().getUser().account_id;
            // A reply to another reply sends the account id of whom it answers as receiver_id.
            BusinessRequest.getInstance().replyInfo(handler, 10003,Long.valueOf(id),2,content,accoundid,parentId!=-1?receiverId:0L);
            // Hides the keyboard and input box once the reply is queued.
            Util.hideKeyBoard(getBaseContext(),mInputView.getEditTextView());
            mInputView.setVisibility(View.GONE);
        }
    };
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.list_classcomment);
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        handler = new EventHandler(this);
        mInputView=(InputMessageView)findViewById(R.id.inputview_comment_show);
        mInputView.setOnSendListener(mOnSendListener);
        adapter = new ClasscommentAdapter(this, mListener);
        StudentItem item=(StudentItem)getIntent().getSerializableExtra("item");
        studentid=item.student_id;
        initView(item);
        initDynamicData();
        layoutProgress = (RelativeLayout) findViewById(R.id.layout_progress);
        showObtaining();
        UserDataManager.getInstance().getDynamicContainer().clearDynamicData(11);
        getStudentComment(1);
    }

    /**
     * A forward value of 1 sends the container's getMaxPoint value as tagid, and any other value
     * sends getMinPoint. onRefresh and onActivityResult pass 1, and onLoadMore passes 0. The POST
     * asks for 10 items and uses request code 11, which the handler matches in msg.arg1.
     */
    private void getStudentComment(int forward){
        Long tagid=0L;
        if(forward==1){
            tagid= UserDataManager.getInstance().getDynamicContainer().getMaxPoint();
        }else{
            tagid=UserDataManager.getInstance().getDynamicContainer().getMinPoint();;
        }
        String homekey[] = new String[]{"student_id", "page_size", "tagid", "forward"};
        Object homevalue[] = new Object[]{studentid, 10, tagid, forward};
        String homeparams = Util.buildPostParams(4, homekey, homevalue);
        HttpRequest mHomeRequest = new HttpRequest(handler, Macro.getCommentUrl, 11);
        mHomeRequest.postRequest(homeparams);
    }
    private void showObtaining() {
        layoutProgress.setVisibility(View.VISIBLE);
    }

    /**
     * Also ends both pull states, so the list's refresh header and load-more footer stop after
     * every message.
     */
    private void dismissObtaining() {
        layoutProgress.setVisibility(View.GONE);
        stopRefresh();
        stopLoadMore();
    }

    /**
     * The title is the student's name with a suffix added. Back returns RESULT_OK to the caller,
     * and the header button opens NewPointActivity with request code 10011.
     */
    public void initView(StudentItem item) {
        super.initLayout(false,item.student_name + "点评", true, true, "发点评");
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
        // The shared layout's bottom 发点评 button is the class list's; here the header's one posts.
        findViewById(R.id.comment_button).setVisibility(View.GONE);
        mBtnNew = (TextView) findViewById(R.id.public_head_in);
        mBtnNew.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // Role 3 may only post after passing the VIP check
                if (Macro.getCurrentAppRole() == 3) {
                    if (!isVipNotice()) {
                        return;
                    }
                }

                Intent intent=new Intent();
                intent.setClass(ListSingleStudentCommentsActivity.this, NewPointActivity.class);
                startActivityForResult(intent, 10011);
            }
        });
    }
    /**
     * Returns true for a VIP; otherwise it opens ActivityPubConfirmActivity and returns false, so
     * the caller stops.
     */
    private boolean isVipNotice() {
        if (!AppRightUtil.isVip()) {
            Intent intent = new Intent();
            intent.setClass(this, ActivityPubConfirmActivity.class);
            startActivity(intent);

            return false;
        }
        return true;
    }

    public void initDynamicData() {

        listView=(XListView)findViewById(R.id.class_comment_list);
        listView.setAdapter(adapter);
        listView.setPullLoadEnable(true);
        listView.setXListViewListener(this);

        listView.setItemsCanFocus(false);
    }

    @Override
    public void onRefresh() {
        getStudentComment(1);

    }

    private void stopRefresh(){
        listView.stopRefresh();
    }
    @Override
    public void onLoadMore() {
        getStudentComment(0);
    }
    private void stopLoadMore(){
        listView.stopLoadMore();
    }
    /**
     * The watcher and its one listener are created once and reused.
     */
    private void setKeyboard() {
        if (softKeyboardStateWatcher == null) {
            softKeyboardStateWatcher = new SoftKeyboardStateWatcher(mInputView);
            softKeyboardStateWatcher.addSoftKeyboardStateListener(new SoftKeyboardStateWatcher.SoftKeyboardStateListener() {
                @Override
                public void onSoftKeyboardOpened(int keyboardHeightInPx) {
                    mInputView.setVisibility(View.VISIBLE);
                }

                @Override
                public void onSoftKeyboardClosed() {
                    mInputView.setVisibility(View.GONE);

                }
            });
        }
    }
    /**
     * After the user confirms, the delete request is sent; the row is removed locally only when
     * the response reports success. 10003 serves as both the business type and the request code.
     */
    public void deleteItem(final CommentStudentBean item){
        new AlertDialog.Builder(this).setMessage("删除该条记录?").setTitle("提示")
                .setPositiveButton("确认", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        String key[] = new String[]{"business_id","business_type"};
                        // The delete is a GET to deleteBusiness, with business_id set to the
                        // comment id and business_type set to 10003 added to the query.
                        Object value[] = new Object[]{item.commentid,10003};
                        String params = Util.buildGetParams(2, key, value);
                        // Set just before the request, so the handler removes this bean when the
                        // response arrives.
                        pendingDelete = item;
                        new HttpRequest(ListSingleStudentCommentsActivity.this.handler, Macro.deleteBusiness+params, 10003)
                                .getRequest();
                    }
                })
                .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                    }
                }).show();
    }
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if(resultCode== RESULT_OK&&requestCode==10011){
            getStudentComment(1);

        }
    }
    /**
     * Holds the activity weakly and drops messages once it is gone. msg.what gives the outcome and
     * msg.arg1 the request code.
     */
    private class EventHandler extends Handler {
        private final WeakReference<ListSingleStudentCommentsActivity> mActivity;

        public EventHandler(ListSingleStudentCommentsActivity activity) {
            mActivity = new WeakReference<ListSingleStudentCommentsActivity>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            ListSingleStudentCommentsActivity activity = mActivity.get();
            if (activity == null) {
                return;
            }
            switch (msg.what) {

                case 259:

                    // 259 is the network-error outcome, shown only as a toast.
                    Toast.makeText(activity, R.string.net_error, Toast.LENGTH_SHORT)
                            .show();

                    break;
                case 272:
                    // 272 carries the parsed JSONObject in msg.obj.
                    JSONObject root = (JSONObject) msg.obj;
                    if (msg.arg1 == 11) {
                        // Fills the shared container from a comment page; the adapter reads the
                        // container, so only a notify is needed.
                        BusinessParseResponseData.getInstance().parsePointJsonObject(root,true);
                        adapter.notifyDataSetChanged();
                    }else if(msg.arg1 == 1021) {
                        adapter.notifyDataSetChanged();

                    }else if(msg.arg1 == 1022){
                        BusinessParseResponseData.getInstance().parseSingleReplyJsonObject(root);

                        adapter.notifyDataSetChanged();
                    }else if(msg.arg1 == 10003 && root.optInt("code", 1) == Constants.JSON_CODE_SUCCESS){
                        UserDataManager.getInstance().getDynamicContainer().deletepointData(pendingDelete.commentid);
                        adapter.notifyDataSetChanged();
                    }
                    break;
            }
            // Runs for every message whatever its what value, so the overlay and pull states are
            // always cleared.
            activity.dismissObtaining();
        }
    }
}
