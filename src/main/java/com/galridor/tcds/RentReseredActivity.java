/*
 * Lets the user sublet a dedicated parking stall passed in as a serialized RentStallModel.DataBean
 * under the "rentInfo" extra. onCreate reads that bean, and initView fills in the stall details,
 * sets both sublet dates to today and loads two hour wheels whose choices are kept in startTime
 * and endTime. Tapping a date row opens a year-month-day picker that writes its result back into
 * that row's TextView. The hour panel copies the wheel choices into the hour TextViews when it is
 * confirmed. The OK button checks the dates held in those TextViews and only then calls
 * confirmSublet, which sends them to the server and turns any error code into a message.
 */
package com.galridor.tcds;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.loopj.android.http.RequestParams;
import com.galridor.listener.RequestFinishListener;
import com.galridor.model.RentStallModel;
import com.galridor.ui.PickerView;
import com.galridor.ui.TimePickerView;
import com.galridor.utils.ActivityTaskManager;
import com.galridor.utils.Constance;
import com.galridor.utils.HttpUtils;
import com.galridor.utils.Tools;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The TextViews are the single source for the request: onClick and confirmSublet read the dates
 * and hours back from their text rather than from fields.
 */
public class RentReseredActivity extends AppCompatActivity implements View.OnClickListener {

