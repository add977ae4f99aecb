// Stand-in for the Alipay SDK's PayTask (billing service: not served by any registry); answers unpaid.
package com.alipay.sdk.app;

import android.app.Activity;

public class PayTask {

	/** Status every pay() answers; only tests may set it (e.g. "9000" = paid). */
	public static String nextResultStatus = "6001";

	public PayTask(Activity activity) {
	}

	public String pay(String orderInfo, boolean isShowPayLoading) {
		return "resultStatus={" + nextResultStatus + "};memo={};result={}";
	}
}
