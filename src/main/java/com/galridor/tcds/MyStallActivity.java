/*
 * Lists the member's own parking spaces from the server and lets each be put up for sublease,
 * taken off it, or have its sublease income opened. getStopCar sends the stored member id under a
 * progress dialog. On success it builds an adapter whose callback sends toggle taps to a confirm
 * dialog and income taps to SubleaseIncomeActivity. Confirming runs isSublets, which sends the
 * space id and new status and reloads the list on success. An empty result or a failure shows a
 * notice panel, and only the panel shown without a server message is wired to reload.
 */
package com.galridor.tcds;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.loopj.android.http.RequestParams;
import com.galridor.adapter.MyStallAdapter;
import com.galridor.listener.MyStallCallBack;
import com.galridor.listener.RequestFinishListener;
import com.galridor.model.StallModel;
import com.galridor.utils.ActivityTaskManager;
import com.galridor.ui.AlertDialog;
import com.galridor.ui.CustomProgressDialog;
import com.galridor.utils.Constance;
import com.galridor.utils.HttpUtils;
import com.galridor.utils.JsonUtils;
import com.galridor.utils.Tools;

import java.util.ArrayList;
import java.util.List;

public class MyStallActivity extends BaseActivity implements View.OnClickListener {

	private ListView mListView;
	private MyStallAdapter mStallAdapter;
	private List<StallModel.ResultStall> mStallDatas = new ArrayList<StallModel.ResultStall>();
	private RelativeLayout no_message;
	private TextView no_message_content;
	private ImageView no_logo;
	private CustomProgressDialog progressDialog = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_wdcw);
		ActivityTaskManager.getInstance().putActivity(this);
		progressDialog = CustomProgressDialog.createDialog(this);
		initView();
		getStopCar();
	}

	private void initView() {
		mListView = (ListView) findViewById(R.id.wdcw_list);
		findViewById(R.id.go_back_img).setOnClickListener(this);
		findViewById(R.id.go_back_txt).setOnClickListener(this);
		no_message_content = (TextView) findViewById(R.id.no_message_content);
		no_message = (RelativeLayout) findViewById(R.id.no_message);
		no_logo = (ImageView) findViewById(R.id.logo);
	}
	
	/**
	 * Type 0 makes the panel clickable, so onClick can call getStopCar again. Other types leave
	 * the listener as it was, so a panel made clickable earlier stays clickable.
	 */
	public void setMassage(String message,int type){
		if (type == 0) {
			no_message.setOnClickListener(this);
		}
		no_message.setVisibility(View.VISIBLE);
		no_message_content.setText(message);
		no_logo.setImageDrawable(getResources().getDrawable(R.drawable.icon_car_nomal));
	}

	/**
	 * Each successful call replaces mStallDatas and builds a new adapter rather than updating the
	 * old one.
	 */
	public void getStopCar() {
		progressDialog.startProgressDialog(progressDialog, this);
		RequestParams params = new RequestParams();
		params.put("memberId", Tools.getString(getApplicationContext(), "id"));
		HttpUtils.AsyncHttpGet(new RequestFinishListener() {
			@Override
			public void onsuccess(String json) {
				Log.d("tag", json);
				StallModel model = JsonUtils.shareJsonUtils().parseJson2Obj(
						json, StallModel.class);
				// An empty list shows the notice with type 1, so tapping it does not reload.
				if (model.getData().size() == 0) {
					setMassage("您还没有专属车位！", 1);
				} else {
					no_message.setVisibility(View.GONE);
					mStallDatas = model.getData();
					mStallAdapter = new MyStallAdapter(
							getApplicationContext(), mStallDatas,
							new MyStallCallBack() {

								@Override
								public void isSublet(int status, String id) {
									// The requested status is the opposite of the current one. A
									// current status of 0 asks for 1, and any other value asks for
									// 0, each with its own confirm text.
									if (status == 0) {
										showDialog("24小时之内只能转租一次，您确定转租吗？", 1, id);
									} else {
										showDialog("24小时之内只能转租一次，您确定取消转租吗？", 0, id);
									}
								}

								@Override
								public void earnings(String id) {
									Intent intent = new Intent(
											getApplicationContext(),
											SubleaseIncomeActivity.class);
									intent.putExtra("spaceId", id);
									startActivity(intent);
								}
							});
					mListView.setAdapter(mStallAdapter);
				}
				progressDialog.stopProgressDialog(progressDialog);
			}

			@Override
			public void onFail(String json) {
				progressDialog.stopProgressDialog(progressDialog);
				no_message.setVisibility(View.VISIBLE);
				// A non-null json is shown as the server's message with a non-reloading notice. A
				// null json shows the tap-to-reload notice instead.
				if (json != null) {
					setMassage("您还没有专属车位！", 1);
					Tools.shortToast(getApplicationContext(), json);
				} else {
					setMassage("加载失败。。。点击重新加载！", 0);
					Tools.shortToast(getApplicationContext(), "服务器异常");
				}
			}
		}, Constance.GET_PARK_SPACE, params);
	}

	/**
	 * The negative handler is empty, so cancelling sends no request.
	 */
	public void showDialog(String content, final int status, final String id) {
		new AlertDialog(this).builder().setTitle("提示").setMsg(content)
				.setPositiveButton("", new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						isSublets(status, id);
					}
				}).setNegativeButton("", new View.OnClickListener() {

					@Override
					public void onClick(View v) {

					}
				}).show();
	}

	/**
	 * No progress dialog is shown for this request. On success the list is fetched again through
	 * getStopCar, which shows its own dialog.
	 */
	public void isSublets(int status, String id) {
		RequestParams params = new RequestParams();
		params.put("id", id);
		params.put("con", status);
		HttpUtils.AsyncHttpGet(new RequestFinishListener() {
			@Override
			public void onsuccess(String json) {
				getStopCar();
			}

			@Override
			public void onFail(String json) {
				if (json != null) {
					Tools.shortToast(getApplicationContext(), json);
				} else {
					Tools.shortToast(getApplicationContext(), "服务器异常");
				}
			}
		}, Constance.ISZZ, params);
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
		case R.id.no_message:
			getStopCar();
			break;
		}
	}
}
