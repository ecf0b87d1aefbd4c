/*
 * Dialog-styled screen where the user types a number of terms, sees the membership price, and then
 * continues to ActivityPayView. Prices come from AppRightUtil.getStudentRight when it returns
 * rights, and each term is charged as six months at the monthly price. Every text change
 * recalculates vip_num and all_price through refreshPriceView, and the pay button forwards both
 * values. Touches that no view consumes close the screen.
 */
package com.norvonix.yahei.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.norvonix.yahei.R;
import com.norvonix.yahei.config.AppRightConfig;
import com.norvonix.yahei.config.AppRightUtil;

import java.math.BigDecimal;
import java.text.DecimalFormat;

public class PubTermPayActivity extends Activity {

	private TextView textView;
	private EditText editText;
	private TextView titleView;
	
	private Button btnStartPay;

	private int vip_num = 1;// 开通学期的数量
	private double vipYearPrice = 15;
	private double vipMonthPrice = 25;
	/**
	 * Starts as one term at the default yearly price, 15.00; onCreate recomputes it when rights
	 * are available.
	 */
	private double all_price = vipYearPrice * vip_num;// 总的价格
	private DecimalFormat df = new DecimalFormat("0.00");

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_term_pay);
		LinearLayout dialogLayout = (LinearLayout) findViewById(R.id.dialog_vip_layout);
		// The empty click listener makes the dialog body clickable, so touches on it are consumed
		// there and never reach onTouchEvent, which would close the screen.
		dialogLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

			}
		});
		textView = (TextView) findViewById(R.id.txt_pay_rmb);
		editText = (EditText) findViewById(R.id.ipt_pay_num);
		titleView = (TextView) findViewById(R.id.dialog_vip_title);
		btnStartPay = (Button) findViewById(R.id.btn_pay_start);
		
		AppRightConfig appright = AppRightUtil.getStudentRight();
		if (appright != null && appright.is_vip) {
			titleView.setText("续费吖嘿会员");
			btnStartPay.setText("立即续费");
		} else {
			titleView.setText("开通吖嘿会员");
			btnStartPay.setText("立即开通");
		}
		if (appright != null) {
			vipYearPrice = appright.vip_year_price;
			vipMonthPrice = appright.vip_month_price;
			// One term costs six months at the monthly price; with a monthly price of 25 this
			// shows 150.00.
			all_price = BigDecimal.valueOf(6).multiply(
					BigDecimal.valueOf(vipMonthPrice)).doubleValue();
			textView.setText("开通会员1学期，共计" + df.format(all_price) + "元");
		}

		editText.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				String num = s.toString();
				refreshPriceView(num);
			}
		});
		btnStartPay.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// A zero total, for example after the input was cleared, leaves the button without
				// effect; otherwise the total and the term count go to ActivityPayView and this
				// screen finishes.
				if (all_price != 0) {
					Intent intent = new Intent(PubTermPayActivity.this,
							ActivityPayView.class);
					intent.putExtra("all_price", all_price);
					intent.putExtra("vip_num", vip_num);
					intent.putExtra("term_pay", true);// 标识为学期的开通
					startActivity(intent);
					PubTermPayActivity.this.finish();
				}
			}
		});
	}

	/**
	 * 修改总价
	 * 
	 * @param vipInputText 输入的学期数量
	 */
	public void refreshPriceView(String vipInputText) {
		// Empty input counts as zero terms and so gives a zero total; any other text is parsed as
		// a whole number.
		if (vipInputText == null || "".equals(vipInputText))
			vip_num = 0;
		else {
			vip_num = Integer.valueOf(vipInputText);
		}
		// Example: 2 terms at a monthly price of 25 gives 12 × 25 = 300, shown as 300.00;
		// BigDecimal keeps the product free of binary rounding before it is turned back into a
		// double.
		all_price = BigDecimal.valueOf(vip_num * 6).multiply(
				BigDecimal.valueOf(vipMonthPrice)).doubleValue();
		String textString = "开通会员" + vip_num + "个学期，共计" + df.format(all_price) + "元";
		textView.setText(textString);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Called only for touches no view handled, such as those outside the clickable dialog
		// body.
		this.finish();
		return true;
	}
}
