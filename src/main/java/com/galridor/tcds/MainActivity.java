/*
 * This is the app's home screen. On creation it checks the server for a newer app version,
 * refreshes the stored user profile and sizes an auto-scrolling banner. Three seconds later it
 * loads nearby parks from the coordinates held by YTCApplication and shows the closest one. Taps
 * open other screens, and most of them require a non-empty stored userNum. The save-car and
 * get-car taps first ask the server for current records and then pick a destination. The fields
 * model and j, written by getParkList, are shared by navigation, park info and both record checks.
 * Updates run in order: checkNew, then updateHandler, then downLoadApk on a worker thread, then
 * down, then update.
 */
package com.galridor.tcds;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.appindexing.AppIndex;
import com.google.android.gms.common.api.GoogleApiClient;
import com.loopj.android.http.RequestParams;
import com.galridor.adapter.ImagePagerAdapter;
import com.galridor.application.YTCApplication;
import com.galridor.listener.RequestFinishListener;
import com.galridor.model.NearbyModel;
import com.galridor.model.UserInfoModel;
import com.galridor.ui.AlertDialog;
import com.galridor.ui.AutoScrollViewPager;
import com.galridor.utils.ActivityTaskManager;
import com.galridor.utils.Constance;
import com.galridor.utils.HttpUtils;
import com.galridor.utils.JsonUtils;
import com.galridor.utils.ListUtils;
import com.galridor.utils.Tools;
import com.galridor.utils.UserSaveUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MainActivity extends AppCompatActivity implements View.OnClickListener {


    /**
     * Starts true and is rewritten only by the delayed runnable in initView. While it is true,
     * checkRecord and checkAppoint send the user to the nearby list instead of using the chosen
     * park. Being static, the value belongs to the class, not to one activity instance.
     */
    private static Boolean isNoLocation = true;

    private LocationManager lm;

    /**
     * Holds the time of the last back press that showed the exit toast. It starts at 0, so the
     * first press is always more than 2000 ms later and only shows the toast.
     */
    private long mExitTime;

    private TextView tv_title, tv_parkname, tv_parkdistance,
            tv_parkstall_count, tv_parkstall_free, tv_parkstall_elec,tv_money;


    /**
     * The installed version code. It is sent by checkNew and compared in isNeedUpdate, so it must
     * be set before checkNew runs.
     */
    private int verCode;

    private Context context;

    private DisplayMetrics dm;

    /**
     * j is the index into model.getData() of the closest park chosen by getParkList. It stays 0
     * until a park list arrives, and every reader checks model for null or empty before using it.
     */
    private int width, height, j = 0;

    private RelativeLayout.LayoutParams lp;

    private AutoScrollViewPager viewPager;

    private List<Integer> imageIdList;


    /**
     * Filled from the server reply in checkNew. A newForce value of 1 makes the dialog's negative
     * button finish this activity.
     */
    private int newVerCode, newForce;


    /**
     * newVerName and newModifyDee are shown in the update dialog. newDownloadUrl is fetched by
     * downLoadApk.
     */
    private String newVerName, newModifyDee, newDownloadUrl;


    private RelativeLayout rl_viewpager;

    private LinearLayout ll_parkinfobg;

    /**
     * Holds the last parsed nearby-park reply. It is null until getParkList succeeds, so every
     * click path checks for null and for an empty list before indexing it with j.
     */
    private NearbyModel model;

    /**
     * Client for the App Indexing API.
     */
    private GoogleApiClient client;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_main);

        // Other activities tracked by ActivityTaskManager are closed first, and only then is this
        // one registered, so the close call cannot touch this instance.
        ActivityTaskManager.getInstance().closeAllActivityExceptOne(
                "MainActivity");
        ActivityTaskManager.getInstance().putActivity(this);

        findViewById(R.id.img_center).setOnClickListener(this);
        findViewById(R.id.iv_scanner).setOnClickListener(this);

        lm = (LocationManager) getSystemService(Context.LOCATION_SERVICE);


        // Must come before checkNew, which sends verCode as a request parameter.
        verCode = Tools.softVersionCode(MainActivity.this);

        // width has to be known before initView, which sizes the banner and the park card from it.
        dm = getResources().getDisplayMetrics();
        width = dm.widthPixels;
        height = dm.heightPixels;
        // This application context is handed to ImagePagerAdapter in initView.
        context = getApplicationContext();

        checkNew();

        initView();

        // Sends the stored token and userNum even when they are empty. The reply handlers decide
        // what to save.
        getUserInfo();

        Log.d("msg", "initView: onCreat------");

        // Only warns about GPS. Park loading still goes ahead and relies on whatever coordinates
        // YTCApplication holds.
        if (!lm.isProviderEnabled(android.location.LocationManager.GPS_PROVIDER)) {
            Toast.makeText(this, "请开启GPS...", Toast.LENGTH_SHORT).show();

        }


    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // Code 1 is the request made in onResume. Only the first result (coarse location) is
        // checked.
        switch (requestCode) {
            case 1:
                // A grant fetches parks at once. getParkList reads the coordinates from
                // YTCApplication at call time, whatever they are then.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    // 权限获取成功

                    getParkList();

                } else {

                    Tools.shortToast(MainActivity.this, "请允许定位权限");


                }
                break;
            default:
                break;
        }
    }


    /**
     * Wires the click listeners, sizes the banner and schedules the first park load. Example with
     * a 1080 px wide screen and density 3: the banner is 1080x540, and the park card gets 30 px
     * side margins and a top margin of 540 - 135 = 405 px, so it overlaps the bottom 45 dp of the
     * banner. (int) dm.density truncates, so a density of 2.75 is used as 2.
     */
    private void initView() {

        findViewById(R.id.iv_message).setOnClickListener(this);//消息
        findViewById(R.id.ll_nearby).setOnClickListener(this);//附近
        findViewById(R.id.btn_parkinfo).setOnClickListener(this);//停车场信息
        findViewById(R.id.btn_navi).setOnClickListener(this);//导航
        findViewById(R.id.ll_appoint).setOnClickListener(this);//车位预约
        findViewById(R.id.ll_savecar).setOnClickListener(this);//存车

        findViewById(R.id.ll_startelec).setOnClickListener(this);//打开充电插座
        findViewById(R.id.ll_stopelec).setOnClickListener(this);//关闭充电插座
        findViewById(R.id.ll_rentstall).setOnClickListener(this);//车位出租
        findViewById(R.id.ll_getcar).setOnClickListener(this);//取车
        findViewById(R.id.ll_main_blance).setOnClickListener(this);//账号余额
        findViewById(R.id.btn_charge).setOnClickListener(this);//充值


        tv_title = (TextView) findViewById(R.id.tv_title);
        tv_parkname = (TextView) findViewById(R.id.tv_parkname);
        tv_parkdistance = (TextView) findViewById(R.id.tv_parkdistance);
        tv_parkstall_count = (TextView) findViewById(R.id.tv_parkstall_count);
        tv_parkstall_free = (TextView) findViewById(R.id.tv_parkstall_free);
        tv_parkstall_elec = (TextView) findViewById(R.id.tv_parkstall_elec);

        rl_viewpager = (RelativeLayout) findViewById(R.id.rl_viewpager);

        ll_parkinfobg = (LinearLayout) findViewById(R.id.ll_parkinfobg);
        viewPager = (AutoScrollViewPager) findViewById(R.id.view_pager);
        tv_money = (TextView)findViewById(R.id.tv_money);
        // The stored "money" value is divided by 100.0 to give a double, so 1250 shows as "¥12.5"
        // and 1200 as "¥12.0". getUserInfo refreshes this text after the profile is saved.
        tv_money.setText("¥"+(Tools.getInt(MainActivity.this, "money")/100.0));

        client = new GoogleApiClient.Builder(this).addApi(AppIndex.API).build();
        imageIdList = new ArrayList<>();
        imageIdList.add(R.drawable.banner1);
        imageIdList.add(R.drawable.banner2);
        imageIdList.add(R.drawable.banner3);

        lp = (RelativeLayout.LayoutParams) viewPager.getLayoutParams();
        lp.width = width;
        lp.height = width / 2;
        viewPager.setLayoutParams(lp);

        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);

        params.setMargins(10 * (int) dm.density, width
                / 2 - 45 * (int) dm.density, 10 * (int) dm.density, 0);

        ll_parkinfobg.setLayoutParams(params);


        // The infinite-loop adapter lets the pager use very large positions over the three banner
        // images.
        viewPager.setAdapter(new ImagePagerAdapter(context, imageIdList).setInfiniteLoop(true));
        // MyOnPageChangeListener has empty callbacks, so page changes trigger nothing here.
        viewPager.setOnPageChangeListener(new MyOnPageChangeListener());
        // The lines that follow set a 3000 ms interval, start scrolling and choose the start item.
        // Integer.MAX_VALUE / 2 is 1073741823, and 1073741823 % 3 is 0, so the start index is
        // 1073741823 itself. That is a multiple of the list size, far from both ends, so the user
        // can swipe a long way in either direction.
        viewPager.setAutoScrollDurationFactor(3.0);
        // 设置自动滚动时间间隔
        viewPager.setInterval(3000);
        // 开始自动滚动
        viewPager.startAutoScroll();
        // 设置起始位置
        viewPager.setCurrentItem(Integer.MAX_VALUE / 2
                - Integer.MAX_VALUE / 2 % ListUtils.getSize(imageIdList));


        // This Handler is created on the main thread in onCreate, so run() may touch views. The
        // 3000 ms delay gives the application time to obtain a location before it is read.
        new Handler().postDelayed(new Runnable() {

            @Override
            public void run() {
                // A latitude or longitude of exactly 0 is treated as no location fix. Both values
                // must be non-zero to load parks.
                if (YTCApplication.getLatitude() != 0
                        && YTCApplication.getLongitude() != 0) {
                    getParkList();
                    // getParkList only starts an asynchronous request, so the flag is already
                    // false before any reply arrives.
                    isNoLocation = false;
                } else {
                    Tools.shortToast(MainActivity.this,
                            "当前环境无法定位，停车场加载失败");
                    // These are the same placeholder texts that getParkList shows when the server
                    // returns no parks.
                    tv_title.setText("");
                    tv_parkname.setText("附近没有停车场");
                    tv_parkdistance.setText("0米");
                    tv_parkstall_count.setText("0");
                    tv_parkstall_free.setText("0");
                    tv_parkstall_elec.setText("0");
                    isNoLocation = true;
                }
            }
        }, 3000l);


    }

    /**
     * Dispatches on the view id. The login check used by most cases treats any stored userNum
     * other than the empty string as logged in. The scanner, nearby, navigation and park-info taps
     * are not gated. The flag extras differ by caller: NearbyActivity gets 1 from these taps, 2
     * from checkAppoint and 4 from checkRecord, and RentStallActivity gets 3.
     */
    @Override
    public void onClick(View v) {
        Intent intent;
        switch (v.getId()) {
            case R.id.img_center:

                if (!Tools.getString(MainActivity.this, "userNum").equals("")) {

                    intent = new Intent();
                    intent.setClass(MainActivity.this, MyCentetActivity.class);
                    startActivity(intent);

                } else {
                    Tools.showDialog(MainActivity.this,"您还未登录，请先登录");
                }


                break;
            case R.id.iv_scanner:

                intent = new Intent();
                intent.setClass(MainActivity.this, ScannerActivity.class);
                startActivity(intent);

                break;
            case R.id.iv_message:

                if (!Tools.getString(MainActivity.this, "userNum").equals("")) {
                    intent = new Intent();
                    intent.setClass(MainActivity.this, MessageActivity.class);
                    startActivity(intent);
                } else {
                    Tools.showDialog(MainActivity.this,"您还未登录，请先登录");
                }


                break;
            case R.id.ll_nearby:
                intent = new Intent();
                intent.setClass(MainActivity.this, NearbyActivity.class);
                intent.putExtra("title", "附近");
                intent.putExtra("flag", 1);
                startActivity(intent);


                break;

            case R.id.btn_navi:

                try {


                    // Navigation needs a loaded park list. Without one it speaks and toasts the
                    // message, and the return leaves onClick.
                    if (model == null || model.getData().size() == 0) {

                        YTCApplication.startTts("未找到附近停车场，无法导航");

                        Tools.shortToast(MainActivity.this, "未找到附近停车场，无法导航");
                        return;
                    }
                    // Navigates to the park at index j, the closest one found by getParkList.
                    // driveNavi can throw JSONException because JSONObject.put rejects NaN or
                    // infinite doubles.
                    driveNavi(model.getData().get(j).getLatitude(), model.getData().get(j).getLongitude());
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                break;
            case R.id.btn_parkinfo:

                if (model == null || model.getData().size() == 0) {
                    Tools.shortToast(MainActivity.this, "未找到附近停车场");


                } else {
                    intent = new Intent();
                    Bundle bundle = new Bundle();
                    // The chosen park object itself travels as a Serializable extra under
                    // "parkinfo".
                    bundle.putSerializable("parkinfo", model.getData().get(j));
                    intent.setClass(MainActivity.this, ParkInfoActivity.class);
                    intent.putExtras(bundle);
                    intent.putExtra("flag", 1);
                    startActivity(intent);
                }


                break;
            case R.id.ll_appoint://车位预约

                if (Tools.getString(MainActivity.this, "userNum").equals("")) {
                    Tools.showDialog(MainActivity.this,"您还未登录，请先登录");

                } else {

                    intent = new Intent();
                    intent.setClass(MainActivity.this, NearbyActivity.class);
                    intent.putExtra("title", "车位预约");
                    intent.putExtra("flag", 1);
                    startActivity(intent);

                }


                break;
            case R.id.ll_savecar:

                if (Tools.getString(MainActivity.this, "userNum").equals("")) {

                    Tools.showDialog(MainActivity.this,"您还未登录，请先登录");

                } else {

                    // The spoken and toasted notice comes first because checkAppoint only starts
                    // an asynchronous request. The next screen opens when its reply arrives.
                    YTCApplication.startTts("正在查询记录，请稍等");


                    Tools.shortToast(MainActivity.this, "正在查询记录，请稍等...");
                    checkAppoint();
                }


                break;

            case R.id.ll_startelec:

                if (Tools.getString(MainActivity.this, "userNum").equals("")) {

                    Tools.showDialog(MainActivity.this,"您还未登录，请先登录");

                } else {
                    intent = new Intent();
                    intent.setClass(MainActivity.this, StartChargeActivity.class);
                    startActivity(intent);
                }

                break;
            case R.id.ll_getcar:
                if (Tools.getString(MainActivity.this, "userNum").equals("")) {
                    Tools.showDialog(MainActivity.this, "您还未登录，请先登录");

                } else {

                    YTCApplication.startTts("正在查询记录，请稍等");


                    Tools.shortToast(MainActivity.this, "正在查询记录，请稍等...");

                    checkRecord();

                }

                break;
            case R.id.ll_stopelec:
                if (Tools.getString(MainActivity.this, "userNum").equals("")) {

                    Tools.showDialog(MainActivity.this, "您还未登录，请先登录");
                } else {
                    intent = new Intent();
                    intent.setClass(MainActivity.this, StopChargeActivity.class);
                    startActivity(intent);
                }

                break;
            case R.id.ll_main_blance:  //钱包
                if (Tools.getString(MainActivity.this, "userNum").equals("")) {

                    Tools.showDialog(MainActivity.this, "您还未登录，请先登录");

                } else {
                    intent = new Intent();
                    intent.setClass(MainActivity.this,MyWalletActivity.class);
                    startActivity(intent);
                }

                break;

            case R.id.btn_charge://充值
                if (Tools.getString(this, "userNum").equals("")) {

                    Tools.showDialog(MainActivity.this, "您还未登录，请先登录");

                } else {
                    intent = new Intent(this, RechargePayActivity.class);
                    startActivity(intent);
                }

                break;


            case R.id.ll_rentstall: //车位出租


                if (Tools.getString(MainActivity.this, "userNum").equals("")) {
                    Tools.showDialog(MainActivity.this, "您还未登录，请先登录");

                } else {

                    intent = new Intent();
                    intent.setClass(MainActivity.this, RentStallActivity.class);
                    intent.putExtra("flag", 3);
                    startActivity(intent);

                }


                break;
            default:
                break;
        }
    }

    /**
     * Asks QUERYCURRENTSTOPINFO for the user's current parking records. A non-empty "data" array
     * opens GetCarActivity. An empty array opens the nearby list with flag 4 when there is no
     * location or no parks. Otherwise it opens an area chooser for park j. A failed request also
     * falls back to the nearby list with flag 4.
     */
    private void checkRecord() {

        RequestParams params = new RequestParams();
        params.put("userNum", Tools.getString(MainActivity.this, "userNum"));
        params.put("token", Tools.getString(MainActivity.this, "token"));

        HttpUtils.AsyncHttpGet(new RequestFinishListener() {
            @Override
            public void onsuccess(String json) {
                Intent intent = new Intent();

                Log.d("msg", json);
                try {
                    JSONObject object = new JSONObject(json);
                    // getJSONArray throws when "data" is missing or is not an array. The catch
                    // below then prints the trace, and no screen is started.
                    JSONArray array = object.getJSONArray("data");
                    if (array.length() != 0) {

                        intent.setClass(MainActivity.this, GetCarActivity.class);
                    } else {

                        if (isNoLocation) {

                            intent.setClass(MainActivity.this, NearbyActivity.class);
                            intent.putExtra("title", "附近");
                            intent.putExtra("flag", 4);

                        } else {

                            if (model == null || model.getData().size() == 0) {
                                intent.setClass(MainActivity.this, NearbyActivity.class);
                                intent.putExtra("title", "附近");
                                intent.putExtra("flag", 4);

                            } else {

                                Bundle bundle = new Bundle();
                                bundle.putSerializable("parkinfo", model.getData().get(j));

                                // A non-zero resourceVer on the chosen park selects the
                                // simulation-style area screen. Zero selects the list-style
                                // screen.
                                if (model.getData().get(j).getResourceVer() != 0) {
                                    intent.setClass(MainActivity.this, ChooseAreaSimulationActivity.class);
                                } else {
                                    intent.setClass(MainActivity.this, ChooseAreaListActivity.class);

                                }

                                intent.putExtras(bundle);
                                intent.putExtra("flag", 4);
                            }


                        }

                    }

                    // Every branch has set a target class on the same intent by now. The
                    // GetCarActivity case carries no extras.
                    startActivity(intent);


                } catch (JSONException e) {
                    e.printStackTrace();
                }


            }

            @Override
            public void onFail(String json) {

                // Any failure reply, whatever its body, sends the user to the nearby list with
                // flag 4.
                Intent intent = new Intent();

                intent.setClass(MainActivity.this, NearbyActivity.class);
                intent.putExtra("title", "附近");
                intent.putExtra("flag", 4);

                startActivity(intent);

            }

        }, Constance.QUERYCURRENTSTOPINFO, params);
    }

    /**
     * 开始导航
     *
     * @throws JSONException
     */
    public void driveNavi(double latitude, double longitude) throws JSONException {
        // Builds a five-element array: the start point {latitude, longitude} from YTCApplication,
        // an empty waypoint object, the end point, false and 0. It is passed as the string extra
        // NAVI_DATA, and NavigationActivity is left to read it.
        JSONArray data = new JSONArray();
        JSONObject startPoint = new JSONObject();
        startPoint.put("latitude", YTCApplication.getLatitude());
        startPoint.put("longitude", YTCApplication.getLongitude());
        data.put(startPoint);
        JSONObject wayPoint = new JSONObject();
        // The empty waypoint keeps the destination at index 2 of the array.
        data.put(wayPoint);
        JSONObject endPoint = new JSONObject();

        endPoint.put("latitude", latitude);
        endPoint.put("longitude", longitude);
        data.put(endPoint);
        data.put(false);
        data.put(0);

        Intent intent = new Intent(MainActivity.this, NavigationActivity.class);
        // The DRIVE enum value is sent as the NAVI_WAY extra, next to the JSON string.
        intent.putExtra("NAVI_WAY", NavigationActivity.NaviWay.DRIVE);
        intent.putExtra("NAVI_DATA", data.toString());
        startActivity(intent);

    }

    @Override
    protected void onPause() {
        super.onPause();
        Log.d("msg", "initView: onPause------");
        // Pairs with startAutoScroll in onResume, so the banner only moves while the screen is in
        // the foreground.
        viewPager.stopAutoScroll();

    }

    @Override
    protected void onResume() {
        super.onResume();
        Log.d("msg", "initView: onResume------");
        // This also runs on the first resume, after initView has already started scrolling.
        viewPager.startAutoScroll();
        // 获取定位权限
        if (Build.VERSION.SDK_INT >= 23) {
            int checkPermissionLocation = ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION);


            if (checkPermissionLocation != PackageManager.PERMISSION_GRANTED) {
                // 如果没有授予该权限，就去提示用户请求
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.ACCESS_COARSE_LOCATION,
                        Manifest.permission.ACCESS_FINE_LOCATION}, 1);

            }


        }


    }

    /**
     * Requests nearby parks around the coordinates in YTCApplication, asking for page 1 with a
     * page size of 20 and radius 1. On success it stores the reply in model, sets j to the closest
     * park and fills the park card.
     */
    public void getParkList() {
        RequestParams params = new RequestParams();

        // Identity parameters are added only when a userNum is stored, so anonymous users can
        // still list parks.
        if (!TextUtils.isEmpty(Tools.getString(MainActivity.this, "userNum"))) {
            params.put("userNum", Tools.getString(MainActivity.this, "userNum"));
            params.put("token", Tools.getString(MainActivity.this, "token"));
        }

        params.put("longitude", Double.valueOf(YTCApplication.getLongitude()));
        params.put("latitude", Double.valueOf(YTCApplication.getLatitude()));
        params.put("radius", 1);
        params.put("pageSize", 20);
        params.put("pageNo", 1);
        params.put("phoneClass", "Android");

        HttpUtils.AsyncHttpGet(new RequestFinishListener() {

            @Override
            public void onsuccess(String json) {
                Log.d("msg", json);

                // The sentinel is larger than any real distance, so the first park always replaces
                // it. After the loop, temp holds the closest distance.
                double temp = 99999999.99;

                model = JsonUtils.shareJsonUtils().parseJson2Obj(json, NearbyModel.class);


                // pick the closest park
                for (int i = 0; i < model.getData().size(); i++) {

                    Log.d("msg", "lat==" + model.getData().get(i).getLatitude() + "lon" + model.getData().get(i).getLongitude() + "navi" + YTCApplication.getLongitude() + "," + YTCApplication.getLongitude());
                    // Tools.gps2m is given only the park's coordinates, and its result is compared
                    // and later shown in metres. Because the test is strict, ties keep the
                    // earliest index. For example, distances 850, 420 and 420 give j = 1 and temp
                    // = 420.
                    double distance = Tools.gps2m(model.getData().get(i).getLatitude(), model.getData().get(i).getLongitude());
                    Log.d("msg", "onsuccess: " + distance + "," + temp);
                    if (distance < temp) {
                        temp = distance;
                        j = i;
                    }


                }

                if (model.getData().size() != 0) {
                    // The title counts every park in the reply, then adds the chosen park's own
                    // garage count in brackets.
                    tv_title.setText("您附近有" + model.getData().size() + "家停车场" + "（" + model.getData().get(j).getGarageCount() + "）家立体车库");
                    tv_parkname.setText(model.getData().get(j).getParkName() + "");
                    // Numbers under 1000 are shown as metres, others as kilometres, with no
                    // rounding. For example, 420.5 gives "420.5m" and 2350.0 gives "2.35km".
                    tv_parkdistance
                            .setText((temp < 1000 ? temp + "m"
                                    : (temp / 1000) + "km"));
                    tv_parkstall_free
                            .setText(model.getData().get(j).getGaragefreeSpace() + "");
                    tv_parkstall_count
                            .setText(model.getData().get(j).getGarageTotalSpace() + "");
                    tv_parkstall_elec
                            .setText(model.getData().get(j).getEleCount() + "");

                } else {
                    tv_title.setText("");
                    tv_parkname.setText("附近没有停车场");
                    tv_parkdistance.setText("0米");
                    tv_parkstall_count.setText("0");
                    tv_parkstall_free.setText("0");
                    tv_parkstall_elec.setText("0");

                }

            }

            @Override
            public void onFail(String json) {

                // A null body shows the network-error toast. A non-null failure body is only
                // logged, and the park card keeps its previous text.
                if (json != null) {
                    Log.d("msg", json);
                } else {
                    Tools.shortToast(MainActivity.this, "网络异常");

                }

            }

        }, Constance.QUERYNEARPARKS, params);
    }

    /**
     * The appointment check for the save-car tap uses QUERYCURRENTORDERS and flag 2. Its condition
     * is the reverse of checkRecord. An empty "data" array means there is no booking, so the user
     * goes to the nearby list or to an area chooser for park j. A non-empty array opens
     * CurrentAppotionActivity. Failure falls back to the nearby list.
     */
    private void checkAppoint() {

        RequestParams params = new RequestParams();
        params.put("userNum", Tools.getString(MainActivity.this, "userNum"));
        params.put("token", Tools.getString(MainActivity.this, "token"));

        HttpUtils.AsyncHttpGet(new RequestFinishListener() {

            @Override
            public void onsuccess(String json) {

                Intent intent = new Intent();

                Log.d("msg", json);
                try {
                    JSONObject obj = new JSONObject(json);

                    JSONArray array = obj.getJSONArray("data");

                    // The selection here is the same as in checkRecord: no location or no parks
                    // leads to the nearby list, and otherwise resourceVer picks the simulation or
                    // the list area screen.
                    if (array.length() == 0) {//没有预约记录

                        if (isNoLocation) {

                            intent.setClass(MainActivity.this, NearbyActivity.class);
                            intent.putExtra("title", "附近");
                            intent.putExtra("flag", 2);

                        } else {

                            if (model == null || model.getData().size() == 0) {
                                intent.setClass(MainActivity.this, NearbyActivity.class);
                                intent.putExtra("title", "附近");
                                intent.putExtra("flag", 2);

                            } else {

                                Bundle bundle = new Bundle();
                                bundle.putSerializable("parkinfo", model.getData().get(j));

                                if (model.getData().get(j).getResourceVer() != 0) {
                                    intent.setClass(MainActivity.this, ChooseAreaSimulationActivity.class);
                                } else {
                                    intent.setClass(MainActivity.this, ChooseAreaListActivity.class);

                                }

                                intent.putExtras(bundle);
                                intent.putExtra("flag", 2);
                            }


                        }

                    } else {
                        intent.setClass(MainActivity.this, CurrentAppotionActivity.class);
                        intent.putExtra("flag", 2);

                    }

                    startActivity(intent);


                } catch (JSONException e) {
                    e.printStackTrace();
                }


            }

            @Override
            public void onFail(String json) {

                // Any failure reply sends the user to the nearby list with flag 2.
                Intent intent = new Intent();

                intent.setClass(MainActivity.this, NearbyActivity.class);
                intent.putExtra("title", "附近");
                intent.putExtra("flag", 2);

                startActivity(intent);

            }

        }, Constance.QUERYCURRENTORDERS, params);
    }

    /**
     * Two back presses within 2000 ms exit the app. Example: a press at t=10000 shows the toast
     * and sets mExitTime to 10000. A press at 11500 gives a difference of 1500, so the app
     * finishes and System.exit(0) ends the process. A press at 12500 instead would show the toast
     * again. Returning true consumes the key in both cases.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if ((System.currentTimeMillis() - mExitTime) > 2000) {
                Tools.shortToast(MainActivity.this, "再按一次退出程序");
                mExitTime = System.currentTimeMillis();
            } else {
                finish();
                System.exit(0);
                super.onBackPressed();

            }
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Registered on the banner pager in initView, but every callback is empty, so page changes
     * have no effect.
     */
    public class MyOnPageChangeListener implements ViewPager.OnPageChangeListener {
        public MyOnPageChangeListener() {
        }


        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        }

        @Override
        public void onPageSelected(int position) {
        }

        @Override
        public void onPageScrollStateChanged(int state) {
        }
    }


    /**
     * updateHandler is created with the activity on the main thread, so its messages and posted
     * runnables run where views and dialogs may be touched.
     */
    @SuppressLint("HandlerLeak")
    private Handler updateHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Any message triggers the check, and its what value is ignored. The dialog appears
            // only when this window has focus. The shown code sends the message once per checkNew
            // reply and does not retry.
            if (isNeedUpdate()) {

                if (hasWindowFocus()) {
                    showUpdateDialog();

                }

            }

        }
    };

    /**
     * Sends the installed verCode, the platform and the app tag to UPDATACHECK. On success it
     * reads five fields from "data" into the new* fields. A missing field stops parsing and
     * returns without a message, although fields read before it stay assigned. Failure replies are
     * ignored.
     */
    private void checkNew() {

        RequestParams params = new RequestParams();

        params.put("verCode", verCode);
        params.put("phoneType", "Android");
        params.put("appTag", "com.galridor.tcds");

        HttpUtils.AsyncHttpGet(new RequestFinishListener() {

            @Override
            public void onsuccess(String json) {

                try {
                    JSONObject object = new JSONObject(json);

                    JSONObject data = object.getJSONObject("data");

                    newVerName = data.getString("verName");
                    newVerCode = data.getInt("verCode");
                    newForce = data.getInt("force");
                    newModifyDee = data.getString("modifyDec");
                    newDownloadUrl = data.getString("downloadUrl");
                } catch (JSONException e) {
                    e.printStackTrace();
                    return;
                }

                // The message is sent only when every field parsed; updateHandler then decides
                // using the new* fields.
                updateHandler.sendEmptyMessage(0);

            }

            @Override
            public void onFail(String json) {


            }

        }, Constance.UPDATACHECK, params);
    }

    /**
     * The dialog is created on the main thread, updated from the download thread and cancelled in
     * down() through updateHandler.
     */
    ProgressDialog pBar;

    /**
     * Shows a horizontal progress dialog, then downloads url on a new thread into ytc.apk in the
     * cache directory, replacing any earlier file. Progress is counted in kilobytes. down() runs
     * only after the file has been written and closed.
     */
    public void downLoadApk(final Context context, final String url) {

        pBar = new ProgressDialog(MainActivity.this);
        pBar.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        pBar.setTitle("正在下载");
        pBar.setMessage("请稍候...");
        pBar.setCanceledOnTouchOutside(false);

        pBar.setProgress(0);

        pBar.show();

        new Thread() {
            @Override
            public void run() {
                HttpClient client = new DefaultHttpClient();
                HttpGet get = new HttpGet(url);
                HttpResponse response;
                try {
                    response = client.execute(get);
                    HttpEntity entity = response.getEntity();
                    long length = entity.getContentLength();
                    // The cast applies before the division, so the long length becomes an int and
                    // is then divided by 1024. A length of 5242880 bytes gives a max of 5120. An
                    // unknown length of -1 gives 0.
                    pBar.setMax((int) length / 1024);

                    InputStream is = entity.getContent();
                    FileOutputStream fileOutputStream = null;
                    if (is != null) {

                        File file = new File(getCacheDir(), "ytc.apk");


                        fileOutputStream = new FileOutputStream(file);
                        // setReadable(true, false) grants read access to every user, not only the
                        // owner.
                        file.setReadable(true, false);

                        byte[] buf = new byte[1024];
                        int ch = -1;
                        int count = 0;
                        // Only the ch bytes actually read are written, so a short final read of,
                        // say, 300 bytes adds 300 to count. The progress then shows count / 1024
                        // whole kilobytes.
                        while ((ch = is.read(buf)) != -1) {
                            fileOutputStream.write(buf, 0, ch);
                            count += ch;
                            pBar.setProgress(count / 1024);

                        }

                    }
                    fileOutputStream.flush();
                    if (fileOutputStream != null) {
                        fileOutputStream.close();
                    }


                    // This runs on the download thread, so down() hands the dialog and the install
                    // step to updateHandler, which belongs to the main thread.
                    down();

                } catch (ClientProtocolException e) {
                    // On any exception the trace is printed, down() is not reached, and the
                    // progress dialog stays open.
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                }

            }
        }.start();
    }


    /**
     * Returns true only when the server code is strictly greater than the installed one, so equal
     * codes show no dialog. newVerCode is 0 until checkNew fills it.
     */
    private boolean isNeedUpdate() {
        boolean isNew = false;

        if (newVerCode > verCode) {
            isNew = true;
        }

        return isNew;
    }

    /**
     * Cannot be cancelled, so one of the two buttons decides what happens next. The title shows
     * "V" plus newVerName, and newModifyDee is shown as the message.
     */
    private void showUpdateDialog() {

        new AlertDialog(MainActivity.this).builder()
                .setTitle("请升级APP至版本V" + newVerName).setMsg2(newModifyDee)
                .setCancelable(false)
                .setPositiveButton("", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        // The download is offered only while external storage is mounted.
                        if (Environment.getExternalStorageState().equals(
                                Environment.MEDIA_MOUNTED)) {
                            downLoadApk(MainActivity.this, newDownloadUrl);
                        } else {
                            Toast.makeText(MainActivity.this, "SD卡不可用，请插入SD卡",
                                    Toast.LENGTH_SHORT).show();

                        }
                    }
                })

                .setNegativeButton("", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        // Only a forced update, newForce == 1, closes this activity when the user
                        // declines.
                        if (newForce == 1) {

                            finish();
                        }

                    }
                }).show();


    }

    /**
     * Switches back to the main thread, where the dialog must be cancelled and the install screen
     * started.
     */
    void down() {
        updateHandler.post(new Runnable() {
            @Override
            public void run() {
                pBar.cancel();
                update();
            }
        });
    }

    /**
     * Deletes the file and shows a toast when its signature check fails. Otherwise it opens the
     * downloaded file with ACTION_VIEW and the APK MIME type, passing a file Uri.
     */
    void update() {
        File apk = new File(getCacheDir(), "ytc.apk");
        if (!isSignedLikeThisApp(apk)) {
            apk.delete();
            Toast.makeText(MainActivity.this, "安装包校验失败，请重新下载",
                    Toast.LENGTH_SHORT).show();
            return;
        }
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(
                Uri.fromFile(apk),
                "application/vnd.android.package-archive");
        startActivity(intent);
    }

    /**
     * Returns false when the archive cannot be parsed, has no signatures or declares a different
     * package name from this app. Otherwise it compares the archive's signature array with the
     * installed app's using Arrays.equals, so both the count and the order must match. A
     * NameNotFoundException also yields false.
     */
    private boolean isSignedLikeThisApp(File apk) {
        PackageManager pm = getPackageManager();
        PackageInfo archive = pm.getPackageArchiveInfo(apk.getPath(), PackageManager.GET_SIGNATURES);
        if (archive == null || archive.signatures == null || archive.signatures.length == 0
                || !getPackageName().equals(archive.packageName)) {
            return false;
        }
        try {
            PackageInfo installed = pm.getPackageInfo(getPackageName(), PackageManager.GET_SIGNATURES);
            return installed.signatures != null && Arrays.equals(archive.signatures, installed.signatures);
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /**
     * Asks QUERYUSERINFO for the stored user. On success the parsed data is saved through
     * UserSaveUtil, and the balance text is then rebuilt from the stored "money" value.
     */
    private void getUserInfo() {

        RequestParams params = new RequestParams();
        params.put("token", Tools.getString(MainActivity.this, "token"));
        params.put("userNum", Tools.getString(MainActivity.this, "userNum"));


        HttpUtils.AsyncHttpGet(new RequestFinishListener() {

            @Override
            public void onsuccess(String json) {

                UserInfoModel model = JsonUtils.shareJsonUtils().parseJson2Obj(json, UserInfoModel.class);

                UserSaveUtil.saveMyInfo(MainActivity.this.getApplicationContext(), model.getData());

                // Re-reads "money" after the save, so tv_money shows whatever value the save left
                // in storage.
                tv_money.setText("¥"+(Tools.getInt(MainActivity.this, "money")/100.0));

            }

            @Override
            public void onFail(String json) {

                if (json != null) {
                    try {
                        JSONObject object = new JSONObject(json);
                        // ret codes 100, 101 and 102 each call UserSaveUtil.saveInfo. Any other
                        // code does nothing, and a body without "ret" ends in the catch below.
                        switch (object.getInt("ret")) {
                            case 100:

                                UserSaveUtil.saveInfo(MainActivity.this);
                                break;
                            case 101:

                                UserSaveUtil.saveInfo(MainActivity.this);
                                break;
                            case 102:

                                UserSaveUtil.saveInfo(MainActivity.this);
                                break;

                            default:
                                break;
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else {

                    // A null failure body is the only case that shows the network-error toast.
                    Tools.shortToast(MainActivity.this, "网络异常");

                }


            }

        }, Constance.QUERYUSERINFO, params);

    }


}
