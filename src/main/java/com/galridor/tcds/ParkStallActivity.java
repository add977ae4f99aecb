/*
 * Shows the stalls of one car park area as stacked six-column grids, loaded from the server for
 * the parkId extra and the selected area. A title of "我的车所在车位" switches to own-car mode: the area
 * and stall number come from the passed stall record, the area spinner is hidden, and tapping that
 * stall opens OrderActivity for payment. Otherwise tapping a stall with status 1 only shows a
 * toast, and any other stall opens CWZZActivity with a prefilled ZFModel. Changing the spinner
 * clears the grids and reloads through getParkStall.
 */
package com.galridor.tcds;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.loopj.android.http.RequestParams;
import com.galridor.adapter.ParkStallAdapter;
import com.galridor.listener.ParkStallCallback;
import com.galridor.listener.RequestFinishListener;
import com.galridor.model.MyCarStallModel;
import com.galridor.model.ParkModel;
import com.galridor.model.ZFModel;
import com.galridor.utils.ActivityTaskManager;
import com.galridor.ui.CustomProgressDialog;
import com.galridor.utils.Constance;
import com.galridor.utils.HttpUtils;
import com.galridor.utils.JsonUtils;
import com.galridor.utils.Tools;

import java.util.List;

/**
 * 车位列表
 * */
public class ParkStallActivity extends BaseActivity implements View.OnClickListener {
	private static final String TAG = "ParkStallActivity";
	/**
	 * Container that receives one GridView per floor in addView.
	 */
	private LinearLayout mLayout; // 车位布局
	private TextView mTitle; // 标题
	private String mParkId;
	/**
	 * Area sent to the server; replaced by the spinner choice or by the stall record's area.
	 */
	private String mParkarea = "A"; // 车区
	private Spinner mSpinner; // 车区选择
	private ArrayAdapter<String> mArrayAdapter;
	private String mTitleString = "";
	private MyCarStallModel.MyCarStallData mCarStallData;
	/**
	 * Empty means browse mode; a non-empty value is the user's own stall and selects the payment
	 * branch in the click callback.
	 */
	private String mParkNo = "";
	/**
	 * Floors of the current area from the last successful response; addView iterates it.
	 */
	private List<ParkModel.ParkFloor> mAreaStatus;
	private CustomProgressDialog mCustomProgressDialog = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_parkstall);
		ActivityTaskManager.getInstance().putActivity(this);
		initView();
		mTitleString = getIntent().getStringExtra("title");
		mTitle.setText(mTitleString);
		mCustomProgressDialog = CustomProgressDialog
				.createDialog(ParkStallActivity.this);
		mParkId = getIntent().getStringExtra("parkId");
		if (mTitleString.equals("我的车所在车位")) {
			mCarStallData = (MyCarStallModel.MyCarStallData) getIntent().getSerializableExtra(
					"data");
			mParkNo = mCarStallData.getParkNo();
			mParkarea = mCarStallData.getParkArea();
			mSpinner.setVisibility(View.GONE);
		}
		getParkStall();
	}

	public void initView() {
		mLayout = (LinearLayout) findViewById(R.id.line_scroll);
		mTitle = (TextView) findViewById(R.id.tv_title);
		mSpinner = (Spinner) findViewById(R.id.spinner_parkstall);
		mSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				// setSelection in getParkStall fires this listener. Comparing with mParkarea stops
				// that from reloading the same area again, so only a real change clears the grids
				// and requests anew.
				if (!mArrayAdapter.getItem(position).equals(mParkarea)) {
					mParkarea = mArrayAdapter.getItem(position);
					mLayout.removeAllViews();
					getParkStall();
				}
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}
		});
		findViewById(R.id.go_back_img).setOnClickListener(this);
		findViewById(R.id.go_back_txt).setOnClickListener(this);
		mTitle.setText(mTitleString);
	}

	public void addView(final ParkStallCallback callback, String parkno) {
		// Floors are added in reverse: with three floors, the last entry becomes the top grid and
		// the first entry the bottom one.
		for (int i = 0; i < mAreaStatus.size(); i++) {
			GridView gridView = new GridView(getApplicationContext());
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
					LinearLayout.LayoutParams.WRAP_CONTENT);
			gridView.setLayoutParams(params);
			gridView.setNumColumns(6);
			gridView.setAdapter(new ParkStallAdapter(getApplicationContext(),
					mAreaStatus.get(mAreaStatus.size() - 1 - i).getInfo(),
					callback, parkno));
			mLayout.addView(gridView);
		}
	}

	public void getParkStall() {
		// The dialog is stopped in both the success and the failure callback.
		mCustomProgressDialog.startProgressDialog(mCustomProgressDialog,
				getApplicationContext());
		RequestParams params = new RequestParams();
		params.put("parkId", mParkId);
		params.put("parkArea", mParkarea);
		HttpUtils.AsyncHttpGet(new RequestFinishListener() {

			@Override
			public void onsuccess(String result) {
				Log.d("tag", result);
				ParkModel res = JsonUtils.shareJsonUtils().parseJson2Obj(
						result, ParkModel.class);
				// Only the first element of data is used: its set fills the spinner and its list
				// gives the floors.
				mArrayAdapter = new ArrayAdapter<String>(
						getApplicationContext(),
						android.R.layout.simple_spinner_item, res.getData()
								.get(0).getSet());
				mSpinner.setAdapter(mArrayAdapter);
				// Reselects the current area in the new adapter; the resulting onItemSelected call
				// does nothing because the item equals mParkarea.
				mSpinner.setSelection(mArrayAdapter.getPosition(mParkarea));
				mAreaStatus = res.getData().get(0).getList();
				addView(new ParkStallCallback() {
					@Override
					public void onclick(String parkno, String parkSpaceId,
							int status) {
						if (mParkNo.equals("")) {
							if (status == 1) {
								Tools.shortToast(getApplicationContext(),
										"车位已整租");
							} else {
								ZFModel model = new ZFModel();
								// The ZFModel handed to CWZZActivity gets fixed values here: start
								// time "3" and price "40", plus the area and the tapped stall
								// number.
								model.setStarttime("3");
								model.setTfzt(mParkarea);
								model.setGmyp(parkno);
								model.setPrice("40");
								Bundle bundle = new Bundle();
								bundle.putSerializable("model", model);
								bundle.putString("parkId", mParkId);
								bundle.putString("parkSpaceId", parkSpaceId);
								Intent intent = new Intent();
								intent.setClass(ParkStallActivity.this,
										CWZZActivity.class);
								intent.putExtras(bundle);
								startActivity(intent);
							}
						} else {
							// In own-car mode only the matching stall reacts; taps on other stalls
							// are ignored.
							if (parkno.equals(mParkNo)) {
								Intent intent = new Intent(
										getApplicationContext(),
										OrderActivity.class);
								intent.putExtra("data", mCarStallData);
								intent.putExtra("type", "缴费");
								startActivity(intent);
							}
						}

					}
				}, mParkNo);
				mCustomProgressDialog.stopProgressDialog(mCustomProgressDialog);
			}

			@Override
			public void onFail(String result) {
				mCustomProgressDialog.stopProgressDialog(mCustomProgressDialog);
				// Nothing in this class makes the spinner visible again after a failure.
				mSpinner.setVisibility(View.GONE);
				// Shows the server's message when one is given, else a generic server-error text.
				if (result != null) {
					Tools.shortToast(getApplicationContext(), result);
				} else
					Tools.shortToast(getApplicationContext(), "服务器异常");
			}
		}, Constance.GET_PARK_STALL, params);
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
