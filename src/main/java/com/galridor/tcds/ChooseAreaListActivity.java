/*
 * Shows the garages of one parking lot as a list and opens the next screen for the garage the user
 * taps. onCreate reads the lot from the starting intent. initView fills the lot summary, wires the
 * list, and calls getParkArea, which fetches the lot's garages by parkNum and installs the adapter
 * once the response parses. The item click routes by the flag passed in and by each garage's
 * resource version, forwarding the lot, the garage and the flag. Request failures are reported as
 * toasts keyed on the server's ret code.
 */
package com.galridor.tcds;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.loopj.android.http.RequestParams;
import com.galridor.adapter.ChooseAreaListAdapter;
import com.galridor.listener.RequestFinishListener;
import com.galridor.model.ChooseAreaListModel;
import com.galridor.model.NearbyModel;
import com.galridor.utils.ActivityTaskManager;
import com.galridor.utils.Constance;
import com.galridor.utils.HttpUtils;
import com.galridor.utils.JsonUtils;
import com.galridor.utils.Tools;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class ChooseAreaListActivity extends AppCompatActivity implements View.OnClickListener{

    private ChooseAreaListAdapter mAdapter;
    private ListView lv_parkarea;
    private String parkNum;
    private ChooseAreaListModel model;
    /**
     * Backs the adapter, so a list position indexes straight into it; it is filled by appending,
     * which relies on getParkArea running once per screen.
     */
    private List<ChooseAreaListModel.DataBean> mGarageData=new ArrayList<>();
    private NearbyModel.DataBean mParkData;
    private TextView tv_parkname;
    private TextView tv_totalspace;
    private TextView tv_freespace;
    private TextView tv_iscar;
    private TextView tv_isappoint;
    private int flag;//0-停车、1-预约、2-车位图
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_choose_area);
        ActivityTaskManager.getInstance().putActivity(this);
        findViewById(R.id.go_back_img).setOnClickListener(this);
        // The intent must carry the lot under parkinfo: its number is read at once, so a missing
        // extra fails here.
        mParkData= (NearbyModel.DataBean) getIntent().getSerializableExtra("parkinfo");
        parkNum=mParkData.getParkNum();

        // Defaults to 2 when the caller passes no flag.
        flag=getIntent().getIntExtra("flag",2);
        initView();
    }

    private void initView() {

        findViewById(R.id.ll_otherpark).setOnClickListener(this);
        tv_parkname= (TextView) findViewById(R.id.tv_parkname);
        tv_totalspace= (TextView) findViewById(R.id.tv_totalspace);
        tv_freespace= (TextView) findViewById(R.id.tv_freespace);
        tv_iscar= (TextView) findViewById(R.id.tv_iscar);
        tv_isappoint= (TextView) findViewById(R.id.tv_isappoint);
        tv_parkname.setText(mParkData.getParkName());
        tv_totalspace.setText(mParkData.getTotalSeat()+"");
        tv_freespace.setText(mParkData.getGaragefreeSpace()+"");
        // The occupied count is derived as total minus free minus booked, e.g. 100 − 30 − 10 shows
        // 60.
        tv_iscar.setText((mParkData.getTotalSeat()-mParkData.getGaragefreeSpace()-mParkData.getBookCount())+"");
        tv_isappoint.setText(mParkData.getBookCount()+"");
        lv_parkarea= (ListView) findViewById(R.id.lv_parkarea);
        findViewById(R.id.iv_simulation).setOnClickListener(this);
        lv_parkarea.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // model stays null until the garage request succeeds, so taps before then do
                // nothing.
                if (model!=null){

                    Intent intent=new Intent();
                    Bundle bundle=new Bundle();
                    bundle.putSerializable("parkinfo",mParkData);
                    bundle.putSerializable("garageinfo",mGarageData.get(position));
                    // Booking mode always goes to the booking form; otherwise a resource version
                    // of 0 picks the plain stall list and any other value the stall simulation
                    // view.
                    if (flag==1){
                        intent.setClass(ChooseAreaListActivity.this,SubmitAppointActivity.class);
                    }else if (mGarageData.get(position).getResourceVer()==0){
                        intent.setClass(ChooseAreaListActivity.this,ChooseStallListActivity.class);
                    }else {
                        intent.setClass(ChooseAreaListActivity.this,ChooseStallSimulationActivity.class);
                    }

                    intent.putExtras(bundle);
                    intent.putExtra("flag",flag);//传递是否是车位图还是停车列表
                    startActivity(intent);
                }
            }
        });
        getParkArea();
    }

    private void getParkArea() {
        RequestParams params=new RequestParams();
        params.put("parkNum",parkNum);
        params.put("phoneClass","Android");
        // On success the parsed garages are appended to mGarageData and a new adapter is built
        // over that same list.
        HttpUtils.AsyncHttpGet(new RequestFinishListener() {
            @Override
            public void onsuccess(String json) {
                Log.i("msg",json);
                model= JsonUtils.shareJsonUtils().parseJson2Obj(json,ChooseAreaListModel.class);
                mGarageData.addAll(model.getData());
                mAdapter=new ChooseAreaListAdapter(ChooseAreaListActivity.this,mGarageData);
                lv_parkarea.setAdapter(mAdapter);
            }

            @Override
            public void onFail(String json) {
                // A null body is treated as a network error; otherwise the ret code chooses the
                // message, and unparseable JSON only logs the stack trace.
                if (json!=null){
                    try {
                        JSONObject jsonObject=new JSONObject(json);
                        int ret=jsonObject.getInt("ret");
                        switch (ret){
                            case 1:
                                Tools.shortToast(ChooseAreaListActivity.this,"查找失败，停车场不存在");
                                break;
                            case 500:
                                Tools.shortToast(ChooseAreaListActivity.this,"车辆添加失败，系统错误");
                                break;

                            default:
                                Tools.shortToast(ChooseAreaListActivity.this,"失败:"+jsonObject.getString("msg")+jsonObject.getInt("ret"));
                                break;
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }else{
            Tools.shortToast(ChooseAreaListActivity.this,"网络异常");
                }
            }
        }, Constance.QUERYGARAGEBYPARK,params);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.go_back_img:
                finish();
                break;
            case R.id.iv_simulation:
                // A lot without simulation resources stays here with a notice; otherwise this
                // screen just finishes, returning to the activity below it.
                if (mParkData.getResourceVer()==0){
                    Tools.shortToast(this,"该车库无仿真图");
                }else{
                    finish();
                }


                break;
            case R.id.ll_otherpark:
                // Opens the nearby-lot picker with the same flag so the chosen mode carries over.
                Intent i_nearby=new Intent(this,NearbyActivity.class);
                i_nearby.putExtra("flag",flag);
                i_nearby.putExtra("title","附近");
                startActivity(i_nearby);
                break;
        }
    }
}
