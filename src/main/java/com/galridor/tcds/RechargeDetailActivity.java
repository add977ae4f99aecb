/*
 * Lets the user pick one of four preset amounts and a payment channel, then starts a payment
 * through AliPay or WxPay. Tapping an amount parses the number from that view's text into
 * mPayMoney and highlights it. Tapping a channel row sets mPayTepy. The recharge button branches
 * on mPayTepy. Only the AliPay branch calls rechargeMoney, on success, which reports the order to
 * the server; on status 200 it stores the returned balance, returns result code 1002 and closes
 * the screen.
 */
package com.galridor.tcds;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.loopj.android.http.RequestParams;
import com.galridor.listener.RequestFinishListener;
import com.galridor.pay.AliPay;
import com.galridor.pay.OrderModle;
import com.galridor.pay.WxPay;
import com.galridor.utils.ActivityTaskManager;
import com.galridor.utils.Constance;
import com.galridor.utils.HttpUtils;
import com.galridor.utils.Tools;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 充值界面
 */
public class RechargeDetailActivity extends BaseActivity implements
		View.OnClickListener {
	/**
	 * Set to the newest instance in onCreate.
	 */
	public static RechargeDetailActivity mActivity=null;
	/**
	 * Ordered as price, price1, price2, price3, so the indexes 0 to 3 that onClick passes to setBg
	 * line up with these views.
	 */
	private List<TextView> mTextViews = new ArrayList<TextView>();
	/**
	 * Stays 0.01 until an amount view is tapped; it is the amount sent both to the payment and to
	 * the recharge request.
	 */
	private double mPayMoney=0.01;//充值金额
	private TextView tv_money1,tv_money2,tv_money3,tv_money4;
	private ImageView iv_wechart,iv_alipay;
	/**
	 * -1 means no channel has been chosen yet, and the recharge button then only shows a toast.
	 */
	private int mPayTepy=-1;//0代表支付宝，1代表微信
	private LinearLayout ll_wechart,ll_alipay;
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_recharge_detail);
		ActivityTaskManager.getInstance().putActivity(this);
		mActivity=this;
		initView();
	}

	private void initView() {
		tv_money1=(TextView) findViewById(R.id.price);
		tv_money2=(TextView) findViewById(R.id.price1);
		tv_money3=(TextView) findViewById(R.id.price2);
		tv_money4=(TextView) findViewById(R.id.price3);
		iv_wechart=(ImageView) findViewById(R.id.iv_wechart);
		iv_alipay=(ImageView) findViewById(R.id.iv_alipay);
		mTextViews.add(tv_money1);
		mTextViews.add(tv_money2);
		mTextViews.add(tv_money3);
		mTextViews.add(tv_money4);
		ll_wechart=(LinearLayout) findViewById(R.id.ll_wechart);
		ll_alipay=(LinearLayout) findViewById(R.id.ll_alipay);
		setOnclick();
	}

	private void setOnclick() {
		// Every amount view reuses this activity's onClick, which tells them apart by view id.
		for (int i = 0; i < mTextViews.size(); i++) {
			mTextViews.get(i).setOnClickListener(this);
		}
		ll_alipay.setOnClickListener(this);
		ll_wechart.setOnClickListener(this);
		findViewById(R.id.go_back_img).setOnClickListener(this);
		findViewById(R.id.go_back_txt).setOnClickListener(this);
		findViewById(R.id.btn_recharge).setOnClickListener(this);
	}
	@SuppressLint("NewApi")
	private void setBg(int i) {
		// The tapped view's text goes through Tools.filterNumber before parsing; text that still
		// is not a number makes Double.parseDouble throw NumberFormatException.
		mPayMoney = Double.parseDouble(Tools.filterNumber(mTextViews.get(i).getText().toString()));
		// Only the tapped index gets the selected background and every other view is reset, so
		// exactly one amount looks chosen.
		for (int j = 0; j < mTextViews.size(); j++) {
			if (i== j) {
				mTextViews.get(j).setBackground(
						getResources().getDrawable(
								R.drawable.bg_recharge_selected));
			}else
				mTextViews.get(j).setBackground(
						getResources().getDrawable(
								R.drawable.bg_recharge_noselect));
		}
	}

	/**
	 * 充值
	 */
	public void rechargeMoney() {
		// Tells the server the member id, an order id from AliPay, the amount and the channel
		// type.
		RequestParams params = new RequestParams();
		params.put("memberId", Tools.getString(getApplicationContext(), "id"));
		params.put("orderId", AliPay.getOutTradeNo());
		params.put("orderMoney", Double.valueOf(mPayMoney));
		params.put("type", mPayTepy);
		HttpUtils.AsyncHttpGet(new RequestFinishListener() {
			@Override
			public void onsuccess(String json) {
				Log.d("pay", json);
				JSONObject jsonObject;
				try {
					jsonObject = new JSONObject(json);
					// On status 200 the new balance in "data" is saved locally as a string, and
					// the caller receives result code 1002.
					if (jsonObject.getInt("status") == 200) {
						Tools.saveString(getApplicationContext(), "balance",
								String.valueOf(jsonObject.getDouble("data")));
						setResult(1002);
						finish();
					} else {
						// Any other status sends the same recharge request again.
						rechargeMoney();
					}
				} catch (JSONException e) {
					// A malformed reply is only printed, and the screen stays open.
					e.printStackTrace();
				}
					
			}

			@Override
			public void onFail(String json) {
				Log.d("pay", "充值失败");
			}
		}, Constance.RECHERGE_MONEY, params);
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
		case R.id.price:
			setBg(0);
			break;
		case R.id.btn_recharge:
			if (mPayTepy==0) {
				// The amount is passed as a string, so 0.01 becomes "0.01"; a failed payment is
				// ignored.
				AliPay.getInstance(RechargeDetailActivity.this).pay(mPayMoney+"", new RequestFinishListener(){
					@Override
					public void onsuccess(String json) {
						rechargeMoney();
					}
					@Override
					public void onFail(String json) {
					}
				});
			}else if (mPayTepy==1) {
				// Marks the shared order model with type 3 before paying; this branch does not
				// call rechargeMoney itself.
				OrderModle.getInstance().setType(3);
				WxPay.getInstance(RechargeDetailActivity.this).Pay(mPayMoney);
			}else Tools.shortToast(getApplicationContext(), "请选择充值方式");
			break;
		case R.id.price1:
			setBg(1);
			break;
		case R.id.price2:
			setBg(2);
			break;
		case R.id.price3:
			setBg(3);
			break;
		case R.id.ll_wechart:
			// Both icons are updated so that only one channel looks selected.
			iv_wechart.setImageDrawable(getResources().getDrawable(R.drawable.btn_payway_selected));
			iv_alipay.setImageDrawable(getResources().getDrawable(R.drawable.btn_payway_noselect));
			mPayTepy=1;
			break;
		case R.id.ll_alipay:
			iv_alipay.setImageDrawable(getResources().getDrawable(R.drawable.btn_payway_selected));
			iv_wechart.setImageDrawable(getResources().getDrawable(R.drawable.btn_payway_noselect));
			mPayTepy=0;
			break;

		default:
			break;
		}
	}
}
