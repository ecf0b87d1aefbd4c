/*
 * Lets a user file a leave-of-absence request. On creation it loads the current class's student
 * list, then collects a reason, a leave type from a radio group and begin and end dates from two
 * date-picker dialogs, and posts them to the server. When the app role is 2, a student-picker
 * dialog lets one classmate be chosen; role 3 instead sends the stored student's id with the
 * user's name and account id. Network replies come back through EventHandler, which routes each by
 * its request tag to the student-list parser or the publish-result handler. The student list is
 * shared through UserDataManager, and its isSelected flags carry the picker's choice to
 * publishNotice.
 */
package com.norvonix.yahei.activity;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.norvonix.yahei.R;
import com.norvonix.yahei.adapter.CheckboxAdapter;
import com.norvonix.yahei.business.BusinessRequest;
import com.norvonix.yahei.common.http.HttpRequest;
import com.norvonix.yahei.common.util.Macro;
import com.norvonix.yahei.common.util.Util;
import com.norvonix.yahei.manager.UserDataManager;
import com.norvonix.yahei.model.StudentItem;
import com.norvonix.yahei.model.StudentListData;
import com.norvonix.yahei.model.User;
import com.norvonix.yahei.view.SmoothCheckBox;

import java.lang.ref.WeakReference;
import java.util.Calendar;
import java.util.Locale;

import org.json.JSONObject;

/**
 * [ Introduction：新建请假 ]
 */
