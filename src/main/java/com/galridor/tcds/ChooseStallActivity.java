/*
 * Builds a grid of parking-berth buttons in code and tracks which berth the user last tapped.
 * onCreate sends a garage query for the "parkNum" extra, whose reply is only logged, then builds
 * six rows numbered 6 down to 1. Row 6 has five buttons and every other row has four, each
 * labelled and given the id row + "0" + column, e.g. 603. A tapped button's BtnSelected clears the
 * checks in the other rows, stores the number in num and shows it. startOperation sends operate=1
 * for a berth and turns the server's ret code into a toast.
 */
package com.galridor.tcds;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.loopj.android.http.RequestParams;
import com.galridor.listener.RequestFinishListener;
import com.galridor.utils.Constance;
import com.galridor.utils.HttpUtils;
import com.galridor.utils.Tools;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class ChooseStallActivity extends AppCompatActivity implements View.OnClickListener {
    /**
     * Keyed by the same three-digit label as radiobuttonmap, one BtnSelected per button.
     */
    Map<String, BtnSelected> btnListenermap = new HashMap<>();
    /**
     * One RadioGroup per row, keyed "1" to "6"; BtnSelected reads it to clear the rows not tapped.
     */
    Map<String, RadioGroup> radiogroupmap = new HashMap<>();
    /**
     * Keyed by the berth label, e.g. "302" for row 3, column 2.
     */
    Map<String, RadioButton> radiobuttonmap = new HashMap<>();
    BtnSelected btnListener;
    /**
     * Converts dp to pixels for padding, e.g. 5 * 2.0 gives 10 px on a screen with density 2.0.
     */
    float density;
    /**
     * Last tapped berth number, 0 until a button is tapped.
     */
    int num = 0;
    private LinearLayout ll_stall_cs;
    private TextView tv_choosearea;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_choose_stall);
        findViewById(R.id.go_back_img).setOnClickListener(this);
        tv_choosearea = (TextView) findViewById(R.id.tv_choosearea);
        ll_stall_cs = (LinearLayout) findViewById(R.id.ll_stall_cs);
        density = getResources().getDisplayMetrics().density;
        getStall(getIntent().getStringExtra("parkNum"));
        // Called after ll_stall_cs is found, because the rows are added into it.
        initRadioButton();
    }

    private void getStall(String garageNum) {
        RequestParams params = new RequestParams();
        params.put("userNum", Tools.getString(this, "userNum"));
        params.put("token", Tools.getString(this, "token"));
        params.put("garageNum", garageNum);
        HttpUtils.AsyncHttpGet(new RequestFinishListener() {
            @Override
            public void onsuccess(String json) {
                // Success only logs the reply; failure does nothing.
                Log.i("msg", "onsuccess: " + json);
            }

            @Override
            public void onFail(String json) {

            }
        }, Constance.QUERYGARAGEBYID, params);
    }

    public void initRadioButton() {

        // Rows are added from 6 down to 1, so row 6 sits at the top; each group's id is its row
        // number.
        for (int i = 6; i > 0; i--) {
            radiogroupmap.put(i + "", new RadioGroup(this));
            radiogroupmap.get(i + "").setId(i);
            radiogroupmap.get(i + "").setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT, 0.0f));
            radiogroupmap.get(i + "").setOrientation(LinearLayout.HORIZONTAL);
            radiogroupmap.get(i + "").setGravity(Gravity.CENTER_VERTICAL);
            ll_stall_cs.addView(radiogroupmap.get(i + ""));
            for (int j = 1; j <= 5; j++) {
                // Column 5 exists only in row 6, giving 5 + 5 × 4 = 25 buttons.
                if (i != 6 && j == 5) {
                } else {
                    // Labels are built by string joins, e.g. i=4, j=3 gives "403", which is also
                    // parsed to the id 403. This works because j stays a single digit.
                    radiobuttonmap.put(i + "0" + j, new RadioButton(this));
                    radiobuttonmap.get(i + "0" + j).setId(Integer.parseInt(i + "0" + j));
                    radiobuttonmap.get(i + "0" + j).setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT, 1.0f));
                    // The transparent drawable hides the radio circle, leaving the top icon and
                    // the text.
                    radiobuttonmap.get(i + "0" + j).setButtonDrawable(getResources().getDrawable(android.R.color.transparent)); //去掉选择按钮
                    radiobuttonmap.get(i + "0" + j).setGravity(Gravity.CENTER);
                    radiobuttonmap.get(i + "0" + j).setPadding(0, (int) (5 * density), (int) (10 * density), 0);
                    radiobuttonmap.get(i + "0" + j).setText(i + "0" + j);
                    radiobuttonmap.get(i + "0" + j).setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.image_btn_car_save, 0, 0);
                    radiobuttonmap.get(i + "0" + j).setTextColor(getResources().getColor(R.color.white));
                    radiogroupmap.get(i + "").addView(radiobuttonmap.get(i + "0" + j));
                    // Each listener captures its own numeric id, so a tap knows its berth without
                    // reading the view.
                    radiobuttonmap.get(i + "0" + j).setOnClickListener(btnListener = new BtnSelected(Integer.parseInt(i + "0" + j)));
                    btnListenermap.put(i + "0" + j, new BtnSelected(Integer.parseInt(i + "0" + j)));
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
        }
    }

    //用户点击，下车并指导车位入库
    private void startOperation(String berthId) {
        RequestParams params = new RequestParams();
        params.put("userNum", Tools.getString(this, "userNum"));
        params.put("token", Tools.getString(this, "token"));
        params.put("berthId", berthId);
        // The operate value 1 is sent with the berth id to the put-down endpoint.
        params.put("operate", 1);
        HttpUtils.AsyncHttpGet(new RequestFinishListener() {
            @Override
            public void onsuccess(String json) {
                Tools.shortToast(ChooseStallActivity.this, "操作成功，车位开始下放");
            }

            @Override
            public void onFail(String json) {
                if (json != null) {
                    try {
                        JSONObject obj = new JSONObject(json);
                        // Codes 1 to 8 give specific reasons the berth cannot be lowered; 100 to
                        // 102 mean an expired login and 500 a system error. A null body is a
                        // network error.
                        switch (obj.getInt("ret")) {
                            case 1:
                                Tools.shortToast(ChooseStallActivity.this, "操作失败，非法的操作类型");
                                break;
                            case 2:
                                Tools.shortToast(ChooseStallActivity.this, "操作失败，要操作的车位不存在");
                                break;
                            case 3:
                                Tools.shortToast(ChooseStallActivity.this, "操作失败，车已经下放到位");
                                break;
                            case 4:
                                Tools.shortToast(ChooseStallActivity.this, "操作失败，车库故障中");
                                break;
                            case 5:
                                Tools.shortToast(ChooseStallActivity.this, "操作失败，车库运行中");
                                break;
                            case 6:
                                Tools.shortToast(ChooseStallActivity.this, "操作失败，专用车位");
                                break;
                            case 7:
                                Tools.shortToast(ChooseStallActivity.this, "操作失败，车位被预约");
                                break;
                            case 8:
                                Tools.shortToast(ChooseStallActivity.this, "操作失败，无法连接到库");
                                break;
                            case 100:
                            case 101:
                            case 102:
                                Tools.showDialog(ChooseStallActivity.this, "登录信息已过期，请重新登录");
                                break;
                            case 500:
                                Tools.shortToast(ChooseStallActivity.this, "查询车辆失败，系统错误");
                                break;
                            default:
                                Tools.shortToast(ChooseStallActivity.this, "失败:" + obj.getString("msg") + obj.getInt("ret"));
                                break;
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else {
                    Tools.shortToast(ChooseStallActivity.this, "网络异常");
                }
            }
        }, Constance.PUTDOWNGARAGE, params);
    }

    /**
     * Click handler bound to one berth number, which links the separate row groups into one
     * selection.
     */
    public class BtnSelected implements View.OnClickListener {
        public final int btnID;

        public BtnSelected(int btnid) {
            btnID = btnid;
        }

        @Override
        public void onClick(View v) {
            //我点的一行数字赋予变量
            int number = btnID / 100;
            // Each RadioGroup only enforces one choice among its own buttons, so the other rows
            // are cleared by hand. E.g. for btnID 403 the row is 403 / 100 = 4, and rows 1–3 and
            // 5–6 are cleared.
            for (int i = 1; i <= 6; i++) {
                if (i != number) {
                    radiogroupmap.get(i + "").clearCheck();
                }
            }
            num = btnID;//点击哪个数字赋予哪个车位号
            // Shows the tapped berth number, e.g. "403".
            tv_choosearea.setText(btnID+"");
        }
    }
}
