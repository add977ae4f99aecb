/*
 * Lists the user's current appointments, fetched by a GET request to Constance.QUERYCURRENTORDERS
 * that carries the stored userNum and token. onCreate registers the activity with
 * ActivityTaskManager, wires the back and other-stall buttons, and calls initView. initView turns
 * off both pull gestures and sends the first request. On success, the isRefresh and isLoad flags
 * decide whether the reply replaces the list, is appended to it or builds the adapter for the
 * first time. The success path then sets pull-up loading and the count label. Failures map the
 * "ret" code to a dialog or toast.
 */
package com.galridor.tcds;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import com.loopj.android.http.RequestParams;
import com.galridor.adapter.CurrentAppointAdapter;
import com.galridor.listener.RequestFinishListener;
import com.galridor.model.CurrentAppointModel;
import com.galridor.ui.XListView;
import com.galridor.utils.ActivityTaskManager;
import com.galridor.utils.Constance;
import com.galridor.utils.HttpUtils;
import com.galridor.utils.JsonUtils;
import com.galridor.utils.Tools;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class CurrentAppotionActivity extends AppCompatActivity implements View.OnClickListener, XListView.IXListViewListener{

    private TextView tv_current;
    private XListView lv_currentappoint;
    private CurrentAppointAdapter mCurrentAdapter;
    private List<CurrentAppointModel.DataBean> mCurrentDatas = new ArrayList<>();
    private int page = 1;
    /**
     * This is the threshold in isShowLoad: a reply with fewer than 100 appointments turns pull-up
     * off.
     */
    private int pageSize = 100;
    /**
     * Together with isLoad, this picks how a successful reply is merged, and each is reset to
     * false after its branch runs.
     */
    private boolean isRefresh = false;
    private boolean isLoad = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_current_appotion);

        // Registered with the same manager whose closeAllActivity is called after a password
        // change.
        ActivityTaskManager.getInstance().putActivity(this);
        findViewById(R.id.go_back_img).setOnClickListener(this);
        findViewById(R.id.tv_otherstall).setOnClickListener(this);

        initView();
    }

    private void initView() {
        tv_current = (TextView) findViewById(R.id.tv_current);
        lv_currentappoint = (XListView) findViewById(R.id.lv_currentappoint);
        lv_currentappoint.setPullLoadEnable(false);    //是否可以上拉加载
        lv_currentappoint.setXListViewListener(this);
        // Both gestures are off, so the listener set above receives no pull events from the user.
        lv_currentappoint.setPullRefreshEnable(false);    //是否可以下拉刷新
        // The request is sent only after the views are bound, because the callback writes to
        // lv_currentappoint and tv_current.
        getCurrentList();
    }

    private void getCurrentList() {
        RequestParams params = new RequestParams();
        // Both values are read from local storage on each request and sent as request parameters.
        params.put("userNum", Tools.getString(this, "userNum"));
        params.put("token", Tools.getString(this, "token"));

        HttpUtils.AsyncHttpGet(new RequestFinishListener() {
            @Override
            public void onsuccess(String json) {
                Log.i("msg",json);
                CurrentAppointModel model = JsonUtils.shareJsonUtils().parseJson2Obj(json, CurrentAppointModel.class);
                // The refresh and load branches notify an existing adapter, so they need a prior
                // first load. Nothing shown sets either flag to true, so every reply takes the
                // last branch: it clears the list, refills it and installs a new adapter.
                if (isRefresh) {
                    mCurrentDatas.clear();
                    mCurrentDatas.addAll(model.getData());
                    mCurrentAdapter.notifyDataSetChanged();
                    isRefresh = false;
                } else if(isLoad) {
                    mCurrentDatas.addAll(model.getData());
                    mCurrentAdapter.notifyDataSetChanged();
                    isLoad = false;
                }else {
                    mCurrentDatas.clear();
                    mCurrentDatas.addAll(model.getData());
                    mCurrentAdapter = new CurrentAppointAdapter(CurrentAppotionActivity.this, mCurrentDatas, 2);
                    lv_currentappoint.setAdapter(mCurrentAdapter);
                }
                // For example, 3 appointments give 3 < 100, which turns pull-up off, and the label
                // becomes "(3)".
                isShowLoad(model.getData().size());
                // The label counts this reply only; after an append the list can hold more rows
                // than the label shows.
                tv_current.setText("(" + model.getData().size() + ")");
            }

            @Override
            public void onFail(String json) {
                // A null body is treated as a network error; any body is parsed for its "ret"
                // code.
                if(json!=null){
                    try {
                        JSONObject obj = new JSONObject(json);
                        switch (obj.getInt("ret")) {
                            // Codes 100, 101 and 102 all show the same expired-login dialog.
                            case 100:
                            case 101:
                            case 102:
                                Tools.showDialog(CurrentAppotionActivity.this,"登录信息已过期，请重新登录");

                                break;
                            case 500:
                                Tools.shortToast(CurrentAppotionActivity.this, "失败，系统错误");
                                break;
                            default:
                                // The message and code are joined with no separator; for example,
                                // msg "x" with ret 7 gives "失败:x7".
                                Tools.shortToast(CurrentAppotionActivity.this, "失败:" + obj.getString("msg") + obj.getInt("ret"));
                                break;
                        }
                    } catch (JSONException e) {
                        // A body that is not JSON or lacks "ret" is only logged, and the user sees
                        // nothing.
                        e.printStackTrace();
                    }
                }else{
                    Tools.shortToast(CurrentAppotionActivity.this,"网络异常");
                }
            }
        }, Constance.QUERYCURRENTORDERS, params);
    }

    //判断是否需要加载
    private void isShowLoad(final int size) {
        if (size < pageSize) {
            lv_currentappoint.setPullLoadEnable(false);    //是否可以上拉加载
        } else {
            lv_currentappoint.setPullLoadEnable(true);
        }
        lv_currentappoint.stopRefresh();
        lv_currentappoint.stopLoadMore();
        lv_currentappoint.setRefreshTime("刚刚");
    }
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.go_back_img:
                finish();
                break;
            case R.id.tv_otherstall:
                // Opens NearbyActivity with a title extra and a flag extra of 2. This activity
                // stays open beneath it.
                Intent intent = new Intent(this,NearbyActivity.class);
                intent.putExtra("title","附近");
                intent.putExtra("flag", 2);
                startActivity(intent);
                break;
        }
    }

    /**
     * Pull-down is turned off in initView, and this handler leaves the list unchanged.
     */
    @Override
    public void onRefresh() {

    }

    /**
     * Pull-up starts off and is turned on only when a reply has 100 or more entries; this handler
     * then does nothing.
     */
    @Override
    public void onLoadMore() {

    }
}
