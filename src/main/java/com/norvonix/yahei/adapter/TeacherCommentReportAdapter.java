/*
 * Lists per-teacher satisfaction figures from the report manager that UserDataManager holds: head
 * picture, name, satisfaction percentage and three counts. The count and the items are requested
 * from the report manager on every call, so the list follows whatever comments it currently holds.
 * Each row is inflated from item_comment_report with the list as parent but not attached, and its
 * views are cached in a ViewHolder tag.
 */
package com.norvonix.yahei.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.norvonix.yahei.R;
import com.norvonix.yahei.common.util.ImageUtils;
import com.norvonix.yahei.manager.UserDataManager;
import com.norvonix.yahei.model.ReportComments;

public class TeacherCommentReportAdapter extends BaseAdapter {

    private Context mContext;

    public TeacherCommentReportAdapter(Context context) {
        mContext = context;
    }

    @Override
    public int getCount() {
        // Must agree with getCommentByPosition, since getView asks for every position below this
        // count.
        return UserDataManager.getInstance().getReportManager()
                .getCommentsSize();
    }

    @SuppressWarnings("null")
	@Override
    public Object getItem(int position) {
        return UserDataManager.getInstance().getReportManager()
                .getCommentByPosition(position);
    }

    @Override
    public long getItemId(int position) {
        // Every row reports id 0.
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder mViewHolder;
        ReportComments item = (ReportComments) getItem(position);
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(
                    R.layout.item_comment_report, parent, false);
            mViewHolder = new ViewHolder();
            mViewHolder.teacher_head=(ImageView)convertView.findViewById(R.id.teacher_head);
            mViewHolder.name = (TextView) convertView
                    .findViewById(R.id.teacher_item_name);
            mViewHolder.pct = (TextView) convertView.findViewById(R.id.pct);
            mViewHolder.number1 = (TextView) convertView.findViewById(R.id.number1);
            mViewHolder.number2 = (TextView) convertView.findViewById(R.id.number2);
            mViewHolder.number3 = (TextView) convertView.findViewById(R.id.number3);
            convertView.setTag(mViewHolder);
        } else {
            mViewHolder = (ViewHolder) convertView.getTag();
        }

        // Recycled rows keep their old text, so each text field is cleared. The head image is
        // reset through the loader, which also cancels any pending load for the row.
        if (item == null) {
            ImageLoader.getInstance().displayImage(null, mViewHolder.teacher_head,ImageUtils.optionHead);
            mViewHolder.name.setText("");
            mViewHolder.pct.setText("");
            mViewHolder.number1.setText("");
            mViewHolder.number2.setText("");
            mViewHolder.number3.setText("");
        } else {
        	// A null picture_url still goes through the loader as null, so it is handled as an
        	// empty address, the same as a missing item above.
        	if(item.picture_url !=null){
    			ImageLoader.getInstance().displayImage(item.picture_url, mViewHolder.teacher_head,ImageUtils.optionHead);
			} else {
				ImageLoader.getInstance().displayImage(null, mViewHolder.teacher_head,ImageUtils.optionHead);
			}
            mViewHolder.name.setText(item.account_name);
            // Numbers are shown as they are, with a suffix: a satisfaction of 85 reads "85%", and
            // a full_satisfy of 3 reads "3次".
            mViewHolder.pct.setText(item.satisfaction+"%");
            mViewHolder.number1.setText(item.full_satisfy+"次");
            mViewHolder.number2.setText(item.basic_satisfy+"次");
            mViewHolder.number3.setText(item.no_satisfy+"次");
        }
        return convertView;
    }

    class ViewHolder {
    	ImageView teacher_head;
    	TextView name ;
    	TextView pct ;
    	TextView number1 ;
    	TextView number2 ;
    	TextView number3 ;
    }

}
