/*
 * Shows the details of one parking lot received as the serialized "parkinfo" extra: name, address,
 * distance from the current position, an availability badge, space and charger counts and the fee
 * text. A background AsyncTask downloads a header image and sets it on the main thread once done.
 * The flag extra selects which single action panel is visible, and those actions open an
 * area-choosing screen after a login check. The navigation button builds a JSON array from the
 * current position and the lot's coordinates and opens NavigationActivity in driving mode.
 */
package com.galridor.tcds;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galridor.application.YTCApplication;
import com.galridor.model.NearbyModel;
import com.galridor.utils.ActivityTaskManager;
import com.galridor.utils.Tools;

import java.io.IOException;
import java.net.URL;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * @Description: 停车场详情页
 */
public class ParkInfoActivity extends AppCompatActivity implements View.OnClickListener {
    private ImageView iv_parkinfo;
    private TextView tv_parkaddress;
    private TextView tv_parkname;
    private TextView tv_distance;
    private TextView tv_status;
    private TextView tv_totalspace;
    private TextView tv_garagespace;
    private TextView tv_berthspace;
    private TextView tv_charge;
    private TextView tv_moneyinfo;
    private ImageView iv_parkinfo_time1;
    private ImageView iv_parkinfo_time2;
    private ImageView iv_parkinfo_time3;
    private ImageView iv_parkinfo_time4;
    private ImageView iv_parkinfo_time5;
    private TextView tv_parkinfo_time1;
    private TextView tv_parkinfo_time2;
    private TextView tv_parkinfo_time3;
    private TextView tv_parkinfo_time4;
    private TextView tv_parkinfo_time5;
    /**
     * Result of Tools.gps2m for the lot's coordinates, formatted as metres or kilometres.
     */
    private double distance;
    private String distanceText;
    /**
     * The lot shown on this screen; read from the "parkinfo" extra and passed on unchanged to the
     * next screens.
     */
    NearbyModel.DataBean mParkData;
    private LinearLayout ll_appoint;
    private LinearLayout ll_rent;
    private LinearLayout ll_no;
    private LinearLayout ll_get;
    /**
     * Entry mode from the caller, defaulting to 2; it selects the visible action panel in initData
     * and is forwarded with every chooser launch.
     */
    private int flag;
    int j = 0;


    /**
     * Fixed image address loaded for the header image; it does not depend on the selected lot.
     */
    private static final String IMAGE_URL = "http://img.gtimg.c-ps.net/user_img/2015/10/21/201510211603316842.jpg";
    /**
     * Blocking download and decode, so it must only be called off the main thread; returns null
     * when the stream cannot be opened or its bytes cannot be decoded as an image.
     */
    private Drawable loadImageFromNetwork(String imageUrl){
        Drawable drawable = null;
        try {
            drawable = Drawable.createFromStream(new URL(imageUrl).openStream(), "image.jpg");
        }catch (IOException e) {
            Log.d("test", e.getMessage());
        }
        if (drawable == null) {
            Log.d("test", "null drawable");
        } else {
            Log.d("test", "not null drawable");
        }
        return drawable;
    }
    /**
     * doInBackground runs the download on a worker thread, and onPostExecute applies the result on
     * the main thread, where view changes are allowed; a null result leaves the view without an
     * image.
     */
    private class DownloadImageTask extends AsyncTask<String, Void, Drawable> {
        /** The system calls this to perform work in a worker thread and
         * delivers it the parameters given to AsyncTask.execute() */
        protected Drawable doInBackground(String... urls) {
            return loadImageFromNetwork(urls[0]);
        }

