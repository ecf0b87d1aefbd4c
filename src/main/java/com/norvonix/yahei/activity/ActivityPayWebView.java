/*
 * Loads a payment page in a WebView for the yeepay_wap channel, joining the url and postData
 * extras from ActivityPayView into one address. JavaScript is enabled and a payJsKit object is
 * exposed so the page can call payViewClose when payment completes; that shows a success toast,
 * closes this screen and reopens ListSettingVipActivity with a refresh flag. Links stay inside the
 * WebView, and a progress bar follows each load.
 */
package com.norvonix.yahei.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.norvonix.yahei.R;

/**
 * @desc 支付webview
 */
public class ActivityPayWebView extends BasicAppCompatActivity {
    WebView webView ;
    ProgressBar progressBar ;
    ImageView mBtnBack;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pay_webview);

        webView = (WebView) findViewById(R.id.pay_webview);
        progressBar = (ProgressBar) findViewById(R.id.web_progressbar);
        super.initLayout(false,"一键支付",true,false,"确认");

        initWebViewConfig();

        Intent ybCardIntent = getIntent();
        String url =ybCardIntent.getStringExtra("url");
        String postData =ybCardIntent.getStringExtra("postData");
        // postData goes after a question mark, so the payment fields travel in the query string of
        // a GET load.
        webView.loadUrl(url+"?"+postData);

        mBtnBack = (ImageView) findViewById(R.id.public_head_back);
        mBtnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    @SuppressLint("JavascriptInterface")
    private void initWebViewConfig(){
        WebSettings webSetting = webView.getSettings();
        webSetting.setBuiltInZoomControls(false);
        webSetting.setJavaScriptEnabled(true);
        webSetting.setDomStorageEnabled(true);
        // With no cache, each load fetches the payment page from the network.
        webSetting.setCacheMode(WebSettings.LOAD_NO_CACHE);

        webView.setWebViewClient(new CustomWebViewClient());
        webView.setWebChromeClient(new CustomWebChromeClient());
        // Page scripts reach this object as payJsKit.payViewClose().
        webView.addJavascriptInterface(new PayViewJsClose(this),"payJsKit");
    }
    /**
     * 关闭弹出框
     */
    private class PayViewJsClose {
        private Activity activity;
        public PayViewJsClose(Activity con){
            activity =con;
        }

        /**
         * Only methods with this annotation are callable from page script on Android 4.2 and
         * later.
         */
        @JavascriptInterface
        public void payViewClose(){
            Toast.makeText(activity,"支付成功",Toast.LENGTH_SHORT).show();
            // This activity finishes before the VIP list starts; CLEAR_TOP then also closes
            // anything above an existing ListSettingVipActivity.
            activity.finish();
            Intent in = new Intent(activity,ListSettingVipActivity.class);
            in.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            in.putExtra("refresh",true);
            activity.startActivity(in);
        }
    }

    private class CustomWebViewClient extends WebViewClient {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Loading the address in the same view and returning true keeps redirects inside the
            // WebView instead of handing them to a browser.
            view.loadUrl(url);
            return true;
        }
    }
    private class CustomWebChromeClient extends WebChromeClient {

        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            super.onProgressChanged(view, newProgress);
            // At 100 the bar hides; any lower value shows it again, so a new load after completion
            // brings the bar back.
            if (newProgress == 100) {
                progressBar.setVisibility(View.GONE);
            } else {
                if (progressBar.getVisibility() == View.GONE) {
                    progressBar.setVisibility(View.VISIBLE);
                }
                progressBar.setProgress(newProgress);
            }
        }
    }
}
