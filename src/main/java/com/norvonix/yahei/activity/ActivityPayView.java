/*
 * Shows the order summary for a VIP purchase, lets the user pick a payment channel and, on
 * confirm, posts a DES-encrypted order to the server, then hands the server's reply to the
 * matching payment path. initView reads the month count and price from the launching Intent and
 * wires the channel rows, which only set payName. pay() sends the request through HttpRequest, and
 * the reply comes back to EventHandler, which calls parsePayJsonObject. The Alipay path re-enters
 * the same handler with its own result message. pay() shows the loading dialog, and the handler
 * dismisses it after every message it receives.
 */
package com.norvonix.yahei.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alipay.sdk.app.PayTask;
import com.norvonix.yahei.R;
import com.norvonix.yahei.common.http.HttpRequest;
import com.norvonix.yahei.common.util.DES;
import com.norvonix.yahei.common.util.DeviceInfoUtil;
import com.norvonix.yahei.common.util.LogTrace;
import com.norvonix.yahei.common.util.Macro;
import com.norvonix.yahei.common.util.Util;
import com.norvonix.yahei.manager.UserDataManager;
import com.norvonix.yahei.model.AliPayResult;
import com.norvonix.yahei.model.StudentItem;
import com.norvonix.yahei.model.User;
import com.norvonix.yahei.view.LoadingDialog;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import java.net.URLDecoder;
import java.net.URLEncoder;
import java.text.DecimalFormat;
import java.util.Date;

import org.apache.commons.httpclient.util.DateUtil;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * @desc 最后一个支付列表页面
 */
public class ActivityPayView extends BasicAppCompatActivity {


    ImageView mBtnBack;
    ImageView aliCheck,wxCheck,bankCheck;
    LinearLayout alipayLayout,wxLayout,bankLayout;
    Button btnConfirmPay;

    /**
     * Sent as product_num in months; it holds the raw Intent count until initView turns a term
     * count into months.
     */
    private int vip_num;// 月数

    /**
     * Set only by ChosePayWayListener and sent as the order's channel; pay() also reads it to
     * check for the WeChat app first.
     */
    private String payName= "alipay";//支付渠道：alipay 阿里  wx 微信 yeepay_wap 易宝

    /**
     * Formats the price with two decimals, so 12.5 shows as 12.50.
     */
    private DecimalFormat df =new DecimalFormat("0.00");
    /**
     * Created once in onCreate and filled from the server reply in parsePayJsonObject just before
     * it is sent to WeChat.
     */
    PayReq req;
    // IWXAPI 是第三方app和微信通信的openapi接口
    IWXAPI wxapi = WXAPIFactory.createWXAPI(this,null);
    /**
     * Built on the main thread during field setup, so both the HTTP reply and the Alipay result
     * posted from a worker thread are handled on the main thread.
     */
    private EventHandler handler =new EventHandler();
    /**
     * Created lazily by showLoading and then reused for every later request.
     */
    LoadingDialog loadding;

