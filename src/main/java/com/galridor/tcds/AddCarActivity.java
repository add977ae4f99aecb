/*
 * The submit button checks the typed plate with Tools.isCarnumberNO and, only if it passes, posts
 * it with the stored userNum and token to Constance.APPLYVEHICLEVERIFY. Success sets the result
 * code and closes the screen. Failure is decoded from the response JSON's ret field into a dialog
 * or a toast. The back button just closes the screen.
 */
package com.galridor.tcds;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.EditText;

import com.loopj.android.http.RequestParams;
import com.galridor.listener.RequestFinishListener;
import com.galridor.utils.ActivityTaskManager;
import com.galridor.utils.Constance;
import com.galridor.utils.HttpUtils;
import com.galridor.utils.Tools;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 添加车辆: sends the typed plate to the server and returns 1002, on which MyCarActivity reloads.
 */
public class AddCarActivity extends AppCompatActivity implements View.OnClickListener {

    private EditText et_carno;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_car);
        ActivityTaskManager.getInstance().putActivity(this);
        findViewById(R.id.btn_submit).setOnClickListener(this);
        findViewById(R.id.btn_back).setOnClickListener(this);
        et_carno = (EditText) findViewById(R.id.et_carno);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_submit:
                String carno = et_carno.getText().toString();
                if (Tools.isCarnumberNO(carno)) {
                    addCar(carno);
                } else {
                    Tools.shortToast(this, "车牌号格式不正确");
                }
                break;
            case R.id.btn_back:
                finish();
                break;
        }
    }

    private void addCar(String carno) {
        RequestParams params = new RequestParams();
        params.put("userNum", Tools.getString(this, "userNum"));
        params.put("token", Tools.getString(this, "token"));
        params.put("license", carno);
        HttpUtils.AsyncHttpPost(new RequestFinishListener() {
            @Override
            public void onsuccess(String result) {
                Tools.shortToast(AddCarActivity.this, "信息已提交成功，请等待审核");
                // setResult must come before finish so the code reaches the activity that opened
                // this one; the response body is not read on success.
                setResult(1002);
                finish();
            }

            @Override
            public void onFail(String result) {
                // A null result is treated as a network failure; any other text is parsed as JSON.
                if (result != null) {
                    try {
                        JSONObject obj = new JSONObject(result);
                        switch (obj.getInt("ret")) {
                            // ret 100, 101 and 102 all share the re-login dialog.
                            case 100:
                            case 101:
                            case 102:
                                Tools.showDialog(AddCarActivity.this, "登录信息已过期，请重新登录");
                                break;
                            case 500:
                                Tools.shortToast(AddCarActivity.this, "失败，系统错误");
                                break;
                            default:
                                // Other codes show the server's msg followed directly by the code:
                                // msg "x" with ret 403 gives 失败:x403.
                                Tools.shortToast(AddCarActivity.this, "失败:" + obj.getString("msg") + obj.getInt("ret"));
                                break;
                        }
                    } catch (JSONException e) {
                        // If the body is not JSON or lacks ret or msg, only a stack trace is
                        // printed and the user sees nothing.
                        e.printStackTrace();
                    }
                } else {
                    Tools.shortToast(AddCarActivity.this, "网络异常");
                }
            }
        }, Constance.APPLYVEHICLEVERIFY, params);
    }
}
