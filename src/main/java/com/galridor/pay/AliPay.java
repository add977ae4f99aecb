/*
 * Each pay call writes the shared static trade number before PayTask starts, so getOutTradeNo
 * reflects the latest call even while that payment is still running. Decoding the result and
 * notifying the listener happen on the main thread.
 */
package com.galridor.pay;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.widget.Toast;

import com.alipay.sdk.app.PayTask;
import com.galridor.alipay.PayResult;
import com.galridor.listener.RequestFinishListener;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.Random;

/**
 * 支付宝支付：PayTask 在子线程中运行，结果回到主线程交给 listener（"9000" 为成功）
 */
public class AliPay {
	private static String outTradeNo;
	private Activity mActivity;

	private AliPay(Activity activity) {
		mActivity = activity;
	}

	/**
	 * Returns a new object on every call; only outTradeNo is shared between instances, because it
	 * is static.
	 */
	public static AliPay getInstance(Activity activity) {
		return new AliPay(activity);
	}

	/**
	 * 最近一次支付的商户订单号
	 */
	public static String getOutTradeNo() {
		return outTradeNo;
	}

	public void pay(String money, final RequestFinishListener listener) {
		// The trade number is the current time as ten digits (month, day, hour, minute, second)
		// followed by the digits of a random int, so two calls in the same second differ only in
		// the random part.
		outTradeNo = new SimpleDateFormat("MMddHHmmss", Locale.getDefault()).format(new Date())
				+ Math.abs(new Random().nextInt());
		final String payInfo = "out_trade_no=\"" + outTradeNo + "\"&total_fee=\"" + money + "\"";
		final Handler handler = new Handler(Looper.getMainLooper());
		new Thread(new Runnable() {
			@Override
			public void run() {
				final String result = new PayTask(mActivity).pay(payInfo, true);
				handler.post(new Runnable() {
					@Override
					public void run() {
						String resultStatus = new PayResult(result).getResultStatus();
						if (TextUtils.equals(resultStatus, "9000")) {
							listener.onsuccess(result);
						} else {
							// 8000 gets its own toast text but still goes to onFail, as does every
							// code other than 9000.
							Toast.makeText(mActivity, TextUtils.equals(resultStatus, "8000") ? "支付结果确认中" : "支付失败",
									Toast.LENGTH_SHORT).show();
							listener.onFail(result);
						}
					}
				});
			}
		}).start();
	}
}
