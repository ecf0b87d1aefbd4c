/*
 * Lists classroom report rows from the ReportManager held by UserDataManager. Each count and item
 * lookup reaches through getReportClasses().getClassitems(), so the rows follow whatever list the
 * manager currently holds. getView reuses a passed row through its ViewHolder and otherwise
 * inflates item_classroom, finding the child views inside layout_detail_classroom. It then fills
 * the class name, teacher, four counts and teacher picture from a ReportClassItem, or blanks the
 * text when the item is null.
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
import com.norvonix.yahei.manager.ReportManager;
import com.norvonix.yahei.manager.UserDataManager;
import com.norvonix.yahei.model.ReportClassItem;

public class ClassroomAdapter extends BaseAdapter {

    private Context mContext;
    private ReportManager reportManager;

    public ClassroomAdapter(Context context) {
        mContext = context;
        reportManager = UserDataManager.getInstance().getReportManager();
    }

    @Override
    public int getCount() {
        // The manager is asked afresh each time, so a class list replaced in the manager shows up
        // on the next layout pass.
        return reportManager.getReportClasses().getClassitems().size();
    }

    @Override
    public Object getItem(int position) {
        return reportManager.getReportClasses().getClassitems().get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder mViewHolder;
        ReportClassItem item = (ReportClassItem) getItem(position);
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_classroom, null);
            // The child views sit inside layout_detail_classroom, so they are looked up from that
            // view rather than from the row root.
            View itemView = convertView.findViewById(R.id.layout_detail_classroom);
            mViewHolder = new ViewHolder();
            mViewHolder.teacher_head = (ImageView) itemView.findViewById(R.id.teacher_head);
            mViewHolder.classroom_title = (TextView) itemView.findViewById(R.id.classroom_title);
            mViewHolder.classroom_teacher = (TextView) itemView.findViewById(R.id.classroom_teacher);
            mViewHolder.student_number = (TextView) itemView.findViewById(R.id.student_number);
            mViewHolder.attend_school = (TextView) itemView.findViewById(R.id.attend_school);
            mViewHolder.leave_school = (TextView) itemView.findViewById(R.id.leave_school);
            mViewHolder.current_inschool = (TextView) itemView.findViewById(R.id.current_inschool);
            convertView.setTag(mViewHolder);
        } else {
            mViewHolder = (ViewHolder) convertView.getTag();
        }

        // A null item clears the six text fields but leaves teacher_head alone, so a recycled row
        // keeps the last picture it showed.
        if (item == null) {
            mViewHolder.classroom_title.setText("");
            mViewHolder.student_number.setText("");
            mViewHolder.attend_school.setText("");
            mViewHolder.leave_school.setText("");
            mViewHolder.current_inschool.setText("");
            mViewHolder.classroom_teacher.setText("");
        } else {
            mViewHolder.classroom_title.setText(item.class_name);
            mViewHolder.classroom_teacher.setText(item.teacher_name);
            // The counts are turned into strings first, because passing an int straight to setText
            // would be read as a string resource id.
            mViewHolder.student_number.setText(String.valueOf(item.student_number));
            // The attend_school view is filled from absence_school.
            mViewHolder.attend_school.setText(String.valueOf(item.absence_school));
            mViewHolder.leave_school.setText(String.valueOf(item.leave_school));
            mViewHolder.current_inschool.setText(String.valueOf(item.current_inschool));
            // The picture goes through the shared ImageLoader with ImageUtils.optionClassHead and
            // loads into teacher_head asynchronously.
            ImageLoader.getInstance().displayImage(item.teacher_url, mViewHolder.teacher_head, ImageUtils.optionClassHead);
        }
        return convertView;
    }

    class ViewHolder {
        ImageView teacher_head;
        TextView classroom_title;
        TextView classroom_teacher;
        TextView student_number;
        TextView attend_school;
        TextView leave_school;
        TextView current_inschool;
    }
}
