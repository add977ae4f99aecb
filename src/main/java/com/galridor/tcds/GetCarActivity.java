/*
 * Shows the list of cars currently parked for the logged-in user, loaded once from
 * Constance.QUERYCURRENTSTOPINFO with the stored userNum and token. A successful reply is parsed
 * into GetCarModel, copied into mStallList behind a GetCarAdapter, and counted in tv_count. Each
 * reply also schedules a TimerTask that, once a second, sends a message to handler, which redraws
 * the list. The timer is shared by all such tasks and cancelled in onDestroy.
 */
package com.galridor.tcds;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import com.loopj.android.http.RequestParams;
import com.galridor.adapter.GetCarAdapter;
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
 * 接车管理
 */
public class GetCarActivity extends AppCompatActivity implements View.OnClickListener, XListView.IXListViewListener {
    private XListView lv_getcar;

    private List<GetCarModel.DataBean> mStallList = new ArrayList<>();

    private GetCarAdapter mAdapter;

    private GetCarModel mStallData;

    private TextView tv_count;

    private int page = 1;
    /**
     * Used only as the threshold for enabling pull-to-load in isShowLoad; it is not sent with the
     * request, and neither is page.
     */
    private int pageSize = 100;

    /**
     * Decide how onsuccess merges a reply: replace, append, or, when both are false, the first
     * load that builds the adapter.
     */
    private boolean isRefresh = false;
    private boolean isLoad = false;

    /**
     * One Timer per screen. Once cancelled it refuses new tasks, which is why Refresh checks
     * isDestroyed first.
     */
    private final Timer timer = new Timer();
    private TimerTask task;
    /**
     * 定时更新时间
     */
    Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {

            // mAdapter stays null until a load returns at least one row, so ticks before that
            // redraw nothing.
            if (mAdapter != null) {
                mAdapter.notifyDataSetChanged();
            }
            super.handleMessage(msg);
        }

    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_get_car);
        ActivityTaskManager.getInstance().putActivity(this);
        findViewById(R.id.go_back_img).setOnClickListener(this);
        initView();
    }

    private void initView() {
        tv_count = (TextView) findViewById(R.id.tv_count);
        lv_getcar = (XListView) findViewById(R.id.lv_getcar);
        lv_getcar.setXListViewListener(this);
        // Both gestures start disabled; isShowLoad may later turn loading on from the size of the
        // reply.
        lv_getcar.setPullLoadEnable(false);
        lv_getcar.setPullRefreshEnable(false);
        findViewById(R.id.btn_other).setOnClickListener(this);
        initData();
    }

    /**
     * 请求车位数据
     */
    private void initData() {
        RequestParams params = new RequestParams();
        params.put("userNum", Tools.getString(this, "userNum"));
        params.put("token", Tools.getString(this, "token"));
        HttpUtils.AsyncHttpGet(new RequestFinishListener() {
            @Override
            public void onsuccess(String json) {
                Log.d("msg", json);
                mStallData = JsonUtils.shareJsonUtils().parseJson2Obj(json, GetCarModel.class);
                if (isRefresh) {
                    mStallList.clear();
                    mStallList.addAll(mStallData.getData());
                    mAdapter.notifyDataSetChanged();
                    isRefresh = false;
                } else if (isLoad) {
                    mStallList.addAll(mStallData.getData());
                    mAdapter.notifyDataSetChanged();
                    isLoad = false;
                } else {
                    // An empty first reply leaves mAdapter null and the list without an adapter,
                    // while the count below still shows "(0)".
                    if (mStallData.getData().size() != 0) {
                        mStallList.clear();
                        mStallList.addAll(mStallData.getData());
                        mAdapter = new GetCarAdapter(GetCarActivity.this, mStallList);
                        lv_getcar.setAdapter(mAdapter);
                    }
                }
                // Runs for every successful reply, adding another once-a-second task to the same
                // timer.
                Refresh();
                isShowLoad(mStallData.getData().size());
                // For example, a reply with 37 rows sets the text to "(37)".
                tv_count.setText("(" + mStallData.getData().size() + ")");
            }

            @Override
            public void onFail(String json) {
                if (json != null) {
                    try {
                        JSONObject obj = new JSONObject(json);
                        // Codes 100, 101 and 102 all open the same re-login dialog; 500 and
                        // unknown codes show toasts instead.
                        switch (obj.getInt("ret")) {
                            case 100:
                                Tools.showDialog(GetCarActivity.this, "登录信息已过期，请重新登录");
                                break;
                            case 101:
                                Tools.showDialog(GetCarActivity.this, "登录信息已过期，请重新登录");
                                break;
                            case 102:
                                Tools.showDialog(GetCarActivity.this, "登录信息已过期，请重新登录");
                                break;
                            case 500:
                                Tools.shortToast(GetCarActivity.this, "失败，系统错误");
                                break;
                            default:
                                Tools.shortToast(GetCarActivity.this, "失败:" + obj.getString("msg") + obj.getInt("ret"));
                                break;
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else {
                    Tools.shortToast(GetCarActivity.this, "网络异常");
                }
            }
        }, Constance.QUERYCURRENTSTOPINFO, params);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.go_back_img:
                finish();
                break;
            case R.id.btn_other:
                Intent intent = new Intent(GetCarActivity.this, NearbyActivity.class);
                intent.putExtra("title", "附近");
                // Tells NearbyActivity which mode to open in, along with the title shown there.
                intent.putExtra("flag", 4);
                startActivity(intent);
                break;
        }
    }

    private void isShowLoad(int itemNum) {
        // With 37 rows, 37 < 100 disables pull-to-load; a full page of 100 enables it. Any running
        // refresh or load indicator is then stopped.
        if (itemNum < pageSize) {
            lv_getcar.setPullLoadEnable(false);
        } else {
            lv_getcar.setPullLoadEnable(true);
        }
        lv_getcar.stopRefresh();
        lv_getcar.stopLoadMore();
        lv_getcar.setRefreshTime("刚刚");
    }

    @Override
    public void onRefresh() {

    }

    @Override
    public void onLoadMore() {

    }

    private void Refresh() {
        // A reply that arrives after onDestroy has cancelled the timer schedules nothing.
        if (isDestroyed()) {
            return;
        }
        task = new TimerTask() {
            @Override
            public void run() {
                // The task runs on the Timer's background thread; sending a message hands the
                // redraw to handler, which belongs to the main thread because the field is set up
                // there with the activity.
                Message message = new Message();
                message.what = 1;
                handler.sendMessage(message);
            }
        };
        timer.schedule(task, 1000, 1000); // 1s后启动任务，每1s执行一次
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // No tick reaches handler after the screen is gone.
        timer.cancel();
    }
}
