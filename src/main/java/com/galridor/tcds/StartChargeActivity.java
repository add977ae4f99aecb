/*
 * Lists the user's vehicles that can start charging and redraws the list every second. initData
 * sends the user number, token, page and page size to Constance.QUERYCURRENTSTOPINFO. The reply is
 * filtered to entries with enableCharge 1, and those entries either replace or extend mStallList,
 * depending on the isRefresh and isLoad flags that onRefresh and onLoadMore set just before
 * calling initData. Each success also starts a repeating Timer task whose messages go to handler,
 * which redraws the adapter on the main thread; onDestroy cancels the timer. Empty results and
 * failures share one no-message panel through setMassage.
 */
package com.galridor.tcds;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.loopj.android.http.RequestParams;
import com.galridor.adapter.StartChargeAdapter;
import com.galridor.listener.RequestFinishListener;
import com.galridor.model.GetCarModel;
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

/**
 * 开启充电  界面
 */
public class StartChargeActivity extends AppCompatActivity implements View.OnClickListener, XListView.IXListViewListener {


    /**
     * Created only in the first-load branch of onsuccess; refresh and load-more replies call
     * notifyDataSetChanged on it, and handler tolerates it being null.
     */
    private StartChargeAdapter mAdapter;
    private GetCarModel mStallData;
    /**
     * Backing list shared with the adapter: it is cleared and refilled in place and never
     * reassigned, so the adapter keeps seeing the same list object.
     */
    private List<GetCarModel.DataBean> mStallList = new ArrayList<>();
    private XListView lv_startcharge;
    /**
     * 1-based page number sent as pageNo; onRefresh resets it to 1, onLoadMore adds 1 before
     * requesting, and a failed load-more steps it back.
     */
    private int page = 1;
    /**
     * Also the threshold for load-more: isShowLoad takes a reply with fewer than 100 rows as the
     * last page.
     */
    private int pageSize = 100;
    /**
     * isRefresh or isLoad normally selects the branch in onsuccess; when both are false the reply
     * is treated as the first load, which builds the adapter.
     */
    private boolean isRefresh = false;//是否刷新
    private boolean isLoad = false;//是否加载
    private RelativeLayout no_message;//无数据显示
    private ImageView no_messageimg;
    private TextView no_messagetext;

