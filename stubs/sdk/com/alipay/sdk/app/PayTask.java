package com.alipay.sdk.app;

import android.app.Activity;

/**
 * Stand-in for the Alipay SDK's PayTask (not served by any registry). Billing stand-in: every pay
 * call answers that the payer cancelled (resultStatus 6001), so nothing is ever paid.
 */
public class PayTask {
	public PayTask(Activity activity) {
	}

	public String pay(String orderInfo) {
		return "resultStatus={6001};memo={cancelled};result={}";
	}
}
