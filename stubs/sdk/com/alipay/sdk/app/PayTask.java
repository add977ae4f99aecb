// Stand-in for the Alipay SDK's PayTask (billing service: not served by any registry); answers unpaid.
package com.alipay.sdk.app;

import android.app.Activity;

public class PayTask {

	/** Status every pay() answers; only tests may set it (e.g. "9000" = paid). */
	public static String nextResultStatus = "6001";

	public PayTask(Activity activity) {
	}

	public String pay(String orderInfo, boolean isShowPayLoading) {
		if ("9000".equals(nextResultStatus) && orderInfo.contains("notify_url=\"")) {
			notifySeller(orderInfo);
		}
		return "resultStatus={" + nextResultStatus + "};memo={};result={}";
	}

	/** Alipay tells the seller's server (the order's notify_url) that the order is paid. */
	private static void notifySeller(String orderInfo) {
		try {
			new java.net.URL(value(orderInfo, "notify_url") + "?out_trade_no=" + value(orderInfo, "out_trade_no")
					+ "&trade_status=TRADE_SUCCESS").openStream().close();
		} catch (java.io.IOException e) {
			e.printStackTrace();
		}
	}

	private static String value(String orderInfo, String key) {
		int i = orderInfo.indexOf(key + "=\"") + key.length() + 2;
		return orderInfo.substring(i, orderInfo.indexOf('"', i));
	}
}
