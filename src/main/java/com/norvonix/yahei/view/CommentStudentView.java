/*
 * Binds one praise-or-criticism record (CommentStudentBean) into a row inflated from
 * item_classcomment. It also turns taps on the row's action areas and reply rows into
 * BabyShowListener callbacks. Every callback reports the row index last given to setTag as an
 * Integer, so the host sets that tag and calls setOnShowItemClick before taps arrive. setData
 * rebinds all fields and stores the full reply list in mReplyData. The reply click handler reads
 * that list, so reply taps resolve against the data of the latest bind.
 */
package com.norvonix.yahei.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.norvonix.yahei.Constants;
import com.norvonix.yahei.R;
import com.norvonix.yahei.adapter.CommentDetailAdapter;
import com.norvonix.yahei.adapter.ReplyAdapter;
import com.norvonix.yahei.common.util.BabyShowListener;
import com.norvonix.yahei.common.util.ImageUtils;
import com.norvonix.yahei.common.util.Util;
import com.norvonix.yahei.manager.UserDataManager;
import com.norvonix.yahei.model.CommentStudentBean;
import com.norvonix.yahei.model.ReplyData;
import com.norvonix.yahei.model.User;

import java.util.ArrayList;

public class CommentStudentView extends FrameLayout {

    private Context          mContext;

    public ImageView         item_student_head;  // 学生头像
    public TextView          item_student_name;  // 学生姓名

    public TextView          authorname;

    private CommentDetailAdapter     minAdapter;

    public GridView          grid;

    private ImageView delete, good;
    private TextView countcomment, countgood, goodusername;

    private RelativeLayout item_babyshow_praise_detail;

    private LinearLayout layoutgood, layoutcomment, layoutdelete;
    private RelativeLayout layoutcollect;
    private LinearLayout layoutcollectlayout;

    public TextView time;

    public TextView title;

    private RigidListView replys;

    /**
     * Row index reported in every listener callback; it changes only when setTag receives an
     * Integer and stays 0 until then.
     */
    private int position;

    private BabyShowListener mOnShowItemClick;

    /**
     * Full reply list from the last setData call. The reply adapter may show only a prefix of it,
     * so an index from the reply list points to the same entry here.
     */
    private ArrayList<ReplyData> mReplyData;

    /**
     * In onItemClick, position is the tapped reply's index in mReplyData, while
     * CommentStudentView.this.position is the row index. If another user sent the reply, its
     * sender name and id become the reply target. If the current user sent it, the name is empty
     * and the user's own id is passed. Either way the reply's business id goes along as an int.
     */
    private RigidListView.OnItemClickListener mOnItemClickListener = new RigidListView.OnItemClickListener() {
        @Override
        public void onItemClick(View view, ListAdapter adpater, int position) {
            User user = UserDataManager.getInstance().getUser();
            if (user.account_id != mReplyData.get(position).getSender_id()) {
                mOnShowItemClick.onCommentClick(CommentStudentView.this.position, mReplyData.get(position).getBusiness_id().intValue(),
                        mReplyData.get(position).getSender_name(), mReplyData.get(position).getSender_id());
            } else {
                mOnShowItemClick.onCommentClick(CommentStudentView.this.position, mReplyData.get(position).getBusiness_id().intValue(),
                        "", user.account_id);
            }

        }
    };

