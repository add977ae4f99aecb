/*
 * Shows the settings screen: each row opens its own screen, the voice toggle speaks a fixed line
 * through YTCApplication.startTts, and the logout button asks for confirmation before calling
 * logout(). logout() sends the stored token to Constance.LOGOUT. Only a success reply clears local
 * data, opens LoginActivity and closes this screen; a failure leaves the user signed in and shows
 * a toast.
 */
package com.galridor.tcds;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ToggleButton;

import com.loopj.android.http.RequestParams;
import com.galridor.application.YTCApplication;
import com.galridor.listener.RequestFinishListener;
import com.galridor.ui.AlertDialog;
import com.galridor.utils.ActivityTaskManager;
import com.galridor.utils.Constance;
import com.galridor.utils.HttpUtils;
import com.galridor.utils.Tools;
import com.galridor.utils.UserSaveUtil;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 设置界面
 */
public class SettingActivity extends AppCompatActivity implements View.OnClickListener {

    /**
     * Kept as a field only to register the click listener; its checked state is never read in this
     * class.
     */
    private ToggleButton tb_yuyin;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting);
        ActivityTaskManager.getInstance().putActivity(this);
        findViewById(R.id.go_back_img).setOnClickListener(this);
        findViewById(R.id.ll_helpcenter).setOnClickListener(this);
        findViewById(R.id.ll_idea).setOnClickListener(this);
        findViewById(R.id.ll_checknew).setOnClickListener(this);
        findViewById(R.id.ll_aboutus).setOnClickListener(this);
        findViewById(R.id.ll_edit_pwd).setOnClickListener(this);
        findViewById(R.id.btn_logout).setOnClickListener(this);
        tb_yuyin = (ToggleButton) findViewById(R.id.tb_yuyin);
        // A plain click listener, not a checked-change one, so every tap reaches onClick whichever
        // way the toggle flips.
        tb_yuyin.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        Intent intent;
        // Dispatches on the clicked view's id; every id wired in onCreate has a case here, so each
        // tap is handled.
        switch (v.getId()){
            case R.id.go_back_img:
                finish();
                break;
            case R.id.ll_helpcenter:
                 intent = new Intent();
                 intent.setClass(this,HelpActivity.class);
                startActivity(intent);
                 break;
            case R.id.ll_idea:
                intent = new Intent();
                intent.setClass(this,IdeaActivity.class);
                startActivity(intent);
                break;
            case R.id.ll_checknew:
                intent = new Intent();
                intent.setClass(this,CheckNewActivity.class);
                startActivity(intent);
                break;
            case R.id.ll_aboutus:
                intent = new Intent();
                intent.setClass(this,AboutUsActivity.class);
                startActivity(intent);
                break;
            case R.id.ll_edit_pwd:
                intent = new Intent();
                intent.setClass(this,EditPwdActivity.class);
                startActivity(intent);
                break;
            case R.id.tb_yuyin:
                // Speaks the same fixed sentence whether the toggle is turned on or off; no
                // setting is saved here.
                YTCApplication.startTts("语音技术由科大讯飞提供");
                break;
            case R.id.btn_logout:
                // Logout only proceeds from the positive button; the negative button's handler
                // does nothing itself.
                new AlertDialog(SettingActivity.this).builder().setTitle("提示").setMsg("确认退出？").setPositiveButton("", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        logout();
                    }
                }).setNegativeButton("", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                    }
                }).show();
                break;
        }
    }

    /**
     * 退出登录
     */
    private void logout(){
        RequestParams params = new RequestParams();
        // The token saved at login identifies the session to end, and it is sent with whatever
        // value Tools.getString returns.
        params.put("token", Tools.getString(this,"token"));
       HttpUtils.AsyncHttpGet(new RequestFinishListener() {
           @Override
           public void onsuccess(String json) {
               // Local data is cleared before the login screen opens, and finish() then removes
               // this screen so that going back from login does not return here.
               Tools.clear(SettingActivity.this);
               UserSaveUtil.saveInfo(SettingActivity.this);
               startActivity(new Intent(SettingActivity.this,LoginActivity.class));
               finish();
           }

           @Override
           public void onFail(String json) {
               // A null body is treated as a network failure; a non-null body is parsed for the
               // server's ret code.
               if(json!=null) {
                   try {
                       JSONObject obj = new JSONObject(json);
                       // ret 500 shows a generic system-error toast; any other code shows the
                       // server msg followed by the code, e.g. msg "x" with ret 7 gives "失败，x7".
                       switch (obj.getInt("ret")){
                           case  500:
                               Tools.shortToast(SettingActivity.this, "失败，系统错误");
                               break;
                           default:
                               Tools.shortToast(SettingActivity.this, "失败，"+obj.getString("msg")+obj.getInt("ret"));
                               break;
                       }
                   } catch (JSONException e) {
                       // A body that is not JSON, or that lacks ret or msg, only logs the stack
                       // trace, so the user sees no message.
                       e.printStackTrace();
                   }
               }else{
                   Tools.shortToast(SettingActivity.this,"网络异常");
               }

           }
       }, Constance.LOGOUT,params);
    }
}
