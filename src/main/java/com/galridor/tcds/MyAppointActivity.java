/*
 * Shows the user's current appointment orders in an XListView, fetched a page at a time from
 * Constance.QUERYCURRENTORDERS with the user number and token read through Tools.getString, and
 * opens AppointHistoryActivity from the history link. onRefresh and onLoadMore set page and a mode
 * flag before calling getCurrentList, whose success handler replaces or appends to mAppointDatas
 * accordingly. isShowLoad ends the pull indicators after each reply and allows load-more only
 * after a full page. The count beside the current tab shows the size of the latest reply.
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

/**
 * 当前预约，历史预约
 */
public class MyAppointActivity extends AppCompatActivity implements View.OnClickListener, XListView.IXListViewListener {

    private TextView tv_current;
    private XListView lv_myappoint;
    private CurrentAppointAdapter mCurrentAdapter;
    /**
     * Backs CurrentAppointAdapter; refresh and load-more change this list in place and notify the
     * adapter that the first successful reply created.
     */
    private List<CurrentAppointModel.DataBean> mAppointDatas = new ArrayList<>();

    private int page = 1, pageSize = 10;
    private boolean isRefresh = false, isLoad = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_appoint);
        ActivityTaskManager.getInstance().putActivity(this);

        findViewById(R.id.go_back_img).setOnClickListener(this);

        initView();
    }

    private void initView() {
        findViewById(R.id.tv_history).setOnClickListener(this);
        tv_current = (TextView) findViewById(R.id.tv_current);
        lv_myappoint = (XListView) findViewById(R.id.lv_myappoint);
        lv_myappoint.setXListViewListener(this);
        // Load-more stays off until a reply shows a full page.
        lv_myappoint.setPullLoadEnable(false);

        getCurrentList();
    }

    //获取当前预约订单列表
    private void getCurrentList() {

        RequestParams params = new RequestParams();
        params.put("userNum", Tools.getString(this, "userNum"));
        params.put("token", Tools.getString(this, "token"));
        // pageNo comes from page, which onRefresh resets to 1 and onLoadMore increments before
        // calling here.
        params.put("pageNo", page);
        params.put("pageSize", pageSize);

        HttpUtils.AsyncHttpGet(new RequestFinishListener() {
            @Override
            public void onsuccess(String json) {
                Log.i("msg", json);
                // Success bodies are parsed straight into CurrentAppointModel with no "ret" check;
                // error codes are read only in onFail.
                CurrentAppointModel currentAppointModel = JsonUtils.shareJsonUtils().parseJson2Obj(json, CurrentAppointModel.class);

                if (isRefresh) {
                    mAppointDatas.clear();
                    mAppointDatas.addAll(currentAppointModel.getData());
                    mCurrentAdapter.notifyDataSetChanged();
                    isRefresh = false;
                } else if (isLoad) {
                    mAppointDatas.addAll(currentAppointModel.getData());
                    mCurrentAdapter.notifyDataSetChanged();
                    isLoad = false;
                } else {
                    // With neither flag set this is the first load: the list is replaced and the
                    // adapter is created and attached here.
                    mAppointDatas.clear();
                    mAppointDatas.addAll(currentAppointModel.getData());

                    mCurrentAdapter = new CurrentAppointAdapter(MyAppointActivity.this, mAppointDatas, 1);
                    lv_myappoint.setAdapter(mCurrentAdapter);
                }

                isShowLoad(currentAppointModel.getData().size());
                // Shows the size of this reply only, e.g. "(10)" after a full page, not the total
                // already in the list.
                tv_current.setText("(" + currentAppointModel.getData().size() + ")");
            }

            @Override
            public void onFail(String json) {
                if (json != null) {
                    JSONObject obj;
                    try {
                        obj = new JSONObject(json);
                        // Codes 100, 101 and 102 share one dialog asking the user to sign in
                        // again; other unlisted codes show the server's "msg" followed by the
                        // code.
                        switch (obj.getInt("ret")) {
                            case 100: // 登录信息失效
                            case 101:
                            case 102:
                                Tools.showDialog(MyAppointActivity.this, "登录信息已过期，请重新登录");
                                break;
                            case 500:// 服务器错误
                                Tools.shortToast(MyAppointActivity.this, "失败，系统错误");
                                break;
                            default:
                                Tools.shortToast(MyAppointActivity.this, "失败:" + obj.getString("msg") + obj.getInt("ret"));
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else {
                    Tools.shortToast(MyAppointActivity.this, "网络异常");
                }
                // A failed refresh or load-more ends its pull and stops paging until a load
                // succeeds, and the next reply starts with neither flag set.
                isShowLoad(0);
                isRefresh = false;
                isLoad = false;
            }
        }, Constance.QUERYCURRENTORDERS, params);
    }

    //刷新之后隐藏footer布局
    private void isShowLoad(int num) {
        // With pageSize 10, a reply of 10 items keeps load-more enabled and 9 or fewer disables
        // it; failures pass 0, so they always disable it.
        if (num < pageSize) {
            lv_myappoint.setPullLoadEnable(false);
        } else {
            lv_myappoint.setPullLoadEnable(true);
        }
        lv_myappoint.stopRefresh();
        lv_myappoint.stopLoadMore();
        lv_myappoint.setRefreshTime("刚刚");
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.go_back_img: // 返回
                finish();
                break;
            case R.id.tv_history: // 历史订单
                Intent intent = new Intent(this, AppointHistoryActivity.class);
                startActivity(intent);
                break;
        }
    }

    @Override
    public void onRefresh() {
        isRefresh = true;
        page = 1;
        getCurrentList();
    }

    @Override
    public void onLoadMore() {
        isLoad = true;
        page++;
        getCurrentList();
    }
}
