/*
 * Builds one feed card from the item_babyshow layout, fills it from either a post or a
 * leave-message record, and forwards taps to a BabyShowListener. The constructors inflate the
 * layout into this frame, and init looks up the child views and attaches two shared listeners: one
 * for buttons and one for reply rows. A bind method fills the header, the image grid or video
 * cover, the like and reply counts and the reply list. It also stores the reply list that later
 * reply taps are read from. The list position comes from an Integer passed to setTag, so the owner
 * must set the tag and the listener before taps arrive.
 */
package com.norvonix.yahei.view;

import android.content.Context;
import android.text.TextUtils;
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
import com.norvonix.yahei.model.DynamicItem;
import com.norvonix.yahei.model.LeaveMessageItem;
import com.norvonix.yahei.model.ReplyData;
import com.norvonix.yahei.model.User;

import java.util.ArrayList;

public class ShowView extends FrameLayout {

    /**
     * Kept so binding can build ReplyAdapter instances.
     */
    private Context mContext;

    public android.support.v7.widget.CardView mCardView;
    public View mDivide;

    public TextView authorname;
    public ImageView author;
    public TextView time;
    public TextView title;
    public NineGridView images;

    public ImageView item_image_video;
    public RelativeLayout item_video_layout;
    public ImageView item_video_button;

    private ImageView delete;
    private ImageView good;
    private ImageView comment;

    private RelativeLayout item_babyshow_praise_detail;
    private TextView countgood;
    private TextView goodusername;
    private TextView countcomment;
    private RelativeLayout layoutgood;
    private LinearLayout layoutcomment;
    private RelativeLayout layoutcollect;
    private LinearLayout layoutdelete;
    private RigidListView replys;
    private LinearLayout layoutShare;

    /**
     * List index of the bound item, taken from the last Integer given to setTag and passed to
     * every listener callback.
     */
    private int position;

    /**
     * Receiver of all tap callbacks; every handler checks it for null, so taps before it is set
     * are dropped.
     */
    private BabyShowListener mOnShowItemClick;

    /**
     * Full reply list of the bound item. Reply taps look up the tapped row by index here, and the
     * index matches because any shortened list shown is a prefix of this one.
     */
    private ArrayList<ReplyData> mReplyData;

    private RigidListView.OnItemClickListener mOnItemClickListener = new RigidListView.OnItemClickListener() {
        @Override
        public void onItemClick(View view, ListAdapter adpater, int innerP) {
            if (mOnShowItemClick != null) {
                User user = UserDataManager.getInstance().getUser();
                // When the tapped reply's sender differs from the current user, the callback gets
                // that sender's name and id. A tap on one's own reply gets an empty name and the
                // user's own account id instead.
                if (user.account_id!=mReplyData.get(innerP).getSender_id()) {
                    mOnShowItemClick.onCommentClick(position,mReplyData.get(innerP).getBusiness_id().intValue(), mReplyData.get(innerP).getSender_name(), mReplyData.get(innerP).getSender_id());
                }else{
                    mOnShowItemClick.onCommentClick(position,mReplyData.get(innerP).getBusiness_id().intValue(),"", user.account_id);
                }
            }
        }
    };
    /**
     * One listener serves every tappable child and the view id picks the callback; the video cover
     * and the play button both lead to onOpenVideoClick.
     */
    private OnClickListener mOnClickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.item_image_video:
                    if (mOnShowItemClick != null) {
                        mOnShowItemClick.onOpenVideoClick(position);
                    }
                    break;
                case R.id.item_video_button:
                    if (mOnShowItemClick != null) {
                        mOnShowItemClick.onOpenVideoClick(position);
                    }
                    break;
                case R.id.item_babyshow_layout_share:
                    if (mOnShowItemClick != null) {
                        mOnShowItemClick.onShareClick(position);
                    }
                    break;
                case R.id.item_babyshow_layoutdelete:
                    if (mOnShowItemClick != null) {
                        mOnShowItemClick.onDeleteClick(position);
                    }
                    break;
                case R.id.item_babyshow_layout_praise:
                    if (mOnShowItemClick != null) {
                        mOnShowItemClick.onGoodClik(position);
                    }
                    break;
                case R.id.item_babyshow_layout_collect:
                    if (mOnShowItemClick != null) {
                        mOnShowItemClick.onCollectClick(position);
                    }
                    break;
                case R.id.item_babyshow_layout_comment:
                    if (mOnShowItemClick != null) {
                        User user = UserDataManager.getInstance().getUser();
                        // A comment on the item itself passes -1 where a reply tap passes the
                        // reply's business id, together with an empty name and the current user's
                        // id.
                        mOnShowItemClick.onCommentClick(position,-1,"", user.account_id);
                    }
                    break;

