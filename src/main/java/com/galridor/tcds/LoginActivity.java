/*
 * Signs a user in: the login button checks that phone and password are filled, hashes the password
 * with Tools.sha1 and posts both to Constance.LOGIN through HttpUtils. A successful reply is
 * parsed into UserInfoModel, its data saved with UserSaveUtil, a further hash stored under
 * "context", ActivityTaskManager told to close all activities and MainActivity started. Failure
 * replies map the "ret" code to a toast. The forgot-password and register screens are opened with
 * request code 1001, and a 1002 result from either refills the two fields.
 */
package com.galridor.tcds;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.loopj.android.http.RequestParams;
import com.galridor.listener.RequestFinishListener;
import com.galridor.model.UserInfoModel;
import com.galridor.utils.ActivityTaskManager;
import com.galridor.utils.Constance;
import com.galridor.utils.HttpUtils;
import com.galridor.utils.JsonUtils;
import com.galridor.utils.Tools;
import com.galridor.utils.UserSaveUtil;

import java.security.NoSuchAlgorithmException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 登录
 */
public class LoginActivity extends AppCompatActivity implements View.OnClickListener {

    /**
     * Both fields are read on every button press, so whatever onActivityResult writes into them is
     * what the next login sends.
     */
    private EditText et_phone, et_password;
    private Button btn_login;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        ActivityTaskManager.getInstance().putActivity(this);

        findViewById(R.id.tv_forgetpwd).setOnClickListener(this);
        findViewById(R.id.tv_register).setOnClickListener(this);
        findViewById(R.id.btn_login).setOnClickListener(this);

        et_phone = (EditText) findViewById(R.id.et_login_phone);
        et_password = (EditText) findViewById(R.id.et_login_password);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Both the forgot-password and register screens are started with 1001, so a 1002 result
        // from either refills phone and password from the returned extras.
        if (requestCode == 1001 && resultCode == 1002) {
            et_phone.setText(data.getStringExtra("phone"));
            et_password.setText(data.getStringExtra("password"));
        }
    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {
            case R.id.tv_forgetpwd:  // 忘记密码
                Intent intentForgetPwd = new Intent(this, ForgetPasswordActivity.class);
                // The current phone text is passed on so the next screen can start with it; an
                // empty field sends an empty string.
                intentForgetPwd.putExtra("phone", et_phone.getText().toString());
                startActivityForResult(intentForgetPwd, 1001);
                break;
            case R.id.btn_login: // 登陆
                String phone = et_phone.getText().toString();
                String password = et_password.getText().toString();
                // Phone is checked before password, so with both empty only the phone prompt
                // appears; no format or length checks are made.
                if (!TextUtils.isEmpty(phone)) {
                    if (!TextUtils.isEmpty(password)) {
                        try {
                            Tools.shortToast(this,"正在登陆，请稍等...");
                            // From this button the server gets the SHA-1 of the typed password,
                            // not the plain text; if the algorithm is unavailable the exception is
                            // only printed and no request is sent.
                            login(phone,Tools.sha1(password));
                        } catch (NoSuchAlgorithmException e) {
                            e.printStackTrace();
                        }
                    } else {
                        Tools.shortToast(this, "请输入密码");
                    }

                } else {
                    Tools.shortToast(this, "请输入手机号");
                }

                break;
            case R.id.tv_register: //去注册
                Intent intent = new Intent(this, RegisterActivity.class);
                startActivityForResult(intent, 1001);
                break;
        }
    }

    /**
     * 登陆
     *
     * @param phone    手机号
     * @param password 已加密的密码
     */
    public void login(final String phone, final String password) {

        // The already hashed password goes out as the "password" form field; the reply arrives
        // later through the listener, after this method has returned.
        RequestParams params = new RequestParams();
        params.put("user",phone);
        params.put("password",password);

        HttpUtils.AsyncHttpPost(new RequestFinishListener() {
            @Override
            public void onsuccess(String json) {
                UserInfoModel user = JsonUtils.shareJsonUtils().parseJson2Obj(json, UserInfoModel.class);
                //直接保存用户信息
                UserSaveUtil.saveMyInfo(getApplicationContext(),user.getData());
                try {
                    // This hashes the password argument, which is already a hash, so the value
                    // under "context" is a hash of a hash; anything comparing against it must
                    // apply both steps.
                    Tools.saveString(LoginActivity.this,"context",Tools.sha1(password));
                } catch (NoSuchAlgorithmException e) {
                    e.printStackTrace();
                }
                Tools.shortToast(LoginActivity.this,"登录成功");
                //关闭所有的活动
                ActivityTaskManager.getInstance().closeAllActivity();
                //跳转到首页
                Intent intent = new Intent(getApplicationContext(), MainActivity.class);
                startActivity(intent);
            }

            @Override
            public void onFail(String json) {
                // A null body counts as a network failure; otherwise the body must be JSON with an
                // int "ret", or the JSONException is printed and no toast appears.
                if (json != null) {
                    JSONObject obj;
                    try {
                        obj = new JSONObject(json);
                        switch (obj.getInt("ret")) {
                            case 1:  // 用户账户不可为空
                                Tools.shortToast(LoginActivity.this, "登录失败，用户账户不可为空");
                                break;
                            case 2: // 用户密码不可为空
                                Tools.shortToast(LoginActivity.this, "登录失败，用户密码不可为空");
                                break;
                            case 3: // 用户不存在
                                Tools.shortToast(LoginActivity.this, "登录失败，用户不存在");
                                break;
                            case 4: // 用户密码不对
                                Tools.shortToast(LoginActivity.this, "登录失败，用户密码不对");
                                break;
                            case 500: // 服务器错误
                                Tools.shortToast(LoginActivity.this, "登录失败，系统错误");
                                break;
                            default:
                                // Unlisted codes show the server's "msg" followed by the code,
                                // e.g. msg "busy" with ret 7 gives "失败，busy7".
                                Tools.shortToast(LoginActivity.this, "失败，" + obj.getString("msg") + obj.getInt("ret"));
                        }

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                } else {
                    Tools.shortToast(getApplicationContext(), "网络异常");
                }
            }
        }, Constance.LOGIN, params);

    }

}
