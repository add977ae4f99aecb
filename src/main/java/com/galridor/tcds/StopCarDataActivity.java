/*
 * Shows the user's parking history. onCreate wires the back button and calls initView, which
 * requests the history list once from Constance.QUERYHISTORYSTOPINFO with the stored user number
 * and token. A success reply is parsed into AppointHistoryModel, and its data list becomes the
 * list's adapter; a failure shows either a re-login dialog or a network toast.
 */
package com.galridor.tcds;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;

import com.loopj.android.http.RequestParams;
import com.galridor.adapter.StopCarDataAdapter;
import com.galridor.listener.RequestFinishListener;
import com.galridor.model.AppointHistoryModel;
import com.galridor.ui.XListView;
import com.galridor.utils.ActivityTaskManager;
import com.galridor.utils.Constance;
import com.galridor.utils.HttpUtils;
import com.galridor.utils.JsonUtils;
import com.galridor.utils.Tools;

/**
 * 停车记录
 */
public class StopCarDataActivity extends AppCompatActivity implements View.OnClickListener {


    private XListView lv_mydata;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_stop_car_data);
        ActivityTaskManager.getInstance().putActivity(this);
        findViewById(R.id.go_back_img).setOnClickListener(this);
        initView();
    }

    /**
     * 初始化界面
     */
    private void initView() {
        lv_mydata = (XListView) findViewById(R.id.lv_mydata);
        getParkList();
    }

    /**
     * 请求泊车列表
     */
    private void getParkList(){
        RequestParams params = new RequestParams();
        params.put("userNum", Tools.getString(this,"userNum"));
        params.put("token",Tools.getString(this,"token"));
        HttpUtils.AsyncHttpGet(new RequestFinishListener() {
            @Override
            public void onsuccess(String json) {
                AppointHistoryModel model = JsonUtils.shareJsonUtils().parseJson2Obj(json, AppointHistoryModel.class);
                // A new adapter is built for each reply, so the list shows exactly the rows of the
                // latest response.
                lv_mydata.setAdapter(new StopCarDataAdapter(StopCarDataActivity.this, model.getData()));
            }

            @Override
            public void onFail(String json) {
                // Any non-null failure body, whatever its code, is treated as an expired login;
                // only a null body counts as a network error.
                if (json != null) {
                    Tools.showDialog(StopCarDataActivity.this, "登录信息已过期，请重新登录");
                } else {
                    Tools.shortToast(StopCarDataActivity.this, "网络异常");
                }
            }
        }, Constance.QUERYHISTORYSTOPINFO, params);
    }

    @Override
    public void onClick(View v) {
        // Only the back arrow is wired to this listener.
        switch (v.getId()){
            case R.id.go_back_img:
                finish();
                break;
        }
    }
}
