/*
 * Shows one leave request as a list row: the constructors inflate the item layout into this frame
 * and look up its child views, setData fills them from an AbsenceItem, and the row's integer tag
 * records its position. A click on the status button is passed, with that position, to the
 * listener set by setOnShowItemClick, so the caller must set both the tag and the listener for a
 * click to report anything.
 */
package com.norvonix.yahei.view;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.norvonix.yahei.R;
import com.norvonix.yahei.common.util.AbsenceConfirmListener;
import com.norvonix.yahei.common.util.ImageUtils;
import com.norvonix.yahei.common.util.Util;
import com.norvonix.yahei.model.AbsenceItem;

public class AbsenceView extends FrameLayout
{
	private Context mContext;
	
	private ImageView leftPic;  		
	
	private TextView name,begintime,endtime,reason,
					 confirm,itemButton,type,publishTime;  
			
	/**
	 * Receives status-button clicks; it is null until setOnShowItemClick is called, and clicks are
	 * dropped while it is null.
	 */
	private AbsenceConfirmListener mOnShowItemClick;
	
	/**
	 * Row index taken from the last Integer tag; it is 0 until such a tag is set, and a
	 * non-Integer tag leaves it unchanged.
	 */
	private int position;
	
	public AbsenceView(Context context)
	{
		this(context, null);
	}
	
	public AbsenceView(Context context, AttributeSet attrs)
	{
		this(context , attrs , 0);
	}
	
	public AbsenceView(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);
		mContext = context;
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Attaches the layout to this frame, so init can only find the child views after this
        // call.
        inflater.inflate(R.layout.item_absence , this , true);
        init();
	}
	
	@SuppressWarnings("deprecation")
	private void init() 
	{
		leftPic = (ImageView) findViewById(R.id.absence_head);
		name  = (TextView) findViewById(R.id.absence_name);
		begintime  = (TextView) findViewById(R.id.begin_time_content);
		endtime  = (TextView) findViewById(R.id.endt_time_content);
		reason  = (TextView) findViewById(R.id.reason_content);
		itemButton = (TextView)findViewById(R.id.absence_item_button);
		// Only the status button gets the click listener, so the other child views report no
		// clicks.
		itemButton.setOnClickListener(mOnClickListener);
		confirm  = (TextView) findViewById(R.id.absence_confirm);
		type  = (TextView) findViewById(R.id.absence_type_content);
		publishTime  = (TextView) findViewById(R.id.absence_publish_timecontent);
		
	}

	private OnClickListener mOnClickListener =  new OnClickListener()
	{
		@Override
		public void onClick(View v)
		{
			switch(v.getId())
			{
				case R.id.absence_item_button:
					if(mOnShowItemClick != null)
					{
						// Reports the position held when the click happens, not the one held when
						// the listener was set.
						mOnShowItemClick.onConfirmClik(position,  v);
					}
					break;
			}
			
		}
	};
	
	
	@SuppressWarnings("deprecation")
	public void setData(AbsenceItem absenceItem)
	{
		
		leftPic.setTag(absenceItem.headUrl);
        if (leftPic.getTag() != null && leftPic.getTag().equals(absenceItem.headUrl))
        {
        	ImageLoader.getInstance().displayImage(absenceItem.headUrl, leftPic, ImageUtils.optionHead);
        }
        
        // 0: sick leave, 1: personal leave, 2: other
        String strType = "";
        // A type other than 0, 1 or 2 leaves the label empty.
        switch(absenceItem.type)
        {
			case 0:
				strType = "病假";
				break;
			case 1:
				strType = "事假";
				break;
			case 2:
				strType = "其他";
				break;
        }
        
        type.setText(strType);
        name.setText(absenceItem.studentName);
        // Both dates go through Util.formatBirthday, while publish_time is shown as stored.
        begintime.setText(Util.formatBirthday(absenceItem.begin_time));
        endtime.setText(Util.formatBirthday(absenceItem.end_time));
        publishTime.setText(absenceItem.publish_time);
        reason.setText(absenceItem.reason);
        
        // State 1 shows the teacher's name with the confirmed label on a green background and
        // makes the button not clickable. Any other state shows the unconfirmed label and makes it
        // clickable.
        if(absenceItem.state == 1) 
        {
        	itemButton.setText(absenceItem.teachername + "已确认");
			itemButton.setBackgroundColor(Color.rgb(23, 183, 87));
			itemButton.setClickable(false);
		}
        else
        {
        	itemButton.setText("未确认");
        	itemButton.setBackgroundResource(R.color.main_red);
        	itemButton.setBackgroundColor(Color.rgb(123, 205,219));
        	itemButton.setClickable(true);
        }
	}
	
	@Override
	public void setTag(Object tag)
	{
		// Only an Integer tag updates position. For example, setTag(3) makes later clicks report
		// 3. Every tag is still stored by the superclass.
		if(tag instanceof Integer)
		{
			this.position =  (Integer)tag;
		}
		super.setTag(tag);
	}
	
	public void setOnShowItemClick(AbsenceConfirmListener onShowItemClick)
	{
		this.mOnShowItemClick = onShowItemClick;
	}
	
}
