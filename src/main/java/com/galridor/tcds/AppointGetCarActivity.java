/*
 * Shows the user's current appointments. On creation it finds the count label and the list, then
 * fetches the current order list from Constance.QUERYCURRENTORDERS, sending the stored userNum and
 * token. On success the parsed rows fill a new CurrentAppointAdapter on the list and their count
 * appears in the label; on failure the reply is only logged.
 */
package com.galridor.tcds;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.loopj.android.http.RequestParams;
import com.galridor.adapter.CurrentAppointAdapter;
import com.galridor.listener.RequestFinishListener;
import com.galridor.model.CurrentAppointModel;
import com.galridor.utils.ActivityTaskManager;
import com.galridor.utils.Constance;
import com.galridor.utils.HttpUtils;
import com.galridor.utils.JsonUtils;
import com.galridor.utils.Tools;

import java.util.ArrayList;
import java.util.List;

/**
 * 一个预约界面
 */
public class AppointGetCarActivity extends AppCompatActivity implements View.OnClickListener {

    private ListView lv_myappoint;
    private CurrentAppointAdapter mCurrentAdapter;
    private TextView tv_current;
    private List<CurrentAppointModel.DataBean> mAppointDatas = new ArrayList<>();
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_appoint_get_car);
        ActivityTaskManager.getInstance().putActivity(this);
        initView();
    }

    private void initView() {
        tv_current = (TextView) findViewById(R.id.tv_current);
        lv_myappoint = (ListView) findViewById(R.id.lv_myappoint);
        getCurrentList();
    }

    private void getCurrentList() {
        HttpUtils.AsyncHttpGet(new RequestFinishListener() {

            @Override
            public void onsuccess(String json) {
                Log.i("msg",json);
                // Parses the reply into CurrentAppointModel; the rows are also copied into
                // mAppointDatas, but the adapter receives the model's own list, with 3 as its
                // third argument.
                CurrentAppointModel currentAppoint = JsonUtils.shareJsonUtils().parseJson2Obj(json,CurrentAppointModel.class);
                mAppointDatas.addAll(currentAppoint.getData());
                mCurrentAdapter = new CurrentAppointAdapter(AppointGetCarActivity.this,currentAppoint.getData(),3);
                lv_myappoint.setAdapter(mCurrentAdapter);
                // The label shows the row count in parentheses, e.g. five current appointments
                // display as (5).
                tv_current.setText("("+currentAppoint.getData().size()+")");
            }

            @Override
            public void onFail(String json) {
                Log.i("msg",json);
            }
        }, Constance.QUERYCURRENTORDERS,getReqParams());
    }

    private RequestParams getReqParams(){
        RequestParams params = new RequestParams();
        // Both values are read with Tools.getString under the keys userNum and token.
        params.put("userNum", Tools.getString(AppointGetCarActivity.this,"userNum"));
        params.put("token", Tools.getString(AppointGetCarActivity.this,"token"));
        return params;
    }

    @Override
    public void onClick(View v) {
        // Only the back arrow id is handled, and it closes the screen.
        switch (v.getId()){
            case R.id.go_back_img:
                finish();
                break;
        }
    }
}
