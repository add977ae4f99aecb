/*
 * Drives a sign-up screen: the user enters a phone number, password and SMS code, can request the
 * code, and must tick the agreement before registering. Both requests are checked locally first,
 * then sent through HttpUtils with listeners that map server ret codes to toast messages. A
 * successful code request starts TimeCount, which locks the send button for 120 seconds and counts
 * down on it. A successful registration returns the phone number and password to the calling
 * activity and closes the screen.
 */
package com.galridor.tcds;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;

import com.loopj.android.http.RequestParams;
import com.galridor.listener.RequestFinishListener;
import com.galridor.utils.ActivityTaskManager;
import com.galridor.utils.Constance;
import com.galridor.utils.HttpUtils;
import com.galridor.utils.Tools;

import java.security.NoSuchAlgorithmException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 注册界面
 */
public class RegisterActivity extends AppCompatActivity implements View.OnClickListener {

    /**
     * These three are re-read from their EditTexts on each click, so they always reflect the
     * latest input.
     */
    private String phonenum;
    private String  password;
    private String smscode;
    private EditText et_register_phone;
    private EditText et_register_password;
    private EditText et_register_code;
    private TimeCount time;
    private CheckBox rb_xieyi;
    private Button btn_sendcode;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register);
        ActivityTaskManager.getInstance().putActivity(this);
        et_register_phone = (EditText) findViewById(R.id.et_register_phone);
        et_register_password = (EditText) findViewById(R.id.et_register_password);
        et_register_code = (EditText) findViewById(R.id.et_register_code);
        btn_sendcode = (Button) findViewById(R.id.btn_sendcode);
        findViewById(R.id.btn_register).setOnClickListener(this);
        findViewById(R.id.tv_xieyi).setOnClickListener(this);
        findViewById(R.id.btn_sendcode).setOnClickListener(this);
        rb_xieyi = (CheckBox) findViewById(R.id.rb_xieyi);
        // 120000 ms with 1000 ms ticks gives a two-minute lock with one button update per second.
        time = new TimeCount(this,120000, 1000, btn_sendcode);//构造CountDownTimer对象,
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Checks run in order and only the first failure is shown: empty phone, length other
            // than 11, password shorter than 6, unticked agreement. The SMS code is sent as typed,
            // even when empty.
            case R.id.btn_register:
                phonenum = et_register_phone.getText().toString();
                password = et_register_password.getText().toString();
                smscode = et_register_code.getText().toString();
                if (TextUtils.isEmpty(phonenum)) {
                    Tools.shortToast(this,"手机号码不能为空！");
                } else if (phonenum.length()!=11) {
                    Tools.shortToast(this,"请检查手机号长度");

                } else if (TextUtils.isEmpty(password) || password.length() < 6) {
                    Tools.shortToast(this,"密码不能少于6位!");
                } else {
                    if(rb_xieyi.isChecked()){
                        register(phonenum, password, smscode);
                    }else{
                        Tools.shortToast(this,"请阅读并勾选用户使用协议");
                    }
                }
                break;
            // The code request checks the phone the same way but ignores password and agreement.
            case R.id.btn_sendcode:
                phonenum = et_register_phone.getText().toString();
                if (TextUtils.isEmpty(phonenum)) {
                    Tools.shortToast(this,"手机号码不能为空！");
                } else if (phonenum.length()!=11) {
                    Tools.shortToast(this,"手机号码格式不正确");
                } else {
                    sendCode(phonenum);
                }
                break;
            case R.id.tv_xieyi:
                startActivity(new Intent(this, ServerNoticeActivity.class));
                break;

        }
    }

    /**
     * Requests an SMS code for the number. The countdown starts only after the server reports
     * success, so a failed send leaves the button usable.
     */
    private void sendCode(final String phonenum) {
        RequestParams params = new RequestParams();
        params.put("mobile", phonenum);
        params.put("type", 0);
        HttpUtils.AsyncHttpGet(new RequestFinishListener() {
            @Override
            public void onsuccess(String json) {
                if (json != null) {
                    try {

                        JSONObject data = new JSONObject(json).getJSONObject("data");
                        // The HTTP call can succeed while data.msgCode reports a failure; only "0"
                        // is treated as sent, otherwise the server's msg is shown.
                        if (data.getString("msgCode").equals("0")) {
                            Tools.shortToast(RegisterActivity.this, "验证码发送成功，请注意查收短信");
                            time.start();
                        } else {
                            Tools.shortToast(RegisterActivity.this, "验证码发送失败，" + data.getString("msg") );
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else {
                    Tools.shortToast(RegisterActivity.this, "网络异常");
                }
            }

            @Override
            public void onFail(String json) {
                if (json != null) {
                    try {
                        JSONObject obj = new JSONObject(json);
                        switch (obj.getInt("ret")) {
                            case 1:
                                Tools.shortToast(RegisterActivity.this, "发送失败，手机号码不可为空");
                                break;
                            case 2:
                                Tools.shortToast(RegisterActivity.this, "发送失败，短信验证码类型不存在");
                                break;
                            case 3:
                                Tools.shortToast(RegisterActivity.this, "发送失败，发送太频繁，发送次数受限制");
                                break;
                            case 500:
                                Tools.shortToast(RegisterActivity.this, "发送失败，系统错误");
                                break;
                            // Unlisted ret codes fail silently, with no toast.
                            default:
                                break;
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else {
                    Tools.shortToast(RegisterActivity.this, "网络异常");
                }
            }

        }, Constance.SMSCODE, params);
    }

    /**
     * Posts the phone number, SMS code and SHA-1 hash of the password.
     */
    private void register(final String phonenum, final String password, String smscode) {
        RequestParams params = new RequestParams();
        params.put("mobile", phonenum);
        params.put("smsCode", smscode);
        try {
            // If SHA-1 is unavailable, the exception is only printed and the request goes out with
            // no password parameter.
            params.put("password", Tools.sha1(password));
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        HttpUtils.AsyncHttpPost(new RequestFinishListener() {

            @Override
            public void onsuccess(String json) {
                Tools.shortToast(RegisterActivity.this, "注册成功");
                Intent intent = new Intent();
                intent.putExtra("phone", phonenum);
                intent.putExtra("password", password);
                // Result code 1002 carries the phone number and the password as typed, not hashed,
                // back to the caller.
                setResult(1002, intent);
                finish();
            }

            @Override
            public void onFail(String json) {
                if (json != null) {
                    try {
                        JSONObject obj = new JSONObject(json);
                        switch (obj.getInt("ret")) {
                            case 1:
                                Tools.shortToast(RegisterActivity.this, "注册失败，手机号码不可为空");
                                break;
                            case 2:
                                Tools.shortToast(RegisterActivity.this, "注册失败，用户密码不可为空");
                                break;
                            case 3:
                                Tools.shortToast(RegisterActivity.this, "注册失败，短信验证码不对");
                                break;
                            case 4:
                                Tools.shortToast(RegisterActivity.this, "注册失败，手机号码已被注册");
                                break;
                            case 500:
                                Tools.shortToast(RegisterActivity.this, "发送失败，系统错误");
                                break;
                            default:
                                break;
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else {
                    Tools.shortToast(RegisterActivity.this, "网络异常");
                }
            }

        }, Constance.REGISTER, params);
    }

    /* 定义一个倒计时的内部类 */
    static class TimeCount extends CountDownTimer {
        /**
         * The button is disabled while the countdown runs and enabled again by onFinish.
         */
        private Button code_btn;
        private Context context;

        /**
         * The context is only used to look up the blue and gray colors.
         */
        public TimeCount(Context context, long millisInFuture, long countDownInterval, Button code) {
            super(millisInFuture, countDownInterval);
            this.code_btn = code;
            this.context = context;
        }

        /**
         * Restores blue text and clickability so the user can request another code.
         */
        @Override
        public void onFinish() {// 计时完毕时触发
            code_btn.setText("重新验证");
            code_btn.setTextColor(context.getResources().getColor(R.color.blue));
            code_btn.setClickable(true);
        }

        /**
         * Disables the button again on each tick and shows whole seconds left; with 45500 ms
         * remaining, integer division shows 45.
         */
        @Override
        public void onTick(long millisUntilFinished) {// 计时过程显示
            code_btn.setClickable(false);
            code_btn.setTextColor(context.getResources().getColor(R.color.gray));
            code_btn.setText("重新发送  \n(" + millisUntilFinished / 1000 + ")     ");
        }
    }

}
