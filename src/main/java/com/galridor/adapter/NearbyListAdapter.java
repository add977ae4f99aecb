/*
 * Fills a park list where each row shows a park's name, address, free-space, stereoscopic-space
 * and charger counts, distance, and one action label chosen by the flag given at construction.
 * getView binds rows through a cached Holder. Tapping a row's ll_appoint area first checks the
 * stored userNum. getParkAreaSimulation then asks the server for that park's layout and opens one
 * of two area screens, passing the park entry and the same flag. The list is held by reference.
 * The Context must be an Activity, because the login prompt casts it to one.
 */
package com.galridor.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.loopj.android.http.RequestParams;
import com.galridor.listener.RequestFinishListener;
import com.galridor.model.ChooseAreaSimulationModel;
import com.galridor.model.NearbyModel;
import com.galridor.tcds.ChooseAreaListActivity;
import com.galridor.tcds.ChooseAreaSimulationActivity;
import com.galridor.tcds.R;
import com.galridor.utils.Constance;
import com.galridor.utils.HttpUtils;
import com.galridor.utils.JsonUtils;
import com.galridor.utils.Tools;

import java.util.List;

public class NearbyListAdapter extends BaseAdapter {
	private List<NearbyModel.DataBean> mParkDatas;
	private Context mContext;
	/**
	 * Picks the status label for values 1 to 5 and is forwarded unchanged as the "flag" extra to
	 * whichever area screen opens.
	 */
	private int flag;
	
	public NearbyListAdapter(Context context,List<NearbyModel.DataBean> datas,int flag){
		mContext = context;
		mParkDatas = datas;
		this.flag = flag;
	}
	@Override
	public int getCount() {
		return mParkDatas.size();
	}

	@Override
	public Object getItem(int position) {
		return mParkDatas.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View converView, ViewGroup parent) {
		Holder holder;
		// A recycled row carries its Holder in its tag, so findViewById runs only when a row is
		// first inflated, and every field is then rebound for the new position.
		if(null==converView){
			holder = new Holder();
			converView = LayoutInflater.from(mContext).inflate(R.layout.item_appoint_list_adapter, null);
			holder.tv_parkname = (TextView) converView.findViewById(R.id.tv_parkname);
			holder.tv_parkaddress = (TextView) converView.findViewById(R.id.tv_parkaddress);
			holder.tv_commonpark = (TextView) converView.findViewById(R.id.tv_commonpark);
			holder.tv_distance = (TextView) converView.findViewById(R.id.tv_distance);
			holder.tv_status = (TextView)converView.findViewById(R.id.tv_status);
			holder.tv_stereoscopic = (TextView) converView.findViewById(R.id.tv_stereoscopic);
			holder.tv_elec = (TextView) converView.findViewById(R.id.tv_elec);
			holder.ll_appoint = (LinearLayout) converView.findViewById(R.id.ll_appoint);
			converView.setTag(holder);
		}else{
			holder = (Holder) converView.getTag();
		}
		// A flag outside 1 to 5 sets no label, so tv_status keeps the text the layout gives it.
		switch (flag) {
		case 1:
			holder.tv_status.setText("预约");
			break;
		case 2:
			holder.tv_status.setText("存车");
			break;
		case 3:
			holder.tv_status.setText("签约");
			break;
		case 4:
			holder.tv_status.setText("取车");
			break;
		case 5:
			holder.tv_status.setText("充电");
			break;
		}
		double distance = Tools.gps2m(mParkDatas.get(position).getLatitude(), mParkDatas.get(position).getLongitude());
		holder.tv_parkname.setText(""+mParkDatas.get(position).getParkName());
		holder.tv_commonpark.setText("剩余车位："+mParkDatas.get(position).getGaragefreeSpace());
		holder.tv_stereoscopic.setText("立体车位："+mParkDatas.get(position).getGarageTotalSpace());
		holder.tv_elec.setText("充电桩："+mParkDatas.get(position).getEleCount());
		holder.tv_parkaddress.setText(mParkDatas.get(position).getAddress());
		// The value is treated as metres: above 1000 it is divided into kilometres, so 2500.0
		// shows as "2.5km", while exactly 1000.0 stays "1000.0m"; both keep Java's
		// double-to-string formatting.
		holder.tv_distance.setText(distance>1000?distance/1000+"km":distance+"m");
		// setOnClickListener replaces the previous listener on each bind, so a recycled row acts
		// on its current position, not the one it was first built for.
		holder.ll_appoint.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				// An empty stored userNum means no login and stops here with a prompt; showing it
				// casts mContext to Activity, which throws for any other Context.
				if(Tools.getString(mContext, "userNum").equals("")){
					Tools.showDialog((Activity)mContext, "您还未登录，请先登录");
				}else{
					getParkAreaSimulation(mParkDatas.get(position).getParkNum(),position);
				}
			}
		});
		return converView;
	}
	/**
	 * 获取车场布局信息
	 * @param parkNum	车场编号
	 * @param position	列表中车场的位置，用于传递车场信息
	 */
	private void getParkAreaSimulation(String parkNum,final int position) {
		RequestParams params = new RequestParams();
		// Credentials are added only when a user number is stored; on the click path one always
		// is, because empty numbers stop at the login dialog.
		if(!TextUtils.isEmpty(Tools.getString(mContext, "userNum"))) {
			params.put("userNum", Tools.getString(mContext, "userNum"));
			params.put("token", Tools.getString(mContext, "token"));
		}
		params.put("parkNum", parkNum);
		params.put("phoneType", "Android");
		params.put("phoneClass", "Android");
		HttpUtils.AsyncHttpGet(new RequestFinishListener() {
			
			@Override
			public void onsuccess(String json) {
				Log.d("msg", json);
				ChooseAreaSimulationModel model = JsonUtils.shareJsonUtils().parseJson2Obj(json, ChooseAreaSimulationModel.class);
				// A reply that parses to null or has no data opens nothing.
				if(null!=model && null!=model.getData()){
					Intent areaIntent = new Intent();
					Bundle bundle = new Bundle();
					bundle.putSerializable("parkinfo", mParkDatas.get(position));
					// A non-zero layout version opens the simulated layout screen; version 0 falls
					// back to the plain area list.
					if (model.getData().getVersion() != 0) {
						areaIntent.setClass(mContext, ChooseAreaSimulationActivity.class);
					} else {
						areaIntent.setClass(mContext, ChooseAreaListActivity.class);
					}
					areaIntent.putExtras(bundle);
					areaIntent.putExtra("flag", flag);
					mContext.startActivity(areaIntent);
				}
			}
			@Override
			public void onFail(String json) {
				// Any failed request opens the plain area list with the same park entry and flag,
				// exactly as version 0 does on success.
				Intent areaIntent = new Intent();
				Bundle bundle = new Bundle();
				bundle.putSerializable("parkinfo", mParkDatas.get(position));
				areaIntent.setClass(mContext, ChooseAreaListActivity.class);
				areaIntent.putExtras(bundle);
				areaIntent.putExtra("flag", flag);
				mContext.startActivity(areaIntent);
			}
		}, Constance.GETPARKRESOURCE, params);
	}
	/**
	 * Caches one row's views and is stored as the row's tag, so getView can rebind a recycled row
	 * without looking views up again.
	 */
	class Holder{
		LinearLayout ll_appoint;
		TextView tv_parkname;
		TextView tv_distance;
		TextView tv_parkaddress;
		TextView tv_status;
		TextView tv_commonpark;
		TextView tv_stereoscopic;
		TextView tv_elec;
	}
}
