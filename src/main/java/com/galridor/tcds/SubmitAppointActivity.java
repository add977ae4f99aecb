/*
 * Books a parking space in a chosen garage, using the park and garage passed in the launching
 * intent and three async GET requests built around the user's choices. On creation it fetches the
 * user's vehicles to fill in the plate and queries the park's fee rate. The user then picks a hold
 * duration from a scroll picker, a car and a coupon from child screens, and whether a charger is
 * wanted. Submitting shows a wait dialog that the booking request's callbacks share. Those
 * callbacks either open the payment screen or reuse the dialog to report the server's ret code.
 */
package com.galridor.tcds;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.loopj.android.http.RequestParams;
import com.galridor.listener.RequestFinishListener;
import com.galridor.model.ChooseAreaListModel;
import com.galridor.model.FeeRateModel;
import com.galridor.model.MyCarModel;
import com.galridor.model.NearbyModel;
import com.galridor.ui.AlertDialogMsg;
import com.galridor.ui.PickerScrollView;
import com.galridor.ui.Pickers;
import com.galridor.utils.ActivityTaskManager;
import com.galridor.utils.Constance;
import com.galridor.utils.HttpUtils;
import com.galridor.utils.JsonUtils;
import com.galridor.utils.Tools;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class SubmitAppointActivity extends AppCompatActivity implements View.OnClickListener, PickerScrollView.onSelectListener {

    /**
     * Label of the picker entry last scrolled to. It starts equal to the first entry so the first
     * end time matches the preselected item, and it reaches the visible label only when the picker
     * is confirmed.
     */
    private String conetnt = "0.5";
    /**
     * Charger flag sent as "charger": 1 when the yes button is checked, otherwise 0, including
     * before any radio change.
     */
    private int elec = 0;
    private int fee;
    private String parkName;
    private String parkNo;
    private TextView tv_parkname;
    private TextView tv_parkarea;
    private TextView tv_endtime;
    private TextView tv_appointtime;
    private TextView tv_carno;
    private TextView tv_coupon;
    private TextView tv_money;
    private RadioGroup rg_iselec;
    private RadioButton rb_yes;
    private RadioButton rb_no;
    private RelativeLayout picker_rel;
    private PickerScrollView pickerscrlllview;
    private List<Pickers> list;
    private String[] id, name;

    /**
     * Wait dialog built on each submit press; the booking callbacks dismiss it or rewrite its
     * image and message, so it must exist before submitOrder runs.
     */
    AlertDialogMsg adm;
    private ChooseAreaListModel.DataBean mGarageData;
    private NearbyModel.DataBean mParkData;
    /**
     * Garage number sent with the booking, copied from the garage extra at the end of initView.
     */
    private String garage;
    /**
     * Coupon picked in the coupon screen; both stay null until a result with a non-empty number
     * and amount arrives, and both are passed unchanged to the payment screen.
     */
    private String couponNum, couponMoney;
    private TextView bt_no;
    private TextView bt_yes1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_submit_appoint);
        ActivityTaskManager.getInstance().putActivity(this);
        findViewById(R.id.go_back_img).setOnClickListener(this);
        // Both extras are dereferenced right away and again in initView, so the launching screen
        // must supply "parkinfo" and "garageinfo"; they are read before initView because it shows
        // the park and garage names.
        mParkData = (NearbyModel.DataBean) getIntent().getSerializableExtra("parkinfo");
        mGarageData = (ChooseAreaListModel.DataBean) getIntent().getSerializableExtra("garageinfo");
        parkName= mParkData.getParkName();
        parkNo = mParkData.getParkNum();
        // initView must run before initCar, whose callback writes into tv_carno.
        initView();
        initCar();
        initFeeRate();
    }

    private void initFeeRate() {
        RequestParams params = new RequestParams();
        // Credentials are attached only when a user number is stored, while the park number is
        // always sent.
        if (!TextUtils.isEmpty(Tools.getString(this, "userNum"))) {
            params.put("userNum", Tools.getString(this, "userNum"));
            params.put("token", Tools.getString(this, "token"));
        }
        params.put("parkNum",parkNo);
        HttpUtils.AsyncHttpGet(new RequestFinishListener() {
            @Override
            public void onsuccess(String json) {
                FeeRateModel model = JsonUtils.shareJsonUtils().parseJson2Obj(json, FeeRateModel.class);

            }

            @Override
            public void onFail(String json) {
                // A null reply is treated as a network failure; otherwise the ret field picks the
                // toast, and unknown codes show nothing.
                if (json != null) {
                    try {
                        JSONObject obj = new JSONObject(json);
                        switch (obj.getInt("ret")) {

                            case 1:
                                Tools.shortToast(SubmitAppointActivity.this, "查询失败，停车场不存在");
                                break;

                            case 500:
                                Tools.shortToast(SubmitAppointActivity.this, "查询失败，系统错误");
                                break;
                            default:
                                break;
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else {
                    Tools.shortToast(SubmitAppointActivity.this, "网络异常");
                }
            }
        }, Constance.QUERYORDERFEERATE, params);
    }

    private void initView() {
        findViewById(R.id.ll_appointtime).setOnClickListener(this);
        findViewById(R.id.ll_carno).setOnClickListener(this);
        findViewById(R.id.ll_coupon).setOnClickListener(this);
        findViewById(R.id.btn_submit).setOnClickListener(this);
        picker_rel = (RelativeLayout) findViewById(R.id.picker_rel);
        pickerscrlllview = (PickerScrollView) findViewById(R.id.pickerscrlllview);
        findViewById(R.id.picker_yes1).setOnClickListener(this);
        findViewById(R.id.picker_no).setOnClickListener(this);
        tv_parkname = (TextView) findViewById(R.id.tv_parkname);
        tv_parkarea = (TextView) findViewById(R.id.tv_parkarea);
        tv_endtime = (TextView) findViewById(R.id.tv_endtime);
        rg_iselec = (RadioGroup) findViewById(R.id.rg_iselec);
        rb_yes = (RadioButton) findViewById(R.id.rb_yes);
        rb_no = (RadioButton) findViewById(R.id.rb_no);
        tv_appointtime = (TextView) findViewById(R.id.tv_appointtime);
        tv_carno = (TextView) findViewById(R.id.tv_carno);
        tv_coupon = (TextView) findViewById(R.id.tv_coupon);
        tv_money = (TextView) findViewById(R.id.tv_money);
        tv_parkname.setText(parkName);
        tv_parkarea.setText(mGarageData.getGarageName());
        pickerscrlllview.setOnSelectListener(this);
        rg_iselec.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {

                elec = checkedId == rb_yes.getId() ? 1 : 0;
            }
        });
        // initData needs pickerscrlllview and tv_endtime, so it runs only after both are looked
        // up.
        initData();
        garage = mGarageData.getGarageNum();
    }

    @Override
    public void onClick(View v) {
        Intent intent;
        switch (v.getId()) {
            case R.id.go_back_img:
                finish();
                break;
            // The coupon and car screens share request code 1001; onActivityResult tells their
            // results apart by result code.
            case R.id.ll_coupon:
                intent = new Intent(this, ChooseCouponActivity.class);
                startActivityForResult(intent, 1001);
                break;
            case R.id.ll_carno:
                intent = new Intent(this, ChooseCarActivity.class);
                intent.putExtra("carno", tv_carno.getText().toString());
                intent.putExtra("requestcode", 1001);
                startActivityForResult(intent, 1001);
                break;
            case R.id.btn_submit:
                // A new dialog is built for each press and kept in adm because submitOrder's
                // callbacks update or dismiss it.
                adm = new AlertDialogMsg(this);
                adm.builder().setImage(getResources().getDrawable(R.drawable.img_wait)).setMsg("正在提交订单，请稍等...").show();
                submitOrder();
                break;
            case R.id.ll_appointtime:
                picker_rel.setVisibility(View.VISIBLE);
                break;
            case R.id.picker_no:
                picker_rel.setVisibility(View.GONE);
                break;
            // Confirming copies the scrolled-to entry into the label that submitOrder reads, then
            // recomputes the end time. Cancelling only hides the picker and leaves conetnt at the
            // last scrolled entry, which a later confirm will use.
            case R.id.picker_yes1:
                picker_rel.setVisibility(View.GONE);
                tv_appointtime.setText(conetnt);
                long startTime = System.currentTimeMillis(); // 获取开始时间
                // The converted value is multiplied by 1000 and added to the millisecond clock, so
                // it is treated as seconds. With 1800 and a current time of 14:10, the label shows
                // 14:40 in the device's default time zone.
                long addTime = (Integer.parseInt(Tools.convertTime(conetnt)));
                String endTime = new SimpleDateFormat("HH:mm").format(startTime + addTime * 1000);
                tv_endtime.setText("车位将保留至" + endTime);
                break;
        }
    }

    private void submitOrder() {
        // The duration comes from the visible label, not from conetnt, so only a confirmed choice
        // is sent; the seconds value is divided by 60 in integer division, so 1800 gives holdTime
        // 30.
        int holdTime = Integer.parseInt(Tools.convertTime(tv_appointtime.getText().toString()))/60;
        RequestParams params = new RequestParams();
        params.put("userNum", Tools.getString(this, "userNum"));
        params.put("token", Tools.getString(this, "token"));
        params.put("garage", garage);
        params.put("holdTime", holdTime);
        params.put("license", tv_carno.getText().toString());
        params.put("charger", elec);
        HttpUtils.AsyncHttpGet(new RequestFinishListener() {
            @Override
            public void onsuccess(String json) {
                // On success the wait dialog is dismissed before AppointPayActivity opens. That
                // screen gets the raw reply, the picked hours in "yuliutime" and the chosen coupon.
                adm.setDismiss();
                Intent intent = new Intent(SubmitAppointActivity.this, AppointPayActivity.class);
                intent.putExtra("json",json);
                intent.putExtra("yuliutime",tv_appointtime.getText().toString());
                intent.putExtra("couponNum", couponNum);
                intent.putExtra("money", couponMoney);
                startActivity(intent);
            }

            @Override
            public void onFail(String json) {
                if (json != null) {
                    try {
                        JSONObject obj = new JSONObject(json);
                        // Codes 2 to 8 keep the wait dialog open and turn it into an error box
                        // with a new image and message; every other branch dismisses it first.
                        switch (obj.getInt("ret")) {

                            case 2:
                                adm.setImage(getResources().getDrawable(R.drawable.img_yuebuzu)).setMsg("预约失败，车库不存在").show();
                                break;
                            case 3:
                                adm.setImage(getResources().getDrawable(R.drawable.img_yuebuzu)).setMsg("预约失败，预约时长有误").show();
                                break;
                            case 4:
                                adm.setImage(getResources().getDrawable(R.drawable.img_yuebuzu)).setMsg("预约失败，车牌号码有误").show();
                                break;
                            case 6:
                                adm.setImage(getResources().getDrawable(R.drawable.img_yuebuzu)).setMsg("预约失败，车库不支持预约").show();
                                break;
                            case 7:
                                adm.setImage(getResources().getDrawable(R.drawable.img_yuebuzu)).setMsg("预约失败，无车位可预约").show();
                                break;
                            case 8:
                                adm.setImage(getResources().getDrawable(R.drawable.img_yuebuzu)).setMsg("预约失败，车库连接失败").show();
                                break;

                            // Codes 100 to 102 are handled as an expired login and raise a dialog
                            // asking the user to log in again.
                            case 100:
                            case 101:
                            case 102:
                                adm.setDismiss();
                                Tools.showDialog(SubmitAppointActivity.this, "登录信息已过期，请重新登录");
                                break;

                            case 500:
                                adm.setDismiss();
                                Tools.shortToast(SubmitAppointActivity.this, "失败，系统错误");
                                break;
                            default:
                                adm.setDismiss();
                                // Unlisted codes show the server's msg followed by the numeric ret
                                // value.
                                Tools.shortToast(SubmitAppointActivity.this, "失败，" + obj.getString("msg") + obj.getInt("ret"));
                                break;
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else {
                    adm.setDismiss();
                    Tools.shortToast(SubmitAppointActivity.this, "网络异常");
                }
            }
        }, Constance.BOOKBERTH, params);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (data != null) {
            Bundle date = data.getExtras();
            // Result code 1002 carries a plate in "carplate", and 1003 carries a coupon in
            // "couponNum" and "money"; empty values are ignored, so an earlier choice survives.
            if (requestCode == 1001 && resultCode == 1002) {
                if (!TextUtils.isEmpty(date.getString("carplate"))) {
                    tv_carno.setText(date.getString("carplate"));
                }
            } else if (requestCode == 1001 && resultCode == 1003) {
                if (!TextUtils.isEmpty(date.getString("couponNum")) && !TextUtils.isEmpty(date.getString("money"))) {
                    couponNum = date.getString("couponNum");
                    couponMoney = date.getString("money");
                    // The amount is an integer in hundredths shown in yuan: "500" divided by 100.0
                    // gives 5.0, shown as 5.0元优惠券.
                    tv_coupon.setText(Integer.parseInt(date.getString("money")) / 100.0 + "元优惠券");
                }
            }
        }
    }

    private void initData() {
        list = new ArrayList<Pickers>();
        // Six entries pair the display labels with ids "1" to "6".
        id = new String[]{"1", "2", "3", "4", "5", "6"};
        name = new String[]{"0.5", "1.0", "1.5", "2.0", "2.5", "3.0"};
        for (int i = 0; i < name.length; i++) {
            list.add(new Pickers(name[i], id[i]));
        }
        pickerscrlllview.setData(list);
        // Selecting index 0 matches the default conetnt, so the end time below comes from the same
        // value the picker shows.
        pickerscrlllview.setSelected(0);
        // Fills in the end-time label before any choice, using the same formula as the picker's
        // confirm branch.
        long startTime = System.currentTimeMillis(); // 获取开始时间
        long addTime = (Integer.parseInt(Tools.convertTime(conetnt)));
        String endTime = new SimpleDateFormat("HH:mm").format(startTime + addTime * 1000);
        tv_endtime.setText("车位将保留至" + endTime);
    }

    @Override
    public void onSelect(Pickers pickers) {
        // Records each selection the picker reports; the visible duration changes only on confirm.
        conetnt = pickers.getShowConetnt();
    }

    private void initCar() {
        RequestParams params = new RequestParams();
        params.put("userNum", Tools.getString(this, "userNum"));
        params.put("token", Tools.getString(this, "token"));
        HttpUtils.AsyncHttpGet(new RequestFinishListener() {
            @Override
            public void onsuccess(String json) {
                MyCarModel model = JsonUtils.shareJsonUtils().parseJson2Obj(json, MyCarModel.class);
                // The first vehicle's plate fills in the form; with no vehicles, tv_carno is left
                // as the layout set it and the user is told to add one.
                if (model.getData().size() != 0) {
                    tv_carno.setText(model.getData().get(0).getLicense());
                } else {
                    Tools.shortToast(SubmitAppointActivity.this, "还没有车辆哦，请添加车辆");
                }
            }

            @Override
            public void onFail(String json) {
                if (json != null) {
                    try {
                        JSONObject obj = new JSONObject(json);
                        // Same ret handling as the booking request, but with no dialog to dismiss.
                        switch (obj.getInt("ret")) {

                            case 100:
                            case 101:
                            case 102:
                                Tools.showDialog(SubmitAppointActivity.this, "登录信息已过期，请重新登录");
                                break;
                            case 500:
                                Tools.shortToast(SubmitAppointActivity.this, "失败，系统错误");
                                break;
                            default:
                                Tools.shortToast(SubmitAppointActivity.this, "失败，" + obj.getString("msg") + obj.getInt("ret"));
                                break;
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else {
                    Tools.shortToast(SubmitAppointActivity.this, "网络异常");
                }
            }
        }, Constance.QUERYVEHICLES, params);
    }

}