    /**
     * pay() uses the same key to encrypt the order, and parsePayJsonObject uses it to decrypt the
     * server's reply.
     */
    public static String DES_KEY     = "CHANGEME";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pay);
        initView();
        req =new PayReq();

        // Registers the app id with the WeChat API; the WeChat pay thread registers it again
        // before sendReq.
        wxapi.registerApp("YOUR_WX_APP_ID");

    }

    private void initView() {

        super.initLayout(false,"确认支付",true,false,"确认");
        TextView orderInfo = (TextView) findViewById(R.id.txt_order_info);
        TextView orderPrice = (TextView) findViewById(R.id.txt_order_price);
        // Missing extras fall back to 0 months and a price of 0.
        vip_num = getIntent().getIntExtra("vip_num",0);
        double all_price = getIntent().getDoubleExtra("all_price", 0);
        boolean termPay = getIntent().getBooleanExtra("term_pay",false);
        // A term purchase is displayed as terms but sent in months: 2 terms show as 2 个学期 and
        // become vip_num 12.
        if(!termPay){
            orderInfo.setText("吖嘿会员"+vip_num+"个月");
        }else{
            orderInfo.setText("吖嘿会员"+vip_num+"个学期");
            vip_num =vip_num*6;
        }
        orderPrice.setText(df.format(all_price) +"元");

        mBtnBack = (ImageView) findViewById(R.id.public_head_back);
        mBtnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        aliCheck = (ImageView) findViewById(R.id.btn_alipay_check);
        bankCheck = (ImageView) findViewById(R.id.btn_bank_check);
        wxCheck= (ImageView) findViewById(R.id.btn_wx_check);

        btnConfirmPay = (Button) findViewById(R.id.btn_confirm_pay);

        alipayLayout =(LinearLayout) findViewById(R.id.pay_way_alipay);
        wxLayout =(LinearLayout) findViewById(R.id.pay_way_bank);
        bankLayout =(LinearLayout) findViewById(R.id.pay_way_wx);
        // All three rows use the same listener type, which decides by the clicked view's id rather
        // than by the field that holds the row.
        alipayLayout.setOnClickListener(new ChosePayWayListener());
        wxLayout.setOnClickListener(new ChosePayWayListener());
        bankLayout.setOnClickListener(new ChosePayWayListener());

        btnConfirmPay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pay();
            }
        });
    }


    /**
     * 点击确认支付
     */
    public void pay() {

        // Only the WeChat channel is checked in advance; without the app, no request is sent and
        // no loading dialog appears.
        if(payName.equals("wx")) {
            boolean wx = wxapi.isWXAppInstalled();
            if (!wx) {
                Toast.makeText(this, "未安装微信", Toast.LENGTH_SHORT).show();
                return;
            }
        }

        // EventHandler dismisses this dialog when any message reaches it.
        showLoading();
        DeviceInfoUtil.getDeviceInfo().getImei();
        // The device MAC address is sent as terminate_id.
        String mac=DeviceInfoUtil.getDeviceInfo().getMac();
        UserDataManager userData =UserDataManager.getInstance();
        StudentItem student = userData.getStudentiterm();
        User user = userData.getUser();


        JSONObject data=new JSONObject();

        try {
            JSONArray products =new JSONArray();
            JSONObject product =new JSONObject();
            // 1:Vip会员
            product.put("product_id",1);
            // vip_num is already in months here, including after the term-to-month conversion in
            // initView.
            product.put("product_num",vip_num);
            products.put(product);

            data.put("terminate_id",mac);
            data.put("terminate_type",1);
            data.put("products",products);
            data.put("buyer_id",user.account_id);
            data.put("channel",payName);//alipay,wx,yeepay_wap
            data.put("extra","");
            // The current time, formatted as yyyy-MM-dd HH:mm:ss, is sent as the token field.
            data.put("token",DateUtil.formatDate(new Date(),"yyyy-MM-dd HH:mm:ss"));
            data.put("student_id", student.student_id);
            data.put("app_name", "yahey");

            // The JSON is URL-encoded, DES-encrypted to Base64, and then URL-encoded again so the
            // Base64 characters survive the form body; parsePayJsonObject reverses the first two
            // steps on the reply.
            String dataStr=URLEncoder.encode(data.toString(),"UTF-8");
            String desData= DES.encryptToBase64(dataStr, DES_KEY);
            desData= URLEncoder.encode(desData,"UTF-8");
            String[] keys={"data"};
            Object[] data2={desData};
            String param= Util.buildPostParams(1, keys,data2);
            // Request code 10024 comes back in msg.arg1, which is how EventHandler routes the
            // reply to parsePayJsonObject.
            HttpRequest httpRequest = new HttpRequest(handler, Macro.payUrl, 10024);
            httpRequest.postRequest(param);

        } catch (Exception e) {
            // Exceptions are only printed, including a NullPointerException when UserDataManager
            // has no user or student.
            e.printStackTrace();
        }
    }

    /**
     * 解析返回的数据
     * @param json
     */
    private void parsePayJsonObject(JSONObject json) {
        // A null reply only closes the loading dialog.
        if (json == null) {
            dimssLoading();
            return;
        }
        // A missing code counts as failure because the default is 1.
        int code =json.optInt("code",1);//0,success;1,fail
        if(code==0){
            //支付获取订单信息
            JSONObject target = json.optJSONObject("target");
            String data = target.optString("data");
            try {
                // The reply payload is decrypted with DES_KEY and then URL-decoded, mirroring the
                // encoding done in pay().
                String dataStr =DES.decryptFromBase64(data,DES_KEY);
                try {
                    data =URLDecoder.decode(dataStr, "UTF-8");
                    JSONObject dataJson =new JSONObject(data);
                    String channel = dataJson.optString("channel");
                    // The channel named in the decrypted reply, not payName, chooses the payment
                    // path; an unknown channel does nothing.
                    if(channel.equals("alipay")) {
                        final String orderInfo = dataJson.optString("order_info");

                        // PayTask.pay blocks until the Alipay flow ends, so it runs on a worker
                        // thread and posts its result string back to handler as message 10025.
                        Runnable payRunnable = new Runnable() {
                            @Override
                            public void run() {
                                PayTask alipay = new PayTask(ActivityPayView.this);
                                String result = alipay.pay(orderInfo);
                                Message msg = new Message();
                                msg.what = 10025;
                                msg.obj = result;
                                handler.sendMessage(msg);
                            }
                        };

                        Thread payThread = new Thread(payRunnable);
                        payThread.start();
                    }else if(channel.equals("wx")){
                        // Reply fields are copied into the shared req; prepayId is read from the
                        // key prepare_id.
                        req.appId = dataJson.optString("app_id");
                        req.partnerId =dataJson.optString("partner_id");
                        req.prepayId =dataJson.optString("prepare_id");
                        req.packageValue =dataJson.optString("package");
                        req.nonceStr =dataJson.optString("nonce_str");
                        req.timeStamp =dataJson.optString("time_stamp");
                        req.sign =dataJson.optString("sign");

                        Runnable payRunnable = new Runnable() {
                            @Override
                            public void run() {
                                wxapi.registerApp("YOUR_WX_APP_ID");
                                wxapi.sendReq(req);
                            }
                        };

                        Thread payThread = new Thread(payRunnable);
                        payThread.start();
                    }else if(channel.equals("yeepay_wap")){
                        //数据
                        String ypData = dataJson.optString("data");
                        String account = dataJson.optString("merchantaccount");
                        String url = dataJson.optString("url");
                        String encryptKey = dataJson.optString("encryptkey");
                        StringBuilder s =new StringBuilder();
                        s.append("data="+ypData);
                        s.append("&merchantaccount="+account);
                        s.append("&encryptkey="+encryptKey);
                        String postData =s.toString();
                        Intent i = new Intent(this,ActivityPayWebView.class);
                        i.putExtra("postData",postData);
                        i.putExtra("url",url);
                        startActivity(i);
                    }
                } catch (JSONException e) {
                }
            } catch (Exception e) {
                // Decryption and decoding failures are logged at level 3; JSON parse errors are
                // caught by the inner catch and dropped.
                LogTrace.trace(e.toString(), 3);
            }
        }else{
            // Any non-zero code shows the generic network error toast.
            Toast.makeText(this,R.string.net_error,Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * A status of 9000 returns to the VIP list with a refresh request, 8000 reports a pending
     * result, and any other value, including null, counts as failure.
     */
    private void parseAlipay(String result){
        AliPayResult payResult = new AliPayResult(result);
        // 支付宝返回此次支付结果及加签，建议对支付宝签名信息拿签约时支付宝提供的公钥做验签
        payResult.getResult();

        String resultStatus = payResult.getResultStatus();
        // 判断resultStatus 为“9000”则代表支付成功，具体状态码代表含义可参考接口文档
        if (TextUtils.equals(resultStatus, "9000")) {
            Toast.makeText(this, "支付成功", Toast.LENGTH_SHORT).show();
            Intent intent =new Intent(this, ListSettingVipActivity.class);
            // If ListSettingVipActivity is already in the back stack, CLEAR_TOP finishes the
            // activities above it, this one included.
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.putExtra("refresh",true);
            startActivity(intent);
        } else {
            // 判断resultStatus 为非“9000”则代表可能支付失败
            // “8000”代表支付结果因为支付渠道原因或者系统原因还在等待支付结果确认，最终交易是否成功以服务端异步通知为准（小概率状态）
            if (TextUtils.equals(resultStatus, "8000")) {
                Toast.makeText(this, "支付结果确认中，请稍后在我的会员查看。", Toast.LENGTH_SHORT).show();

            } else {
                // 其他值就可以判断为支付失败，包括用户主动取消支付，或者系统返回的错误
                Toast.makeText(this, "支付失败", Toast.LENGTH_SHORT).show();

            }
        }
    }
    //网络请求返回
    private class EventHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 259://连接异常
                    Toast.makeText(ActivityPayView.this,R.string.net_error,Toast.LENGTH_SHORT).show();
                    break;
                case 272:
                    // Only request code 10024 is handled; other codes fall through to the dismiss
                    // below.
                    switch (msg.arg1) {
                        case 10024:// 提交订单
                            JSONObject root=(JSONObject)msg.obj;
                            parsePayJsonObject(root);
                            break;
                    }
                    break;
                case 10025:// 阿里付款请求
                    String result =(String)msg.obj;
                    parseAlipay(result);
                    break;
            }
            // Runs for every message, so the dialog closes on a network error, an order reply or
            // an Alipay result; on the Alipay path it therefore closes when the order reply
            // arrives, before PayTask finishes.
            dimssLoading();
        }
    }

    private class ChosePayWayListener implements View.OnClickListener{
        @Override
        public void onClick(View v) {
            if (v.getId() == R.id.pay_way_alipay) {
                payName ="alipay";
                initCheckIcon();
                aliCheck.setImageResource(R.drawable.takeout_ic_order_status_success);
            }else if(v.getId()== R.id.pay_way_bank){
                payName ="yeepay_wap";
                initCheckIcon();
                bankCheck.setImageResource(R.drawable.takeout_ic_order_status_success);
            }else{
                // Any id other than the two checked above selects WeChat.
                payName ="wx";
                initCheckIcon();
                wxCheck.setImageResource(R.drawable.takeout_ic_order_status_success);
            }
        }

        /**
         * Resets all three marks before the chosen one is set, so after each click only one row
         * appears selected.
         */
        private void initCheckIcon(){
            aliCheck.setImageResource(R.drawable.takeout_bg_checkbox_normal);
            wxCheck.setImageResource(R.drawable.takeout_bg_checkbox_normal);
            bankCheck.setImageResource(R.drawable.takeout_bg_checkbox_normal);
        }
    }
    private void showLoading(){
        // Creates the dialog on first use only.
        if(loadding==null){
            loadding=new LoadingDialog(this,true);
        }
        loadding.show();
    }
    private void dimssLoading(){
        // Does nothing if showLoading has never run.
        if(loadding!=null){
            loadding.dismiss();
        }
    }
}
