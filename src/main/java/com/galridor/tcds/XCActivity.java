/*
 * Shows the current member's car stall records in a list. onCreate wires the back controls and the
 * ListView, then getStopCar sends one request with the stored member id. On success it parses the
 * JSON into MyCarStallModel and binds its data list through a new WashChageAdapter. On failure it
 * shows a toast with the server's message, or a fixed server-error text when none is given.
 */
package com.galridor.tcds;

import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ListView;

import com.loopj.android.http.RequestParams;
import com.galridor.adapter.WashChageAdapter;
import com.galridor.listener.RequestFinishListener;
import com.galridor.model.MyCarStallModel;
import com.galridor.utils.ActivityTaskManager;
import com.galridor.utils.Constance;
import com.galridor.utils.HttpUtils;
import com.galridor.utils.JsonUtils;
import com.galridor.utils.Tools;

import java.util.List;

/**
 * 停车/洗车界面
 * 
 */
public class XCActivity extends BaseActivity implements View.OnClickListener {

	private ListView mListView = null;

	private WashChageAdapter mWashChageAdapter = null;

	private List<MyCarStallModel.MyCarStallData> mCarStallDatas = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_xc);
		// Registers this screen with the shared task manager, so bulk calls such as
		// closeAllActivityExceptOne can reach it.
		ActivityTaskManager.getInstance().putActivity(this);

		// initView must run before getStopCar, because the success callback sets the adapter on
		// mListView, which would otherwise still be null.
		initView();
		getStopCar();
	}

	private void initView() {
		mListView = (ListView) findViewById(R.id.xc_listview);

		findViewById(R.id.go_back_img).setOnClickListener(this);
		findViewById(R.id.go_back_txt).setOnClickListener(this);

	}

	public void getStopCar() {
		RequestParams params = new RequestParams();
		// The member id comes from stored values under the key "id", and the request is sent with
		// whatever that returns.
		params.put("memberId", Tools.getString(getApplicationContext(), "id"));

		HttpUtils.AsyncHttpGet(new RequestFinishListener() {

			@Override
			public void onsuccess(String result) {
				Log.d("tag", result);
				MyCarStallModel myCarStallModel = JsonUtils.shareJsonUtils()
						.parseJson2Obj(result, MyCarStallModel.class);
				// The field and a freshly built adapter are replaced together on each success, so
				// the list shows exactly the last parsed data.
				mCarStallDatas = myCarStallModel.getData();
				// 把获取的数据设置到listview里
				mWashChageAdapter = new WashChageAdapter(
						getApplicationContext(), mCarStallDatas);
				mListView.setAdapter(mWashChageAdapter);
			}

			@Override
			public void onFail(String result) {
				if (result != null) {
					Tools.shortToast(getApplicationContext(), result);
				} else {
					Tools.shortToast(getApplicationContext(), "服务器异常");
				}
			}
		}, Constance.GET_STOPCAR_MESSAGE, params);
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.go_back_img:
			finish();
			break;
		case R.id.go_back_txt:
			finish();
			break;
		default:
			break;
		}
	}
}
