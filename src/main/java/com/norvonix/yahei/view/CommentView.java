/*
 * Binds one message-board entry (LeaveMessageItem) into a row inflated from item_manager_mail.
 * Taps on the action areas and on reply rows go to a BabyShowListener, with the row index taken
 * from an Integer passed to setTag. setLeaveMessageData fills the avatar, name, time, text and
 * reply count. It shows the reply card only when the entry has at least one reply, and then stores
 * that reply list for the reply click handler to index.
 */
package com.norvonix.yahei.view;

import android.content.Context;
import android.support.v7.widget.CardView;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.norvonix.yahei.Constants;
import com.norvonix.yahei.R;
import com.norvonix.yahei.adapter.ReplyAdapter;
import com.norvonix.yahei.common.util.BabyShowListener;
import com.norvonix.yahei.common.util.ImageUtils;
import com.norvonix.yahei.common.util.Util;
import com.norvonix.yahei.manager.UserDataManager;
import com.norvonix.yahei.model.LeaveMessageItem;
import com.norvonix.yahei.model.ReplyData;
import com.norvonix.yahei.model.User;

import java.util.ArrayList;

/**
 * 留言
 *
 */
public class CommentView extends FrameLayout {

    private Context          mContext;

    public ImageView         author;            // 用户头像

    public TextView          authorname;        // 用户姓名

    private ImageView delete;
    private TextView countcomment;
    private LinearLayout layoutgood, layoutcomment, layoutdelete;
    private RelativeLayout layoutcollect;

    public TextView          time;

    public TextView          title;             // 标题

    public ImageView         img_comment;       // 图片

    public TextView          text_comment;      // 文字内容

    /**
     * Card that wraps the reply list. It stays hidden unless the bound entry has replies.
     */
    public CardView mCardView;
    private RigidListView replys;

    private int position;

    private BabyShowListener mOnShowItemClick;

    private ArrayList<ReplyData> mReplyData;

    /**
     * Does nothing without a listener. Here position is the reply's index in mReplyData and
     * CommentView.this.position is the row index. A reply from another user passes its sender name
     * and id as the target; the current user's own reply passes an empty name and the user's id.
     */
    private RigidListView.OnItemClickListener mOnItemClickListener = new RigidListView.OnItemClickListener() {
        @Override
        public void onItemClick(View view, ListAdapter adpater, int position) {
            if (mOnShowItemClick != null) {
                User user = UserDataManager.getInstance().getUser();
                if (user.account_id != mReplyData.get(position).getSender_id()) {
                    mOnShowItemClick.onCommentClick(CommentView.this.position, mReplyData.get(position).getBusiness_id().intValue(),
                            mReplyData.get(position).getSender_name(), mReplyData.get(position).getSender_id());
                } else {
                    mOnShowItemClick.onCommentClick(CommentView.this.position, mReplyData.get(position).getBusiness_id().intValue(), "",
                            user.account_id);
                }
            }
        }
    };

