/*
 * Shows nearby parking lots as markers on an AMap map and lets the user act on one of them.
 * onCreate reads the mode flag, wires the buttons, starts the map with continuous location, then
 * requests one page of parks; on success every park record becomes a marker whose icon shows its
 * free spaces, coloured by status. mMarkers and mParkDatas are filled together in the same order,
 * and every click handler relies on that shared index to map a marker back to its park. Tapping a
 * marker enlarges it and opens one of four bottom popups chosen by flag; a map tap or the popup's
 * "关闭" label shrinks every marker back.
 */
package com.galridor.tcds;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.LocationSource;
import com.amap.api.maps.MapView;
import com.amap.api.maps.UiSettings;
import com.amap.api.maps.model.BitmapDescriptor;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.maps.model.MyLocationStyle;
import com.loopj.android.http.RequestParams;
import com.galridor.application.YTCApplication;
import com.galridor.listener.RequestFinishListener;
import com.galridor.model.NearbyModel;
import com.galridor.ui.AppointWindow;
import com.galridor.ui.ChargeWindow;
import com.galridor.ui.NoWindow;
import com.galridor.ui.RentWindow;
import com.galridor.utils.ActivityTaskManager;
import com.galridor.utils.Constance;
import com.galridor.utils.HttpUtils;
import com.galridor.utils.JsonUtils;
import com.galridor.utils.Tools;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as the map's LocationSource, so the map hands over its location callback through activate
 * and takes it back through deactivate. It also receives fixes from mLocationClient through
 * onLocationChanged. Its InfoWindowAdapter methods return null for both views.
 */
public class NearbyActivity extends AppCompatActivity implements View.OnClickListener, LocationSource, AMapLocationListener, AMap.OnMapClickListener, AMap.InfoWindowAdapter {

