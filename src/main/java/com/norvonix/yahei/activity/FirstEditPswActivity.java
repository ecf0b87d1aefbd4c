/*
 * Resets an account's password. The user requests a validation code, then enters it with the new
 * password twice, and the screen has the server check the code before it posts the new password.
 * Every request reports back on EventHandler, which routes each reply by the numeric tag in
 * msg.arg1: 1023 for code sent, 1024 for code checked, 1025 for password changed, and 1009 or
 * GET_STUDENT_ID for student lookups. For type 3 accounts, a student id is looked up and added to
 * the code request and the code check. A 60-second TimeCount locks the get-code button after a
 * code is sent.
 */
package com.norvonix.yahei.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.norvonix.yahei.R;
import com.norvonix.yahei.business.BusinessRequest;
import com.norvonix.yahei.common.http.HttpRequest;
import com.norvonix.yahei.common.util.ImeiUtil;
import com.norvonix.yahei.common.util.MD5Utils;
import com.norvonix.yahei.common.util.Macro;
import com.norvonix.yahei.common.util.Util;

import java.lang.ref.WeakReference;

import org.json.JSONArray;
import org.json.JSONObject;

public class FirstEditPswActivity extends BasicAppCompatActivity {

    private ImageView mBtnBack;
    private Button mBtnPublish;
    private Button mBtnNext;
    private EditText text_edit_new;
    private EditText text_edit_renew;
    private TextView validateCode;
    /**
     * Comes from the "type" extra; the value 3 switches both the code request and the code check
     * to their student-id variants.
     */
    private int mType;

    private EventHandler handler = null;

    private long mAccount_id;
    /**
     * Comes from the "account" extra and is sent as account_no in every request.
     */
    private String mAccount;
    private String mFirstAccount;
    /**
     * 0 means no student id is known yet; the next button then looks one up before validating.
     */
    private long mStudent_id = 0;

