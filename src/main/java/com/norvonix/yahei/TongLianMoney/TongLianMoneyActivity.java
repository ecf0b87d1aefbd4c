/*
 * Screen for applying for an instalment plan. onCreate binds the views, fetches the account's
 * basic info (amount and child name) by GET and shows it, then wires clicks. Submit checks that a
 * name is entered and POSTs the account, student, name, period count and client IP. On success the
 * returned text opens in a web view; on failure known error codes show a message.
 */
package com.norvonix.yahei.TongLianMoney;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.baidu.wallet.core.BaseActivity;
import com.loopj.android.http.RequestParams;
import com.norvonix.yahei.R;
import com.norvonix.yahei.activity.WebViewCommonActivity;
import com.norvonix.yahei.common.http.MyAsyncHttpClient;
import com.norvonix.yahei.common.http.MyJsonResponse;
import com.norvonix.yahei.common.util.Macro;
import com.norvonix.yahei.common.util.T;
import com.norvonix.yahei.common.util.Util;
import com.norvonix.yahei.manager.UserDataManager;

import org.json.JSONObject;

public class TongLianMoneyActivity extends BaseActivity implements View.OnClickListener {
    @InjectView(R.id.public_head_back)
    ImageView publicHeadBack;
    @InjectView(R.id.public_head_title)
    TextView publicHeadTitle;
    @InjectView(R.id.public_head_in)
    TextView publicHeadIn;
    @InjectView(R.id.layout_progress)
    RelativeLayout layoutProgress;
    @InjectView(R.id.public_head)
    RelativeLayout publicHead;
    @InjectView(R.id.progressBar1)
    ProgressBar progressBar1;
    @InjectView(R.id.info_load)
    TextView infoLoad;
    @InjectView(R.id.money)
    EditText money;
    @InjectView(R.id.baby_name)
    EditText babyName;
    @InjectView(R.id.submit)
    Button submit;
    @InjectView(R.id.radio_group)
    RadioGroup radioGroup;
    /**
     * Amount from the server in hundredths of the displayed unit, so 250000 is shown as 2500.0.
     */
    private int amount;
    /**
     * Number of periods sent as the nper parameter on submit.
     */
    private int nper = 24;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // setContentView must run before ButterKnife.inject so the views exist to bind. Injection
        // must finish before the init methods, which all dereference the bound fields.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tong_lian_money);
        ButterKnife.inject(this);
        initView();
        initDate();
        initLinsten();
    }

    private void initLinsten() {
        publicHeadBack.setOnClickListener(this);
        submit.setOnClickListener(this);
        // Opens the Macro.xiongyongka page in a web view. initView hides this header item, so it
        // cannot be clicked while it stays GONE.
        publicHeadIn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                WebViewCommonActivity.startWebViewActivity(TongLianMoneyActivity.this,"", Macro.xiongyongka,false);
            }
        });
    }

    private void initDate() {
        // The keys and values are paired by position, and 4 is the pair count; planId is sent
        // empty and appName is fixed.
        String[] key = new String[]{"accountId","studentId","appName","planId"};
        Object[] v = new Object[]{UserDataManager.getInstance().getUser().account_id,UserDataManager.getInstance().getStudentiterm().student_id,"yahey",""};
        String s = Util.buildGetParams(4,key,v);
        MyAsyncHttpClient.get(this, Macro.gettlbasicinfo + s, new MyJsonResponse() {
            @Override
            public void onMySuccess(JSONObject response) {
                super.onMySuccess(response);
                // Reads the "target" object from the response. Its amount fills the read-only
                // money field, and its name pre-fills the editable child-name field.
                JSONObject jsonObject = response.optJSONObject("target");
                amount = jsonObject.optInt("amount");
                // Float division keeps the fraction: 123456 becomes 1234.56, and an absent amount
                // (0) shows as 0.0.
                money.setText("" + amount/100f);
                babyName.setText(jsonObject.optString("name"));
            }


            @Override
            public void onStart() {
                super.onStart();
                layoutProgress.setVisibility(View.VISIBLE);
                layoutProgress.setVisibility(View.GONE);

            }

            @Override
            public void onMyFailure(JSONObject response) {
                super.onMyFailure(response);
                // Any failure shows a generic network-error toast and hides the progress overlay.
                T.showShort(TongLianMoneyActivity.this,"网络错误请重试");
                layoutProgress.setVisibility(View.GONE);
            }
        });
    }

    private void initView() {
        publicHeadTitle.setText("小通分期");
        publicHeadIn.setVisibility(View.GONE);
        // Disabled so the amount can only come from the server response.
        money.setEnabled(false);
    }

    @Override
    public void onClick(View view) {
        // Only the back arrow and the submit button are registered with this listener; other ids
        // fall through.
        switch (view.getId()) {
            case R.id.public_head_back:
                finish();
                break;
            case R.id.submit:
                submit();
                break;
            default:
                break;
        }
    }

    private void submit() {
        // A blank child name stops here with a prompt, and no request is sent.
        if (TextUtils.isEmpty(babyName.getText().toString())) {
            T.showShort(this,"请填入宝宝姓名");
        } else {
            // The seven keys pair with the values below by position, so both arrays must change
            // together. planId is empty, and nper is the fixed field value.
            String[] key = new String[]{"accountId", "studentId", "name", "nper", "clientIp", "planId", "appName"};
            Object[] obj = new Object[]{UserDataManager.getInstance().getUser().getAccount_id(), UserDataManager.getInstance().getStudentiterm().student_id
                    , babyName.getText().toString(), nper, Util.getLocalIpAddress(), "", "yahey"};
            RequestParams requestParams = Util.buildPostParams(key, obj);
            MyAsyncHttpClient.post(this, Macro.jd_apply_infos, requestParams, new MyJsonResponse() {
                @Override
                public void onMySuccess(JSONObject response) {
                    super.onMySuccess(response);
                    // The "target" string is handed to the web view as content to render, not as a
                    // URL.
                    String target = response.optString("target");
                    WebViewCommonActivity.startWebViewActivityForText(TongLianMoneyActivity.this,"",target,false);
                }

                @Override
                public void onStart() {
                    super.onStart();
                    layoutProgress.setVisibility(View.VISIBLE);
                    layoutProgress.setVisibility(View.GONE);
                }

                @Override
                public void onMyFailure(JSONObject response) {
                    super.onMyFailure(response);
                    int code = response.optInt("code");
                    // Only error codes 10021 (school fee not configured) and 10022 (store id not
                    // configured) produce a message. Other failure codes just hide the progress
                    // overlay.
                    if(code==10021){
                        T.showShort(TongLianMoneyActivity.this,"学校未配置学费");
                    }else if(code==10022){
                        T.showShort(TongLianMoneyActivity.this,"学校未配置门店Id");
                    }
                    layoutProgress.setVisibility(View.GONE);
                }
            });
        }
    }
}
