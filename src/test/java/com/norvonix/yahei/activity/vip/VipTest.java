/*
 * Drives the VIP screens of a logged-in parent (account 201, child 301) against the in-process
 * server from ServerRule, and checks both the screen text and the vip_order rows the server
 * stores. Each test logs in and may edit the seeded student or school first. It then opens the VIP
 * page through vipPage, so the child's rights have arrived, and follows each started screen with
 * next. Prices come from those rights: 25 a month below twelve months, 15 a month from twelve, and
 * a term billed as six monthly prices. The payment channels tried here all leave the order unpaid
 * and the expiry unset.
 */
package com.norvonix.yahei.activity.vip;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.norvonix.yahei.R;
import com.norvonix.yahei.activity.ActivityPayView;
import com.norvonix.yahei.activity.ActivityPayWebView;
import com.norvonix.yahei.activity.ActivityPubConfirmActivity;
import com.norvonix.yahei.activity.ActivityPubVideoConfirmActivity;
import com.norvonix.yahei.activity.ListSettingVipActivity;
import com.norvonix.yahei.activity.PubTermPayActivity;
import com.norvonix.yahei.activity.PubVIPPayActivity;
import com.norvonix.yahei.config.AppRightUtil;
import com.norvonix.yahei.testutil.ServerRule;
import com.norvonix.yahei.testutil.Session;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** V1 VIP status, V2 buying VIP (never paid here), V3 the VIP prompts, and the price rules. */
@RunWith(RobolectricTestRunner.class)
public class VipTest {
	/**
	 * A fresh server per test, so orders and edits made in one test do not show in another.
	 */
	@Rule
	public ServerRule server = new ServerRule();

	/** The VIP page as the settings open it, once the child's rights have arrived. */
	ListSettingVipActivity vipPage() throws Exception {
		ListSettingVipActivity page = Robolectric.buildActivity(ListSettingVipActivity.class).setup().get();
		// Waits until no request is in flight and the rights carry the seeded monthly price of 25.
		// await gives up after about five seconds without failing, so a slow reply shows up later
		// as failed text checks rather than here.
		Session.await(() -> com.norvonix.yahei.activity.start.Session.noRequestInFlight() && AppRightUtil.getStudentRight().vip_month_price == 25);
		return page;
	}

	void type(Activity activity, int id, String text) {
		((EditText) activity.findViewById(id)).setText(text);
	}

