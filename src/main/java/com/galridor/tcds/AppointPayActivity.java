/*
 * Shows a parking reservation order passed in as JSON and lets the user pay it from the wallet,
 * through Alipay or through WeChat. onCreate parses the intent's "json" extra into fields, and
 * initView fills the views and starts a five-minute countdown. onClick records the chosen payType;
 * on confirm, payMoney sends the order to the server. A successful response either ends the flow
 * (wallet) or hands the server's data to the Alipay PayTask on a worker thread, whose result comes
 * back through mHandler, or to the WeChat API through WXPay. onActivityResult can swap in a
 * different coupon, which changes couponFee and the amount shown.
 */
package com.galridor.tcds;

import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import com.alipay.sdk.app.PayTask;
import com.loopj.android.http.RequestParams;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.galridor.alipay.PayResult;
import com.galridor.listener.RequestFinishListener;
import com.galridor.ui.AlertDialogMsg;
import com.galridor.utils.ActivityTaskManager;
import com.galridor.utils.Constance;
import com.galridor.utils.HttpUtils;
import com.galridor.utils.Tools;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 
 * 预约支付界面
 */
public class AppointPayActivity extends AppCompatActivity implements View.OnClickListener{
	private String payFlag,couponNum,parkName,parkNum,berthId,garageName,garageNum,license,orderSn,
	createTime,space,willArriveTime,yuliutime, useElec;
	/**
	 * payType is set in onClick to 0 for wallet, 1 for Alipay and 2 for WeChat, and starts as
	 * wallet; couponFee uses the same units as fee and stays 0 when no coupon is chosen.
	 */
	private int payType = 0,couponFee=0;
	private RadioButton rb_qianbao,rb_weixin,rb_zhifubao;
	private TextView tv_carno,tv_parkname,tv_garagename,tv_appointtime,tv_elec,tv_stallno,tv_countdown;
	private Button btn_ok;
	private TimeCount time;
	private JSONObject obj;
	/**
	 * Order fee in hundredths of the displayed amount: fee 2000 with couponFee 300 is shown as
	 * ￥17.0.
	 */
	private int fee =0;
	AlertDialogMsg adm;
	
