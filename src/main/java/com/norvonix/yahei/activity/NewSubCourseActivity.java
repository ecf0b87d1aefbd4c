/*
 * Collects a begin time, an end time and text for one course entry and returns it to the calling
 * screen as a NewCourseItem; nothing is sent to a server here. Each time button opens a
 * TimePickerFragment tagged "begin" or "end", and the picked time comes back through returnTime to
 * the matching button. Publishing checks that all three values are filled, then puts the item in
 * the result intent and closes.
 */
package com.norvonix.yahei.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.norvonix.yahei.R;
import com.norvonix.yahei.activity.calendar.TimePickerFragment;
import com.norvonix.yahei.model.NewCourseItem;

public class NewSubCourseActivity extends BasicAppCompatActivity implements TimePickerFragment.TimeListener{

    private EditText contentView;
    private Button beginTime, endTime;
    private Button mBtnPublish, btnCancle;
    private Integer addtype;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.new_subcourse);
        Intent data = getIntent();
        // A missing "add" extra becomes 0; the value is copied into the item's belong field.
        addtype = data.getIntExtra("add", 0);
        initView();
    }

    public void initView() {
        mBtnPublish = (Button) findViewById(R.id.publish_courese);
        btnCancle = (Button) findViewById(R.id.btn_cancle);
        btnCancle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        beginTime = (Button)findViewById(R.id.begin_time_value);
        beginTime.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showTimePickerDialog(v, "begin");
            }
        });
        endTime = (Button)findViewById(R.id.end_time_value);
        endTime.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showTimePickerDialog(v, "end");
            }
        });
        contentView = (EditText) findViewById(R.id.courese_content);
        mBtnPublish.setOnClickListener(mPublishListener);
    }

    public void showTimePickerDialog(View v, String type) {
        TimePickerFragment newFragment = new TimePickerFragment();
        // The type tag tells returnTime which button should show the picked time.
        newFragment.setButtonType(type);
        newFragment.show(getFragmentManager(), "timePicker");
    }

    @Override
    public void returnTime(String time, String type) {
        // Only "begin" and "end" are handled; any other type tag leaves both buttons unchanged.
        if(type.equals("begin")) {
            beginTime.setText(time);
        }else if(type.equals("end")) {
            endTime.setText(time);
        }
    }

    private View.OnClickListener mPublishListener = new View.OnClickListener(){

        @Override
        public void onClick(View v) {
            String begin = beginTime.getText().toString();
            String end = endTime.getText().toString();
            String content = contentView.getText().toString();
            // The button texts hold the chosen times, so an empty text means that time was never
            // picked.
            if(TextUtils.isEmpty(begin) || TextUtils.isEmpty(end) || TextUtils.isEmpty(content)){
                Toast.makeText(NewSubCourseActivity.this, "请填写内容", Toast.LENGTH_SHORT).show();
            }else{
                NewCourseItem courseItem = new NewCourseItem();
                courseItem.beginTime = begin;
                courseItem.endTime = end;
                courseItem.content = content;
                courseItem.belong = addtype;
                Intent data = new Intent();
                // The caller reads the item from the extra "key" together with RESULT_OK;
                // cancelling sets no result.
                data.putExtra("key", courseItem);
                setResult(RESULT_OK,data);
                finish();
            }
        }

    };

}
