/*
 * Shows the payment screen for signing or renewing a parking berth rental, built from an order
 * JSON passed in the launching intent. onCreate parses the order fields, initView puts them on
 * screen, and onClick records the chosen payment method in payType. Picking a coupon opens
 * ChooseCouponActivity, and onActivityResult stores couponNum and couponFee, which payReseredFee
 * subtracts from fee before sending the request. When the server accepts, payType 0 finishes at
 * once, 1 runs the Alipay SDK on a worker thread whose result comes back through mHandler, and 2
 * passes a signed request to the WeChat API through WXPay.
 */
package com.galridor.tcds;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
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

public class RentPayActivity extends AppCompatActivity implements View.OnClickListener{

    /**
     * Holds the whole parsed intent JSON; only its "data" object is read from it.
     */
    private JSONObject obj;
    private int signType;
    /**
     * Amount in hundredths of the displayed unit: every display divides it by 100.0, and the
     * server is sent the raw integer.
     */
    private int fee;
    private int space;
    AlertDialogMsg adm;
    private String orderSn;
    private String berthId;
    private String garageName;
    private String license;
    private String parkName;
    private TextView tv_coupon,tv_rentfee,tv_renttype,tv_parkname,tv_rentfeecount,tv_couponcount,tv_license,tv_payfee;
    private RadioButton rb_qianbao,rb_zhifubao,rb_weixin;
    private LinearLayout ll_coupon,tv_paytype;
    private Button btn_ok;

