/*
 * Binds a user's parked-car records to rows of item_cdxc, showing the value of getInCarPlate, the
 * address and the entry time. getView inflates the layout only when no recycled view is given.
 * Otherwise it takes the cached child views from the view tag.
 */
package com.galridor.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;

import com.galridor.model.MyCarStallModel;
import com.galridor.tcds.R;
import com.galridor.utils.Tools;

import java.util.List;

public class WashChageAdapter extends BaseAdapter {

	public Context mContext;
	private List<MyCarStallModel.MyCarStallData> mCarStallDatas;

	public WashChageAdapter(Context context, List<MyCarStallModel.MyCarStallData> carStallDatas) {
		mContext = context;
		mCarStallDatas = carStallDatas;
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
	public View getView(int position, View converView, ViewGroup parent) {
		viewHolder holder;
		if (converView == null) {
			holder = new viewHolder();
			converView = LayoutInflater.from(mContext).inflate(R.layout.item_cdxc, null);
			holder.carType = (TextView) converView.findViewById(R.id.wyqc_cartype);
			holder.address = (TextView) converView.findViewById(R.id.wyqc_address);
			holder.time = (TextView) converView.findViewById(R.id.wyqc_time);
			holder.price = (TextView) converView.findViewById(R.id.wyqc_price);
			converView.setTag(holder);
		} else {
			holder = (viewHolder) converView.getTag();
		}
		// The car-type label is filled with the value of getInCarPlate.
		holder.carType.setText("车型：" + mCarStallDatas.get(position).getInCarPlate());
		holder.address.setText("地址：" + mCarStallDatas.get(position).getAddress());
		// The entry time goes through Tools.Date2String with yyyy-MM-dd HH:mm:ss, so unlike the
		// coupon and message rows it shows the time down to the second.
		holder.time.setText("停车时间："
				+ Tools.Date2String(Long.valueOf(mCarStallDatas.get(position).getInTime()), "yyyy-MM-dd HH:mm:ss"));
		// Only the price label is written; no amount is appended.
		holder.price.setText("价格：");
		return converView;
	}

	class viewHolder {
		TextView carType;
		TextView address;
		TextView time;
		TextView price;
		Button Advertisement;
	}

}
