/*
 * Displays the parking spaces of one garage, either as a grid of levels and columns or as markers
 * laid over a background image, and runs the put-down, retrieve or rent flow for a tapped space.
 * onCreate starts two requests. getStall loads the space list, derives the grid size and then
 * calls getSimulation, whose result picks initData for "CS" garages or mHandler plus
 * DownloadImageTask for the image view; queryOperationDistance fills in the allowed operating
 * distance. Taps go through BtnOnclickListener, which acts according to flag. For flags 2 and 4,
 * submitStall sends the command, then queryGarageStatus and queryBerthStatus poll on background
 * threads and share the counters, adl and opratorStall.
 */
package com.galridor.tcds;

import android.annotation.TargetApi;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.loopj.android.http.RequestParams;
import com.galridor.application.YTCApplication;
import com.galridor.listener.RequestFinishListener;
import com.galridor.model.ChooseAreaListModel;
import com.galridor.model.ChooseStallListModel;
import com.galridor.model.ChooseStallSimulationModel;
import com.galridor.model.NearbyModel;
import com.galridor.ui.AlertDialog;
import com.galridor.ui.AlertDialogLoading;
import com.galridor.ui.AlertDialogMsg;
import com.galridor.utils.ActivityTaskManager;
import com.galridor.utils.Constance;
import com.galridor.utils.HttpUtils;
import com.galridor.utils.JsonUtils;
import com.galridor.utils.Tools;

import java.io.IOException;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Activity that is also the click listener for the back button, the garage-list icon and the
 * other-park row; every network call here goes through HttpUtils.AsyncHttpGet with a
 * RequestFinishListener whose callbacks update the views and fields below.
 */
public class ChooseStallSimulationActivity extends AppCompatActivity implements View.OnClickListener {
    private RelativeLayout rl_stall_default;
    /**
     * Park record from the "parkinfo" extra; supplies the park name, address and number shown in
     * the header and sent on to later screens.
     */
    private NearbyModel.DataBean mParkData;
    /**
     * Garage record from the "garageinfo" extra; its garage number keys every request, and
     * getGarageClass() equal to "CS" selects the grid view and matching by space number instead of
     * berth id.
     */
    private ChooseAreaListModel.DataBean mGarageData;
    /**
     * Space list from the QUERYBERTHBYGARAGE response; it stays null until getStall succeeds,
     * which BtnOnclickListener checks before matching.
     */
    private ChooseStallListModel mStallData;
    /**
     * Layout data from the GETGARAGERESOURCE response: background image address, its width and
     * height, and the marker points read by mHandler.
     */
    private ChooseStallSimulationModel simulationModel;
    private TextView tv_parkname;
    private TextView tv_totalspace;
    private TextView tv_freespace;
    private TextView tv_iscar;
    private TextView tv_isappoint;
    /**
     * Number of levels, the hundreds part of the largest space number found by getStall.
     */
    private int ceng;
    /**
     * Number of columns per level, the largest space number modulo 100.
     */
    private int lie;
    /**
     * Mode passed in by the caller: 2 runs the put-down flow, 3 the rent flow and 4 the retrieve
     * flow, and 4 also disables every grid button; a missing extra means 2.
     */
    private int flag;//标识符
    private int num = 0;
    private String activityName;//当前页面的activity名称
    private int queryBerthCount = 0;//查询车位的次数
    private int queryGarageCount = 0;//查询车库的次数
    /**
     * Loading dialog shared by the click flow and the polling callbacks; it is created only inside
     * the distance check of flags 2 and 4, so the later setDismiss and button calls rely on that
     * step having run first.
     */
    private AlertDialogLoading adl;//弹出对话框

