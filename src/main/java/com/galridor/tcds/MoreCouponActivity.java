/*
 * Lists coupons page by page in an XListView, requesting each page from Constance.QUERYCOUPONS
 * with the user number and token read through Tools.getString. onRefresh resets to page 1 and
 * onLoadMore advances the page, each setting a flag that tells the reply handler whether to
 * replace or append to mMoreCounpon, the list the adapter shows. isShowLoad then stops the list's
 * indicators and turns load-more on only when a full page came back.
 */
package com.galridor.tcds;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;

import com.loopj.android.http.RequestParams;
import com.galridor.adapter.MoreCouponAdapter;
import com.galridor.listener.RequestFinishListener;
import com.galridor.model.MoreCouponModel;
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
 * 更多优惠券
 */
public class MoreCouponActivity extends AppCompatActivity implements View.OnClickListener, XListView.IXListViewListener {

    private XListView mListView;
    private MoreCouponAdapter mMoreCouponAdapter;
    /**
     * Shared with the adapter: the handlers change this list in place and call
     * notifyDataSetChanged, except on the first load, which builds a fresh adapter over it.
     */
    private List<MoreCouponModel.DataBean> mMoreCounpon = new ArrayList<>();

    /**
     * page is sent as pageNo; pageSize is both the requested size and the threshold isShowLoad
     * uses to decide whether more pages may exist.
     */
    private int page = 1, pageSize = 10;
    /**
     * The success handler clears whichever flag it acted on; with neither set, the reply is
     * treated as the first load.
     */
    private boolean isRefresh = false, isLoad = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_more_coupon);
        ActivityTaskManager.getInstance().putActivity(this);

        init();
    }

    //初始化
    private void init() {
        findViewById(R.id.go_back_img).setOnClickListener(this);
        mListView = (XListView) findViewById(R.id.fragment_list);
        mListView.setXListViewListener(this);
        mMoreCouponAdapter = new MoreCouponAdapter(MoreCouponActivity.this, mMoreCounpon);
        mListView.setAdapter(mMoreCouponAdapter);

        getMoreCoupon();
    }

    //获取优惠券
    private void getMoreCoupon() {
        RequestParams params = new RequestParams();
        params.put("userNum", Tools.getString(this, "userNum"));
        params.put("token", Tools.getString(this, "token"));
        params.put("pageNo", page);
        params.put("pageSize", pageSize);
        HttpUtils.AsyncHttpGet(new RequestFinishListener() {
            @Override
            public void onsuccess(String json) {
                try {
                    JSONObject jsonObject = new JSONObject(json);
                    // Only ret 0 fills the list; 1, 100 and 101 show a toast, and any other code
                    // leaves everything unchanged.
                    switch (jsonObject.getInt("ret")) {
                        case 0:
                            MoreCouponModel model = JsonUtils.shareJsonUtils().parseJson2Obj(json, MoreCouponModel.class);
                            if (isRefresh) {
                                mMoreCounpon.clear();
                                mMoreCounpon.addAll(model.getData());
                                mMoreCouponAdapter.notifyDataSetChanged();
                                isRefresh = false;
                            } else if (isLoad) {
                                mMoreCounpon.addAll(model.getData());
                                mMoreCouponAdapter.notifyDataSetChanged();
                                isLoad = false;
                            } else {
                                // On the first load an empty page keeps the adapter built in init;
                                // a non-empty page replaces the list contents and sets a new
                                // adapter.
                                if (model.getData().size() != 0) {
                                    mMoreCounpon.clear();
                                    mMoreCounpon.addAll(model.getData());
                                    mMoreCouponAdapter = new MoreCouponAdapter(MoreCouponActivity.this, mMoreCounpon);
                                    mListView.setAdapter(mMoreCouponAdapter);
                                }
                            }
                            isShowLoad(model.getData().size());
                            break;
                        case 1: // 用户不存在
                            Tools.shortToast(MoreCouponActivity.this, "查询优惠券失败，用户不存在");
                            break;
                        case 100: // Token 不存在或无效，需要重登录
                            Tools.shortToast(MoreCouponActivity.this, "查询优惠券失败，Token 不存在或无效，需要重登录");
                            break;
                        case 101: // Token 与用户不匹配
                            Tools.shortToast(MoreCouponActivity.this, "查询优惠券失败，Token 与用户不匹配");
                            break;

                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }

            @Override
            public void onFail(String json) {
                // Any failure stops both indicators and disables load-more, exactly as an empty
                // page would.
                isShowLoad(0);
                if (json != null) {
                    Tools.shortToast(MoreCouponActivity.this, "查询优惠券失败，系统错误");
                } else {
                    Tools.shortToast(MoreCouponActivity.this, "网络异常");
                }
            }
        }, Constance.QUERYCOUPONS, params);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.go_back_img: // 后退
                finish();
                break;
        }
    }

    //刷新之后隐藏footer布局
    private void isShowLoad(int num) {
        // E.g. with pageSize 10, a reply of 10 items enables load-more, while 7 items disables it
        // because that page must have been the last.
        if (num < pageSize) {
            mListView.setPullLoadEnable(false);
        } else {
            mListView.setPullLoadEnable(true);
        }

        mListView.stopRefresh();
        mListView.stopLoadMore();
        mListView.setRefreshTime("刚刚");
    }

    @Override
    public void onRefresh() {
        isRefresh = true;
        page = 1;
        getMoreCoupon();
    }

    @Override
    public void onLoadMore() {
        isLoad = true;
        // page is advanced before the request, so the first load-more after the initial page asks
        // for pageNo 2.
        page++;
        getMoreCoupon();
    }
}
