/*
 * Lists the car-stall records for the member id stored under the "id" key, loading them from the
 * server when the screen opens. getStopCar shows a progress dialog and fetches by member id. It
 * then either fills the list through IfromCarAdapter or shows the no_message panel. Tapping a row
 * opens ParkStallActivity for that record. When the request fails with no response body, the panel
 * becomes a retry button that calls getStopCar again.
 */
package com.galridor.tcds;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.loopj.android.http.RequestParams;
import com.galridor.adapter.IfromCarAdapter;
import com.galridor.listener.OnCarClickCallBack;
import com.galridor.listener.RequestFinishListener;
import com.galridor.model.MyCarStallModel;
import com.galridor.utils.ActivityTaskManager;
import com.galridor.ui.CustomProgressDialog;
import com.galridor.utils.Constance;
import com.galridor.utils.HttpUtils;
import com.galridor.utils.JsonUtils;
import com.galridor.utils.Tools;

import java.util.List;

public class WYQCActivity extends BaseActivity implements View.OnClickListener {
	private RelativeLayout no_message;
	private TextView no_message_content;
	private CustomProgressDialog progressDialog = null;
	private ListView mListView;
	private IfromCarAdapter mIfromCarAdapter;
	private List<MyCarStallModel.MyCarStallData> mCarStallDatas;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_wyqc);
		ActivityTaskManager.getInstance().putActivity(this);
		// The dialog must exist before getStopCar runs, because that method starts it immediately.
		progressDialog = CustomProgressDialog.createDialog(this);
		initView();
		getStopCar();
	}

	private void initView() {
		findViewById(R.id.go_back_img).setOnClickListener(this);
		findViewById(R.id.go_back_txt).setOnClickListener(this);
		no_message_content = (TextView) findViewById(R.id.no_message_content);
		// The panel's view id is wyqc_message, which is the id onClick matches to trigger a retry.
		no_message = (RelativeLayout) findViewById(R.id.wyqc_message);
		mListView = (ListView) findViewById(R.id.wyqc_listview);
	}

	public void getStopCar() {
		progressDialog.startProgressDialog(progressDialog, WYQCActivity.this);
		RequestParams params = new RequestParams();
		params.put("memberId", Tools.getString(getApplicationContext(), "id"));
		HttpUtils.AsyncHttpGet(new RequestFinishListener() {

			@Override
			public void onsuccess(String json) {
				Log.d("tag", json);
				MyCarStallModel model = JsonUtils.shareJsonUtils()
						.parseJson2Obj(json, MyCarStallModel.class);
				// Only a non-empty list gets an adapter. An empty one shows the panel without a
				// retry listener, because arg 1 skips it.
				if (model.getData().size() > 0) {
					mCarStallDatas = model.getData();
					mIfromCarAdapter = new IfromCarAdapter(getApplicationContext(),mCarStallDatas, new OnCarClickCallBack() {

						@Override
						public void carStall(int pos) {
							Intent mIntent = new Intent(getApplicationContext(), ParkStallActivity.class);
							mIntent.putExtra("title", "我的车所在车位");
							mIntent.putExtra("parkId", mCarStallDatas.get(pos).getParkId());
							mIntent.putExtra("data", mCarStallDatas.get(pos));
							startActivityForResult(mIntent, 1001);
						}
						
					});
					mListView.setAdapter(mIfromCarAdapter);
					no_message.setVisibility(View.GONE);
				} else {
					setMassage("您还没车在停车场中！", 1);
				}
				progressDialog.stopProgressDialog(progressDialog);
			}

			@Override
			public void onFail(String json) {
				progressDialog.stopProgressDialog(progressDialog);
				no_message.setVisibility(View.VISIBLE);
				// A non-null body is treated like an empty list. A null body means the request
				// itself failed, so it gets the retryable message.
				if (json != null) {
					setMassage("您还没车在停车场中！", 1);
				} else {
					setMassage("加载失败！请重新加载", 0);
				}
			}
		}, Constance.GET_STOPCAR_MESSAGE, params);
	}

	/**
	 * arg 0 makes the panel clickable for a retry, and any other value only shows the text.
	 */
	public void setMassage(String mString, int arg) {
		if (arg == 0)
			no_message.setOnClickListener(this);
		no_message.setVisibility(View.VISIBLE);
		no_message_content.setText(mString);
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
		case R.id.wyqc_message:
			getStopCar();
			break;
		}
	}
}
