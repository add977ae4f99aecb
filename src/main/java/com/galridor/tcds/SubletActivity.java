/*
 * Lets the user sublet a rented berth by choosing a start date, an end date and a daily hourly
 * period, then sending them to the server. Each date field opens a year-month-day TimePickerView,
 * which writes its choice back into the tapped TextView as yyyy/MM/dd. The hourly period comes
 * from two PickerView wheels in an overlay panel, whose selections are kept in startTime and
 * endTime. confirmSublet reads the date TextViews and those two fields, adds the stored userNum,
 * token and the berth id from the launching intent, and sends an asynchronous GET. The failure
 * callback turns the server's "ret" code into a toast or a re-login dialog.
 */
package com.galridor.tcds;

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

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 转租界面
 * */
public class SubletActivity extends AppCompatActivity implements View.OnClickListener{

    /**
     * Replaced by a new picker on every tap of a date field, so it only refers to the most
     * recently opened one.
     */
    private TimePickerView pvTime;
    private PickerView pv_startTime, pv_endTime;
    private TextView tv_starttime, tv_endtime,tv_renttime,tv_rentdata,tv_rentstarthour,tv_rentendhour;
    /**
     * These stay null until the user moves the matching wheel, because only the onSelect listeners
     * assign them.
     */
    private String startTime,endTime;
    private RelativeLayout picker_rel;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sublet);
        ActivityTaskManager.getInstance().putActivity(this);
        findViewById(R.id.go_back_img).setOnClickListener(this);
        initView();
    }

    private void initView() {
        findViewById(R.id.ll_starttime).setOnClickListener(this);
        findViewById(R.id.ll_endtime).setOnClickListener(this);
        findViewById(R.id.ll_renttime).setOnClickListener(this);

        findViewById(R.id.picker_yes1).setOnClickListener(this);
        findViewById(R.id.picker_no).setOnClickListener(this);

        findViewById(R.id.btn_ok).setOnClickListener(this);

        picker_rel = (RelativeLayout) findViewById(R.id.picker_rel);
        tv_starttime = (TextView) findViewById(R.id.tv_starttime);
        tv_endtime = (TextView) findViewById(R.id.tv_endtime);
        tv_renttime = (TextView) findViewById(R.id.tv_renttime);
        tv_rentstarthour = (TextView) findViewById(R.id.tv_rentstarthour);
        tv_rentendhour = (TextView) findViewById(R.id.tv_rentendhour);

        pv_startTime = (PickerView) findViewById(R.id.pv_start);
        pv_endTime = (PickerView) findViewById(R.id.pv_endtv);
        // Both wheels get the same 24 labels, with hours below 10 zero-padded: i = 7 gives "07:00"
        // and i = 15 gives "15:00".
        List<String>  startdata = new ArrayList<String>();
        List<String>  enddata = new ArrayList<String>();
        for(int i =0;i<24;i++){
            if(i<10){
                startdata.add("0"+i+":00");
            }else{
                startdata.add(i+":00");
            }
        }
        for(int i =0;i<24;i++){
            if(i<10){
                enddata.add("0"+i+":00");
            }else{
                enddata.add(i + ":00");
            }
        }

        pv_startTime.setData(startdata);
        // The listener only records the text; nothing is shown until picker_yes1 copies the values
        // into the hour labels.
        pv_startTime.setOnSelectListener(new PickerView.onSelectListener() {
            @Override
            public void onSelect(String text) {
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
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.go_back_img:
                finish();
                break;
            case R.id.btn_ok:
                confirmSublet();
                break;
            case R.id.ll_starttime:
                setTimePick(tv_starttime);
                break;
            case R.id.ll_endtime:
                setTimePick(tv_endtime);
                break;
            case R.id.ll_renttime:
                // Opening the panel does not reset startTime or endTime, so earlier wheel choices
                // carry over.
                picker_rel.setVisibility(View.VISIBLE);
                break;
            case R.id.picker_no:
                picker_rel.setVisibility(View.GONE);
                break;
            case R.id.picker_yes1:
                picker_rel.setVisibility(View.GONE);
                // The labels are copied when at least one wheel was moved, so the other label may
                // receive a null value.
                if(!TextUtils.isEmpty(startTime)||!TextUtils.isEmpty(endTime)){
                    tv_rentstarthour.setText(startTime);
                    tv_rentendhour.setText(endTime);
                }
                break;
        }
    }

    private void confirmSublet() {
        RequestParams params = new RequestParams();
        params.put("userNum", Tools.getString(this, "userNum"));
        params.put("token",  Tools.getString(this, "token"));
        // The activity must be started with a RentStallModel.DataBean under the "rentInfo" extra,
        // because the cast result is dereferenced directly.
        params.put("berthId",  ((RentStallModel.DataBean) getIntent().getSerializableExtra("rentInfo")).getBerthId());
        // Sends whatever text the date views hold, normally yyyy/MM/dd from getTime after the user
        // has picked a date.
        params.put("beginTime",tv_starttime.getText().toString());
        params.put("endTime",tv_endtime.getText().toString());
        // The period is the two wheel labels joined by a dash, for example "08:00-18:00", built
        // from the fields rather than the visible hour labels.
        params.put("rentPeriod",startTime+"-"+endTime);

        HttpUtils.AsyncHttpGet(new RequestFinishListener() {

            @Override
            public void onsuccess(String json) {


            }

            @Override
            public void onFail(String json) {
                // A null body is treated as a network problem (see the else branch) rather than a
                // server reply.
                if(json!=null){
                    try {
                        JSONObject obj = new JSONObject(json);
                        // Codes 1 to 7 are validation failures with fixed messages; 100 to 102
                        // share the expired-login dialog. Any other code shows the server's msg
                        // followed by the code, so msg "x" with ret 9 shows "失败，x9".
                        switch (obj.getInt("ret")){
                            case 1:
                                Tools.shortToast(SubletActivity.this, "转租失败，车位 ID 不可为空");
                                break;
                            case 2:
                                Tools.shortToast(SubletActivity.this, "转租失败，车位不存在");
                                break;
                            case 3:
                                Tools.shortToast(SubletActivity.this, "转租失败，转租的开始或截止时间为空或格式有误");
                                break;
                            case 4:
                                Tools.shortToast(SubletActivity.this, "转租时段为空或格式有误");
                                break;
                            case 5:
                                Tools.shortToast(SubletActivity.this, "转租失败，当前用户没有任何专用车位");
                                break;
                            case 6:
                                Tools.shortToast(SubletActivity.this, "转租失败，车位不是当前用户的专用车位");
                                break;
                            case 7:
                                Tools.shortToast(SubletActivity.this, "转租失败，转租时间超出专用车位的时间段内");
                                break;
                            case 100:
                            case 101:
                            case 102:
                                Tools.showDialog(SubletActivity.this,"登录信息已过期，请重新登录");
                                break;
                            case 500:
                                Tools.shortToast(SubletActivity.this,"失败，系统错误");
                                break;
                            default:
                                Tools.shortToast(SubletActivity.this,"失败，"+obj.getString("msg")+obj.getInt("ret"));
                                break;
                        }

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                }else{
                    Tools.shortToast(SubletActivity.this, "网络异常");
                }
            }
        }, Constance.RENTRESEREDBERTH, params);
    }
    private void setTimePick(final TextView tv){
        // Uses the same pattern as getTime, so a date picked earlier parses back when the field is
        // tapped again.
        SimpleDateFormat sf = new SimpleDateFormat("yyyy/MM/dd");
        // These defaults are used when the field text does not parse, for example before any date
        // has been chosen.
        int year = 1990,month = 1,day = 1;
        try {
            Date data = sf.parse(tv.getText().toString());
            Calendar calendar = Calendar.getInstance();
            calendar.setTime(data);
            year = calendar.get(Calendar.YEAR);
            // Calendar.MONTH is zero-based, so a parsed date passes its month as 0 to 11 to the
            // picker.
            month = calendar.get(Calendar.MONTH);
            day = calendar.get(Calendar.DATE);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        pvTime = new TimePickerView(this, TimePickerView.Type.YEAR_MONTH_DAY,year,month,day);

        Calendar calendar = Calendar.getInstance();
        // Restricts the selectable years to the current year through five years ahead, for example
        // Y to Y+5.
        pvTime.setRange(calendar.get(Calendar.YEAR),calendar.get(Calendar.YEAR)+5);
        // This runs after the constructor, so the picker is then set to the current date after
        // being seeded with the parsed values.
        pvTime.setTime(new Date());
        pvTime.setCyclic(false);
        pvTime.setCancelable(true);
        //时间选择后回调
        pvTime.setOnTimeSelectListener(new TimePickerView.OnTimeSelectListener() {
            @Override
            public void onTimeSelect(Date date) {
                // Writes into the TextView passed in by onClick, which is why the parameter is
                // final.
                tv.setText(getTime(date));
            }
        });
        pvTime.show();
    }
    /**
     * Creates a new formatter on each call and returns the date as yyyy/MM/dd, the format
     * confirmSublet sends and setTimePick parses.
     */
    public static String getTime(Date date) {
        SimpleDateFormat format = new SimpleDateFormat("yyyy/MM/dd");
        return format.format(date);
    }
}
