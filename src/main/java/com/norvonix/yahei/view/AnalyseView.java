/*
 * Shows one analysis report row with a number, a name, a total and a nested RigidListView of
 * details, and forwards expand/collapse taps to a listener. The constructors inflate the row
 * layout into this frame, and init wires the arrow image and the row line to one click listener.
 * setData fills the texts and, for a non-empty detail list, gives the nested list a
 * SubAnalyseAdapter. Each tap hands the listener the row position from the last Integer tag, the
 * tapped view and the nested list, so the listener can change that list itself.
 */
package com.norvonix.yahei.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.norvonix.yahei.R;
import com.norvonix.yahei.adapter.SubAnalyseAdapter;
import com.norvonix.yahei.common.util.AnalyseReportListener;
import com.norvonix.yahei.model.ReportAnalyseItem;

// Item view of an analysis report entry with an expandable detail list
public class AnalyseView extends FrameLayout
{
	private Context mContext;
	
	private ImageView  updown;
	
	private TextView analyse_number , analyse_name , analyse_total;
	
	/**
	 * Nested detail list; it is passed to every listener callback so the caller can show or hide
	 * it.
	 */
	private RigidListView replys;		
	
	private LinearLayout layout_analyse_line;
	
	private int position;
	
	private AnalyseReportListener mOnupDownClick;
	
	public AnalyseView(Context context)
	{
		this(context, null);
	}
	
	public AnalyseView(Context context, AttributeSet attrs)
	{
		this(context , attrs , 0);
	}
	
	public AnalyseView(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);
		mContext = context;
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.item_analyse_report , this , true);
        init();
	}
	
	private void init() 
	{
		analyse_number = (TextView) findViewById(R.id.analyse_number);
		analyse_name = (TextView) findViewById(R.id.analyse_name);
		analyse_total = (TextView) findViewById(R.id.analyse_total);
		updown = (ImageView) findViewById(R.id.analyse_image);
		// The arrow and the row line share mOnClickListener, which tells them apart by view id;
		// both cases make the same callback.
		updown.setOnClickListener(mOnClickListener);
		
		replys = (RigidListView)findViewById(R.id.analyse_rigid_list);
		// The divider and the item selector are given as drawable resource ids, not as Drawable
		// objects.
		replys.setDivider(R.drawable.line_listview);
		replys.setItemSelector(R.drawable.bg_reply_list_item);
		
		layout_analyse_line = (LinearLayout)findViewById(R.id.layout_analyse_line);
		layout_analyse_line.setOnClickListener(mOnClickListener);
	}
	
	private RigidListView.OnItemClickListener mOnItemClickListener = new RigidListView.OnItemClickListener()
	{
		@Override
		public void onItemClick(View child, ListAdapter adpater, int position)
		{
			if(mOnupDownClick != null)
			{
				// Passes the row's own position, from the outer class, rather than the child index
				// from the parameter list.
				mOnupDownClick.onUpDownClik(AnalyseView.this.position, child, replys);
			}
		}
	};
	
	private OnClickListener mOnClickListener =  new OnClickListener()
	{
		@Override
		public void onClick(View v)
		{
			switch(v.getId())
			{
				case R.id.layout_analyse_line:
					if(mOnupDownClick != null)
					{
						mOnupDownClick.onUpDownClik(AnalyseView.this.position, v, replys);
					}
					break;
				case R.id.analyse_image:
					if(mOnupDownClick != null)
					{
						mOnupDownClick.onUpDownClik(AnalyseView.this.position, v, replys);
					}
					break;
			}
			
		}
	};
	
	public void setData(ReportAnalyseItem analyseItem)
	{
		analyse_number.setText(String.valueOf(analyseItem.number));
		analyse_name.setText(analyseItem.business_name);
		analyse_total.setText(String.valueOf(analyseItem.total));
		// An empty details list leaves the nested list's adapter unchanged.
		if(!analyseItem.details.isEmpty())
		{
			SubAnalyseAdapter adapter = new SubAnalyseAdapter(mContext, analyseItem.details);
            replys.setAdapter(adapter);
		}
		
		int scale = (int) mContext.getResources().getDimension(R.dimen.baby_icon);
	}
	
	@Override
	public void setTag(Object tag)
	{
		// Only an Integer tag sets position. For example, setTag(5) makes later taps report 5.
		// Other tags reach the superclass without changing it.
		if(tag instanceof Integer)
		{
			this.position =  (Integer)tag;
		}
		super.setTag(tag);
	}
	
	
	/**
	 * Sets the listener for taps on the arrow and the row line. While it is null, those taps are
	 * ignored.
	 */
	public void setOnShowItemClick(AnalyseReportListener onupDownClick)
	{
		this.mOnupDownClick = onupDownClick;
	}
	
}
