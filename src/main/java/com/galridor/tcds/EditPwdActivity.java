/*
 * Lets the user change the password. The confirm button checks three fields locally and, if they
 * pass, sends the old and new passwords through Tools.sha1 in a POST to Constance.MODIFYPASSWORD.
 * The request also carries the stored userNum and token. On success it calls closeAllActivity on
 * ActivityTaskManager and starts MainActivity. On failure it maps the server's "ret" code to a
 * toast or a dialog.
 */
package com.galridor.tcds;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.View;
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

public class EditPwdActivity extends AppCompatActivity implements View.OnClickListener {

    private EditText edit_et_oldpassword;
    private EditText edit_et_newpassword;
    private EditText edit_et_newpassword2;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_pwd);

        // Registering here puts this activity with those handed to closeAllActivity after a
        // successful change.
        ActivityTaskManager.getInstance().putActivity(this);
        init();
    }

    private void init() {
        findViewById(R.id.go_back_img).setOnClickListener(this);
        findViewById(R.id.edit_btn_ok).setOnClickListener(this);
        edit_et_oldpassword = (EditText) findViewById(R.id.edit_et_oldpassword);
        edit_et_newpassword = (EditText) findViewById(R.id.edit_et_newpassword);
        edit_et_newpassword2 = (EditText) findViewById(R.id.edit_et_newpassword2);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.go_back_img:
                finish();
                break;
            case R.id.edit_btn_ok:
                // The checks run in order (old length, new length, then match), and the first
                // failure shows its toast and breaks before any request. For example, an old
                // password of 5 characters stops at the first check even if the new fields differ.
                if (TextUtils.isEmpty(edit_et_oldpassword.getText().toString())||edit_et_oldpassword.getText().toString().length()<6) {
                    Tools.shortToast(this, "原密码长度不得少于6位");
                    break;
                }else if (TextUtils.isEmpty(edit_et_newpassword.getText().toString())||edit_et_newpassword.getText().toString().length()<6) {
                    Tools.shortToast(this, "新密码长度不得少于6位");
                    break;
                }else if (!edit_et_newpassword.getText().toString().equals(edit_et_newpassword2.getText().toString())) {
                    Tools.shortToast(this, "两次输入的密码不一致");
                    break;
                }
                // Reached only when all three checks pass.
                editPassword();
                break;
        }
    }

    private void editPassword() {
        RequestParams params = new RequestParams();
        params.put("userNum", Tools.getString(this,"userNum"));
        params.put("token",Tools.getString(this,"token"));
        try {
            // If hashing throws, the exception is only logged and the request is still sent
            // without the password parameters not yet put.
            params.put("oldPassword",Tools.sha1(edit_et_oldpassword.getText().toString()));
            params.put("newPassword",Tools.sha1(edit_et_newpassword.getText().toString()));
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        // Sent as a POST; the callbacks run later, after editPassword has returned.
        HttpUtils.AsyncHttpPost(new RequestFinishListener() {
            @Override
            public void onsuccess(String json) {
                    // Any success reply is accepted without reading its body. The toast,
                    // closeAllActivity and the start of MainActivity then run in that order.
                    Tools.shortToast(EditPwdActivity.this,"密码修改成功");
                    ActivityTaskManager.getInstance().closeAllActivity();
                    EditPwdActivity.this.startActivity(new Intent(EditPwdActivity.this, MainActivity.class));
            }

            @Override
            public void onFail(String json) {
                if(json!=null) {
                    try {
                        JSONObject obj = new JSONObject(json);
                        switch (obj.getInt("ret")) {
                            // Codes 1 to 4 each name the field or account problem the server
                            // reported.
                            case 1:
                                Tools.shortToast(EditPwdActivity.this, "密码修改失败，新密码不可为空");
                                break;
                            case 2:
                                Tools.shortToast(EditPwdActivity.this, "密码修改失败，旧密码不可为空");
                                break;
                            case 3:
                                Tools.shortToast(EditPwdActivity.this, "密码修改失败，旧密码错误");
                                break;
                            case 4:
                                Tools.shortToast(EditPwdActivity.this, "密码修改失败，用户不存在");
                                break;
                            // Codes 100, 101 and 102 all lead to the re-login dialog.
                            case 100:
                            case 101:
                            case 102:
                                Tools.showDialog(EditPwdActivity.this, "登录信息已过期，请重新登录");
                                break;
                            case 500:
                                Tools.shortToast(EditPwdActivity.this, "失败，系统错误");
                                break;
                            default:
                                // The message and code are joined with no separator, as in "失败:x7"
                                // for msg "x" and ret 7.
                                Tools.shortToast(EditPwdActivity.this, "失败:" + obj.getString("msg") + (obj.getInt("ret")));
                                break;
                        }
                    } catch (JSONException e) {
                        // A body that is not JSON or lacks "ret" or "msg" is only logged, and no
                        // message is shown.
                        e.printStackTrace();
                    }
                }else{
                    // A null body is taken to mean the request got no server reply.
                    Tools.shortToast(EditPwdActivity.this,"网络异常");
                }
            }
        }, Constance.MODIFYPASSWORD, params);
    }
}
