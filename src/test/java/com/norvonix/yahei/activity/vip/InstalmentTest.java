/*
 * Exercises the two instalment flows a parent reaches, against ServerRule's local server: the
 * education instalment application and the school-fee instalment plan. Each test logs in through
 * testutil Session and builds the screens with Robolectric. It fills fields with type, reads them
 * with text, and follows each started screen with next. Results are checked on screen through
 * views and toasts, and in the server's store, where submitted applications and orders land, or
 * after a refusal do not.
 */
package com.norvonix.yahei.activity.vip;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.norvonix.yahei.R;
import com.norvonix.yahei.TongLianMoney.TongLianMoneyActivity;
import com.norvonix.yahei.TongLianMoney.TongLianRepaymentInquiryActivity;
import com.norvonix.yahei.TongLianMoney.TongLianUserInstructionsActivity;
import com.norvonix.yahei.activity.ActivityViewWebActivity;
import com.norvonix.yahei.activity.NewJDCommitActivity;
import com.norvonix.yahei.activity.NewJDIntrodutionActivity;
import com.norvonix.yahei.activity.NewJDSureActivity;
import com.norvonix.yahei.testutil.ServerRule;
import com.norvonix.yahei.testutil.Session;

import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** V4 the education instalment application, V5 the school-fee instalment plan, and their checks. */
@RunWith(RobolectricTestRunner.class)
public class InstalmentTest {
	@Rule
	public ServerRule server = new ServerRule();

	/**
	 * Reads a TextView's text, so it also works for EditText fields.
	 */
	static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	static void type(Activity activity, int id, String text) {
		((EditText) activity.findViewById(id)).setText(text);
	}

