/*
 * Inflates a row layout into this frame, fills it from a StudentUsageBean in setData, and reports
 * taps on its invite button to a StudentUsageListener. The row index reaches that callback through
 * setTag: an Integer tag is stored in position, and the click handler passes it along with the
 * tapped view.
 */
package com.norvonix.yahei.view;

import android.content.Context;
import android.support.v7.widget.CardView;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.norvonix.yahei.R;
import com.norvonix.yahei.common.util.ImageUtils;
import com.norvonix.yahei.listener.StudentUsageListener;
import com.norvonix.yahei.model.StudentUsageBean;

public class StudentUsageView extends FrameLayout {

    private StudentUsageListener mOnShowItemClick;
    private Context mContext;
    ImageView student_item_image;
    TextView student_name;
    TextView student_state;
    Button invite_button;
    CardView cardview_invite_button;
    /**
     * Row index taken from the last Integer tag; stays 0 until such a tag is set.
     */
    private int position;

    public StudentUsageView(Context context) {
        this(context, null);
    }

    public StudentUsageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public StudentUsageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        mContext = context;

        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Attaching to this with true makes the inflated children descendants of this view, so
        // init can find them by id.
        inflater.inflate(R.layout.item_usage, this, true);
        init();
    }

    private void init() {
        student_item_image = (ImageView) findViewById(R.id.student_item_image);
        student_name = (TextView) findViewById(R.id.student_name);
        student_state = (TextView) findViewById(R.id.student_state);
        invite_button = (Button) findViewById(R.id.invite_button);
        cardview_invite_button = (CardView) findViewById(R.id.cardview_invite_button);
        // mOnClickListener is already assigned here, because field initializers run right after
        // the super call and before init.
        invite_button.setOnClickListener(mOnClickListener);
    }

    public void setData(StudentUsageBean item) {
        student_item_image.setTag(item.getPicture_url());
        // The tag was just set to this same URL, so this test fails only when the URL is null;
        // then no load starts and the previous image is left in place.
        if (student_item_image.getTag()!=null&&student_item_image.getTag().equals(item.getPicture_url())) {
            ImageLoader.getInstance().displayImage(item.getPicture_url(), student_item_image, ImageUtils.circleImageOption);
        }
        student_name.setText(item.getStudent_name());
        // State -1 shows the invite button and its card; 1 and every other value hide both with
        // INVISIBLE, which keeps their space in the layout.
        if (item.getState() == -1) {
            student_state.setText("未使用");
            invite_button.setVisibility(View.VISIBLE);
            cardview_invite_button.setVisibility(View.VISIBLE);
        } else if (item.getState() == 1) {
            student_state.setText("已邀请");
            invite_button.setVisibility(View.INVISIBLE);
            cardview_invite_button.setVisibility(View.INVISIBLE);
        } else {
            student_state.setText("已使用");
            invite_button.setVisibility(View.INVISIBLE);
            cardview_invite_button.setVisibility(View.INVISIBLE);
        }
    }

    private OnClickListener mOnClickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.invite_button:
                    // A tap before setOnShowItemClick is ignored.
                    if (mOnShowItemClick != null) {
                        mOnShowItemClick.onInviteClik(position, v);
                    }
                    break;
            }

        }
    };
    public void setTag(Object tag) {

        // Non-Integer tags are still stored by the superclass but leave position unchanged.
        if(tag instanceof Integer){
            position= (int) tag;
        }
        super.setTag(tag);
    }
    public void setOnShowItemClick(StudentUsageListener OnShowItemClick) {
        mOnShowItemClick = OnShowItemClick;
    }
}
