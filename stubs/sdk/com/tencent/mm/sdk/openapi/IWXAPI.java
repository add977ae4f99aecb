// Stand-in for the WeChat SDK's IWXAPI (payment service: not served by any registry); starts no payment.
package com.tencent.mm.sdk.openapi;

import com.tencent.mm.sdk.modelpay.PayReq;

public class IWXAPI {

	public boolean registerApp(String appId) {
		return false;
	}

	public boolean sendReq(PayReq req) {
		return false;
	}
}
