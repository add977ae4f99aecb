/*
 * Confirms a charging request for a parking berth. It shows the berth details passed in the
 * launching Intent and the stored balance, and pressing start sends a GET request carrying the
 * stored user number, the token and the berth id. One AlertDialogMsg shows a waiting state and is
 * then reused for success or for a message chosen by the reply's "ret" code, or it is dismissed in
 * favour of a toast or dialog. After success, a three-second TimeCount opens MainActivity when it
 * finishes and then asks ActivityTaskManager to close all registered activities.
 */
package com.galridor.tcds;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.TextView;

import com.loopj.android.http.RequestParams;
import com.galridor.application.YTCApplication;
import com.galridor.listener.RequestFinishListener;
import com.galridor.ui.AlertDialogMsg;
import com.galridor.utils.ActivityTaskManager;
import com.galridor.utils.Constance;
import com.galridor.utils.CountDownTimerUtil;
import com.galridor.utils.HttpUtils;
import com.galridor.utils.Tools;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 充电确认页面
 */
public class ConfirmChargeActivity extends AppCompatActivity implements View.OnClickListener{
    private TextView tv_parkname;
    private TextView tv_parkarea;
    private TextView tv_parkstall;
    private TextView tv_mymoney;

    private String parkName;
    private String garageName;
    private int parkStall;
    /**
     * Sent unchanged as the berthId request parameter; it is null when the launching Intent has no
     * "berthid" extra.
     */
    private String berthId;

    private AlertDialogMsg adm;

    /**
     * Created only after a successful request, so it stays null until then; onFinish and exit both
     * rely on it being set.
     */
    private TimeCount time ;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_confirm);
        ActivityTaskManager.getInstance().putActivity(this);
        findViewById(R.id.go_back_img).setOnClickListener(this);
        Intent intent = getIntent();
        this.parkName = intent.getStringExtra("parkname");
        this.garageName = intent.getStringExtra("garagename");
        // 101 is used when the Intent carries no "stall" extra.
        this.parkStall = intent.getIntExtra("stall", 101);
        berthId = intent.getStringExtra("berthid");

        initView();
    }

    private void initView(){
        // builder() runs once here, so the later setMsg, setImage and show calls in onClick and in
        // both request callbacks all act on the same dialog.
        adm = new AlertDialogMsg(this);
        adm.builder();
        tv_parkname = (TextView) findViewById(R.id.tv_parkname);
        tv_parkname.setText(parkName);
        tv_parkarea = (TextView) findViewById(R.id.tv_parkarea);
        tv_parkarea.setText(garageName);
        tv_parkstall = (TextView) findViewById(R.id.tv_parkstall);
        tv_parkstall.setText(""+parkStall);
        tv_mymoney = (TextView) findViewById(R.id.tv_mymoney);
        // The stored "money" value is divided by 100.0, so it is kept in hundredths: a stored 500
        // is shown as ¥5.0.
        tv_mymoney.setText("¥"+ Tools.getInt(this,"money") / 100.0);
        findViewById(R.id.btn_start).setOnClickListener(this);
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.go_back_img:
                finish();
                break;
            case R.id.btn_start:
                // The waiting dialog is shown before the request, so each later branch either
                // replaces its image and text or dismisses it.
                adm.setMsg("正在提交充电，请稍等").setImage(getResources().getDrawable(R.drawable.img_wait)).show();
                startCharger();
                break;
            default:
                break;
        }
    }

    //开始充电
    private void startCharger(){
        RequestParams params = new RequestParams();
        params.put("userNum", Tools.getString(this, "userNum"));
        params.put("token",Tools.getString(this,"token"));
        params.put("berthId",berthId);
        HttpUtils.AsyncHttpGet(new RequestFinishListener() {
            @Override
            public void onsuccess(String json) {
                adm.setImage(getResources().getDrawable(R.drawable.img_succeed)).setMsg("您的车辆充电成功！").show();
                //开启倒计时，结束后返回首页
                time = new TimeCount(ConfirmChargeActivity.this,3000,1000);
                time.start();
            }
            @Override
            public void onFail(String json) {
                // A null body is treated as a network failure, and a non-null body is parsed for
                // its "ret" code.
                if(json != null){
                    try {
                        JSONObject jsonObject = new JSONObject(json);
                        // The failure image is set before the switch, so codes 1 to 8 show it with
                        // their own message, while 500, 100 to 102 and unknown codes dismiss the
                        // dialog instead.
                        adm.setImage(getResources().getDrawable(R.drawable.img_yuebuzu));
                        switch (jsonObject.getInt("ret")) {
                            case 1:
                                adm.setMsg("失败，车位 Id 不可为空").show();
                                break;
                            case 2:
                                adm.setMsg("失败，充电头没有插入车辆").show();
                                break;
                            case 3:
                                adm.setMsg("车位无车，控制充电桩失败").show();
                                break;
                            case 4:
                                adm.setMsg("车位无车，车辆的电量已满").show();
                                break;
                            case 5:
                                adm.setMsg("失败，帐户余额不足").show();
                                break;
                            case 6:
                                adm.setMsg("电桩连接失败").show();
                                break;
                            case 7:
                                adm.setMsg("电桩充电中").show();
                                break;
                            case 8:
                                adm.setMsg("电桩故障中").show();
                                break;
                            case 500:
                                adm.setDismiss();
                                Tools.shortToast(ConfirmChargeActivity.this,"失败，系统错误");
                                break;
                            // Codes 100, 101 and 102 share one branch that asks the user to log in
                            // again.
                            case 100:
                            case 101:
                            case 102:
                                adm.setDismiss();
                                Tools.showDialog(ConfirmChargeActivity.this,"登录信息已过期，请重新登录");
                                break;
                            default:
                                adm.setDismiss();
                                // Unknown codes show the server's "msg" directly followed by the
                                // numeric code, with no separator between them.
                                Tools.shortToast(ConfirmChargeActivity.this,"失败，"+jsonObject.getString("msg")+jsonObject.getInt("ret"));
                                break;
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        adm.setDismiss();
                        Tools.shortToast(ConfirmChargeActivity.this,"失败，系统错误");
                    }
                }else {
                    adm.setDismiss();
                    Tools.showDialog(ConfirmChargeActivity.this,"网络异常");
                }
            }
        }, Constance.STARTCHARGER,params);
    }

    /**
     * Declared as an inner class so that onFinish can check this activity's isFinishing state and
     * reach the time field and exit.
     */
    class TimeCount extends CountDownTimerUtil {
        private Context context;
        public TimeCount(Context context, long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
            this.context = context;
        }


        @Override
        public void onFinish() {
            // Skips navigation when the activity is already finishing, for example after the back
            // image was pressed during the countdown.
            if (!ConfirmChargeActivity.this.isFinishing()) {
                //跳转到首页
                Intent intent = new Intent(context,MainActivity.class);
                // MainActivity is started before exit runs closeAllActivity, so the new screen is
                // launched before the registered screens are asked to close.
                context.startActivity(intent);
                time.cancel();
                exit();//关闭所有页面
            }
        }

        @Override
        public void onTick(long millisUntilFinished) {
            if (!ConfirmChargeActivity.this.isFinishing()) {

            }
        }
    }

    /**
     * Called only from onFinish, when time is already set. This activity registered itself in
     * onCreate, so it is among the screens that closeAllActivity is asked to close.
     */
    private void exit() {
        adm.setDismiss();

        YTCApplication.stopTts();
        time.cancel();//销毁计时器
        //关闭所有页面
        ActivityTaskManager.getInstance().closeAllActivity();
    }
}
