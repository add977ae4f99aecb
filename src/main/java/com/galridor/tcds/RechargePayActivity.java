/*
 * Drives a recharge screen where the user picks one of six amounts and either WeChat Pay or
 * Alipay, then asks the server to create the order. Amount taps go through BtnSelected, which
 * updates rechargeMoney and the shown amount; method taps go through onClick, which sets
 * rechargeType. recharge() sends both values and then branches on rechargeType. For Alipay it
 * stores the returned order string in payInfo and runs payRunnable on a worker thread, which posts
 * the result to mHandler. For WeChat it builds mWxApi from the returned app id and hands a PayReq
 * to WXPay.
 */
package com.galridor.tcds;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.alipay.sdk.app.PayTask;
import com.loopj.android.http.RequestParams;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.galridor.alipay.PayResult;
import com.galridor.listener.RequestFinishListener;
import com.galridor.utils.ActivityTaskManager;
import com.galridor.utils.Constance;
import com.galridor.utils.HttpUtils;
import com.galridor.utils.Tools;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 充值界面
 */

public class RechargePayActivity extends AppCompatActivity implements View.OnClickListener {
    /**
     * The two method buttons are checked and unchecked by hand in onClick, so exactly one stays
     * checked after any method tap.
     */
    private RadioButton rb_weixin;
    private RadioButton rb_zhifubao;
    RadioGroup grp1;
    RadioGroup grp2;
    RadioButton btn1;
    RadioButton btn2;
    RadioButton btn3;
    RadioButton btn4;
    RadioButton btn5;
    RadioButton btn6;
    /**
     * Digit text of the chosen amount; it stays 50 until an amount button is tapped.
     */
    String rechargeMoney = "50";
    /**
     * Order matters: BtnSelected reads the button for id i at index i - 1, so the six adds in
     * initView must follow btn1 to btn6.
     */
    ArrayList<RadioButton> moneyButtons = new ArrayList<RadioButton>();
    /**
     * Starts at the WeChat value, so a recharge sent before any method tap takes the WeChat
     * branch.
     */
    int rechargeType = 2;
    /**
     * Each listener carries the id "1" to "6" that maps it to its group and to its slot in
     * moneyButtons.
     */
    BtnSelected btnListener1 = new BtnSelected("1");
    BtnSelected btnListener2 = new BtnSelected("2");
    BtnSelected btnListener3 = new BtnSelected("3");
    BtnSelected btnListener4 = new BtnSelected("4");
    BtnSelected btnListener5 = new BtnSelected("5");
    BtnSelected btnListener6 = new BtnSelected("6");
    private TextView tv_money;
    /**
     * Written by the HTTP success callback just before payThread starts, and read by payRunnable
     * on that thread.
     */
    String payInfo;//服务端返回的支付宝支付参数

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_recharge_pay);
        ActivityTaskManager.getInstance().putActivity(this);
        findViewById(R.id.go_back_img).setOnClickListener(this);
        initView();
    }

    /**
     * Both the whole method rows and their radio buttons get the activity as click listener, so a
     * tap on either selects the method.
     */
    private void initView() {
        findViewById(R.id.ll_weixin).setOnClickListener(this);
        findViewById(R.id.ll_zhifubao).setOnClickListener(this);
        findViewById(R.id.tv_recharge).setOnClickListener(this);
        tv_money = (TextView) findViewById(R.id.tv_money);
        btn1 = (RadioButton) findViewById(R.id.rb_1);
        moneyButtons.add(btn1);
        btn2 = (RadioButton) findViewById(R.id.rb_2);
        moneyButtons.add(btn2);
        btn3 = (RadioButton) findViewById(R.id.rb_3);
        moneyButtons.add(btn3);
        btn4 = (RadioButton) findViewById(R.id.rb_4);
        moneyButtons.add(btn4);
        btn5 = (RadioButton) findViewById(R.id.rb_5);
        moneyButtons.add(btn5);
        btn6 = (RadioButton) findViewById(R.id.rb_6);
        moneyButtons.add(btn6);
        grp1 = (RadioGroup) findViewById(R.id.rg_1);
        grp2 = (RadioGroup) findViewById(R.id.rg_2);

        rb_weixin = (RadioButton) findViewById(R.id.rb_weixin);
        rb_weixin.setOnClickListener(this);

        rb_zhifubao = (RadioButton) findViewById(R.id.rb_zhifubao);
        rb_zhifubao.setOnClickListener(this);

        btn1.setOnClickListener(btnListener1);
        btn2.setOnClickListener(btnListener2);
        btn3.setOnClickListener(btnListener3);
        btn4.setOnClickListener(btnListener4);
        btn5.setOnClickListener(btnListener5);
        btn6.setOnClickListener(btnListener6);
    }

    /**
     * Makes the six amount buttons, split over two RadioGroups, act as one choice and copies the
     * tapped amount into rechargeMoney and tv_money.
     */
    public class BtnSelected implements View.OnClickListener {
        public final String bntID;

        public BtnSelected(String id) {
            bntID = id;
        }

        @Override
        public void onClick(View view) {
            // A RadioGroup only unchecks its own children, so tapping in one group must clear the
            // other. Without this, two amounts would look selected at once.
            if (bntID.equals("1") || bntID.equals("2") || bntID.equals("3")) {
                grp2.clearCheck();
            } else if (bntID.equals("4") || bntID.equals("5") || bntID.equals("6")) {
                grp1.clearCheck();
            }
            // For id "4" the match is at i = 4, so the label of moneyButtons.get(3), btn4, becomes
            // the amount.
            for (int i = 1; i <= 6; i++) {
                if (bntID.equals("" + i)) {
                    // recharge later passes this text to Integer.parseInt, so the filtered label
                    // must reduce to a plain integer.
                    rechargeMoney = Tools.filterNumber(moneyButtons.get(i - 1).getText().toString());
                    tv_money.setText(rechargeMoney);

                }
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.go_back_img:
                finish();
                break;
            case R.id.ll_weixin:
            case R.id.rb_weixin:
                rb_weixin.setChecked(true);
                rb_zhifubao.setChecked(false);
                rechargeType = 2;//微信支付为2
                break;
            case R.id.ll_zhifubao:
            case R.id.rb_zhifubao:
                rb_weixin.setChecked(false);
                rb_zhifubao.setChecked(true);
                rechargeType = 1;//支付宝为1
                break;
            case R.id.tv_recharge:
                recharge();
                break;


        }
    }

    /**
     * Sends userNum and token from local storage with the fee and payType. The response is handled
     * by the branch for whatever rechargeType holds when it arrives.
     */
    private void recharge() {
        RequestParams params = new RequestParams();
        params.put("userNum", Tools.getString(this, "userNum"));
        params.put("token", Tools.getString(this, "token"));
        // The fee is the amount times 100, so "50" is sent as 5000. Non-digit text makes parseInt
        // throw before any request is made.
        params.put("fee", Integer.parseInt(rechargeMoney) * 100);
        params.put("payType", rechargeType);
        HttpUtils.AsyncHttpGet(new RequestFinishListener() {
            @Override
            public void onsuccess(String json) {
                Log.d("msg", "onsuccess: " + json);
                if (rechargeType == 1) {
                    try {
                        JSONObject obj = new JSONObject(json);
                        // For Alipay, data is a plain order string that goes straight to PayTask;
                        // for WeChat it is an object with the request fields.
                        payInfo = obj.getString("data");
                        // PayTask.pay blocks until the Alipay flow ends, so it runs off the UI
                        // thread.
                        Thread payThread = new Thread(payRunnable);
                        payThread.start();//启动支付宝充值线程
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else if (rechargeType == 2) {//微信充值
                    try {
                        JSONObject data = new JSONObject(json).getJSONObject("data");
                        // The API object is rebuilt and registered with the server's app id on
                        // each WeChat response, before WXPay reads it.
                        mWxApi = WXAPIFactory.createWXAPI(RechargePayActivity.this, data.getString("appid"), true);
                        mWxApi.registerApp(data.getString("appid"));
                        WXPay(data);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                }

            }

            @Override
            public void onFail(String json) {
                // A null body means no server reply, which is shown as a network error.
                if (json != null) {
                    try {
                        JSONObject obj = new JSONObject(json);
                        switch (obj.getInt("ret")) {
                            case 1:
                                Tools.shortToast(RechargePayActivity.this, "失败，充值金额有误");
                                break;
                            case 2:
                                Tools.shortToast(RechargePayActivity.this, "失败，支付类型有误");
                                break;
                            case 100:
                            case 101:
                            case 102:
                                // Codes 100 to 102 all show the same expired login dialog instead
                                // of a toast.
                                Tools.showDialog(RechargePayActivity.this,"登录信息已过期，请重新登录");
                                break;
                            case 500:
                                Tools.shortToast(RechargePayActivity.this, "失败，系统错误");
                                break;
                            default:
                                // Unlisted codes show the server's msg followed by the ret code.
                                Tools.shortToast(RechargePayActivity.this, "失败，" + obj.getString("msg") + obj.getInt("ret"));
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else {
                    Tools.shortToast(RechargePayActivity.this, "网络异常");
                }
            }

        }, Constance.RECHARGPAY, params);
    }

    IWXAPI mWxApi;

    /**
     * Copies the seven signed fields from the server object into a PayReq and hands it to the
     * WeChat app. It does nothing if mWxApi was never created.
     */
    private void WXPay(JSONObject jsonObject) {
        if (mWxApi != null) {
            PayReq req=new PayReq();
            try {
            req.appId = jsonObject.getString("appid");
            req.partnerId = jsonObject.getString("partnerid");
            req.prepayId = jsonObject.getString("prepayid");
            req.nonceStr = jsonObject.getString("noncestr");
            req.timeStamp = jsonObject.getString("timestamp");
            req.packageValue = jsonObject.getString("package");
            req.sign =jsonObject.getString("sign");
                       } catch (JSONException e) {
                e.printStackTrace();
            }
            Log.d("msg", "发起微信支付申请");
            mWxApi.sendReq(req);
        }
    }

    /**
     * Runs on payThread: it waits for the Alipay result string and passes it to mHandler, so the
     * toasts are shown on the thread that built the handler.
     */
    Runnable payRunnable = new Runnable() {

        @Override
        public void run() {
            PayTask alipay = new PayTask(RechargePayActivity.this);
            String result = alipay.pay(payInfo, true);
            Message msg = new Message();
            msg.what = SDK_PAY_FLAG;
            msg.obj = result;
            mHandler.sendMessage(msg);
        }
    };
    private static final int SDK_PAY_FLAG = 1;

    private Handler mHandler = new Handler() {
        @SuppressWarnings("unused")
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case SDK_PAY_FLAG: {
                    // PayResult splits the raw Alipay result string into a status code and a
                    // result text.
                    PayResult payResult = new PayResult((String) msg.obj);
                    // 支付宝返回此次支付结果及加签，建议对支付宝签名信息拿签约时支付宝提供的公钥做验签
                    String resultInfo = payResult.getResult();// 同步返回需要验证的信息

                    String resultStatus = payResult.getResultStatus();
                    // 判断resultStatus 为“9000”则代表支付成功，具体状态码代表含义可参考接口文档
                    if (TextUtils.equals(resultStatus, "9000")) {
                        Toast.makeText(RechargePayActivity.this, "支付成功", Toast.LENGTH_SHORT).show();
                    } else if (TextUtils.equals(resultStatus, "8000")) {
                        Toast.makeText(RechargePayActivity.this, "支付结果确认中", Toast.LENGTH_SHORT).show();
                    } else {
                        // 判断resultStatus 为非“9000”则代表可能支付失败
                        // “8000”代表支付结果因为支付渠道原因或者系统原因还在等待支付结果确认，最终交易是否成功以服务端异步通知为准（小概率状态）
                        Toast.makeText(RechargePayActivity.this, "支付失败", Toast.LENGTH_SHORT).show();

                    }
                    break;
                }
                default:
                    break;
            }
        }

        ;
    };
}