    private int width, height;
    private MapView mMapView = null;
    private AMap aMap;
    private ImageView mWayStall;
    private TextView tv_nearby_title;
    /**
     * Screen mode passed by the caller, 2 when the extra is missing. In onMarkerClick, 1 opens
     * AppointWindow, 2 or 4 NoWindow, 3 RentWindow and 5 ChargeWindow; any other value opens no
     * popup. The same value is forwarded to every activity started from here.
     */
    private int flag;
    // amap
    private AMapLocationClient mLocationClient = null;
    private AMapLocationClientOption mLocationOption = null;
    /**
     * Callback given by the map in activate and cleared in deactivate; passing a location to it
     * moves the custom location icon on the map.
     */
    private OnLocationChangedListener mListener = null;
    /**
     * True until the first successful fix, so only that fix zooms and recenters the camera; later
     * fixes leave the user's panning alone.
     */
    private boolean isFirstLoc = true;
    /**
     * Traffic layer state toggled by iv_waystall; it starts false, so the first tap turns traffic
     * on and shows the "open" image.
     */
    private boolean isTraffic;
    /**
     * Makes the location-failure toast appear at most once per activity instance, although
     * failures can repeat every interval.
     */
    private boolean isFirst = true;
    /**
     * Park records from the last successful response. Entry i belongs to marker i in mMarkers
     * because getMarkerOptions adds exactly one marker per record, in list order.
     */
    private List<NearbyModel.DataBean> mParkDatas;
    /**
     * Latest successful fix, null until one arrives; the recenter button reads it and shows a
     * toast while it is still null.
     */
    private AMapLocation mAMapLocation;
    /**
     * Whole parsed response; the popup actions check that it is non-null and its data non-empty
     * before opening a follow-up screen.
     */
    private NearbyModel model;
    /**
     * Markers in the order they were added, index-aligned with mParkDatas; handlers loop over this
     * list and read the park at the same index.
     */
    private List<Marker> mMarkers = new ArrayList<Marker>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_nearby);
        // Without a "flag" extra the screen behaves as mode 2, so marker taps open NoWindow.
        flag = getIntent().getIntExtra("flag", 2);
        ActivityTaskManager.getInstance().putActivity(this);
        DisplayMetrics dm = getResources().getDisplayMetrics();
        width = dm.widthPixels;
        height = dm.heightPixels;
        findViewById(R.id.go_back_img).setOnClickListener(this);
        findViewById(R.id.iv_list).setOnClickListener(this);
        findViewById(R.id.forget).setOnClickListener(this);
        mWayStall = (ImageView) findViewById(R.id.iv_waystall);
        tv_nearby_title = (TextView) findViewById(R.id.tv_nearby_title);
        // The title text comes from the caller's "title" extra; no default is supplied here when
        // it is missing.
        tv_nearby_title.setText(getIntent().getStringExtra("title"));
        mWayStall.setOnClickListener(this);
        mMapView = (MapView) findViewById(R.id.map);
        // MapView needs the host's onCreate, with the saved state, before getMap is called in
        // initMap; the other lifecycle methods below forward in the same way.
        mMapView.onCreate(savedInstanceState);
        // initMap runs before getParkList so aMap already exists when the asynchronous park
        // response adds markers to it.
        initMap();
        getParkList();
    }

    /**
     * The aMap null check makes the map listeners and initial zoom run once per map, while the
     * location style and a fresh location client are set up on every call; onCreate is the only
     * caller here. The client is configured for high accuracy with address lookup, repeated fixes
     * every 2000 ms and no mock locations, then started.
     */
    private void initMap() {
        if (aMap == null) {
            // getMap hands back the map owned by mMapView; it is stored once and reused by every
            // later camera, marker and traffic call.
            aMap = mMapView.getMap();
            UiSettings settings = aMap.getUiSettings();
            aMap.setLocationSource(this);// 设置定位监听
            // Zoom 13 is applied before any fix arrives; the first fix in onLocationChanged
            // applies it again while recentering.
            aMap.moveCamera(CameraUpdateFactory.zoomTo(13));    //设置地图放大倍数
            settings.setMyLocationButtonEnabled(false);// 设置默认定位按钮是否显示
            settings.setCompassEnabled(true);//显示指南针图标
            // Enabling the location layer makes the map call activate on this class, which
            // supplies mListener for later fixes.
            aMap.setMyLocationEnabled(true);// 设置为true表示显示定位层并可触发定位，false表示隐藏定位层并不可触发定位，默认是false
            aMap.setInfoWindowAdapter(this);
            aMap.setOnMapClickListener(this);
//            marker点击事件
            aMap.setOnMarkerClickListener(listener);
        }
        // 自定义系统定位小蓝点
        MyLocationStyle myLocationStyle = new MyLocationStyle();
        // The custom icon replaces the default blue dot, and the transparent stroke and fill set
        // below hide the accuracy circle around it.
        myLocationStyle.myLocationIcon(BitmapDescriptorFactory
                .fromResource(R.drawable.location_marker));// 设置小蓝点的图标
        myLocationStyle.radiusFillColor(android.R.color.transparent);// 设置圆形的填充颜色
        myLocationStyle.strokeColor(android.R.color.transparent);
        aMap.setMyLocationStyle(myLocationStyle);

        // 初始化定位
        mLocationClient = new AMapLocationClient(getApplicationContext());
        // 设置定位回调监听
        mLocationClient.setLocationListener(this);
        // 初始化定位参数
        mLocationOption = new AMapLocationClientOption();
        // 设置定位模式为Hight_Accuracy高精度模式，Battery_Saving为低功耗模式，Device_Sensors是仅设备模式
        mLocationOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);
        // 设置是否返回地址信息（默认返回地址信息）
        mLocationOption.setNeedAddress(true);
        // 设置是否只定位一次,默认为false
        mLocationOption.setOnceLocation(false);
        // 设置是否强制刷新WIFI，默认为强制刷新
        mLocationOption.setWifiActiveScan(true);
        // 设置是否允许模拟位置,默认为false，不允许模拟位置
        mLocationOption.setMockEnable(false);
        // 设置定位间隔,单位毫秒,默认为2000ms
        mLocationOption.setInterval(2000);
        // 给定位客户端对象设置定位参数
        mLocationClient.setLocationOption(mLocationOption);
        // 启动定位
        mLocationClient.startLocation();

    }

    /**
     * Returning null here and from getInfoContents lets the map fall back to its default info
     * window, which shows the title and snippet set in onMarkerClick.
     */
    @Override
    public View getInfoWindow(Marker marker) {
        return null;
    }

    @Override
    public View getInfoContents(Marker marker) {
        return null;
    }

    /**
     * Called by mLocationClient on every interval, every 2000 ms as set in initMap. Error code 0
     * is success and stores the fix; any other code logs the code and error info, and shows a
     * toast only on the first failure.
     */
    @Override
    public void onLocationChanged(AMapLocation amapLocation) {
        if (amapLocation != null) {
            if (amapLocation != null
                    && amapLocation.getErrorCode() == 0) {
                // Only the first good fix moves the camera and hands the fix to mListener; later
                // fixes just refresh mAMapLocation, so the location icon moves again only when the
                // recenter button is pressed.
                if (isFirstLoc) {
                    //设置缩放级别
                    aMap.moveCamera(CameraUpdateFactory.zoomTo(13));
                    //将地图移动到定位点
                    aMap.moveCamera(CameraUpdateFactory.changeLatLng(new LatLng(amapLocation.getLatitude(), amapLocation.getLongitude())));
                    //点击定位按钮 能够将地图的中心移动到定位点
                    mListener.onLocationChanged(amapLocation);
                    isFirstLoc = false;
                }
                // Keeping the fix here lets the recenter button work without waiting for the next
                // callback.
                mAMapLocation = amapLocation;
                amapLocation.getLocationType();//获取当前定位结果来源，如网络定位结果，详见官方定位类型表
                amapLocation.getLatitude();//获取纬度
                amapLocation.getLongitude();//获取经度
                amapLocation.getAccuracy();//获取精度信息
                amapLocation.getAddress();//地址，如果option中设置isNeedAddress为false，则没有此结果，网络定位结果中会有地址信息，GPS定位不返回地址信息。
                amapLocation.getCountry();//国家信息
                amapLocation.getProvince();//省信息
                amapLocation.getCity();//城市信息
                amapLocation.getDistrict();//城区信息
                amapLocation.getStreet();//街道信息
                amapLocation.getStreetNum();//街道门牌号信息
                amapLocation.getCityCode();//城市编码
                amapLocation.getAdCode();//地区编码
            } else {
                //显示错误信息ErrCode是错误码，errInfo是错误信息，详见错误码表。
                Log.e("AmapError", "location Error, ErrCode:"
                        + amapLocation.getErrorCode() + ", errInfo:"
                        + amapLocation.getErrorInfo());
                // Once cleared, isFirst never resets, so later failures in this activity are
                // logged but not shown.
                if (isFirst) {
                    Toast.makeText(getApplicationContext(), "定位失败", Toast.LENGTH_LONG).show();
                    isFirst = false;
                }
            }
        }
    }

    /**
     * Stores the map's callback; the map calls this after setMyLocationEnabled(true) in initMap.
     */
    @Override
    public void activate(OnLocationChangedListener onLocationChangedListener) {
        mListener = onLocationChangedListener;
    }

    /**
     * Called by the map when it stops using this source; afterwards mListener is null.
     */
    @Override
    public void deactivate() {
        mListener = null;
    }

    /**
     * Stops updates and destroys the location client, then destroys the MapView; both were created
     * in onCreate through initMap.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        mLocationClient.stopLocation();//停止定位后，本地定位服务并不会被销毁
        mLocationClient.onDestroy();
        mMapView.onDestroy();
    }

    /**
     * 方法必须重写
     */
    @Override
    protected void onResume() {
        super.onResume();
        mMapView.onResume();
    }

    /**
     * 方法必须重写
     */
    @Override
    protected void onPause() {
        // Forwards pause to the MapView in the same way as onResume.
        super.onPause();
        mMapView.onPause();

    }

    /**
     * 方法必须重写
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Lets the MapView add its own state to the bundle that onCreate passes back to
        // mMapView.onCreate.
        super.onSaveInstanceState(outState);
        mMapView.onSaveInstanceState(outState);

    }

    @Override
    public void onClick(View v) {
        // Dispatches by view id across back, list view, recenter and traffic toggle; any other id
        // does nothing.
        switch (v.getId()) {
            case R.id.go_back_img:
                finish();
                break;
            // Opens the list form of the same search with the same flag and finishes this screen,
            // so switching back creates a new map and requests the parks again.
            case R.id.iv_list:
                Intent intent = new Intent(this, NearbyListActivity.class);
                intent.putExtra("flag", flag);
                startActivity(intent);
                finish();
                break;
            // Recenters on the last stored fix without changing the zoom and pushes that fix to
            // mListener to move the location icon; before any fix arrives it only shows a toast.
            case R.id.forget:
                if (mAMapLocation != null) {
                    aMap.moveCamera(CameraUpdateFactory.changeLatLng(new LatLng(mAMapLocation.getLatitude(), mAMapLocation.getLongitude())));
                    mListener.onLocationChanged(mAMapLocation);
                } else {
                    Tools.shortToast(NearbyActivity.this, "定位失败");
                }
                break;
            case R.id.iv_waystall:
                // Flipping first, then testing, means a tap from false turns traffic on with the
                // open image and the next tap turns it off with the closed image.
                isTraffic = !isTraffic;
                if (!isTraffic) {
                    aMap.setTrafficEnabled(false);
                    mWayStall.setImageDrawable(getResources().getDrawable(R.drawable.ytc_findpark_real_traffic_close));
                } else {
                    aMap.setTrafficEnabled(true);
                    mWayStall.setImageDrawable(getResources().getDrawable(R.drawable.ytc_findpark_real_traffic_open));
                }
                break;
            default:

                break;
        }
    }

    /**
     * Sends one asynchronous GET to Constance.QUERYNEARPARKS asking for the first page of 20 parks
     * within radius 100000 around the coordinates held by YTCApplication, not around this screen's
     * own fix. Success parses the body and draws markers; failure turns the server's ret code into
     * a toast.
     */
    public void getParkList() {
        RequestParams params = new RequestParams();
        // User number and token are sent only when a user number is stored, so a logged-out user
        // still gets the park list.
        if (!TextUtils.isEmpty(Tools.getString(this, "userNum"))) {
            params.put("userNum", Tools.getString(this, "userNum"));
            params.put("token", Tools.getString(this, "token"));
        }
        params.put("phoneClass", "Android");
        // The centre comes from the application-wide coordinates because this screen's first fix
        // is requested in the same onCreate and arrives later through a callback.
        params.put("longitude", YTCApplication.getLongitude());
        params.put("latitude", YTCApplication.getLatitude());
        params.put("radius", 100000);
        params.put("pageSize", 20);
        params.put("pageNo", 1);
        HttpUtils.AsyncHttpGet(new RequestFinishListener() {

            @Override
            public void onsuccess(String json) {
                Log.d("msg", json);
                // Parsing fills model and mParkDatas before getMarkerOptions runs, since the
                // marker loop reads mParkDatas.
                model = JsonUtils.shareJsonUtils().parseJson2Obj(json, NearbyModel.class);
                mParkDatas = model.getData();
                getMarkerOptions();
            }

            // A null body gives the network toast. Otherwise ret 1 reports bad coordinates, 500 a
            // system error, and any other code shows msg followed by the code, e.g. msg "x" with
            // ret 7 gives "失败:x7". A body that is not valid JSON or lacks those keys only prints
            // the stack trace, with no toast.
            @Override
            public void onFail(String json) {
                if (json != null) {
                    try {
                        JSONObject obj = new JSONObject(json);
                        switch (obj.getInt("ret")) {
                            case 1:
                                Tools.shortToast(NearbyActivity.this, "查询失败，位置（经纬度）参数有误");
                                break;
                            case 500:
                                Tools.shortToast(NearbyActivity.this, "查询失败，系统错误");
                                break;
                            default:
                                Tools.shortToast(NearbyActivity.this, "失败:" + obj.getString("msg") + obj.getInt("ret"));
                                break;
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else {
                    Tools.shortToast(NearbyActivity.this, " 网络异常");
                }
            }
        }, Constance.QUERYNEARPARKS, params);
    }

    //    画自定义图标
    private void getMarkerOptions() {
        // Builds one marker per park, in list order, so marker i and park i share the same index
        // in mMarkers and mParkDatas.
        for (int i = 0; i < mParkDatas.size(); i++) {
            Log.d("msg", "getMarkerOptions: " + mParkDatas.get(i).getLatitude() + "," + mParkDatas.get(i).getLongitude());
            LatLng latLng = new LatLng(mParkDatas.get(i).getLatitude(), mParkDatas.get(i).getLongitude());
            MarkerOptions markerOption = new MarkerOptions();
            markerOption.position(latLng);
            // The icon shows the park's free space count in the colour chosen by setBitmap from
            // its status.
            markerOption.icon(setBitmap(mParkDatas.get(i).getGaragefreeSpace(), mParkDatas.get(i).getStatus()));
            // addMarker returns the live marker, which is kept so later handlers can change its
            // icon, title and info window.
            mMarkers.add(aMap.addMarker(markerOption));
        }
    }

    /**
     * This builds the normal, small marker icon. Status 3 is red, 2 is yellow, and every other
     * value, including 0 and unknown codes, is green. The number drawn is the garage's free space.
     */
    @SuppressLint("NewApi")
    public BitmapDescriptor setBitmap(int stallNum, int status) {
        // A new view_parkspace view is inflated for each icon, so markers never share one view.
        View view = View.inflate(this, R.layout.view_parkspace, null);
        TextView tv_parkspace = (TextView) view.findViewById(R.id.view_tv_parkspace);
        ImageView iv_parkspace = (ImageView) view.findViewById(R.id.view_iv_parkspace);
        if (status == 3) {
            iv_parkspace.setImageDrawable(getResources().getDrawable(R.drawable.splicon_red_small));
        } else if (status == 2) {
            iv_parkspace.setImageDrawable(getResources().getDrawable(R.drawable.splicon_yellow_small));
        } else {
            iv_parkspace.setImageDrawable(getResources().getDrawable(R.drawable.splicon_green_small));
        }
        // Appending an empty string turns the count into text, e.g. 7 becomes "7".
        tv_parkspace.setText(stallNum + "");
        // fromView renders the filled-in view into a bitmap descriptor the map can use as a marker
        // icon.
        return BitmapDescriptorFactory.fromView(view);
    }

    /**
     * Same layout and the same status-to-colour rule as setBitmap, but with the big drawables; it
     * marks the tapped park until a map tap or "关闭" restores the small icon.
     */
    @SuppressLint("NewApi")
    public BitmapDescriptor setOnclickBitmap(int stallNum, int status) {
        View view = View.inflate(this, R.layout.view_parkspace, null);
        TextView tv_parkspace = (TextView) view.findViewById(R.id.view_tv_parkspace);
        ImageView iv_parkspace = (ImageView) view.findViewById(R.id.view_iv_parkspace);
        if (status == 3) {
            iv_parkspace.setImageDrawable(getResources().getDrawable(R.drawable.splicon_red_big));
        } else if (status == 2) {
            iv_parkspace.setImageDrawable(getResources().getDrawable(R.drawable.splicon_yellow_big));
        } else {
            iv_parkspace.setImageDrawable(getResources().getDrawable(R.drawable.splicon_green_big));
        }
        tv_parkspace.setText(stallNum + "");
        return BitmapDescriptorFactory.fromView(view);
    }

    /**
     * Any tap on empty map shrinks every marker back to its small icon and hides its info window,
     * reading the park at the same index for the count and colour.
     */
    @Override
    public void onMapClick(LatLng latLng) {
        for (int i = 0; i < mMarkers.size(); i++) {
            mMarkers.get(i).setIcon(setBitmap(mParkDatas.get(i).getGaragefreeSpace(), mParkDatas.get(i).getStatus()));
            mMarkers.get(i).hideInfoWindow();
        }
    }

    //marker点击事件
    AMap.OnMarkerClickListener listener = new AMap.OnMarkerClickListener() {
        // Finds the tapped marker by comparing each stored marker's options with the tapped one's
        // by reference, not by value. For the match at index i it sets the park name as title and
        // the address as snippet, enlarges the icon, shows the info window and opens the popup
        // chosen by flag, e.g. flag 4 calls chooseNo(i). Markers enlarged by earlier taps keep
        // their big icon.
        @Override
        public boolean onMarkerClick(Marker marker) {
            for (int i = 0; i < mMarkers.size(); i++) {
                if (mMarkers.get(i).getOptions() == marker.getOptions()) {
                    mMarkers.get(i).setTitle(mParkDatas.get(i).getParkName());
                    mMarkers.get(i).setSnippet(mParkDatas.get(i).getAddress());
                    mMarkers.get(i).setIcon(setOnclickBitmap(mParkDatas.get(i).getGaragefreeSpace(), mParkDatas.get(i).getStatus()));
                    mMarkers.get(i).showInfoWindow();
                    if (flag == 1) {
                        chooseStop(i);
                    } else if (flag == 2 || flag == 4) {
                        chooseNo(i);
                    } else if (flag == 3) {
                        chooseRent(i);
                    } else if (flag == 5) {
                        chooseCharge(i);
                    }
                }
            }
            // Returning false does not consume the click, so the map also applies its default
            // handling of marker taps.
            return false;
        }
    };

    /**
     * Shows AppointWindow at the bottom with the park's name, free, total and electric counts and
     * a distance from Tools.gps2m. The callback acts on the tapped label: "导航" starts driving
     * navigation, "我要预约" opens the booking screen, "停车场信息" opens park info and "关闭" resets every
     * marker.
     */
    private void chooseStop(final int position) {
        View view = LayoutInflater.from(NearbyActivity.this).inflate(R.layout.view_stop, null);
        AppointWindow stopWindow = new AppointWindow(NearbyActivity.this, view, mParkDatas.get(position).getParkName(), mParkDatas.get(position).getGaragefreeSpace(),
                mParkDatas.get(position).getGarageTotalSpace(), mParkDatas.get(position).getEleCount(),
                Tools.gps2m(mParkDatas.get(position).getLatitude(), mParkDatas.get(position).getLongitude()),
                new AppointWindow.OnPublicCommentClickListener() {

                    @Override
                    public void onClick(String comment) {
                        switch (comment) {
                            case "导航":
                                try {
                                    // driveNavi declares JSONException, which is caught here and
                                    // only printed, so a failure opens nothing.
                                    driveNavi(mParkDatas.get(position).getLatitude(), mParkDatas.get(position).getLongitude());
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                                break;
                            case "我要预约":
                                // An empty stored user number counts as logged out and shows a
                                // login prompt instead of opening a booking screen.
                                if (Tools.getString(NearbyActivity.this, "userNum").equals("")) {
                                    Tools.showDialog(NearbyActivity.this, "您还未登录，请先登录");
                                } else {
                                    if (model != null && model.getData().size() != 0) {
                                        Intent intent = new Intent();
                                        Bundle bundle = new Bundle();
                                        bundle.putSerializable("parkinfo", mParkDatas.get(position));
//                                        ResourceVer为0为停车位列表 1为模拟图
                                        if (mParkDatas.get(position).getResourceVer() != 0) {
                                            intent.setClass(NearbyActivity.this, ChooseAreaSimulationActivity.class);
                                        } else {
                                            intent.setClass(NearbyActivity.this, ChooseAreaListActivity.class);
                                        }
                                        intent.putExtras(bundle);
                                        intent.putExtra("flag", flag);
                                        startActivity(intent);
                                    }
                                }
                                break;
                            case "停车场信息":
                                // Park info needs no login; the whole park record goes along as
                                // the serializable "parkinfo" extra together with flag.
                                if (model != null && model.getData().size() != 0) {
                                    Intent intent = new Intent();
                                    Bundle bundle = new Bundle();
                                    bundle.putSerializable("parkinfo", mParkDatas.get(position));
                                    intent.setClass(NearbyActivity.this, ParkInfoActivity.class);
                                    intent.putExtras(bundle);
                                    intent.putExtra("flag", flag);
                                    startActivity(intent);
                                }
                                break;
                            case "关闭":
                                // Same reset as onMapClick, so closing the popup also shrinks the
                                // enlarged marker.
                                for (int i = 0; i < mMarkers.size(); i++) {
                                    mMarkers.get(i).setIcon(setBitmap(mParkDatas.get(i).getGaragefreeSpace(), mParkDatas.get(i).getStatus()));
                                    mMarkers.get(i).hideInfoWindow();
                                }
                                break;
                        }
                    }
                });
        // The popup is shown at the bottom of the screen, anchored to the view it was built from.
        stopWindow.showAtLocation(view, Gravity.BOTTOM, 0, 0);
    }


    /**
     * Same flow as chooseStop with NoWindow and the view_no layout; its booking label is "存车", and
     * it handles no navigation label.
     */
    private void chooseNo(final int position) {
        View view = LayoutInflater.from(NearbyActivity.this).inflate(R.layout.view_no, null);
        NoWindow noWindow = new NoWindow(NearbyActivity.this, view, mParkDatas.get(position).getParkName(), mParkDatas.get(position).getGaragefreeSpace(),
                mParkDatas.get(position).getGarageTotalSpace(), mParkDatas.get(position).getEleCount(),
                Tools.gps2m(mParkDatas.get(position).getLatitude(), mParkDatas.get(position).getLongitude()),
                new NoWindow.OnPublicCommentClickListener() {
                    @Override
                    public void onClick(String comment) {
                        switch (comment) {
                            case "存车":
                                // Same login check, ResourceVer choice and "parkinfo" extra as the
                                // booking action in chooseStop.
                                if (Tools.getString(NearbyActivity.this, "userNum").equals("")) {
                                    Tools.showDialog(NearbyActivity.this, "您还未登录，请先登录");
                                } else {
                                    if (model != null && model.getData().size() != 0) {
                                        Intent intent = new Intent();
                                        Bundle bundle = new Bundle();
                                        bundle.putSerializable("parkinfo", mParkDatas.get(position));
//                                        ResourceVer为0为停车位列表 1为模拟图
                                        if (mParkDatas.get(position).getResourceVer() != 0) {
                                            intent.setClass(NearbyActivity.this, ChooseAreaSimulationActivity.class);
                                        } else {
                                            intent.setClass(NearbyActivity.this, ChooseAreaListActivity.class);
                                        }
                                        intent.putExtras(bundle);
                                        intent.putExtra("flag", flag);
                                        startActivity(intent);
                                    }
                                }
                                break;
                            case "停车场信息":
                                if (model != null && model.getData().size() != 0) {
                                    Intent intent = new Intent();
                                    Bundle bundle = new Bundle();
                                    bundle.putSerializable("parkinfo", mParkDatas.get(position));
                                    intent.setClass(NearbyActivity.this, ParkInfoActivity.class);
                                    intent.putExtras(bundle);
                                    intent.putExtra("flag", flag);
                                    startActivity(intent);
                                }
                                break;
                            case "关闭":
                                // Shrinks every marker back and hides its info window, as in
                                // onMapClick.
                                for (int i = 0; i < mMarkers.size(); i++) {
                                    mMarkers.get(i).setIcon(setBitmap(mParkDatas.get(i).getGaragefreeSpace(), mParkDatas.get(i).getStatus()));
                                    mMarkers.get(i).hideInfoWindow();
                                }
                                break;
                        }
                    }
                });
        noWindow.showAtLocation(view, Gravity.BOTTOM, 0, 0);
    }

    /**
     * Same flow with RentWindow; it inflates the same view_no layout as chooseNo, and its booking
     * label is "签约".
     */
    private void chooseRent(final int position) {
        View view = LayoutInflater.from(NearbyActivity.this).inflate(R.layout.view_no, null);
        RentWindow rentWindow = new RentWindow(NearbyActivity.this, view, mParkDatas.get(position).getParkName(), mParkDatas.get(position).getGaragefreeSpace(),
                mParkDatas.get(position).getGarageTotalSpace(), mParkDatas.get(position).getEleCount(),
                Tools.gps2m(mParkDatas.get(position).getLatitude(), mParkDatas.get(position).getLongitude()),
                new RentWindow.OnPublicCommentClickListener() {
                    @Override
                    public void onClick(String comment) {
                        switch (comment) {
                            case "签约":
                                // Login and ResourceVer handling match the other booking actions;
                                // the target screen gets the same flag value.
                                if (Tools.getString(NearbyActivity.this, "userNum").equals("")) {
                                    Tools.showDialog(NearbyActivity.this, "您还未登录，请先登录");
                                } else {
                                    if (model != null && model.getData().size() != 0) {
                                        Intent intent = new Intent();
                                        Bundle bundle = new Bundle();
                                        bundle.putSerializable("parkinfo", mParkDatas.get(position));
//                                        ResourceVer为0为停车位列表 1为模拟图
                                        if (mParkDatas.get(position).getResourceVer() != 0) {
                                            intent.setClass(NearbyActivity.this, ChooseAreaSimulationActivity.class);
                                        } else {
                                            intent.setClass(NearbyActivity.this, ChooseAreaListActivity.class);
                                        }
                                        intent.putExtras(bundle);
                                        intent.putExtra("flag", flag);
                                        startActivity(intent);
                                    }
                                }
                                break;
                            case "停车场信息":
                                if (model != null && model.getData().size() != 0) {
                                    Intent intent = new Intent();
                                    Bundle bundle = new Bundle();
                                    bundle.putSerializable("parkinfo", mParkDatas.get(position));
                                    intent.setClass(NearbyActivity.this, ParkInfoActivity.class);
                                    intent.putExtras(bundle);
                                    intent.putExtra("flag", flag);
                                    startActivity(intent);
                                }
                                break;
                            case "关闭":
                                for (int i = 0; i < mMarkers.size(); i++) {
                                    mMarkers.get(i).setIcon(setBitmap(mParkDatas.get(i).getGaragefreeSpace(), mParkDatas.get(i).getStatus()));
                                    mMarkers.get(i).hideInfoWindow();
                                }
                                break;
                        }
                    }
                });
        rentWindow.showAtLocation(view, Gravity.BOTTOM, 0, 0);
    }

    /**
     * Same flow with ChargeWindow and the view_charge layout; its booking label is "充电".
     */
    private void chooseCharge(final int position) {
        View view = LayoutInflater.from(NearbyActivity.this).inflate(R.layout.view_charge, null);
        ChargeWindow chargeWindow = new ChargeWindow(NearbyActivity.this, view, mParkDatas.get(position).getParkName(), mParkDatas.get(position).getGaragefreeSpace(),
                mParkDatas.get(position).getGarageTotalSpace(), mParkDatas.get(position).getEleCount(),
                Tools.gps2m(mParkDatas.get(position).getLatitude(), mParkDatas.get(position).getLongitude()),
                new ChargeWindow.OnPublicCommentClickListener() {
                    @Override
                    public void onClick(String comment) {
                        switch (comment) {
                            case "充电":
                                // Reuses the same login check and area-screen choice as the other
                                // popups, so a change to that rule has to be repeated in all four.
                                if (Tools.getString(NearbyActivity.this, "userNum").equals("")) {
                                    Tools.showDialog(NearbyActivity.this, "您还未登录，请先登录");
                                } else {
                                    if (model != null && model.getData().size() != 0) {
                                        Intent intent = new Intent();
                                        Bundle bundle = new Bundle();
                                        bundle.putSerializable("parkinfo", mParkDatas.get(position));
//                                        ResourceVer为0为停车位列表 1为模拟图
                                        if (mParkDatas.get(position).getResourceVer() != 0) {
                                            intent.setClass(NearbyActivity.this, ChooseAreaSimulationActivity.class);
                                        } else {
                                            intent.setClass(NearbyActivity.this, ChooseAreaListActivity.class);
                                        }
                                        intent.putExtras(bundle);
                                        intent.putExtra("flag", flag);
                                        startActivity(intent);
                                    }
                                }
                                break;
                            case "停车场信息":
                                if (model != null && model.getData().size() != 0) {
                                    Intent intent = new Intent();
                                    Bundle bundle = new Bundle();
                                    bundle.putSerializable("parkinfo", mParkDatas.get(position));
                                    intent.setClass(NearbyActivity.this, ParkInfoActivity.class);
                                    intent.putExtras(bundle);
                                    intent.putExtra("flag", flag);
                                    startActivity(intent);
                                }
                                break;
                            case "关闭":
                                for (int i = 0; i < mMarkers.size(); i++) {
                                    mMarkers.get(i).setIcon(setBitmap(mParkDatas.get(i).getGaragefreeSpace(), mParkDatas.get(i).getStatus()));
                                    mMarkers.get(i).hideInfoWindow();
                                }
                                break;
                        }
                    }
                });
        chargeWindow.showAtLocation(view, Gravity.BOTTOM, 0, 0);
    }

    /**
     * Packs the route into a JSON array of five elements: start point, an empty waypoint object,
     * end point, then false and 0. It sends that array as a string in NAVI_DATA together with the
     * DRIVE mode. The top level has no keys, so a reader can only tell the elements apart by their
     * position.
     */
    public void driveNavi(double lat, double lng) throws JSONException {

        JSONArray array = new JSONArray();

        JSONObject startPoint = new JSONObject();
        // The start point is taken from YTCApplication's coordinates, the same source getParkList
        // uses, not from mAMapLocation.
        startPoint.put("latitude", YTCApplication.getLatitude());
        startPoint.put("longitude", YTCApplication.getLongitude());
        array.put(startPoint);

        JSONObject jsonWay = new JSONObject();
        // An empty object still takes a slot, keeping the end point third in the array.
        array.put(jsonWay);

        JSONObject endPoint = new JSONObject();
        endPoint.put("latitude", lat);
        endPoint.put("longitude", lng);
        array.put(endPoint);

        // These two values follow the end point in fixed positions 4 and 5.
        array.put(false);
        array.put(0);

        Intent intent = new Intent(this, NavigationActivity.class);
        // The mode travels as a separate extra, so NAVI_DATA holds only the points and the two
        // trailing values.
        intent.putExtra("NAVI_WAY", NavigationActivity.NaviWay.DRIVE);
        intent.putExtra("NAVI_DATA", array.toString());

        this.startActivity(intent);
    }

}
