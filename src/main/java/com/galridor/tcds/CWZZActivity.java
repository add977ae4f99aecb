/*
 * Rents a parking space for a chosen number of months. onCreate reads a ZFModel and the park and
 * space ids from the intent, draws the form, and starts two asynchronous GETs: one for the monthly
 * price and one for the member's first car plate. The month picker multiplies the price into the
 * shown total and stores the count in mMonths. Paying needs a plate, checks the park through
 * isZzInpark, and then offers a payment sheet. After a successful payment, sendOrder submits the
 * rental and opens the order list.
 */
package com.galridor.tcds;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import com.loopj.android.http.RequestParams;
import com.galridor.listener.RequestFinishListener;
import com.galridor.model.MyCarModel;
import com.galridor.model.ZFModel;
import com.galridor.pay.AliPay;
import com.galridor.pay.MyPay;
import com.galridor.pay.OrderModle;
import com.galridor.pay.WxPay;
import com.galridor.ui.ActionSheetDialog;
import com.galridor.utils.ActivityTaskManager;
import com.galridor.utils.Constance;
import com.galridor.utils.HttpUtils;
import com.galridor.utils.JsonUtils;
import com.galridor.utils.Tools;

import org.json.JSONException;
import org.json.JSONObject;

// 车位整租
public class CWZZActivity extends BaseActivity implements View.OnClickListener {
    private TextView zz_price;
    private TextView zz_time;
    private TextView start_time_txt;

    /**
     * Monthly rent. It stays 0 until getZzPrice succeeds, so any total drawn before that reads
     * "0.0元".
     */
    private double mPrice = 0;
    /**
     * Month count picked by the user. sendOrder sends it as rentTime and multiplies it into
     * rentMoney. It is reset to 1 each time initView runs.
     */
    private int mMonths = 1;
    private String mParkId;
    private String mParkSpaceId;
    /**
     * Plate used for the order. It stays null until getCarList finds a car or ChooseCarActivity
     * returns one, and the pay button refuses while it is null.
     */
    private String mCarPlate;
    private static final int REQUEST_CODE = 1;