    private TextView tv_otherstall;
    private RelativeLayout rl_loading;//loading
    private Animation myAnimation;
    private ImageView iv_loading;
    private TextView btn_reload;
    /**
     * One timer for the activity's whole life; every task from Refresh() runs on its thread, and
     * onDestroy cancels it.
     */
    private final Timer timer = new Timer();
    private TimerTask task;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_start_charge);
        ActivityTaskManager.getInstance().putActivity(this);
        findViewById(R.id.go_back_img).setOnClickListener(this);
        initView();
    }

    /**
     * 初始化界面
     */
    private void initView() {
        lv_startcharge = (XListView) findViewById(R.id.lv_startcharge);
        lv_startcharge.setXListViewListener(this);
        // Both pull gestures start disabled; isShowLoad enables load-more once a full page
        // arrives, and pull-to-refresh stays off in this class.
        lv_startcharge.setPullLoadEnable(false);
        lv_startcharge.setPullRefreshEnable(false);
        findViewById(R.id.tv_otherstall).setOnClickListener(this);
        no_message = (RelativeLayout) findViewById(R.id.no_message);
        rl_loading = (RelativeLayout) findViewById(R.id.rl_loading);
        no_messagetext = (TextView) findViewById(R.id.no_messagetext);
        btn_reload = (TextView) findViewById(R.id.btn_reload);
        no_messageimg = (ImageView) findViewById(R.id.no_messageimg);
        iv_loading = (ImageView) findViewById(R.id.iv_loading);
        // The linear interpolator makes the loading animation run at a constant rate instead of
        // easing in and out.
        myAnimation = AnimationUtils.loadAnimation(this, R.anim.loading);
        LinearInterpolator linearInterpolator = new LinearInterpolator();
        myAnimation.setInterpolator(linearInterpolator);
        iv_loading.startAnimation(myAnimation);
        initData();
    }

    /**
     * 获取网络数据
     */
    private void initData() {
        RequestParams params = new RequestParams();
        params.put("userNum", Tools.getString(this,"userNum"));
        params.put("token", Tools.getString(this,"token"));
        // page and pageSize are read when the request is built, so onRefresh and onLoadMore must
        // update page before calling this method.
        params.put("pageNo", page);
        params.put("pageSize", pageSize);
        HttpUtils.AsyncHttpGet(new RequestFinishListener() {
                                   @Override
                                   public void onsuccess(String json) {
                                       // The loading overlay is hidden on every reply, success or
                                       // failure.
                                       rl_loading.clearAnimation();
                                       rl_loading.setVisibility(View.GONE);
                                       Log.d("msg", json);
                                       // The whole reply is parsed, but only entries whose
                                       // getEnableCharge() equals 1 are kept below; e.g. 5 rows
                                       // with two at 1 leave two entries in the list.
                                       mStallData = JsonUtils.shareJsonUtils().parseJson2Obj(json, GetCarModel.class);
                                       // Refresh discards the old rows and refills the list from
                                       // page 1.
                                       if (isRefresh) {//刷新
                                           mStallList.clear();
                                           for (int i = 0; i < mStallData.getData().size(); i++) {
                                               if (mStallData.getData().get(i).getEnableCharge()==1) {
                                                   mStallList.add(mStallData.getData().get(i));
                                               }
                                           }
                                           if (mStallList.size() == 0) {
                                               setMassage("您当前没有车辆可充电", 1);
                                           } else {
                                               no_message.setVisibility(View.GONE);
                                           }
                                           mAdapter.notifyDataSetChanged();
                                           isRefresh = false;
                                       } else if (isLoad) {//加载更多
                                           for (int i = 0; i < mStallData.getData().size(); i++) {
                                               if (mStallData.getData().get(i).getEnableCharge()==1) {
                                                   mStallList.add(mStallData.getData().get(i));
                                               }
                                           }
                                           // The empty check counts the whole accumulated list, so
                                           // a load-more page with no chargeable rows keeps the
                                           // earlier rows visible.
                                           if (mStallList.size() == 0) {
                                               setMassage("您当前没有车辆可充电", 1);
                                           } else {
                                               no_message.setVisibility(View.GONE);
                                           }
                                           mAdapter.notifyDataSetChanged();
                                           isLoad = false;
                                       } else {
                                           mStallList.clear();
                                           for (int i = 0; i < mStallData.getData().size(); i++) {
                                               if (mStallData.getData().get(i).getEnableCharge()==1) {
                                                   mStallList.add(mStallData.getData().get(i));
                                               }
                                           }
                                           // The adapter is created even for an empty first page,
                                           // so a later load-more or refresh can notify it.
                                           mAdapter = new StartChargeAdapter(StartChargeActivity.this, mStallList);
                                           lv_startcharge.setAdapter(mAdapter);
                                           if (mStallList.size() == 0) {
                                               setMassage("您当前没有车辆可充电", 1);
                                           } else {
                                               no_message.setVisibility(View.GONE);
                                           }
                                       }
                                    // Each successful reply calls Refresh(), which schedules one
                                    // more repeating task on the shared timer.
                                    Refresh();
                                       // Passes the unfiltered row count, so a full page of 100
                                       // rows with only 40 chargeable still enables load-more.
                                       isShowLoad(mStallData.getData().size());
                                   }

                                   @Override
                                   public void onFail(String json) {
                                       rl_loading.clearAnimation();
                                       rl_loading.setVisibility(View.GONE);
                                       // A failed load-more ends and asks for the same page next time.
                                       if (isLoad) {
                                           page--;
                                           lv_startcharge.stopLoadMore();
                                       }
                                       if (json != null) {
                                           try {
                                               final JSONObject obj = new JSONObject(json);
                                               // ret 100, 101 and 102 all lead to the re-login
                                               // dialog; 500 gives a system-error toast; any other
                                               // code shows the server msg followed by the code.
                                               switch (obj.getInt("ret")) {
                                                   case  100://token失效
                                                   case  101://token失效
                                                   case  102://token失效
                                                       Tools.showDialog(StartChargeActivity.this,"登录信息已过期，请重新登录");
                                                       break;
                                                   case 500:
                                                       Tools.shortToast(StartChargeActivity.this, "失败，系统错误");
                                                       break;
                                                   default:
                                                       Tools.shortToast(StartChargeActivity.this, "失败，"+obj.getString("msg")+obj.getInt("ret"));
                                                       break;
                                               }
                                           } catch (JSONException e) {
                                               // A body that is not JSON only logs the stack trace;
                                               // the no-message panel is left as it was.
                                               e.printStackTrace();
                                           }
                                       }else{
                                           // Only a null body shows the no-network panel with the
                                           // reload button; server error replies leave the panel
                                           // unchanged.
                                           setMassage("网络异常",0);
                                           Tools.shortToast(StartChargeActivity.this,"网络异常");
                                       }
                                   }
                               }, Constance.QUERYCURRENTSTOPINFO,params
        );
    }

    /**
     * i == 0 shows the network-error style with a visible, clickable reload button; any other
     * value shows the no-vehicle image and hides the reload button.
     */
    public void setMassage(String message, int i) {
        if (i == 0) {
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
     * 判断是否有上拉加载更多功能
     */
    private void isShowLoad(int size) {
        // For example, a reply of 100 rows enables pull-to-load, while 37 rows disables it as the
        // last page.
        if (size < pageSize) {
            lv_startcharge.setPullLoadEnable(false);//隐藏上拉加载，点击无任何反映
        } else {
            lv_startcharge.setPullLoadEnable(true);
        }
        // Called on every successful reply, so both pull indicators are stopped whichever gesture
        // started the request.
        lv_startcharge.stopRefresh();
        lv_startcharge.stopLoadMore();
        lv_startcharge.setRefreshTime("刚刚");
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.go_back_img:
                finish();
                break;
            case R.id.tv_otherstall://查看其他车位
                Intent intent = new Intent(this, NearbyActivity.class);
                intent.putExtra("title","附近");
                // Passes a title and flag 5 as extras for NearbyActivity to read.
                intent.putExtra("flag",5);
                startActivity(intent);
                break;
            case R.id.btn_reload:
                iv_loading.startAnimation(myAnimation);
                // Repeats the request with the current page and flag values; after a failed first
                // load both flags are false, so the reply takes the adapter-building branch.
                initData();
                break;
        }
    }

    @Override
    public void onRefresh() {
        isRefresh = true;
        page = 1;
        initData();
    }

    @Override
    public void onLoadMore() {
        // Setting isLoad before initData makes the reply append instead of replace; e.g. from page
        // 1 this requests pageNo 2.
        isLoad = true;
        page += 1;
        initData();
    }

    private void Refresh() {
         // A reply that arrives after onDestroy has cancelled the timer schedules nothing.
         if (isDestroyed()) {
             return;
         }
         task = new TimerTask() {
            public void run() {
                // Runs on the timer's thread, so it only posts a message; the adapter is touched
                // in handler on the main thread.
                Message message = new Message();
                message.what = 1;
                handler.sendMessage(message);
            }
        };
        timer.schedule(task, 1000, 1000);
    }
    /**
     * Created without a Looper argument while the activity is constructed, so it binds to the main
     * thread's looper and handles each timer tick there by redrawing the list.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (mAdapter != null) {
                mAdapter.notifyDataSetChanged();
            }
            super.handleMessage(msg);
        }
    };

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops every task that Refresh() scheduled, and the timer's thread.
        timer.cancel();
    }
}
