/*
 * Lists the user's parking spaces with area and number, address, rent plate and two buttons. The
 * sublet button's text and background follow getCondition(): 0 shows the sublet action on blue,
 * and any other value shows the already-sublet label on gray. Taps on either button go to the
 * MyStallCallBack given at construction. The sublet button passes condition and space id, and the
 * earnings button passes the space id only. Views recycle through a holder in the view tag.
 */
package com.galridor.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;

import com.galridor.listener.MyStallCallBack;
import com.galridor.model.StallModel;
import com.galridor.tcds.R;

import java.util.List;

/**
 * 我的车位
 */
public class MyStallAdapter extends BaseAdapter {
	public Context mContext;
	private List<StallModel.ResultStall> mCarStallDatas;
	private MyStallCallBack myStallCallBack;

	public MyStallAdapter(Context mContext,List<StallModel.ResultStall> list,MyStallCallBack myStallCallBack) {
		this.mContext = mContext;
		this.mCarStallDatas = list;
		this.myStallCallBack = myStallCallBack;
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
	/**
	 * The NewApi suppression covers View.setBackground, which the platform added in API level 16.
	 */
	@SuppressLint("NewApi") @Override
	public View getView(final int position, View converView, ViewGroup parent) {
		Holder holder;
		if (converView == null) {
			holder = new Holder();
			converView = LayoutInflater.from(mContext).inflate(R.layout.item_wdcw, null);
			holder.tv_stall = (TextView) converView.findViewById(R.id.wdcw_stall);
			holder.tv_address = (TextView) converView.findViewById(R.id.wdcw_address);
			holder.tv_plate = (TextView) converView.findViewById(R.id.wdcw_carplate);
			holder.earnings = (Button)converView.findViewById(R.id.earnings);
			holder.isSublet = (Button)converView.findViewById(R.id.isSublet);
			converView.setTag(holder);
		} else {
			holder = (Holder) converView.getTag();
		}
		
		// Area and number are concatenated directly, with no separator.
		holder.tv_stall.setText(mCarStallDatas.get(position).getParkArea() + mCarStallDatas.get(position).getParkNo() );
		holder.tv_address.setText(mCarStallDatas.get(position).getAddress());
		holder.tv_plate.setText(mCarStallDatas.get(position).getRentPlate());
		// Each branch sets both text and background, since a recycled row may come from a space in
		// the other condition.
		if(mCarStallDatas.get(position).getCondition()==0){
			holder.isSublet.setText("转租");
			holder.isSublet.setBackground(mContext.getResources().getDrawable(R.color.actionsheet_blue));
		}else{
			holder.isSublet.setBackground(mContext.getResources().getDrawable(R.color.actionsheet_gray));
			holder.isSublet.setText("已转租");
		}
		// Listeners are replaced on every bind so they capture this row's position, not one from
		// the view's previous use.
		holder.isSublet.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Condition and space id are read from the list when tapped, not when bound, so a
				// list change in between is what gets reported.
				myStallCallBack.isSublet(mCarStallDatas.get(position).getCondition(), mCarStallDatas.get(position).getSpaceId());
			}
		});
		holder.earnings.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				myStallCallBack.earnings(mCarStallDatas.get(position).getSpaceId());
			}
		});
		return converView;
	}
	
	class Holder {
		TextView tv_stall,tv_address,tv_plate;
		Button earnings,isSublet;
	}
}
