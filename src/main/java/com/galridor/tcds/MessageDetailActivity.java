package com.galridor.tcds;

import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import com.loopj.android.http.RequestParams;
import com.galridor.listener.RequestFinishListener;
import com.galridor.model.MessageDetailModel;
import com.galridor.utils.ActivityTaskManager;
import com.galridor.ui.CustomProgressDialog;
import com.galridor.utils.Constance;
import com.galridor.utils.HttpUtils;
import com.galridor.utils.JsonUtils;
import com.galridor.utils.Tools;

public class MessageDetailActivity extends BaseActivity implements View.OnClickListener {

	private TextView tv_message_content, tv_message_time, tv_message_title;

	private String mInfoId = "";// 消息id

	private CustomProgressDialog progressDialog = null;

	private MessageDetailModel.MessageDetailData mDetailData;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ActivityTaskManager.getInstance().putActivity(this);
		setContentView(R.layout.activity_message_details);

		mInfoId = getIntent().getStringExtra("infoId");

		progressDialog = CustomProgressDialog.createDialog(this);

		initView();

		getMassageDetail();

	}

	private void initView() {
		tv_message_content = (TextView) findViewById(R.id.tv_message_content);
		tv_message_time = (TextView) findViewById(R.id.tv_message_time);
		tv_message_title = (TextView) findViewById(R.id.tv_message_title);
		findViewById(R.id.go_back_img).setOnClickListener(this);
		findViewById(R.id.go_back_txt).setOnClickListener(this);

	}

	private void setView() {
		tv_message_content.setText(mDetailData.getInfonotify());

		tv_message_time.setText(Tools.Date2String(Long.valueOf(mDetailData.getCreateTime()), "yyyy-MM-dd"));

		tv_message_title.setText("信息提示：" + mDetailData.getTitle());
	}

	private void getMassageDetail() {
		progressDialog.startProgressDialog(progressDialog, this);
		RequestParams params = new RequestParams();
		params.put("infoId", mInfoId);
		HttpUtils.AsyncHttpGet(new RequestFinishListener() {
			@Override
			public void onsuccess(String json) {

				Log.d("debug", json);
				MessageDetailModel detailModel = JsonUtils.shareJsonUtils().parseJson2Obj(json, MessageDetailModel.class);

				mDetailData = detailModel.getData();

				setView();

				progressDialog.stopProgressDialog(progressDialog);
			}

			@Override
			public void onFail(String json) {

				progressDialog.stopProgressDialog(progressDialog);

				Log.d("debug", "获取消息详情失败");
			}
		}, Constance.PUSH_DETAIL, params);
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