    private TextView tv_park_name; // 停车场名称
    private TextView tv_carno;    // 车牌号
    private TextView tv_parkaddress; // 停车场地址
    private TextView tv_garagename;   // 车库名称
    private TextView tv_berthno;   // 车位号
    private TextView tv_rentstarttime; // 专用车位的租用时间
    private TextView tv_rentdata;
    private TextView tv_starttime; // 转租日期
    private TextView tv_endtime;
    private TextView tv_rentstarthour; // 转租的具体时段
    private TextView tv_rentendhour;
    private TextView tv_renttime;
    private RentStallModel.DataBean mStall;
    private PickerView pv_startTime; // 时间轴
    private PickerView pv_endTime;
    private String startTime;  // 时间轴的起始时间
    private String endTime;
    private RelativeLayout picker_rel;
    private TimePickerView pvTime;
    private String beginDay;  // 转租开始日期
    private String endDay;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sublet);
        ActivityTaskManager.getInstance().putActivity(this);
        findViewById(R.id.go_back_img).setOnClickListener(this);
        // Must be present, because initView reads from mStall at once; the caller has to put a
        // DataBean under "rentInfo".
        mStall = (RentStallModel.DataBean) getIntent().getSerializableExtra("rentInfo");
        initView();
    }

    private void initView() {
        findViewById(R.id.ll_starttime).setOnClickListener(this);
        findViewById(R.id.ll_endtime).setOnClickListener(this);
        findViewById(R.id.ll_renttime).setOnClickListener(this);
        findViewById(R.id.picker_yes1).setOnClickListener(this);
        findViewById(R.id.picker_no).setOnClickListener(this);
        findViewById(R.id.btn_ok).setOnClickListener(this);
        tv_park_name = (TextView) findViewById(R.id.tv_parkname);
        tv_park_name.setText(mStall.getParkName());
        tv_carno = (TextView) findViewById(R.id.tv_carno);
        tv_carno.setText(mStall.getLicense());
        tv_parkaddress = (TextView) findViewById(R.id.tv_parkaddress);
        tv_parkaddress.setText(mStall.getAddress());
        tv_garagename = (TextView) findViewById(R.id.tv_garagename);
        tv_garagename.setText(mStall.getGarageName());
        tv_berthno = (TextView) findViewById(R.id.tv_berthno);
        // Appending an empty string turns the value into text, so setText shows it as written.
        tv_berthno.setText(mStall.getSpace() + "");
        tv_rentstarttime = (TextView) findViewById(R.id.tv_rentstarttime);
        tv_rentstarttime.setText(Tools.stringDateFormat(mStall.getBeginTime(), "yyyy/MM/dd")
                + " 至 "
                + Tools.stringDateFormat(mStall.getEndTime(), "yyyy/MM/dd"));
        tv_starttime = (TextView) findViewById(R.id.tv_starttime);
        // Both dates start as today, so pressing OK without changing them fails the one-day rule
        // in onClick.
        tv_starttime.setText(Tools.getDate("yyyy/MM/dd"));
        tv_endtime = (TextView) findViewById(R.id.tv_endtime);
        tv_endtime.setText(Tools.getDate("yyyy/MM/dd"));
        picker_rel = (RelativeLayout) findViewById(R.id.picker_rel);
        tv_renttime = (TextView) findViewById(R.id.tv_renttime);
        tv_rentstarthour = (TextView) findViewById(R.id.tv_rentstarthour);
        tv_rentendhour = (TextView) findViewById(R.id.tv_rentendhour);
        pv_startTime = (PickerView) findViewById(R.id.pv_start);
        pv_endTime = (PickerView) findViewById(R.id.pv_endtv);
        // Two separate lists with the same content are built, so each wheel gets its own list.
        List<String> startdata = new ArrayList<String>();
        List<String> enddata = new ArrayList<String>();
        // Builds 24 labels and pads single digits with a zero: 0 gives "00:00", 9 gives "09:00",
        // 10 gives "10:00", and the last is "23:00".
        for (int i = 0; i < 24; i++) {
            if (i < 10) {
                startdata.add("0" + i + ":00");
            } else {
                startdata.add(i + ":00");
            }
        }
        for (int i = 0; i < 24; i++) {
            if (i < 10) {
                enddata.add("0" + i + ":00");
            } else {
                enddata.add(i + ":00");
            }
        }
        pv_startTime.setData(startdata);
        // The listener only records the label; nothing changes on screen until picker_yes1 copies
        // it into the hour TextViews.
        pv_startTime.setOnSelectListener(new PickerView.onSelectListener() {
            @Override
            public void onSelect(String text) {
                // startTime stays null until the user moves the start wheel.
                startTime = text;
            }
        });
        pv_endTime.setData(enddata);
        pv_endTime.setOnSelectListener(new PickerView.onSelectListener() {
            @Override
            public void onSelect(String text) {
                endTime = text;
            }
        });
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.go_back_img:
                finish();
                break;
            case R.id.btn_ok:
                // Both dates are read back as yyyy/MM/dd text, the form written by initView and
                // getTime.
                beginDay = tv_starttime.getText().toString();
                endDay = tv_endtime.getText().toString();
                Date nowdate = new Date(); // 当前系统时间
                SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd", Locale.CHINA);
                Date beginDate = null;
                Date endDate = null;
                Calendar rightNow = Calendar.getInstance();
                try {
                    beginDate = sdf.parse(beginDay);
                    endDate = sdf.parse(endDay);
                    rightNow.setTime(beginDate);
                    // Moving the start forward one day turns both checks into whole-day rules.
                    // Picking today gives tomorrow at 00:00, which is after now and passes.
                    // Picking yesterday gives today at 00:00, which has already passed and fails.
                    rightNow.add(Calendar.DAY_OF_YEAR, 1);
                    beginDate = rightNow.getTime();
                } catch (ParseException e) {
                    e.printStackTrace();
                }
                boolean flag = beginDate.after(nowdate);
                if (flag) {
                    // The end must be at least one day after the start.
                    if (!beginDate.after(endDate)) {
                        // Example: start and end both today gives a shifted start of tomorrow,
                        // which is after the end, so it is rejected. Start today and end tomorrow
                        // makes them equal, not after, so it is accepted.
                        confirmSublet();
                    } else {
                        Tools.shortToast(this, "结束时间不得小于或等于开始时间");
                    }
                } else {
                    Tools.shortToast(this, "开始时间有误");
                }
                break;
            case R.id.ll_starttime:
                setTimePick(tv_starttime);
                break;
            case R.id.ll_endtime:
                setTimePick(tv_endtime);
                break;
            case R.id.ll_renttime:
                // Shows the hour-wheel panel; picker_no and picker_yes1 hide it again.
                picker_rel.setVisibility(View.VISIBLE);
                break;
            case R.id.picker_no:
                picker_rel.setVisibility(View.GONE);
                break;
            case R.id.picker_yes1:
                picker_rel.setVisibility(View.GONE);
                // Runs when at least one wheel has a recorded choice, and then sets both hour
                // TextViews from the stored values.
                if (!TextUtils.isEmpty(startTime) || !TextUtils.isEmpty(endTime)) {
                    tv_rentstarthour.setText(startTime);
                    tv_rentendhour.setText(endTime);
                }
                break;
        }
    }

    /**
     * Sends the sublet to RENTRESEREDBERTH with the stored userNum and token. On success it opens
     * RentStallActivity and closes this screen. On failure it reads the ret code from the JSON
     * body to pick a message, and a null body is shown as a network error.
     */
    private void confirmSublet(){
        RequestParams params = new RequestParams();
        params.put("userNum", Tools.getString(this, "userNum"));
        params.put("token", Tools.getString(this, "token"));
        params.put("berthId", mStall.getBerthId());
        // Dates become compact timestamps. The yyyy/MM/dd text loses its slashes, the start gets
        // 000000 and the end gets 235959, so the range covers both whole days.
        params.put("beginTime",tv_starttime.getText().toString().replace("/","")+"000000");
        params.put("endTime",tv_endtime.getText().toString().replace("/","")+"235959");
        // The hour labels already end in ":00", so "08:00" and "18:00" give "08:00:00~18:00:00".
        params.put("rentPeriod",tv_rentstarthour.getText().toString()+":00~"+tv_rentendhour.getText().toString()+":00");
        HttpUtils.AsyncHttpGet(new RequestFinishListener() {
            @Override
            public void onsuccess(String json) {
                Tools.shortToast(RentReseredActivity.this,"转租成功");
                startActivity(new Intent(RentReseredActivity.this,RentStallActivity.class));
                finish();
            }

            @Override
            public void onFail(String json) {
                if (json != null) {
                    try {
                        JSONObject obj = new JSONObject(json);
                        // Codes 1 to 7 are specific to this request, and 100 to 102 all lead to
                        // the expired-login dialog. Any other code shows the server's msg followed
                        // by the code.
                        switch (obj.getInt("ret")) {
                            case 1:
                                Tools.shortToast(RentReseredActivity.this, "转租失败，车位 ID 不可为空");
                                break;
                            case 2:
                                Tools.shortToast(RentReseredActivity.this, "转租失败，车位不存在");
                                break;
                            case 3:
                                Tools.shortToast(RentReseredActivity.this, "转租失败，转租的开始或截止时间为空或格式有误");
                                break;
                            case 4:
                                Tools.shortToast(RentReseredActivity.this, "转租时段为空或格式有误");
                                break;
                            case 5:
                                Tools.shortToast(RentReseredActivity.this, "转租失败，当前用户没有任何专用车位");
                                break;
                            case 6:
                                Tools.shortToast(RentReseredActivity.this, "转租失败，车位不是当前用户的专用车位");
                                break;
                            case 7:
                                Tools.shortToast(RentReseredActivity.this, "转租失败，转租时间超出专用车位的时间段内");
                                break;
                            case 100:
                            case 101:
                            case 102:
                                Tools.showDialog(RentReseredActivity.this, "登录信息已过期，请重新登录");
                                break;
                            case 500:
                                Tools.shortToast(RentReseredActivity.this, "失败，系统错误");
                                break;
                            default:
                                Tools.shortToast(RentReseredActivity.this, "失败，" + obj.getString("msg") + obj.getInt("ret"));
                                break;
                        }
                    } catch (JSONException e) {
                        // A body that is not valid JSON, or has no ret, only logs a stack trace
                        // and shows no message.
                        e.printStackTrace();
                    }
                } else {
                    Tools.shortToast(RentReseredActivity.this, "网络异常");
                }
            }
        },Constance.RENTRESEREDBERTH, params);
    }

    /**
     * Opens a date picker and writes the chosen date back into tv as yyyy/MM/dd. Its starting
     * values come from tv's current text; if that text does not parse they stay at 1990, 1, 1.
     */
    private void setTimePick(final TextView tv) {
        SimpleDateFormat sf = new SimpleDateFormat("yyyy/MM/dd");
        int year = 1990;
        int month = 1;
        int day = 1;
        try {
            Date date = sf.parse(tv.getText().toString());
            Calendar calendar = Calendar.getInstance();
            calendar.setTime(date);
            year = calendar.get(Calendar.YEAR);
            // Calendar.MONTH counts from zero, so January is passed on as 0.
            month = calendar.get(Calendar.MONTH);
            day = calendar.get(Calendar.DATE);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        pvTime = new TimePickerView(this, TimePickerView.Type.YEAR_MONTH_DAY, year, month, day);
        //控制时间范围
        Calendar calendar = Calendar.getInstance();
        // The selectable years run from the current year to five years ahead.
        pvTime.setRange(calendar.get(Calendar.YEAR), calendar.get(Calendar.YEAR) + 5);
        pvTime.setTime(new Date());
        pvTime.setCyclic(false);
        pvTime.setCancelable(true);
        //时间选择后回调
        pvTime.setOnTimeSelectListener(new TimePickerView.OnTimeSelectListener() {
            @Override
            public void onTimeSelect(Date date) {
                // The text written here is what onClick and confirmSublet later parse.
                tv.setText(getTime(date));
            }
        });
        pvTime.show();
    }

    /**
     * Uses the same yyyy/MM/dd pattern that onClick and setTimePick parse, so the text it produces
     * can be parsed back.
     */
    public static String getTime(Date date) {
        SimpleDateFormat format = new SimpleDateFormat("yyyy/MM/dd");
        return format.format(date);
    }
}
