/*
 * Pages through parks near the current position in a pull-to-refresh list and opens an action
 * window for a tapped park. Each request carries the application's latitude and longitude plus the
 * page number and size. The isRefresh and isLoad flags, set by onRefresh and onLoadMore, decide
 * whether returned rows replace the list, extend it, or start it. A short page turns load-more
 * off. The window's actions open booking, whole-rental space selection or navigation, and the
 * first two need a stored member id or else show a dialog from Tools.
 */
package com.galridor.tcds;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;

import com.baidu.navisdk.adapter.BNRoutePlanNode;
import com.loopj.android.http.RequestParams;
import com.galridor.adapter.NearbyParkAdapter;
import com.galridor.application.YTCApplication;
import com.galridor.listener.RequestFinishListener;
import com.galridor.model.ParkListModel;
import com.galridor.utils.ActivityTaskManager;
import com.galridor.ui.StopWindow;
import com.galridor.ui.XListView;
import com.galridor.util.BNBaiduUtils;
import com.galridor.utils.Constance;
import com.galridor.utils.HttpUtils;
import com.galridor.utils.JsonUtils;
import com.galridor.utils.Tools;

import java.util.ArrayList;
import java.util.List;

public class NearbyParkActivity extends BaseActivity implements
		View.OnClickListener, XListView.IXListViewListener {

	private XListView mListView;
	/**
	 * Pages count from 1. onRefresh resets to 1, onLoadMore increments before the request, and a
	 * failed load-more decrements. For example, after page 2 has loaded, a load-more asks for 3;
	 * if that fails, page returns to 2, so the next pull asks for 3 again.
	 */
	private int page = 1;
	private int pageSize = 10;
	private NearbyParkAdapter mAdapter;
	private List<ParkListModel.ParkData> mParkDatas = new ArrayList<ParkListModel.ParkData>();
	/**
	 * After the first pull exactly one of the two flags is true. Both are false only for the
	 * initial load started from onCreate.
	 */
	private boolean isRefresh = false;
	private boolean isLoad = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_nearby_stall);
		ActivityTaskManager.getInstance().putActivity(this);
		// Navigation is set up here, before any window can ask for a route.
		BNBaiduUtils.getInstance().initBaudu(this);
		initView();
		getParklist();
	}

	private void initView() {
		findViewById(R.id.go_back_img).setOnClickListener(this);
		findViewById(R.id.go_back_txt).setOnClickListener(this);
		mListView = (XListView) findViewById(R.id.nearby_list);

		mListView.setXListViewListener(this);
		// Load-more stays off until isShowLoad sees a full page.
		mListView.setPullLoadEnable(false);

		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int position,
					long arg3) {
				// the list's first row is the pull-to-refresh header
				chooseStop(position - 1);
			}
		});
	}

	public void getParklist() {
		RequestParams params = new RequestParams();
		// positionX carries the latitude and positionY the longitude.
		params.put("positionX", Double.valueOf(YTCApplication.getLatitude()));
		params.put("positionY", Double.valueOf(YTCApplication.getLongitude()));
		params.put("pageSize", pageSize);
		params.put("pageNo", page);
		HttpUtils.AsyncHttpGet(new RequestFinishListener() {
			@Override
			public void onsuccess(String json) {
				Log.d("tag", json);
				ParkListModel model = JsonUtils.shareJsonUtils().parseJson2Obj(
						json, ParkListModel.class);
				// Refresh replaces the rows and load-more appends them. The first success creates
				// mAdapter, also when it answers a refresh.
				if (isRefresh && mAdapter != null) {
					mParkDatas.clear();
					mParkDatas.addAll(model.getData());
					mAdapter.notifyDataSetChanged();
				} else if (isLoad) {
					mParkDatas.addAll(model.getData());
					mAdapter.notifyDataSetChanged();
				} else {
					mParkDatas.addAll(model.getData());
					mAdapter = new NearbyParkAdapter(getApplicationContext(),
							mParkDatas);
					mListView.setAdapter(mAdapter);
				}
				// With pageSize 10, a page of 10 rows enables load-more and a page of 7 disables
				// it, since a short page is taken as the last.
				isShowLoad(model.getData().size());
			}

			@Override
			public void onFail(String json) {
				mListView.stopRefresh();
				mListView.stopLoadMore();
				// A failed load-more asks for the same page again next time.
				if (isLoad) {
					page--;
				}
				if (json != null) {
					Tools.shortToast(getApplicationContext(), json);
				} else {
					Tools.shortToast(getApplicationContext(), "服务器异常");
				}
			}
		}, Constance.GET_PARKLIST, params);
	}

	/**
	 * Besides toggling load-more, this ends both pull animations and sets the refresh label.
	 */
	private void isShowLoad(int size) {
		if (size < pageSize) {
			mListView.setPullLoadEnable(false);
		} else {
			mListView.setPullLoadEnable(true);
		}
		mListView.stopRefresh();
		mListView.stopLoadMore();
		mListView.setRefreshTime("刚刚");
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

	/**
	 * position indexes mParkDatas. The window receives the park's address, its free-space count,
	 * and its distance multiplied by 1000.
	 */
	private void chooseStop(final int position) {
		View view = LayoutInflater.from(this).inflate(R.layout.view_stop, null);
		StopWindow stopWindow = new StopWindow(this, view, mParkDatas.get(position).getAddress(),
				mParkDatas.get(position).getFreeSpace(), 0, 0, mParkDatas.get(position).getDistance() * 1000,
				new StopWindow.OnPublicCommentClickListener() {
					@Override
					public void onClick(String theme) {
						try {
							// theme is the label of the tapped action. An empty stored id means no
							// member is signed in, so a dialog is shown instead of opening the
							// next screen.
							if (theme.equals("我要停车")) {
								if (Tools.getString(getApplicationContext(),
										"id").equals("")) {
									Tools.showDialog(NearbyParkActivity.this);
								} else {
									Intent intent = new Intent();
									intent.setClass(NearbyParkActivity.this,
											YYTCActivity.class);
									intent.putExtra("parkName", mParkDatas.get(
											position).getParkName());
									intent.putExtra("parkId", mParkDatas.get(
											position).getId());
									intent.putExtra("validDate", mParkDatas.get(
											position).getValidDate());
									startActivity(intent);
								}
							} else if (theme.equals("车位整租")) {
								if (Tools.getString(getApplicationContext(),
										"id").equals("")) {
									Tools.showDialog(NearbyParkActivity.this);
								} else {
									Intent intent = new Intent(
											getApplicationContext(),
											ParkStallActivity.class);
									intent.putExtra("title", "整租车位");
									intent.putExtra("parkId",
											mParkDatas.get(position).getId());
									startActivityForResult(intent, 1001);
								}
							} else if (theme.equals("导航")) {
								// The route uses GCJ02 coordinates and passes the park's longitude
								// before its latitude.
								BNBaiduUtils.getInstance().routeplanToNavi(
										BNRoutePlanNode.CoordinateType.GCJ02,
										mParkDatas.get(position).getParkLon(),
										mParkDatas.get(position).getParkLat(),
										NearbyParkActivity.this);
							}
						} catch (Exception e) {
							// Any exception from these actions is only printed, so a failed action
							// leaves the screen as it was.
							e.printStackTrace();
						}
					}
				});
		stopWindow.showAtLocation(view, Gravity.BOTTOM, 0, 0);
	}

	@Override
	public void onRefresh() {
		// Setting isRefresh and clearing isLoad makes onsuccess replace the rows rather than
		// append them.
		isRefresh = true;
		isLoad = false;
		page = 1;
		getParklist();
	}

	@Override
	public void onLoadMore() {
		// Setting isLoad makes onsuccess append, and makes onFail undo this increment.
		isLoad = true;
		isRefresh = false;
		page++;
		getParklist();
	}
}
