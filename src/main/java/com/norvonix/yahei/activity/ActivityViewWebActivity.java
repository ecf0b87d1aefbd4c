/*
 * Shows a web page in an in-app WebView, set up from intent extras: title, url, an optional data
 * string that turns the load into a UTF-8 POST, and isShare with shareType for a share button in
 * the header. initView builds the header and applies the share rules. It then installs a
 * WebViewClient that keeps every link inside the view and copies each finished page's title into
 * the header, and starts the load. A WebChromeClient shows the progress layout while loading and
 * hides it at 100 percent. The back key walks web history before leaving the activity, and onPause
 * and onResume pair the WebView pause and resume through the pause flag.
 */
package com.norvonix.yahei.activity;

import android.graphics.Bitmap;
import android.net.http.SslError;
import android.os.Bundle;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebStorage;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.norvonix.yahei.R;
import com.norvonix.yahei.common.util.L;
import com.norvonix.yahei.common.util.Macro;
import com.norvonix.yahei.manager.UserDataManager;
import com.norvonix.yahei.model.School;
import com.norvonix.yahei.service.share.SocialShareService;

import org.apache.http.util.EncodingUtils;

/**
 * 网页加载的界面设置
 */
public class ActivityViewWebActivity extends BasicAppCompatActivity {

	private WebView mWebView;
	private ImageView mBtnBack;
	private String title = "";
	private String url = "";
	/**
	 * Request body for the page. When it is non-null the page is fetched with POST instead of GET.
	 */
	private String data = "";
	/**
	 * Assigned only after initView returns, once the load has already been started.
	 */
	private RelativeLayout layoutProgress = null;

