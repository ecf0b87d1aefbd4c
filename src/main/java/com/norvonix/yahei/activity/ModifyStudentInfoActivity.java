/*
 * Edits one student's profile (name, sex, birthday, parent name and phone, avatar), starting from
 * the StudentItem passed in the "item" extra. Every network call is given the shared EventHandler
 * and a request id; replies come back as messages whose what and arg1 pick the parse method.
 * Profile edits go out in one post; avatar changes take two steps, an upload followed by a post
 * that links the returned picture id to the student. After a successful reply the cached copy of
 * the student is patched, either as a single saved student or as an entry in the student list,
 * depending on the app role.
 */
package com.norvonix.yahei.activity;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.norvonix.yahei.Constants;
import com.norvonix.yahei.R;
import com.norvonix.yahei.activity.image.HeadOperationActivity;
import com.norvonix.yahei.common.http.HttpRequest;
import com.norvonix.yahei.common.http.UploadRequest;
import com.norvonix.yahei.common.util.ImageUtils;
import com.norvonix.yahei.common.util.Macro;
import com.norvonix.yahei.common.util.ShareUtil;
import com.norvonix.yahei.common.util.Util;
import com.norvonix.yahei.manager.UserDataManager;
import com.norvonix.yahei.model.StudentItem;
import com.norvonix.yahei.model.StudentListData;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.json.JSONObject;

