/*
 * Shows one student's summary from a StudentItem: avatar, name, VIP badge, and a count with
 * last-update time for albums, points and health records, plus the row's selected state. Taps on
 * the header or on any of the three sections go to a StudentDetailListener along with the
 * position. The position comes from the last Integer passed to setTag. The constructors inflate
 * item_student_whole into this frame, and init looks up the children and attaches one shared
 * listener.
 */
package com.norvonix.yahei.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.norvonix.yahei.R;
import com.norvonix.yahei.common.util.ImageUtils;
import com.norvonix.yahei.common.util.StudentDetailListener;
import com.norvonix.yahei.common.util.Util;
import com.norvonix.yahei.model.StudentItem;

public class StudentDetailView extends FrameLayout {

	private ImageView head;
	private ImageView icon_vip;
	private TextView name;
	private TextView albumnnumber;
	private TextView albumndate;
	private TextView pointnumber;
	private TextView pointdate;
	private TextView healthnumber;
	private TextView healthdate;	
	private LinearLayout bg;

	/**
	 * List index of this row, set through setTag and passed to every callback.
	 */
	private int position;
	
	private StudentDetailListener mOnShowItemClick;
	
	private LinearLayout student_albumn_layout;
	private LinearLayout student_point_layout;
	private LinearLayout student_health_layout;
	private RelativeLayout student_detail_layout;
	/**
	 * One listener covers the four tappable areas and the view id picks the callback; nothing is
	 * sent until a listener has been set.
	 */
	private OnClickListener mOnClickListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			switch(v.getId()){
			case R.id.student_detail_layout:
				if(mOnShowItemClick!=null){
					mOnShowItemClick.onStuDetailClik(position);
				}
				break;
				case R.id.student_albumn_layout:
					if (mOnShowItemClick != null) {
						mOnShowItemClick.onStuAlbumnClick(position);
					}
					break;
				case R.id.student_point_layout:
					if (mOnShowItemClick != null) {
						mOnShowItemClick.onStuPointClick(position);
					}
					break;
				case R.id.student_health_layout:
					if (mOnShowItemClick != null) {
						mOnShowItemClick.onStuHealthClick(position);
					}
					break;
			}
		}
	};

	public StudentDetailView(Context context) {
		this(context, null);
	}

	public StudentDetailView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	/**
	 * Inflates into this frame with attachToRoot true before init, because init looks up those
	 * children.
	 */
	public StudentDetailView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		LayoutInflater layoutInflater =
				(LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		layoutInflater.inflate(R.layout.item_student_whole, this, true);
		init();
	}

	private void init() {
		head = (ImageView) findViewById(R.id.student_item_image);
		icon_vip = (ImageView) findViewById(R.id.icon_vip);
		name = (TextView) findViewById(R.id.student_item_name);
		albumnnumber = (TextView) findViewById(R.id.student_item_albumn);
		albumndate = (TextView) findViewById(R.id.albumn_update_time);
		pointnumber = (TextView) findViewById(R.id.stu_point_number);
		pointdate = (TextView) findViewById(R.id.stu_point_updatetime);
		healthnumber = (TextView) findViewById(R.id.stu_health_number);
		healthdate = (TextView) findViewById(R.id.stu_health_updatetime);
		bg = (LinearLayout) findViewById(R.id.layout_student_item);		
		student_detail_layout = (RelativeLayout) findViewById(R.id.student_detail_layout);
		student_detail_layout.setOnClickListener(mOnClickListener);
		student_albumn_layout = (LinearLayout) findViewById(R.id.student_albumn_layout);
		student_albumn_layout.setOnClickListener(mOnClickListener);
		student_point_layout = (LinearLayout) findViewById(R.id.student_point_layout);
		student_point_layout.setOnClickListener(mOnClickListener);
		student_health_layout = (LinearLayout) findViewById(R.id.student_health_layout);
		student_health_layout.setOnClickListener(mOnClickListener);
	}

	public void setData(StudentItem dataItem) {
		// The tag records the URL for this binding. Unlike ShowView, no placeholder is set before
		// the load, and a null URL skips the load and leaves whatever image the view already held.
		head.setTag(dataItem.picture_url);
		if(head.getTag() != null && head.getTag().equals(dataItem.picture_url)){
			ImageLoader.getInstance().displayImage(dataItem.picture_url,head,ImageUtils.circleImageOption);
		}
		name.setText(dataItem.student_name);
		if(dataItem.is_vip){
			icon_vip.setVisibility(VISIBLE);
		}else{
			// INVISIBLE rather than GONE keeps the badge's space, so the layout does not shift
			// between VIP and non-VIP rows.
			icon_vip.setVisibility(INVISIBLE);
		}
		albumnnumber.setText(String.valueOf(dataItem.albumn_number));
		// A time given as the literal text "null" clears the date. Any other value is formatted by
		// Util.getRightDisplayTime and prefixed with a fixed Chinese label. The point and health
		// times below follow the same rule.
		if(dataItem.albumn_time.equals("null")){
			albumndate.setText("");
		}else{
			albumndate.setText("更新:"+Util.getRightDisplayTime(dataItem.albumn_time));
		}
		
		// Counts are shown as plain decimal strings through String.valueOf, so 0 appears as "0"
		// rather than being hidden.
		pointnumber.setText(String.valueOf(dataItem.point_number));
		if(dataItem.point_time.equals("null")){
			pointdate.setText("");
		}else{
			pointdate.setText("更新:"+Util.getRightDisplayTime(dataItem.point_time));
		}
		
		healthnumber.setText(String.valueOf(dataItem.health_number));
		if(dataItem.health_time.equals("null")){
			healthdate.setText("");
		}else{
			healthdate.setText("更新:"+Util.getRightDisplayTime(dataItem.health_time));
		}
		
		// The background's selected state follows isSelected from the data on every bind, so a
		// recycled row does not keep the previous item's selection.
		bg.setSelected(dataItem.isSelected);
	}

	@Override
	public void setTag(Object tag){
		// Only Integer tags change position; other tags are still stored by the superclass.
		if(tag instanceof Integer){
			position = (Integer)tag;
		}
		super.setTag(tag);
	}

	public void setOnShowItemClick(StudentDetailListener onShowItemClick){
		mOnShowItemClick = onShowItemClick;
	}
}
