/*
 * Shows a paged list of parking lots near the device's current position, fetched from the server
 * with the stored location, a fixed radius and the current page. Pull-to-refresh and load-more set
 * page, isRefresh and isLoad before calling getParklist, and the success callback reads those
 * flags to replace, append or first fill the shared mParkDatas list behind the adapter. Tapping a
 * row requires a stored login, then opens one of two area-choosing screens depending on the row's
 * resourceVer and forwards flag. The list toggle button finishes this screen and opens
 * NearbyActivity with the same flag.
 */
package com.galridor.tcds;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;

import com.loopj.android.http.RequestParams;
import com.galridor.adapter.NearbyListAdapter;
import com.galridor.application.YTCApplication;
import com.galridor.listener.RequestFinishListener;
import com.galridor.model.NearbyModel;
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

public class NearbyListActivity extends AppCompatActivity implements View.OnClickListener, XListView.IXListViewListener{
    private XListView lv_parklist;
    /**
     * Backing list handed to the adapter; it is only changed in place, so notifyDataSetChanged
     * shows the new rows.
     */
    private List<NearbyModel.DataBean> mParkDatas = new ArrayList<>();
    private NearbyListAdapter mAdapter;
    private NearbyModel model;
    /**
     * isRefresh and isLoad are set as a pair by onRefresh and onLoadMore, so at most one is true;
     * both stay false for the first request from onCreate.
     */
    private boolean isRefresh = false;
    private boolean isLoad = false;
    /**
     * One-based page number sent as pageNo; onRefresh resets it to 1 and onLoadMore increments it
     * before the request.
     */
    private int page = 1;
    /**
     * Also the threshold in isShowLoad: a page shorter than this is treated as the last one.
     */
    private int pageSize = 20;
    /**
     * Entry mode from the caller, defaulting to 2; it is passed on to the adapter and to every
     * screen opened from here.
     */
    private int flag;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_appoint_list);
        //flag = 1,代表预约进来的
        //flag = 2,代表附近车位进来的
        //flag = 3,代表出租车位进来的
        //flag = 4,代表我来取车的
        flag= getIntent().getIntExtra("flag",2);
        ActivityTaskManager.getInstance().putActivity(this);
        initView();
        //加载附近停车场的数据
        getParklist();
    }

    private void initView() {
        //取消键
        findViewById(R.id.go_back_img).setOnClickListener(this);
        //切换链接
        findViewById(R.id.tv_liebiao).setOnClickListener(this);
        lv_parklist = (XListView) findViewById(R.id.lv_parklist);
        lv_parklist.setXListViewListener(this);
        // Load-more stays off until a response returns a full page.
        lv_parklist.setPullLoadEnable(false);
        //listView的监听事件
        lv_parklist.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                // An empty stored userNum counts as logged out.
                if(Tools.getString(NearbyListActivity.this,"userNum").equals("")) {
                    Tools.showDialog(NearbyListActivity.this,"您还未登录，请先登录");
                } else {
                    // model is null until the first successful response, so taps before that do
                    // nothing.
                    if (model != null) {
                        Intent intent = new Intent();
                        Bundle bundle = new Bundle();
                        // Rows are offset by one: position 1 maps to mParkDatas item 0, so row 0
                        // of the list view is not a data item.
                        bundle.putSerializable("parkinfo", mParkDatas.get(position-1));
                        // A non-zero resourceVer opens the simulation chooser; zero opens the list
                        // chooser.
                        if(mParkDatas.get(position-1).getResourceVer()!=0) {
                            intent.setClass(NearbyListActivity.this, ChooseAreaSimulationActivity.class);
                        }else {
                            intent.setClass(NearbyListActivity.this, ChooseAreaListActivity.class);
                        }
                        intent.putExtras(bundle);
                        intent.putExtra("flag", flag);
                        startActivity(intent);
                    }
                }
            }
        });
    }

    /**
     * 从服务器上获取当前位置附近的停车场
     */
    public void getParklist() {
        RequestParams params = new RequestParams();
        //已登录的状态下，传userNum,token参数
        if (!TextUtils.isEmpty(Tools.getString(this,"userNum"))) {
            params.put("userNum", Tools.getString(this,"userNum"));
            params.put("token", Tools.getString(this,"token"));
        }
        params.put("phoneClass", "Android");
        params.put("longitude", YTCApplication.getLongitude());
        params.put("latitude", YTCApplication.getLatitude());
        params.put("radius", 100000);
        params.put("pageSize", pageSize);
        params.put("pageNo", page);
        HttpUtils.AsyncHttpGet(new RequestFinishListener() {
            @Override
            public void onsuccess(String msg) {
                Log.d("msg", msg);
                // model is replaced by every response, so it always reflects the latest page only.
                model = JsonUtils.shareJsonUtils().parseJson2Obj(msg, NearbyModel.class);
                // Refresh replaces the items, load-more appends, and the first success creates
                // and attaches the adapter (also when it answers a refresh).
                if (isRefresh && mAdapter != null) {
                    mParkDatas.clear();
                    mParkDatas.addAll(model.getData());
                    mAdapter.notifyDataSetChanged();
                } else if (isLoad) {
                    mParkDatas.addAll(model.getData());
                    mAdapter.notifyDataSetChanged();
                } else {
                    mParkDatas.addAll(model.getData());
                    mAdapter = new NearbyListAdapter(NearbyListActivity.this, mParkDatas,flag);
                    lv_parklist.setAdapter(mAdapter);
                }
                // Passes only this page's item count, not the total, to decide whether another
                // page may exist.
                isShowLoad(model.getData().size());
            }

            @Override
            public void onFail(String result) {
                lv_parklist.stopRefresh();
                lv_parklist.stopLoadMore();
                // A failed load-more asks for the same page again next time.
                if (isLoad) {
                    page--;
                }
                // A null result is treated as a network failure; otherwise the body is read for a
                // ret code.
                if (result != null) {
                    try {
                        JSONObject jsonobj = new JSONObject(result);
                        int ret = jsonobj.getInt("ret");
                        switch (ret) {
                            case 1:
                                Tools.shortToast(NearbyListActivity.this, "查询失败，位置（经纬度）参数有误");
                                break;
                            case 500:
                                Tools.shortToast(NearbyListActivity.this, "查询失败，系统错误");
                                break;
                            default:
                                Tools.shortToast(NearbyListActivity.this, "失败:" + jsonobj.getString("msg") + jsonobj.getInt("ret"));
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else {
                    Tools.shortToast(NearbyListActivity.this, " 网络异常");
                }
            }
        }, Constance.QUERYNEARPARKS, params);
    }

    /**
     * For example, with pageSize 20 a page of 20 items enables load-more and a page of 13 disables
     * it; either way both refresh and load-more indicators are stopped.
     */
    private void isShowLoad(int count) {
        if (count < pageSize) {
            lv_parklist.setPullLoadEnable(false);
        } else {
            lv_parklist.setPullLoadEnable(true);
        }
        lv_parklist.stopRefresh();
        lv_parklist.stopLoadMore();
        lv_parklist.setRefreshTime("刚刚");
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {

            case R.id.go_back_img:
                finish();
                break;
            case R.id.go_back_txt:
                finish();
                break;
            case R.id.tv_liebiao:
                // Finishing first means this screen and NearbyActivity replace each other instead
                // of piling up on the back stack.
                finish();
                Intent intent = new Intent();
                intent.setClass(NearbyListActivity.this, NearbyActivity.class);
                intent.putExtra("flag",flag);
                startActivity(intent);
                break;
        }
    }

    /**
     * 刷新
     */
    @Override
    public void onRefresh() {
        isRefresh = true;
        isLoad = false;
        // Refresh always restarts from the first page; the success path then clears the old rows.
        page = 1;
        getParklist();

    }

    /**
     * 加载
     */
    @Override
    public void onLoadMore() {
        isLoad = true;
        isRefresh = false;
        // On failure onFail decrements page again, so for example a failed request for page 3
        // leaves page at 2 and the next load-more asks for 3 again.
        page++;
        getParklist();
    }
}
