/*
 * A single shared instance makes one GET per pay call, and each path through its callbacks calls
 * the caller's listener once.
 */
package com.galridor.pay;

import android.content.Context;

import com.galridor.listener.RequestFinishListener;
import com.galridor.utils.Constance;
import com.galridor.utils.HttpUtils;
import com.galridor.utils.Tools;
import com.loopj.android.http.RequestParams;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 余额支付：查询余额，够付时交给 listener.onsuccess，由随后的下单请求（支付类型0）扣款
 */
public class MyPay {
	private static MyPay instance = new MyPay();

	public static MyPay getInstance() {
		return instance;
	}

	public void pay(final double money, final Context context, final RequestFinishListener listener) {
		RequestParams params = new RequestParams();
		params.put("memberId", Tools.getString(context, "id"));
		HttpUtils.AsyncHttpGet(new RequestFinishListener() {
			@Override
			public void onsuccess(String json) {
				try {
					double balance = new JSONObject(json).getDouble("data");
					// Equal amounts count as enough: a balance of 10.0 with money 10.0 succeeds,
					// while 9.99 fails with the 余额不足 toast.
					if (balance >= money) {
						listener.onsuccess(json);
						return;
					}
					Tools.shortToast(context, "余额不足");
				} catch (JSONException e) {
					// A response without a numeric data field ends here with no toast and falls
					// through to onFail.
					e.printStackTrace();
				}
				listener.onFail(json);
			}

			@Override
			public void onFail(String json) {
				listener.onFail(json);
			}
		}, Constance.GET_MYMONEY, params);
	}
}
