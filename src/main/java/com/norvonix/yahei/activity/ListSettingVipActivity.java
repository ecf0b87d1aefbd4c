/*
 * Shows the current student's membership state: the avatar, a VIP icon, the expiry text, a pay
 * button and a rights list from RightInfoAdapter. On open, the screen is drawn from the stored
 * rights while the parent's rights are requested. The reply with tag 70031 is saved and the same
 * refreshVIPInfo redraws from it. The pay button opens the term or the VIP payment screen
 * according to isTermPay.
 */
package com.norvonix.yahei.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.norvonix.yahei.R;
import com.norvonix.yahei.adapter.RightInfoAdapter;
import com.norvonix.yahei.business.BusinessRequest;
import com.norvonix.yahei.common.util.ImageUtils;
import com.norvonix.yahei.config.AppRightConfig;
import com.norvonix.yahei.config.AppRightUtil;
import com.norvonix.yahei.manager.UserDataManager;
import com.norvonix.yahei.model.StudentItem;

import org.json.JSONObject;

public class ListSettingVipActivity extends BasicAppCompatActivity {
    ListView listView;
    ScrollView  scrollView;
    ImageView vipIcon;
    TextView txtVipExpire;
    ImageView headImg;
    Button          btnVipPay;
	ImageView btnBackPrev;
    /**
     * A non-static inner handler, created once in initView, that calls refreshVIPInfo directly.
     */
    EventHandler handler = null;
    private boolean isTermPay;

	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.main_setting_vip);
        initView();
    }
    private void initView() {
        super.initLayout(false, "我的会员", true, false, "确认");

        vipIcon = ((ImageView) findViewById(R.id.icon_vip));
        txtVipExpire = (TextView) findViewById(R.id.txt_vip_expire);

		btnBackPrev = (ImageView) findViewById(R.id.public_head_back);
		btnBackPrev.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				finish();
			}
		});

        btnVipPay = ((Button) findViewById(R.id.btn_pay_vip));
        btnVipPay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!isTermPay){
                    Intent intent = new Intent(ListSettingVipActivity.this,PubVIPPayActivity.class);
                    ListSettingVipActivity.this.startActivity(intent);
                }else{// 学期付费
                    Intent intent = new Intent(ListSettingVipActivity.this,PubTermPayActivity.class);
                    ListSettingVipActivity.this.startActivity(intent);
                }

            }
        });

        listView = ((ListView) findViewById(R.id.list_right_view));
        listView.setAdapter(new RightInfoAdapter(this));

        scrollView = ((ScrollView) findViewById(R.id.main_setting_scroll));
        // Starts the page scrolled to the top.
        scrollView.smoothScrollTo(0, 0);

        if (handler == null ){
            handler = new EventHandler();
        }
        headImg = (ImageView) findViewById(R.id.img_stu_head);
        StudentItem item = UserDataManager.getInstance().getStudentiterm();
        // Shows the current student's avatar with the circular image option.
        ImageLoader.getInstance().displayImage(
                item.picture_url, headImg, ImageUtils.circleImageOption);
        refreshVIPInfo();

        // The reply comes back with tag 70031 and is handled in EventHandler.
        BusinessRequest.getInstance().requestParentRight(handler);

    }

    public void refreshVIPInfo()
    {
        // Read from the stored rights, again once the reply is saved. It decides between the term
        // payment screen and the VIP payment screen.
        isTermPay = AppRightUtil.isTermPay();
        // 学校付费时隐藏付费按钮
        if( AppRightUtil.getPayMode() == 1){
            // Nothing here makes the button visible again, so once school pay hides it, it stays
            // hidden for this screen.
            btnVipPay.setVisibility(View.GONE);
            txtVipExpire.setText(R.string.school_pay_notice);
        }
        AppRightConfig appRight = AppRightUtil.getStudentRight();
        // Without stored rights, only the pay-mode handling above applies and the VIP icon keeps
        // its layout state.
        if(appRight== null){
            return;
        }

        if (appRight.is_vip ){
            vipIcon.setVisibility(View.VISIBLE);
            // The expiry and renew texts are set only outside school pay, so they never overwrite
            // the school-pay notice.
            if (AppRightUtil.getPayMode() != 1) {
                txtVipExpire.setText("会员到期时间：" +appRight.vip_expire_date);
                btnVipPay.setText("立即续费");
            }
        }
    }

    private class EventHandler extends Handler {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            ListSettingVipActivity activity = ListSettingVipActivity.this;
            int what = msg.what;
            switch (what) {
                case 272:
                    JSONObject responseJson = (JSONObject) msg.obj;
                    switch (msg.arg1) {
                        case 70031:
                            // Saves the rights first, since refreshVIPInfo reads them back from
                            // storage.
                            AppRightUtil.saveStudentRight(responseJson);
                            refreshVIPInfo();
                            break;
                        default:
                            break;
                    }

                    break;
                case 259:
                    // On failure only a toast is shown; the screen keeps what was drawn from the
                    // stored rights.
                    Toast.makeText(activity, "网络错误！", Toast.LENGTH_SHORT).show();
                    break;
                default:
                    break;
            }
        }
    }
}
