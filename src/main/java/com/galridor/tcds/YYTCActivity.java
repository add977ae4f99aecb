/*
 * Books a parking reservation at the park named in the Intent extras. On start it shows a progress
 * dialog and loads the member's first car to prefill the plate. The user can change the car or
 * pick a coupon through two child screens, whose results come back in onActivityResult under
 * request code 1001. Submitting first calls isChecked, which asks the server whether the plate can
 * be booked here. On success showDialog offers three payment items, and after the balance item or
 * the last item succeeds, parkingReservation sends the booking, opens MyOrderActivity and closes
 * every other registered screen except MainActivity.
 */
package com.galridor.tcds;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.loopj.android.http.RequestParams;
import com.galridor.listener.RequestFinishListener;
import com.galridor.model.MyCarModel;
import com.galridor.pay.AliPay;
import com.galridor.pay.MyPay;
import com.galridor.pay.OrderModle;
import com.galridor.pay.WxPay;
import com.galridor.ui.ActionSheetDialog;
import com.galridor.ui.ActionSheetDialog.OnSheetItemClickListener;
import com.galridor.ui.ActionSheetDialog.SheetItemColor;
import com.galridor.utils.ActivityTaskManager;
import com.galridor.ui.CustomProgressDialog;
import com.galridor.utils.Constance;
import com.galridor.utils.HttpUtils;
import com.galridor.utils.JsonUtils;
import com.galridor.utils.Tools;

/**
 * 预约停车界面
 * 
 */
public class YYTCActivity extends BaseActivity implements View.OnClickListener {

	private TextView wdcl_txt = null, wdcl_selectstall = null, tfcd_txt = null;
	/**
	 * Both values are read from the launching Intent; mParkId is sent with both the availability
	 * check and the booking.
	 */
	private String mParkName = null, mParkId = null;
	/**
	 * Missing extras default to 0. mValidDate is forwarded in the booking, while mAppointFee is
	 * only stored.
	 */
	private int mValidDate = 0, mAppointFee = 0;
	private double mCouponMoney = 0.00;
	/**
	 * Stays empty until a coupon is chosen in onActivityResult, and is sent as couponId in the
	 * booking either way.
	 */
	private String mCouponId = "";
	/**
	 * Points at the most recently created instance; isChecked uses it as the toast context.
	 */
	public static YYTCActivity mActivity = null;

