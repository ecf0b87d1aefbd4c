/*
 * Shows the web page given in the url extra under a header titled by the title extra, with a
 * loading overlay until the page finishes. When isShare is true the header gets a 分享 button that
 * shares the url, the title and the shareThumb image through SocialShareService set to its default
 * platforms. Otherwise initLayout is called with the send button flag off.
 */
package com.norvonix.yahei.activity;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.norvonix.yahei.R;
import com.norvonix.yahei.service.share.SocialShareService;

/**
 * 展示网页
 */
@SuppressLint("NewApi")
public class WebViewActivity extends BasicAppCompatActivity {

    private ImageView mBtnBack;
    private TextView share;
    private RelativeLayout layoutProgress = null;
    private WebView mWebView;

    private boolean isShare = false;
    private SocialShareService shareService;
    private int shareType = -1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_view_web);

        // title and url are final because the share click listener captures them.
        final String title = getIntent().getStringExtra("title");
        final String url = getIntent().getStringExtra("url");
        isShare = getIntent().getBooleanExtra("isShare", false);
        shareType = getIntent().getIntExtra("shareType", -1);

        if (isShare) {
            shareService = new SocialShareService(this).configDefaultPlatform();
            final String thumbUrl = getIntent().getStringExtra("shareThumb");
            super.initLayout(false, title, true, true, "分享");
            share = (TextView) findViewById(R.id.public_head_in);
            share.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    // The title is passed both as the share title and as its description.
                    shareService.shareImgAndLink(thumbUrl, url, title, title);
                    shareService.openShare(WebViewActivity.this, false);
                }
            });
        } else {
            super.initLayout(false, title, true, false, "电子门卡");
        }

        mBtnBack = (ImageView) findViewById(R.id.public_head_back);
        mBtnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        layoutProgress = (RelativeLayout) findViewById(R.id.layout_progress);
        mWebView = (WebView) findViewById(R.id.webView1);
        // Single-column layout with overview mode zooms the page out to fit the screen; JavaScript
        // and zoom are enabled for the page.
        mWebView.getSettings().setLayoutAlgorithm(
                WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        mWebView.getSettings().setLoadWithOverviewMode(true);
        mWebView.getSettings().setJavaScriptEnabled(true);
        mWebView.getSettings().setSupportZoom(true);
        mWebView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                // Hides the overlay that onCreate shows after starting the load.
                layoutProgress.setVisibility(View.GONE);
            }
        });
        mWebView.loadUrl(url);
        // Showing the overlay after loadUrl still works, because loading is asynchronous and
        // onPageFinished is delivered on the UI thread only after onCreate returns.
        layoutProgress.setVisibility(View.VISIBLE);
    }
}
