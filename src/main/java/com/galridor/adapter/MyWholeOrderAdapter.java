/*
 * Lists whole-rent orders with park image, address, a start date, an end date three months later,
 * the rent amount, and fixed type and status labels. It inflates the same item_order layout as
 * MyOrderAdapter but also fills the start-time and type views. getEndDate does the month
 * arithmetic with Calendar and pads month and day by hand.
 */
package com.galridor.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.galridor.application.YTCApplication;
import com.galridor.model.WholeOrderModel;
import com.galridor.tcds.R;
import com.galridor.utils.Constance;
import com.galridor.utils.Tools;

import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class MyWholeOrderAdapter extends BaseAdapter {
	private Context mContext;
	private List<WholeOrderModel.WholeOrderList> mOrderDatas;

	public MyWholeOrderAdapter(Context mContext, List<WholeOrderModel.WholeOrderList> mOrderDatas) {
		this.mContext =  mContext;
		this.mOrderDatas = mOrderDatas;
	}

	@Override
	public int getCount() {
		return mOrderDatas.size();
	}

	@Override
	public Object getItem(int position) {
		return mOrderDatas.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View converView, ViewGroup parent) {
		Holder holder;
		if (converView == null) {
			holder = new Holder();
			converView = LayoutInflater.from(mContext).inflate(R.layout.item_order, null);
			holder.order_address = (TextView) converView.findViewById(R.id.order_address);
			holder.order_time = (TextView) converView.findViewById(R.id.order_time);
			holder.order_money = (TextView) converView.findViewById(R.id.order_money);
			holder.order_starttime = (TextView) converView.findViewById(R.id.order_startime);
			holder.order_type = (TextView) converView.findViewById(R.id.order_status);
			holder.tv_type = (TextView) converView.findViewById(R.id.tv_type);
			holder.iv_head = (ImageView) converView.findViewById(R.id.iv_order);
			converView.setTag(holder);
		} else {
			holder = (Holder) converView.getTag();
		}
		YTCApplication.imageLoader.displayImage((Constance.IMAGE_HOST + mOrderDatas.get(position).getParkImg()), holder.iv_head, YTCApplication.options,null);
		holder.order_starttime.setVisibility(View.VISIBLE);
		// The start date is day-precision, so it matches the yyyy-MM-dd shape getEndDate produces.
		holder.order_starttime.setText("开始时间："+ Tools.Date2String(mOrderDatas.get(position).getOrderTime(), "yyyy-MM-dd"));
		holder.order_address.setText("地址:"+mOrderDatas.get(position).getParkAddress());
		// The end date is the order time plus 3 calendar months; a day the target month lacks
		// becomes its last day.
		holder.order_time.setText("结束时间："+getEndDate(3, mOrderDatas.get(position).getOrderTime()));
		// Type and status labels are constants; no field of the order decides them.
		holder.tv_type.setText("我的整租");
		holder.order_money.setText("金额:"+mOrderDatas.get(position).getRentMoney());
		holder.order_type.setText("整租中");
		return converView;
	}
	
	/**
	 * Adds addMonth to the month of the given epoch-millisecond time in the default time zone and
	 * returns "yyyy-MM-dd". For example, month 11 day 5 plus 3 gives month 2 of the next year,
	 * written "-02-05", and November 30 plus 3 gives the last day of February.
	 */
	public String getEndDate(int addMonth,long endData){
		String endTime;
		// Calendar.getInstance uses the default time zone, so the same epoch value can land on a
		// different day in another zone.
		Calendar c = Calendar.getInstance();
		Date date = new Date(endData);
		c.setTime(date);
		c.add(Calendar.MONTH, addMonth);
		int year =c.get(Calendar.YEAR);
		// Calendar months count from 0, hence the +1; a Calendar month of 0 prints as 01.
		int month = c.get(Calendar.MONTH )+1;
		int day = c.get(Calendar.DAY_OF_MONTH);
		// Month and day are zero-padded to two digits, so month 7 and day 3 print as "-07-03".
		if(month<10){
			endTime = year+"-0"+month;
		}else{
			endTime = year+"-"+month;
		}
		if(day<10){
			endTime = endTime+"-0"+day;
		}else{
			endTime = endTime+"-"+day;
		}
		return endTime;
	}

	class Holder {
		ImageView iv_head;
		TextView order_address,order_time,order_money,order_starttime,order_type,tv_type;
	}
}
