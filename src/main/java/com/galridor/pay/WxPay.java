/*
 * Each getInstance builds a new WeChat API handle for the activity and registers the app id, which
 * must happen before Pay can send anything.
 */
package com.galridor.pay;

import android.app.Activity;
import android.widget.Toast;

import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

/**
 * 微信支付：向微信发起支付请求，订单类型见 OrderModle
 */
public class WxPay {
	private static final String APP_ID = "WX_APP_ID_PLACEHOLDER";
	private Activity mActivity;
	private IWXAPI mWxApi;

	private WxPay(Activity activity) {
		mActivity = activity;
		mWxApi = WXAPIFactory.createWXAPI(activity, null);
		mWxApi.registerApp(APP_ID);
	}

	public static WxPay getInstance(Activity activity) {
		return new WxPay(activity);
	}

	public void Pay(double money) {
		PayReq req = new PayReq();
		req.appId = APP_ID;
		req.packageValue = "Sign=WXPay";
		// Only a false return from sendReq is reported here; this class receives no later payment
		// result.
		if (!mWxApi.sendReq(req)) {
			Toast.makeText(mActivity, "支付失败", Toast.LENGTH_SHORT).show();
		}
	}
}
