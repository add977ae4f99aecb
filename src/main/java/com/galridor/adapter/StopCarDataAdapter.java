/*
 * Shows parking records read-only: each row lists the plate, park name and address, creation time,
 * garage name and space of one history entry. getView reuses recycled rows through a Holder kept
 * in the view's tag, and no row handles clicks.
 */
package com.galridor.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.galridor.model.AppointHistoryModel;
import com.galridor.tcds.R;

import java.util.List;

/**
 * 缴费管理 - 停车数据
 */
public class StopCarDataAdapter extends BaseAdapter {
	private List<AppointHistoryModel.DataBean> mHistory;
	private Context mContext;
	private String Status;
	
	public StopCarDataAdapter(Context context, List<AppointHistoryModel.DataBean> datas) {
		mContext = context;
		mHistory = datas;
	}

	@Override
	public int getCount() {
		return mHistory.size();
	}

	@Override
	public Object getItem(int position) {
		return mHistory.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		Holder holder;
		// A null convertView is inflated and its Holder stored in the tag; a recycled view brings
		// back its Holder, and every field is then reset for the new position.
		if(convertView==null){
			holder = new Holder();
			convertView = LayoutInflater.from(mContext).inflate(R.layout.item_stopcardata,null);
			holder.tv_carplate = (TextView) convertView.findViewById(R.id.tv_carplate);
			holder.tv_parkname = (TextView) convertView.findViewById(R.id.tv_parkname);
			holder.tv_parkaddress = (TextView) convertView.findViewById(R.id.tv_parkaddress);
			holder.tv_time = (TextView) convertView.findViewById(R.id.tv_time);
			holder.tv_garagename = (TextView) convertView.findViewById(R.id.tv_garagename);
			holder.tv_stall = (TextView) convertView.findViewById(R.id.tv_stall);
			convertView.setTag(holder);
		}else{
			holder = (Holder) convertView.getTag();
		}
		holder.tv_carplate.setText(mHistory.get(position).getLicense());
		holder.tv_parkname.setText(mHistory.get(position).getParkName());
		holder.tv_parkaddress.setText(mHistory.get(position).getParkAddress());
		holder.tv_time.setText(mHistory.get(position).getCreateTime());
		holder.tv_garagename.setText(mHistory.get(position).getGarageName());
		// Prefixing "" turns the space value into text, so an int value is not taken by setText as
		// a resource id.
		holder.tv_stall.setText("" + mHistory.get(position).getSpace());
		return convertView;
	}
	/**
	 * Caches the six TextViews of one row.
	 */
	class Holder{
		TextView tv_carplate;
		TextView tv_parkname;
		TextView tv_parkaddress;
		TextView tv_time;
		TextView tv_garagename;
		TextView tv_stall;
	}
}