    /**
     * Routes taps by view id to the matching listener callback. Each case calls the listener only
     * when one has been set.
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
                        // A comment on the record itself rather than on a reply. -1 marks that no
                        // reply is targeted, with an empty name and the current user's id.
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

    public CommentStudentView(Context context) {
        this(context, null);
    }

    public CommentStudentView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CommentStudentView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        mContext = context;
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // attachToRoot is true, so the layout's views become children of this FrameLayout. That is
        // why init, which runs after this, can find them with findViewById.
        inflater.inflate(R.layout.item_classcomment, this, true);
        init();
    }

    private void init() {

        delete = (ImageView) findViewById(R.id.item_babyshow_delete);
        good = (ImageView) findViewById(R.id.item_babyshow_good);
        countgood = (TextView) findViewById(R.id.item_babyshow_praise_count);
        goodusername = (TextView) findViewById(R.id.item_good_username);
        item_babyshow_praise_detail = (RelativeLayout) findViewById(R.id.item_babyshow_praise_detail);
        countcomment = (TextView) findViewById(R.id.item_babyshow_comment_count);
        layoutgood = (LinearLayout) findViewById(R.id.item_babyshow_layout_praise);
        layoutcomment = (LinearLayout) findViewById(R.id.item_babyshow_layout_comment);
        layoutcollect = (RelativeLayout) findViewById(R.id.item_babyshow_layout_collect);
        layoutdelete = (LinearLayout) findViewById(R.id.item_babyshow_layoutdelete);
        replys = (RigidListView) findViewById(R.id.item_babyshow_reply_list);
        // Divider and selector are passed as drawable resource ids to RigidListView.
        replys.setDivider(R.drawable.line_listview);
        replys.setItemSelector(R.drawable.bg_reply_list_item);

        delete.setOnClickListener(mOnClickListener);
        layoutgood.setOnClickListener(mOnClickListener);
        layoutcomment.setOnClickListener(mOnClickListener);
        layoutcollect.setOnClickListener(mOnClickListener);
        layoutdelete.setOnClickListener(mOnClickListener);

        replys.setOnItemClickListener(mOnItemClickListener);

        item_student_head=(ImageView)findViewById(R.id.item_student_head);
        item_student_name=(TextView)findViewById(R.id.item_student_name);
        authorname = (TextView) findViewById(R.id.item_comment_teacher);
        time = (TextView) findViewById(R.id.item_comment_time);
        title = (TextView) findViewById(R.id.item_comment_title);
        grid=(GridView) findViewById(R.id.grid_view_classes);

    }

    // 批评表扬
    public void setData(CommentStudentBean data) {
        // Every field is rebound on each call, so a recycled view keeps nothing from its previous
        // record. A fresh CommentDetailAdapter is built over subitems each time.
        authorname.setText(data.accountName);
        time.setText(Util.getRightDisplayTime(data.createDate));
        title.setText(data.title);
        item_student_name.setText(data.student_name);
        ImageLoader.getInstance().displayImage(data.pic_url, item_student_head, ImageUtils.optionHead);
        minAdapter=new CommentDetailAdapter(mContext,data.subitems);
        grid.setAdapter(minAdapter);

        // The like count shows in parentheses, e.g. 3 likes gives "(3)". The row of liker names
        // appears only when the count is above zero; otherwise its text is cleared and the row
        // collapses with GONE.
        countgood.setText("(" + data.getNum_of_like() + ")");
        if (data.getNum_of_like() > 0) {
            goodusername.setText(data.name_of_like);
            item_babyshow_praise_detail.setVisibility(VISIBLE);
        } else {
            goodusername.setText("");
            item_babyshow_praise_detail.setVisibility(GONE);
        }
        // The praise icon shows whether the current user has liked this record.
        if (data.isIslike()) {
            good.setImageResource(R.drawable.icon_praised);
        } else {
            good.setImageResource(R.drawable.icon_praise);
        }

        int replycount = data.getNum_of_reply();

        // Reply count uses the same bracket format, e.g. 5 gives "(5)".
        countcomment.setText("(" + replycount + ")");

        // Display is capped at Constants.REPLY_MAX_SIZE. With a cap of 3 and 5 replies, a new list
        // holding the first 3 is shown while mReplyData keeps all 5. At or below the cap, the same
        // list object is shown. Null replies get an empty list, so the reply click handler always
        // indexes a non-null list.
        if (data.getReplies() != null) {

            ArrayList<ReplyData> reps = null;
            mReplyData = data.getReplies();
            if (mReplyData.size() > Constants.REPLY_MAX_SIZE) {
                reps = new ArrayList<ReplyData>();
                for (int i = 0; i < Constants.REPLY_MAX_SIZE; i++) {
                    reps.add(mReplyData.get(i));
                }
            } else {
                reps = mReplyData;
            }
            replys.setAdapter(new ReplyAdapter(mContext, reps));
        } else {
            mReplyData = new ArrayList<ReplyData>();
            replys.setAdapter(new ReplyAdapter(mContext, mReplyData));
        }

        // The delete area shows only when the record's accountName equals the current user's name.
        // The match is on display name, not account id.
        if (data.accountName.equals(UserDataManager.getInstance().getUser().name)) {
            layoutdelete.setVisibility(VISIBLE);
        } else {
            layoutdelete.setVisibility(GONE);
        }
    }

    @Override
    public void setTag(Object tag) {
        // Integer tags also update position. Any other tag is still stored but leaves position
        // unchanged.
        if (tag instanceof Integer) {
            position = (Integer) tag;
        }
        super.setTag(tag);
    }

    public void setOnShowItemClick(BabyShowListener onShowItemClick) {
        // Until a listener is set, action-area taps do nothing.
        this.mOnShowItemClick = onShowItemClick;
    }
}
