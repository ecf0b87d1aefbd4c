/*
 * Dialog-styled screen for buying membership, where the typed amount counts either as years or as
 * months depending on which of nianLayout and yueLayout is visible. refreshPriceView turns the
 * input into a month count in vip_num and prices it, and it runs on each text change and on each
 * switch between the two modes. Orders of 12 months or more are charged per month at vipYearPrice,
 * shorter ones at vipMonthPrice. The pay button forwards vip_num and all_price to ActivityPayView
 * and then finishes this screen.
 */
package com.norvonix.yahei.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.norvonix.yahei.R;
import com.norvonix.yahei.config.AppRightConfig;
import com.norvonix.yahei.config.AppRightUtil;

import java.math.BigDecimal;
import java.text.DecimalFormat;

public class PubVIPPayActivity extends BasicActivity {

	private TextView textView;
	private EditText editText;
	private TextView titleView;
	private Button btnStartPay;
	private TextView priceInfo;

	public static final int MONTH_OF_YEAR = 12;

	private LinearLayout nianLayout;
	private LinearLayout yueLayout;

	/**
	 * Always a month count, even when the user typed years; starts at 12.
	 */
	private int vip_num = 12;// 开通月VIP的数量
	private double vipYearPrice = 15;
	private double vipMonthPrice = 25;
	/**
	 * Starts as 12 months at the default 15 per month, 180.00.
	 */
	private double all_price = vipYearPrice * vip_num;// 总的价格 ，默认是1年
	private DecimalFormat df = new DecimalFormat("0.00");

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_vip_pay);
		LinearLayout dialogLayout = (LinearLayout) findViewById(R.id.dialog_vip_layout);
		// The empty click listener makes the dialog body clickable, so touches on it are consumed
		// and do not reach onTouchEvent, which closes the screen.
		dialogLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

			}
		});
		textView = (TextView) findViewById(R.id.txt_pay_rmb);
		editText = (EditText) findViewById(R.id.ipt_pay_num);
		titleView = (TextView) findViewById(R.id.dialog_vip_title);
		priceInfo = (TextView) findViewById(R.id.txt_price_info);
		btnStartPay = (Button) findViewById(R.id.btn_pay_start);

		nianLayout = (LinearLayout) findViewById(R.id.layout_nian_chose);
		yueLayout = (LinearLayout) findViewById(R.id.layout_yue_chose);

		ImageView nianBtn = (ImageView) findViewById(R.id.btn_nian_2);
		ImageView yueBtn = (ImageView) findViewById(R.id.btn_yue_2);

		// Visibility is switched before refreshPriceView runs, because that method reads
		// nianLayout visibility to decide whether the input means years.
		nianBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				nianLayout.setVisibility(View.VISIBLE);
				yueLayout.setVisibility(View.GONE);
				refreshPriceView(editText.getText().toString());
			}
		});

		// Same order as the year button: switch visibility first so the recalculation treats the
		// input as months.
		yueBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				nianLayout.setVisibility(View.GONE);
				yueLayout.setVisibility(View.VISIBLE);
				refreshPriceView(editText.getText().toString());
			}
		});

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
			// The first offer is 12 months, so it is priced at the yearly per-month rate.
			all_price = BigDecimal.valueOf(vip_num).multiply(
					BigDecimal.valueOf(vipYearPrice)).doubleValue();
			// Both prices are per month; vipYearPrice applies once an order reaches a full year.
			priceInfo.setText("VIP" + vipMonthPrice + "元/月，满一年"
					+ vipYearPrice + "元/月");
			textView.setText("开通会员12个月，共计" + df.format(all_price) + "元");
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
				// A zero total, for example after clearing the input, makes the button do nothing.
				if (all_price != 0) {
					Intent intent = new Intent(PubVIPPayActivity.this,
							ActivityPayView.class);
					intent.putExtra("all_price", all_price);
					intent.putExtra("vip_num", vip_num);
					intent.putExtra("term_pay", false);// 标识为月的开通
					startActivity(intent);
					PubVIPPayActivity.this.finish();
				}
			}
		});
	}

	/**
	 * 修改总价
	 * 
	 * @param vipInputText 输入的数量
	 */
	public void refreshPriceView(String vipInputText) {
		if (vipInputText == null || "".equals(vipInputText))
			vip_num = 0;
		else {
			vip_num = Integer.valueOf(vipInputText);
			// In year mode the typed number is converted to months, so 2 becomes 24.
			if (nianLayout.getVisibility() == View.VISIBLE)
				vip_num = vip_num * MONTH_OF_YEAR;
		}
		// Example with the default prices: 2 in year mode gives 24 × 15 = 360.00, 5 in month mode
		// gives 5 × 25 = 125.00, and 12 in month mode already reaches the threshold and gives 12 ×
		// 15 = 180.00.
		if (vip_num >= MONTH_OF_YEAR)// 超过1年，按照年价格
			all_price = BigDecimal.valueOf(vip_num).multiply(
					BigDecimal.valueOf(vipYearPrice)).doubleValue();
		else
			all_price = BigDecimal.valueOf(vip_num).multiply(
					BigDecimal.valueOf(vipMonthPrice)).doubleValue();

		String textString = "开通会员" + vip_num + "个月，共计" + df.format(all_price)
				+ "元";
		textView.setText(textString);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Reached only by touches no view consumed, such as those outside the clickable dialog
		// body.
		this.finish();
		return true;
	}
}
