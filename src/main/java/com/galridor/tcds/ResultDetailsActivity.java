/*
 * Shows the two times passed in the intent, formatted as "MM-dd HH:mm", with back controls that
 * close the screen.
 */
package com.galridor.tcds;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.galridor.utils.ActivityTaskManager;
import com.galridor.utils.Tools;

/**
 * 转入结果
 */
public class ResultDetailsActivity extends BaseActivity implements View.OnClickListener {
	private TextView tv_start_time,tv_stop_time;
	private long mStartTime=0,mEndTime=0;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_result_details);
		ActivityTaskManager.getInstance().putActivity(this);
		// Either time defaults to 0 when its extra is absent.
		mStartTime=getIntent().getLongExtra("transferTime", 0);
		// The end time is read from the extra named "toBanlance".
		mEndTime=getIntent().getLongExtra("toBanlance", 0);
		initView();
	}
	private void initView() {
		findViewById(R.id.go_back_img).setOnClickListener(this);
		findViewById(R.id.go_back_txt).setOnClickListener(this);
		tv_start_time=(TextView) findViewById(R.id.tv_time);
		tv_stop_time=(TextView) findViewById(R.id.tv_stop_time);
		tv_start_time.setText(Tools.Date2String(mStartTime, "MM-dd HH:mm"));
		tv_stop_time.setText(Tools.Date2String(mEndTime, "MM-dd HH:mm"));
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.go_back_img:
			finish();
			break;
		case R.id.go_back_txt:
			finish();
			break;
		}
	}
}
