/*
 * Shows one join application from a RegisterItem: its text, its time, and either confirm and
 * refuse buttons or a result label. Button taps go to a StudentApplyListener with the item's
 * position and the tapped view. The position comes from the last Integer passed to setTag. The
 * label's inflated colors are captured once in init so a reused view can be restored after showing
 * a refusal.
 */
package com.norvonix.yahei.view;

import android.content.Context;
import android.content.res.ColorStateList;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.norvonix.yahei.R;
import com.norvonix.yahei.listener.StudentApplyListener;
import com.norvonix.yahei.model.RegisterItem;

public class StudentApplyView extends FrameLayout {

	private Context mContext;
	TextView apply_content;
	TextView apply_time;
	TextView apply_state;
	Button confirm_button;
	Button refuse_button;
	private int position;
	private ColorStateList mDefaultStateColors;
	
	private StudentApplyListener mOnShowItemClick;	
	
	private OnClickListener mOnClickListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			switch(v.getId()){
			case R.id.confirm_button:
				if(mOnShowItemClick!=null){
					mOnShowItemClick.onConfirmClik(position,v);
				}
				break;
			case R.id.refuse_button:
				if(mOnShowItemClick!=null){
					mOnShowItemClick.onRefuseClik(position,v);
				}
				break;
			}
		}
	};
	
	public StudentApplyView(Context context) {
		this(context, null);
	}

	public StudentApplyView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public StudentApplyView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		mContext = context;
		LayoutInflater layoutInflater =
				(LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		layoutInflater.inflate(R.layout.item_apply, this, true);
		init();
	}

	private void init() {
		
		apply_content = (TextView) findViewById(R.id.apply_content);
		apply_time = (TextView) findViewById(R.id.apply_time);
		apply_state = (TextView) findViewById(R.id.apply_state);
		// Captured before setData can recolor the label, so state 1 can restore the layout's own
		// colors after a reused view showed state 2's color.
		mDefaultStateColors = apply_state.getTextColors();
		confirm_button = (Button) findViewById(R.id.confirm_button);
		confirm_button.setOnClickListener(mOnClickListener);
		refuse_button = (Button) findViewById(R.id.refuse_button);
		refuse_button.setOnClickListener(mOnClickListener);
	}

	public void setData(RegisterItem dataItem) {
		// The line is built from the student name and relation around fixed Chinese text; by Java
		// string concatenation, a null field appears as the text "null".
		apply_content.setText(dataItem.studentName+"的"+dataItem.relation+"申请加入");
		apply_time.setText("申请时间："+dataItem.createDate);
		// State 0 hides the label and shows both buttons. States 1 and 2 hide the buttons and show
		// a fixed label, in the default colors or in name_color. Any other value leaves the views
		// as the previous binding set them.
		if(dataItem.state==0){
			apply_state.setVisibility(GONE);
			confirm_button.setVisibility(VISIBLE);
			refuse_button.setVisibility(VISIBLE);
		}else if(dataItem.state==1){
			apply_state.setVisibility(VISIBLE);
			apply_state.setText("已通过");
			apply_state.setTextColor(mDefaultStateColors);
			confirm_button.setVisibility(GONE);
			refuse_button.setVisibility(GONE);
		}else if(dataItem.state==2){
			apply_state.setVisibility(VISIBLE);
			apply_state.setText("已拒绝");
			apply_state.setTextColor(mContext.getResources().getColor(R.color.name_color));
			confirm_button.setVisibility(GONE);
			refuse_button.setVisibility(GONE);
		}
	}

	/**
	 * Integer tags also set position, which both button callbacks report; other tags are stored
	 * without changing it.
	 */
	@Override
	public void setTag(Object tag){
		if(tag instanceof Integer){
			position = (Integer)tag;
		}
		super.setTag(tag);
	}

	public void setOnShowItemClick(StudentApplyListener onShowItemClick){
		mOnShowItemClick = onShowItemClick;
	}
}
