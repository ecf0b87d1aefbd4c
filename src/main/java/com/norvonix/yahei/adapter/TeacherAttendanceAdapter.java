/*
 * Lists teacher attendance entries, one row per TeacherAttendanceItem, showing the head picture,
 * the name, the start and end-of-work times and a status label for each. The item list is taken
 * from the dynamic container once, in the constructor, and read by position after that. Status
 * codes 0, 1 and 2 each map to a label with its own color: 0 means no card swipe, 1 means normal,
 * and 2 means late at start of work or leaving early at end of work.
 */
package com.norvonix.yahei.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.norvonix.yahei.R;
import com.norvonix.yahei.common.util.ImageUtils;
import com.norvonix.yahei.manager.UserDataManager;
import com.norvonix.yahei.model.TeacherAttendanceItem;

import java.util.List;

import org.apache.commons.lang.StringUtils;

public class TeacherAttendanceAdapter extends BaseAdapter{

    private Context context;
    private List<TeacherAttendanceItem> items;

    /**
     * The list reference is kept, so entries added to or removed from that same list appear after
     * notifyDataSetChanged. If the container later hands out a different list object, this adapter
     * keeps the old one.
     */
    public TeacherAttendanceAdapter(Context context){
        this.context = context;
        this.items = UserDataManager.getInstance().getDynamicContainer().getTeacherAttendanceItems();
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int i) {
        return items.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        // Fetched before the row is built. A null entry skips all of the binding below.
        TeacherAttendanceItem item = items.get(i);
        ViewHolder viewHolder;
        if(view == null){
            // Inflated with a null parent, so the root layout parameters of item_teacher_absence
            // are not applied.
            view = View.inflate(context,R.layout.item_teacher_absence,null);
            viewHolder = new ViewHolder();
            viewHolder.head = (ImageView)view.findViewById(R.id.img_teacher_head);
            viewHolder.teacherName = (TextView)view.findViewById(R.id.txt_teacher_name);
            viewHolder.workTime = (TextView)view.findViewById(R.id.txt_work_time);
            viewHolder.workState = (TextView)view.findViewById(R.id.txt_work_state);
            viewHolder.offWorkTime = (TextView)view.findViewById(R.id.txt_off_work_time);
            viewHolder.offWorkState = (TextView)view.findViewById(R.id.txt_off_work_state);
            view.setTag(viewHolder);
        }else{
            viewHolder = (ViewHolder)view.getTag();
        }
        if(item != null){
            String headUrl = item.picUrl;
            // StringUtils.isNotEmpty is false for both null and "". In those cases the loader still
            // gets the empty address, which cancels any pending load for this view and shows the
            // options' image for an empty address.
            if(StringUtils.isNotEmpty(headUrl)){
                ImageLoader.getInstance().displayImage(headUrl, viewHolder.head, ImageUtils.optionHead);
            }else{
                ImageLoader.getInstance().displayImage(null, viewHolder.head, ImageUtils.optionHead);
            }
            viewHolder.teacherName.setText(item.teacherName);
            viewHolder.workTime.setText(item.workTime);
            // Code 0 shows "未刷卡" (no swipe) in the absence color, 1 shows "正常" (normal) in
            // color_70c647, and 2 shows "迟到" (late) in color_f56d5d. Any other value changes
            // neither the text nor the color.
            if(item.workState == 0){
                viewHolder.workState.setText("未刷卡");
                viewHolder.workState.setTextColor(context.getResources().getColor(R.color.color_text_absence));
            }else if(item.workState == 1){
                viewHolder.workState.setText("正常");
                viewHolder.workState.setTextColor(context.getResources().getColor(R.color.color_70c647));
            }else if(item.workState == 2){
                viewHolder.workState.setText("迟到");
                viewHolder.workState.setTextColor(context.getResources().getColor(R.color.color_f56d5d));
            }
            viewHolder.offWorkTime.setText(item.offWorkTime);
            // Uses the same three codes and colors as the start of work, except that 2 shows "早退"
            // (left early).
            if(item.offWorkState == 0){
                viewHolder.offWorkState.setText("未刷卡");
                viewHolder.offWorkState.setTextColor(context.getResources().getColor(R.color.color_text_absence));
            }else if(item.offWorkState == 1){
                viewHolder.offWorkState.setText("正常");
                viewHolder.offWorkState.setTextColor(context.getResources().getColor(R.color.color_70c647));
            }else if(item.offWorkState == 2){
                viewHolder.offWorkState.setText("早退");
                viewHolder.offWorkState.setTextColor(context.getResources().getColor(R.color.color_f56d5d));
            }
        }
        return view;
    }

    /**
     * Holds the six views found once per inflated row, so recycled rows skip findViewById.
     */
    class ViewHolder{
        ImageView head;
        TextView teacherName;
        TextView workTime;
        TextView workState;
        TextView offWorkTime;
        TextView offWorkState;
    }
}
