/*
 * Lists the member's appointment orders with pull-to-refresh and pull-up paging, ten per page.
 * onCreateView or a gesture sets page and either isRefresh or isLoad, and getMyOrderList then
 * sends one GET with the member id, page and size. The reply handler uses those flags to choose
 * between replacing the rows, appending a page, or a first load that builds the adapter or shows
 * the empty panel. isShowLoad ends the pull gestures and enables load-more only for a full page.
 * Tapping a row opens OrderDetailActivity with that MyOrderData.
 */
package com.galridor.tcds;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.loopj.android.http.RequestParams;
import com.galridor.adapter.MyOrderAdapter;
import com.galridor.listener.RequestFinishListener;
import com.galridor.model.MyOrderModel;
import com.galridor.model.MyOrderModel.MyOrderData;
import com.galridor.ui.CustomProgressDialog;
import com.galridor.ui.XListView;
import com.galridor.ui.XListView.IXListViewListener;
import com.galridor.utils.Constance;
import com.galridor.utils.HttpUtils;
import com.galridor.utils.JsonUtils;
import com.galridor.utils.Tools;

import java.util.ArrayList;
import java.util.List;

/**
 * 预约订单
 */
public class BookingOrderFragment extends Fragment implements IXListViewListener{

	private View mView;
	private XListView mListView;//列表
	private MyOrderAdapter mOrderAdapter;//适配器
	// 提示
	private TextView no_message_content;
	private ImageView no_logo;
	private RelativeLayout no_message;
	
	/**
	 * Sent as pageNo. onRefresh sets it to 1 and each onLoadMore adds one, so two pull-ups after a
	 * refresh ask for page 3.
	 */
	private int page=1;
	private int pageSize= 10;
	/**
	 * Rows in display order; the adapter and the row clicks both read this list.
	 */
	private  List<MyOrderData> myOrderDatas=new ArrayList<MyOrderData>();
	//进度弹框
	private CustomProgressDialog progressDialog=null;
	/**
	 * Set by onRefresh or onLoadMore and read by the reply handler to choose how to merge the
	 * page.
	 */
	private boolean isRefresh = false;
	private boolean isLoad = false;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		mView=inflater.inflate(R.layout.fragment_content, null);
		progressDialog=CustomProgressDialog.createDialog(getActivity());
		initView();
		// The request follows initView because its reply writes into the list and panel views
		// found there.
		getMyOrderList();
		return mView;
	}
	
	/*
	 * ***********************************************************************************初始化控件
	 */
	private void initView() {
		
		mListView = (XListView) mView.findViewById(R.id.fragment_list);
		mListView.setXListViewListener(this);
		mListView.setPullLoadEnable(false);
		
		no_message_content = (TextView) mView.findViewById(R.id.no_message_content);
		no_message = (RelativeLayout) mView.findViewById(R.id.no_message);
		no_logo= (ImageView)mView. findViewById(R.id.logo);
		
		mListView.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				
				Intent intent = new Intent(getActivity(), OrderDetailActivity.class);
				intent.putExtra("title", "我的预约订单");
				// Positions run one ahead of list indexes, so tapping position 1 opens the first
				// order.
				intent.putExtra("data", myOrderDatas.get(position-1));
				startActivity(intent);
			}
			
		});
	}
	
	/*
	 * ******************************************************************如果无消息，设置消息提醒
	 */

	public void setMassage(String message,int type) {

		// Type 0 adds tap-to-retry; type 1 changes no listener and only shows the message.
		if(type==0){
			no_message.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					getMyOrderList();
				}
			});
		}
	
		no_message.setVisibility(View.VISIBLE);
		no_message_content.setText(message);
		no_logo.setImageResource(R.drawable.icon_order_nomal);
		
	}
	
	
	
	private void getMyOrderList(){
		
		progressDialog.startProgressDialog(progressDialog, getActivity());
		RequestParams params = new RequestParams();
		params.put("memberId", Tools.getString(getActivity(), "id"));
		params.put("pageNo", page);
		params.put("pageSize", pageSize);
		HttpUtils.AsyncHttpGet(new RequestFinishListener() {
			
			@Override
			public void onsuccess(String json) {
				Log.d("order", json);
				MyOrderModel model = JsonUtils.shareJsonUtils().parseJson2Obj(json, MyOrderModel.class);
				// 给刷新准备的
				if (isRefresh) {
					
					// Refresh clears before adding, so page 1 replaces the rows rather than
					// repeating them.
					myOrderDatas.clear();
					myOrderDatas.addAll(model.getData());
					// An empty first load leaves the adapter null, so the refresh builds it here.
					if (mOrderAdapter == null) {
						mOrderAdapter = new MyOrderAdapter(getActivity(), myOrderDatas);
						mListView.setAdapter(mOrderAdapter);
					} else {
						mOrderAdapter.notifyDataSetChanged();
					}
												
					isRefresh = false;
					
				} else if (isLoad) {
					
					// Appends the next page below the rows already shown.
					myOrderDatas.addAll(model.getData());
					mOrderAdapter.notifyDataSetChanged();
					
					isLoad = false;
					
				} else {
					
					// An empty first page shows the message without a retry listener.
					if(model.getData().size() == 0){
						
						setMassage("暂时没有订单", 1);
						
					} else {
						
						myOrderDatas.addAll(model.getData());
						
						no_message.setVisibility(View.GONE);	
						
						mOrderAdapter = new MyOrderAdapter(getActivity(), myOrderDatas);
						mListView.setAdapter(mOrderAdapter);
					}
					
				}
				
				// A full page of 10 turns load-more on; a shorter one, such as 4, turns it off.
				isShowLoad(model.getData().size());
				
				progressDialog.stopProgressDialog(progressDialog);
			}
			
			@Override
			public void onFail(String json) {
				
				progressDialog.stopProgressDialog(progressDialog);
				if(json != null){
					//判断是不是加载更多返回来的错误
					if (isLoad) {
						isShowLoad(0);
					} else {
						setMassage("暂时没有订单", 1);
					}
				}else{
					setMassage("加载失败。。。点击重新加载", 0);
				}
				// A failed refresh or load-more ends its pull and stops paging until a load
				// succeeds, and the next reply starts with neither flag set.
				isShowLoad(0);
				isRefresh = false;
				isLoad = false;
			}
		}, Constance.BOOKING_ORDER_LIST, params);
		
	}
	

	
	
	private void isShowLoad(int size){
		
		// A page shorter than pageSize is treated as the last page.
		if (size < pageSize) {// 判断是否上拉刷新的数据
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
		// Refresh starts again from page 1.
		page = 1;
		getMyOrderList();
	}

	@Override
	public void onLoadMore() {
		isLoad = true;
		// The page is advanced before the request, so the call fetches the following page.
		page ++;
		getMyOrderList();
	}

}