                default:
                    break;
            }
        }
    };

    /**
     * Both shorter constructors chain to the three-argument one, so inflation and wiring happen
     * once per instance.
     */
    public ShowView(Context context) {
        this(context, null);
    }

    public ShowView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * Inflates with attachToRoot true so the layout becomes a child of this frame; init must run
     * afterwards because it looks up views in that tree.
     */
    public ShowView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mContext = context;
        LayoutInflater layoutInflater =
                (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        layoutInflater.inflate(R.layout.item_babyshow, this, true);
        init();
    }

    private void init() {
        time = (TextView) findViewById(R.id.item_babyshow_time);
        delete = (ImageView) findViewById(R.id.item_babyshow_delete);
        good = (ImageView) findViewById(R.id.item_babyshow_good);
        comment = (ImageView) findViewById(R.id.item_babyshow_comment);

        item_babyshow_praise_detail = (RelativeLayout) findViewById(R.id.item_babyshow_praise_detail);
        countgood = (TextView) findViewById(R.id.item_babyshow_praise_count);
        goodusername = (TextView) findViewById(R.id.item_good_username);
        countcomment = (TextView) findViewById(R.id.item_babyshow_comment_count);
        layoutgood = (RelativeLayout) findViewById(R.id.item_babyshow_layout_praise);
        layoutcomment = (LinearLayout) findViewById(R.id.item_babyshow_layout_comment);
        layoutShare = (LinearLayout) findViewById(R.id.item_babyshow_layout_share);
        layoutcollect = (RelativeLayout) findViewById(R.id.item_babyshow_layout_collect);
        layoutdelete = (LinearLayout) findViewById(R.id.item_babyshow_layoutdelete);
        replys = (RigidListView) findViewById(R.id.item_babyshow_reply_list);
        // Reply rows are drawn with no divider and use the given drawable as their press selector.
        replys.setDivider(0);
        replys.setItemSelector(R.drawable.bg_reply_list_item);
        delete.setOnClickListener(mOnClickListener);
        layoutgood.setOnClickListener(mOnClickListener);
        layoutcomment.setOnClickListener(mOnClickListener);

        layoutcollect.setOnClickListener(mOnClickListener);
        layoutdelete.setOnClickListener(mOnClickListener);
        layoutShare.setOnClickListener(mOnClickListener);
        replys.setOnItemClickListener(mOnItemClickListener);

        mCardView = (android.support.v7.widget.CardView) findViewById(R.id.cardview_praise_reply);
        mDivide = findViewById(R.id.view_div);

        authorname = (TextView) findViewById(R.id.item_babyshow_name);
        author = (ImageView) findViewById(R.id.item_babyshow_author);
        time = (TextView) findViewById(R.id.item_babyshow_time);
        title = (TextView) findViewById(R.id.item_babyshow_title);

        images = (NineGridView) findViewById(R.id.item_babyshow_img_grid);

        item_image_video = (ImageView) findViewById(R.id.item_image_video);
        item_image_video.setOnClickListener(mOnClickListener);
        item_video_button = (ImageView) findViewById(R.id.item_video_button);
        item_video_button.setOnClickListener(mOnClickListener);
        item_video_layout = (RelativeLayout) findViewById(R.id.item_video_layout);
    }

    public void setData(DynamicItem data,boolean isShare) {
        // The tag records the URL for this binding, and the default head is set first so a
        // recycled view drops the previous avatar; a null URL leaves the tag null, so no load
        // starts and the default stays.
        author.setTag(data.head_url);
        author.setImageResource(R.drawable.default_head);
        if(author.getTag() != null && author.getTag().equals(data.head_url)){
            ImageLoader.getInstance().displayImage(data.head_url,author,ImageUtils.circleImageOption);
        }
        authorname.setText(data.publisher_name);
        time.setText(Util.getRightDisplayTime(data.publish_time));
        title.setText(changeNullToEmpty(data.title));
        images.setTag(data.content);
        // With no video URL, the content is read as a comma-separated image list; otherwise the
        // video layout replaces the grid.
        if(TextUtils.isEmpty(data.videoUrls)) {
            ArrayList<String> paths = new ArrayList<>();
            if (!TextUtils.isEmpty(data.content)) {
                String[] urls = data.content.split(",");
                if (urls.length > 0) {
                    for (int i = 0; i < urls.length; i++) {
                        // String.split drops trailing empty entries, so "a/b/1.jpg,,c/b/2.jpg,"
                        // gives three entries: "a/s/1.jpg", an empty string added unchanged, and
                        // "c/s/2.jpg".
                        if (urls[i] != null && !urls[i].equals("")) {
                            urls[i] = urls[i].replace("/b/", "/s/");
                        }
                        paths.add(urls[i]);
                    }

                }
                // Both branches give the grid an adapter, using an empty list when content is
                // empty, so a reused view does not keep the previous item's images.
                images.setAdapter(paths);
            } else {
                images.setAdapter(paths);
            }
            images.setVisibility(View.VISIBLE);
            item_video_layout.setVisibility(View.GONE);
        }else{
            item_video_layout.setVisibility(View.VISIBLE);
            images.setVisibility(View.GONE);
            // The video cover is the first comma-separated entry of content; the other entries are
            // not displayed.
            String[] urls = data.content.split(",");
            if(urls.length>0) {
                ImageLoader.getInstance().displayImage(urls[0],item_image_video,ImageUtils.optionAlbum);
            }
        }
        images.setNeedDownload(true);

        // The like count is shown in parentheses, so 3 becomes "(3)". A positive count also shows
        // the liker names, the filled icon and the praise detail row, while zero clears and hides
        // them.
        countgood.setText("("+data.getNum_of_like()+")");
        if(data.getNum_of_like()>0) {
            goodusername.setText(data.name_of_like);
            good.setImageResource(R.drawable.icon_praised);
            item_babyshow_praise_detail.setVisibility(View.VISIBLE);
        }else{
            goodusername.setText("");
            good.setImageResource(R.drawable.icon_praise);
            item_babyshow_praise_detail.setVisibility(View.GONE);
        }
        int replycount = data.getNum_of_reply();
        countcomment.setText("("+replycount+")");
        // Unlike setLeaveMessageData, this shows the whole reply list with no size cap. A null
        // list becomes a fresh empty one so later reply taps never read the previous item's
        // replies.
        if(data.getmReplys()!=null) {
            mReplyData = data.getmReplys();
            ArrayList<ReplyData> reps;
            reps = mReplyData;
            replys.setAdapter(new ReplyAdapter(mContext, reps));
        }else{
            mReplyData = new ArrayList<ReplyData>();
            replys.setAdapter(new ReplyAdapter(mContext, mReplyData));
        }

        if(replycount>0) {
            comment.setImageResource(R.drawable.icon_commented);
        }else{
            comment.setImageResource(R.drawable.icon_comment);
        }
        // The card and divider follow the two counts. Both positive shows both; both zero hides
        // the card and leaves the divider as it was. Exactly one positive, for example 3 likes and
        // 0 replies, shows the card without the divider.
        if(data.getNum_of_like()>0 && replycount > 0) {
            mCardView.setVisibility(View.VISIBLE);
            mDivide.setVisibility(View.VISIBLE);
        } else if(data.getNum_of_like()==0 && replycount == 0) {
            mCardView.setVisibility(View.GONE);
        } else {
            mCardView.setVisibility(View.VISIBLE);
            mDivide.setVisibility(View.GONE);
        }

        // Share and delete visibility are set on every bind, so a recycled view does not keep the
        // previous item's buttons.
        if (isShare) {
            layoutShare.setVisibility(VISIBLE);
        } else {
            layoutShare.setVisibility(GONE);
        }
        // Delete is offered only when the publisher id equals the logged-in user's account id,
        // compared with ==.
        if(data.publisher_id==UserDataManager.getInstance().getUser().account_id){
            layoutdelete.setVisibility(VISIBLE);
        }else{
            layoutdelete.setVisibility(GONE);
        }

    }

    /**
     * Binds a leave-message record with the same header, reply and delete handling as setData, but
     * with no video branch, like section or share toggle. Content serves both as the title text
     * and as the image list, and the paths are added without the /b/ to /s/ swap.
     */
    public void setLeaveMessageData(LeaveMessageItem data) {
        author.setTag(data.picture_url);
        author.setImageResource(R.drawable.default_head);
        if(author.getTag() != null && author.getTag().equals(data.picture_url)){
            ImageLoader.getInstance().displayImage(data.picture_url,author,ImageUtils.optionHead);
        }
        authorname.setText(data.account_name);
        time.setText(Util.getRightDisplayTime(data.publish_time));
        title.setText(data.content);

        ArrayList<String> paths = new ArrayList<>();
        if (!TextUtils.isEmpty(data.content)) {
            String[] urls = data.content.split(",");
            if (urls.length > 0) {
                for (int i = 0; i < urls.length; i++) {
                    paths.add(urls[i]);
                }

            }
            images.setAdapter(paths);
        } else {
            images.setAdapter(paths);

        }
        images.setNeedDownload(true);

        int replycount = data.getNum_of_reply();
        countcomment.setText("("+replycount+")");
        if(data.getmReplys()!=null) {
            mReplyData = data.getmReplys();
            ArrayList<ReplyData> reps;
            // Only the first REPLY_MAX_SIZE replies go to the adapter. If the list holds that many
            // plus two, the last two are not shown but remain in mReplyData.
            if(mReplyData.size()> Constants.REPLY_MAX_SIZE) {
                reps = new ArrayList<ReplyData>();
                for(int i=0;i<Constants.REPLY_MAX_SIZE;i++){
                    reps.add(mReplyData.get(i));
                }
            }else{
                reps = mReplyData;
            }
            replys.setAdapter(new ReplyAdapter(mContext, reps));
        }else{
            mReplyData = new ArrayList<ReplyData>();
            replys.setAdapter(new ReplyAdapter(mContext, mReplyData));
        }
        if(data.publisher_id==UserDataManager.getInstance().getUser().account_id){
            layoutdelete.setVisibility(VISIBLE);
        }else{
            layoutdelete.setVisibility(GONE);
        }
    }

    /**
     * Integer tags also update position; any other tag is stored without changing it, so taps keep
     * reporting the last Integer set.
     */
    @Override
    public void setTag(Object tag){
        if(tag instanceof Integer){
            position = (Integer)tag;
        }
        super.setTag(tag);
    }

    public void setOnShowItemClick(BabyShowListener onShowItemClick){
        mOnShowItemClick = onShowItemClick;
    }

    /**
     * Returns an empty string for null and for the literal text "null", so neither reaches the
     * title view; any other string is returned as is.
     */
    private String changeNullToEmpty(String str){
        if(str==null || str.equals("null")){
            return "";
        }else{
            return str;
        }
    }
}
