/*
 * Screen where the user confirms that a car has been parked in a chosen berth. It shows the park,
 * garage and berth from the launching intent, loads the user's first car plate, and runs a spoken
 * 50-second countdown. When confirm is tapped on a lift garage (class "CS"), it polls the platform
 * status every few seconds, asks the server to lower the stall, and then confirms parking. Other
 * garages go straight to the parking confirmation. A successful confirmation starts a 3-second
 * timer that opens MainActivity and closes the tracked activities, while the dialog adm, the timer
 * field time and queryStatusCount are shared by all callbacks.
 */
package com.galridor.tcds;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.loopj.android.http.RequestParams;
import com.galridor.application.YTCApplication;
import com.galridor.listener.RequestFinishListener;
import com.galridor.model.MyCarModel;
import com.galridor.ui.AlertDialogMsg;
import com.galridor.utils.ActivityTaskManager;
import com.galridor.utils.Constance;
import com.galridor.utils.CountDownTimerUtil;
import com.galridor.utils.HttpUtils;
import com.galridor.utils.JsonUtils;
import com.galridor.utils.Tools;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Registered with ActivityTaskManager in onCreate so that exit() can close it along with the other
 * tracked screens; it is its own click listener, so every clickable view is routed through
 * onClick.
 */
public class StopConfirmActivity extends AppCompatActivity implements View.OnClickListener {
    /**
     * Intent extras are read once in onCreate; berthSpace is the berth number turned into text,
     * and activityName holds the class name used by the foreground check while polling.
     */
    private String parkName,garageName,berthSpace,berthId,garageClass,garageNum,activityName;
    private TextView tv_parkname,tv_garagename,tv_berthno,tv_carno,tv_countdown;
    /**
     * Current countdown: first the 50-second type-1 timer, then replaced by the 3-second type-2
     * timer after a successful confirmation; exit() cancels whichever one the field holds.
     */
    private TimeCount time;
    /**
     * A single dialog is reused for the wait, success and failure messages; each result path
     * changes its image and text and shows it again, or dismisses it.
     */
    AlertDialogMsg adm;
    /**
     * Counts the status polls posted since the last confirm tap; onClick resets it to 0 and the
     * poll handler compares it against 10.
     */
    int queryStatusCount;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_stop_confirm);
        ActivityTaskManager.getInstance().putActivity(this);
        parkName = getIntent().getStringExtra("parkname");
        garageName = getIntent().getStringExtra("garagename");
        // getIntExtra falls back to 0, so a missing extra shows berth "0", and that value is also
        // sent as the space in status queries.
        berthSpace = ""+ getIntent().getIntExtra("berthspace",0);
        berthId =getIntent().getStringExtra("berthid");
        garageClass = getIntent().getStringExtra("garageClass");
        garageNum = getIntent().getStringExtra("garageNum");
        findViewById(R.id.go_back_img).setOnClickListener(this);
        initView();
        adm = new AlertDialogMsg(this);
        adm.builder();
        String className = this.toString();
        // Object's default toString is the class name, '@', then a hash; cutting at the last '@'
        // leaves the fully qualified class name.
        activityName = className.substring(0,className.lastIndexOf("@"));
        // The spoken prompt tells the user to park and leave within 50 seconds, which matches the
        // 50-second timer started in initView.
        YTCApplication.startTts("请您于50秒内停好并离开车辆,到达车库的安全黄线之外,超过50秒后车库可能会随时运行");
    }

    private void initView(){
        findViewById(R.id.ll_garage).setOnClickListener(this);
        findViewById(R.id.ll_berth).setOnClickListener(this);
        findViewById(R.id.ll_carno).setOnClickListener(this);
        findViewById(R.id.btn_ok).setOnClickListener(this);
        tv_parkname = (TextView) findViewById(R.id.tv_parkname);
        tv_garagename = (TextView) findViewById(R.id.tv_garagename);
        tv_berthno = (TextView) findViewById(R.id.tv_berthno);
        tv_carno = (TextView) findViewById(R.id.tv_carno);
        tv_parkname.setText(parkName);
        tv_garagename.setText(garageName);
        tv_berthno.setText(berthSpace);

        tv_countdown = (TextView) findViewById(R.id.tv_countdown);
        // Type-1 timer: 50,000 ms in total with one tick every 1,000 ms, updating tv_countdown; it
        // starts as soon as the screen is built, not on confirmation.
        time = new TimeCount(this,50*1000,1000,tv_countdown,1);
        time.start();
        // The plate is fetched asynchronously, so until it returns, parkChecked would send
        // whatever tv_carno currently shows.
        initCar();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case  R.id.go_back_img:
                finish();
                break;
            case R.id.btn_ok:
                // Resetting here gives each confirm tap a fresh polling budget.
                queryStatusCount = 0;
                // A lift garage must first report its platform in position and occupied, and be
                // lowered through submitStall, before parkChecked runs; other garages confirm
                // directly.
                if (garageClass.equals("CS")) {
                    queryLifitingStatus();
                    adm.setMsg("正在查询车库状态，请稍等")
                            .setImage(getResources().getDrawable(R.drawable.img_wait))
                            .show();
                } else {
                    parkChecked();
                }
                break;
            case R.id.ll_carno:
                // The current plate is passed so the chooser can preselect it; the reply comes
                // back to onActivityResult under request code 1001.
                Intent intent = new Intent(this, ChooseCarActivity.class);
                intent.putExtra("carno", tv_carno.getText().toString());
                startActivityForResult(intent, 1001);
                break;
        }
    }
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (data != null) {
            Bundle date = data.getExtras();
            // Only the car chooser's reply (request 1001, result 1002) is handled; an empty plate
            // leaves the current text in place.
            if (requestCode == 1001 && resultCode == 1002) {//选择车回调
                if (!TextUtils.isEmpty(date.getString("carplate"))) {
                    tv_carno.setText(date.getString("carplate"));
                }
            }
        }
    }

    /** 查询用户车辆*/
    private void initCar(){
        // Only the first car in the returned list is shown; an empty list leaves tv_carno
        // unchanged and prompts the user to add a car.
        RequestParams params = new RequestParams();
        params.put("userNum", Tools.getString(this, "userNum"));
        params.put("token", Tools.getString(this, "token"));
        HttpUtils.AsyncHttpGet(new RequestFinishListener() {
            @Override
            public void onsuccess(String json) {
                MyCarModel model = JsonUtils.shareJsonUtils().parseJson2Obj(json, MyCarModel.class);
                if (model.getData().size() != 0) {
                    tv_carno.setText(model.getData().get(0).getLicense());
                } else {
                    Tools.shortToast(StopConfirmActivity.this,"还没有车辆哦，请添加车辆");
                }
            }
            @Override
            public void onFail(String json) {
                // A null body counts as a network failure. Otherwise, ret 100 to 102 means the
                // login expired, 500 is a server error, and any other code is shown with its msg.
                // A body that isn't JSON only logs the exception.
                if (json != null) {
                    try {
                        JSONObject obj = new JSONObject(json);
                        switch (obj.getInt("ret")) {
                            case 100:
                            case 101:
                            case 102:
                                Tools.showDialog(StopConfirmActivity.this, "登录信息已过期，请重新登录");
                                break;
                            case 500:
                                Tools.shortToast(StopConfirmActivity.this, "失败，系统错误");
                                break;
                            default:
                                Tools.shortToast(StopConfirmActivity.this, "失败，" + obj.getString("msg") + obj.getInt("ret"));
                                break;
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else {
                    Tools.shortToast(StopConfirmActivity.this, "网络异常");
                }
            }
        }, Constance.QUERYVEHICLES,params);
    }
    /*****
     * 升降车库专用接口
     * ************************************************/

    /** 操作升降车位*/
    private void submitStall(){
        RequestParams params = new RequestParams();
        params.put("userNum", Tools.getString(this, "userNum"));
        params.put("token", Tools.getString(this, "token"));
        params.put("berthId", berthId);
        // Operate 1 asks the server to act on the berth at berthId; parkChecked runs only after
        // this succeeds, so lowering always comes before confirmation for lift garages.
        params.put("operate", 1);
        HttpUtils.AsyncHttpGet(new RequestFinishListener() {
            @Override
            public void onsuccess(String json) {
                parkChecked();
            }
            @Override
            public void onFail(String json) {
                if (json != null) {
                    try {
                        // The failure image is set before parsing. Codes 1 to 12 are both spoken
                        // and shown in the dialog, while 100 to 102, 500 and unknown codes dismiss
                        // the dialog and use a login dialog or a toast instead.
                        adm.setImage(getResources().getDrawable(R.drawable.img_yuebuzu));
                        JSONObject obj = new JSONObject(json);
                        switch (obj.getInt("ret")) {
                            case 1:
                                YTCApplication.startTts("操作失败，非法的操作类型");
                                adm.setMsg("操作失败，非法的操作类型").show();
                                break;
                            case 2:
                                YTCApplication.startTts("操作失败，要操作的车位不存在");
                                adm.setMsg("操作失败，要操作的车位不存在").show();
                                break;
                            case 3:
                                YTCApplication.startTts("操作失败，车已经下放到位");
                                adm.setMsg("操作失败，车已经下放到位").show();
                                break;
                            case 4:
                                YTCApplication.startTts("操作失败，车库故障中");
                                adm.setMsg("操作失败，车库故障中").show();
                                break;
                            case 5:
                                YTCApplication.startTts("操作失败，车库运行中");
                                adm.setMsg("操作失败，车库运行中").show();
                                break;
                            case 6:
                                YTCApplication.startTts("操作失败，专用车位");
                                adm.setMsg("操作失败，专用车位").show();
                                break;
                            case 7:
                                YTCApplication.startTts("操作失败，车位被预约");
                                adm.setMsg("操作失败，车位被预约").show();
                                break;
                            case 8:
                                YTCApplication.startTts("操作失败，无法连接到车库");
                                adm.setMsg("操作失败，无法连接到车库").show();
                                break;
                            case 11:
                                YTCApplication.startTts("操作失败，车位上有车，不能存车");
                                adm.setMsg("操作失败，车位上有车，不能存车").show();
                                break;
                            case 12:
                                YTCApplication.startTts("操作失败，盒子返回结果超时");
                                adm.setMsg("操作失败，盒子返回结果超时").show();
                                break;
                            case 100:
                            case 101:
                            case 102:
                                adm.setDismiss();
                                Tools.showDialog(StopConfirmActivity.this, "登录信息已过期，请重新登录");
                                break;
                            case 500:
                                adm.setDismiss();
                                Tools.shortToast(StopConfirmActivity.this, "失败，系统错误");
                                break;
                            default:
                                adm.setDismiss();
                                Tools.shortToast(StopConfirmActivity.this, "失败，" + obj.getString("msg") + obj.getInt("ret"));
                                break;
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else {
                    Tools.shortToast(StopConfirmActivity.this, "网络异常");
                }
            }
        }, Constance.PUTDOWNGARAGE,params);
    }
    /*****
     * 平库通用接口
     * ************************************************/

    /**
     * 检查车位是否有车*/
    private void parkChecked(){
        RequestParams params = new RequestParams();
        params.put("userNum", Tools.getString(this, "userNum"));
        params.put("token", Tools.getString(this, "token"));
        params.put("berthId", berthId);
        // Sends the plate currently in tv_carno with berthId; the server decides whether the berth
        // holds a car, and ret 3 means it does not.
        params.put("license", tv_carno.getText().toString());
        HttpUtils.AsyncHttpGet(new RequestFinishListener() {
            @Override
            public void onsuccess(String json) {
                // A type-2 timer of 3,000 ms replaces the field; when it finishes,
                // TimeCount.onFinish opens MainActivity and calls exit(), so the success dialog
                // stays up for about three seconds.
                time = new TimeCount(StopConfirmActivity.this,3*1000,1000,tv_countdown,2);
                time.start();
                adm.setImage(getResources().getDrawable(R.drawable.img_succeed))
                        .setMsg("您的车辆存放成功！").show();
            }
            @Override
            public void onFail(String json) {
                if (json != null) {
                    try {
                        JSONObject obj = new JSONObject(json);
                        // For ret 1 to 3 the dialog stays open with the failure image and message;
                        // login, server and unknown errors dismiss it first.
                        adm.setImage(getResources().getDrawable(R.drawable.img_yuebuzu));
                        switch (obj.getInt("ret")) {
                            case 1:
                                adm.setMsg("失败，车位不存在").show();
                                break;
                            case 2:
                                adm.setMsg("失败，车牌参数有误").show();
                                break;
                            case 3:
                                adm.setMsg("车位无车，不能确定停车").show();
                                break;
                            case 100:
                            case 101:
                            case 102:
                                adm.setDismiss();
                                Tools.showDialog(StopConfirmActivity.this, "登录信息已过期，请重新登录");
                                break;
                            case 500:
                                adm.setDismiss();
                                Tools.shortToast(StopConfirmActivity.this, "失败，系统错误");
                                break;
                            default:
                                adm.setDismiss();
                                Tools.shortToast(StopConfirmActivity.this, "失败，" + obj.getString("msg") + obj.getInt("ret"));
                                break;
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else {
                    // Here a missing response dismisses the wait dialog and shows a blocking
                    // dialog rather than a toast.
                    adm.setDismiss();
                    Tools.showDialog(StopConfirmActivity.this,"网络异常");
                }
            }
        }, Constance.STOPCONFIRM,params);
    }

    /***
     * 升降车库专用
     * 升降平台状态查询*/
    private void queryLifitingStatus(){
        // The no-argument Handler binds to the looper of the thread that calls
        // queryLifitingStatus, so handleMessage runs there and not on the worker thread below.
        // Each call builds a new Handler and a new thread for a single poll.
        Handler mHandler = new Handler(){
            @Override
            public void handleMessage(Message msg) {
                switch (msg.arg1){
                    case 0:
                        // Once the counter has passed 10, no more requests are made and the else
                        // branch reports an abnormal platform position.
                        if (queryStatusCount<=10) {
                            RequestParams params = new RequestParams();
                            // Credentials are added only when a userNum is stored; garageNum and
                            // space are always sent.
                            if (!TextUtils.isEmpty(Tools.getString(StopConfirmActivity.this,"userNum"))) {
                                params.put("userNum", Tools.getString(StopConfirmActivity.this, "userNum"));
                                params.put("token", Tools.getString(StopConfirmActivity.this, "token"));
                            }
                            params.put("garageNum", garageNum);
                            params.put("space", berthSpace);
                            HttpUtils.AsyncHttpGet(new RequestFinishListener() {
                                @Override
                                public void onsuccess(String json) {
                                    if (json != null) {
                                        try {
                                            JSONObject object = new JSONObject(json);
                                            JSONObject obj = object.getJSONObject("data");
                                            // Decision chain: a workStatus other than 1 is a
                                            // garage fault and ends polling; a positionStatus
                                            // other than 1 schedules another poll; occuryStatus 1
                                            // means a car is on the platform, so the stall is
                                            // lowered; otherwise polling repeats until
                                            // queryStatusCount reaches 10.
                                            if (obj.getInt("workStatus") == 1) {
                                                if (obj.getInt("positionStatus") == 1) {
                                                    if (obj.getInt("occuryStatus") == 1) {
                                                        submitStall();
                                                    } else {
                                                        // Example: if the poll counted as the 10th still
                                                        // finds no car, the empty-berth failure is shown
                                                        // here instead of another poll being scheduled.
                                                        if (queryStatusCount == 10) {
                                                            adm.setImage(getResources().getDrawable(R.drawable.img_yuebuzu))
                                                                    .setMsg("车位上无车，存车失败").show();
                                                        } else {
                                                            queryLifitingStatus();
                                                        }
                                                    }
                                                } else {
                                                    queryLifitingStatus();
                                                }
                                            } else {
                                                adm.setImage(getResources().getDrawable(R.drawable.img_yuebuzu))
                                                        .setMsg("车库故障").show();
                                            }
                                        } catch (JSONException e) {
                                            e.printStackTrace();
                                        }
                                    }
                                }
                                @Override
                                public void onFail(String json) {
                                    if (json != null) {
                                        try {
                                            JSONObject obj = new JSONObject(json);
                                            // Only ret 1, 2 and 500 produce a message; no new poll
                                            // is scheduled from this callback, so any other code
                                            // leaves the wait dialog as it is.
                                            switch (obj.getInt("ret")) {
                                                case 1:
                                                    adm.setImage(getResources().getDrawable(R.drawable.img_yuebuzu))
                                                            .setMsg("失败，查询不到升降平台信息").show();
                                                    break;
                                                case 2:
                                                    adm.setImage(getResources().getDrawable(R.drawable.img_yuebuzu))
                                                            .setMsg("失败，立体车库不存在").show();
                                                    break;
                                                case 500:
                                                    adm.setImage(getResources().getDrawable(R.drawable.img_yuebuzu))
                                                            .setMsg("失败，系统错误").show();
                                                    break;
                                            }
                                        } catch (JSONException e) {
                                            e.printStackTrace();
                                        }
                                    } else {
                                        Tools.shortToast(StopConfirmActivity.this, "网络异常");
                                    }
                                }
                            }, Constance.QUERYLIFITINGSTATUS, params);
                        }else{
                            adm.setImage(getResources().getDrawable(R.drawable.img_yuebuzu))
                                    .setMsg("失败，升降平台位置异常").show();
                        }
                        break;
                }
            }
        };
        // The worker waits 3 seconds before posting, so polls are at least about 3 seconds apart
        // plus the request time. If the screen isn't in the foreground when the thread starts,
        // nothing is posted and polling ends without a message.
        new Thread(new Runnable() {
            @Override
            public void run() {
                Message msg = mHandler.obtainMessage();
                msg.arg1 = 0;
                if (ActivityTaskManager.getInstance().isForeground(StopConfirmActivity.this,activityName)) {
                    try {
                        Thread.sleep(3000);
                        mHandler.sendMessage(msg);
                        // The counter is raised on this worker thread just after posting, so the
                        // handler may read it before or after this increment.
                        queryStatusCount++;
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            }
        }).start();
    }

    /**
     * Countdown with two modes: type 1 shows the seconds left in countdownView and speaks
     * warnings; type 2 shows nothing and, when it finishes, leaves for MainActivity.
     */
    class TimeCount extends CountDownTimerUtil {
        private TextView countdownView;
        private int type;
        private Context context;
        public TimeCount(Context context, long millisInFuture, long countDownInterval,
                         TextView countdown,int type) {
            super(millisInFuture, countDownInterval);
            this.type = type;
            this.context = context;
            if (countdown != null) {
                countdownView = countdown;
            }
        }
        @Override
        public void onFinish() {// 计时完毕时触发
            // The isFinishing check stops a timer that outlives a closing screen from touching
            // views or starting MainActivity.
            if(!isFinishing()) {
                if (type == 1) {
                    countdownView.setText("0");
                    YTCApplication.startTts("请立即离开车库");
                }else {
                    // MainActivity is started before exit() closes the activities held by
                    // ActivityTaskManager; time here is the outer field, which at this point holds
                    // this type-2 timer.
                    Intent intent = new Intent(context, MainActivity.class);
                    context.startActivity(intent);
                    time.cancel();
                    exit();
                }
            }
        }

        @Override
        public void onTick(long millisUntilFinished) {// 计时过程显示
            if(!isFinishing()) {
                if (type == 1) {
                    // Integer division truncates, so any remaining time from 10,000 to 10,999 ms
                    // counts as 10 seconds and triggers the spoken warning; for example, 10,400 ms
                    // left gives 10.
                    if (millisUntilFinished / 1000 == 10) {
                        YTCApplication.startTts("请立即离开车库");
                    }
                    // Shows the whole seconds remaining; for example, 49,500 ms left displays 49.
                    countdownView.setText("" + millisUntilFinished / 1000);
                }
            }
        }
    }
    /**
     * Dismisses the dialog, stops speech and cancels the current timer, then closes every activity
     * registered with ActivityTaskManager, including this one, since onCreate registered it.
     */
    private void exit(){
        adm.setDismiss();
        YTCApplication.stopTts();
        time.cancel();
        ActivityTaskManager.getInstance().closeAllActivity();
    }
}
