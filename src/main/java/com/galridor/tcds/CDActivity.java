/*
 * Shows the signed-in member's stopped-car records in a list. onCreate binds the views and then
 * sends one asynchronous GET. The success callback parses the JSON into MyCarStallModel and gives
 * its data list to a WashChageAdapter on the ListView. Both back controls finish the screen.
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

public class CDActivity extends BaseActivity implements View.OnClickListener {
	/** 自定义对象 */
	private WashChageAdapter mWashChageAdapter;
	private ListView mListView;
	private List<MyCarStallModel.MyCarStallData> mCarStallDatas;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_cd);
		// Registers this screen with the shared ActivityTaskManager, the same manager other
		// screens use for bulk closing.
		ActivityTaskManager.getInstance().putActivity(this);
		initView();
		// Must run after initView, because the success callback writes into mListView.
		getStopCar();
	}

	/**
	 * 控件初始化
	 */
	private void initView() {
		mListView = (ListView) findViewById(R.id.cd_listview);
		findViewById(R.id.go_back_img).setOnClickListener(this);
		findViewById(R.id.go_back_txt).setOnClickListener(this);
	}

	public void getStopCar() {
		RequestParams params = new RequestParams();

		// The member id comes from locally stored values under the key "id".
		params.put("memberId", Tools.getString(getApplicationContext(), "id"));

		HttpUtils.AsyncHttpGet(new RequestFinishListener() {
			@Override
			public void onsuccess(String json) {
				Log.d("tag", json);
				MyCarStallModel model = JsonUtils.shareJsonUtils().parseJson2Obj(json, MyCarStallModel.class);
				// The list is kept in a field, and a new adapter replaces the old one on every
				// successful response.
				mCarStallDatas = model.getData();
				// 获取ListView对象，通过调用setAdapter方法为ListView设置Adapter设置适配器
				mWashChageAdapter = new WashChageAdapter(getApplicationContext(), mCarStallDatas);
				mListView.setAdapter(mWashChageAdapter);
			}

			@Override
			public void onFail(String json) {
				// A failure with a message shows that message, and a null message falls back to a
				// generic server-error toast.
				if (json != null) {
					Tools.shortToast(getApplicationContext(), json);
				} else {
					Tools.shortToast(getApplicationContext(), "服务器异常");
				}
			}
		}, Constance.GET_STOPCAR_MESSAGE, params);
	}

	/**
	 * 点击事件
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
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