    /**
     * Also sent to the server as the payType parameter, and onsuccess branches on it; it starts at
     * 0 until a method row or radio button is tapped.
     */
    private int payType=0;// 0 余额支付   1 支付宝   2 微信
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_rent_pay);
        ActivityTaskManager.getInstance().putActivity(this);
        findViewById(R.id.go_back_img).setOnClickListener(this);
        try {
            // A missing key throws partway through, so fields read before it keep their values,
            // later ones stay 0 or null, and initView still runs.
            obj=new JSONObject(getIntent().getStringExtra("json"));
            JSONObject d1=obj.getJSONObject("data");
            orderSn=d1.getString("orderSn");
            berthId=d1.getString("berthId");
            fee=d1.getInt("fee");
            garageName=d1.getString("garageName");
            license=d1.getString("license");
            parkName=d1.getString("parkName");
            space=d1.getInt("space");
            signType=d1.getInt("signType");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Must follow parsing because initView formats the parsed fields into the views.
        initView();
    }

    private void initView() {
        findViewById(R.id.ll_qianbao).setOnClickListener(this);
        findViewById(R.id.ll_weixin).setOnClickListener(this);
        findViewById(R.id.ll_zhifubao).setOnClickListener(this);

        findViewById(R.id.ll_coupon).setOnClickListener(this);

        tv_renttype=(TextView)findViewById(R.id.tv_renttype);
        tv_parkname=(TextView)findViewById(R.id.tv_parkname);
        tv_rentfee=(TextView)findViewById(R.id.tv_rentfee);
        tv_coupon=(TextView)findViewById(R.id.tv_coupon);
        tv_rentfeecount=(TextView)findViewById(R.id.tv_rentfeecount);
        tv_couponcount=(TextView)findViewById(R.id.tv_couponcount);
        tv_license=(TextView)findViewById(R.id.tv_license);
        tv_payfee=(TextView)findViewById(R.id.tv_payfee);
        btn_ok=(Button)findViewById(R.id.btn_ok);
        btn_ok.setOnClickListener(this);

        rb_qianbao=(RadioButton)findViewById(R.id.rb_qianbao);
        rb_qianbao.setOnClickListener(this);
        rb_weixin=(RadioButton)findViewById(R.id.rb_weixin);
        rb_weixin.setOnClickListener(this);
        rb_zhifubao=(RadioButton)findViewById(R.id.rb_zhifubao);
        rb_zhifubao.setOnClickListener(this);

        // For example, a fee of 15000 is shown as "￥150.0".
        tv_rentfee.setText("￥"+(fee/100.0));
        // The three parts are joined with no separator, so the space number follows the garage
        // name directly.
        tv_parkname.setText(parkName+garageName+space);
        tv_license.setText(license);
        // Only signType 1 is labelled as signing; any other value, including the default 0, is
        // labelled as renewal.
        tv_renttype.setText(signType==1?"【签约】":"【续约】");
        btn_ok.setText(" 确认支付￥"+(fee/100.0));
    }

    @Override
    public void onClick(View v) {
        // Each method has a row and a radio button mapped to the same case, and the checked states
        // are set by hand so exactly one of the three stays checked.
        switch (v.getId()) {
            case R.id.go_back_img:
                finish();
                break;
            case R.id.ll_qianbao:
            case R.id.rb_qianbao:
                rb_qianbao.setChecked(true);
                rb_weixin.setChecked(false);
                rb_zhifubao.setChecked(false);
                payType=0;
                break;
            case R.id.ll_weixin:
            case R.id.rb_weixin:
                rb_qianbao.setChecked(false);
                rb_weixin.setChecked(true);
                rb_zhifubao.setChecked(false);
                payType=2;
                break;
            case R.id.ll_zhifubao:
            case R.id.rb_zhifubao:
                rb_qianbao.setChecked(false);
                rb_weixin.setChecked(false);
                rb_zhifubao.setChecked(true);
                payType=1;
                break;
            case R.id.ll_coupon:
                Intent intent = new Intent(this, ChooseCouponActivity.class);
                // Request code 1001 is the one onActivityResult accepts, together with result code
                // 1003.
                startActivityForResult(intent, 1001);
                break;
            case R.id.btn_ok:
                // The dialog is kept in adm so the request callbacks can dismiss it, or reuse it
                // to show an error with a different image.
                adm = new AlertDialogMsg(this);
                adm.builder().setImage(getResources().getDrawable(R.drawable.img_wait)).setMsg("支付中，请稍等...").show();
                payReseredFee();
                break;
        }
    }

    /**
     * Sends the order with the stored userNum and token; the reply decides whether payment is
     * already done or a third-party payment still has to start.
     */
    private void payReseredFee(){
        RequestParams params=new RequestParams();
        params.put("userNum", Tools.getString(this, "userNum"));
        params.put("token", Tools.getString(this, "token"));
        params.put("orderNum", orderSn);
        // couponNum is only sent when a coupon was chosen.
        if (!TextUtils.isEmpty(couponNum)) {
            params.put("couponNum", couponNum);
        }
        // With fee 15000 and a 2000 coupon, payFee is 13000; with no coupon, couponFee is 0 and
        // the full fee is sent.
        params.put("payFee", fee-couponFee);
        params.put("payType", payType);

        HttpUtils.AsyncHttpGet(new RequestFinishListener() {
            @Override
            public void onsuccess(String json) {
                adm.setDismiss();
                // Reads payType as it is when the reply arrives.
                if(payType==0){
                    Tools.shortToast(RentPayActivity.this,signType==1?"签约成功":"续约成功");
                    Intent intent = new Intent(RentPayActivity.this,RentStallActivity.class);
                    startActivity(intent);
                    // Clears the activity stack except the one named MainActivity after the rental
                    // list is started.
                    ActivityTaskManager.getInstance().closeAllActivityExceptOne("MainActivity");
                    finish();
                }else if(payType==1){
                    try {

                        JSONObject obj=new JSONObject(json);
                        // For Alipay the "data" field is a plain string, stored in payInfo for
                        // payRunnable to pass to the SDK.
                        payInfo=obj.getString("data");
                        // PayTask.pay blocks until the user finishes, so it runs on its own thread
                        // instead of the UI thread.
                        final Thread payThread = new Thread(payRunnable);
                        payThread.start();
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }else if(payType==2){
                    try {
                        JSONObject jo=new JSONObject(json);
                        JSONObject obj=jo.getJSONObject("data");
                        // The appid from the reply both creates and registers the API, and WXPay
                        // returns without sending if mWxApi is null.
                        mWxApi= WXAPIFactory.createWXAPI(RentPayActivity.this,obj.getString("appid"),true);
                        mWxApi.registerApp(obj.getString("appid"));
                        WXPay(obj);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void onFail(String json) {
                // A null body is treated as a network failure; any body is parsed for its ret
                // code.
                if(json!=null){
                    adm.setImage(getResources().getDrawable(R.drawable.img_yuebuzu));
                    try {
                        JSONObject obj = new JSONObject(json);
                        // Codes 1 to 4 keep the dialog open with the failure image and message;
                        // 100 to 102, 500 and others dismiss it first.
                        switch (obj.getInt("ret")) {
                            case 1:
                                adm.setMsg("签约失败，订单不存在").show();
                                break;
                            case 2:
                                adm.setMsg("签约失败，需要支付的费用不对").show();
                                break;
                            case 3:
                                adm.setMsg("签约失败，支付方式不对").show();
                                break;
                            case 4:
                                adm.setMsg("签约失败，帐户余额不足").show();
                                break;
                            case 100:
                            case 101:
                            case 102:
                                adm.setDismiss();
                                Tools.showDialog(RentPayActivity.this, "登录信息已过期，请重新登录");
                                break;
                            case 500:
                                adm.setDismiss();
                                Tools.shortToast(RentPayActivity.this, "失败，系统错误");
                                break;
                            default:
                                adm.setDismiss();
                                // Unknown codes show the server's msg with the numeric code
                                // appended.
                                Tools.shortToast(RentPayActivity.this, "失败，" + obj.getString("msg") + obj.getInt("ret"));
                                break;
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }else{
                    adm.setDismiss();
                    Tools.shortToast(RentPayActivity.this, "网络异常");
                }
            }

        }, Constance.PAYRESEREDFEE,params);


    }

    String payInfo;
    Runnable payRunnable = new Runnable() {

        @Override
        public void run() {
            // 构造PayTask 对象
            PayTask alipay = new PayTask(RentPayActivity.this);
            // 调用支付接口，获取支付结果
            String result = alipay.pay(payInfo, true);

            // The result cannot update the UI from this worker thread, so it is posted to
            // mHandler.
            Message msg = new Message();
            msg.what = SDK_PAY_FLAG;
            msg.obj = result;
            mHandler.sendMessage(msg);
        }
    };

    private static final int SDK_PAY_FLAG = 1;
    /**
     * Created while the activity is constructed on the UI thread, so handleMessage runs there and
     * can show Toasts.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case SDK_PAY_FLAG: {
                    // PayResult splits the SDK result string; only the status is used to choose
                    // the message.
                    PayResult payResult = new PayResult((String) msg.obj);
                    String resultInfo = payResult.getResult();// 同步返回需要验证的信息
                    String resultStatus = payResult.getResultStatus();
                    // resultStatus 为“9000”则代表支付成功
                    if (TextUtils.equals(resultStatus, "9000")) {
                        Toast.makeText(RentPayActivity.this, "支付成功", Toast.LENGTH_SHORT).show();
                    } else {
                        // “8000”代表支付结果还在等待确认
                        if (TextUtils.equals(resultStatus, "8000")) {
                            Toast.makeText(RentPayActivity.this, "支付结果确认中", Toast.LENGTH_SHORT).show();
                        } else {
                            // 其他值判断为支付失败
                            Toast.makeText(RentPayActivity.this, "支付失败", Toast.LENGTH_SHORT).show();
                        }
                    }
                    break;
                }
            }
        }
    };

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 未选择优惠券直接返回时没有数据
        if (data == null || data.getExtras() == null) {
            return;
        }
        Bundle date = data.getExtras();
        // Both coupon fields must be non-empty, and money must parse as an integer in the same
        // unit as fee; for example money "2000" with fee 15000 shows "￥130.0".
        if (requestCode == 1001 && resultCode == 1003 && !TextUtils.isEmpty(date.getString("couponNum")) && !TextUtils.isEmpty(date.getString("money"))) {
            couponNum = date.getString("couponNum");
            couponFee = Integer.parseInt(date.getString("money"));
            btn_ok.setText(" 确认支付￥"+((fee-couponFee)/100.0));
        }
    }

    /**
     * Stays 0 until a coupon is returned, so payFee equals fee by default.
     */
    private int couponFee = 0;
    private String couponNum;
    IWXAPI mWxApi;
    /**
     * Copies the prepay fields from the server reply into a PayReq; a missing key stops the
     * copying, leaving the remaining fields null, and the request is still sent.
     */
    private void  WXPay(JSONObject jsonObject) {
        if (mWxApi == null){
            return;
        }
        PayReq req = new PayReq();
        try {
            req.appId			= jsonObject.getString("appid");
            req.partnerId		= jsonObject.getString("partnerid");
            req.prepayId		= jsonObject.getString("prepayid");
            req.nonceStr		= jsonObject.getString("noncestr");
            req.timeStamp		= jsonObject.getString("timestamp");
            req.packageValue	= jsonObject.getString("package");
            req.sign			= jsonObject.getString("sign");
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // The payment outcome is not returned here, and this class does not handle it.
        mWxApi.sendReq(req);
        Log.d("msg", "发起微信支付申请");
    }
}
