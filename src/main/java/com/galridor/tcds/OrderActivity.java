/*
 * Shows the payment screen for one parked car's stall record passed in the launching intent. It
 * fetches the amount due from the server, lets the user pick a coupon in MyCouponActivity, and
 * pays through one of three channels chosen in an action sheet. onCreate must read the intent
 * extras before initView and getPayMoney, because both use mType and myCarStallData. The amount
 * charged is mMoney minus mCouponMoney, computed at click time, so a coupon picked after the price
 * arrives still applies. After balance or Alipay success, sendPayMessage reports the payment to
 * the server; the WeChat branch only records its type in OrderModle and starts the payment.
 */
package com.galridor.tcds;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.loopj.android.http.RequestParams;
import com.galridor.listener.RequestFinishListener;
import com.galridor.model.MyCarStallModel;
import com.galridor.pay.AliPay;
import com.galridor.pay.MyPay;
import com.galridor.pay.OrderModle;
import com.galridor.pay.WxPay;
import com.galridor.ui.ActionSheetDialog;
import com.galridor.utils.ActivityTaskManager;
import com.galridor.utils.Constance;
import com.galridor.utils.HttpUtils;
import com.galridor.utils.Tools;

import org.json.JSONException;
import org.json.JSONObject;

public class OrderActivity extends BaseActivity implements View.OnClickListener {
	private TextView order_name, order_type, order_price, order_phone,order_coupon;
	/**
	 * Coupon value in yuan from the coupon screen; stays 0 when no coupon is chosen, so nothing is
	 * deducted.
	 */
	private double mCouponMoney;
	private Button mPayButtn;
	private String mType = "";
    /**
     * Amount due in yuan; it keeps this initial value until getPayMoney's reply replaces it, so
     * paying before the reply arrives uses this value.
     */
    private double mMoney = 0.01;
	private String mCouponId = "";
	private MyCarStallModel.MyCarStallData myCarStallData;
	private String mStallId = null;
	/**
	 * Static handle to the latest instance, set in onCreate; nothing in this class clears it.
	 */
	public static OrderActivity mActivity = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_advance_order);
		mActivity = this;
		ActivityTaskManager.getInstance().putActivity(this);
		// Label shown in order_type; ParkStallActivity passes a fixed label here.
		mType = getIntent().getStringExtra("type");
		myCarStallData = (MyCarStallModel.MyCarStallData) getIntent().getSerializableExtra(
				"data");
		initView();
		getPayMoney();

	}

	@SuppressWarnings("deprecation")
	public void initView() {
		mPayButtn = (Button) findViewById(R.id.btn_pay);
		order_coupon = (TextView) findViewById(R.id.order_coupon);
		order_phone = (TextView) findViewById(R.id.order_phone);
		order_type = (TextView) findViewById(R.id.order_type);
		order_price = (TextView) findViewById(R.id.order_price);
		order_name = (TextView) findViewById(R.id.order_name);
		order_type.setText(mType);
		mPayButtn.setOnClickListener(this);
		order_coupon.setOnClickListener(this);
		findViewById(R.id.go_back_img).setOnClickListener(this);
		findViewById(R.id.go_back_txt).setOnClickListener(this);
	}

	/**
	 * Requests the price for this stall's id. On success the "data" field is read as a double into
	 * mMoney and shown with a yuan suffix, so {"data":12.5} shows "12.5元". A parse error leaves
	 * mMoney and the label unchanged, and a failed request is only logged.
	 */
	public void getPayMoney() {
		RequestParams params = new RequestParams();
		params.put("id", myCarStallData.getId());
		HttpUtils.AsyncHttpGet(new RequestFinishListener() {

			@Override
			public void onsuccess(String result) {
				Log.d("tag", result);
				try {
					JSONObject jsonObject = new JSONObject(result);
					mMoney = jsonObject.getDouble("data");
					order_price.setText(jsonObject.getDouble("data") + "元");
				} catch (JSONException e) {
					e.printStackTrace();
				}

			}

			@Override
			public void onFail(String result) {
				Log.d("tag", "服务器异常");

			}
		}, Constance.GET_PAY_MONEY, params);

	}

	/**
	 * 发送支付成功信息
	 * 
	 * @param payType
	 *            : 支付类型
	 */
	public void sendPayMessage(int payType) {
		RequestParams params = new RequestParams();
		params.put("orderId", myCarStallData.getAppointOrderId());
		// Net amount, e.g. mMoney 12.5 with a 5 yuan coupon sends 7.5.
		params.put("parkMoney", mMoney - mCouponMoney);
		// Callers pass 0 after balance payment and 1 after Alipay.
		params.put("payType", payType);
		params.put("parkInOutId", myCarStallData.getParkInOutId());
		// Empty string when no coupon was chosen.
		params.put("couponId", mCouponId);
		params.put("memberId", Tools.getString(getApplicationContext(), "id"));
		HttpUtils.AsyncHttpGet(new RequestFinishListener() {

			@Override
			public void onsuccess(String result) {
				Tools.shortToast(getApplicationContext(), "取车成功");
			}

			@Override
			public void onFail(String result) {

			}
		}, Constance.PAY_SEND, params);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// 1001 matches the request code used to open MyCouponActivity; only result code 1003
		// carries a selected coupon, so any other result keeps the previous coupon.
		if (requestCode == 1001 && resultCode == 1003) {
			mCouponId = data.getStringExtra("couponId");
			mCouponMoney = data.getDoubleExtra("couponMoney", 0);
			order_coupon.setText(data.getDoubleExtra("couponMoney", 0) + "元优惠券");
		}
	}

	private void showDialog() {
		new ActionSheetDialog(this).builder().setCancelable(true)
				.setCanceledOnTouchOutside(false)
				.addSheetItem("微信支付", ActionSheetDialog.SheetItemColor.Blue, new ActionSheetDialog.OnSheetItemClickListener() {
					@Override
					public void onClick(int which) {
						// Sets type 0 on the OrderModle singleton before the WeChat payment; no
						// completion callback is registered here, so this branch does not call
						// sendPayMessage.
						OrderModle.getInstance().setType(0);
						WxPay.getInstance(OrderActivity.this).Pay(mMoney - mCouponMoney);
					}
				})
				.addSheetItem("余额支付", ActionSheetDialog.SheetItemColor.Blue, new ActionSheetDialog.OnSheetItemClickListener() {
					@Override
					public void onClick(int which) {
						MyPay.getInstance().pay(mMoney - mCouponMoney, getApplicationContext(),
								new RequestFinishListener() {

									@Override
									public void onsuccess(String result) {
										Tools.shortToast(
												getApplicationContext(), "支付成功");
										sendPayMessage(0);
									}

									@Override
									public void onFail(String result) {

									}
								});
					}
				})
				.addSheetItem("支付宝支付", ActionSheetDialog.SheetItemColor.Blue, new ActionSheetDialog.OnSheetItemClickListener() {
					@Override
					public void onClick(int which) {
						// Alipay takes the amount as a string built by concatenation.
						AliPay.getInstance(OrderActivity.this).pay("" + (mMoney - mCouponMoney),
								new RequestFinishListener() {

									@Override
									public void onsuccess(String result) {
										Tools.shortToast(
												getApplicationContext(), "支付成功");
										sendPayMessage(1);
									}

									@Override
									public void onFail(String result) {

									}
								});
					}
				}).show();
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
		case R.id.order_coupon:
			Intent intent = new Intent();
			intent.setClass(this, MyCouponActivity.class);
			// The request code is sent both as an extra and as the result request code.
			intent.putExtra("requestCode", 1001);
			startActivityForResult(intent, 1001);
			break;
		case R.id.btn_pay:
			showDialog();
			break;

		default:
			break;
		}
	}
}