    /**
     * Dispatches action-area taps by view id. Each branch calls the listener only when one is set.
     */
    private View.OnClickListener mOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            switch (view.getId()) {
                case R.id.item_babyshow_layout_collect:
                    if (mOnShowItemClick != null) {
                        mOnShowItemClick.onCollectClick(position);
                    }
                    break;
                case R.id.item_babyshow_layout_praise:
                    if (mOnShowItemClick != null) {
                        mOnShowItemClick.onGoodClik(position);
                    }
                    break;
                case R.id.item_babyshow_layout_comment:
                    if (mOnShowItemClick != null) {
                        User user = UserDataManager.getInstance().getUser();
                        // -1 means the comment targets the entry itself, not a reply.
                        mOnShowItemClick.onCommentClick(position, -1, "", user.account_id);
                    }
                    break;
                case R.id.item_babyshow_layoutdelete:
                    if (mOnShowItemClick != null) {
                        mOnShowItemClick.onDeleteClick(position);
                    }
                    break;
                default:
                    break;
            }
        }
    };

    public CommentView(Context context) {
        this(context, null);
    }

    public CommentView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CommentView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        mContext = context;
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflated with attachToRoot true, so init can look up the child views right after this.
        inflater.inflate(R.layout.item_manager_mail, this, true);
        init();
    }

    private void init() {
        time = (TextView) findViewById(R.id.item_babyshow_time);
        delete = (ImageView) findViewById(R.id.item_babyshow_delete);
        countcomment = (TextView) findViewById(R.id.item_babyshow_comment_count);
        layoutgood = (LinearLayout) findViewById(R.id.item_babyshow_layout_praise);
        layoutcomment = (LinearLayout) findViewById(R.id.item_babyshow_layout_comment);
        layoutcollect = (RelativeLayout) findViewById(R.id.item_babyshow_layout_collect);
        layoutdelete = (LinearLayout) findViewById(R.id.item_babyshow_layoutdelete);
        // The card is located before the reply list so setLeaveMessageData can toggle the whole
        // block at once.
        mCardView = (CardView) findViewById(R.id.cardview_praise_reply);
        replys = (RigidListView) findViewById(R.id.item_babyshow_reply_list);
        replys.setDivider(R.drawable.line_listview);
        replys.setItemSelector(R.drawable.bg_reply_list_item);

        delete.setOnClickListener(mOnClickListener);
        layoutgood.setOnClickListener(mOnClickListener);
        layoutcomment.setOnClickListener(mOnClickListener);
        layoutcollect.setOnClickListener(mOnClickListener);
        layoutdelete.setOnClickListener(mOnClickListener);

        replys.setOnItemClickListener(mOnItemClickListener);

        authorname = (TextView) findViewById(R.id.item_manager_name);
        author = (ImageView) findViewById(R.id.item_babyshow_author);
        // Rebinds time to item_manager_time. setLeaveMessageData writes to this view, not to
        // item_babyshow_time found at the start of init.
        time = (TextView) findViewById(R.id.item_manager_time);
        title = (TextView) findViewById(R.id.item_babyshow_title);

        // Both views are hidden on every bind, and nothing in this class shows them.
        img_comment = (ImageView) findViewById(R.id.img_comment);
        text_comment = (TextView) findViewById(R.id.text_comment);

    }

    // 留言板
    public void setLeaveMessageData(LeaveMessageItem data) {
        // This is the avatar ImageView's own tag, not this class's setTag override; it holds the
        // picture URL. The default head goes in first, so a recycled row never briefly shows an
        // earlier avatar. If picture_url is null, the tag is null, no load starts and the default
        // head stays.
        author.setTag(data.picture_url);
        author.setImageResource(R.drawable.default_head);
        if (author.getTag() != null && author.getTag().equals(data.picture_url)) {
            ImageLoader.getInstance().displayImage(data.picture_url, author, ImageUtils.circleImageOption);
        }
        authorname.setText(data.account_name);
        // publish_time is formatted for display by Util.getRightDisplayTime.
        time.setText(Util.getRightDisplayTime(data.publish_time));
        // The message content is shown in the title view.
        title.setText(data.content);
        img_comment.setVisibility(GONE);
        text_comment.setVisibility(GONE);

        // Hidden before the check, so entries without replies collapse the card.
        mCardView.setVisibility(GONE);
        int replycount = data.getNum_of_reply();

        // Shown in parentheses, e.g. 4 replies gives "(4)".
        countcomment.setText("(" + replycount + ")");

        // Only a non-null, non-empty list shows the card. Above Constants.REPLY_MAX_SIZE, a new
        // list of the first entries is displayed, e.g. 3 of 7 with a cap of 3. mReplyData keeps
        // all 7, so reply indices still match.
        if (data.getmReplys() != null && data.getmReplys().size() > 0) {
            mCardView.setVisibility(VISIBLE);
            ArrayList<ReplyData> reps = null;
            mReplyData = data.getmReplys();
            if (mReplyData.size() > Constants.REPLY_MAX_SIZE) {
                reps = new ArrayList<ReplyData>();
                for (int i = 0; i < Constants.REPLY_MAX_SIZE; i++) {
                    reps.add(mReplyData.get(i));
                }
            } else {
                reps = mReplyData;
            }
            replys.setAdapter(new ReplyAdapter(mContext, reps));

        }
    }
    /**
     * Maps a null Long to 0 and any other value to its int value, e.g. 42L gives 42.
     */
    private int checkNull(Long id) {
        if (id == null) {
            return 0;
        } else {
            return id.intValue();
        }
    }

    @Override
    public void setTag(Object tag) {
        // Only Integer tags move position; every tag still reaches View.setTag.
        if (tag instanceof Integer) {
            position = (Integer) tag;
        }
        super.setTag(tag);
    }

    public void setOnShowItemClick(BabyShowListener onShowItemClick) {
        // With no listener, action and reply taps have no effect.
        this.mOnShowItemClick = onShowItemClick;
    }


}
