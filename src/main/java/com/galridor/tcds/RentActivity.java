/*
 * Lets a user sign a new lease on a parking berth or renew an existing one by picking start and
 * end dates and a licence plate, then submits the request and passes the server's reply on to a
 * payment screen. onCreate reads the mode from the "flag" extra. It fills the berth fields from a
 * serialized RentStallModel.DataBean for renewals or from separate extras for new signings, starts
 * a fee-rate query and a vehicle query, then builds the views. Date rows, the plate chooser and
 * the confirm button all go through onClick, which validates the dates before confirmRent sends
 * them.
 */
package com.galridor.tcds;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.loopj.android.http.RequestParams;
import com.galridor.listener.RequestFinishListener;
import com.galridor.model.MyCarModel;
import com.galridor.model.RentStallModel;
import com.galridor.ui.AlertDialogMsg;
import com.galridor.ui.TimePickerView;
import com.galridor.utils.ActivityTaskManager;
import com.galridor.utils.Constance;
import com.galridor.utils.HttpUtils;
import com.galridor.utils.JsonUtils;
import com.galridor.utils.Tools;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class RentActivity extends AppCompatActivity implements View.OnClickListener{
	/**
	 * The views come in pairs: tv_starttime, tv_endtime and tv_carno are the input rows, and the
	 * tv_rent* views show the same values in the summary. Every code path that writes one of a
	 * pair also writes the other.
	 */
	private TextView tv_parkname,tv_carno,tv_parkaddress,tv_garagename,tv_berthno,tv_starttime,tv_endtime,tv_rentstarttime,tv_rentendtime,tv_rentcarno;
	private RentStallModel.DataBean mStall;
	private String parkAddress,parkName,parkNum,beginTime,endTime,garageName,berthId;
	private int carSpace,flag = 1;//1代表 => 新签约，2代表 => 续约
	private Button btn_confirmrent;
	private RelativeLayout picker_rel;
	private TimePickerView pvTime;
	private TextView tv_title;
	/**
	 * Stays null until the confirm button passes validation. initCar's failure handler checks for
	 * null because it can run before any dialog exists, while confirmRent's callbacks rely on it
	 * being created just before the request.
	 */
	AlertDialogMsg adm;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_rent);
		ActivityTaskManager.getInstance().putActivity(this);

		findViewById(R.id.go_back_img).setOnClickListener(this);

		// A missing extra defaults to 1, and only the value 2 selects the renewal branch below.
		flag = getIntent().getIntExtra("flag",1);

		if (flag == 2){
			// Renewal depends on the rentInfo extra, and initView later reads mStall.getEndTime(),
			// so mStall must be set whenever flag is 2.
			mStall = (RentStallModel.DataBean) getIntent().getSerializableExtra("rentInfo");

			parkAddress = mStall.getAddress();
			parkName = mStall.getParkName();
			garageName = mStall.getGarageName();
			carSpace = mStall.getSpace();
			berthId = mStall.getBerthId();
		}else {
			parkAddress = getIntent().getStringExtra("parkaddress");
			parkName = getIntent().getStringExtra("parkname");
			parkNum = getIntent().getStringExtra("parknum");
			garageName = getIntent().getStringExtra("garagename");
			// 101 is the fallback berth number when the stall extra is absent.
			carSpace = getIntent().getIntExtra("stall",101);
			berthId = getIntent().getStringExtra("berthid");
		}

		queryReseredFeeRate();

		// Must run after the fields above are filled, since it copies them into the text views.
		initView();

		initCar();
	}

	private void initView(){
		findViewById(R.id.ll_starttime).setOnClickListener(this);
		findViewById(R.id.ll_endtime).setOnClickListener(this);
		findViewById(R.id.ll_carno).setOnClickListener(this);
		findViewById(R.id.picker_yes1).setOnClickListener(this);
		findViewById(R.id.picker_no).setOnClickListener(this);
		btn_confirmrent = (Button) findViewById(R.id.btn_confirmrent);
		btn_confirmrent.setOnClickListener(this);
		btn_confirmrent.setText(flag==1 ? "确认签约":"确认续约");
		picker_rel = (RelativeLayout) findViewById(R.id.picker_rel);


		tv_starttime = (TextView) findViewById(R.id.tv_starttime);
		tv_title = (TextView) findViewById(R.id.tv_title);
		tv_title.setText(flag==1 ? "签约车位":"续约车位");
		tv_endtime = (TextView) findViewById(R.id.tv_endtime);

		if (flag == 2){
			// For a renewal, both dates start at the current contract's end date, written in the
			// yyyy/MM/dd pattern that the confirm check parses.
			tv_starttime.setText(Tools.stringDateFormat(mStall.getEndTime(),"yyyy/MM/dd"));
			tv_endtime.setText(Tools.stringDateFormat(mStall.getEndTime(),"yyyy/MM/dd"));
		}else {
			// A new signing starts both dates at today. Confirming without changes fails the end
			// check: the start becomes tomorrow's midnight after the one-day shift, which is after
			// today's midnight end.
			tv_starttime.setText(Tools.getDate("yyyy/MM/dd"));
			tv_endtime.setText(Tools.getDate("yyyy/MM/dd"));
		}


		tv_parkname = (TextView) findViewById(R.id.tv_parkname);
		tv_parkname.setText(parkName);

		tv_carno = (TextView) findViewById(R.id.tv_carno);

		tv_parkaddress = (TextView) findViewById(R.id.tv_parkaddress);
		tv_parkaddress.setText(parkAddress);

		tv_garagename = (TextView) findViewById(R.id.tv_garagename);
		tv_garagename.setText(garageName);

		tv_berthno = (TextView) findViewById(R.id.tv_berthno);
		tv_berthno.setText(carSpace+"");

		tv_rentstarttime = (TextView) findViewById(R.id.tv_rentstarttime);
		tv_rentstarttime.setText(tv_starttime.getText().toString());

		tv_rentendtime = (TextView) findViewById(R.id.tv_rentendtime);
		tv_rentendtime.setText(tv_endtime.getText().toString());

		tv_rentcarno = (TextView) findViewById(R.id.tv_rentcarno);


	}
	@Override
	public void onClick(View v) {
		switch (v.getId()){
			case R.id.go_back_img:
				finish();
				break;
			case R.id.ll_carno:
				Intent chooseCarIntent = new Intent(RentActivity.this,ChooseCarActivity.class);
				chooseCarIntent.putExtra("carno",tv_rentcarno.getText().toString());
				// 2001 links this launch to the requestCode check in onActivityResult, and the
				// current plate is passed along.
				chooseCarIntent.putExtra("requestcode",2001);
				startActivityForResult(chooseCarIntent,2001);

				break;
			case R.id.ll_starttime:
				setTimePick(tv_starttime,tv_rentstarttime);
				break;
			case R.id.ll_endtime:
				setTimePick(tv_endtime,tv_rentendtime);
				break;
			case R.id.btn_confirmrent:

				// confirmRent reads these fields, so they must be set here before it is called.
				beginTime = tv_starttime.getText().toString();
				endTime = tv_endtime.getText().toString();

				Date nowdate = new Date();
				// Uses the same pattern that setTimePick and initView write, so the parsed dates
				// fall at midnight.
				SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd", Locale.CHINA);
				Calendar rightNow = Calendar.getInstance();
				Date beginDate = null,endDate = null;

				try {

					beginDate = sdf.parse(beginTime);
					endDate = sdf.parse(endTime);
					// the day after the start date must still lie in the future
					rightNow.setTime(beginDate);
					rightNow.add(Calendar.DAY_OF_YEAR,1);
					beginDate = rightNow.getTime();
				} catch (ParseException e) {
					e.printStackTrace();
				}
				// This local boolean hides the int field only inside onClick, so confirmRent still
				// sends the int mode. With a start of today, midnight plus one day is tomorrow's
				// midnight, which is after now, so today is accepted. A start of yesterday gives
				// today's midnight, which is already past, so it is rejected.
				boolean flag = beginDate.after(nowdate);

				if (flag){
					// beginDate is start plus one day, so an end equal to the start is rejected. An
					// end one day later makes beginDate equal endDate, which is not "after", so that
					// is accepted. The minimum span is one day.
					if (beginDate.after(endDate)){
						Tools.shortToast(this,"结束时间不得小于或等于开始时间");
						return;
					}
				}else {
					Tools.shortToast(this,"开始时间有误");
					return;
				}

				// The wait dialog stays up while the request runs, and each callback either closes
				// it or reuses it for an error message.
				adm = new AlertDialogMsg(this);
				adm.builder().setImage(getResources().getDrawable(R.drawable.img_wait))
						.setMsg("正在提交订单，请稍等...").show();

				confirmRent();
				break;
		}
	}


	//确认签约
	private void confirmRent(){
		RequestParams params = new RequestParams();
		params.put("userNum", Tools.getString(this,"userNum"));
		params.put("token", Tools.getString(this,"token"));
		//起始时间：yyyyMMdd + “000000”， 结束时间:yyyyMMdd + “235959”
		params.put("beginTime",beginTime.replace("/","") + "000000");

		params.put("endTime", endTime.replace("/","") + "235959");

		params.put("license", tv_rentcarno.getText().toString());

		params.put("berthId", berthId);

		// Sends the int mode field, 1 or 2, not the boolean used in onClick.
		params.put("signType",flag);


		HttpUtils.AsyncHttpGet(new RequestFinishListener() {
			@Override
			public void onsuccess(String json) {

				Log.d("msg",json);

				// Closes the wait dialog and hands the raw response text to the payment screen.
				// This activity is not finished, so going back returns here.
				adm.setDismiss();
				Intent intent = new Intent();
				intent.setClass(RentActivity.this,RentPayActivity.class);
				intent.putExtra("parkAddress",parkAddress);
				intent.putExtra("json",json);
				startActivity(intent);

			}

			@Override
			public void onFail(String json) {

				if (json != null){
					// Codes 1 to 8 keep the same dialog open and swap in the failure image and
					// message. Codes 100 to 102, 500 and unknown codes close it and show a login
					// dialog or a toast instead, and unknown codes add the server's msg and code.
					adm.setImage(getResources().getDrawable(R.drawable.img_yuebuzu));
					try {
						JSONObject obj = new JSONObject(json);
						switch (obj.getInt("ret")){
							case 1:
								adm.setMsg("签约失败，起始时间参数输入有误").show();
								break;
							case 2:
								adm.setMsg("签约失败，车牌号码不可为空").show();
								break;
							case 3:
								adm.setMsg("签约失败，车位 Id 不可为空").show();
								break;
							case 4:
								adm.setMsg("签约失败，车位不存在").show();
								break;
							case 5:
								adm.setMsg("签约失败，签约类型有误").show();
								break;
							case 6:
								adm.setMsg("签约失败，签约费不对").show();
								break;
							case 7:
								adm.setMsg("签约失败，停车场不支持签约专用车位").show();
								break;
							case 8:
								adm.setMsg("签约失败，时间最多只能签约 70 年").show();
								break;
							case 100:
								adm.setDismiss();
								Tools.showDialog(RentActivity.this,"登录信息已过期，请重新登录");
								break;
							case 101:
								adm.setDismiss();
								Tools.showDialog(RentActivity.this,"登录信息已过期，请重新登录");
								break;
							case 102:
								adm.setDismiss();
								Tools.showDialog(RentActivity.this,"登录信息已过期，请重新登录");
								break;
							case 500:
								adm.setDismiss();
								Tools.shortToast(RentActivity.this,"失败，系统错误");
								break;
							default:
								adm.setDismiss();
								Tools.shortToast(RentActivity.this,"失败，"+ obj.getString("msg") + obj.getInt("ret"));
								break;
						}


					} catch (JSONException e) {
						// A response that is not JSON, or has no integer ret, is reported like a
						// lost connection.
						e.printStackTrace();
						adm.setDismiss();
						Tools.shortToast(RentActivity.this,"网络异常");
					}
				}else {
					adm.setDismiss();
					Tools.shortToast(RentActivity.this,"网络异常");
				}
			}
		}, Constance.APPLYRESEREDBERTH,params);

	}

	//查询预约费率
	private void queryReseredFeeRate(){
		RequestParams params = new RequestParams();
		params.put("userNum", Tools.getString(this,"userNum"));
		params.put("token", Tools.getString(this,"token"));
		// parkNum is only assigned in onCreate's new-signing branch, so renewals send this request
		// with the field unset.
		params.put("parkNum", parkNum);
		HttpUtils.AsyncHttpGet(new RequestFinishListener() {
			@Override
			public void onsuccess(String json) {
				// The result is only logged, and nothing on screen uses it.
				Log.d("msg",json);
			}

			@Override
			public void onFail(String json) {
				if (json != null){
					Log.d("msg",json);
				}else {
					Tools.shortToast(RentActivity.this,"网络异常");
				}
			}
		},Constance.QUERYRESEREDFEERATE,params);
	}


	private  void setTimePick(final TextView tv1, final TextView tv2){

		SimpleDateFormat sf = new SimpleDateFormat("yyyy/MM/dd");
		// These values are used only if the field text fails to parse.
		int year = 1990;
		int month = 1;
		int day= 1;

		try {
			Date date = sf.parse(tv1.getText().toString());
			Calendar calendar = Calendar.getInstance();
			calendar.setTime(date);
			year = calendar.get(Calendar.YEAR);
			// Calendar.MONTH counts from zero, so January is passed as 0.
			month = calendar.get(Calendar.MONTH);
			day = calendar.get(Calendar.DAY_OF_MONTH);
		} catch (ParseException e) {
			e.printStackTrace();
		}

		pvTime = new TimePickerView(this, TimePickerView.Type.YEAR_MONTH_DAY,year,month,day);

		Calendar calendar = Calendar.getInstance();
		// The year range runs from the current year to five years ahead. setTime is then given
		// today's date, after the constructor received the parsed one.
		pvTime.setRange(calendar.get(Calendar.YEAR),calendar.get(Calendar.YEAR) + 5);
        pvTime.setTime(new Date());
        pvTime.setCyclic(false);
        pvTime.setCancelable(true);

        pvTime.setOnTimeSelectListener(new TimePickerView.OnTimeSelectListener() {
            @Override
            public void onTimeSelect(Date date) {
                // Writes the input row and its summary copy in the same yyyy/MM/dd form that
                // onClick parses.
                tv1.setText(getTime(date));
                tv2.setText(getTime(date));
            }
        });
        pvTime.show();
    }

	public static String getTime(Date date){//可根据需要自行截取数据显示
		SimpleDateFormat format = new SimpleDateFormat("yyyy/MM/dd");
		return format.format(date);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// A chooser that returns no Intent, for example when closed with back, changes nothing.
		if (data == null){
			return;
		}

		Bundle bundle = data.getExtras();

		if (requestCode==2001){
			// The plate is applied only for request 2001 with result 1002 and a non-empty value.
			// Otherwise both plate views keep their current text.
			if (resultCode == 1002){
				if (!TextUtils.isEmpty(bundle.getString("carplate"))){
					tv_rentcarno.setText(bundle.getString("carplate"));
					tv_carno.setText(bundle.getString("carplate"));
				}
			}
		}

	}

	private void initCar(){
		RequestParams params = new RequestParams();
		params.put("userNum", Tools.getString(this,"userNum"));
		params.put("token", Tools.getString(this,"token"));
		HttpUtils.AsyncHttpGet(new RequestFinishListener() {
			@Override
			public void onsuccess(String json) {

				MyCarModel model = JsonUtils.shareJsonUtils().parseJson2Obj(json,MyCarModel.class);

				// When the user has vehicles, the first one in the returned list is preselected in
				// both plate views.
				if (model.getData().size() == 0){
					Tools.shortToast(RentActivity.this,"还没有车辆哦，请添加车辆");
				} else {
					tv_rentcarno.setText(model.getData().get(0).getLicense());
					tv_carno.setText(model.getData().get(0).getLicense());
				}

			}

			@Override
			public void onFail(String json) {
				if (json != null){
					try {
						JSONObject obj = new JSONObject(json);
						switch (obj.getInt("ret")){
							case 100:
								// adm is null if confirm has not been pressed yet, because only
								// the confirm path creates the dialog.
								if (adm != null) adm.setDismiss();
								Tools.showDialog(RentActivity.this,"登录信息已过期，请重新登录");
								break;
							case 101:
								if (adm != null) adm.setDismiss();
								Tools.showDialog(RentActivity.this,"登录信息已过期，请重新登录");
								break;
							case 102:
								if (adm != null) adm.setDismiss();
								Tools.showDialog(RentActivity.this,"登录信息已过期，请重新登录");
								break;
							case 500:
								if (adm != null) adm.setDismiss();
								Tools.shortToast(RentActivity.this,"失败，系统错误");
								break;
							default:
								if (adm != null) adm.setDismiss();
								Tools.shortToast(RentActivity.this,"失败，"+ obj.getString("msg") + obj.getInt("ret"));
								break;
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}else {
					Tools.shortToast(RentActivity.this,"网络异常");
				}
			}
		},Constance.QUERYVEHICLES,params);
	}
}
