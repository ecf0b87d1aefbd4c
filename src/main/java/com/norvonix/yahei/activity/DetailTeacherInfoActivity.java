/*
 * Shows one staff member's details. onCreate reads a TeacherItem from the "item" intent extra,
 * sets up the header and sends a GET for its teacher_id tagged 1016. The reply arrives on
 * EventHandler, which passes a successful 1016 result to pareseDetailTeacher. That method builds a
 * fresh TeacherItem from the response's target object, and initData fills the text fields, the
 * photo and a call button from it. A network failure only shows a toast.
 */
package com.norvonix.yahei.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.norvonix.yahei.R;
import com.norvonix.yahei.common.http.HttpRequest;
import com.norvonix.yahei.common.util.ImageUtils;
import com.norvonix.yahei.common.util.Macro;
import com.norvonix.yahei.model.TeacherItem;

import java.lang.ref.WeakReference;

import org.json.JSONObject;

public class DetailTeacherInfoActivity extends BasicAppCompatActivity {

    /**
     * Created in onCreate before the request is sent, because HttpRequest is given this handler to
     * report back on.
     */
    private EventHandler handler = null;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        handler = new EventHandler(this);
        setContentView(R.layout.detail_teacher_info);
        // The passed item supplies only teacher_id; every displayed value comes from the server
        // reply.
        TeacherItem item = (TeacherItem)getIntent().getSerializableExtra("item");
        initView(item);
        getDetailTeacher(item.teacher_id);
    }

    private ImageView mBtnBack;

    public void initView(TeacherItem item) {
        super.initLayout(false, "职工详情", true, false, "发布通知");
        mBtnBack = (ImageView)findViewById(R.id.public_head_back);
        mBtnBack.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    public void getDetailTeacher(Long teacherid) {
        // 1016 is the value EventHandler compares with msg.arg1 to route this reply to
        // pareseDetailTeacher.
        new HttpRequest(handler, Macro.getDetailTeacher + "?teacher_id=" + teacherid, 1016).getRequest();

    }

    private void pareseDetailTeacher(JSONObject json) {
        if (json != null) {
            // A missing code defaults to 1, so only an explicit 0 counts as success; any other
            // code, or a null reply, leaves the screen unfilled and shows no message.
            int code = json.optInt("code", 1);
            if (code == 0) {
                //成功
                JSONObject data = json.optJSONObject("target");
                TeacherItem teacher = new TeacherItem();
                teacher.teacher_name = data.optString("account_name");
                teacher.teacher_id = data.optLong("account_id");
                teacher.picture_id = data.optLong("picture_id");
                teacher.picture_url = data.optString("picture_url");
                // The account number is stored as the telephone, which both the phone text and the
                // call button use.
                teacher.telephone = data.optString("account_no");
                teacher.position = data.optString("position");
                teacher.employ_date = data.optString("employ_date");
                teacher.sex = data.optInt("sex");
                teacher.birth = data.optString("birth");
                teacher.salary = data.optString("salary");
                teacher.address = data.optString("address");
                teacher.note = data.optString("note");
                initData(teacher);
            }
        }
    }

    private void initData(TeacherItem item) {

        TextView title_text = (TextView)findViewById(R.id.title_text);
        title_text.setText(item.teacher_name+"老师详情");

        TextView teacher_phone = (TextView)findViewById(R.id.teacher_phone);
        teacher_phone.setText(item.telephone);

        ImageView head = (ImageView)findViewById(R.id.teacher_head);
        ImageLoader.getInstance().displayImage(item.picture_url, head, ImageUtils.optionAlbum);

        TextView accountname = (TextView)findViewById(R.id.teacher_name);
        accountname.setText(item.teacher_name);

        TextView sex = (TextView)findViewById(R.id.teacher_sex);
        // Only sex 1 shows 男; 0, 2 or any other value shows 女.
        if (item.sex == 1) {
            sex.setText("男");
        }
        else sex.setText("女");

        TextView position = (TextView)findViewById(R.id.teacher_position);
        position.setText(item.position);

        TextView jointime = (TextView)findViewById(R.id.teacher_jointime);
        jointime.setText(item.employ_date);

        TextView birth = (TextView)findViewById(R.id.teacher_birth);
        birth.setText(item.birth);

        TextView salary = (TextView)findViewById(R.id.teacher_salary);
        salary.setText(item.salary);

        TextView address = (TextView)findViewById(R.id.teacher_address);
        address.setText(item.address);

        TextView note = (TextView)findViewById(R.id.teacher_note);
        note.setText(item.note);

        Button phone = (Button)findViewById(R.id.use_phone);
        phone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The number is read from item when the button is tapped; ACTION_CALL places the
                // call directly instead of opening the dialer.
                Uri uri = Uri.parse("tel:"+item.telephone);
                Intent it = new Intent();
                it.setAction("android.intent.action.CALL");
                it.setData(uri);
                it.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(it);
            }
        });
    }

    public void openPhone(View v) {

    }

    public void openMessage(View v) {

    }


    /**
     * Holds the activity only weakly so a queued reply does not keep a closed screen in memory; if
     * the activity has been collected, the message is ignored.
     */
    private static class EventHandler extends Handler {
        private final WeakReference<DetailTeacherInfoActivity> mActivity;

        public EventHandler(DetailTeacherInfoActivity activity) {
            mActivity = new WeakReference<DetailTeacherInfoActivity>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            DetailTeacherInfoActivity activity = mActivity.get();
            if (activity != null) {
                switch(msg.what) {
                    case 259: // request failed
                        Toast.makeText(activity, R.string.net_error,Toast.LENGTH_SHORT).show();
                        break;
                    case 272: // request succeeded
                        JSONObject root = (JSONObject) msg.obj;
                        // Only the detail request is routed here; any other tag arriving as 272 is
                        // dropped.
                        if (msg.arg1 == 1016) { //详情
                            activity.pareseDetailTeacher(root);
                        }
                }
            }
        }
    }
}