    /**
     * Listener per grid key such as "305"; filled by initData but not read anywhere in this class.
     */
    private Map<String, BtnOnclickListener> btnListenermap = new HashMap<String, BtnOnclickListener>();
    /**
     * One horizontal RadioGroup per level, keyed by the level number as text.
     */
    private Map<String, RadioGroup> radiogroupmap = new HashMap<String, RadioGroup>();
    /**
     * One RadioButton per grid cell, keyed by level, "0" and column joined as text.
     */
    private Map<String, RadioButton> radiobuttonmap = new HashMap<String, RadioButton>();
    private LinearLayout ll_stall_cs;
    private ScrollView sv_stall_cs;
    /**
     * Screen metrics, filled in onCreate and used to scale paddings and icon sizes by density.
     */
    DisplayMetrics dm;
    /**
     * Maximum distance at which an operation is allowed, compared with Tools.gps2m before put-down
     * or retrieve; it is 0 until queryOperationDistance parses a response.
     */
    private int opratorDistance;//操作距离
    /**
     * Space number of the last submitted operation, read by queryBerthStatus when it opens
     * StopConfirmActivity.
     */
    int opratorStall;//操作车位
    /**
     * Written with the marker index by mHandler; inside BtnOnclickListener the inner field of the
     * same name is used instead.
     */
    int position;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before any findViewById below, since every view field comes from
        // it.
        setContentView(R.layout.activity_choose_stall);
        ActivityTaskManager.getInstance().putActivity(this);
        // mGarageData is dereferenced right away in getStall and initView, so callers must supply
        // the "garageinfo" extra.
        mParkData = (NearbyModel.DataBean) getIntent().getSerializableExtra("parkinfo");
        mGarageData = (ChooseAreaListModel.DataBean) getIntent().getSerializableExtra("garageinfo");
        flag = getIntent().getIntExtra("flag", 2);
        findViewById(R.id.go_back_img).setOnClickListener(this);
        findViewById(R.id.iv_garagelist).setOnClickListener(this);
        dm = new DisplayMetrics();
        ll_stall_cs = (LinearLayout) findViewById(R.id.ll_stall_cs);
        sv_stall_cs = (ScrollView) findViewById(R.id.sv_stall_cs);
        rl_stall_default = (RelativeLayout) findViewById(R.id.rl_stall_default);
        // Metrics are filled here, before any response can reach initData or mHandler, where
        // dm.density is used.
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        // Starts the load chain; getSimulation only runs from getStall's success callback, so
        // ceng, lie and mStallData are set before the grid or markers are built.
        getStall(mGarageData.getGarageNum());
        //查询当前车库的可操作距离
        queryOperationDistance(mGarageData.getGarageNum());
        //获取当前页面的activity名称
        String acname = this.toString();
        // Object.toString() gives the class name, "@" and a hex hash, so this keeps the fully
        // qualified class name, which the polling threads pass to
        // ActivityTaskManager.isForeground.
        activityName = acname.substring(0, acname.lastIndexOf("@"));
        // initView reads only the intent extras, so the header fills at once while the requests
        // are still pending.
        initView();
    }

    private void initView() {
        findViewById(R.id.ll_otherpark).setOnClickListener(this);
        tv_parkname = (TextView) findViewById(R.id.tv_parkname);
        tv_totalspace = (TextView) findViewById(R.id.tv_totalspace);
        tv_freespace = (TextView) findViewById(R.id.tv_freespace);
        tv_iscar = (TextView) findViewById(R.id.tv_iscar);
        tv_isappoint = (TextView) findViewById(R.id.tv_isappoint);
        tv_parkname.setText(mParkData.getParkName() + "-" + mGarageData.getGarageName());
        tv_totalspace.setText(mGarageData.getTotal() + "");
        tv_freespace.setText(mGarageData.getEmpty() + "");
        // Cars present are total minus empty minus booked; with total 20, empty 8 and 3 booked,
        // the text shows 9.
        tv_iscar.setText((mGarageData.getTotal() - mGarageData.getEmpty() - mGarageData.getBookCount()) + "");
        tv_isappoint.setText(mGarageData.getBookCount() + "");
    }

    /**
     * Fetches the garage layout and picks the view to build; it is called only after getStall has
     * filled mStallData.
     */
    private void getSimulation(String garageNo) {
        RequestParams params = new RequestParams();
        // The user number and token are added only when a user number is stored, so the request
        // also runs without a login.
        if (!TextUtils.isEmpty(Tools.getString(this, "userNum"))) {
            params.put("userNum", Tools.getString(this, "userNum"));
            params.put("token", Tools.getString(this, "token"));
        }
        params.put("phoneClass", "Android");
        params.put("garageNum", garageNo);
        HttpUtils.AsyncHttpGet(new RequestFinishListener() {
            @Override
            public void onsuccess(String json) {
                Log.i("msg", "onsuccess: " + json);
                simulationModel = JsonUtils.shareJsonUtils().parseJson2Obj(json, ChooseStallSimulationModel.class);
                // A response without data leaves both views in their layout defaults and builds
                // nothing.
                if (simulationModel.getData() != null) {
                    if (mGarageData.getGarageClass().equals("CS")) {
                        //立体车库
                        rl_stall_default.setVisibility(View.GONE);
                        sv_stall_cs.setVisibility(View.VISIBLE);
                        // initData needs ceng, lie and mStallData, which getStall set before
                        // calling this method.
                        initData();
                    } else {
                        //其他类型车库
                        sv_stall_cs.setVisibility(View.GONE);
                        rl_stall_default.setVisibility(View.VISIBLE);
                        // Saving the image opens a network stream, so it runs on a new thread
                        // instead of the callback thread.
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                // mHandler was built with the no-argument Handler constructor
                                // while the activity was being created, so this message runs
                                // marker placement on that thread's looper; it is sent before the
                                // save and the download, so the markers use rl_stall_default's
                                // size at that moment.
                                mHandler.sendEmptyMessage(0);
                                // Writes the background to the ytParking folder on external
                                // storage, named by garage number with a .png suffix.
                                Tools.SaveImage(Tools.GetImageInputStream(simulationModel.getData().getGaragebg()), Environment.getExternalStorageDirectory().getPath() + "/ytParking", simulationModel.getData().getGarageNum() + ".png");
                                // Loads the same image again as a Drawable and sets it as the
                                // layout background in onPostExecute.
                                new DownloadImageTask().execute(simulationModel.getData().getGaragebg());
                            }
                        }).start();
                    }
                }
            }

            @Override
            public void onFail(String json) {
                // A null body is treated as a network error; otherwise the ret code picks the
                // message.
                if (json != null) {
                    try {
                        JSONObject obj = new JSONObject(json);
                        // Only ret codes 1, 2 and 500 have their own messages; any other code
                        // shows no toast.
                        switch (obj.getInt("ret")) {
                            case 1:
                                Tools.shortToast(ChooseStallSimulationActivity.this, "查找失败，立体车库编号不可为空");
                                break;
                            case 2:
                                Tools.shortToast(ChooseStallSimulationActivity.this, "查找失败，立体车库不存在");
                                break;
                            case 500:
                                Tools.shortToast(ChooseStallSimulationActivity.this, "查找失败，系统错误");
                                break;
                        }
                        // Any parsed failure, including a ret code not listed, closes the screen;
                        // only JSON that cannot be parsed keeps it open.
                        finish();
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else {
                    Tools.shortToast(ChooseStallSimulationActivity.this, "网络异常");
                }
            }
        }, Constance.GETGARAGERESOURCE, params);
    }

    //立体车位数据加载方法
    private void initData() {
        //创建层数的布局
        for (int i = ceng; i > 0; i--) {
            radiogroupmap.put("" + i, new RadioGroup(this));
            // The level number doubles as the group's view id.
            radiogroupmap.get("" + i).setId(i);
            radiogroupmap.get("" + i).setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT, 0));
            radiogroupmap.get("" + i).setOrientation(RadioGroup.HORIZONTAL);
            radiogroupmap.get("" + i).setGravity(Gravity.CENTER_VERTICAL);
            ll_stall_cs.addView(radiogroupmap.get("" + i));
            //创建该层数每一列的布局
            for (int j = 1; j <= lie; j++) {
                // The key joins level, "0" and column as text: level 3, column 5 gives "305",
                // which is also the button's label and the value compared with getSpace().
                radiobuttonmap.put(i + "0" + j, new RadioButton(this));
                // Integer.parseInt("305") gives 305, so each cell's view id equals its numeric
                // key.
                radiobuttonmap.get(i + "0" + j).setId(Integer.parseInt(i + "0" + j));
                radiobuttonmap.get(i + "0" + j).setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
                // A transparent button drawable hides the radio circle, so only the status
                // background is seen.
                radiobuttonmap.get(i + "0" + j).setButtonDrawable(getResources().getDrawable(android.R.color.transparent));
                radiobuttonmap.get(i + "0" + j).setGravity(Gravity.CENTER);
                radiobuttonmap.get(i + "0" + j).setText(i + "0" + j);
                // Each cell scans the whole space list; a cell with no matching entry keeps the
                // default background and stays enabled.
                for (int k = 0; k < mStallData.getData().size(); k++) {
                    if (("" + mStallData.getData().get(k).getSpace()).equals(i + "0" + j)) {
                        // Booking is checked before occupancy, so a booked space with a car shows
                        // as booked; both are disabled and only a free space is enabled.
                        if (mStallData.getData().get(k).getIsBook() == 1) {
                            radiobuttonmap.get(i + "0" + j).setBackgroundResource(R.drawable.img_yuyuechewei);
                            radiobuttonmap.get(i + "0" + j).setEnabled(false);
                        } else if (mStallData.getData().get(k).getOccupancyStatus() == 1) {
                            radiobuttonmap.get(i + "0" + j).setBackgroundResource(R.drawable.img_youche);
                            radiobuttonmap.get(i + "0" + j).setEnabled(false);
                        } else {
                            radiobuttonmap.get(i + "0" + j).setBackgroundResource(R.drawable.img_wuche);
                            radiobuttonmap.get(i + "0" + j).setEnabled(true);
                        }
                    }
                }
                // The cast is applied to density before the multiplication: density 3.0 gives 75
                // pixels of bottom padding, which leaves room under the label for the background
                // image.
                radiobuttonmap.get(i + "0" + j).setPadding(0, 0, 0, (int) dm.density * 25);
                radiobuttonmap.get(i + "0" + j).setTextColor(getResources().getColor(R.color.white));
                // In retrieve mode every grid button is disabled after the status step, whatever
                // its state.
                if (flag == 4) {//为4则不允许点击车位按钮
                    radiobuttonmap.get(i + "0" + j).setEnabled(false);
                }
                //设置行显示的小RadioButton
                radiogroupmap.get("" + i).addView(radiobuttonmap.get(i + "0" + j));
                // The listener gets the grid key, so onClick matches it against getSpace() for
                // "CS" garages.
                radiobuttonmap.get(i + "0" + j).setOnClickListener(new BtnOnclickListener(i + "0" + j));
                btnListenermap.put(i + "0" + j, new BtnOnclickListener(i + "0" + j));
            }
        }
    }


    //停车位状态回调点击事件
    public class BtnOnclickListener implements View.OnClickListener {

        /**
         * Space id as a string. Grid buttons pass the level/column key, which onClick compares with
         * getSpace(); image markers pass the berth number, compared with getBerthId().
         */
        public final String btnID;//车位标识
        int position;//当前车位在列表中的下标

        public BtnOnclickListener(String id) {
            btnID = id;
        }

        @Override
        public void onClick(View view) {
            // Taps made before getStall has loaded the list do nothing.
            if (mStallData != null) {
                for (int i = 0; i < mStallData.getData().size(); i++) {
                    Log.d("msg", "onClick: " + btnID + mStallData.getData().get(i).getSpace());
                    // For "CS" garages the key is compared with the space number, for others with
                    // the berth id, matching how initData and mHandler built the keys.
                    if (btnID.equals("" + (mGarageData.getGarageClass().equals("CS") ? mStallData.getData().get(i).getSpace() : mStallData.getData().get(i).getBerthId()))) {
                        // The index is saved in the listener so the dialog callbacks below, which
                        // run later, read the same entry.
                        position = i;
                        //骑手逻辑，下放
                        if (flag == 2) {
                            YTCApplication.startTts("请确保车库在您的可视范围内，并确认无任何安全隐患");
                            new AlertDialog(ChooseStallSimulationActivity.this).builder().setTitle("是否下放" + mStallData.getData().get(i).getSpace() + "车位").setMsg("请确保车库在您的可视范围内，并确认无任何安全隐患").setPositiveButton("", new OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    //判断当前位置和车库之间的距离 与操作距离****
                                    if (Tools.gps2m(mGarageData.getLatitude(), mGarageData.getLongitude()) < opratorDistance) {
                                        adl = new AlertDialogLoading(ChooseStallSimulationActivity.this);
                                        // "CS" garages send no command here; the OK button opens
                                        // StopConfirmActivity with the space, berth id and garage
                                        // details.
                                        if (mGarageData.getGarageClass().equals("CS")) {
                                            YTCApplication.startTts("请停好车辆并离开车库后点击确定停车");
                                            adl.builder().setMsg("请停好车辆并离开车库后点击确定停车").setBg(R.drawable.putdown).setCancelButton("取消停车", new OnClickListener() {
                                                @Override
                                                public void onClick(View v) {
                                                }
                                            });
                                            adl.setOkButton("确定停车", new OnClickListener() {
                                                @Override
                                                public void onClick(View v) {
                                                    Intent intent = new Intent(ChooseStallSimulationActivity.this, StopConfirmActivity.class);
                                                    intent.putExtra("parkname", mParkData.getParkName());
                                                    intent.putExtra("garagename", mGarageData.getGarageName());
                                                    intent.putExtra("berthspace", mStallData.getData().get(position).getSpace());
                                                    intent.putExtra("berthid", mStallData.getData().get(position).getBerthId());
                                                    intent.putExtra("garageClass", mGarageData.getGarageClass());
                                                    intent.putExtra("garageNum", mGarageData.getGarageNum());
                                                    startActivity(intent);
                                                }
                                            }).show();
                                        } else {
                                            //调取写入车位方法
                                            adl.builder().setCancelButton("", new OnClickListener() {
                                                @Override
                                                public void onClick(View v) {
                                                }
                                            });
                                            adl.setOkButtonEnable(false);
                                            adl.setOkButton("", new OnClickListener() {
                                                @Override
                                                public void onClick(View v) {
                                                }
                                            }).show();
                                            // Operate type 1 is used for put-down; the dialog is
                                            // already shown, so a failure in submitStall can
                                            // dismiss it.
                                            submitStall(mStallData.getData().get(position).getBerthId(), mStallData.getData().get(position).getSpace(), 1);
                                            // Stored for queryBerthStatus, which runs at least two
                                            // polling delays later and needs the space number for
                                            // StopConfirmActivity.
                                            opratorStall = mStallData.getData().get(position).getSpace();
                                        }

                                    } else {
                                        Tools.shortToast(ChooseStallSimulationActivity.this, "距离停车场太远，请到停车场附近操作");
                                    }
                                }
                            }).setNegativeButton("", new OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                }
                            }).show();
                        } else if (flag == 3) {
                            new AlertDialog(ChooseStallSimulationActivity.this).builder().setTitle("").setMsg("您已选中" + mStallData.getData().get(i).getSpace() + "车位，确定签约吗？").setPositiveButton("", new OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    Intent intent = new Intent(ChooseStallSimulationActivity.this, RentActivity.class);
                                    intent.putExtra("parkaddress", mParkData.getAddress());
                                    intent.putExtra("parkname", mParkData.getParkName());
                                    intent.putExtra("parknum", mParkData.getParkNum());
                                    intent.putExtra("garagename", mGarageData.getGarageName());
                                    intent.putExtra("stall", mStallData.getData().get(position).getSpace());
                                    // btnID is sent as the berth id: it is the grid key for grid
                                    // buttons and the berth number for image markers.
                                    intent.putExtra("berthid", btnID);
                                    // flag 1 is passed to RentActivity whatever this screen's flag
                                    // is.
                                    intent.putExtra("flag", 1);
                                    startActivity(intent);
                                }
                            }).setNegativeButton("", new OnClickListener() {
                                @Override
                                public void onClick(View v) {

                                }
                            }).show();
                        }

                        //运营使用车位逻辑，取车
                        if (flag == 4) {
                            YTCApplication.startTts("请确保车库在您的可视范围内，并确认无任何安全隐患");
                            new AlertDialog(ChooseStallSimulationActivity.this).builder().setTitle("是否下放" + mStallData.getData().get(i).getSpace() + "车位").setMsg("请确保车库在您的可视范围内，并确认无任何安全隐患").setPositiveButton("", new OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    //判断当前位置和车库之间的距离 与操作距离****
                                    if (Tools.gps2m(mGarageData.getLatitude(), mGarageData.getLongitude()) < opratorDistance) {
                                        // The loading dialog is rebuilt for each confirmation,
                                        // replacing any earlier one held in adl.
                                        adl = new AlertDialogLoading(ChooseStallSimulationActivity.this);
                                        adl.builder().setCancelButton("暂不取车", new OnClickListener() {
                                            @Override
                                            public void onClick(View v) {
                                            }
                                        }).setOkButton("确定取车", new OnClickListener() {
                                            @Override
                                            public void onClick(View v) {
                                            }
                                        }).setOkButtonEnable(false).show();
                                        //调取写入车位方法
                                        submitStall(mStallData.getData().get(position).getBerthId(), mStallData.getData().get(position).getSpace(), 2);
                                        opratorStall = mStallData.getData().get(position).getSpace();
                                    } else {
                                        Tools.shortToast(ChooseStallSimulationActivity.this, "距离停车场太远，请到停车场附近操作");
                                    }
                                }
                            }).setNegativeButton("", new OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                }
                            }).show();
                        }

                    }
                }
            }
        }
    }


    @SuppressWarnings("deprecation")
    private Drawable loadImageFromNetwork(String imageUrl) {
        Drawable drawable = null;
        try {
            drawable = Drawable.createFromStream(new URL(imageUrl).openStream(), "image.png");
        } catch (IOException e) {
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
     * 异步加载网络图片作为车库背景
     */
    private class DownloadImageTask extends AsyncTask<String, Void, Drawable> {

        protected Drawable doInBackground(String... urls) {
            return loadImageFromNetwork(urls[0]);
        }

        @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
        protected void onPostExecute(Drawable result) {
            // A null result from loadImageFromNetwork removes the background.
            if (mGarageData.getGarageClass().equals("CS")) {
                ll_stall_cs.setBackground(result);
            } else {
                rl_stall_default.setBackground(result);
            }
        }
    }

    /**
     * Places one clickable TextView per layout point over the background image for non-"CS"
     * garages; message 0 is the only case handled.
     */
    Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 0:
                    for (int i = 0; i < simulationModel.getData().getSpacePoints().size(); i++) {
                        double sha;
                        double sw;
                        //先获取车库页面的布局占手机高度的百分比
                        position = i;
                        // Points are stored in the image's pixel space, so each is turned into a
                        // fraction of the image size: pointX 300 on a 1200-wide image gives 0.25.
                        sw = (0D + simulationModel.getData().getSpacePoints().get(i).getPointX()) / (0D + simulationModel.getData().getGarageBgWidth());
                        sha = (0D + simulationModel.getData().getSpacePoints().get(i).getPointY()) / (0D + simulationModel.getData().getGarageBgHeight());

                        TextView tv = new TextView(ChooseStallSimulationActivity.this);
                        tv.setGravity(Gravity.CENTER);
                        // The fraction is scaled by the container's current size: 0.25 of a
                        // 1080-pixel-wide layout puts the marker at x = 270.
                        tv.setX(rl_stall_default.getWidth() * ((float) sw));
                        tv.setY(rl_stall_default.getHeight() * ((float) sha));
                        tv.setTextColor(ChooseStallSimulationActivity.this.getResources().getColor(R.color.white));
                        tv.setTextSize(14);

                        // Markers are keyed by berth number, which BtnOnclickListener matches
                        // against getBerthId().
                        tv.setOnClickListener(new BtnOnclickListener(simulationModel.getData().getSpacePoints().get(i).getBerthNo()));
                        // A point with no matching space gets no icon and no text, and keeps the
                        // TextView's default enabled state.
                        for (int j = 0; j < mStallData.getData().size(); j++) {
                            if (simulationModel.getData().getSpacePoints().get(i).getBerthNo().equals(mStallData.getData().get(j).getBerthId())) {
                                Drawable d;
                                // The order sets the priority: booked, then reserved, then
                                // occupied, then free; a booked space is always disabled.
                                if (mStallData.getData().get(j).getIsBook() == 1) {
                                    d = getResources().getDrawable(R.drawable.icon_yuyuechewei);
                                    tv.setEnabled(false);
                                } else if (mStallData.getData().get(j).getReserved() == 1) {
                                    d = getResources().getDrawable(R.drawable.zhuanyongchewei);
                                    if (flag == 3) {//租赁车库时可以点击
                                        tv.setEnabled(true);
                                    } else {
                                        tv.setEnabled(false);
                                    }
                                } else if (mStallData.getData().get(j).getOccupancyStatus() == 1) {
                                    d = getResources().getDrawable(R.drawable.icon_youche);
                                    // Occupied spaces are blocked in put-down mode but stay
                                    // tappable for rent and retrieve.
                                    if (flag == 2) {
                                        tv.setEnabled(false);
                                    } else {
                                        tv.setEnabled(true);
                                    }
                                } else {
                                    d = getResources().getDrawable(R.drawable.icon_wuche);
                                    tv.setEnabled(true);
                                }
                                if (d != null) {
                                    // The status icon is a square of density times 25 pixels, for
                                    // example 75 at density 3.0, and is drawn below the space
                                    // number.
                                    d.setBounds(0, 0, (int) dm.density * 25, (int) dm.density * 25);
                                    tv.setCompoundDrawables(null, null, null, d);
                                    tv.setText("" + mStallData.getData().get(j).getSpace());
                                }
                            }
                        }
                        // Every point gets a view, including one with no matching space.
                        rl_stall_default.addView(tv);
                    }
                    break;
            }

        }
    };

    /**
     * Loads the garage's space list, derives the grid size and then starts getSimulation; it is
     * the first step of the load chain.
     */
    private void getStall(String garageNo) {
        RequestParams params = new RequestParams();
        if (!TextUtils.isEmpty(Tools.getString(this, "userNum"))) {
            params.put("userNum", Tools.getString(this, "userNum"));
            params.put("token", Tools.getString(this, "token"));
        }
        params.put("garageNum", garageNo);
        HttpUtils.AsyncHttpGet(new RequestFinishListener() {
            @Override
            public void onsuccess(String json) {
                Log.i("msg", "onsuccess: " + json);
                mStallData = JsonUtils.shareJsonUtils().parseJson2Obj(json, ChooseStallListModel.class);
                // The largest space number encodes both grid dimensions, so only the maximum is
                // kept.
                int maxSpace = 0;
                // An empty list leaves maxSpace at 0, so ceng and lie are both 0 and the grid has no
                // rows.
                for (int index = 0; index < mStallData.getData().size(); index++) {
                    if (mStallData.getData().get(index).getSpace() > maxSpace) {
                        maxSpace = mStallData.getData().get(index).getSpace();
                    }
                    Log.d("msg", "initData: " + mStallData.getData().get(index).getSpace() + "--" + mStallData.getData().get(index).getIsBook() + "--" + mStallData.getData().get(index).getOccupancyStatus());
                }
                // For a maximum of 305 this gives 3 levels and 5 columns, so initData builds the
                // keys "101" to "305".
                ceng = maxSpace / 100;
                lie = maxSpace % 100;
                // Chained here so that the layout request never starts before the space data it
                // depends on.
                getSimulation(mGarageData.getGarageNum());

            }

            @Override
            public void onFail(String json) {
                if (json != null) {
                    try {
                        JSONObject obj = new JSONObject(json);
                        switch (obj.getInt("ret")) {
                            case 1:
                                Tools.shortToast(ChooseStallSimulationActivity.this, "查找失败，立体车库编号不可为空");
                                break;
                            case 2:
                                Tools.shortToast(ChooseStallSimulationActivity.this, "查找失败，立体车库不存在");
                                break;
                            case 500:
                                Tools.shortToast(ChooseStallSimulationActivity.this, "查找失败，系统错误");
                                break;
                        }
                        // As in getSimulation, any parsed failure closes the screen.
                        finish();
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else {
                    Tools.shortToast(ChooseStallSimulationActivity.this, "网络异常");
                }
            }
        }, Constance.QUERYBERTHBYGARAGE, params);
    }

    @Override
    public void onClick(View v) {
        // Handles clicks on the activity's own views: back closes the screen, the other-park row
        // opens NearbyActivity, and the list icon opens ChooseStallListActivity.
        switch (v.getId()) {
            case R.id.go_back_img:
                finish();
                break;
            case R.id.ll_otherpark://切换车库
                Intent nearbyIntent = new Intent(ChooseStallSimulationActivity.this, NearbyActivity.class);
                // The current flag is forwarded so the next screens keep the same mode.
                nearbyIntent.putExtra("flag", flag);
                nearbyIntent.putExtra("title", "附近");
                startActivity(nearbyIntent);
                break;
            case R.id.iv_garagelist:
                Intent intent = new Intent();
                // The list view needs both records as serializable extras; without them the tap
                // does nothing.
                if (mParkData != null && mGarageData != null) {
                    Bundle bundle = new Bundle();
                    bundle.putSerializable("parkinfo", mParkData);
                    bundle.putSerializable("garageinfo", mGarageData);
                    intent.putExtras(bundle);
                    intent.putExtra("flag", flag);
                    intent.setClass(ChooseStallSimulationActivity.this, ChooseStallListActivity.class);
                    startActivity(intent);
                }
                break;
        }
    }


    /**
     * 车位下放/取车操作接口方法
     */
    private void submitStall(final String berthId, final int space, final int type) {
        RequestParams params = new RequestParams();
        params.put("userNum", Tools.getString(this, "userNum"));
        params.put("token", Tools.getString(this, "token"));
        params.put("berthId", berthId);
        // type is 1 from the put-down flow and 2 from the retrieve flow.
        params.put("operate", type);
        HttpUtils.AsyncHttpGet(new RequestFinishListener() {
            @Override
            public void onsuccess(String json) {
                // The same spoken text is used for both operate types.
                YTCApplication.startTts("正在下放" + mGarageData.getGarageName() + space + "号车位");
                // Both counters are shared fields, so resetting them here gives each operation a
                // full polling budget.
                queryBerthCount = 0;
                queryGarageCount = 0;//每次放车都需要做轮询初始化
                queryGarageStatus(berthId, space);//判断车库是否操作成功
            }

            @Override
            public void onFail(String json) {
                // adl was shown by the click flow before this request, so every failure closes it
                // first.
                adl.setDismiss();
                if (json != null) {
                    try {
                        JSONObject obj = new JSONObject(json);
                        switch (obj.getInt("ret")) {
                            case 1:
                                YTCApplication.startTts("操作失败，非法的操作类型");
                                new AlertDialogMsg(ChooseStallSimulationActivity.this).builder().setMsg("操作失败，非法的操作类型").show();
                                break;
                            case 2:
                                YTCApplication.startTts("操作失败，要操作的车位不存在");
                                new AlertDialogMsg(ChooseStallSimulationActivity.this).builder().setMsg("操作失败，要操作的车位不存在").show();
                                break;
                            case 3:
                                YTCApplication.startTts("操作失败，车已经下放到位");
                                new AlertDialogMsg(ChooseStallSimulationActivity.this).builder().setMsg("操作失败，车已经下放到位").show();
                                break;
                            case 4:
                                YTCApplication.startTts("操作失败，车库故障中");
                                new AlertDialogMsg(ChooseStallSimulationActivity.this).builder().setMsg("操作失败，车库故障中").show();
                                break;
                            case 5:
                                YTCApplication.startTts("操作失败，车库运行中");
                                new AlertDialogMsg(ChooseStallSimulationActivity.this).builder().setMsg("操作失败，车库运行中").show();
                                break;
                            case 6:
                                YTCApplication.startTts("操作失败，专用车位");
                                new AlertDialogMsg(ChooseStallSimulationActivity.this).builder().setMsg("操作失败，专用车位").show();
                                break;
                            case 7:
                                YTCApplication.startTts("操作失败，车位被预约");
                                new AlertDialogMsg(ChooseStallSimulationActivity.this).builder().setMsg("操作失败，车位被预约").show();
                                break;
                            case 8:
                                YTCApplication.startTts("操作失败，无法连接到车库");
                                new AlertDialogMsg(ChooseStallSimulationActivity.this).builder().setMsg("操作失败，无法连接到车库").show();
                                break;
                            case 11:
                                YTCApplication.startTts("操作失败，车位上有车，不能存车");
                                new AlertDialogMsg(ChooseStallSimulationActivity.this).builder().setMsg("操作失败，车位上有车，不能存车").show();
                                break;
                            case 12:
                                YTCApplication.startTts("操作失败，盒子返回结果超时");
                                new AlertDialogMsg(ChooseStallSimulationActivity.this).builder().setMsg("操作失败，盒子返回结果超时").show();
                                break;
                            // Codes 100 to 102 all mean the stored login is no longer valid.
                            case 100:
                            case 101:
                            case 102:
                                Tools.showDialog(ChooseStallSimulationActivity.this, "登录信息已过期，请重新登录");
                                break;
                            case 500:
                                Tools.shortToast(ChooseStallSimulationActivity.this, "查询优惠券失败，系统错误");
                                break;
                            default:
                                // Unknown codes show the server's msg followed by the code.
                                Tools.shortToast(ChooseStallSimulationActivity.this, "失败:" + obj.getString("msg") + obj.getInt("ret"));
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else {
                    Tools.shortToast(ChooseStallSimulationActivity.this, "网络异常");
                }
            }
        }, Constance.PUTDOWNGARAGE, params);
    }


    /**
     * 查询车库是否操作成功
     */
    private void queryGarageStatus(final String berthId, final int berthSpace) {
        // The handler runs one status request per message: status 1 re-enters this method for
        // another delayed poll, status 2 ends polling here, and 3 or any other value shows a
        // dialog.
        final Handler m_handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                // With a five-second delay per poll, counts 6, 12, 18, 24 and 30 repeat the
                // waiting notice about every 30 seconds during the first few minutes.
                if (queryGarageCount == 6 || queryGarageCount == 12 || queryGarageCount == 18 || queryGarageCount == 24 || queryGarageCount == 30) {
                    YTCApplication.startTts("车位正在下放，请稍等");
                }
                if (msg.arg1 == 0) {
                    // The count limits the polling; once it passes 60, roughly five minutes at
                    // five seconds per round, the dialog closes and a failure is shown.
                    if (queryGarageCount <= 60) {
                        RequestParams params = new RequestParams();
                        params.put("userNum", Tools.getString(ChooseStallSimulationActivity.this, "userNum"));
                        params.put("token", Tools.getString(ChooseStallSimulationActivity.this, "token"));
                        params.put("garageNum", mGarageData.getGarageNum());
                        HttpUtils.AsyncHttpGet(new RequestFinishListener() {
                            @Override
                            public void onsuccess(String json) {
                                if (json != null) {
                                    try {
                                        JSONObject obj = new JSONObject(json);
                                        JSONObject object = obj.getJSONObject("data");
                                        //车库状态 1=运行状态,2=空闲状态,3=车库故障
                                        if (object.getInt("status") == 1) {
                                            queryGarageStatus(berthId, berthSpace);
                                        } else if (object.getInt("status") == 2) {
                                            // Status 2 means idle, so the OK button, disabled
                                            // during the operation, becomes usable.
                                            adl.setOkButtonEnable(true);
                                            // Retrieve mode finishes here; put-down goes on to
                                            // confirm the berth position in queryBerthStatus.
                                            if (flag == 4) {
                                                YTCApplication.startTts("车库运行结束,请选择您的下一步操作");
                                                adl.setMsg("车库运行结束").setOkButton("确定取车", new OnClickListener() {
                                                    @Override
                                                    public void onClick(View v) {
                                                        // Closes every tracked activity before opening
                                                        // MainActivity, so the flow returns to a fresh main
                                                        // screen.
                                                        ActivityTaskManager.getInstance().closeAllActivity();
                                                        startActivity(new Intent(ChooseStallSimulationActivity.this, MainActivity.class));
                                                    }
                                                }).setCancelButton("放弃取车", new OnClickListener() {
                                                    @Override
                                                    public void onClick(View v) {

                                                    }
                                                }).show();
                                            } else {
                                                queryBerthStatus(berthId);
                                            }
                                        } else if (object.getInt("status") == 3) {
                                            // Status 3 is a garage fault; polling stops and adl is
                                            // left as it was.
                                            YTCApplication.startTts("车库故障，请联系管理员");
                                            new AlertDialogMsg(ChooseStallSimulationActivity.this).builder().setMsg("车库故障，请联系管理员").show();
                                        } else {
                                            new AlertDialogMsg(ChooseStallSimulationActivity.this).builder().setMsg("车库未知返回类型：" + object.getInt("status")).show();
                                        }
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                }
                            }

                            @Override
                            public void onFail(String json) {
                                // A failed status request ends polling; no retry is made.
                                adl.setDismiss();
                                YTCApplication.startTts("车库状态查询失败");
                                new AlertDialogMsg(ChooseStallSimulationActivity.this).builder().setMsg("车库状态查询失败").show();
                            }
                        }, Constance.QUERYGARAGESTATUS, params);
                    } else {
                        adl.setDismiss();
                        YTCApplication.startTts("车库状态查询失败");
                        new AlertDialogMsg(ChooseStallSimulationActivity.this).builder().setMsg("车库状态查询失败").show();
                    }
                }

            }
        };

        try {
            // The wait happens on a new thread so the main thread is not blocked; the message then
            // runs the request in m_handler.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    Message msg = m_handler.obtainMessage();
                    msg.arg1 = 0;
                    //判断activity是否在前台显示，是则进行后台请求，否则不请求
                    if (ActivityTaskManager.getInstance().isForeground(ChooseStallSimulationActivity.this, activityName)) {
                        try {
                            Thread.sleep(5000);
                            m_handler.sendMessage(msg);
                            // The counter is increased on this worker thread after the message is
                            // queued.
                            queryGarageCount++;
                        } catch (InterruptedException e1) {
                            e1.printStackTrace();
                        }
                    }
                }
            }).start();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 查询车位状态
     */
    private void queryBerthStatus(final String berthId) {
        // Polls the berth position every two seconds after the garage reports idle; put-down waits
        // for position 2, while retrieve succeeds on the first reply.
        final Handler m_handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                //从消息队列中取出消息
                if (msg.arg1 == 0) {//第一类请求
                    // Allows at most about eleven polls, counts 0 to 10 or roughly 22 seconds,
                    // before giving up.
                    if (queryBerthCount <= 10) {
                        RequestParams params = new RequestParams();
                        params.put("berthId", berthId);
                        HttpUtils.AsyncHttpGet(new RequestFinishListener() {
                            @Override
                            public void onsuccess(String json) {
                                // Put-down mode parses the reply; any flag other than 2 and 4
                                // ignores it.
                                if (flag == 2) {
                                    try {
                                        JSONObject obj = new JSONObject(json);
                                        JSONObject object = obj.getJSONObject("data");
                                        // positionStatus 2 is taken to mean the space is in place;
                                        // StopConfirmActivity then opens with the stored space
                                        // number.
                                        if (object.getInt("positionStatus") == 2) {
                                            Intent intent = new Intent(ChooseStallSimulationActivity.this, StopConfirmActivity.class);
                                            intent.putExtra("parkname", mParkData.getParkName());
                                            intent.putExtra("garagename", mGarageData.getGarageName());
                                            // opratorStall was saved when the click flow called
                                            // submitStall.
                                            intent.putExtra("berthspace", opratorStall);
                                            intent.putExtra("berthid", berthId);
                                            intent.putExtra("garageClass", mGarageData.getGarageClass());
                                            intent.putExtra("garageNum", mGarageData.getGarageNum());
                                            startActivity(intent);
                                            adl.setDismiss();
                                        } else {
                                            // Any other position schedules another two-second poll
                                            // under the same count limit.
                                            queryBerthStatus(berthId);
                                        }

                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                } else if (flag == 4) {
                                    //下放到位
                                    YTCApplication.startTts("车位下放成功");
                                    // Retrieve mode does not read the reply body; any success
                                    // enables OK and offers a return to the main screen.
                                    adl.setOkButtonEnable(true);
                                    adl.setOkButton("确定取车", new OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            ActivityTaskManager.getInstance().closeAllActivity();
                                            startActivity(new Intent(ChooseStallSimulationActivity.this, MainActivity.class));
                                        }
                                    }).setCancelButton("暂不取车", new OnClickListener() {
                                        @Override
                                        public void onClick(View v) {

                                        }
                                    }).show();
                                }
                            }

                            @Override
                            public void onFail(String json) {
                                adl.setDismiss();
                                YTCApplication.startTts("车位状态查询失败");
                                new AlertDialogMsg(ChooseStallSimulationActivity.this).builder().setMsg("车位状态查询失败").show();
                            }
                        }, Constance.QUERYBERTHSTATUS, params);
                    } else {
                        adl.setDismiss();
                        YTCApplication.startTts("车位状态查询失败");
                        new AlertDialogMsg(ChooseStallSimulationActivity.this).builder().setMsg("车位状态查询失败").show();
                    }
                }
            }
        };
        try {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    Message msg = m_handler.obtainMessage();
                    msg.arg1 = 0;
                    if (ActivityTaskManager.getInstance().isForeground(ChooseStallSimulationActivity.this, activityName)) {
                        try {
                            Thread.sleep(2000);
                            m_handler.sendMessage(msg);
                            queryBerthCount++;
                            // Both counters advance here, so berth polls also count toward the
                            // garage limit if queryGarageStatus is entered again.
                            queryGarageCount++;
                        } catch (InterruptedException e1) {
                            e1.printStackTrace();
                        }
                    }
                }
            }).start();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Reads the allowed operating distance for the garage into opratorDistance; onCreate calls it
     * once.
     */
    private void queryOperationDistance(String garageNum) {
        RequestParams params = new RequestParams();
        params.put("userNum", Tools.getString(this, "userNum"));
        params.put("token", Tools.getString(this, "token"));
        params.put("garage", garageNum);
        HttpUtils.AsyncHttpGet(new RequestFinishListener() {
            @Override
            public void onsuccess(String json) {
                //json解析获取距离
                try {
                    JSONObject obj = new JSONObject(json);
                    JSONObject object = obj.getJSONObject("data");
                    if (json != null) {
                        // The value comes from data.operatordistance; a missing field throws
                        // JSONException, which is logged, and the field keeps its previous value.
                        opratorDistance = object.getInt("operatordistance");
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFail(String json) {
                // As in the other requests, null means there was no response body; unlike the load
                // requests, a failure here does not close the screen.
                if (json != null) {
                    try {
                        JSONObject obj = new JSONObject(json);
                        switch (obj.getInt("ret")) {
                            case 1:
                                Tools.shortToast(ChooseStallSimulationActivity.this, "失败，车库不存在，或车库参数有误");
                                break;
                            case 500:
                                Tools.shortToast(ChooseStallSimulationActivity.this, "失败，系统错误");
                                break;
                            default:
                                Tools.shortToast(ChooseStallSimulationActivity.this, "失败:" + obj.getString("msg") + obj.getInt("ret"));
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else {
                    Tools.shortToast(ChooseStallSimulationActivity.this, "网络异常");
                }
            }
        }, Constance.QUERYOPERATORDISTANCE, params);
    }

}
