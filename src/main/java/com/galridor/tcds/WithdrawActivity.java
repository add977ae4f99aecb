/*
 * Collects an account, a name and an amount, checks that none is blank, and submits them with the
 * member id as a withdrawal request. On opening, isChecked queries the transfer type first. If
 * that succeeds, toResult opens ResultDetailsActivity with the returned balance and transfer time
 * and closes this screen; a successful submit leads to the same screen. Failures are only logged,
 * except that a failed submit with a response body also shows that body as a toast.
 */
package com.galridor.tcds;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.EditText;

import com.loopj.android.http.RequestParams;
import com.galridor.listener.RequestFinishListener;
import com.galridor.model.ResultModel;
import com.galridor.utils.ActivityTaskManager;
import com.galridor.utils.Constance;
import com.galridor.utils.HttpUtils;
import com.galridor.utils.JsonUtils;
import com.galridor.utils.Tools;

public class WithdrawActivity extends BaseActivity implements View.OnClickListener {
	private EditText et_alipay_accounts, et_alipay_name, et_alipay_money;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_withdraw);
		ActivityTaskManager.getInstance().putActivity(this);
		initView();
		// Runs as soon as the views exist, so a successful reply leaves this screen through
		// toResult before the form is used.
		isChecked();
	}

	private void initView() {
		findViewById(R.id.go_back_img).setOnClickListener(this);
		findViewById(R.id.go_back_txt).setOnClickListener(this);
		findViewById(R.id.btn_queky).setOnClickListener(this);
		et_alipay_accounts = (EditText) findViewById(R.id.et_alipay_accounts);
		et_alipay_name = (EditText) findViewById(R.id.et_alipay_name);
		et_alipay_money = (EditText) findViewById(R.id.et_alipay_money);
	}

	/**
	 * Only the emptiness checks in onClick run before this, and the amount is sent as the trimmed
	 * text.
	 */
	private void submitWithDraw(String accounts, String name, String money) {
		RequestParams params = new RequestParams();
		params.put("alipayMoney", money);
		params.put("memberId", Tools.getString(getApplicationContext(), "id"));
		params.put("alipayAccount", accounts);
		params.put("alipayName", name);
		HttpUtils.AsyncHttpGet(new RequestFinishListener() {

			@Override
			public void onsuccess(String json) {
				Log.d("debug", json);
				toResult(json);
			}

			@Override
			public void onFail(String json) {
				if (json != null) {
					Log.d("debug", json);
					Tools.shortToast(getApplicationContext(), json);
				} else {
					Log.d("debug", "网络请求失败");
				}
			}
		}, Constance.WITHDRAW, params);

	}

	/**
	 * Reads toBanlance and transferTime from the parsed data object and passes them on as extras
	 * of the same names. Finishing here keeps the form off the back stack.
	 */
	private void toResult(String json) {
		ResultModel mModel = JsonUtils.shareJsonUtils().parseJson2Obj(json,
				ResultModel.class);
		Intent mIntent = new Intent(getApplicationContext(),
				ResultDetailsActivity.class);
		mIntent.putExtra("toBanlance", mModel.getData().getToBanlance());
		mIntent.putExtra("transferTime", mModel.getData().getTransferTime());
		startActivity(mIntent);
		finish();
	}

	private void isChecked() {
		RequestParams params = new RequestParams();
		params.put("memberId", Tools.getString(getApplicationContext(), "id"));
		HttpUtils.AsyncHttpGet(new RequestFinishListener() {

			@Override
			public void onsuccess(String json) {
				Log.d("debug", json);
				toResult(json);
			}

			@Override
			public void onFail(String json) {
				if (json != null) {
					Log.d("debug", json);
				} else {
					Log.d("debug", "请求网络失败");
				}
			}
		}, Constance.GET_TRANSFER_TYPE, params);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.go_back_img:
			finish();
			break;
		case R.id.go_back_txt:
			finish();
			break;
		case R.id.btn_queky:
			// Fields are checked in the order account, name, amount. The first blank one after
			// trimming shows its own toast and stops the submit, so an input of only spaces counts
			// as blank.
			String accounts = et_alipay_accounts.getText().toString().trim();
			if (TextUtils.isEmpty(accounts)) {
				Tools.shortToast(getApplicationContext(), "请输入支付宝帐号！");
				return;
			}
			String name = et_alipay_name.getText().toString().trim();
			if (TextUtils.isEmpty(name)) {
				Tools.shortToast(getApplicationContext(), "请输入支付宝姓名！");
				return;
			}
			String money = et_alipay_money.getText().toString().trim();
			if (TextUtils.isEmpty(money)) {
				Tools.shortToast(getApplicationContext(), "请输入提现金额！");
				return;
			}
			submitWithDraw(accounts, name, money);
			break;
		}

	}
}
