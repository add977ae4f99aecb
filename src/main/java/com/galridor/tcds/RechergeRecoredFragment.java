/*
 * Shows the member's recharge records as a paged XListView. getRechargeList asks for page `page`
 * with 10 rows per page. The isRefresh and isLoad flags, set by onRefresh and onLoadMore, decide
 * whether the reply replaces the rows, appends to them, or fills the list the first time.
 * isShowLoad then enables load-more only after a full page and stops both pull indicators. When
 * there is nothing to show, setMassage shows an empty panel; only mode 0 makes that panel a retry
 * button.
 */
package com.galridor.tcds;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.loopj.android.http.RequestParams;
import com.galridor.adapter.RechargeRecoredAdapter;
import com.galridor.listener.RequestFinishListener;
import com.galridor.model.RechageRecoredModel;
import com.galridor.ui.CustomProgressDialog;
import com.galridor.ui.XListView;
import com.galridor.utils.Constance;
import com.galridor.utils.HttpUtils;
import com.galridor.utils.JsonUtils;
import com.galridor.utils.Tools;

import java.util.ArrayList;
import java.util.List;

/**
 * 充值记录
 */
public class RechergeRecoredFragment extends Fragment implements XListView.IXListViewListener{
	private XListView mListView;
	private RechargeRecoredAdapter mRechargeAdapter;
	/**
	 * Pages count from 1; refresh resets the page to 1 and load-more increments it.
	 */
	private int page=1,pageSize=10;//页码
	private List<RechageRecoredModel.RechargeRecoredList> mRechargeRecords = new ArrayList<RechageRecoredModel.RechargeRecoredList>();
	private CustomProgressDialog progressDialog = null;
	private RelativeLayout no_message;
	private ImageView no_logo;
	private TextView no_message_content;
	private View mView;
	/**
	 * These flags record which kind of request is in flight; each success branch clears its own
	 * flag.
	 */
	private boolean isRefresh=false,isLoad=false;
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		mView=inflater.inflate(R.layout.fragment_content, null);
		progressDialog = CustomProgressDialog.createDialog(getActivity());
		initView();
		getRechargeList();
		return mView;
	}
	private void initView() {
		mListView=(XListView) mView.findViewById(R.id.fragment_list);
		mListView.setXListViewListener(this);
		// Load-more stays off until a reply brings back a full page.
		mListView.setPullLoadEnable(false);
		no_message_content=(TextView) mView.findViewById(R.id.no_message_content);
		no_message=(RelativeLayout) mView.findViewById(R.id.no_message);
		no_logo=(ImageView) mView.findViewById(R.id.logo);
	}
	public void setMassage(String msg,int i) {
		// Only mode 0 turns the panel into a tap-to-reload button; other modes just show the text.
		if (i==0) {
			no_message.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					getRechargeList();
				}
			});
		}
		no_message.setVisibility(View.VISIBLE);
		no_message_content.setText(msg);
		no_logo.setImageResource(R.drawable.icon_order_nomal);
	}
	/**
	 * 获取充值记录列表
	 */
	private void getRechargeList() {
		progressDialog.startProgressDialog(progressDialog, getActivity());
		RequestParams params = new RequestParams();
		params.put("memberId", Tools.getString(getActivity(), "id"));
		params.put("pageNo", page);
		params.put("pageSize", pageSize );
		HttpUtils.AsyncHttpGet(new RequestFinishListener() {

			@Override
			public void onsuccess(String json) {
				Log.d("order", json);
				RechageRecoredModel model = JsonUtils.shareJsonUtils()
						.parseJson2Obj(json, RechageRecoredModel.class);
				// A refresh clears and refills the same list, so an existing adapter only needs
				// notifying. An adapter is created here if the first load had no rows and never
				// made one.
				if (isRefresh==true) {
					mRechargeRecords.clear();
					mRechargeRecords.addAll(model.getData());
					if (mRechargeAdapter == null) {
						mRechargeAdapter = new RechargeRecoredAdapter(getActivity(), mRechargeRecords);
						mListView.setAdapter(mRechargeAdapter);
						no_message.setVisibility(View.GONE);
					} else {
						mRechargeAdapter.notifyDataSetChanged();
					}
					isRefresh=false;
				}
				else if(isLoad==true){//表示执行的是加载更多
					// Load-more relies on an adapter already existing, because it is only enabled
					// after a full first page.
					mRechargeRecords.addAll(model.getData());
					mRechargeAdapter.notifyDataSetChanged();
					isLoad=false;
				}else if (model.getData().size()==0) {
					setMassage("您还没车在停车场中！", 1);
				}else {//首次进入时调用
					mRechargeRecords.addAll(model.getData());
					no_message.setVisibility(View.GONE);
					mRechargeAdapter = new RechargeRecoredAdapter(
							getActivity(), mRechargeRecords);
					mListView.setAdapter(mRechargeAdapter);
				}
				// For example, 10 rows keeps load-more enabled, while 7 rows disables it because
				// no further page is expected.
				isShowLoad(model.getData().size());//统一隐藏下拉与加载更多和修改刷新的时间
				progressDialog.stopProgressDialog(progressDialog);
			}

			@Override
			public void onFail(String json) {
				progressDialog.stopProgressDialog(progressDialog);
				// A non-null body means the server answered. During a refresh or load it resets
				// isRefresh and disables load-more through isShowLoad(0). A null body shows the
				// retry panel.
				if (json!=null) {
					if (isLoad==true || isRefresh==true) {
						isRefresh=false;
						isShowLoad(0);
					}else {
						setMassage("暂时没有订单", 1);
					}
				} else {
					setMassage("加载失败。。。点击重新加载", 0);
				}
			}
		}, Constance.RECHERGE_RECORED, params);
	}
	/**
	 * 
	 *修改显示
	 */
	private void isShowLoad(int size) {
		if (size<pageSize) {//当获取到的数据小于定义的每页size的时候，不显示加载更多。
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
		isRefresh=true;
		page=1;
		getRechargeList();
	}
	@Override
	public void onLoadMore() {
		isLoad=true;
		// The page is advanced before the request is sent.
		page++;
		getRechargeList();
	}
}
