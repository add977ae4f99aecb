/*
 * Runs an Alipay payment for a prepared order string and reports the result as a toast. The caller
 * must execute payRunnable itself; it blocks on PayTask.pay and posts the raw result to mHandler.
 * The handler parses it and picks the toast by resultStatus. The handler binds to the looper of
 * the thread that constructs this object.
 */
package com.galridor.alipay;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.widget.Toast;

import com.alipay.sdk.app.PayTask;

public class alipayPay {

	/**
	 * Message code that marks a payment result, letting the handler ignore any other message.
	 */
	private static final int SDK_PAY_FLAG = 1;
	/**
	 * Must be an Activity, because the runnable casts it to one for PayTask.
	 */
	private Context mContext;
	private String payInfo;
	
	public alipayPay(Context mContext,String payInfo) {
		this.mContext=mContext;
		this.payInfo=payInfo;
	}
	
	Runnable payRunnable = new Runnable() {

		@Override
		public void run() {
			// 构造PayTask 对象
			PayTask alipay = new PayTask((Activity) mContext);
			// 调用支付接口，获取支付结果
			String result = alipay.pay(payInfo, true);

			Message msg = new Message();
			msg.what = SDK_PAY_FLAG;
			msg.obj = result;
			mHandler.sendMessage(msg);
		}
	};
	/**
	 * Created with no explicit looper, so the object must be constructed on a thread that has one,
	 * normally the main thread, for the toasts to show.
	 */
	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case SDK_PAY_FLAG: {
				// The raw SDK result string is parsed by PayResult so the status code can be
				// compared below.
				PayResult payResult = new PayResult((String) msg.obj);
				payResult.getResult();
				String resultStatus = payResult.getResultStatus();
				// 判断resultStatus 为“9000”则代表支付成功
				if (TextUtils.equals(resultStatus, "9000")) {
					Toast.makeText(mContext, "支付成功",
							Toast.LENGTH_SHORT).show();
				} else {
					// “8000”代表支付结果确认中
					if (TextUtils.equals(resultStatus, "8000")) {
						Toast.makeText(mContext, "支付结果确认中",
								Toast.LENGTH_SHORT).show();

					} else {
						// 其他值判断为支付失败
						Toast.makeText(mContext, "支付失败",
								Toast.LENGTH_SHORT).show();

					}
				}
				break;
			}
			default:
				break;
			}
		};
	};
}
