/*
 * Shows the vehicles the signed-in user currently has charging. onCreate sets up a pull-to-refresh
 * list with both pulls off, starts a spinner and sends one GET to Constance.QUERYCHARGESTATUS with
 * the stored userNum and token. A non-empty reply fills mStopChargeDatas, binds the adapter and
 * starts a one-second Timer whose task posts to a Handler that redraws the list. An empty reply or
 * a failure shows the placeholder panel instead. The reload button repeats the request, and
 * onDestroy cancels the timer.
 */
package com.galridor.tcds;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.loopj.android.http.RequestParams;
import com.galridor.adapter.StopChargeAdapter;
import com.galridor.listener.RequestFinishListener;
import com.galridor.model.GetCarModel;
import com.galridor.model.StopChargeModel;
import com.galridor.ui.XListView;
import com.galridor.utils.ActivityTaskManager;
import com.galridor.utils.Constance;
import com.galridor.utils.HttpUtils;
import com.galridor.utils.JsonUtils;
import com.galridor.utils.Tools;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

public class StopChargeActivity extends AppCompatActivity implements View.OnClickListener, XListView.IXListViewListener {


    private GetCarModel mStallData;
    //上下拉刷新
    private XListView lv_stopcharge;
    private StopChargeAdapter mStopChargeAdapter;
    //缺省界面
    private RelativeLayout no_message;
    private TextView no_messagetext;
    private ImageView iv_loading, no_messageimg;
    private RelativeLayout rl_loading;
    private Animation myAnimation;
    private String json1;
    //重加载按钮
    private TextView btn_reload;
    /**
     * Shared backing list for the adapter; branches in onsuccess clear or append to this same
     * instance so notifyDataSetChanged sees the change.
     */
    private List<StopChargeModel.DataBean> mStopChargeDatas = new ArrayList<>();
    private int page = 1;
    /**
     * Page threshold used by isShowLoad to decide whether pull-up loading is offered.
     */
    private int pageSize = 100;
    /**
     * isRefresh and isLoad pick the onsuccess branch: replace the list, append to it, or (both
     * false) first load that builds the adapter.
     */
    private boolean isRefresh = false;
    private boolean isLoad = false;
    /**
     * Kept so onDestroy can cancel the scheduled task.
     */
    private TimerTask task;
    /**
     * One Timer for the activity's life; once cancelled it accepts no further schedules.
     */
    private final Timer timer = new Timer();


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_stop_charge);
        ActivityTaskManager.getInstance().putActivity(this);
        findViewById(R.id.go_back_img).setOnClickListener(this);

        initView();
    }

    private void initView() {
        //上下拉刷新
        lv_stopcharge = (XListView) findViewById(R.id.lv_stopcharge);
        // Both pulls start disabled; isShowLoad may turn load-more on after the first reply.
        lv_stopcharge.setPullRefreshEnable(false);
        lv_stopcharge.setPullLoadEnable(false);
        lv_stopcharge.setXListViewListener(this);

        //缺省界面
        no_message = (RelativeLayout) findViewById(R.id.no_message);
        rl_loading = (RelativeLayout) findViewById(R.id.rl_loading);
        no_messagetext = (TextView) findViewById(R.id.no_messagetext);
        btn_reload = (TextView) findViewById(R.id.btn_reload);
        no_messageimg = (ImageView) findViewById(R.id.no_messageimg);

        //提示转圈
        iv_loading = (ImageView) findViewById(R.id.iv_loading);
        myAnimation = AnimationUtils.loadAnimation(this, R.anim.loading);
        LinearInterpolator lin = new LinearInterpolator();
        myAnimation.setInterpolator(lin);
        iv_loading.startAnimation(myAnimation);
        initData();
    }
    private void initData() {

        RequestParams params = new RequestParams();
        // Credentials are read from storage through Tools.getString and sent as query parameters.
        params.put("userNum", Tools.getString(this,"userNum"));
        params.put("token", Tools.getString(this,"token"));

        HttpUtils.AsyncHttpGet(new RequestFinishListener() {
            @Override
            public void onsuccess(String json) {
                rl_loading.clearAnimation();
                rl_loading.setVisibility(View.GONE);
                // Hides the spinner panel before parsing so it goes away whatever the reply holds.
                StopChargeModel model = JsonUtils.shareJsonUtils().parseJson2Obj(json, StopChargeModel.class);
                // A null or empty data list shows the no-car placeholder (type 1), which has no
                // reload button.
                if (model.getData()==null || model.getData().size()==0){
                        setMassage("您当前没有车辆正在充电",1);
                }else if (model.getData().size()!=0){

                    // This branch and the next call notifyDataSetChanged on mStopChargeAdapter, so
                    // they rely on a first load having already built it.
                    if (isRefresh) {
                        mStopChargeDatas.clear();
                        mStopChargeDatas.addAll(model.getData());
                        mStopChargeAdapter.notifyDataSetChanged();
                        isRefresh = false;
                    } else if (isLoad) {
                        mStopChargeDatas.addAll(model.getData());
                        mStopChargeAdapter.notifyDataSetChanged();
                        isLoad = false;
                    } else {

                        // First load: a new adapter wraps the shared list and the placeholder is
                        // hidden because there is data to show.
                        if (model.getData().size() != 0) {
                            mStopChargeDatas.clear();
                            mStopChargeDatas.addAll(model.getData());
                            mStopChargeAdapter = new StopChargeAdapter(StopChargeActivity.this, mStopChargeDatas);
                            lv_stopcharge.setAdapter(mStopChargeAdapter);
                            no_message.setVisibility(View.GONE);
                        }
                        // Starts the periodic redraw only after the adapter exists, since the
                        // handler calls it.
                        Refresh();
                        // Passes the reply's row count, e.g. 5 rows is below 100 so load-more
                        // stays off.
                        isShowLoad(model.getData().size() );
                    }

                }
            }
            @Override
            public void onFail(String json) {
                rl_loading.clearAnimation();
                rl_loading.setVisibility(View.GONE);
                //如果获取不到数据显示的界面
                if (json != null) {
                    try {
                        JSONObject obj = new JSONObject(json);
                        // 500 gives a system-error toast, 100 to 102 open a re-login dialog, and
                        // any other code toasts the server's msg followed by the code.
                        switch (obj.getInt("ret")) {
                            case 500:
                                Tools.shortToast(StopChargeActivity.this, "失败，系统错误");
                                break;
                            case 100:
                            case 101:
                            case 102:
                                Tools.showDialog(StopChargeActivity.this, "登录信息已过期，请重新登录");
                                break;
                            default:
                                Tools.shortToast(StopChargeActivity.this, "失败，" + obj.getString("msg") + obj.getInt("ret"));
                                break;
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else {
                    // A null body is treated as a network failure and gets the reload-capable
                    // placeholder.
                    setMassage("加载失败，网络异常", 0);
                    Tools.shortToast(StopChargeActivity.this, "网络异常");
                }
            }
        },Constance.QUERYCHARGESTATUS,params);
    }

    public void setMassage(String message, int type) {
        // Type 0 shows the no-network image and wires the reload button to onClick; any other type
        // shows the no-car image and hides the reload button.
        if (type == 0) {
            no_message.setVisibility(View.VISIBLE);
            btn_reload.setVisibility(View.VISIBLE);
            no_messagetext.setVisibility(View.VISIBLE);
            no_messageimg.setVisibility(View.VISIBLE);
            btn_reload.setOnClickListener(this);
            no_messagetext.setText(message);
            no_messageimg.setImageDrawable(getResources().getDrawable(R.drawable.img_nonet));
        } else {
            btn_reload.setVisibility(View.GONE);
            no_message.setVisibility(View.VISIBLE);
            no_messagetext.setVisibility(View.VISIBLE);
            no_messageimg.setVisibility(View.VISIBLE);
            no_messagetext.setText(message);
            no_messageimg.setImageDrawable(getResources().getDrawable(R.drawable.img_nocar));
        }
    }
    /**
     * 上下拉操作
     */

    private void isShowLoad(int pagesize) {
        // Load-more is offered only when the reply filled a whole page: 100 rows enables it, 99
        // disables it.
        if (pagesize < pageSize) {
            lv_stopcharge.setPullLoadEnable(false);
        } else {
            lv_stopcharge.setPullLoadEnable(true);
        }
        // Ends any pull indicator still showing and stamps the refresh time.
        lv_stopcharge.stopRefresh();
        lv_stopcharge.stopLoadMore();
        lv_stopcharge.setRefreshTime("刚刚");
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.go_back_img:
                finish();

                break;
            case R.id.btn_reload:
                // Restarts the spinner and repeats the same request; a successful reply takes the
                // first-load branch again.
                iv_loading.startAnimation(myAnimation);
                initData();
                break;
            default:
                break;
        }
    }

    @Override
    public void onRefresh() {

    }

    @Override
    public void onLoadMore() {

    }

    /**
     * Created during construction on the main thread, so it is bound to the main looper and
     * handleMessage runs there; this lets the Timer thread trigger adapter redraws safely.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            mStopChargeAdapter.notifyDataSetChanged();
            super.handleMessage(msg);
        }
    };

    /**
     * 定时器刷新
     */
    private void Refresh() {
        /**
         * 定时器
         * TimerTask 是个抽象类,实现了Runable接口
         */
        // A reply that arrives after onDestroy schedules nothing.
        if (isDestroyed()) {
            return;
        }
        // The task runs on the Timer's background thread, so it only posts a message instead of
        // touching views.
        task = new TimerTask() {
            @Override
            public void run() {
                Message message = new Message();
                message.what = 1;
                handler.sendMessage(message);
            }

        };
        // Fires first after 1 s, then every 1 s on the Timer's own thread until onDestroy cancels
        // it.
        timer.schedule(task, 1000, 1000);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // task is non-null only once Refresh has scheduled it; timer.cancel drops every task still
        // scheduled on it.
        if (task!=null && timer!=null){
            task.cancel();
            timer.cancel();
        }
    }
}