public class NewAbsenceActivity extends BasicAppCompatActivity {
    /**
     * Request tag for the absence post; EventHandler compares a reply's arg1 to it to send the
     * result to parsePublishsonObject.
     */
    private int PUBLISH = 1;
    private TextView mBtnPublish;
    private RadioGroup radioGroup;
    private RadioButton radioButton;
    /**
     * Dialog ids passed to showDialog and switched on in onCreateDialog to decide which button a
     * chosen date is written to.
     */
    private static final int BEGIN = 0;
    private static final int END = 1;
    private Button beginButton;
    private Button endButton;
    /**
     * Seeds a date picker's initial date; it is replaced each time onCreateDialog builds a picker.
     */
    private Calendar c = null;
    private Button btnChooseStu;
    private AlertDialog.Builder builder;
    /**
     * Id of the selected student, filled from the list's isSelected flags just before a role-2
     * post.
     */
    private long chooseStuId;
    private RelativeLayout teaLayout;
    private TextView chooseStuName;
    private CheckboxAdapter checkAdapter;
    private View getListView;
    /**
     * Same StudentListData instance that UserDataManager holds; the picker writes selection flags
     * into it and publishNotice reads them.
     */
    private StudentListData studentList;
    private ImageView mBtnBack;
    /**
     * Given to every HttpRequest as the target for its reply.
     */
    private EventHandler handler = null;
    private TextView contentview;
    private int role;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.new_absence);
        // The handler is built first because the request below takes it as its reply target.
        handler = new EventHandler(this);
        // The student fetch starts before any views are bound.
        requstStudentsByClass();
        initData();
        initView();
    }

    private void requstStudentsByClass() {
        Long currentClassid= BusinessRequest.getInstance().getCurrentClassid();
        // 5011 is the request tag that EventHandler matches in arg1 to route the reply to
        // parseStudentsJsonObject; the class id is appended as a query parameter.
        HttpRequest request = new HttpRequest(handler, Macro.classStudentsUrl+"?class_id="+currentClassid, 5011);
        request.getRequest();
    }

    private void initData() {
        Intent intent=getIntent();
        // Falls back to 0 when the caller supplied no role extra.
        role=intent.getIntExtra("role",0);


    }

    /**
     * 初始化视图
     */
    public void initView() {
        initWidgets();
        setTeaView();
        setTitle();
        setTimeButton();
    }

    private void initWidgets() {
        mBtnBack = findViewById(R.id.public_head_back);
        mBtnPublish = findViewById(R.id.public_head_in);
        contentview = findViewById(R.id.absence_content_value);
        beginButton = findViewById(R.id.datePicker1);
        endButton = findViewById(R.id.datePicker2);
        radioGroup = findViewById(R.id.radioAbsenceGroup);
        teaLayout = findViewById(R.id.absence_stu_layout);
        chooseStuName = findViewById(R.id.tv_choose_stuname);
        btnChooseStu = findViewById(R.id.btn_choose_stu);
    }

    private void setTitle() {
        super.initLayout(false, "新建请假", true, true, "完成");
        mBtnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        mBtnPublish.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Validation and sending both happen in publishNotice; the page stays open until a
                // success reply arrives.
                publishNotice();
            }
        });
    }

    private void setTimeButton() {
        beginButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // showDialog builds the dialog through onCreateDialog on first use of this id and
                // shows that same instance on later taps.
                showDialog(BEGIN);
            }
        });
        endButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showDialog(END);
            }
        });
    }

    private void setTeaView() {
        // Only role 2 sees the student chooser; for any other role the layout is set to GONE, so
        // it takes no space.
        if (Macro.getCurrentAppRole() == 2) {
            teaLayout.setVisibility(View.VISIBLE);
            btnChooseStu.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    CreateDialog();
                }
            });
        } else {
            teaLayout.setVisibility(View.GONE);
        }
    }

    public void CreateDialog() {
        // A fresh view, adapter and dialog are built on each tap, so no picker state survives
        // between openings except the flags stored in the shared list.
        getListView= LayoutInflater.from(this).inflate(R.layout.check_dialog_layout, null);
        ListView listview = (ListView) getListView.findViewById(R.id.checkbox_listview);
        checkAdapter = new CheckboxAdapter(this);
        listview.setAdapter(checkAdapter);
        listview.setItemsCanFocus(true);
        listview.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                StudentItem bean = (StudentItem) checkAdapter.getItem(position);
                SmoothCheckBox checkBox = (SmoothCheckBox) view.findViewById(R.id.item_checkbox);
                // Clicking toggles the tapped row: a checked row is cleared, an unchecked one
                // becomes selected, and the checkbox is animated to match.
                if (checkBox.isChecked()) {
                    bean.isSelected = false;
                    checkBox.setChecked(false, true);
                } else {
                    bean.isSelected = true;
                    checkBox.setChecked(true, true);

                }
                // Every other student in the shared list is then unselected, so at most one entry
                // stays marked; tapping row 2 after row 0, for example, clears row 0's flag.
                studentList = UserDataManager.getInstance().getStudentListData();
                for (int i = 0; i < studentList.getCount(); i++) {
                    StudentItem stuItem = studentList.getItem(i);
                    if (position != i) {
                        stuItem.isSelected = false;
                        String student_name=stuItem.student_name;
                        boolean isSelected=stuItem.isSelected;
                    }
                }
                // Redraws the rows so the cleared checkboxes show as unchecked.
                checkAdapter.notifyDataSetChanged();
            }
        });
        builder = new AlertDialog.Builder(this);
        builder.setTitle("请选择代替请假的学生");
        builder.setIcon(R.drawable.icon);
        builder.setView(getListView);
        // Both buttons share one listener, which acts only on the positive button.
        builder.setPositiveButton("确定", new DialogOnClick());
        builder.setNegativeButton("取消", new DialogOnClick());
        builder.create().show();
    }

    public void publishNotice() {

        User user = UserDataManager.getInstance().getUser();
        String content = contentview.getText().toString();
        // getCheckedRadioButtonId returns -1 when nothing is checked, so findViewById yields null
        // and the type check below catches it.
        radioButton = (RadioButton) findViewById(radioGroup.getCheckedRadioButtonId());

        // Checks run in a fixed order and stop at the first failure, each showing one toast: empty
        // reason, no type, a date button still showing its placeholder text, then dates out of
        // order.
        if (content.equals("")) {
            Toast.makeText(this, "内容不能为空", Toast.LENGTH_SHORT).show();
        } else if (radioButton == null) {
            Toast.makeText(this, "请选择请假类型", Toast.LENGTH_SHORT).show();
        } else if (beginButton.getText().equals("请选择起始日期")) {
            Toast.makeText(this, "请选择起始日期", Toast.LENGTH_SHORT).show();
        } else if (endButton.getText().equals("请选择结束日期")) {
            Toast.makeText(this, "请选择截止日期", Toast.LENGTH_SHORT).show();
        } else if (beginButton.getText().toString().compareTo(endButton.getText().toString())>0) {
            Toast.makeText(this, "结束日期小于起始日期", Toast.LENGTH_SHORT).show();
        } else {
            String type = radioButton.getText().toString();
            // Stays -1 if the checked button's label matches none of the three known labels, and
            // -1 is then sent as is.
            int absenceType = -1;

            if (type.equals("病假")) {
                absenceType = 0;
            } else if (type.equals("事假")) {
                absenceType = 1;
            } else if (type.equals("其他")) {
                absenceType = 2;
            }

            // Role 3 sends the stored student's id, with the user's name and account id filled in
            // as the parent fields.
            if (Macro.getCurrentAppRole() == 3) {
                Long studentid = UserDataManager.getInstance().getStudentiterm().student_id;
                String[] key = {"student_id", "begin_date", "end_date", "type", "reason", "parent_name", "parent_id"};
                Object[] value = {studentid, beginButton.getText(), endButton.getText(), absenceType, content, user.name, user.account_id};
                // 7 matches the length of both arrays.
                String params = Util.buildPostParams(7, key, value);
                HttpRequest request = new HttpRequest(handler, Macro.requestAbsence, PUBLISH);
                request.postRequest(params);
            }

            // Role 2 needs a chosen student; any role other than 2 or 3 passes validation but
            // sends nothing.
            if (Macro.getCurrentAppRole() == 2) {
                // The name label is filled only by the picker's positive button, so an empty label
                // means no confirmed choice.
                if (TextUtils.isEmpty(chooseStuName.getText())) {
                    Toast.makeText(this, "请选择一个学生", Toast.LENGTH_SHORT).show();
                } else {
                    boolean found = false;
                    // Scans the shared list for a flagged entry; if several are flagged, the last
                    // one wins.
                    for (int i = 0; i < studentList.getCount(); i++) {
                        if (studentList.getItem(i).isSelected == true) {
                            chooseStuId = studentList.getItem(i).student_id;
                            found = true;
                        }
                    }
                    if (!found) {
                        Toast.makeText(this, "请选择一个学生", Toast.LENGTH_SHORT).show();
                        return;
                    }
                    String[] key = {"student_ids", "begin_date", "end_date", "type", "reason", "teacher_id"};
                    // Only the single chosen id is sent under student_ids.
                    Object[] value = {chooseStuId, beginButton.getText(), endButton.getText(), absenceType, content, user.account_id};
                    String params = Util.buildPostParams(6, key, value);
                    HttpRequest request = new HttpRequest(handler, Macro.teaequestAbsence, PUBLISH);
                    request.postRequest(params);
                }

            }

        }

    }

    /**
     * Ignores a null reply. A missing code defaults to 1 and is treated as a network error; code 0
     * returns RESULT_OK to the caller and closes the page, while code 4 keeps the page open with
     * an already-exists message.
     */
    public void parsePublishsonObject(JSONObject resultobject) {
        if (resultobject != null) {
            int code = resultobject.optInt("code", 1);
            if (code == 0) {
                Toast.makeText(this, R.string.absence_success, Toast.LENGTH_SHORT).show();
                Intent intent = new Intent();
                setResult(RESULT_OK, intent);
                finish();
            }else if (code==4){
                Toast.makeText(this, R.string.absence_exist, Toast.LENGTH_SHORT).show();

            } else {
                Toast.makeText(this, R.string.net_error, Toast.LENGTH_SHORT).show();
            }
        }

    }

    private void parseStudentsJsonObject(JSONObject result) {
        // Refills, from the server reply, the list instance shared through UserDataManager, which
        // both the picker and publishNotice read.
        studentList = UserDataManager.getInstance().getStudentListData();
        studentList.clearData();
        studentList.parseJsonObject(result);

    }

    @Override
    protected Dialog onCreateDialog(int id) {
        Dialog dialog = null;
        switch (id) {

            case BEGIN:
                // Because the dialog is built once per id, this seed is the date at first opening,
                // not at later taps.
                c = Calendar.getInstance(Locale.CHINESE);
                dialog = new DatePickerDialog(this, new DatePickerDialog.OnDateSetListener() {
                    public void onDateSet(DatePicker dp, int year, int month,
                                          int dayOfMonth) {
                        String monthstr;
                        String daystr;
                        // DatePicker months are 0-based, so month < 9 means a displayed month
                        // below 10 that needs a leading zero: month 8 gives "09" and month 9 gives
                        // "10"; day 5 gives "05".
                        if (month < 9) {
                            monthstr = "0" + (month + 1);
                        } else {
                            monthstr = String.valueOf(month + 1);

                        }
                        if (dayOfMonth < 10) {
                            daystr = "0" + dayOfMonth;
                        } else {
                            daystr = String.valueOf(dayOfMonth);
                        }
                        beginButton.setText(year + "-" + monthstr + "-" + daystr);
                    }

                }, c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH));
                break;
            case END:
                c = Calendar.getInstance();
                dialog = new DatePickerDialog(this, new DatePickerDialog.OnDateSetListener() {
                    public void onDateSet(DatePicker dp, int year, int month, int dayOfMonth) {
                        String monthstr;
                        String daystr;
                        // Same zero padding as the begin picker, so the two texts compare
                        // correctly in publishNotice.
                        if (month < 9) {
                            monthstr = "0" + (month + 1);
                        } else {
                            monthstr = String.valueOf(month + 1);
                        }
                        if (dayOfMonth < 10) {
                            daystr = "0" + dayOfMonth;
                        } else {
                            daystr = String.valueOf(dayOfMonth);
                        }
                        endButton.setText(year + "-" + monthstr + "-" + daystr);
                    }
                }, c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH));
                break;
            default:
                break;
        }
        return dialog;
    }

    class DialogOnClick implements DialogInterface.OnClickListener {

        @Override
        public void onClick(DialogInterface arg0, int which) {

            switch (which) {
                // -1 is DialogInterface.BUTTON_POSITIVE; the label is rebuilt from every flagged
                // entry, each name followed by a space, and left empty when none is flagged.
                case -1:
                    StringBuffer sb = new StringBuffer();
                    for (int i = 0; studentList != null && i < studentList.getCount(); i++) {
                        if (studentList.getItem(i).isSelected == true) {
                            sb.append(studentList.getItem(i).student_name + " ");
                        }
                    }
                    chooseStuName.setText(sb);
                    break;

                default:
                    break;
            }

        }
    }

    /**
     * Holds the activity weakly so queued replies do not keep a closed page alive; a reply that
     * arrives after the activity is collected is dropped.
     */
    private static class EventHandler extends Handler {
        private final WeakReference<NewAbsenceActivity> mActivity;
        public EventHandler(NewAbsenceActivity activity) {
            mActivity = new WeakReference<>(activity);
        }
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            NewAbsenceActivity activity = mActivity.get();
            if (activity != null) {
                switch (msg.what) {
                    // 272 carries a JSONObject reply whose arg1 is the tag the request was built
                    // with; 259 only shows a network-error toast.
                    case 272:
                        JSONObject resultobject = (JSONObject) msg.obj;
                        if (msg.arg1 == activity.PUBLISH) {
                            activity.parsePublishsonObject(resultobject);
                        }
                        if (msg.arg1 == 5011) {
                           activity.parseStudentsJsonObject(resultobject);
                        }
                        break;
                    case 259:
                        Toast.makeText(activity, R.string.net_error, Toast.LENGTH_SHORT).show();
                        break;
                    default:
                        break;
                }
            }
        }
    }
}
