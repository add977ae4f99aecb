/*
 * Lists parking reservations with image, address, appointment time, amount and a status word. The
 * status comes from a map from integer type codes 1 to 4 to labels, filled by setMap from the
 * constructor. getView looks up each row's getType() in that map. Rows recycle through a holder
 * stored in the view tag.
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
import com.galridor.model.MyOrderModel;
import com.galridor.tcds.R;
import com.galridor.utils.Constance;
import com.galridor.utils.Tools;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MyOrderAdapter extends BaseAdapter {
	private Context mContext;
	private List<MyOrderModel.MyOrderData> mOrderDatas;
	/**
	 * One map per adapter instance; its keys are the codes returned by getType().
	 */
	private  Map<Integer, String> map = new HashMap<Integer, String>();

	public MyOrderAdapter(Context mContext, List<MyOrderModel.MyOrderData> mOrderDatas) {
		this.mContext =  mContext;
		this.mOrderDatas = mOrderDatas;
		setMap();
	}
	
	/**
	 * Calling it again only rewrites the same four keys with the same labels.
	 */
	public void setMap(){
		map.put(1, "已预约");
		map.put(2, "使用中");
		map.put(3, "已过期");
		map.put(4, "已完成");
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
			converView = LayoutInflater.from(mContext).inflate(
					R.layout.item_order, null);
			holder.order_address = (TextView) converView.findViewById(R.id.order_address);
			holder.order_time = (TextView) converView.findViewById(R.id.order_time);
			holder.order_money = (TextView) converView.findViewById(R.id.order_money);
			holder.order_type = (TextView) converView.findViewById(R.id.order_status);
			holder.iv_head = (ImageView) converView.findViewById(R.id.iv_order);
			converView.setTag(holder);
		} else {
			holder = (Holder) converView.getTag();
		}
		// The image URL is IMAGE_HOST followed by the record's park image path, loaded through the
		// shared application loader.
		YTCApplication.imageLoader.displayImage(Constance.IMAGE_HOST + mOrderDatas.get(position).getParkImg(), holder.iv_head, YTCApplication.options,null);
		holder.order_address.setText("地址:"+mOrderDatas.get(position).getParkAddress());
		// Appointment time is shown to the second.
		holder.order_time.setText("预约时间:"+Tools.Date2String(mOrderDatas.get(position).getAppointTime(), "yyyy-MM-dd HH:mm:ss"));
		holder.order_money.setText("金额:"+mOrderDatas.get(position).getAppointMoney());
		// A type code outside 1 to 4 has no entry, so map.get yields null for it.
		holder.order_type.setText(map.get(mOrderDatas.get(position).getType()));
		return converView;
	}

	class Holder {
		ImageView iv_head;
		TextView order_address,order_time,order_money,order_type;
	}
}
