/*
 * Shows recharge and withdrawal records in list rows. The record's type picks the amount and time
 * labels, and a status label is looked up in a small map. The constructor fills the map through
 * setMap before any row is drawn, so getView can read it directly. Rows are reused through a
 * Holder kept in the view tag.
 */
package com.galridor.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.galridor.model.RechageRecoredModel;
import com.galridor.tcds.R;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class RechargeRecoredAdapter extends BaseAdapter {
	private Context mContext;
	private List<RechageRecoredModel.RechargeRecoredList> mOrderDatas;
	/**
	 * Keyed by status code, this holds the three labels written by setMap.
	 */
	private Map<Integer, String> map = new HashMap<Integer, String>();

	public RechargeRecoredAdapter(Context context, List<RechageRecoredModel.RechargeRecoredList> orderDatas) {
		mContext = context;
		mOrderDatas = orderDatas;
		setMap();
	}

	/**
	 * Labels are: 0 under review, 1 transaction succeeded, 2 transaction failed. They are looked
	 * up with the record's getStatus(). This is filled once, from the constructor.
	 */
	public void setMap() {
		map.put(0, "审核中");
		map.put(1, "交易成功");
		map.put(2, "交易失败");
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
			converView = LayoutInflater.from(mContext).inflate(R.layout.item_balance, null);
			holder.order_address = (TextView) converView.findViewById(R.id.tv_address);
			holder.order_time = (TextView) converView.findViewById(R.id.tv_time);
			holder.order_money = (TextView) converView.findViewById(R.id.tv_money);
			holder.order_type = (TextView) converView.findViewById(R.id.tv_type);
			converView.setTag(holder);
		} else {
			holder = (Holder) converView.getTag();
		}
		// Type 1 is a recharge. Type 2 is a withdrawal and gets a minus sign before the amount;
		// for example, amount 50 shows as 提现金额：-50. For any other type neither text is set, so a
		// reused row keeps what it showed before.
		if (mOrderDatas.get(position).getType() == 1) {
			holder.order_address.setText("充值金额：" + mOrderDatas.get(position).getOrder_money());
			holder.order_time.setText("充值时间：" + mOrderDatas.get(position).getOrder_time());
		} else if (mOrderDatas.get(position).getType() == 2) {
			holder.order_address.setText("提现金额：-" + mOrderDatas.get(position).getOrder_money());
			holder.order_time.setText("提现时间：" + mOrderDatas.get(position).getOrder_time());
		}
		// map.get returns null for any status other than 0, 1 or 2.
		holder.order_money.setText(map.get(mOrderDatas.get(position).getStatus()));
		// The type field is blanked on every row.
		holder.order_type.setText("");
		return converView;
	}

	class Holder {
		TextView order_address, order_time, order_money, order_type;
	}
}
