/*
 * Shows the member's orders in a pull-to-refresh XListView, fetched ten per page. getMyOrderList
 * sends memberId, pageNo and pageSize. onRefresh and onLoadMore set a mode flag and adjust page
 * before calling it, and onsuccess merges the reply into mOrderLists according to that flag.
 * isShowLoad then ends any pull in progress and enables load-more only after a full page. Tapping
 * a row opens OrderDetailActivity with that order.
 */
package com.galridor.tcds;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.loopj.android.http.RequestParams;
import com.galridor.adapter.MyWholeOrderAdapter;
import com.galridor.listener.RequestFinishListener;
import com.galridor.model.WholeOrderModel;
import com.galridor.ui.CustomProgressDialog;
import com.galridor.ui.XListView;
import com.galridor.utils.Constance;
import com.galridor.utils.HttpUtils;
import com.galridor.utils.JsonUtils;
import com.galridor.utils.Tools;

import java.util.ArrayList;
import java.util.List;

public class WholeOrderFragment extends Fragment implements XListView.IXListViewListener {
	private View mView;
	private XListView mListView;
	private MyWholeOrderAdapter mOrderAdapter;
	private RelativeLayout no_message;
	private TextView no_message_content;
	private ImageView no_logo;
	/**
	 * page is 1-based and sent as pageNo. pageSize is also what isShowLoad uses to decide whether
	 * more pages may exist.
	 */
	private int page = 1;
	private int pageSize = 10;
	/**
	 * The adapter is built over this same list, so clearing or adding here and then calling
	 * notifyDataSetChanged updates the rows.
	 */
	private List<WholeOrderModel.WholeOrderList> mOrderLists = new ArrayList<WholeOrderModel.WholeOrderList>();
	private CustomProgressDialog progressDialog = null;
	/**
	 * These flags pick how onsuccess merges the response. Refresh replaces the list and load
	 * appends to it. With neither set, the first load builds the adapter. Each flag is cleared
	 * when its reply arrives, in onsuccess or onFail.
	 */
	private boolean isRefresh = false;
	private boolean isLoad = false;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		mView = inflater.inflate(R.layout.fragment_content, null);
		progressDialog = CustomProgressDialog.createDialog(getActivity());
		initView();
		getMyOrderList();
		return mView;
	}

	private void initView() {
		mListView = (XListView) mView.findViewById(R.id.fragment_list);
		mListView.setXListViewListener(this);
		// Load-more stays off until a reply returns a full page.
		mListView.setPullLoadEnable(false);
		no_message_content = (TextView) mView
				.findViewById(R.id.no_message_content);
		no_message = (RelativeLayout) mView.findViewById(R.id.no_message);
		no_logo = (ImageView) mView.findViewById(R.id.logo);
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int pos,
					long id) {

				Intent detailIntent = new Intent(getActivity(),
						OrderDetailActivity.class);
				detailIntent.putExtra("title", "我的整租订单");
				// Row positions are one ahead of list indices here, so tapped position 1 reads
				// element 0 of mOrderLists.
				detailIntent.putExtra("data", mOrderLists.get(pos-1));
				startActivity(detailIntent);
			}
		});
	}

	public void setMassage(String mString, int arg) {
		if (arg == 0)
			no_message.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					getMyOrderList();
				}
			});
		no_message.setVisibility(View.VISIBLE);
		no_message_content.setText(mString);
		no_logo.setImageResource(R.drawable.icon_order_nomal);

	}

	private void getMyOrderList() {
		progressDialog.startProgressDialog(progressDialog, getActivity());
		RequestParams params = new RequestParams();
		params.put("memberId", Tools.getString(getActivity(), "id"));
		params.put("pageNo", page);
		params.put("pageSize", pageSize);
		HttpUtils.AsyncHttpGet(new RequestFinishListener() {

			@Override
			public void onsuccess(String json) {
				Log.d("order", json);
				WholeOrderModel model = JsonUtils.shareJsonUtils()
						.parseJson2Obj(json, WholeOrderModel.class);
				// Refresh also builds the adapter when none exists yet, which happens when the
				// first load came back empty.
				if (isRefresh) {
					mOrderLists.clear();
					mOrderLists.addAll(model.getData());
					if (mOrderAdapter == null) {
						mOrderAdapter = new MyWholeOrderAdapter(getActivity(), mOrderLists);
						mListView.setAdapter(mOrderAdapter);
					} else {
						mOrderAdapter.notifyDataSetChanged();
					}
					isRefresh = false;
				} else if (isLoad) {
					mOrderLists.addAll(model.getData());
					mOrderAdapter.notifyDataSetChanged();
					isLoad = false;
				} else {
					if (model.getData().size() <= 0) {
						setMassage("暂时没有订单", 1);
					} else {
						mOrderLists.addAll(model.getData());
						no_message.setVisibility(View.GONE);
						mOrderAdapter = new MyWholeOrderAdapter(
								getActivity(), mOrderLists);
						mListView.setAdapter(mOrderAdapter);
					}
				}
				// With pageSize 10, a reply of 10 orders keeps load-more on, while 7 orders turns
				// it off.
				isShowLoad(model.getData().size());
				progressDialog.stopProgressDialog(progressDialog);
			}

			@Override
			public void onFail(String json) {
				progressDialog.stopProgressDialog(progressDialog);
				// During load-more, a non-null body just ends paging; otherwise it is shown like
				// an empty result. A null body gets the retryable message.
				if (json != null) {
					if (isLoad) {
						isShowLoad(0);
					} else {
						setMassage("暂时没有订单", 1);
					}
				} else {
					setMassage("加载失败。。。点击重新加载", 0);
				}
				// A failed refresh or load-more ends its pull and stops paging until a load
				// succeeds, and the next reply starts with neither flag set.
				isShowLoad(0);
				isRefresh = false;
				isLoad = false;
			}
		}, Constance.WHOLE_ORDER_LIST, params);

	}

	/**
	 * Turns load-more on only when i reaches pageSize, then stops both pull indicators and stamps
	 * the refresh time. It runs after every reply so no indicator is left spinning.
	 */
	private void isShowLoad(int i) {
		if (i < pageSize) {
			mListView.setPullLoadEnable(false);
		} else {
			mListView.setPullLoadEnable(true);
		}
		mListView.stopRefresh();
		mListView.stopLoadMore();
		mListView.setRefreshTime("刚刚");
	}

	@Override
	public void onRefresh() {
		isRefresh = true;
		// Refresh restarts at the first page so the replaced list begins from the top.
		page = 1;
		getMyOrderList();
	}

	@Override
	public void onLoadMore() {
		isLoad = true;
		// page is advanced before the request, so after the first page the next load asks for
		// pageNo 2.
		page++;
		getMyOrderList();
	}
}
