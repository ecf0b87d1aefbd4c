/*
 * Tests the web page screens and the pages the server serves for them. A custom WebView shadow
 * records postUrl calls, so the POST test can check the address and body the screen sent. Other
 * tests check which URL or HTML was loaded, the header title, whether the share button shows, and
 * the text that button shares. The fetch helper reads a served page over HTTP, and the list tests
 * also use it.
 */
package com.norvonix.yahei.activity.school;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.norvonix.yahei.R;
import com.norvonix.yahei.activity.AboutUsActivity;
import com.norvonix.yahei.activity.ActivityViewWebActivity;
import com.norvonix.yahei.activity.WebViewCommonActivity;
import com.norvonix.yahei.common.util.Macro;
import com.norvonix.yahei.testutil.ServerRule;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowWebView;

/** W5 the web page screens (GET, POST, HTML; title and share) and the pages served; W6 about. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class, shadows = WebPagesTest.PostingWebView.class)
public class WebPagesTest {
	/**
	 * Serves the school, help, about and register pages for each test.
	 */
	@Rule
	public ServerRule server = new ServerRule();

	/** Keeps what the screen POSTs, which Robolectric's WebView drops. */
	@Implements(WebView.class)
	public static class PostingWebView extends ShadowWebView {
		/**
		 * Address and body from the last postUrl call on this view. Both stay null if the screen
		 * never posted.
		 */
		String postedUrl;
		byte[] postedBody;

		@Implementation
		protected void postUrl(String url, byte[] body) {
			postedUrl = url;
			postedBody = body;
		}
	}

	/** The page the server serves at the address. */
	static String fetch(String url) throws Exception {
		// Opens the address with a plain URL stream and decodes the whole reply as UTF-8, so
		// Chinese text in the page compares as written.
		try (InputStream in = new URL(url).openStream()) {
			return new String(in.readAllBytes(), StandardCharsets.UTF_8);
		}
	}

	private static String title(android.app.Activity activity) {
		return ((TextView) activity.findViewById(R.id.public_head_title)).getText().toString();
	}

	@Test
	public void schoolPageSharesTheSchoolAndHelpPageLoadsByGet() throws Exception {
		Session.login("13800000001", "head2024");
		// With isShare true and shareType 25, the header's button shares the page.
		Intent school = new Intent().putExtra("title", "老师风采").putExtra("url", Macro.fetchSchoolViewUrl + 1)
				.putExtra("isShare", true).putExtra("shareType", 25);
		ActivityViewWebActivity page = Robolectric.buildActivity(ActivityViewWebActivity.class, school).setup().get();
		WebView web = page.findViewById(R.id.webView1);
		assertEquals(Macro.fetchSchoolViewUrl + 1, shadowOf(web).getLastLoadedUrl());
		assertTrue(fetch(Macro.fetchSchoolViewUrl + 1).contains("<title>阳光幼儿园</title>"));
		page.findViewById(R.id.public_head_in).performClick();
		Intent chooser = shadowOf(page).getNextStartedActivity();
		// The share tap starts a chooser, and the actual send intent is wrapped inside it.
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		// The shared text is the page address with "?share=true" after it, because this address
		// has no query: base + "1" becomes base + "1?share=true".
		assertEquals(Macro.fetchSchoolViewUrl + "1?share=true", send.getStringExtra(Intent.EXTRA_TEXT));

		// There is no isShare extra, so the header's share button is hidden.
		Intent help = new Intent().putExtra("title", "帮助手册").putExtra("url", Macro.fetchHelpUrl + "?app_type=1");
		ActivityViewWebActivity helpPage = Robolectric.buildActivity(ActivityViewWebActivity.class, help).setup().get();
		assertEquals("帮助手册", title(helpPage));
		assertEquals(View.GONE, helpPage.findViewById(R.id.public_head_in).getVisibility());
		assertTrue(fetch(Macro.fetchHelpUrl + "?app_type=1").contains("园长"));
		assertTrue(fetch(Macro.fetchAboutUrl).contains("<title>关于</title>"));
	}

	@Test
	public void postDataIsSentAsTheBody() {
		// A "data" extra makes the screen POST it to the URL. So postUrl gets the body, and
		// nothing goes through loadUrl.
		Intent post = new Intent().putExtra("title", "申请").putExtra("url", Macro.fetchRegisterUrl).putExtra("data", "name=小明");
		ActivityViewWebActivity page = Robolectric.buildActivity(ActivityViewWebActivity.class, post).setup().get();
		PostingWebView web = (PostingWebView) org.robolectric.shadow.api.Shadow.extract(page.findViewById(R.id.webView1));
		assertEquals(Macro.fetchRegisterUrl, web.postedUrl);
		assertEquals("name=小明", new String(web.postedBody, StandardCharsets.UTF_8));
		assertNull(web.getLastLoadedUrl());

		// Same POST path through the common screen, with a null title and sharing off.
		WebViewCommonActivity.startWebViewActivityForPost(page, null, Macro.fetchRegisterUrl, "plan=24", false);
		Intent common = shadowOf(page).getNextStartedActivity();
		WebViewCommonActivity commonPage = Robolectric.buildActivity(WebViewCommonActivity.class, common).setup().get();
		web = (PostingWebView) org.robolectric.shadow.api.Shadow.extract(commonPage.findViewById(R.id.webview));
		assertEquals("plan=24", new String(web.postedBody, StandardCharsets.UTF_8));
		assertEquals(View.GONE, commonPage.findViewById(R.id.public_head_in).getVisibility());
	}

	@Test
	public void commonPageShowsGivenHtmlOrAUrlWithItsTitle() {
		// A bare Activity only serves as the caller whose started intents are read back.
		android.app.Activity caller = Robolectric.buildActivity(android.app.Activity.class).setup().get();
		// Given HTML goes to loadDataWithBaseURL. The true flag leaves the header button visible.
		WebViewCommonActivity.startWebViewActivityForText(caller, "分期协议", "<p>协议</p>", true);
		WebViewCommonActivity text = Robolectric.buildActivity(WebViewCommonActivity.class, shadowOf(caller).getNextStartedActivity())
				.setup().get();
		assertEquals("分期协议", title(text));
		assertEquals("<p>协议</p>", shadowOf((WebView) text.findViewById(R.id.webview)).getLastLoadDataWithBaseURL().data);
		assertEquals(View.VISIBLE, text.findViewById(R.id.public_head_in).getVisibility());

		WebViewCommonActivity.startWebViewActivity(caller, null, Macro.fetchAboutUrl, false);
		WebViewCommonActivity page = Robolectric.buildActivity(WebViewCommonActivity.class, shadowOf(caller).getNextStartedActivity())
				.setup().get();
		assertEquals(Macro.fetchAboutUrl, shadowOf((WebView) page.findViewById(R.id.webview)).getLastLoadedUrl());
	}

	@Test
	public void aboutShowsTheAppNameAndVersion() throws Exception {
		AboutUsActivity about = Robolectric.buildActivity(AboutUsActivity.class).setup().get();
		assertEquals("关于" + about.getString(R.string.app_name), title(about));
		// The expected version comes from the package manager, so the check does not depend on a
		// fixed number.
		String version = about.getPackageManager().getPackageInfo(about.getPackageName(), 0).versionName;
		assertEquals("版本号：" + version, ((TextView) about.findViewById(R.id.about_version)).getText().toString());
	}
}
