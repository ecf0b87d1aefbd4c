package com.baidu.wallet.api;

import android.content.Context;

/**
 * Stand-in for the Baidu wallet SDK's BaiduWallet (not served by any registry). Billing
 * stand-in: it keeps the channel it is started with and offers no payment.
 */
public class BaiduWallet {
	private static final BaiduWallet instance = new BaiduWallet();
	private String channel;

	public static BaiduWallet getInstance() {
		return instance;
	}

	public void initWallet(Context context, String channel) {
		this.channel = channel;
	}
}