	String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	<T extends Activity> T next(Activity from, Class<T> type) {
		// getNextStartedActivity takes the intent off the queue, so the next call sees the next
		// start. The assert fails on the wrong screen, and building from the intent hands its
		// extras to the new screen.
		Intent intent = shadowOf(from).getNextStartedActivity();
		assertEquals(type.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(type, intent).setup().get();
	}

	List<JSONObject> orders() {
		// Every vip_order row the server stored for child 301, in the order find returns them; the
		// tests read them as the first and second order.
		return server.store().find("vip_order", "student_id", 301);
	}

	@Test
	public void parentSeesVipStatusExpiryAndRights() throws Exception {
		Session.login(server.store(), 201, 301);
		// Set before the page opens, so the rights it fetches already carry the expiry.
		server.store().get("student", 301).put("vip_expire_date", "2099-12-31");
		ListSettingVipActivity page = vipPage();
		assertEquals("会员到期时间：2099-12-31", text(page, R.id.txt_vip_expire));
		assertEquals(View.VISIBLE, page.findViewById(R.id.icon_vip).getVisibility());
		assertEquals("立即续费", text(page, R.id.btn_pay_vip));
		// The rights list holds seven rows for this seed.
		assertEquals(7, ((ListView) page.findViewById(R.id.list_right_view)).getAdapter().getCount());
	}

	@Test
	public void parentBuysMonthsAndEveryChannelEndsUnpaid() throws Exception {
		Session.login(server.store(), 201, 301);
		ListSettingVipActivity page = vipPage();
		page.findViewById(R.id.btn_pay_vip).performClick();
		PubVIPPayActivity buy = next(page, PubVIPPayActivity.class);
		// The screen opens at twelve months, priced at the yearly rate: 12 × 15 = 180.00.
		assertEquals("开通会员12个月，共计180.00元", text(buy, R.id.txt_pay_rmb));
		// btn_yue_2 switches the count to months, so the 3 typed next means three months at 25: 3
		// × 25 = 75.00.
		buy.findViewById(R.id.btn_yue_2).performClick();
		type(buy, R.id.ipt_pay_num, "3");
		assertEquals("开通会员3个月，共计75.00元", text(buy, R.id.txt_pay_rmb));
		buy.findViewById(R.id.btn_pay_start).performClick();

		ActivityPayView pay = next(buy, ActivityPayView.class);
		assertEquals("吖嘿会员3个月|75.00元", text(pay, R.id.txt_order_info) + "|" + text(pay, R.id.txt_order_price));
		pay.findViewById(R.id.btn_confirm_pay).performClick();
		// The pay answer comes back after a round trip, so the toast is awaited before it is
		// checked.
		Session.await(() -> "支付失败".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals("支付失败", ShadowToast.getTextOfLatestToast());
		// The order row exists although payment failed: months, amount and channel as chosen, and
		// state unpaid.
		JSONObject order = orders().get(0);
		assertEquals("3|75.00|alipay|unpaid", order.getInt("months") + "|" + order.getString("amount") + "|"
				+ order.getString("channel") + "|" + order.getString("state"));

		pay.findViewById(R.id.pay_way_wx).performClick();
		pay.findViewById(R.id.btn_confirm_pay).performClick();
		// WeChat is refused on the phone before any request, so the order count stays at one.
		assertEquals("未安装微信", ShadowToast.getTextOfLatestToast());
		assertEquals(1, orders().size());

		pay.findViewById(R.id.pay_way_bank).performClick();
		pay.findViewById(R.id.btn_confirm_pay).performClick();
		// The bank channel opens its page only after the server has made the second order, so the
		// wait is on the started screen.
		Session.await(() -> shadowOf(pay).peekNextStartedActivity() != null);
		ActivityPayWebView web = next(pay, ActivityPayWebView.class);
		long id = orders().get(1).getLong("vip_order_id");
		// The loaded URL carries the new order id as data; the other two parameters are empty
		// here.
		assertEquals("http://127.0.0.1:18080/pay/yeepay_wap.html?data=" + id + "&merchantaccount=&encryptkey=",
				shadowOf((android.webkit.WebView) web.findViewById(R.id.pay_webview)).getLastLoadedUrl());
		assertEquals("unpaid", orders().get(1).getString("state"));
		assertFalse(server.store().get("student", 301).has("vip_expire_date"));
		// Reopening the page shows the non-member text, because no order was paid.
		assertEquals("您还不是会员", text(vipPage(), R.id.txt_vip_expire));
	}

	@Test
	public void nonVipParentIsPromptedToTheVipPageAndVideoPromptCloses() throws Exception {
		Session.login(server.store(), 201, 301);
		// The prompt shows its dialog at once; its confirm button is found by its text and
		// clicked.
		ActivityPubConfirmActivity prompt = Robolectric.buildActivity(ActivityPubConfirmActivity.class).setup().get();
		Dialog dialog = ShadowDialog.getLatestDialog();
		ArrayList<View> ok = new ArrayList<>();
		dialog.getWindow().getDecorView().findViewsWithText(ok, "确定", View.FIND_VIEWS_WITH_TEXT);
		ok.get(0).performClick();
		assertEquals(ListSettingVipActivity.class.getName(), shadowOf(prompt).getNextStartedActivity().getComponent().getClassName());
		// The prompt finishes after it starts the VIP page, so going back does not return to it.
		assertTrue(prompt.isFinishing());

		ActivityPubVideoConfirmActivity video = Robolectric.buildActivity(ActivityPubVideoConfirmActivity.class).setup().get();
		video.findViewById(R.id.btn_cancle).performClick();
		assertTrue(video.isFinishing());
	}

	@Test
	public void monthlyRateUnderTwelveMonthsYearlyRateFromTwelve() throws Exception {
		Session.login(server.store(), 201, 301);
		vipPage();
		PubVIPPayActivity buy = Robolectric.buildActivity(PubVIPPayActivity.class).setup().get();
		// The price line shows both rates from the rights: 25.0 a month and 15.0 a month for a
		// full year.
		assertEquals("VIP25.0元/月，满一年15.0元/月", text(buy, R.id.txt_price_info));
		// Before btn_yue_2 is tapped the count is in years, so 2 means 24 months at 15, which is
		// 360.00.
		type(buy, R.id.ipt_pay_num, "2");
		assertEquals("开通会员24个月，共计360.00元", text(buy, R.id.txt_pay_rmb));
		buy.findViewById(R.id.btn_yue_2).performClick();
		type(buy, R.id.ipt_pay_num, "11");
		// Eleven months stays on the monthly rate: 11 × 25 = 275.00.
		assertEquals("开通会员11个月，共计275.00元", text(buy, R.id.txt_pay_rmb));
		type(buy, R.id.ipt_pay_num, "12");
		// Twelve months moves to the yearly rate: 12 × 15 = 180.00, less than the 275.00 for
		// eleven.
		assertEquals("开通会员12个月，共计180.00元", text(buy, R.id.txt_pay_rmb));
		// An empty count starts no payment screen.
		type(buy, R.id.ipt_pay_num, "");
		buy.findViewById(R.id.btn_pay_start).performClick();
		assertNull(shadowOf(buy).getNextStartedActivity());
	}

	@Test
	public void termPayPricesTermsAtSixMonthlyPrices() throws Exception {
		Session.login(server.store(), 201, 301);
		// With is_term_pay set on the child, the page's button opens the term screen instead of
		// the monthly one.
		server.store().get("student", 301).put("is_term_pay", true);
		ListSettingVipActivity page = vipPage();
		page.findViewById(R.id.btn_pay_vip).performClick();
		PubTermPayActivity buy = next(page, PubTermPayActivity.class);
		// One term costs six monthly prices, 6 × 25 = 150.00, and two cost 300.00.
		assertEquals("开通会员1学期，共计150.00元", text(buy, R.id.txt_pay_rmb));
		type(buy, R.id.ipt_pay_num, "2");
		assertEquals("开通会员2个学期，共计300.00元", text(buy, R.id.txt_pay_rmb));
		buy.findViewById(R.id.btn_pay_start).performClick();

		ActivityPayView pay = next(buy, ActivityPayView.class);
		assertEquals("吖嘿会员2个学期|300.00元", text(pay, R.id.txt_order_info) + "|" + text(pay, R.id.txt_order_price));
		pay.findViewById(R.id.btn_confirm_pay).performClick();
		Session.await(() -> !orders().isEmpty());
		// Two terms are stored as 12 months at 300.00, not at the yearly rate that would give
		// 180.00.
		assertEquals("12|300.00", orders().get(0).getInt("months") + "|" + orders().get(0).getString("amount"));
	}

	@Test
	public void schoolPaidHidesBuyingOnTheFirstVisit() throws Exception {
		Session.login(server.store(), 201, 301);
		// pay_mode 1 in the school's rights hides buying. It is set before the page opens, so it
		// takes effect on the first visit.
		server.store().get("school", 1).getJSONObject("rights").put("pay_mode", 1);
		ListSettingVipActivity page = vipPage();
		assertEquals(View.GONE, page.findViewById(R.id.btn_pay_vip).getVisibility());
		assertEquals("会员费用由学校统一支付", text(page, R.id.txt_vip_expire));
	}
}
