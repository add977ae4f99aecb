/*
 * Shows one parking lot as a simulation map: a background image with a button for each garage,
 * placed by the garage's coordinates, that leads on to that garage's stalls. Data flows in a fixed
 * chain: onCreate calls getParkAreaList for the lot's garage list, and its success calls
 * getParkAreaSimulation for the map resource. That success starts a thread that posts message 0 to
 * mHandler and then saves the background image to external storage. The handler, running on the
 * main thread, places the buttons and then starts DownloadImageTask, which downloads the same
 * image and sets it as the container background. mGarageData, model and flag are shared by the
 * handler, the button listeners and the click routing.
 */
package com.galridor.tcds;

import android.annotation.TargetApi;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.loopj.android.http.RequestParams;
import com.galridor.listener.RequestFinishListener;
import com.galridor.model.ChooseAreaListModel;
import com.galridor.model.ChooseAreaSimulationModel;
import com.galridor.model.NearbyModel;
import com.galridor.utils.ActivityTaskManager;
import com.galridor.utils.Constance;
import com.galridor.utils.HttpUtils;
import com.galridor.utils.JsonUtils;
import com.galridor.utils.Tools;

import java.io.IOException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class ChooseAreaSimulationActivity extends AppCompatActivity implements View.OnClickListener{
    /**
     * Holds only the listener of the last button placed; each button keeps its own BtnListener
     * instance.
     */
    private BtnListener btnListener;
    private ChooseAreaSimulationModel model;
    private NearbyModel.DataBean mParkData;
    private ChooseAreaListModel mGarageData;
    private String garageNum;
    private TextView tv_parkname;
    private TextView tv_totalspace;
    private TextView tv_freespace;
    private TextView tv_iscar;
    private TextView tv_isappoint;
    private RelativeLayout rl_parkarea;
    /**
     * Every garage button added to the map, in placement order.
     */
    private List<Button> btnList = new ArrayList<>();

    /**
     * Screen size in pixels, read in onCreate.
     */
    private int width;
    private int height;
    /**
     * Index of the last garage point that was matched and placed.
     */
    int position;
    private RelativeLayout rl_park;
    DisplayMetrics dm;
    private int flag;//0-停车、1-预约、2-车位图

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_choose_area_simulation);
        ActivityTaskManager.getInstance().putActivity(this);
        findViewById(R.id.go_back_img).setOnClickListener(this);
        findViewById(R.id.iv_parklist).setOnClickListener(this);
        // The lot must arrive under parkinfo; initView and both requests read it.
        mParkData= (NearbyModel.DataBean) getIntent().getSerializableExtra("parkinfo");
        // Defaults to 2 when absent; it is forwarded to every screen opened from here.
        flag=getIntent().getIntExtra("flag",2);
        // Starts the request chain that ends in the map being drawn.
        getParkAreaList();
        dm = getResources().getDisplayMetrics();
        width=dm.widthPixels;
        height=dm.heightPixels;
        initView();
    }

    /**
     * Created as a field on the main thread with the no-argument Handler constructor, so it is
     * bound to the main looper and its messages are handled on the UI thread, where adding views
     * is allowed.
     */
    Handler mHandler=new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 0:
                    // place a button and label for every garage point that matches a listed garage
                    for (int i = 0; i < model.getData().getGaragePoints().size(); i++) {
                        // Pairs points with listed garages by garageNum: a point with no matching
                        // garage gets no button, and a garage number listed twice adds a second
                        // button at the same spot.
                        for (int j = 0; j < mGarageData.getData().size(); j++) {
                            if (model.getData().getGaragePoints().get(i).getGarageNum().equals(mGarageData.getData().get(j).getGarageNum())) {
                                position=i;
                                // Point coordinates are in background-image pixels, and dividing
                                // by the image size gives a fraction; e.g. pointX 300 over width
                                // 1200 is 0.25, which on a 1080-pixel-wide container puts the
                                // button at x 270.
                                double sw = (0.0+model.getData().getGaragePoints().get(i).getPointX()) / (0.0+model.getData().getParkBgWidth());

                                double sh = (0.0+model.getData().getGaragePoints().get(i).getPointY()) / (0.0+model.getData().getParkBgHeight());

                                Button button = new Button(ChooseAreaSimulationActivity.this);
                                TextView text = new TextView(ChooseAreaSimulationActivity.this);
                                btnList.add(button);
                                button.setBackgroundResource(R.drawable.icon_chongdianku_d);
                                button.setPadding(0,0,0,50);
                                button.setX((float) rl_parkarea.getWidth() * (float) sw);
                                button.setY((float) rl_parkarea.getHeight() * (float) sh);
                                Log.d("msg", "handleMessage: " + (float) rl_parkarea.getWidth() * (float) sw + (float) rl_parkarea.getHeight() * (float) sh);
                                // The label sits slightly right of the button (20 times the
                                // fraction, 5 px in the example) and 70 density-scaled pixels
                                // below its top; density is truncated to an int first, so 2.75
                                // gives 140 px.
                                text.setX(button.getX() + 20 * (float) sw);
                                text.setY((float) rl_parkarea.getHeight() * (float) sh + (int) dm.density * 70);
                                text.setText("" + model.getData().getGaragePoints().get(i).getGarageName());
                                text.setTextColor(getResources().getColor(R.color.white));
                                button.setTextColor(getResources().getColor(R.color.white));
                                // Button text reads empty/total, e.g. 12/40.
                                button.setText(model.getData().getGaragePoints().get(i).getEmpty() + "/" + model.getData().getGaragePoints().get(i).getTotal());
                                // Square buttons one fifth of the container width, e.g. 216 px on
                                // a 1080-pixel container.
                                button.setLayoutParams(new LinearLayout.LayoutParams(rl_parkarea.getWidth() / 5, rl_parkarea.getWidth() / 5, 0.00f));
                                // Each button carries the index of its garage point so its click
                                // can find the garage again.
                                button.setOnClickListener(btnListener=new BtnListener(i));
                                rl_parkarea.addView(text);
                                rl_parkarea.addView(button);
                            }
                        }
                    }

                    // The background is fetched only after all buttons are placed.
                    DownloadImageTask downloadImageTask = new DownloadImageTask();
                    downloadImageTask.execute(model.getData().getParkBg());
                    break;
            }
        }
    };
    private void getParkAreaList() {
        RequestParams params=new RequestParams();
        // userNum and token are sent only when a user number is stored.
        if (!TextUtils.isEmpty(Tools.getString(ChooseAreaSimulationActivity.this,"userNum"))){
            params.put("userNum", Tools.getString(ChooseAreaSimulationActivity.this,"userNum"));
            params.put("token", Tools.getString(ChooseAreaSimulationActivity.this,"token"));
        }
        params.put("parkNum",mParkData.getParkNum());
        params.put("phoneClass","Android");
        HttpUtils.AsyncHttpGet(new RequestFinishListener() {
            @Override
            public void onsuccess(String json) {
                // The garage list is stored before the map request fires, since the handler and
                // the button clicks match against it.
                mGarageData= JsonUtils.shareJsonUtils().parseJson2Obj(json,ChooseAreaListModel.class);
                getParkAreaSimulation(mParkData.getParkNum());

            }

            @Override
            public void onFail(String json) {
                // A null body means a network error; otherwise ret picks the message, and bad JSON
                // only logs.
                if (json!=null){
                    try {
                        JSONObject jsonObject=new JSONObject(json);
                        int ret=jsonObject.getInt("ret");
                        switch (ret){
                            case 1:
                                Tools.shortToast(ChooseAreaSimulationActivity.this,"查找失败，停车场不存在");
                                break;
                            case 500:
                                Tools.shortToast(ChooseAreaSimulationActivity.this,"查找失败，系统错误");
                                break;

                            default:
                                Tools.shortToast(ChooseAreaSimulationActivity.this,"失败:"+jsonObject.getString("msg")+jsonObject.getInt("ret"));
                                break;
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }else{
                    Tools.shortToast(ChooseAreaSimulationActivity.this,"网络异常");
                }
            }
        }, Constance.QUERYGARAGEBYPARK,params);
    }

    private void initView() {
        findViewById(R.id.ll_otherpark).setOnClickListener(this);
        rl_parkarea= (RelativeLayout) findViewById(R.id.rl_parkarea);
        rl_park= (RelativeLayout) findViewById(R.id.rl_park);
        tv_parkname= (TextView) findViewById(R.id.tv_parkname);
        tv_totalspace= (TextView) findViewById(R.id.tv_totalspace);
        tv_freespace= (TextView) findViewById(R.id.tv_freespace);
        tv_iscar= (TextView) findViewById(R.id.tv_iscar);
        tv_isappoint= (TextView) findViewById(R.id.tv_isappoint);
        tv_parkname.setText(mParkData.getParkName());
        tv_totalspace.setText(mParkData.getTotalSeat()+"");
        tv_freespace.setText(mParkData.getGaragefreeSpace()+"");
        tv_iscar.setText((mParkData.getTotalSeat()-mParkData.getGaragefreeSpace()-mParkData.getBookCount())+"");
        tv_isappoint.setText(mParkData.getBookCount()+"");
    }

    private void initData() {
    }
    private void getParkAreaSimulation(String parkNum) {
        RequestParams params = new RequestParams();
        if (!TextUtils.isEmpty(Tools.getString(this,"userNum"))){
            params.put("userNum", Tools.getString(this,"userNum"));
            params.put("token", Tools.getString(this,"token"));
        }
        params.put("parkNum",parkNum);//加载仿真图资源是根据停车场的num
        params.put("phoneType","Android");
        params.put("phoneClass","Android");
        HttpUtils.AsyncHttpGet(new RequestFinishListener() {
            @Override
            public void onsuccess(String json) {
                Log.d("msg", json);
                model = JsonUtils.shareJsonUtils().parseJson2Obj(json, ChooseAreaSimulationModel.class);
                // With no data, nothing is drawn and no image is saved.
                if (model.getData() != null) {
                    new Thread(new Runnable() {
                        @Override
                        public void run() {

                            // The handler message is posted before the save, so placing the
                            // buttons does not wait for the image download on this thread.
                            mHandler.sendEmptyMessage(0);

                            // Saves the background under ytParking in external storage, named
                            // after the lot number plus .png.
                            Tools.SaveImage(Tools.GetImageInputStream(model.getData().getParkBg()),Environment.getExternalStorageDirectory().getPath()+"/ytParking",model.getData().getParkNum()+".png");
                        }
                    }).start();
                }
            }

            @Override
            public void onFail(String json) {
                if (json != null) {
                    try {
                        JSONObject jsonObject = new JSONObject(json);
                        int ret = jsonObject.getInt("ret");
                        switch (ret) {
                            case 1:
                                Tools.shortToast(ChooseAreaSimulationActivity.this, "仿真图资源获取失败，停车场不存在");
                                break;
                            case 2:
                                Tools.shortToast(ChooseAreaSimulationActivity.this, "仿真图资源获取失败，找不到对应的仿真图资源");
                                break;
                            case 500:
                                Tools.shortToast(ChooseAreaSimulationActivity.this, "仿真图资源获取失败，系统错误");
                                break;

                            // Other ret codes are silently ignored on this request.
                            default:
                                break;
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else {
                    Tools.shortToast(ChooseAreaSimulationActivity.this, "网络异常");
                }
            }
        }, Constance.GETPARKRESOURCE, params);
    }

    /**
     * Decodes the image at the URL into a Drawable; an IOException is logged and null is returned,
     * as it also is when the stream cannot be decoded.
     */
    private Drawable loadImageFromNetwork(String imageUrl)
    {
        Drawable drawable = null;
        try {
            drawable = Drawable.createFromStream(
                    new URL( imageUrl ).openStream(), "image.png" );
        }catch (IOException e) {
            Log.d("test", e.getMessage());
        }
        if (drawable == null) {
            Log.d("test", "null drawable");
        } else {
            Log.d("test", "not null drawable");
        }

        return drawable ;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.go_back_img:
                finish();
                break;
            case R.id.ll_otherpark:
                Intent i = new Intent(this, NearbyActivity.class);
                i.putExtra("flag",flag);
                i.putExtra("title","附近");
                startActivity(i);
                break;
            // Switches to the list view of the same lot, keeping the flag.
            case R.id.iv_parklist:
                Intent intent_list =new Intent(this,ChooseAreaListActivity.class);
                Bundle bundle=new Bundle();
                bundle.putSerializable("parkinfo",mParkData);
                intent_list.putExtras(bundle);
                intent_list.putExtra("flag",flag);
                intent_list.putExtra("parkNum",mParkData.getParkNum());
                startActivity(intent_list);
                break;
        }
    }
    /**
     * Click handler for one garage button; btnID indexes the map model's garage points, not the
     * garage list.
     */
    public class BtnListener implements View.OnClickListener {
        public int btnID = 0;

        public BtnListener(int btnid) {
            btnID = btnid;
        }

        @Override
        public void onClick(View v) {
                        Intent intent=new Intent();
                        // Nothing happens unless both the lot and the map data are present.
                        if (mParkData!=null&&model.getData()!=null){
                            Bundle bundle=new Bundle();
                            bundle.putSerializable("parkinfo",mParkData);
                            ChooseAreaListModel.DataBean garage=null;
                            // Looks up the listed garage with the same garageNum; buttons are only
                            // made for points that have one, so a match is normally found and sent
                            // as garageinfo.
                            for (int i=0;i<mGarageData.getData().size();i++){
                                if (model.getData().getGaragePoints().get(btnID).getGarageNum()
                                        .equals(mGarageData.getData().get(i).getGarageNum())){
                                    garage=mGarageData.getData().get(i);
                                    bundle.putSerializable("garageinfo",garage);
                                }
                            }
                            intent.putExtras(bundle);
                            intent.putExtra("flag", flag);//传递是否是车位图还是停车列表
                        // Same routing as the list screen: booking mode goes to the form, resource
                        // version 0 to the stall list, anything else to the stall simulation. If
                        // no garage matched, the version is read from the list at btnID instead.
                        if (flag==1){//预约
                            intent.setClass(ChooseAreaSimulationActivity.this,SubmitAppointActivity.class);
                        }else if ((garage!=null?garage:mGarageData.getData().get(btnID)).getResourceVer()==0) {
                            intent.setClass(ChooseAreaSimulationActivity.this, ChooseStallListActivity.class);
                        }else{
                            intent.setClass(ChooseAreaSimulationActivity.this,ChooseStallSimulationActivity.class);
                        }
                            startActivity(intent);
                        }
        }


    }
    /**
     * Runs the download off the UI thread and applies the result on it.
     */
    private class DownloadImageTask extends AsyncTask<String, Void, Drawable> {
        @Override
        protected Drawable doInBackground(String... urls) {
            return loadImageFromNetwork(urls[0]);
        }
        @TargetApi(16)
        @Override
        protected void onPostExecute(Drawable result) {
            // A null result clears the background; setBackground needs API 16, hence the
            // annotation.
            rl_parkarea.setBackground(result);
        }
    }
}
