/*
 * Shows the times and fee of one parking record passed in the "data" extra. onCreate binds the
 * text views first and then reads the extras. It fills the fields only when the record is present,
 * so a missing extra leaves the layout's own text in place. Both back controls close the screen.
 */
package com.galridor.tcds;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.galridor.model.BalanceModel;
import com.galridor.utils.ActivityTaskManager;
import com.galridor.utils.Tools;

public class MyRaseDetailActivity extends BaseActivity implements View.OnClickListener {
	
	private TextView tv_appointment_time,tv_Signo_intime,tv_garage_intime,tv_garage_outtime,tv_signo_outtime,tv_stop_time,tv_l_garage_stoptime,tv_p_garage_stoptime,tv_l_price;

	private BalanceModel.BalanceList mBalanceList;
	private String title = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.consumption_details);
		ActivityTaskManager.getInstance().putActivity(this);
		initView();
		title = getIntent().getStringExtra("title");
		// A missing or non-matching extra gives null here, and the null check below then skips
		// setView.
		mBalanceList = (BalanceModel.BalanceList) getIntent().getSerializableExtra("data");
		

		findViewById(R.id.go_back_img).setOnClickListener(this);
		findViewById(R.id.go_back_txt).setOnClickListener(this);
		
		if (mBalanceList != null) {
			setView();
		}
	}
	
	private void initView() {
		tv_appointment_time = (TextView) findViewById(R.id.tv_appointment_time);
		tv_Signo_intime = (TextView) findViewById(R.id.tv_Signo_intime);
		tv_garage_intime = (TextView) findViewById(R.id.tv_garage_intime);
		tv_garage_outtime = (TextView) findViewById(R.id.tv_garage_outtime);
		tv_signo_outtime = (TextView) findViewById(R.id.tv_signo_outtime);
		tv_stop_time = (TextView) findViewById(R.id.tv_stop_time);
		tv_p_garage_stoptime = (TextView) findViewById(R.id.tv_p_garage_stoptime);
		tv_l_price = (TextView) findViewById(R.id.tv_l_price);
	}
	
	/**
	 * Each timestamp is formatted with the pattern "yyyy-MM-dd HH:mm:ss". The two durations are
	 * differences of the record's getters: the whole stay is out time minus in time, and the time
	 * in the space is space-out minus space-in. Both are formatted by Date2String1.
	 */
	private void setView(){
		tv_appointment_time.setText(Tools.Date2String(mBalanceList.getAppointTime(), "yyyy-MM-dd HH:mm:ss"));
		tv_Signo_intime.setText(Tools.Date2String(mBalanceList.getInTime(), "yyyy-MM-dd HH:mm:ss"));
		tv_garage_intime.setText(Tools.Date2String(mBalanceList.getInSpaceTime(), "yyyy-MM-dd HH:mm:ss"));
		tv_garage_outtime.setText(Tools.Date2String(mBalanceList.getOutSpaceTime(), "yyyy-MM-dd HH:mm:ss"));
		tv_signo_outtime.setText(Tools.Date2String(mBalanceList.getOutTime(), "yyyy-MM-dd HH:mm:ss"));
		tv_stop_time.setText(Tools.Date2String1(mBalanceList.getOutTime()-mBalanceList.getInTime()));
		tv_p_garage_stoptime.setText(Tools.Date2String1(mBalanceList.getOutSpaceTime()-mBalanceList.getInSpaceTime()));
		// Concatenating with an empty string turns the fee into text before it reaches setText.
		tv_l_price.setText(""+mBalanceList.getParkFee());
	}
	

	@Override
	public void onClick(View key) {
		switch (key.getId()) {
		case R.id.go_back_img:
			finish();
			break;
		case R.id.go_back_txt:
			finish();
			break;
		}
	}
}
