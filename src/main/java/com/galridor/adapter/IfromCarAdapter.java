/*
 * Lists parked cars. Each row shows the entry plate, address, formatted entry time, and parking
 * area with number, plus a button whose tap reports the row position to the OnCarClickCallBack
 * given at construction. Views are recycled through a holder kept in the view tag. The button
 * listener is replaced on every bind so it carries the current position. stopTime turns an entry
 * time into an elapsed-time string through Tools.Date2String1.
 */
package com.galridor.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.galridor.listener.OnCarClickCallBack;
import com.galridor.model.MyCarStallModel;
import com.galridor.tcds.R;
import com.galridor.utils.Tools;

import java.util.List;

public class IfromCarAdapter extends BaseAdapter {
	public Context mContext;
	private List<MyCarStallModel.MyCarStallData> mCarStallDatas;
	/**
	 * Receives only a row position, so the owner has to index the same list it passed to this
	 * adapter.
	 */
	private OnCarClickCallBack mCallBack;

	public IfromCarAdapter(Context mContext, List<MyCarStallModel.MyCarStallData> mCarStallDatas,OnCarClickCallBack calkBack) {
		this.mContext = mContext;
		this.mCarStallDatas = mCarStallDatas;
		this.mCallBack = calkBack;
	}
	
	@Override
	public int getCount() {
		return mCarStallDatas.size();
	}

	@Override
	public Object getItem(int position) {
		return mCarStallDatas.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View converView, ViewGroup parent) {
		viewHolder holder;
		if (converView == null) {
			holder = new viewHolder();
			converView = LayoutInflater.from(mContext).inflate(R.layout.item_wyqc, null);
			holder.carType = (TextView) converView.findViewById(R.id.wyqc_cartype);
			holder.address = (TextView)converView.findViewById(R.id.wyqc_address);
			holder.time = (TextView) converView.findViewById(R.id.wyqc_time);
			holder.price = (TextView) converView.findViewById(R.id.wyqc_price);
			holder.carWash = (ImageView) converView.findViewById(R.id.wyqc_wash);
			holder.carCharge = (ImageView) converView.findViewById(R.id.wyqc_charge);
			holder.shopping = (ImageView) converView.findViewById(R.id.wyqc_shopping);
			holder.carStall = (Button) converView.findViewById(R.id.qc_btn);
			converView.setTag(holder);
		} else {
			holder = (viewHolder) converView.getTag();
		}
		
		holder.carType.setText("车型："+mCarStallDatas.get(position).getInCarPlate());
		holder.address.setText("地址："+mCarStallDatas.get(position).getAddress());
		holder.time.setText("停车时间："+ Tools.Date2String(mCarStallDatas.get(position).getInTime(), "yyyy-MM-dd HH:mm:ss"));
		// Area and number are joined with no separator; area "B" and number "12" give "B12".
		holder.price.setText("车位所在："+ mCarStallDatas.get(position).getParkArea() + mCarStallDatas.get(position).getParkNo());
		
		// Set anew on every bind; a recycled view would otherwise keep the listener, and so the
		// position, of the row it showed before.
		holder.carStall.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mCallBack.carStall(position);
			}
		});
		return converView;
	}
	public String stopTime(long inTime) {
		String stopTime  = "";
		// Elapsed milliseconds from inTime to now; an inTime later than the current clock gives a
		// negative value.
		long nowTime  = System.currentTimeMillis() - inTime;
		stopTime = Tools.Date2String1(nowTime);
		return stopTime;
	}

	class viewHolder {
		TextView carType,
			address,
			time,
			price;
		ImageView carWash,carCharge;
		Button carStall;
		Button Advertisement;
		ImageView shopping;
	}
}
