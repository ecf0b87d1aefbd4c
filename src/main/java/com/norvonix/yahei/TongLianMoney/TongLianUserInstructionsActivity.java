/*
 * Notice screen linking to the two instalment screens. The apply button opens
 * TongLianMoneyActivity only while the agreement checkbox is ticked, and the query button always
 * opens TongLianRepaymentInquiryActivity. The back arrow closes the screen.
 */
package com.norvonix.yahei.TongLianMoney;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import com.baidu.wallet.core.BaseActivity;
import com.norvonix.yahei.R;

public class TongLianUserInstructionsActivity extends BaseActivity {


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tong_lian_user_instructions);
        // Declared final because the anonymous click listener below reads it.
        final CheckBox checkBox = (CheckBox) findViewById(R.id.cb_sure);
        TextView title = (TextView) findViewById(R.id.public_head_title);
        title.setText("用户须知");
        findViewById(R.id.btn_jd_apply).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // With the box unticked the click does nothing, and no message is shown.
                if (checkBox.isChecked()) {
                    Intent intent = new Intent(TongLianUserInstructionsActivity.this, TongLianMoneyActivity.class);
                    // SINGLE_TOP stops a second copy from stacking if the target is already on
                    // top, for example after a repeated tap.
                    intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                    startActivity(intent);
                }
            }
        });
        findViewById(R.id.btn_jd_query).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The query screen does not depend on the checkbox.
                Intent intent = new Intent(TongLianUserInstructionsActivity.this, TongLianRepaymentInquiryActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                startActivity(intent);
            }
        });
        findViewById(R.id.public_head_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
    }


}