	private int isXc = 0, isCd = 0;
	/**
	 * Stays null until getCarList returns a car or the car chooser returns a plate, and is sent in
	 * both isChecked and parkingReservation.
	 */
	private String mCarPlate = null;
	private CustomProgressDialog mCustomProgressDialog = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_yytc);
		mActivity = this;
		mParkName = getIntent().getStringExtra("parkName");
		mParkId = getIntent().getStringExtra("parkId");
		mValidDate = getIntent().getIntExtra("validDate", 0);
		mAppointFee = getIntent().getIntExtra("appointFee", 0);
		ActivityTaskManager.getInstance().putActivity(this);

		mCustomProgressDialog = CustomProgressDialog.createDialog(this);
		// The dialog stays up until getCarList's request ends, on success or failure.
		mCustomProgressDialog.startProgressDialog(mCustomProgressDialog, this);

		// initView must run before getCarList, because that request's success callback writes into
		// wdcl_txt.
		initView();
		getCarList();
	}

	public void initView() {
		findViewById(R.id.go_back_img).setOnClickListener(this);
		findViewById(R.id.go_back_txt).setOnClickListener(this);
		findViewById(R.id.tjcl_btn).setOnClickListener(this);
		wdcl_txt = (TextView) findViewById(R.id.wdcl_txt);
		wdcl_selectstall = (TextView) findViewById(R.id.wdcl_selectstall);

		wdcl_txt.setOnClickListener(this);
		wdcl_selectstall.setOnClickListener(this);
		tfcd_txt = (TextView) findViewById(R.id.tfcd_txt);
		tfcd_txt.setText(mParkName);
	}

	/**
	 * 预约停车
	 * 
	 * @param flag 支付方式（0余额支付，1支付宝支付）
	 */
	public void parkingReservation(int flag) {
		RequestParams params = new RequestParams();
		params.put("appointCarplate", mCarPlate);
		params.put("parkId", mParkId);
		// The amount is the same fixed 0.01 that the payment items in showDialog charge.
		params.put("appointMoney", 0.01);
		params.put("elec", isXc);
		params.put("wash", isXc);
		// flag records the payment path, set by showDialog: 0 after the balance item and 1 after
		// the last sheet item.
		params.put("result", flag);
		params.put("couponId", mCouponId);
		params.put("validDate", mValidDate);
		params.put("memberId", Tools.getString(getApplicationContext(), "id"));

		HttpUtils.AsyncHttpGet(new RequestFinishListener() {

			public void onsuccess(String result) {
				Log.d("tag", result);
				Tools.shortToast(getApplicationContext(), "预约成功");
				Intent intent = new Intent(getApplicationContext(),
						MyOrderActivity.class);
				startActivity(intent);
				// Clears the registered screens except MainActivity, so going back from the order
				// screen skips this booking flow.
				ActivityTaskManager.getInstance().closeAllActivityExceptOne("MainActivity");
				mCustomProgressDialog.stopProgressDialog(mCustomProgressDialog);
			}

			public void onFail(String result) {
				mCustomProgressDialog.stopProgressDialog(mCustomProgressDialog);
				Log.d("debug", "获取车辆失败");
				if (result != null) {
					Tools.shortToast(getApplicationContext(), result);
				} else {
					Tools.shortToast(getApplicationContext(), "服务端异常");
				}
			}

		}, Constance.PARKING_RESERVATION, params);
	}

	/**
	 * 判断车辆在指定停车场中是否已预约
	 */
	public void isChecked() {
		RequestParams params = new RequestParams();
		params.put("parkId", mParkId);
		params.put("carPlate", mCarPlate);

		HttpUtils.AsyncHttpGet(new RequestFinishListener() {

			// A server success means the plate has no booking at this park yet, and only then does
			// the payment sheet open.
			public void onsuccess(String result) {
				Log.d("debug", result);
				showDialog();
			}

			public void onFail(String result) {
				if(result != null){
					Log.d("debug", result);
					// Any failure that carries a message is taken as an existing booking. The
					// server's own text is only logged.
					Tools.shortToast(mActivity, "此车在停车场中已预约");
				}else{
					Log.d("debug", "请求失败");
				}
			}

		}, Constance.IS_CHECKED, params);
	}

	/**
	 * 显示支付方式弹出框
	 */
	private void showDialog() {
		// The sheet can be cancelled, but not by touching outside it. Each item charges 0.01.
		new ActionSheetDialog(this).builder().setCancelable(true)
				.setCanceledOnTouchOutside(false)
				.addSheetItem("微信支付", SheetItemColor.Blue, new OnSheetItemClickListener() {
					@Override
					public void onClick(int which) {
						// The first item records type 1 on the shared OrderModle before paying.
						// Unlike the other two, it passes no listener, so this class sends no
						// booking for it.
						OrderModle.getInstance().setType(1);
						WxPay.getInstance(YYTCActivity.this).Pay(0.01);
					}
				})
				.addSheetItem("余额支付", SheetItemColor.Blue, new OnSheetItemClickListener() {
					@Override
					public void onClick(int which) {
						// The booking is sent with flag 0 only after the balance payment succeeds;
						// onFail does nothing here.
						MyPay.getInstance().pay(0.01, YYTCActivity.this.getApplicationContext(),
								new RequestFinishListener() {

									@Override
									public void onsuccess(String result) {
										Tools.shortToast(YYTCActivity.this.getApplicationContext(), "支付成功");
										parkingReservation(0);
									}

									@Override
									public void onFail(String result) {
									}
								}
						);
					}
				})
				.addSheetItem("支付宝支付", SheetItemColor.Blue, new OnSheetItemClickListener() {
					@Override
					public void onClick(int which) {
						// This item passes the amount as the string "0.01" and books with flag 1
						// when payment succeeds.
						AliPay.getInstance(YYTCActivity.this).pay("0.01",
								new RequestFinishListener() {

									@Override
									public void onsuccess(String result) {
										Tools.shortToast(YYTCActivity.this.getApplicationContext(), "支付成功");
										parkingReservation(1);
									}

									@Override
									public void onFail(String result) {
									}
								}
						);
					}
				}).show();
	}

	/**
	 * Asks for a single car (page 1, size 1) and uses the first entry to prefill the plate.
	 */
	public void getCarList() {
		RequestParams params = new RequestParams();
		params.put("memberId", Tools.getString(this.getApplicationContext(), "id"));
		params.put("pageNo", 1);
		params.put("pageSize", 1);
		HttpUtils.AsyncHttpGet(new RequestFinishListener() {
			public void onsuccess(String result) {
				MyCarModel model = JsonUtils.shareJsonUtils()
						.parseJson2Obj(result, MyCarModel.class);
				// With no cars, mCarPlate stays null and wdcl_txt keeps its layout text.
				if (model.getData().size() > 0) {
					wdcl_txt.setText(model.getData().get(0).getCarPlate());
					mCarPlate = model.getData().get(0).getCarPlate();
				}
				mCustomProgressDialog.stopProgressDialog(mCustomProgressDialog);
			}

			public void onFail(String result) {
				mCustomProgressDialog.stopProgressDialog(mCustomProgressDialog);
				if (result != null) {
					Tools.shortToast(getApplicationContext(), result);
				} else {
					Tools.shortToast(getApplicationContext(), "服务端异常");
				}
			}
		}, Constance.MY_CAR, params);

	}

	@Override
	public void onClick(View view) {
		Intent intent = null;
		switch (view.getId()) {
		case R.id.go_back_img:
			finish();
			break;
		case R.id.go_back_txt:
			finish();
			break;
		case R.id.tjcl_btn:
			// start_time holds the displayed plate, and a blank or whitespace-only value stops
			// submission before any request is sent.
			String start_time = wdcl_txt.getText().toString();
			if (start_time == null || start_time.trim().length() <= 0) {
				Toast.makeText(this, "预约车辆不能为空！", Toast.LENGTH_SHORT).show();
				return;
			} else {
				// Submission continues asynchronously: isChecked, then showDialog, then a payment,
				// then parkingReservation.
				isChecked();
			}
			break;
		case R.id.wdcl_txt:
			intent = new Intent();
			intent.setClass(this, ChooseCarActivity.class);
			intent.putExtra("flag", "yytc");
			// Both child screens use request code 1001, and onActivityResult tells them apart by
			// result code: 1002 for a car, 1003 for a coupon.
			startActivityForResult(intent, 1001);
			break;
		case R.id.wdcl_selectstall:
			intent = new Intent();
			intent.setClass(this, MyCouponActivity.class);
			intent.putExtra("requestCode", 1001);
			startActivityForResult(intent, 1001);
			break;
		default:
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Any other result code, including a cancel, leaves the plate and the coupon unchanged.
		if (requestCode == 1001 && resultCode == 1002) {
			mCarPlate = data.getStringExtra("carplate");
			wdcl_txt.setText(data.getStringExtra("carplate"));
		} else if (requestCode == 1001 && resultCode == 1003) {
			mCouponId = data.getStringExtra("couponId");
			mCouponMoney = data.getDoubleExtra("couponMoney", 0.00);
			// The double is concatenated in its default string form. For example, couponMoney 5.0
			// gives the label "5.0元优惠券".
			String vlaue = data.getDoubleExtra("couponMoney", 0.00) + "元优惠券";
			wdcl_selectstall.setText(vlaue);
		}
	}

}
