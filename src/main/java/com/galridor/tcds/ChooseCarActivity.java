/*
 * Lets the user pick a licence plate for a calling screen, either by tapping one of their vehicles
 * fetched from the server or by confirming a plate that was passed in or typed into a dialog.
 * onCreate reads the "carno" and "requestcode" extras and then calls initData, which sends a GET
 * with the stored userNum and token and fills the list when it succeeds. A list tap, the back
 * image and the OK button each put a "carplate" extra on an intent, set result code 1002 and
 * finish. The request code decides which screen class is set on that result intent.
 */
package com.galridor.tcds;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.loopj.android.http.RequestParams;
import com.galridor.adapter.ChooseCarAdapter;
import com.galridor.listener.RequestFinishListener;
import com.galridor.model.MyCarModel;
import com.galridor.utils.ActivityTaskManager;
import com.galridor.utils.Constance;
import com.galridor.utils.HttpUtils;
import com.galridor.utils.JsonUtils;
import com.galridor.utils.Tools;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/*展示用户车辆信息*/
public class ChooseCarActivity extends AppCompatActivity implements View.OnClickListener {
    private ListView listView;
    private ChooseCarAdapter myCarAdapter;
    /**
     * Filled once, inside the success callback; the adapter is built over this same list.
     */
    private List<MyCarModel.DataBean> myCarDatas = new ArrayList<>();
    private TextView tv_carno;
    /**
     * Plate shown in tv_carno; starts as the "carno" extra and changes only when the dialog
     * accepts a valid plate.
     */
    private String carno;
    /**
     * Defaults to 1001 when the extra is absent; only 1001 and 2001 set a class on the result
     * intent.
     */
    private int requestcode;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_choose_car);
        ActivityTaskManager.getInstance().putActivity(this);
        findViewById(R.id.go_back_img).setOnClickListener(this);
        findViewById(R.id.tv_ok).setOnClickListener(this);
        findViewById(R.id.ll_carno).setOnClickListener(this);
        tv_carno = (TextView) findViewById(R.id.tv_carno);
        carno = getIntent().getStringExtra("carno");
        tv_carno.setText(carno);
        listView = (ListView) findViewById(R.id.listView);
        requestcode = getIntent().getIntExtra("requestcode",1001);//预约停车的请求码为1001  租赁车位的请求码为2001
        // Runs last, because its callback uses listView, which must already be assigned.
        initData();
    }

    private void initData() {
        RequestParams params = new RequestParams();
        params.put("userNum", Tools.getString(this, "userNum"));
        params.put("token", Tools.getString(this, "token"));
        // Success and failure both arrive through the listener, so the list stays empty until the
        // server answers.
        HttpUtils.AsyncHttpGet(new RequestFinishListener() {
            @Override
            public void onsuccess(String json) {
                final MyCarModel model = JsonUtils.shareJsonUtils().parseJson2Obj(json, MyCarModel.class);
                // The list is empty before this, so row positions match model.getData() indexes
                // one to one.
                myCarDatas.addAll(model.getData());
                // The adapter is created only after data arrives; until then the ListView has
                // none.
                myCarAdapter = new ChooseCarAdapter(ChooseCarActivity.this, myCarDatas);
                listView.setAdapter(myCarAdapter);
                listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        Intent intent = new Intent();
                       // For any other request code the intent carries no class, only the plate
                       // extra.
                       if (requestcode ==1001) {
                            intent.setClass(ChooseCarActivity.this, SubmitAppointActivity.class);
                        }else if(requestcode ==2001){
                            intent.setClass(ChooseCarActivity.this, RentActivity.class);
                        }
                        // The tapped row's index picks the vehicle, e.g. tapping the third row
                        // returns the licence of getData().get(2).
                        intent.putExtra("carplate", model.getData().get(position).getLicense());
                        // The result code is 1002 whatever the request code, so the caller tells
                        // this result apart by that code.
                        setResult(1002,intent);
                        finish();
                    }
                });
            }

            @Override
            public void onFail(String json) {
                // A null body is reported as a network problem rather than parsed.
                if (json != null) {
                    try {
                        JSONObject obj = new JSONObject(json);
                        // Codes 100 to 102 open the expired-login dialog and 500 shows a system
                        // error. Any other code shows msg followed by the code, e.g. msg "x" with
                        // ret 7 gives "失败:x7". A missing key throws JSONException, which is only
                        // logged.
                        switch (obj.getInt("ret")) {
                            case 100:
                            case 101:
                            case 102:
                                Tools.showDialog(ChooseCarActivity.this, "登录信息已过期，请重新登录");
                                break;
                            case 500:
                                Tools.shortToast(ChooseCarActivity.this, "查询车辆失败，系统错误");
                                break;
                            default:
                                Tools.shortToast(ChooseCarActivity.this, "失败:" + obj.getString("msg") + obj.getInt("ret"));
                                break;
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else {
                    Tools.shortToast(ChooseCarActivity.this, "网络异常");
                }
            }
        }, Constance.QUERYVEHICLES, params);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.go_back_img:
                Intent intent = new Intent();
                // Same class choice as for a list tap, so the caller gets the same result shape
                // with an empty plate.
                if (requestcode ==1001) {
                    intent.setClass(this,SubmitAppointActivity.class);
                }else if(requestcode ==2001){
                    intent.setClass(this,RentActivity.class);
                }
                //返回时候，置为""
                intent.putExtra("carplate", "");
                setResult(1002, intent);
                finish();
                break;
            case R.id.tv_ok:
                Intent confirmIntent = new Intent();
                if (requestcode ==1001) {
                    confirmIntent.setClass(this, SubmitAppointActivity.class);
                }else if(requestcode ==2001){
                    confirmIntent.setClass(this, RentActivity.class);
                }
                // carno is the plate passed in unless the plate dialog confirmed another.
                confirmIntent.putExtra("carplate", carno);
                setResult(1002,confirmIntent);
                finish();
                break;
            case R.id.ll_carno:
                // The typed plate only replaces carno; it goes back to the caller only when OK is
                // tapped.
                showAlertDialog("输入车牌");
                break;
        }
    }

    //自定义车牌号的框
    private void showAlertDialog(String title) {
        final AlertDialog dialog = new AlertDialog.Builder(this).create();
        dialog.setView(LayoutInflater.from(this).inflate(R.layout.item_alert_dialog, null));
        dialog.show();
        // The views below are looked up after show() and setContentView, so they belong to the
        // layout the window actually displays.
        dialog.getWindow().setContentView(R.layout.item_alert_dialog);
        TextView tv_title = (TextView) dialog.findViewById(R.id.tv_title);
        Button btnPositive = (Button) dialog.findViewById(R.id.btn_pos);
        Button btnNegative = (Button) dialog.findViewById(R.id.btn_neg);
        tv_title.setText(title);
        final EditText etContent = (EditText) dialog.findViewById(R.id.et_editname);
        btnPositive.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // An invalid plate leaves the dialog open and carno unchanged, and a toast
                // explains why.
                if (Tools.isCarnumberNO(etContent.getText().toString())) {
                    carno = etContent.getText().toString();
                    tv_carno.setText(carno);
                    dialog.dismiss();
                } else {
                    Tools.shortToast(ChooseCarActivity.this, "车牌号格式不正确");
                }
            }
        });

        btnNegative.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cancelling keeps whatever plate was shown before.
                dialog.dismiss();
            }
        });
    }
}