    /**
     * Tags the lookup started from the next button and is kept apart from 1009, so its reply leads
     * to requestValidate rather than to a new code request.
     */
    private int GET_STUDENT_ID = 9999;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_firsteditpsw);
        handler = new EventHandler(this);
        initData();
        initView();
    }

    @Override
    public void onDestroy() {
        // Cancelling stops any further onTick or onFinish calls from touching the button after the
        // screen is gone.
        if (time != null) {
            time.cancel();
        }
        super.onDestroy();
    }

    private void initData() {

        Intent intent = getIntent();
        if (intent != null) {
            mAccount_id = intent.getLongExtra("id", 0L);
            mAccount = intent.getStringExtra("account");
            // A missing extra defaults to id 0 or type -1; type -1 takes the non-student path.
            mType = intent.getIntExtra("type", -1);
        }
    }


    private void parseEditPsw(JSONObject json) {
        if (json != null) {
            int code = json.optInt("code", 1);
            if (code == 0) {
                //成功
                Toast.makeText(this, R.string.modify_pwd_success, Toast.LENGTH_LONG).show();
                finish();
            } else {
                Toast.makeText(this, R.string.net_error, Toast.LENGTH_SHORT).show();
                // Re-enables next so the user can retry; the screen stays open.
                mBtnNext.setEnabled(true);
            }
        }
    }

    private void editpsw() {
        // Reads the renew field, which equals the new field because the next button already
        // checked that they match.
        String password = text_edit_renew.getText().toString().trim();
        publishNotice(password);
    }

    public void publishNotice(String pwd) {
        String[] key = {"account_no","new_password"};
        // The password is passed through MD5Utils.compile and only that result is posted; the
        // count 2 matches the length of both arrays.
        Object[] value = {mAccount,MD5Utils.compile(pwd)};
        String params = Util.buildPostParams(2, key, value);
        new HttpRequest(handler, Macro.modifypwdBycode, 1025).postRequest(params);
    }

    public void initView() {

        TextView title = (TextView)findViewById(R.id.public_head_title);
        title.setText("修改密码");

        mBtnBack = (ImageView)findViewById(R.id.public_head_back);
        mBtnPublish = (Button)findViewById(R.id.get_validate);
        mBtnNext = (Button)findViewById(R.id.next);
        text_edit_new = (EditText)findViewById(R.id.text_edit_new);
        text_edit_renew = (EditText)findViewById(R.id.text_edit_renew);
        validateCode = (TextView)findViewById(R.id.text_edit_code);

        mBtnBack.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });

        mBtnPublish.setOnClickListener(new View.OnClickListener() {


            @Override
            public void onClick(View v) {
                // Type 3 starts with a student lookup rather than a code request.
                if (mType == 3) {
                    getStudentID(mAccount_id);
                }
                else {
                    requestValidateCode();
                }
                // Disabled at once so repeated taps can't send duplicate requests; it is turned
                // back on by a failed code request, a network failure or the end of the countdown.
                mBtnPublish.setEnabled(false);

            }
        });
        // 60000 ms in steps of 1000 ms gives a 60-second lock that updates once per second; the
        // countdown starts only after a successful code request.
        time = new TimeCount(60000, 1000);
        mBtnNext.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // The checks run in order, and the first failure shows its toast and sends
                // nothing: empty code, either password empty after trimming, mismatch, fewer than
                // 6 characters, more than 20. For example, a matching 6-character password passes,
                // while 21 characters is rejected as too long.
                if (validateCode.getText().toString().equals("")) {
                    Toast.makeText(FirstEditPswActivity.this, R.string.validatecode_null, Toast.LENGTH_SHORT).show();
                }
                else {
                    String firstpwd = text_edit_new.getText().toString().trim();
                    String secondpwd = text_edit_renew.getText().toString().trim();
                    if (firstpwd.length() == 0 || secondpwd.length() == 0) {
                        Toast.makeText(FirstEditPswActivity.this, R.string.input_pwd, Toast.LENGTH_SHORT).show();
                    }
                    else if (!secondpwd.equals(firstpwd)) {
                        Toast.makeText(FirstEditPswActivity.this, R.string.pwd_not_equal_n, Toast.LENGTH_SHORT).show();
                    }
                    else if (secondpwd.length() < 6) {
                        Toast.makeText(FirstEditPswActivity.this, "新密码过短!",
                                Toast.LENGTH_SHORT).show();
                    }
                    else if (secondpwd.length() > 20) {
                        Toast.makeText(FirstEditPswActivity.this, "新密码过长!",
                                Toast.LENGTH_SHORT).show();
                    }
                    else {
                        if (mType == 3) {
                            // With no student id known yet, the lookup is tagged GET_STUDENT_ID so
                            // that its reply goes on to requestValidate.
                            if (mStudent_id == 0) {
                                new HttpRequest(handler, Macro.focusStudentsUrl + "?account_id=" + mAccount_id, GET_STUDENT_ID).getRequest();
                            }
                            else
                                requestValidate(mStudent_id);
                        }
                        else
                            requestValidate();
                        // Stays disabled until a validate reply, a failed password change or a
                        // network failure turns it back on.
                        mBtnNext.setEnabled(false);
                    }
                }

            }
        });

        TextView more = (TextView)findViewById(R.id.public_head_in);
        more.setVisibility(View.GONE);

    }


    public void requestValidateCode() {
        String[] key = {"account_no","app_name"};
        // app_name is a fixed value sent with every code request.
        Object[] value = {mAccount,"yahey"};
        String params = Util.buildGetParams(2, key, value);
        new HttpRequest(handler, Macro.getNewValidateCode+params, 1023).getRequest();

    }

    /**
     * The same code request with student_id added, used once a student id has been parsed.
     */
    public void requestValidateCode(long student_id) {
        String[] key = {"account_no","student_id","app_name"};
        Object[] value = {mAccount, student_id,"yahey"};
        String params = Util.buildGetParams(3, key, value);
        new HttpRequest(handler, Macro.getNewValidateCode+params, 1023).getRequest();

    }

    private void getStudentID(long account_id) {
        BusinessRequest.getInstance().requestMulityStudent(handler, account_id);
    }

    private long parseStudentId(JSONObject json) {
        // Returns 0 when the reply is null, its code is nonzero or missing, or its target array is
        // absent or empty; otherwise it takes the first element's student_id and ignores the rest.
        long studentId = 0;
        if (json != null && json.optInt("code", 1) == 0) {
            JSONArray array = json.optJSONArray("target");
            if (array != null && array.length() != 0) {
                studentId = array.optJSONObject(0).optLong("student_id");
            }
        }
        return studentId;
    }

    public void parsePublishsonObject(JSONObject json) {
        if (json != null) {
            int code = json.optInt("code", 1);
            if (code == 0) {
                //成功
                JSONObject target = json.optJSONObject("target");
                if (target != null) {
                    mFirstAccount = target.optString("first_account_no");
                }
                // optString yields an empty string rather than null, so mFirstAccount stays null
                // only while no target has arrived. The toast names the first guardian's number
                // whenever it differs from the account.
                if (mFirstAccount != null) {
                    if (mFirstAccount.equals(mAccount)) {
                        Toast.makeText(this, "验证码已发至号码"
                                + mAccount + ",请注意查收", Toast.LENGTH_LONG)
                                .show();
                    } else {
                        Toast.makeText(this, "验证码已发至第一监护人("
                                + mFirstAccount + "),请注意查收", Toast.LENGTH_LONG)
                                .show();
                    }
                }
                else {
                    Toast.makeText(this, "验证码已发至号码"
                            + mAccount + ",请注意查收", Toast.LENGTH_LONG)
                            .show();
                }
                // The countdown starts only after the server has accepted the code request.
                time.start();

            } else {
                Toast.makeText(this, R.string.getcode_error, Toast.LENGTH_SHORT).show();
                mBtnPublish.setEnabled(true);
            }
        }
    }

    public void requestValidate() {
        // The code is sent as typed and is not trimmed, unlike the password fields.
        String code = validateCode.getText().toString();
        String[] key = {"account_no","validate_code","device_code"};
        Object[] value = {mAccount, code, ImeiUtil.getSerial()};
        String params = Util.buildGetParams(3, key, value);
        new HttpRequest(handler, Macro.validateNewPwdcode+params, 1024).getRequest();
    }

    public void requestValidate(long student_id) {
        String code = validateCode.getText().toString();
        String[] key = {"account_no", "validate_code","student_id","device_code"};
        Object[] value = {mAccount, code,String.valueOf(student_id), ImeiUtil.getSerial()};
        String params = Util.buildGetParams(4, key, value);
        new HttpRequest(handler, Macro.validateNewPwdcode + params, 1024).getRequest();
    }

    public boolean parseValidatesonObject(JSONObject json) {
        // Re-enabled on every outcome, so the user can retry after a rejected code.
        mBtnNext.setEnabled(true);
        if (json == null) {
            Toast.makeText(this, "未接收到验证信息!", Toast.LENGTH_SHORT).show();
            return false;
        } else {
            int code = json.optInt("code", 1);
            if (code == 0) {
               // true tells EventHandler to go on to editpsw.
               return true;
            } else {
                Toast.makeText(this, R.string.validate_code_error, Toast.LENGTH_SHORT).show();
                return false;
            }
        }
    }

    class TimeCount extends CountDownTimer {
        public TimeCount(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);//参数依次为总时长,和计时的时间间隔
        }

        @Override
        public void onFinish() {//计时完毕时触发
            mBtnPublish.setText("获取验证码");
            mBtnPublish.setEnabled(true);
            mBtnPublish.setBackgroundResource(R.drawable.btn_default_pressed);
        }

        @Override
        public void onTick(long millisUntilFinished) {//计时过程显示
            mBtnPublish.setEnabled(false);
            // Shows whole seconds left; for example, 45500 ms shows 45秒.
            mBtnPublish.setText(millisUntilFinished / 1000 + "秒");
            mBtnPublish.setBackgroundColor(getResources().getColor(R.color.gray));

        }
    }


    private TimeCount time;




    /**
     * Holds the activity weakly so pending replies don't keep a closed screen alive; when the
     * reference is null, the reply is dropped.
     */
    private static class EventHandler extends Handler {
        private final WeakReference<FirstEditPswActivity> mActivity;

        public EventHandler(FirstEditPswActivity activity) {
            mActivity = new WeakReference<FirstEditPswActivity>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            FirstEditPswActivity activity = mActivity.get();
            if (activity != null) {
                switch(msg.what) {
                    case 259: // request failed
                        // A failure of any request re-enables both buttons, since this case does
                        // not check which request failed.
                        activity.mBtnPublish.setEnabled(true);
                        activity.mBtnNext.setEnabled(true);
                        Toast.makeText(activity, R.string.net_error, Toast.LENGTH_SHORT).show();
                        break;
                    case 272: // request succeeded
                        JSONObject root = (JSONObject) msg.obj;
                        if (msg.arg1 == 1023) {
                            activity.parsePublishsonObject(root);
                        } else if (msg.arg1 == 1024) {
                            if (activity.parseValidatesonObject(root) == true) {
                                activity.editpsw();
                            }
                        } else if (msg.arg1 ==1009) {
                            // Stores the parsed id so a later tap on next skips its own lookup,
                            // then requests a code for that student.
                            activity.mStudent_id = activity.parseStudentId(root);
                            activity.requestValidateCode(activity.mStudent_id);
                        }
                        else if (msg.arg1 == 1025) {
                            activity.parseEditPsw(root);
                        }
                        else if (msg.arg1 == activity.GET_STUDENT_ID) {
                            // Stores the id and goes straight on to checking the code for that
                            // student.
                            activity.mStudent_id = activity.parseStudentId(root);
                            activity.requestValidate(activity.mStudent_id);
                        }
                        break;
                }
            }
        }
    }
}