    /**
     * Holds the most recently created instance, assigned in onCreate.
     */
    public static CWZZActivity mActivity = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cwzz);
        mActivity = this;
        ActivityTaskManager.getInstance().putActivity(this);

        //接收数据
        Bundle bundle = this.getIntent().getExtras();
        //接收ZFModel对象
        model = (ZFModel) bundle.getSerializable("model");
        mParkId = this.getIntent().getExtras().getString("parkId");
        mParkSpaceId = this.getIntent().getExtras().getString("parkSpaceId");
        // Order matters: initView binds the TextViews that both request callbacks write into.
        initView();
        getZzPrice();
        getCarList();
    }

    private void initView() {
        findViewById(R.id.go_back_img).setOnClickListener(this);
        findViewById(R.id.go_back_txt).setOnClickListener(this);
        findViewById(R.id.ggzf_btn).setOnClickListener(this);
        findViewById(R.id.kssj).setOnClickListener(this);

        //停放时间
        TextView kssj = (TextView) findViewById(R.id.kssj);
        kssj.setText(model.getStarttime());
        //停放状态
        TextView sazt = (TextView) findViewById(R.id.sazt);
        // Area and number are joined with no separator; for example, area "B" and number "12" show
        // "B12".
        sazt.setText(model.getTfzt() + "" + model.getGmyp());
        tfcd_txt = (TextView) findViewById(R.id.tfcd_txt);
        zz_price = (TextView) findViewById(R.id.price);
        // zz_time is the same kssj view, so it ends up showing the term label from setTimePrice,
        // and it is also the control that opens the month picker.
        zz_time = (TextView) findViewById(R.id.kssj);
        start_time_txt = (TextView) findViewById(R.id.start_time_txt);
        tfcd_txt.setText(Tools.getString(getApplicationContext(), "nickname"));
        start_time_txt.setText(Tools.strToPhone(Tools.getString(getApplicationContext(), "phone")));
        // Every initView call resets the term to one month, including the call made after the
        // price arrives, so the total then shown is one month's rent.
        setTimePrice("一个月", 1);
        xzyy_txt = (TextView) findViewById(R.id.xzyy_txt);
        car_plate = (TextView) findViewById(R.id.car_plate);
        car_plate.setOnClickListener(this);
    }

    /**
     * Shows price times months; for example, mPrice 300.0 and number 3 show "900.0元". The count is
     * recorded in mMonths for sendOrder.
     */
    private void setTimePrice(String time, int number) {
        zz_price.setText((mPrice * number) + "元");
        mMonths = number;
        zz_time.setText(time);
    }

    public void getCarList() {
        RequestParams params = new RequestParams();

        params.put("memberId", Tools.getString(getApplicationContext(), "id"));
        // Only one car is requested, and only the first entry of the result becomes the default
        // plate.
        params.put("pageNo", 1);
        params.put("pageSize", 1);

        HttpUtils.AsyncHttpGet(new RequestFinishListener() {
            @Override
            public void onsuccess(String json) {
                MyCarModel model = JsonUtils.shareJsonUtils().parseJson2Obj(json, MyCarModel.class);
                // An empty list leaves mCarPlate null, so the user must pick a plate before
                // paying.
                if (model.getData().size() > 0) {
                    car_plate.setText(model.getData().get(0).getCarPlate());
                    mCarPlate = model.getData().get(0).getCarPlate();
                }
            }

            @Override
            public void onFail(String json) {
                if (json != null) {
                    Tools.shortToast(getApplicationContext(), json);
                } else {
                    Tools.shortToast(getApplicationContext(), "服务端异常");
                }
            }
        }, Constance.MY_CAR, params);
    }

    /**
     * Fetches the monthly rent for mParkId. The response is read as a JSON object with an int
     * "status" and a numeric "data".
     */
    public void getZzPrice() {
        RequestParams params = new RequestParams();

        params.put("parkId", mParkId);

        HttpUtils.AsyncHttpGet(new RequestFinishListener() {
            @Override
            public void onsuccess(String json) {
                Log.d("debug", "获取整租价格  === " + json);
                try {
                    JSONObject jsonObject = new JSONObject(json);
                    // Only status 200 updates the price. Any other status, or JSON that cannot be
                    // parsed, leaves mPrice and the form unchanged.
                    if (jsonObject.getInt("status") == 200) {
                        mPrice = jsonObject.getDouble("data");
                        // Runs initView again so the price label reflects the new mPrice. This
                        // re-binds views and listeners and resets the term to one month.
                        initView();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFail(String json) {
                // On failure the form is redrawn with the current mPrice, which is still 0 unless
                // a previous call set it.
                initView();
                if (json != null) {
                    Log.d("debug", "获取整租价格  === " + json);
                } else {
                    Log.d("debug", "获取整租价格  === " + "请求失败");
                }
            }
        }, Constance.ZZ_PRICE, params);
    }

    /**
     * Sends the member, park and plate. Any success response opens the payment sheet without
     * reading its body. A failure shows the server message as a toast, or only logs if there is no
     * message.
     */
    public void isZzInpark() {
        RequestParams params = new RequestParams();

        params.put("memberId", Tools.getString(getApplicationContext(), "id"));
        params.put("parkId", mParkId);
        params.put("carPlate", mCarPlate);

        HttpUtils.AsyncHttpGet(new RequestFinishListener() {
            @Override
            public void onsuccess(String json) {
                showDialog();
            }

            @Override
            public void onFail(String json) {
                if (json != null) {
                    Tools.shortToast(getApplicationContext(), json);
                } else {
                    Log.d("debug", "网络请求失败");
                }
            }
        }, Constance.IS_ZZ_INPARK, params);
    }

    /**
     * type marks the payment route: the Alipay choice passes 1 and the balance choice passes 0.
     */
    public void sendOrder(int type) {
        RequestParams params = new RequestParams();

        params.put("memberId", Tools.getString(getApplicationContext(), "id"));
        params.put("parkId", mParkId);
        params.put("carPlate", mCarPlate);
        params.put("rentTime", mMonths);
        // parkNo and parkArea are the same two ZFModel fields shown together in the sazt label.
        params.put("parkNo", model.getGmyp());
        params.put("parkArea", model.getTfzt());
        params.put("parkSpaceId", mParkSpaceId);
        params.put("type", type);
        // The amount sent is the monthly price times the chosen months; for example, 250.0 × 6 =
        // 1500.0.
        params.put("rentMoney", mPrice * mMonths);

        HttpUtils.AsyncHttpGet(new RequestFinishListener() {

            @Override
            public void onsuccess(String json) {
                Log.d("tag", json);
                Tools.shortToast(getApplicationContext(), "整租成功");
                Intent intent = new Intent(getApplicationContext(), MyOrderActivity.class);
                intent.putExtra("type", 1);
                startActivity(intent);
                // Opens MyOrderActivity with type 1, then calls closeAllActivityExceptOne with
                // "MainActivity" on the same manager this screen registered with in onCreate.
                ActivityTaskManager.getInstance().closeAllActivityExceptOne("MainActivity");
            }

            @Override
            public void onFail(String json) {
                if (json != null) {
                    Tools.shortToast(getApplicationContext(), json);
                } else {
                    Log.d("debug", "服务器异常");
                }
            }
        }, Constance.PAY_ZZ, params);
    }

    /**
     * Builds the payment sheet. The Alipay and balance choices call sendOrder from their success
     * callbacks, and their failure callbacks do nothing, so the screen stays as it is. The WeChat
     * choice sets OrderModle's type to 2 and starts WxPay without calling sendOrder here.
     */
    private void showDialog() {
        new ActionSheetDialog(this).builder().setCancelable(true)
                .setCanceledOnTouchOutside(false).addSheetItem("微信支付", ActionSheetDialog.SheetItemColor.Blue, new ActionSheetDialog.OnSheetItemClickListener() {
            @Override
            public void onClick(int which) {
                OrderModle.getInstance().setType(2);
                WxPay.getInstance(CWZZActivity.this).Pay(0.01);
            }
        }).addSheetItem("支付宝支付", ActionSheetDialog.SheetItemColor.Blue, new ActionSheetDialog.OnSheetItemClickListener() {
            @Override
            public void onClick(int which) {
                AliPay.getInstance(CWZZActivity.this).pay("0.01", new RequestFinishListener() {
                    @Override
                    public void onsuccess(String json) {
                        Tools.shortToast(getApplicationContext(), "支付成功");
                        sendOrder(1);
                    }

                    @Override
                    public void onFail(String json) {
                    }
                });
            }
        }).addSheetItem("余额支付", ActionSheetDialog.SheetItemColor.Blue, new ActionSheetDialog.OnSheetItemClickListener() {
            @Override
            public void onClick(int which) {
                MyPay.getInstance().pay(0.01, getApplicationContext(), new RequestFinishListener() {
                    @Override
                    public void onsuccess(String json) {
                        sendOrder(0);
                    }

                    @Override
                    public void onFail(String json) {
                    }
                });
            }
        }).show();
    }

    private ZFModel model;

    private TextView tfcd_txt;
    private TextView xzyy_txt;
    private TextView car_plate;

    /**
     * Each item label computes its total from mPrice at the moment the sheet is built; with 200.0,
     * the three-month item reads "600.0元". Choosing an item calls setTimePrice with the same
     * count, so the label and the order agree.
     */
    private void selectMonthDialog() {
        new ActionSheetDialog(this).builder().setCancelable(true)
                .setCanceledOnTouchOutside(false).addSheetItem("一个月 共" + (mPrice * 1) + "元", ActionSheetDialog.SheetItemColor.Blue, new ActionSheetDialog.OnSheetItemClickListener() {
            @Override
            public void onClick(int which) {
                setTimePrice("一个月", 1);
            }
        }).addSheetItem("三个月 共" + (mPrice * 3) + "元", ActionSheetDialog.SheetItemColor.Blue, new ActionSheetDialog.OnSheetItemClickListener() {
            @Override
            public void onClick(int which) {
                setTimePrice("三个月", 3);
            }
        }).addSheetItem("六个月 共" + (mPrice * 6) + "元", ActionSheetDialog.SheetItemColor.Blue, new ActionSheetDialog.OnSheetItemClickListener() {
            @Override
            public void onClick(int which) {
                setTimePrice("六个月", 6);
            }
        }).addSheetItem("九个月 共" + (mPrice * 9) + "元", ActionSheetDialog.SheetItemColor.Blue, new ActionSheetDialog.OnSheetItemClickListener() {
            @Override
            public void onClick(int which) {
                setTimePrice("九个月", 9);
            }
        }).addSheetItem("十二个月 共" + (mPrice * 12) + "元", ActionSheetDialog.SheetItemColor.Blue, new ActionSheetDialog.OnSheetItemClickListener() {
            @Override
            public void onClick(int which) {
                setTimePrice("十二个月", 12);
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
            case R.id.kssj:
                selectMonthDialog();
                break;
            case R.id.ggzf_btn:
                // A null plate means neither the car list nor the picker has supplied one, so the
                // park check is not sent.
                if (mCarPlate == null) {
                    Tools.shortToast(getApplicationContext(), "请选择车牌");
                } else {
                    isZzInpark();
                }
                break;
            case R.id.car_plate:
                Intent intent = new Intent();
                intent.setClass(this, ChooseCarActivity.class);
                intent.putExtra("flag", "cwzz");
                // Request 1001 is matched in onActivityResult, where result code 1002 carries the
                // chosen plate under "carplate".
                startActivityForResult(intent, 1001);
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any other request or result code, including a cancelled pick, keeps the current plate.
        if (requestCode == 1001) {
            if (resultCode == 1002) {
                mCarPlate = data.getStringExtra("carplate");
                car_plate.setText(data.getStringExtra("carplate"));
            }
        }
    }
}