        protected void onPostExecute(Drawable result) {
            iv_parkinfo.setImageDrawable(result);
        }
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_park_info);
        ActivityTaskManager.getInstance().putActivity(this);
        //取消键
        findViewById(R.id.go_back_img).setOnClickListener(this);
        findViewById(R.id.navi).setOnClickListener(this);
        //订阅按钮
        findViewById(R.id.btn_appoint).setOnClickListener(this);
        //出租车位
        findViewById(R.id.btn_rent).setOnClickListener(this);
        //查看我的车位
        findViewById(R.id.btn_no).setOnClickListener(this);
        mParkData = (NearbyModel.DataBean) getIntent().getSerializableExtra("parkinfo");
        ll_appoint = (LinearLayout) findViewById(R.id.ll_appoint);
        ll_appoint.setOnClickListener(this);
        ll_rent = (LinearLayout) findViewById(R.id.ll_rent);
        ll_rent.setOnClickListener(this);
        ll_no = (LinearLayout) findViewById(R.id.ll_no);
        ll_no.setOnClickListener(this);
        ll_get = (LinearLayout) findViewById(R.id.ll_get);
        ll_get.setOnClickListener(this);
        // For example, 2500 is shown as "2.5km" and 800 as "800.0m", because the double is
        // concatenated directly without rounding.
        distance = Tools.gps2m(mParkData.getLatitude(), mParkData.getLongitude());
        if (distance > 1000) {
            distanceText = distance / 1000 + "km";
        } else {
            distanceText = distance + "m";
        }
        iv_parkinfo = (ImageView) findViewById(R.id.iv_parkinfo);
        tv_parkaddress = (TextView) findViewById(R.id.tv_parkaddress);
        tv_parkname = (TextView) findViewById(R.id.tv_parkname);
        tv_distance = (TextView) findViewById(R.id.tv_distance);
        tv_status = (TextView) findViewById(R.id.tv_status);
        tv_totalspace = (TextView) findViewById(R.id.tv_totalspace);
        tv_garagespace = (TextView) findViewById(R.id.tv_garagespace);
        tv_berthspace = (TextView) findViewById(R.id.tv_berthspace);
        tv_charge = (TextView) findViewById(R.id.tv_charge);
        tv_moneyinfo = (TextView) findViewById(R.id.tv_moneyinfo);
        tv_parkaddress.setText(mParkData.getAddress());
        tv_parkname.setText(mParkData.getParkName());
        tv_distance.setText(distanceText);
        // Statuses 0 and 1 share the same text and blue badge, 2 gets yellow and 3 red; any other
        // value keeps the layout's default text and background.
        switch (mParkData.getStatus()) {
            case 1:
                tv_status.setText("车位\n充足");
                tv_status.setBackgroundResource(R.drawable.round_parkinfoblue);
                break;
            case 2:
                tv_status.setText("车位\n紧张");
                tv_status.setBackgroundResource(R.drawable.round_parkinfoyellow);
                break;
            case 3:
                tv_status.setText("车位\n已满");
                tv_status.setBackgroundResource(R.drawable.round_parkinfored);
                break;
            case 0:
                tv_status.setText("车位\n充足");
                tv_status.setBackgroundResource(R.drawable.round_parkinfoblue);
                break;
        }
        // Appending "" turns each number into text; passing a bare int to setText would be treated
        // as a string resource id.
        tv_totalspace.setText(mParkData.getGarageTotalSpace() + "");
        tv_garagespace.setText(mParkData.getGarageCount() + "");
        tv_berthspace.setText(mParkData.getGaragefreeSpace() + "");
        tv_charge.setText(mParkData.getEleCount() + "");
        tv_moneyinfo.setText(mParkData.getFeeDec() + "");
        //new第一个Worker Thread来取得图片
        new DownloadImageTask().execute(IMAGE_URL);
        mParkData = (NearbyModel.DataBean) getIntent().getSerializableExtra("parkinfo");
        distance = Tools.gps2m(mParkData.getLatitude(), mParkData.getLongitude());
        // flag is read here, before initData, which depends on it.
        flag= getIntent().getIntExtra("flag",2);
        initData();
    }
    /**
     * Each known flag value shows exactly one of the four panels and hides the other three; any
     * other value leaves the layout's default visibility.
     */
    private void initData(){
        //flag = 1,代表预约进来的
        //flag = 2,代表附近车位进来的
        //flag = 3,代表出租车位进来的
        //flag = 4,代表我来取车的
        if(flag==1) {
            ll_appoint.setVisibility(View.VISIBLE);
            ll_rent.setVisibility(View.GONE);
            ll_no.setVisibility(View.GONE);
            ll_get.setVisibility(View.GONE);
        }
        if(flag==3) {
            ll_appoint.setVisibility(View.GONE);
            ll_rent.setVisibility(View.VISIBLE);
            ll_no.setVisibility(View.GONE);
            ll_get.setVisibility(View.GONE);
        }
        if(flag==2) {
            ll_appoint.setVisibility(View.GONE);
            ll_rent.setVisibility(View.GONE);
            ll_no.setVisibility(View.VISIBLE);
            ll_get.setVisibility(View.GONE);
        }
        if(flag==4) {
            ll_appoint.setVisibility(View.GONE);
            ll_rent.setVisibility(View.GONE);
            ll_no.setVisibility(View.GONE);
            ll_get.setVisibility(View.VISIBLE);
        }
    }




    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            //取消键
            case R.id.go_back_img:
                finish();
                break;
            case R.id.iv_parkinfo_time1:
                tv_parkinfo_time1.setVisibility(View.VISIBLE);
                tv_parkinfo_time2.setVisibility(View.GONE);
                tv_parkinfo_time3.setVisibility(View.GONE);
                tv_parkinfo_time4.setVisibility(View.GONE);
                tv_parkinfo_time5.setVisibility(View.GONE);
                break;
            case R.id.iv_parkinfo_time2:
                tv_parkinfo_time1.setVisibility(View.GONE);
                tv_parkinfo_time2.setVisibility(View.VISIBLE);
                tv_parkinfo_time3.setVisibility(View.GONE);
                tv_parkinfo_time4.setVisibility(View.GONE);
                tv_parkinfo_time5.setVisibility(View.GONE);
                break;
            case R.id.iv_parkinfo_time3:
                tv_parkinfo_time1.setVisibility(View.GONE);
                tv_parkinfo_time2.setVisibility(View.GONE);
                tv_parkinfo_time3.setVisibility(View.VISIBLE);
                tv_parkinfo_time4.setVisibility(View.GONE);
                tv_parkinfo_time5.setVisibility(View.GONE);
                break;
            case R.id.iv_parkinfo_time4:
                tv_parkinfo_time1.setVisibility(View.GONE);
                tv_parkinfo_time2.setVisibility(View.GONE);
                tv_parkinfo_time3.setVisibility(View.GONE);
                tv_parkinfo_time4.setVisibility(View.VISIBLE);
                tv_parkinfo_time5.setVisibility(View.GONE);
                break;
            case R.id.iv_parkinfo_time5:
                tv_parkinfo_time1.setVisibility(View.GONE);
                tv_parkinfo_time2.setVisibility(View.GONE);
                tv_parkinfo_time3.setVisibility(View.GONE);
                tv_parkinfo_time4.setVisibility(View.GONE);
                tv_parkinfo_time5.setVisibility(View.VISIBLE);
                break;
            // A JSON error while building the route is only printed, and no navigation screen
            // opens.
            case R.id.navi:
                try{
                    driveNavi();
                }catch (JSONException e){
                    e.printStackTrace();
                }
                break;

            // Requires a stored login; resourceVer zero opens the list chooser and any other value
            // the simulation chooser, the same split used by the nearby list.
            case R.id.btn_appoint:
                //进入选择停车区域界面
                if(Tools.getString(this,"userNum").equals("")) {
                    Tools.showDialog(this,"您还未登录，请先登录");
                } else {
                    Intent intent = new Intent();
                    Bundle bundle = new Bundle();
                    bundle.putSerializable("parkinfo", mParkData);
                    if(mParkData.getResourceVer()==0) {
                        intent.setClass(ParkInfoActivity.this, ChooseAreaListActivity.class);
                    }else {
                        intent.setClass(ParkInfoActivity.this, ChooseAreaSimulationActivity.class);
                    }
                    intent.putExtras(bundle);
                    intent.putExtra("flag",flag);
                    startActivity(intent);
                }
                break;
            // The rent and "my space" panels and their buttons all lead to the same chooser, with
            // the same login check and resourceVer choice as the appoint button.
            case R.id.ll_rent:
            case R.id.btn_rent:
            case R.id.ll_no:
            case R.id.btn_no:
                if (mParkData != null) {
                    //判断是否已登录
                    if(Tools.getString(this,"userNum").equals("")) {
                        Tools.showDialog(this,"您还未登录，请先登录");
                    } else {
                        //进入选择停车区域界面
                        Intent intent = new Intent();
                        Bundle bundle = new Bundle();
                        bundle.putSerializable("parkinfo", mParkData);
                        if(mParkData.getResourceVer()==0) {
                            intent.setClass(ParkInfoActivity.this, ChooseAreaListActivity.class);
                        }else {
                            intent.setClass(ParkInfoActivity.this, ChooseAreaSimulationActivity.class);
                        }
                        intent.putExtras(bundle);
                        intent.putExtra("flag",flag);
                        startActivity(intent);

                    }

            }
        }
    }
    /**
     * Builds a five-element JSON array in this order: the current position as the start, an empty
     * object, the lot's coordinates as the end, then false and 0. The array is sent as a string in
     * NAVI_DATA together with the DRIVE mode. Invalid coordinates make JSONObject.put throw
     * JSONException, which onClick catches.
     */
    public void driveNavi() throws JSONException {
        JSONArray array = new JSONArray();
        JSONObject start = new JSONObject();
        start.put("latitude", YTCApplication.getLatitude());
        start.put("longitude", YTCApplication.getLongitude());
        array.put(start);
        JSONObject ways = new JSONObject();
        array.put(ways);
        JSONObject end = new JSONObject();
        end.put("latitude", mParkData.getLatitude());
        end.put("longitude", mParkData.getLongitude());
        array.put(end);
        array.put(false);
        array.put(0);
        Intent intent = new Intent(ParkInfoActivity.this, NavigationActivity.class);
        intent.putExtra("NAVI_WAY", NavigationActivity.NaviWay.DRIVE);
        intent.putExtra("NAVI_DATA", array.toString());
        startActivity(intent);
    }
}
