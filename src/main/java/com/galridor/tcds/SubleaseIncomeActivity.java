/*
 * Shows a parking space's sublease income for one month: a summary of count and total, plus an
 * expandable list grouped by day. getSubleaseData sends the member id, month and space id. On
 * success, setData rebuilds the map from day to rent list, setView fills the summary, the day
 * items are appended to mTotalListItems, and a new ExpanableAdapter is built over both with the
 * first group expanded. The account_detailed view opens a popup grid of months 1 to 12, and
 * picking a month requests that month's data. Nothing is requested when the intent has no space
 * id.
 */
package com.galridor.tcds;

import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ExpandableListView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.loopj.android.http.RequestParams;
import com.galridor.adapter.ExpanableAdapter;
import com.galridor.listener.RequestFinishListener;
import com.galridor.model.SubleaseModel;
import com.galridor.utils.ActivityTaskManager;
import com.galridor.ui.CustomProgressDialog;
import com.galridor.utils.Constance;
import com.galridor.utils.HttpUtils;
import com.galridor.utils.JsonUtils;
import com.galridor.utils.Tools;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 转租收益
 */
public class SubleaseIncomeActivity extends BaseActivity implements
		View.OnClickListener {
	private ExpandableListView mExpandableListView;
	private TextView tv_month_count, tv_month_money, account_detailed,
			no_message_content;// 转租次数，收益，账单明细，无数据提示
	/**
	 * Taken from the intent; an empty or null id skips the initial request.
	 */
	private String mSpaceId = "";
	// 显示数据
	private Map<String, List<SubleaseModel.RentList>> map = new HashMap<String, List<SubleaseModel.RentList>>();
	private ExpanableAdapter mExpanableAdapter = null;
	private CustomProgressDialog mCustomProgressDialog = null;
	/**
	 * Filled with the months 1 to 12 by setList each time the popup opens.
	 */
	private List<Integer> mList = new ArrayList<Integer>();
	private GridView gridView;
	private PopupWindow window = null;
	/**
	 * Appended on every successful reply and cleared when a month is picked from the popup.
	 */
	private List<SubleaseModel.TotalListItem> mTotalListItems = new ArrayList<SubleaseModel.TotalListItem>();// 装的是每天的收益订单
	private RelativeLayout rl_buttom, no_message;// 显示数据的内容
	private ImageView no_logo;

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_sublease_income);
		ActivityTaskManager.getInstance().putActivity(this);
		mSpaceId = getIntent().getStringExtra("spaceId");
		mCustomProgressDialog = CustomProgressDialog
				.createDialog(SubleaseIncomeActivity.this);
		initView();
		if (!TextUtils.isEmpty(mSpaceId)) {
			// The first request uses the month from Tools.getMonth.
			getSubleaseData(Tools.getMonth());// 刚开始时默认为当月的数据
		}
	}

	private void initView() {
		findViewById(R.id.go_back_img).setOnClickListener(this);
		findViewById(R.id.go_back_txt).setOnClickListener(this);
		mExpandableListView = (ExpandableListView) findViewById(R.id.el_sublea);
		mExpandableListView.setGroupIndicator(null);
		tv_month_count = (TextView) findViewById(R.id.tv_month_count);
		tv_month_money = (TextView) findViewById(R.id.tv_month_money);
		account_detailed = (TextView) findViewById(R.id.account_detailed);
		rl_buttom = (RelativeLayout) findViewById(R.id.rl_buttom);
		no_message = (RelativeLayout) findViewById(R.id.no_message);
		no_logo = (ImageView) findViewById(R.id.logo);
		no_message_content = (TextView) findViewById(R.id.no_message_content);
		account_detailed.setOnClickListener(this);

	}

	public void setMassage(String msg, int i) {
		// Only mode 0 attaches a click listener to the panel; both calls in this class pass 1.
		if (i == 0) {
			no_message.setOnClickListener(this);
		}
		// The summary bar is hidden while the message panel is shown.
		rl_buttom.setVisibility(View.GONE);
		no_message.setVisibility(View.VISIBLE);
		no_message_content.setText(msg);
		no_logo.setImageDrawable(getResources().getDrawable(
				R.drawable.icon_message_nomal));
	}

	private void setData(List<SubleaseModel.TotalListItem> totalLists) {
		map.clear();// 每次点击都要清空之前的数据，不然会累加
		for (int i = 0; i < totalLists.size(); i++) {
			map.put(totalLists.get(i).getRentDay(), totalLists.get(i)
					.getRentList());
		}
	}

	private void showPopuwindow() {
		View view = LayoutInflater.from(getApplicationContext()).inflate(
				R.layout.popuwindow_select, null);
		setList();
		// Passing true makes the popup focusable, so it takes touches while open.
		window = new PopupWindow(view, ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT, true);
		gridView = (GridView) view.findViewById(R.id.popu_gv);
		gridView.setAdapter(new MyGridAdapter());
		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The month is sent as a plain number string, e.g. position 2 sends "3". The
				// request is asynchronous, so the clears below run before its reply appends new
				// items.
				getSubleaseData(mList.get(position) + "");
				mTotalListItems.clear();
				map.clear();
				window.dismiss();
			}
		});
		// A background drawable is set so that touches outside the window can dismiss it.
		window.setBackgroundDrawable(new BitmapDrawable());
		window.setOutsideTouchable(true);
		// Drops the grid below account_detailed, shifted 20 px to the left.
		window.showAsDropDown(account_detailed, -20, 0);
	}

	public void setList() {
		mList.clear();
		for (int i = 1; i < 13; i++) {
			mList.add(i);
		}
	}

	private void getSubleaseData(String month) {
		mCustomProgressDialog.startProgressDialog(mCustomProgressDialog,
				getApplicationContext());
		RequestParams params = new RequestParams();
		params.put("memberId", Tools.getString(getApplicationContext(), "id"));
		params.put("rentMonth", month);
		params.put("spaceId", mSpaceId);// 车位编号
		HttpUtils.AsyncHttpGet(new RequestFinishListener() {

			@Override
			public void onsuccess(String json) {
				Log.d("debug", json);
				SubleaseModel subleaseModel = JsonUtils.shareJsonUtils()
						.parseJson2Obj(json, SubleaseModel.class);
				// The map is rebuilt before the adapter, which receives both the item list and the
				// map.
				setData(subleaseModel.getData().getTotalList());
				setView(subleaseModel.getData());
				mTotalListItems.addAll(subleaseModel.getData().getTotalList());
				mExpanableAdapter = new ExpanableAdapter(
						getApplicationContext(), mTotalListItems, map);
				mExpandableListView.setAdapter(mExpanableAdapter);
				mExpandableListView.expandGroup(0);//展开第一组
				mCustomProgressDialog.stopProgressDialog(mCustomProgressDialog);
			}

			@Override
			public void onFail(String json) {
				mCustomProgressDialog.stopProgressDialog(mCustomProgressDialog);
				// On failure the adapter, if any, is only told to redraw its current data.
				if (mExpanableAdapter != null) {
					mExpanableAdapter.notifyDataSetChanged();
				}
				// A non-null body means the server replied without income, and a null body means
				// the request failed. Both pass mode 1, so neither message reloads on tap.
				if (json != null) {
					Log.d("debug", json);
					setMassage("您的车位暂时没有收益", 1);
				} else {
					setMassage("加载失败。。。点击重新加载！", 1);
					Log.d("debug", "数据请求失败");
				}
			}
		}, Constance.GET_SUBLEASE_INCOME, params);
	}

	private void setView(SubleaseModel.SubleaseData subleaseModel) {
		rl_buttom.setVisibility(View.VISIBLE);
		no_message.setVisibility(View.GONE);
		tv_month_count.setText("本月总转租次数：" + subleaseModel.getTotalCount());
		tv_month_money.setText("总收益：" + subleaseModel.getTotalBalance());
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
		case R.id.account_detailed:
			showPopuwindow();
			break;
		}
	}

	class MyGridAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return mList.size();
		}

		@Override
		public Object getItem(int position) {
			return mList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View converView, ViewGroup parent) {
			TextView tv_item = null;
			// A new row stores its TextView as the tag, and recycled rows read it back instead of
			// calling findViewById again.
			if (converView == null) {
				converView = LayoutInflater.from(getApplicationContext())
						.inflate(R.layout.item_text, null);
				tv_item = new TextView(getApplicationContext());
				tv_item = (TextView) converView.findViewById(R.id.tv_item);
				converView.setTag(tv_item);
			} else {
				tv_item = (TextView) converView.getTag();
			}
			// For example, month 3 is shown as "3月".
			tv_item.setText(mList.get(position) + "月");
			return converView;
		}

	}
}