	private static final int SDK_PAY_FLAG = 1;
	IWXAPI mWxApi ;
	String payInfo;
	/**
	 * Started on a new thread by payMoney, so the pay call runs off the main thread; the raw
	 * result string is wrapped in a Message with SDK_PAY_FLAG and handed to mHandler, which shows
	 * the toasts.
	 */
	Runnable payRunnable = new Runnable() {
		
		@Override
		public void run() {
			// 构造PayTask 对象
			PayTask alipay = new PayTask(AppointPayActivity.this);
			// 调用支付接口
			String result = alipay.pay(payInfo,true);

			Message msg = new Message();
			msg.what = SDK_PAY_FLAG;
			msg.obj = result;
			mHandler.sendMessage(msg);
		}
	};
	/**
	 * Created on the main thread, so its messages are handled there; PayResult splits the result
	 * string, and only resultStatus picks the toast: "9000" success, "8000" pending, anything
	 * else, including null, failure.
	 */
	private Handler mHandler = new Handler() {
		@SuppressWarnings("unused")
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case SDK_PAY_FLAG: {
				PayResult payResult = new PayResult((String) msg.obj);
				// 支付宝返回此次支付结果及加签，建议对支付宝签名信息拿签约时支付宝提供的公钥做验签
				String resultInfo = payResult.getResult();
				// 同步返回码
				String resultStatus = payResult.getResultStatus();

				if (TextUtils.equals(resultStatus, "9000")) {
//					支付成功
					Toast.makeText(AppointPayActivity.this, "支付成功", Toast.LENGTH_SHORT).show();
				} else if (TextUtils.equals(resultStatus, "8000")) {
					//(支付结果确认中)
					Toast.makeText(AppointPayActivity.this, "支付结果确认中", Toast.LENGTH_SHORT).show();
				}else {
//					支付失败
					Toast.makeText(AppointPayActivity.this, "支付失败", Toast.LENGTH_SHORT).show();
				}
				break;
			}
			
			default:
				break;
			}
		};
	};
	
	
	
	
	
	
	
	
	
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_appoint_pay);
		ActivityTaskManager.getInstance().putActivity(this);
		/*** 初始化控件 ***/
		findViewById(R.id.go_back_img).setOnClickListener(this);
		
		// Shown as-is in tv_appointtime by initView.
		yuliutime = getIntent().getStringExtra("yuliutime");
		// 预约时选择的优惠券
		couponNum = getIntent().getStringExtra("couponNum");
		// "money" is only parsed when a coupon number came with the intent, so without one
		// couponFee stays 0; when present it must be an integer string or parseInt throws.
		if (!TextUtils.isEmpty(couponNum)) {
			couponFee = Integer.parseInt(getIntent().getStringExtra("money"));
		}

		// Keys are read in order, so a missing key stops parsing there and leaves the later fields
		// null or 0; initView runs either way.
		try {
			obj = new JSONObject(getIntent().getStringExtra("json"));
			JSONObject data = obj.getJSONObject("data");
			orderSn =data.getString("orderSn");
			berthId =data.getString("berthId");
			createTime =data.getString("createTime");
			fee =data.getInt("fee");
			garageName =data.getString("garageName");
			garageNum =data.getString("garageNum");
			license =data.getString("license");
			parkName =data.getString("parkName");
			parkNum =data.getString("parkNum");
			payFlag =data.getString("payFlag");
			space =data.getString("space");
			willArriveTime =data.getString("willArriveTime");
			useElec = data.getString("useElec");
			
			
		} catch (JSONException e) {
			e.printStackTrace();
		}
		initView();
		
	}
	private void initView() {
		findViewById(R.id.ll_qianbao).setOnClickListener(this);
		findViewById(R.id.ll_weixin).setOnClickListener(this);
		findViewById(R.id.ll_zhifubao).setOnClickListener(this);
		findViewById(R.id.ll_coupon).setOnClickListener(this);
		
		btn_ok = (Button) findViewById(R.id.btn_ok);
		btn_ok.setOnClickListener(this);
		// Label is (fee - couponFee) / 100.0, e.g. 2000 - 300 gives "确认支付 ￥17.0"; onActivityResult
		// rebuilds it the same way.
		btn_ok.setText("确认支付 "+"￥"+(fee-couponFee)/100.0);
		
		tv_carno = (TextView) findViewById(R.id.tv_carno);
		tv_appointtime = (TextView) findViewById(R.id.tv_appointtime);
		tv_parkname = (TextView) findViewById(R.id.tv_parkname);
		tv_garagename = (TextView) findViewById(R.id.tv_garagename);
		tv_elec = (TextView) findViewById(R.id.tv_elec);
		tv_stallno = (TextView) findViewById(R.id.tv_stallno);
		tv_countdown = (TextView) findViewById(R.id.tv_countdown);
		
		rb_qianbao = (RadioButton) findViewById(R.id.rb_qianbao);
		rb_qianbao.setOnClickListener(this);
		rb_weixin = (RadioButton) findViewById(R.id.rb_weixin);
		rb_weixin.setOnClickListener(this);
		rb_zhifubao = (RadioButton) findViewById(R.id.rb_zhifubao);
		rb_zhifubao.setOnClickListener(this);
		
		
		tv_carno.setText(license);
		tv_parkname.setText(parkName);
		tv_garagename.setText(garageName);
		tv_appointtime.setText(yuliutime);
		tv_stallno.setText(space);
//		倒计时5分钟
		time = new TimeCount(300000,1000,tv_countdown);
		time.start();
	}
	@Override
	public void onClick(View v) {
		// Each payment row and its radio button share one case, so tapping either selects it;
		// every case unchecks the other two so exactly one method is checked when it runs.
		switch (v.getId()) {
		case R.id.go_back_img:		//返回
			finish();
			break;
		case R.id.ll_qianbao:
		case R.id.rb_qianbao:		//钱包支付
			rb_qianbao.setChecked(true);
			rb_weixin.setChecked(false);
			rb_zhifubao.setChecked(false);
			payType = 0;
			break;
		case R.id.ll_weixin:
		case R.id.rb_weixin:		//微信支付
			rb_qianbao.setChecked(false);
			rb_weixin.setChecked(true);
			rb_zhifubao.setChecked(false);	
			payType = 2;
			break;
		case R.id.ll_zhifubao:
		case R.id.rb_zhifubao:		//支付宝支付
			rb_qianbao.setChecked(false);
			rb_weixin.setChecked(false);
			rb_zhifubao.setChecked(true);
			payType = 1;
			break;
		case R.id.ll_coupon:		//选择优惠券
			Intent intent = new Intent(this, ChooseCouponActivity.class);
			startActivityForResult(intent, 1001);
			break;		
		// The waiting dialog is kept in adm, so payMoney's callbacks can dismiss it or reuse it
		// for an error message.
		case R.id.btn_ok:			//确定支付
			adm = new AlertDialogMsg(this);
			adm.builder().setImage(getResources().getDrawable(R.drawable.img_wait)).setMsg("支付中，请稍等...").show();
			payMoney();
			break;
		}
	}
	/**
	 * Sends user credentials, order number, fee and payMode = payType; coupon fields are added
	 * only when couponNum is non-empty.
	 */
	private void payMoney() {
		RequestParams params = new RequestParams();
		params.put("userNum", Tools.getString(this, "userNum"));
		params.put("token", Tools.getString(this, "token"));
		params.put("orderNum", orderSn);
		params.put("fee", fee);
		params.put("payFee", fee);
		params.put("payMode", payType);
		if(!TextUtils.isEmpty(couponNum)){
			params.put("couponFee", couponFee);
			params.put("couponNum",couponNum);
		}
		// Put after the coupon fields; with no coupon couponFee is 0, so this equals fee,
		// otherwise e.g. 2000 - 300 = 1700.
		params.put("payFee", fee-couponFee);
		HttpUtils.AsyncHttpGet(new RequestFinishListener() {
			@Override
			public void onsuccess(String json) {
				adm.setDismiss();
				// Wallet payment is settled on the server, so this goes straight to
				// CurrentAppotionActivity, closes every tracked activity except MainActivity, and
				// finishes this one.
				if(payType == 0){
					Tools.shortToast(AppointPayActivity.this, "预约成功");
					Intent intent = new Intent(AppointPayActivity.this,CurrentAppotionActivity.class);
					startActivity(intent);
					ActivityTaskManager.getInstance().closeAllActivityExceptOne("MainActivity");
					finish();
				}else if (payType == 1) {
					try {
						JSONObject obj = new JSONObject(json);
						payInfo = obj.getString("data");
						Thread payThread = new Thread(payRunnable);
						payThread.start();
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}else if (payType == 2) {
					try {
						JSONObject obj = new JSONObject(json);
						JSONObject data = obj.getJSONObject("data");
						mWxApi = WXAPIFactory.createWXAPI(AppointPayActivity.this, data.getString("appid"), true);
						mWxApi.registerApp(data.getString("appid"));
						WXPay(data);
					} catch (JSONException e) {
						e.printStackTrace();
					}

				}
			}

			@Override
			public void onFail(String json) {
				// A null body is treated as a network error. Otherwise "ret" picks the reaction: 1
				// to 7 reuse the open dialog with a new image and message, 100 to 102 close it and
				// ask for a new login, and 500 and any other code close it and toast, the default
				// adding the server's msg and code.
				if (json !=null) {
					 adm.setImage(getResources().getDrawable(R.drawable.img_yuebuzu));
					try {
						JSONObject obj = new JSONObject(json);
						switch (obj.getInt("ret")) {
						case 1:
							adm.setMsg("预约失败，订单不存在").show(); break;
						case 2:
							adm.setMsg("预约失败，总费用不对").show(); break;
						case 3:
							adm.setMsg("预约失败，需要支付的费用不对").show(); break;
						case 4:
							adm.setMsg("预约失败，支付方式不对").show(); break;
						case 5:
							adm.setMsg("预约失败，优惠券不存在").show(); break;
						case 6:
							adm.setMsg("预约失败，从优惠券中支付的金额不对").show(); break;
						case 7:
							adm.setMsg("预约失败，帐户余额不足").show(); break;
						case 100:
						case 101:
						case 102:
							adm.setDismiss();
							Tools.showDialog(AppointPayActivity.this, "登录信息已过期，请重新登录");
							break;
						case 500:
							adm.setDismiss();
							Tools.shortToast(AppointPayActivity.this, "失败，系统错误"); 
							break;
						default:
							adm.setDismiss();
							Tools.shortToast(AppointPayActivity.this, "失败，"+obj.getString("msg")+obj.getInt("ret")); break;
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}else {
					adm.setDismiss();
					Tools.shortToast(AppointPayActivity.this, "网络异常");
				}
			}
		}, Constance.PAYORDERFEE, params);
	}
	/**
	 * Shows the remaining time in the given TextView on every tick and "00:00" when finished.
	 */
	class TimeCount extends CountDownTimer {
		private TextView code_btn;

		public TimeCount(long millisInFuture, long countDownInterval,
				TextView code) {
			super(millisInFuture, countDownInterval); // 参数依次为总时长,和计时的时间间隔
			if (code != null) {
				this.code_btn = code;
			}
		}

		public void onFinish() {
			code_btn.setText("00:00");// 倒计时完成时被调用
		}

		@Override
		public void onTick(long millisUntilFinished) {
			// The cast binds before the division, so millis is truncated to int and then divided:
			// 299000 becomes 299 seconds for Tools.secToTime.
			code_btn.setText("" + Tools.secToTime((int) millisUntilFinished / 1000));
		}
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Returning from the coupon screen without a result gives null data, so there are no
		// extras to read.
		Bundle date = data == null ? null : data.getExtras();
		// 未返回数据（如直接返回）时不处理
		if (date == null) {
			return;
		}
				// Only a result for request 1001 with result code 1003 and both values non-empty
				// replaces the coupon; then couponFee is parsed and the button amount is
				// recomputed.
				if (requestCode == 1001 && resultCode == 1003
						&& !TextUtils.isEmpty(date.getString("couponNum")) && !TextUtils.isEmpty(date.getString("money"))) {
					couponNum = date.getString("couponNum");
					couponFee = Integer.parseInt(date.getString("money"));
					btn_ok.setText("确认支付 "+"￥"+(fee-couponFee)/100.0);
				}
	}
	
	/**
	 * Copies the server's signed fields into a PayReq and sends it through mWxApi; nothing happens
	 * if mWxApi was not created.
	 */
	private void WXPay(JSONObject  jsonObject){
		if (mWxApi != null) {
			PayReq req = new PayReq();
			try {
				req.appId = jsonObject.getString("appid");
				req.partnerId = jsonObject.getString("partnerid");
				req.prepayId = jsonObject.getString("prepayid");
				req.nonceStr = jsonObject.getString("noncestr");
				req.timeStamp = jsonObject.getString("timestamp");
				req.packageValue = jsonObject.getString("package");
				req.sign = jsonObject.getString("sign");
			} catch (JSONException e) {
				e.printStackTrace();
			}
			Log.d("msg", "发起微信支付申请");
			mWxApi.sendReq(req);
			// 在支付之前，如果应用没有注册到微信，应该先调用IWXMsg.registerApp将应用注册到微信

		}
	}
}
