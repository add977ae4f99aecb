/*
 * Shows balance records as list rows: parking name, appointment time, the park fee shown as a
 * deduction, and a fixed status label. Rows follow the recycle-or-inflate pattern. A Holder of
 * four text views is kept in the view tag, so rebinding a recycled row skips the findViewById
 * lookups.
 */
package com.galridor.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.galridor.model.BalanceModel;
import com.galridor.tcds.R;
import com.galridor.utils.Tools;

import java.util.List;

public class BalanceAdapter extends BaseAdapter {
	private Context mContext;
	/**
	 * Held by reference; row count and row content come straight from this list.
	 */
	private List<BalanceModel.BalanceList> mOrderDatas;

	public BalanceAdapter(Context mContext, List<BalanceModel.BalanceList> mOrderDatas) {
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
			converView = LayoutInflater.from(mContext).inflate(
					R.layout.item_balance, null);
			holder.order_address = (TextView) converView.findViewById(R.id.tv_address);
			holder.order_time = (TextView) converView.findViewById(R.id.tv_time);
			holder.order_money = (TextView) converView.findViewById(R.id.tv_money);
			holder.order_type = (TextView) converView.findViewById(R.id.tv_type);
			// The tag ties the holder to this view, so a recycled view handed back later arrives
			// with its lookups already done.
			converView.setTag(holder);
		} else {
			holder = (Holder) converView.getTag();
		}
		
		holder.order_address.setText(mOrderDatas.get(position).getParkName());
		// Appointment time is formatted to the second with the pattern passed to
		// Tools.Date2String.
		holder.order_time.setText(Tools.Date2String(mOrderDatas.get(position).getAppointTime(), "yyyy-MM-dd HH:mm:ss"));
		// The fee gets a leading minus sign so each row reads as money spent; a fee of 5 shows as
		// "-5".
		holder.order_money.setText("-" + mOrderDatas.get(position).getParkFee());
		// The status text is constant and depends on no field of the record.
		holder.order_type.setText("交易成功");
		return converView;
	}

	class Holder {
		TextView order_address,order_time,order_money,order_type;
	}
}