	/** The screen that the given one started last, created as Android would. */
	static <T extends Activity> T next(Activity from, Class<T> type) throws Exception {
		// Peeks so the wait leaves the Intent in place, then takes it; the class check fails the
		// test if a different screen was started.
		Session.await(() -> shadowOf(from).peekNextStartedActivity() != null);
		Intent intent = shadowOf(from).getNextStartedActivity();
		assertEquals(type.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(type, intent).setup().get();
	}

	static void awaitToast(String text) throws Exception {
		// Waits for this exact text as the latest toast, then asserts, so a timeout reports the
		// toast that was actually shown.
		Session.await(() -> text.equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(text, ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void parentReviewsAndSubmitsEducationInstalmentApplication() throws Exception {
		Session.login(server.store(), 201, 301);
		NewJDIntrodutionActivity intro = Robolectric.buildActivity(NewJDIntrodutionActivity.class).setup().get();
		intro.findViewById(R.id.btn_jd_query).performClick();
		// The query button opens a page on the local server.
		assertTrue(shadowOf(intro).getNextStartedActivity().getStringExtra("url").startsWith("http://127.0.0.1:18080/"));
		intro.findViewById(R.id.btn_jd_apply).performClick();
		NewJDSureActivity sure = next(intro, NewJDSureActivity.class);
		((CheckBox) sure.findViewById(R.id.cb_sure)).setChecked(true);
		// With the confirmation box ticked, the next button moves on to the form.
		sure.findViewById(R.id.btn_jd_apply_next).performClick();

		NewJDCommitActivity commit = next(sure, NewJDCommitActivity.class);
		// The form arrives filled from the logged-in child and parent; joining the fields with
		// bars lets one assertion cover all three.
		assertEquals("陈小明|2020-05-12|陈妈妈", text(commit, R.id.et_name) + "|" + text(commit, R.id.et_date) + "|"
				+ text(commit, R.id.et_parent_name));
		assertTrue(((RadioButton) commit.findViewById(R.id.rb_stu_boy)).isChecked());
		assertTrue(((RadioButton) commit.findViewById(R.id.rb_parent_woman)).isChecked());
		type(commit, R.id.et_name, "陈晓明");
		type(commit, R.id.et_parent_card, "11010519491231002X");
		// Submits after changing the child's name and entering the parent's ID card number.
		commit.findViewById(R.id.btn_commit).performClick();

		ActivityViewWebActivity page = next(commit, ActivityViewWebActivity.class);
		JSONObject stored = server.store().find("jd_apply", "student_id", 301).get(0);
		// The stored record holds the edited name, sex codes that match the checked radio buttons
		// (boy stored as 1, woman as 0), and the card number as typed.
		assertEquals("陈晓明|1|2020-05-12|陈妈妈|0|11010519491231002X", stored.getString("baby_name") + "|" + stored.getInt("baby_sex")
				+ "|" + stored.getString("baby_birthday") + "|" + stored.getString("parent_name") + "|" + stored.getInt("parent_sex")
				+ "|" + stored.getString("parent_idcard"));
		// The result page gets the new application's id as its data.
		assertEquals("apply_id=" + stored.getLong("jd_apply_id"), page.getIntent().getStringExtra("data"));
	}

	@Test
	public void applicationChecksIdCardRequiredFieldsAndSchoolFee() throws Exception {
		Session.login(server.store(), 201, 301);
		NewJDCommitActivity commit = Robolectric.buildActivity(NewJDCommitActivity.class).setup().get();
		type(commit, R.id.et_parent_card, "110105194912310021");
		// A card number with a wrong check character shows an inline error and makes submit
		// unclickable; the next number differs only in its last character and clears both.
		assertEquals("身份证号码校验位错误，请修改后提交", text(commit, R.id.tv_bottom));
		assertFalse(commit.findViewById(R.id.btn_commit).isClickable());
		type(commit, R.id.et_parent_card, "11010519491231002X");
		assertEquals("", text(commit, R.id.tv_bottom));
		assertTrue(commit.findViewById(R.id.btn_commit).isClickable());

		type(commit, R.id.et_name, "");
		type(commit, R.id.et_date, "2020-05-12");
		type(commit, R.id.et_parent_name, "陈妈妈");
		commit.findViewById(R.id.btn_commit).performClick();
		// This toast is read without waiting, so the test expects it to appear during the click
		// itself.
		assertEquals("幼儿姓名信息不全", ShadowToast.getTextOfLatestToast());

		// Removes tuition from school 1 before the next submit, which is then refused with a
		// toast.
		server.store().get("school", 1).remove("tuition");
		type(commit, R.id.et_name, "陈小明");
		commit.findViewById(R.id.btn_commit).performClick();
		awaitToast("学校未配置学费!");
		// A refused submit stores no application and starts no screen.
		assertTrue(server.store().all("jd_apply").isEmpty());
		assertNull(shadowOf(commit).getNextStartedActivity());
	}

	@Test
	public void parentAppliesForSchoolFeeInstalmentsAndSeesTheOrder() throws Exception {
		Session.login(server.store(), 201, 301);
		TongLianUserInstructionsActivity notice = Robolectric.buildActivity(TongLianUserInstructionsActivity.class).setup().get();
		notice.findViewById(R.id.btn_jd_apply).performClick();
		// With the box unticked, the apply button starts nothing.
		assertNull(shadowOf(notice).getNextStartedActivity());
		((CheckBox) notice.findViewById(R.id.cb_sure)).setChecked(true);
		notice.findViewById(R.id.btn_jd_apply).performClick();

		TongLianMoneyActivity form = next(notice, TongLianMoneyActivity.class);
		Session.await(() -> text(form, R.id.baby_name).length() > 0);
		// The form shows a tuition of 12800.0, and the order stores 1280000 for it (the amount
		// times 100) over 24 periods.
		assertEquals("12800.0|陈小明", text(form, R.id.money) + "|" + text(form, R.id.baby_name));
		form.findViewById(R.id.submit).performClick();
		Session.await(() -> shadowOf(form).peekNextStartedActivity() != null);
		JSONObject order = server.store().find("tl_order", "student_id", 301).get(0);
		assertEquals("陈小明|24|1280000", order.getString("name") + "|" + order.getInt("nper") + "|" + order.getLong("amount"));
		// The confirmation text names the new order's id.
		assertTrue(shadowOf(form).getNextStartedActivity().getStringExtra("textKey").contains("申请" + order.getLong("tl_order_id") + "已提交"));

		// The notice screen's query button still works after the form was opened, and lists the
		// orders.
		notice.findViewById(R.id.btn_jd_query).performClick();
		TongLianRepaymentInquiryActivity orders = next(notice, TongLianRepaymentInquiryActivity.class);
		ListView list = orders.findViewById(R.id.listView);
		Session.await(() -> list.getAdapter().getCount() > 0);
		View row = list.getAdapter().getView(0, null, list);
		// The first row shows the amount with a currency sign, the period count, and the order's
		// creation time as stored.
		assertEquals("￥12800.0|24|" + order.getString("createDate"), ((TextView) row.findViewById(R.id.amount)).getText() + "|"
				+ ((TextView) row.findViewById(R.id.nper)).getText() + "|" + ((TextView) row.findViewById(R.id.createDate)).getText());
	}

	@Test
	public void schoolFeeFormRefusesEmptyNameAndUnsetSchool() throws Exception {
		Session.login(server.store(), 201, 301);
		JSONObject school = server.store().get("school", 1);
		// Without store_id, a valid name passes the form's own check and is then refused with a
		// toast.
		school.remove("store_id");
		TongLianMoneyActivity form = Robolectric.buildActivity(TongLianMoneyActivity.class).setup().get();
		Session.await(() -> text(form, R.id.baby_name).length() > 0);
		type(form, R.id.baby_name, "");
		form.findViewById(R.id.submit).performClick();
		// An empty name is refused during the click, so the toast is read without waiting.
		assertEquals("请填入宝宝姓名", ShadowToast.getTextOfLatestToast());
		type(form, R.id.baby_name, "陈小明");
		form.findViewById(R.id.submit).performClick();
		awaitToast("学校未配置门店Id");
		// Neither refusal stores an order.
		assertTrue(server.store().all("tl_order").isEmpty());

		school.remove("tuition");
		// Without tuition, a new form's first load ends in the retry message.
		Robolectric.buildActivity(TongLianMoneyActivity.class).setup();
		awaitToast("网络错误请重试");
	}
}
