/*
 * Lists the member's coupons page by page in a pull-to-refresh list and lets a code be redeemed
 * through a dialog. getConpon fetches one page; onRefresh and onLoadMore set the page number and
 * the isRefresh/isLoad flags that decide whether the reply replaces, appends or builds the first
 * list, and isShowLoad enables load-more from the page size. When started with a non-zero
 * requestCode extra, tapping a coupon returns its id and amount to the caller.
 */
package com.galridor.tcds;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.loopj.android.http.RequestParams;
import com.galridor.adapter.MycouponAdapter;
import com.galridor.listener.OnDialogClickCallBack;
import com.galridor.listener.RequestFinishListener;
import com.galridor.model.CouponModel;
import com.galridor.utils.ActivityTaskManager;
import com.galridor.ui.CouponDialog;
import com.galridor.ui.CustomProgressDialog;
import com.galridor.ui.XListView;
import com.galridor.utils.Constance;
import com.galridor.utils.HttpUtils;
import com.galridor.utils.JsonUtils;
import com.galridor.utils.Tools;

import java.util.ArrayList;
import java.util.List;

public class MyCouponActivity extends BaseActivity implements View.OnClickListener, XListView.IXListViewListener{
	private XListView mListView; 
	private RelativeLayout no_message; 
	private TextView no_message_content;
	private MycouponAdapter mycouponAdapter;
	private ImageView no_logo;
	/**
	 * Page number sent as pageNo; starts at 1, reset by onRefresh and incremented by onLoadMore.
	 */
	private int page = 1;
	private int pageSize = 10;
	private List<CouponModel.CouponData> mCouponList = new ArrayList<CouponModel.CouponData>();
	/**
	 * Set only by onRefresh and onLoadMore and never cleared, so a retry from the empty panel
	 * follows the mode of the last pull.
	 */
	private boolean isRefresh = false;
	private boolean isLoad = false;
	private CustomProgressDialog progressDialog = null;
	/**
	 * Non-zero when the starter passed a requestCode extra, which turns item taps into a selection
	 * result.
	 */
	private int mRequestCode = 0;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_yhq);
		ActivityTaskManager.getInstance().putActivity(this);
		progressDialog = CustomProgressDialog.createDialog(this);
		mRequestCode = getIntent().getIntExtra("requestCode", 0);
		initView();
		getConpon();
	}
	public void initView(){
		mListView = (XListView)findViewById(R.id.conpun_list);
		mListView.setXListViewListener(MyCouponActivity.this);
		mListView.setPullLoadEnable(false);
		mycouponAdapter = new MycouponAdapter(getApplicationContext(), mCouponList);
		mListView.setAdapter(mycouponAdapter);
		findViewById(R.id.go_back_img).setOnClickListener(this);
		findViewById(R.id.go_back_txt).setOnClickListener(this);
		findViewById(R.id.iv_show).setOnClickListener(this);
		no_message_content = (TextView) findViewById(R.id.no_message_content);
		no_message = (RelativeLayout)findViewById(R.id.no_message);
		no_logo = (ImageView)findViewById(R.id.logo);
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				if(mRequestCode != 0){
					Intent intent = new Intent();
					// The position is shifted by one before indexing, so position 1 maps to the
					// first coupon; the caller receives result code 1003.
					intent.putExtra("couponId", mCouponList.get(position-1).getId());
					intent.putExtra("couponMoney", mCouponList.get(position-1).getAmount());
					setResult(1003, intent);
					finish();
				}
			}
		});
	}
	/**
	 * A short page means no more data: 7 items with pageSize 10 turns load-more off, while exactly
	 * 10 turns it on even if the next page is empty.
	 */
	private void isShowLoad(int size){
		if(size < pageSize){
			mListView.setPullLoadEnable(false);
		}else{
			mListView.setPullLoadEnable(true);
		}
		mListView.stopRefresh();
		mListView.stopLoadMore();
		mListView.setRefreshTime("刚刚");
	
	}
	public void setMassage(String message, int clickable){
		// Only clickable 0 makes the empty panel a retry target, which onClick handles by calling
		// getConpon again.
		if(clickable == 0){
			no_message.setOnClickListener(this);
		}
		no_message.setVisibility(View.VISIBLE);
		no_message_content.setText(message);
		no_logo.setImageDrawable(getResources().getDrawable(R.drawable.icon_coupon_nomal));
	}
	
	
	public void getConpon(){
		progressDialog.startProgressDialog(progressDialog, this);
		RequestParams params = new RequestParams();
		params.put("memberId", Tools.getString(getApplicationContext(), "id"));
		params.put("pageNo", page);
		params.put("pageSize", pageSize);
		HttpUtils.AsyncHttpGet(new RequestFinishListener() {
			
			@Override
			public void onsuccess(String json) {
				Log.d("tag", json);
				CouponModel model = JsonUtils.shareJsonUtils().parseJson2Obj(json, CouponModel.class);
				// Refresh replaces the list and load-more appends to it.
				if(isRefresh){
					mCouponList.clear();
					mCouponList.addAll(model.getData());
					mycouponAdapter.notifyDataSetChanged();
				}else if(isLoad){
					mCouponList.addAll(model.getData());
					mycouponAdapter.notifyDataSetChanged();
				}else{
					// First load: an empty page shows the empty panel, otherwise the list is
					// filled and a new adapter is set.
					if(model.getData().size() == 0){
						setMassage("您还没车在停车场中！", 1);
					}else{
						mCouponList.addAll(model.getData());
						mycouponAdapter = new MycouponAdapter(getApplicationContext(), mCouponList);
						mListView.setAdapter(mycouponAdapter);
						no_message.setVisibility(View.GONE);
					}
				}
				isShowLoad(model.getData().size());
				progressDialog.stopProgressDialog(progressDialog);
			}
			
			@Override
			public void onFail(String json) {
				progressDialog.stopProgressDialog(progressDialog);
				// Ends the pull indicators as a reply does; load-more stays off until a page arrives.
				isShowLoad(0);
				// A non-null body and a null body lead to different messages, and only the null
				// case makes the panel tappable for retry.
				if(json!=null){
					no_message.setVisibility(View.VISIBLE);
					setMassage("没有优惠券了！充值超过100赠送优惠券哦！", 1);
				}else{
					no_message.setVisibility(View.VISIBLE);
					setMassage("加载失败。。。点击重新加载！", 0);
				}
			}
		}, Constance.GET_COUPON, params);
	}
	/**
	 * Redeems a code entered in CouponDialog; success only shows a toast and the list is not
	 * reloaded.
	 */
	public void getCouponCode(String code){
		RequestParams params = new RequestParams();
		params.put("memberId", Tools.getString(getApplicationContext(), "id"));
		params.put("code", code);
		HttpUtils.AsyncHttpGet(new RequestFinishListener() {
			
			@Override
			public void onsuccess(String json) {
				Log.d("debug", json);
				Tools.shortToast(getApplicationContext(), "获取成功！");
			}
			
			@Override
			public void onFail(String json) {
				if(json != null){
					Tools.shortToast(getApplicationContext(), "优惠码错误");
				}else{
					Tools.shortToast(getApplicationContext(), "获取优惠券失败");
				}
			}
		}, Constance.GET_NUMBER_COUPON, params);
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
		case R.id.no_message:
			getConpon();
			break;
		case R.id.iv_show:
			CouponDialog couponDialog = new CouponDialog(this, new OnDialogClickCallBack() {

				@Override
				public void submit(String code) {
					getCouponCode(code);
				}

				@Override
				public void onCanel() {
					
				}
			});
			couponDialog.show();
			break;
			default:
				break;
		}
	}

	@Override
	public void onRefresh() {
		isRefresh = true;
		isLoad = false;
		// Back to page 1 so the reply replaces the whole list.
		page = 1;
		getConpon();
	}

	@Override
	public void onLoadMore() {
		isLoad = true;
		isRefresh = false;
		// Incremented before fetching, so from page 1 the request carries pageNo 2 and the reply
		// is appended.
		page++;
		getConpon();
	}
}