	private boolean isShare = false;//判断是否要启动分享
	/**
	 * Values 12, 14 and 25 get special handling in initView; any other value shares the page url
	 * and title unchanged.
	 */
	private int shareType = -1;//开启分享，需要设置分享类型
	private SocialShareService shareService;
	private TextView share;
	private TextView public_head_title;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_view_web);
		title = getIntent().getStringExtra("title");
		url = getIntent().getStringExtra("url");
		data = getIntent().getStringExtra("data");
		isShare = getIntent().getBooleanExtra("isShare", false);
		shareType = getIntent().getIntExtra("shareType", -1);
		// initView reads isShare, shareType, title and url, so all extras must be read before this
		// call.
		initView();
		layoutProgress = (RelativeLayout) findViewById(R.id.layout_progress);
	}

	public void initView() {

		mBtnBack = (ImageView) findViewById(R.id.public_head_back);
		mBtnBack.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				ActivityViewWebActivity.this.finish();
			}
		});
		public_head_title=(TextView) findViewById(R.id.public_head_title);
		mWebView = (WebView) findViewById(R.id.webView1);
		mWebView.setWebViewClient(new WebViewClient());//打开本地浏览器
		WebSettings webSettings = mWebView.getSettings();
		webSettings.setJavaScriptEnabled(true);//设可以加载JavaScript脚本
		webSettings.setAllowFileAccess(true);//设可以访问文件
		webSettings.setBuiltInZoomControls(false);//设置缩放性
		webSettings.setUseWideViewPort(true);
		webSettings.setLoadWithOverviewMode(true);
		if(isShare){
			// The share service exists only when isShare is set; the share click handler below is
			// the only code that uses it.
			shareService = new SocialShareService(this).configDefaultPlatform();
			super.initLayout(false, title, true, true,"分享");
			final String thumbUrl  = getIntent().getStringExtra("shareThumb");
			// Types 12 and 14 add a suffix to the title and &share=true to the url. Both the share
			// payload and the page load then use the changed values, so page?id=1 becomes
			// page?id=1&share=true.
			switch (shareType) {
			case 12:
				title = title+"的教师风采";
				url = url + "&share=true";
				break;
			case 14:
				title = title+"的幼儿作品";
				url = url + "&share=true";
				break;
			}
			share=(TextView) findViewById(R.id.public_head_in);
			share.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Type 25 shares the current school's page instead of url. For school id 42
					// the link is fetchSchoolViewUrl followed by 42?share=true.
					if(shareType == 25){//学校分享
						School school = UserDataManager.getInstance().getSchool() ;
						shareService.shareImgAndLink(thumbUrl, Macro.fetchSchoolViewUrl + school.getSchool_id()+"?share=true", "", title);
					}else{
						shareService.shareImgAndLink(thumbUrl, url, "", title);
					}
					shareService.openShare(ActivityViewWebActivity.this, false);
				}
			});
		}else{
			super.initLayout(false, title, true, false,"电子门卡");
		}
		// Replaces the client set earlier. Each link loads inside this view (returning true keeps
		// the system from handling it), and each finished page's title replaces the header title.
		mWebView.setWebViewClient(new WebViewClient(){
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				view.loadUrl(url);
				return true;
			}
			@Override
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
				public_head_title.setText(view.getTitle());
			}
			
		});
		if (data == null) {
			mWebView.loadUrl(url);//载入网页
		} else {
			// The data string is sent as UTF-8 bytes in a POST body. Zoom support is enabled only
			// on this path.
			mWebView.postUrl(url, EncodingUtils.getBytes(data, "UTF-8"));
			webSettings.setSupportZoom(true);  
		}
		mWebView.setWebChromeClient(new WebChromeClient(){
			@Override
			public void onProgressChanged(WebView view, int progress){
				ActivityViewWebActivity.this.setTitle("页面加载中，请稍候..." + progress + "%");
				// Activity progress runs from 0 to 10000, so 45 percent becomes 4500.
				ActivityViewWebActivity.this.setProgress(progress * 100);
				// The progress layout is made visible on every update and hidden only when
				// progress reaches 100.
				showObtaining();
				if(progress == 100){
					ActivityViewWebActivity.this.setTitle(R.string.app_name);
					layoutProgress.setVisibility(View.GONE);
				}
			}
		});
	}
	private void showObtaining(){
		layoutProgress.setVisibility(View.VISIBLE);
	}
	private void dismissObtaining(){
		layoutProgress.setVisibility(View.GONE);
	}

	/**
	 * 初始化WebView的信息
	 */
	private void setWebView() {
		// Compared with initView, this setup also turns on DOM storage, the database and automatic
		// window opening. It installs MonitorWebClient and AppCacheWebChromeClient.
		WebSettings webSettings = mWebView.getSettings();

		// 启用JavaScript
		webSettings.setJavaScriptEnabled(true);
		webSettings.setJavaScriptCanOpenWindowsAutomatically(true);

		// 设可以访问文件
		webSettings.setAllowFileAccess(true);

		// 设置缩放性
		webSettings.setBuiltInZoomControls(false);

		// 允许使用插件
		webSettings.setPluginState(WebSettings.PluginState.ON);

		// 渲染的优先级
		webSettings.setRenderPriority(WebSettings.RenderPriority.HIGH);

		webSettings.setEnableSmoothTransition(true);

		// 启动数据库
		webSettings.setDatabaseEnabled(true);

		// 启用topDom储存API
		webSettings.setDomStorageEnabled(true);

		// 设置WebViewClient
		mWebView.setWebViewClient(new MonitorWebClient());

		// 设置WebChromeClient
		mWebView.setWebChromeClient(new AppCacheWebChromeClient());

	}

	/**
	 * Set when onPause pauses the WebView, so that onResume calls the WebView's onResume once per
	 * pause.
	 */
	private boolean pause = false;
	@Override
	public void onPause() {
		super.onPause();

		if (mWebView != null) {
			// pauseTimers stops JavaScript timers for every WebView in the process, not only this
			// one.
			mWebView.pauseTimers();
			mWebView.onPause();
			pause = true;
		}
		mWebView.pauseTimers();
		if (isFinishing()) {
		}

	}

	@Override
	public void onResume() {
		super.onResume();
		mWebView.resumeTimers();
		if (mWebView != null && pause) {
			mWebView.resumeTimers();
			mWebView.onResume();
			pause = false;
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean flag = false;
		// Back is consumed only when the WebView has history to return to. Otherwise the default
		// handling runs and closes the activity.
		if (event.getAction() == KeyEvent.ACTION_DOWN && keyCode == KeyEvent.KEYCODE_BACK) {
			if (mWebView.canGoBack()) {
				webViewGoBack();
				flag = true;
			}
		}
		return flag ? true : super.onKeyDown(keyCode, event);
	}

	/***
	 * 返回上一个网页
	 */
	private void webViewGoBack() {
		mWebView.goBack();
	}

	private class AppCacheWebChromeClient extends WebChromeClient {
		/**
		 * For example, a request needing 1048576 bytes is granted a quota of 2097152.
		 */
		@Override
		public void onReachedMaxAppCacheSize(long spaceNeeded, long totalUsedQuota,
				WebStorage.QuotaUpdater quotaUpdater) {
			// 缓存配额设为所需空间的两倍
			quotaUpdater.updateQuota(spaceNeeded * 2);
		}
	}

	/**
	 * 该类继承自{@link WebViewClient},完成页面的跳转以及加载连接。
	 */
	private class MonitorWebClient extends WebViewClient {
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, final String url) {

			String showUrl = url;
			if (!showUrl.startsWith("http://")) {
				showUrl = "http://" + showUrl;
			}
			view.loadUrl(showUrl);
			return true;
		}

		@Override
		public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
			// The toast appears at the top centre and shows the error description.
			Toast toast = Toast.makeText(getBaseContext(), "Oh no! " + description, Toast.LENGTH_LONG);
			toast.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL, 0, 0);
			toast.show();
			/* 如果访问的页面出错，直接回到出错的页面 */
			try {
				// Stopping and clearing each swallow their exceptions, so the later steps still
				// run when an earlier one fails.
				mWebView.stopLoading();

			} catch (Exception e) {

			}
			try {
				mWebView.clearView();
			} catch (Exception e) {
			}
			// Goes back only when there is history; otherwise the cleared view remains.
			if (mWebView.canGoBack())
				mWebView.goBack();
			super.onReceivedError(view, errorCode, description, failingUrl);
		}

		@Override
		public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
			// Cancelling refuses the load on any certificate error. The default super
			// implementation also cancels.
			handler.cancel();// 证书有问题时拒绝加载
			super.onReceivedSslError(view, handler, error);
		}


		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			super.onPageStarted(view, url, favicon);
		}

		@Override
		public void onPageFinished(WebView view, String url) {
			super.onPageFinished(view, url);
			// Hides the progress layout when a page finishes loading through this client.
			dismissObtaining();
		}
	}

	@Override
	public void finish() {

		super.finish();
	}

	@Override
	protected void onDestroy() {
		L.v("ActivityViewWebActivity", "onDestroy");
		super.onDestroy();
	}

}
