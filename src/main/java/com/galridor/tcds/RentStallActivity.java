/*
 * Lists the user's dedicated parking stalls, fetched from QUERYMYRESEREDBERTH, in an XListView and
 * opens NearbyActivity to sign up for a new one. getRentStall has three modes chosen by isRefresh
 * and isLoad: refresh replaces the list, load-more appends to it, and the first load builds the
 * adapter only if data came back. isShowLoad runs after every response; it allows pull-to-load
 * only when a full page arrived and ends any refresh or load animation. Both pull gestures are
 * switched off in onCreate.
 */
package com.galridor.tcds;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;

import com.loopj.android.http.RequestParams;
import com.galridor.adapter.RentStallAdapter;
import com.galridor.listener.RequestFinishListener;
import com.galridor.model.RentStallModel;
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

public class RentStallActivity extends AppCompatActivity implements View.OnClickListener,
        XListView.IXListViewListener{
    private XListView rent_stall;
    /**
     * The adapter's backing list; it is changed in place, so notifyDataSetChanged shows the
     * changes.
     */
    private List<RentStallModel.DataBean> mRentStall = new ArrayList<RentStallModel.DataBean>();
    private RentStallAdapter mRentStallAdapter;
    private int page = 1;
    /**
     * A response with at least this many items counts as a full page that may have more after it.
     */
    private int pageSize = 100;
    /**
     * Set by onRefresh or onLoadMore, then read and reset in onsuccess to choose how new data is
     * merged.
     */
    private boolean isRefresh = false;
    private boolean isLoad = false;
    /**
     * Defaults to 3 when the launching intent has no "flag" extra, and is passed on unchanged to
     * NearbyActivity.
     */
    int flag = 3;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_rent_stall);
        ActivityTaskManager.getInstance().putActivity(this);
        findViewById(R.id.go_back_img).setOnClickListener(this);
        findViewById(R.id.tv_sginrent).setOnClickListener(this);
        flag = getIntent().getIntExtra("flag",3);
        rent_stall = (XListView)findViewById(R.id.rent_stall);
        rent_stall.setXListViewListener(this);
        rent_stall.setPullLoadEnable(false);
        rent_stall.setPullRefreshEnable(false);
        getRentStall();
    }

    private void getRentStall() {
        RequestParams params = new RequestParams();
        params.put("userNum", Tools.getString(this, "userNum"));
        params.put("token", Tools.getString(this,"token"));
        HttpUtils.AsyncHttpGet(new RequestFinishListener() {
            @Override
            public void onsuccess(String json) {
                RentStallModel model = JsonUtils.shareJsonUtils().parseJson2Obj(json, RentStallModel.class);
                if (isRefresh) {
                    mRentStall.clear();
                    mRentStall.addAll(model.getData());
                    mRentStallAdapter.notifyDataSetChanged();
                    isRefresh = false;
                } else if(isLoad){
                    mRentStall.addAll(model.getData());
                    mRentStallAdapter.notifyDataSetChanged();
                    isLoad = false;
                }else {
                    // When the first response is empty, no adapter is created and the list stays
                    // blank.
                    if(model.getData().size()!=0) {
                        mRentStall.clear();
                        mRentStall.addAll(model.getData());
                        mRentStallAdapter = new RentStallAdapter(RentStallActivity.this, mRentStall);
                        rent_stall.setAdapter(mRentStallAdapter);
                    }
                }
                // Example: 100 items turn load-more on, and 37 items turn it off.
                isShowLoad(model.getData().size());
            }

            @Override
            public void onFail(String json) {
                if (json != null) {
                    try {
                        JSONObject obj = new JSONObject(json);
                        switch (obj.getInt("ret")) {
                            case 100:
                            case 101:
                            case 102:
                                Tools.showDialog(RentStallActivity.this, "登录信息已过期，请重新登录");
                                break;
                            case 500:
                                Tools.shortToast(RentStallActivity.this, "失败，系统错误");
                                break;
                            default:
                                Tools.shortToast(RentStallActivity.this, "失败，" + obj.getString("msg") + obj.getInt("ret"));
                                break;
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else {
                    Tools.shortToast(RentStallActivity.this, "网络异常");
                }
                // Passing 0 turns load-more off and stops the refresh and load animations after
                // any failure.
                isShowLoad(0);
            }
        }, Constance.QUERYMYRESEREDBERTH,params);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.go_back_img:
                finish();
                break;
            case R.id.tv_sginrent:
                Intent intent = new Intent(this,NearbyActivity.class);
                intent.putExtra("flag",flag);
                intent.putExtra("title","签约专用车位");
                startActivity(intent);
                break;
        }
    }
    private void isShowLoad(int size){
        if(size<pageSize) {
            rent_stall.setPullLoadEnable(false);
        }
        else {
            rent_stall.setPullLoadEnable(true);
        }
        rent_stall.stopRefresh();
        rent_stall.stopLoadMore();
        rent_stall.setRefreshTime("刚刚");
    }

    @Override
    public void onRefresh() {
        isRefresh = true;
        page = 1;
        getRentStall();
    }

    @Override
    public void onLoadMore() {
        isLoad = true;
        page++;
        getRentStall();
    }
}
