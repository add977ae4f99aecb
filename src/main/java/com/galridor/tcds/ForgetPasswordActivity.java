/*
 * Lets a user reset a forgotten password with an SMS code. The phone number comes in through the
 * launching Intent, and the code button calls sendCode, which requests a code from
 * Constance.SMSCODE. Only when the reply confirms the send does it start a TimeCount that locks
 * the button for two minutes. The submit button checks the form locally before posting the hashed
 * new password and the code to Constance.FORGETPASSWORD. On success it hands the phone and new
 * password back to its caller.
 */
package com.galridor.tcds;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.loopj.android.http.RequestParams;
import com.galridor.listener.RequestFinishListener;
import com.galridor.utils.ActivityTaskManager;
import com.galridor.utils.Constance;
import com.galridor.utils.HttpUtils;
import com.galridor.utils.Tools;

import java.security.NoSuchAlgorithmException;

import org.json.JSONException;
import org.json.JSONObject;

public class ForgetPasswordActivity extends AppCompatActivity implements View.OnClickListener {

    private Button btn_msgcode;
    /**
     * Created once in init and started again by every confirmed code send; it owns the code
     * button's enabled state, text and colour while it runs.
     */
    private TimeCount time;
    private TextView forgetpassword_tv_phone, forgetpassword_tv_code, forgetpassword_tv_password, forgetpassword_tv_password2;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_forget_password);
        ActivityTaskManager.getInstance().putActivity(this);
        init();

    }

    private void init() {
        findViewById(R.id.go_back_img).setOnClickListener(this);
        findViewById(R.id.btn_forgetpassword).setOnClickListener(this);
        forgetpassword_tv_phone = (TextView) findViewById(R.id.forgetpassword_tv_phone);
        forgetpassword_tv_code = (TextView) findViewById(R.id.forgetpassword_tv_code);
        forgetpassword_tv_password = (TextView) findViewById(R.id.forgetpassword_tv_password);
        forgetpassword_tv_password2 = (TextView) findViewById(R.id.forgetpassword_tv_password2);
        forgetpassword_tv_phone.setText(getIntent().getStringExtra("phone")+"");
        btn_msgcode = (Button) findViewById(R.id.btn_msgcode);
        btn_msgcode.setOnClickListener(this);
        // Total of 120000 ms with a tick every 1000 ms gives a two-minute lock, with the button
        // text updated once a second.
        time = new TimeCount(this,120000, 1000,btn_msgcode);//构造CountDownTimer对象

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.go_back_img:
                finish();
                break;
            case R.id.btn_msgcode:
                // Sends whatever phone text is shown, without the length check that the reset
                // branch applies.
                sendCode(forgetpassword_tv_phone.getText().toString());
                break;
            case R.id.btn_forgetpassword:
                // Checks run in order and stop at the first failure, each with its own toast:
                // phone of exactly 11 characters, a non-empty code, a password of at least 6
                // characters, then both password fields equal.
                if (!TextUtils.isEmpty(forgetpassword_tv_phone.getText().toString()) && forgetpassword_tv_phone.getText().toString().length() == 11) {
                    if (!TextUtils.isEmpty(forgetpassword_tv_code.getText().toString())) {
                        if (!TextUtils.isEmpty(forgetpassword_tv_password.getText().toString()) && forgetpassword_tv_password.getText().toString().length() >= 6) {
                            if (forgetpassword_tv_password.getText().toString().equals(forgetpassword_tv_password2.getText().toString())) {
                                RequestParams params = new RequestParams();
                                params.put("mobile",forgetpassword_tv_phone.getText().toString());
                                try {
                                    // Only the SHA-1 of the new password goes to the server; the
                                    // plain text never leaves the device in this request.
                                    params.put("newPassword", Tools.sha1(forgetpassword_tv_password.getText().toString()));
                                } catch (NoSuchAlgorithmException e) {
                                    e.printStackTrace();
                                }
                                params.put("smsCode",forgetpassword_tv_code.getText().toString());
                                // The call is asynchronous: onsuccess receives the reply body, and
                                // onFail receives the error body or null when there was no reply.
                                HttpUtils.AsyncHttpPost(new RequestFinishListener() {
                                    @Override
                                    public void onsuccess(String json) {
                                        Log.d("tag", json);
                                        Tools.shortToast(ForgetPasswordActivity.this, "密码重置成功");
                                        Intent intent = new Intent();
                                        intent.putExtra("phone",forgetpassword_tv_phone.getText().toString());
                                        intent.putExtra("password",forgetpassword_tv_password.getText().toString());
                                        // Result code 1002 carries the phone and the plain new
                                        // password back to whichever activity started this one for
                                        // a result, so it can use them directly.
                                        setResult(1002, intent);
                                        finish();
                                    }

                                    @Override
                                    public void onFail(String json) {
                                        // A null body means the server gave no reply and shows a
                                        // network error. Otherwise ret picks the message, and an
                                        // unlisted code shows the server's msg followed by the
                                        // number, e.g. msg "x" with ret 7 gives "失败:x7".
                                        if (json != null) {
                                            try {
                                                JSONObject obj = new JSONObject(json);
                                                switch (obj.getInt("ret")) {
                                                    case 1:
                                                        Tools.shortToast(ForgetPasswordActivity.this, "密码重置失败，手机号码不可为空");
                                                        break;
                                                    case 2:
                                                        Tools.shortToast(ForgetPasswordActivity.this, "密码重置失败，用户密码不可为空");
                                                        break;
                                                    case 3:
                                                        Tools.shortToast(ForgetPasswordActivity.this, "密码重置失败，短信验证码不对");
                                                        break;
                                                    case 102:
                                                        Tools.shortToast(ForgetPasswordActivity.this, "密码重置失败，用户不存在");
                                                        break;
                                                    case 500:
                                                        Tools.shortToast(ForgetPasswordActivity.this, "失败，系统错误");
                                                        break;
                                                    default:
                                                        Tools.shortToast(ForgetPasswordActivity.this, "失败:" + obj.getString("msg") + obj.getInt("ret"));
                                                        break;
                                                }
                                            } catch (JSONException e) {
                                                // A body that is not JSON or lacks ret is only
                                                // logged, and the user sees no toast.
                                                e.printStackTrace();
                                            }
                                        } else {
                                            Tools.shortToast(ForgetPasswordActivity.this, "网络异常");
                                        }
                                    }
                                }, Constance.FORGETPASSWORD, params);
                            } else {
                                Tools.shortToast(this, "两次密码不一致");
                            }
                        } else {
                            Tools.shortToast(this, "密码长度不得少于6位");
                        }
                    } else {
                        Tools.shortToast(this, "请输入验证码");
                    }
                } else {
                    Tools.shortToast(this, "请确认手机号是否正确");
                }
                break;
        }
    }
    private void sendCode(String phonenum) {
        RequestParams params = new RequestParams();
        params.put("mobile",phonenum);
        // Every request from this screen is sent with type 1.
        params.put("type", 1);
        HttpUtils.AsyncHttpGet(new RequestFinishListener() {
            @Override
            public void onsuccess(String json) {
                if (json != null) {
                    try {
                        // A send counts as done only when data.msgCode is the string "0"; any
                        // other value shows data.msg and leaves the button usable.
                        JSONObject obj = new JSONObject(json).getJSONObject("data");
                        if (obj.getString("msgCode").equals("0")) {
                            Tools.shortToast(ForgetPasswordActivity.this, "验证码发送成功，请注意查收短信");
                            // The countdown starts only after the server confirms, so a refused
                            // send never locks the button.
                            time.start();
                        } else {
                            Tools.shortToast(ForgetPasswordActivity.this, "验证码发送失败，" + obj.getString("msg"));
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else {
                    Tools.shortToast(ForgetPasswordActivity.this, "网络异常");
                }
            }

            @Override
            public void onFail(String json) {
                if (json != null) {
                    try {
                        JSONObject obj = new JSONObject(json);
                        switch (obj.getInt("ret")) {
                            case 1:
                                Tools.shortToast(ForgetPasswordActivity.this, "发送失败，手机号码不可为空");
                                break;
                            case 2:
                                Tools.shortToast(ForgetPasswordActivity.this, "发送失败，短信验证码类型不存在");
                                break;
                            case 3:
                                Tools.shortToast(ForgetPasswordActivity.this, "发送失败，发送太频繁，发送次数受限制");
                                break;
                            case 500:
                                Tools.shortToast(ForgetPasswordActivity.this, "发送失败，系统错误");
                                break;
                            default:
                                // Unlisted ret codes end silently, with no toast.
                                break;
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else {
                    Tools.shortToast(ForgetPasswordActivity.this, "网络异常");
                }
            }
        }, Constance.SMSCODE, params);
    }
    /**
     * Static, so it keeps no hidden reference to the activity; it holds the button and context it
     * was given. Each tick disables and greys the button, and the finish restores it.
     */
    static class TimeCount extends CountDownTimer {
        private Button code_btn;
        private Context context;
        public TimeCount(Context context,long millisInFuture, long countDownInterval, Button code) {
            super(millisInFuture, countDownInterval);//参数依次为总时长,和计时的时间间隔
            code_btn=code;
            this.context=context;
        }

        @Override
        public void onFinish() {//计时完毕时触发
            code_btn.setText("重新验证");
            code_btn.setTextColor(context.getResources().getColor(R.color.blue));
            // Re-enabling the button here is the only path back, so the user can ask for a new
            // code after the two minutes.
            code_btn.setClickable(true);
        }

        @Override
        public void onTick(long millisUntilFinished) {//计时过程显示
            code_btn.setClickable(false);
            code_btn.setTextColor(context.getResources().getColor(R.color.gray));
            // Integer division drops partial seconds: 119999 ms left shows "(119)", and so does
            // 119000.
            code_btn.setText("重新发送\n(" + millisUntilFinished / 1000+")");
        }
    }
}
