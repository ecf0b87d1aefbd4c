/*
 * Shows a page in a WebView under a header bar. The activity is started through one of three
 * static helpers, which pack a URL, a POST body or HTML text into the Intent, together with a
 * title and a share flag. onCreate inflates the layout and binds the header views with
 * ButterKnife. initView then reads those extras back, sets up the header and calls onX5CoreLoaded,
 * which configures the WebView and chooses how to load the content. The extra names are static
 * fields, so the helpers that write the extras and initView that reads them use the same keys.
 */
package com.norvonix.yahei.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.norvonix.yahei.R;

import org.apache.http.util.EncodingUtils;

/**
 * 通用 WebView 页面
 */

public class WebViewCommonActivity extends BasicAppCompatActivity {
    @InjectView(R.id.public_head_back)
    ImageView publicHeadBack;
    @InjectView(R.id.public_head_title)
    TextView publicHeadTitle;
    @InjectView(R.id.public_head_in)
    TextView publicHeadIn;
    @InjectView(R.id.public_head)
    RelativeLayout publicHead;
    @InjectView(R.id.webview)

    WebView webview;
    /**
     * Extra names shared by the start helpers and initView. If writer and reader used different
     * keys, the extra would read back as null, or as false for isShareKey.
     */
    private static String urlKey = "urlKey";
    private static String isShareKey = "isSharekey";
    private static String titleKey = "titleKey";
    private static String datekey = "dateKey";
    private static String textKey = "textKey";
    /**
     * Set in initView by findViewById on the same id as the injected webview field, so both refer
     * to the same view once the layout is inflated.
     */
    private WebView webView;
    private String url;
    private boolean isShare;
    private String title;
    private String date;
    private String text;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_web_view_common);
        // Must come after setContentView, because it finds views in the inflated layout. It must
        // also come before initView and setLinten, which use the bound header fields.
        ButterKnife.inject(this);
        initView();
        setLinten();


    }


    /**
     * Makes the back arrow in the header close the activity.
     */
    private void setLinten() {
        publicHeadBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    /**
     * 通过url打开WebView
     *
     * @param context
     * @param title
     * @param url
     * @param isShare 是否需要分享
     */
    public static void startWebViewActivity(Context context, @Nullable String title, String url, boolean isShare) {
        Intent intent = new Intent(context, WebViewCommonActivity.class);
        intent.putExtra(urlKey, url);
        intent.putExtra(isShareKey, isShare);
        // A null title is stored as an empty string. initView then leaves the layout's own title
        // text in place, and onPageFinished replaces it with the page title.
        if (title == null) title = "";
        intent.putExtra(titleKey, title);
        context.startActivity(intent);
    }

    /**
     * 通过post请求
     *
     * @param context
     * @param title
     * @param url
     * @param date
     * @param isShare
     */
    public static void startWebViewActivityForPost(Context context, @Nullable String title, String url, String date, boolean isShare) {
        Intent intent = new Intent(context, WebViewCommonActivity.class);
        intent.putExtra(urlKey, url);
        // A non-empty date makes onX5CoreLoaded send it as a POST body to url, instead of loading
        // url with a plain GET.
        intent.putExtra(datekey, date);
        intent.putExtra(isShareKey, isShare);
        if (title == null) title = "";
        intent.putExtra(titleKey, title);
        context.startActivity(intent);
    }

    /**
     * 直接加载html文本
     * @param context
     * @param title
     * @param text
     * @param isShare
     */
    public static void startWebViewActivityForText(Context context, @Nullable String title, String text, boolean isShare) {
        Intent intent = new Intent(context, WebViewCommonActivity.class);
        // Only text is passed, with no URL. onX5CoreLoaded checks text before it falls back to
        // url, so the HTML is what gets shown.
        intent.putExtra(textKey, text);
        intent.putExtra(isShareKey, isShare);
        if (title == null) title = "";
        intent.putExtra(titleKey, title);
        context.startActivity(intent);
    }

    protected void initView() {
        publicHeadIn.setText("\u5206\u4eab");
        url = getIntent().getStringExtra(urlKey);
        // Defaults to false when the extra is absent, and false hides the share label below.
        isShare = getIntent().getBooleanExtra(isShareKey, false);
        title = getIntent().getStringExtra(titleKey);
        date = getIntent().getStringExtra(datekey);
        text = getIntent().getStringExtra(textKey);
        webView = (WebView) findViewById(R.id.webview);
        if (!TextUtils.isEmpty(title)) {
            publicHeadTitle.setText(title);
        }
        if (!isShare) {
            publicHeadIn.setVisibility(View.GONE);
        }
        onX5CoreLoaded();

    }

    private void onX5CoreLoaded() {
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageStarted(WebView webView, String s, Bitmap bitmap) {
                super.onPageStarted(webView, s, bitmap);

            }


            @Override
            public void onPageFinished(WebView webView, String s) {
                // 没有传入标题时使用网页标题
                if (publicHeadTitle != null && TextUtils.isEmpty(title)) {
                    publicHeadTitle.setText(webView.getTitle());
                }
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView webView, String s) {
                // Returning the default false lets links load inside this WebView rather than
                // being handed to another app.
                return super.shouldOverrideUrlLoading(webView, s);
            }
        });
        WebSettings webSetting = webView.getSettings();
        webSetting.setAllowFileAccess(true);
        webSetting.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);
        webSetting.setSupportZoom(true);
        webSetting.setBuiltInZoomControls(false);
        webSetting.setUseWideViewPort(true);
        webSetting.setSupportMultipleWindows(false);
        webSetting.setAppCacheEnabled(true);

        webSetting.setDomStorageEnabled(true);
        webSetting.setJavaScriptEnabled(true);
        webSetting.setGeolocationEnabled(true);
        webSetting.setAppCacheMaxSize(Long.MAX_VALUE);
        webSetting.setPluginState(WebSettings.PluginState.ON_DEMAND);
        // Chooses what to load, in this order. A non-empty date is POSTed as UTF-8 bytes to url.
        // Otherwise non-empty text is rendered as HTML with a null base URL. Otherwise url is
        // loaded. For example, startWebViewActivityForText leaves date null, so the second branch
        // runs.
        if (!TextUtils.isEmpty(date)) {
            webView.postUrl(url, EncodingUtils.getBytes(date, "UTF-8"));
        } else if (!TextUtils.isEmpty(text)) {
            // Goes through the injected webview field, which holds the same view as webView.
            webview.loadDataWithBaseURL(null, text, "text/html", "utf-8", null);
        } else {
            webView.loadUrl(url);
        }
    }


}