public class ModifyStudentInfoActivity extends BasicAppCompatActivity {
    /**
     * Request id for the avatar upload; the handler compares it with arg1 of upload-result
     * messages to route them to parseUploadsonObject.
     */
    private static int UPLOAD_FILE = 9999;
    /**
     * Dialog id passed to showDialog and matched in onCreateDialog for the birthday picker.
     */
    private static final int BEGIN = 0;
    private StudentItem student;
    private ImageView headImg;
    private EditText stu_name;
    private TextView stu_birth;
    private TextView stu_parent_name;
    private TextView stu_first_phone;
    private Button submit;
    private ImageView mBtnBack;
    /**
     * Tag string of the checked sex radio button, sent as "sex" and later parsed with
     * Integer.valueOf into the cache.
     */
    private String sextype;
    private Calendar calendar = null;
    private EventHandler handler = null;
    /**
     * These four hold the values actually submitted, so the success handler can copy them into the
     * cache after the reply arrives.
     */
    private String name;
    private String stubirth;
    private String pname;
    private String pphone;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.modify_studentinfo);
        student = (StudentItem) getIntent().getSerializableExtra("item");
        // Created before initView, because the click listeners and the requests they start all
        // post their results to this handler.
        handler = new EventHandler(this);
        initView();
    }

    public void initView() {
        super.initLayout(false, "修改宝宝信息", true, false, "完成");
        mBtnBack = (ImageView) this.findViewById(R.id.public_head_back);
        mBtnBack.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                ModifyStudentInfoActivity.this.finish();
            }

        });
        submit = (Button) this.findViewById(R.id.submit);
        submit.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                publishModify();

            }
        });
        //头像
        headImg = (ImageView) this.findViewById(R.id.accoutinfo_pic_info);
        // Shows the current avatar from the server URL; a newly picked image replaces it locally
        // in onActivityResult.
        ImageLoader.getInstance().displayImage(student.picture_url, headImg, ImageUtils.optionHead);
        headImg.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                Intent intent = new Intent(ModifyStudentInfoActivity.this, HeadOperationActivity.class);
                intent.putExtra("operate_type", Constants.TYPE_OPERATE_HEAD);
                // Request code 10006 is checked in onActivityResult to take the picked image path.
                startActivityForResult(intent, 10006);
            }

        });
        //宝宝姓名
        stu_name = (EditText) this.findViewById(R.id.stu_name);
        stu_name.setText(student.student_name);
        //性别
        RadioGroup sex = (RadioGroup) this.findViewById(R.id.sex);
        // The listener is registered before either button is checked, so the setChecked call below
        // fires it and sextype starts with the existing sex instead of staying null.
        sex.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                int radioButtonId = group.getCheckedRadioButtonId();
                RadioButton rb = (RadioButton) ModifyStudentInfoActivity.this.findViewById(radioButtonId);
                sextype = (String) rb.getTag();
            }
        });
        RadioButton radioBoy = (RadioButton) this.findViewById(R.id.radioBoy);
        RadioButton radioGirl = (RadioButton) this.findViewById(R.id.radioGirl);
        // A sex value of 0 preselects the girl button; every other value preselects the boy
        // button.
        if (student.sex == 0) {
            radioGirl.setChecked(true);

        } else {
            radioBoy.setChecked(true);
        }
        //宝宝生日
        stu_birth = (TextView) this.findViewById(R.id.stu_birth);
        stu_birth.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                showDialog(BEGIN);
            }
        });
        // An empty string or the literal "null" both count as no birthday, leaving the field blank
        // so publishModify will refuse to submit.
        if (!student.birthday.equals("") && !student.birthday.equals("null")) {
            stu_birth.setText(student.birthday);
        } else {
            stu_birth.setText("");
        }
        //家长姓名
        stu_parent_name = (TextView) this.findViewById(R.id.stu_parent_name);
        stu_parent_name.setText(student.first_parent_name);
        //家长电话
        stu_first_phone = (TextView) this.findViewById(R.id.stu_first_phone);
        stu_first_phone.setText(student.first_account_no);
    }

    //上传信息
    public void publishModify() {
        // Values are snapshotted into fields here because the response is handled asynchronously,
        // after the views may have changed.
        name = stu_name.getText().toString();
        stubirth = stu_birth.getText().toString();
        pname = stu_parent_name.getText().toString();
        pphone = stu_first_phone.getText().toString();
        // Checks run in order: an empty name is rejected first, then a birthday that is empty or
        // "null", so both must be present before the post happens.
        if (name.equals("")) {
            Toast.makeText(this, "姓名不能够为空", Toast.LENGTH_SHORT).show();
        } else if (!stubirth.equals("") && !stubirth.equals("null")) {
            String[] key = {"student_id", "student_name", "sex", "birthday", "first_account_name", "first_account_no"};
            Object[] value = {student.student_id, name, sextype, stubirth, pname, pphone};
            String params = Util.buildPostParams(key.length, key, value);
            // Request id 1010 comes back as arg1 on a what 272 message, which sends the reply to
            // parsePublishsonObject.
            HttpRequest request = new HttpRequest(handler, Macro.modify_stuinfo, 1010);
            request.postRequest(params);
        } else {
            Toast.makeText(this, "生日不能为空", Toast.LENGTH_SHORT).show();
        }
    }

    public void parsePublishsonObject(JSONObject root) {
        if (root != null) {

            // A missing "code" defaults to 1, so a reply without it is handled as a failure.
            int code = root.optInt("code", 1);
            if (code == 0) {
                Toast.makeText(this, R.string.modify_student_success, Toast.LENGTH_SHORT).show();
                // In role 3 a single cached student is patched and also persisted through
                // ShareUtil; in other roles the matching entry in the cached student list is
                // patched in memory only.
                if (Macro.getCurrentAppRole() == 3) {
                    StudentItem cachestudent = UserDataManager.getInstance().getStudentiterm();
                    cachestudent.student_name = name;
                    cachestudent.birthday = stubirth;
                    cachestudent.first_parent_name = pname;
                    cachestudent.first_account_no = pphone;
                    cachestudent.sex = Integer.valueOf(sextype);
                    try {
                        // A failure to persist is swallowed, so the success toast and finish still
                        // happen and only the stored copy goes stale.
                        ShareUtil.getInstance().saveObject("student", cachestudent);
                    } catch (Exception e) {
                    }
                } else {
                    StudentListData studentlist = UserDataManager.getInstance().getStudentListData();
                    StudentItem cachestudent = studentlist.getItemById(student.student_id);
                    cachestudent.student_name = name;
                    cachestudent.birthday = stubirth;
                    cachestudent.first_parent_name = pname;
                    cachestudent.first_account_no = pphone;
                    cachestudent.sex = Integer.valueOf(sextype);
                }
                Intent intent = new Intent();
                // RESULT_OK tells the caller the profile changed; the intent carries no data.
                this.setResult(RESULT_OK, intent);
                finish();

            } else {
                Toast.makeText(this, R.string.add_account_error, Toast.LENGTH_SHORT).show();
            }


        }
    }

    public void parseUploadsonObject(JSONObject root) {
        if (root != null) {

            int code = root.optInt("code", 1);
            if (code == 0) {
                // The upload reply's "target" object supplies both the server URL for the cache
                // and the picture_id for the follow-up request.
                JSONObject data = root.optJSONObject("target");
                String serverpicurl = data.optString("picture_url");
                long fileId = data.optLong("picture_id");
                String[] key = {"account_id", "picture_id", "type", "name", "sex"};
                // The picture id is linked to the student's id with type 2; name and sex are sent
                // empty in this request.
                Object[] value = {student.student_id, fileId, 2, "", ""};
                String params = Util.buildPostParams(key.length, key, value);
                // Request id 1011 only triggers a success toast in the handler; the cache below is
                // updated right away without waiting for that reply.
                HttpRequest request = new HttpRequest(handler, Macro.modifySelfAccountUrl, 1011);
                request.postRequest(params);
                if (Macro.getCurrentAppRole() == 3) {
                    StudentItem cachestudent = UserDataManager.getInstance().getStudentiterm();
                    cachestudent.picture_url = serverpicurl;

                } else {
                    StudentListData studentlist = UserDataManager.getInstance().getStudentListData();
                    studentlist.updateStudentHeadById(student.student_id, serverpicurl);
                }

            } else {
                Toast.makeText(this, R.string.upload_file_fail, Toast.LENGTH_SHORT).show();
            }


        }
    }


    @SuppressWarnings("unchecked")
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            if (requestCode == 10006) {
                // Only the first entry of the "select_images" list is used.
                String imagePath = ((ArrayList<String>) data.getExtras().get("select_images")).get(0);
                if(imagePath.startsWith("file://")){
                    imagePath=imagePath.substring(7,imagePath.length());
                }

                Map<String, File> mapFiles = new HashMap<String, File>();
                mapFiles.put("avatar", new File(imagePath));
                // The prefix is added back because ImageLoader expects a URI, giving an immediate
                // local preview before the upload finishes.
                ImageLoader.getInstance().displayImage("file://" + imagePath, headImg, ImageUtils.optionHead);
                uploadImage(imagePath);
            }
        }
    }

    private void uploadImage(String path) {


        // The upload reply arrives as a what 275 message with arg1 equal to UPLOAD_FILE.
        UploadRequest request = new UploadRequest(handler, Macro.uploadUrl, UPLOAD_FILE,path,"");
        request.uploadRequest();
    }

    /**
     * Static, holding only a weak reference, so queued replies don't keep a finished activity
     * alive; once it has been collected, any later messages are dropped.
     */
    private static class EventHandler extends Handler {
        private final WeakReference<ModifyStudentInfoActivity> mActivity;

        public EventHandler(ModifyStudentInfoActivity activity) {
            mActivity = new WeakReference<ModifyStudentInfoActivity>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            ModifyStudentInfoActivity activity = mActivity.get();
            if (activity != null) {
                int what = msg.what;
                switch (what) {
                    // what 272 carries a JSON reply to a post; arg1 tells a profile update (1010)
                    // apart from the avatar link (1011).
                    case 272:
                        JSONObject root = (JSONObject) msg.obj;
                        if (msg.arg1 == 1010) {
                            activity.parsePublishsonObject(root);
                        } else if (msg.arg1 == 1011) {
                            Toast.makeText(activity, R.string.upload_file_success, Toast.LENGTH_SHORT).show();
                        }
                        break;
                    // what 259 shows a network-error toast whichever request failed.
                    case 259:
                        Toast.makeText(activity, R.string.net_error, Toast.LENGTH_SHORT).show();
                        break;
                    case 275:
                        JSONObject json = (JSONObject) msg.obj;
                        if (msg.arg1 == ModifyStudentInfoActivity.UPLOAD_FILE)
                            activity.parseUploadsonObject(json);
                        break;
                }
            }
        }
    }


    @Override
    protected Dialog onCreateDialog(int id) {
        Dialog dialog = null;
        switch (id) {
            case BEGIN:
                // The picker opens on the current date, not on the student's saved birthday.
                calendar = Calendar.getInstance(Locale.CHINESE);
                dialog = new DatePickerDialog(this, new DatePickerDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(DatePicker datePicker, int year, int month, int day) {
                        String monthstr = "";
                        // month is zero-based, so values below 9 are the months 1 to 9 needing a
                        // leading zero, e.g. month 2 becomes "03" and month 10 becomes "11".
                        if (month < 9) {
                            monthstr = "0" + (month + 1);
                        } else {
                            monthstr = String.valueOf(month + 1);
                        }
                        String daystr = "";
                        // Days below 10 are zero-padded, e.g. 5 becomes "05", so the text always
                        // has the form year-MM-dd, e.g. year Y, month 2, day 5 gives "Y-03-05".
                        if (day < 10) {
                            daystr = "0" + day;
                        } else {
                            daystr = String.valueOf(day);
                        }
                        // Writing to stu_birth is all the picker does; publishModify reads the
                        // value back from this view on submit.
                        stu_birth.setText(year + "-" + monthstr + "-" + daystr);
                    }

                }, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
                break;
        }
        // An unknown id returns null, so no dialog is shown.
        return dialog;
    }
}
