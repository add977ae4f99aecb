/*
 * Lists appointment history one month at a time, ten rows per page. onCreate sets year and month
 * to the current ones, and every request goes through getHistory: first load, month switch, pull
 * to refresh and load more. getHistory asks QUERYHISTORYORDERS for the selected month's time range
 * and page. The isRefresh and isLoad flags, set by the list callbacks before a request, decide
 * whether the reply replaces or extends mDatas; with neither set, the list is rebuilt with a new
 * adapter. isShowLoad then allows load more only after a full page and ends any pull in progress.
 */
package com.galridor.tcds;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.TextView;

import com.loopj.android.http.RequestParams;
import com.galridor.adapter.AppointHistoryAdapter;
import com.galridor.listener.RequestFinishListener;
import com.galridor.model.AppointHistoryModel;
import com.galridor.ui.XListView;
import com.galridor.utils.ActivityTaskManager;
import com.galridor.utils.Constance;
import com.galridor.utils.HttpUtils;
import com.galridor.utils.JsonUtils;
import com.galridor.utils.Tools;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 预约列表界面
 */
public class AppointHistoryActivity extends AppCompatActivity implements View.OnClickListener,XListView.IXListViewListener {
    private XListView lv_myappoint;
    private TextView tv_lastmonth, tv_currentmonth, tv_nextmonth;
    private AppointHistoryAdapter mHistoryAdapter;
    /**
     * A 1-based page number sent as pageNo; it is reset to 1 whenever the month changes or the
     * list is refreshed.
     */
    private int page = 1;
    private int pageSize = 10;
    /**
     * Set by onRefresh or onLoadMore and cleared when the reply arrives, so onsuccess knows how to
     * merge the page.
     */
    private boolean isRefresh = false;
    private boolean isLoad = false;
    /**
     * month is 1-based. day is filled in onCreate, but getHistory works out its own last day for
     * the selected month.
     */
    private int year, month, day;
    private List<AppointHistoryModel.DataBean> mDatas = new ArrayList<>();
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_appoint_history);
        ActivityTaskManager.getInstance().putActivity(this);
        findViewById(R.id.go_back_img).setOnClickListener(this);
        Calendar c = Calendar.getInstance();
        year = c.get(Calendar.YEAR);
        // Calendar.MONTH counts from 0, so January becomes 1 here, and getHistory subtracts one
        // again.
        month = c.get(Calendar.MONTH) + 1;
        day = Tools.getCurrentMonthLastDay();
        initView();
    }

    private void initView() {
        tv_lastmonth = (TextView) findViewById(R.id.tv_lastmonth);
        tv_lastmonth.setOnClickListener(this);
        tv_currentmonth = (TextView) findViewById(R.id.tv_currentmonth);
        tv_currentmonth.setOnClickListener(this);
        tv_currentmonth.setText(month + "月");
        tv_nextmonth = (TextView) findViewById(R.id.tv_nextmonth);
        tv_nextmonth.setOnClickListener(this);
        lv_myappoint = (XListView) findViewById(R.id.lv_myappoint);
        lv_myappoint.setXListViewListener(this);
        // Load more stays off until a reply shows a full page.
        lv_myappoint.setPullLoadEnable(false);
        getHistory();
    }
    /**
     * 得到预约历史记录
     */
    private void getHistory() {
        Calendar cal = Calendar.getInstance();
        // clear() resets every field, so the day of month defaults to 1. Without it, today's day
        // could roll the month over: day 31 set to month 4 would move into May.
        cal.clear();
        cal.set(Calendar.YEAR, year);
        cal.set(Calendar.MONTH, month - 1);
        // This local day hides the field and is passed to getReqParams as the last day of the
        // range, e.g. 30 for month 4.
        int day = cal.getActualMaximum(Calendar.DAY_OF_MONTH);
        HttpUtils.AsyncHttpGet(new RequestFinishListener() {
            @Override
            public void onsuccess(String json) {
                AppointHistoryModel mAppointHistory = JsonUtils.shareJsonUtils().parseJson2Obj(json, AppointHistoryModel.class);
                if (isRefresh) { // 下拉刷新
                    mDatas.clear();
                    mDatas.addAll(mAppointHistory.getData());
                    mHistoryAdapter.notifyDataSetChanged();
                    isRefresh = false;
                } else if (isLoad) { // 上拉加载
                    mDatas.addAll(mAppointHistory.getData());
                    mHistoryAdapter.notifyDataSetChanged();
                    isLoad = false;
                } else { // 首次进入
                    mDatas.clear();
                    mDatas.addAll(mAppointHistory.getData());
                    // First loads and month switches land here: the list is cleared and a new
                    // adapter is bound, so rows from another month never mix in.
                    mHistoryAdapter = new AppointHistoryAdapter(AppointHistoryActivity.this, mDatas);
                    lv_myappoint.setAdapter(mHistoryAdapter);
                }
                isShowLoad(mAppointHistory.getData().size()); // 判断是否显示 加载
            }

            @Override
            public void onFail(String json) {
                if (json != null) {
                    try {
                        JSONObject obj = new JSONObject(json);
                        // A ret of 100 to 102 counts as an expired login and shows a dialog; 1 and
                        // 500 have fixed toasts; any other code shows the server's msg followed by
                        // the code.
                        switch (obj.getInt("ret")) {
                            case 100:
                            case 101:
                            case 102:
                                Tools.showDialog(AppointHistoryActivity.this, "登录信息已过期，请重新登录");
                                break;
                            case 1:
                                Tools.shortToast(AppointHistoryActivity.this, "查询失败，时间参数输入有误");
                                break;
                            case 500:
                                Tools.shortToast(AppointHistoryActivity.this, "车辆添加失败，系统错误");
                                break;
                            default:
                                Tools.shortToast(AppointHistoryActivity.this, "失败:" + obj.getString("msg") + obj.getInt("ret"));
                                break;
                        }
                    } catch (JSONException e) {

                        // A reply that is not JSON, or that lacks ret (or msg in the default
                        // case), shows nothing to the user and only prints the trace.
                        e.printStackTrace();
                    }
                } else {
                    // A null body is taken as a network failure.
                    Tools.shortToast(AppointHistoryActivity.this, " 网络异常");
                }
                // A failed refresh or load-more ends its pull and stops paging until a load
                // succeeds, and the next reply starts with neither flag set.
                isShowLoad(0);
                isRefresh = false;
                isLoad = false;
            }
        }, Constance.QUERYHISTORYORDERS, getReqParams(day));
    }

    private RequestParams getReqParams(int day) {
        RequestParams mReqParams = new RequestParams();
        mReqParams.put("userNum", Tools.getString(AppointHistoryActivity.this, "userNum"));
        mReqParams.put("token", Tools.getString(AppointHistoryActivity.this, "token"));
        // beginTime is the last two characters of the year, the month passed through Tools.obox
        // with width 2, then 01 and 000000, which is the start of the month's first day.
        mReqParams.put("beginTime", ("" + year).substring(2) + Tools.obox("" + month, 2) + "01" + "000000");
        // endTime uses the same prefix with the month's last day and 235959. That day is never
        // below 28, so it always has two digits, e.g. month 4 ends in 30235959.
        mReqParams.put("endTime", ("" + year).substring(2) + Tools.obox("" + month, 2) + day + "235959");
        mReqParams.put("pageSize", pageSize);
        mReqParams.put("pageNo", page);
        return mReqParams;
    }

    /**
     * 是否显示上拉加载
     * @param size 当前数据的大小
     */
    private void isShowLoad(int size){
        // With pageSize 10, a page of 10 rows turns load more on, while 7 rows, or the 0 passed on
        // failure, turn it off.
        if (size < pageSize) {
            lv_myappoint.setPullLoadEnable(false);
        } else {
            lv_myappoint.setPullLoadEnable(true);
        }
        // 加载完后，取消状态
        lv_myappoint.stopRefresh();
        lv_myappoint.stopLoadMore();
        // Sets the list's refresh time text to 刚刚 (just now) after every reply.
        lv_myappoint.setRefreshTime("刚刚");
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.go_back_img: // 返回上一级
                finish();
                break;
            case R.id.tv_lastmonth: // 上个月
                // Stepping back from month 1 wraps to month 12 of the previous year; the next
                // month case wraps 12 to 1 of the following year.
                month--;
                if (month < 1) {
                    month = 12;
                    year--;
                }
                tv_currentmonth.setText(month + "月");
                // The page is reset but neither flag is set, so the reply takes the first load
                // branch and replaces the list.
                page = 1;
                getHistory();
                break;
            case R.id.tv_nextmonth: // 下个月
                month++;
                if (month > 12) {
                    month = 1;
                    year++;
                }
                tv_currentmonth.setText(month + "月");
                page = 1;
                getHistory();
                break;
        }
    }
    @Override
    public void onRefresh() {
        isRefresh = true;
        // A refresh always asks for page 1, and its reply clears mDatas before adding the rows.
        page = 1;
        getHistory();
    }

    @Override
    public void onLoadMore() {
        isLoad = true;
        // page is advanced before the request, so the reply for the next page is appended to
        // mDatas.
        page++;
        getHistory();
    }
}
