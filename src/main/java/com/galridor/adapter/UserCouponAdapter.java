/*
 * Lists a user's coupons, one row per DataBean, showing name, amount, validity range and a coupon
 * category chosen from an integer type code. Each getView call inflates item_coupon and reads
 * every field straight from the list element at that position.
 */
package com.galridor.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.galridor.model.UserCouponModel;
import com.galridor.tcds.R;

import java.util.List;

/**
 * Reads the caller's list directly, so the list must not change without the view being told.
 */
public class UserCouponAdapter extends BaseAdapter {
	private Context mContext;
	private List<UserCouponModel.DataBean> mCouponList;

	public UserCouponAdapter(Context mContext, List<UserCouponModel.DataBean> couponList) {
		this.mContext = mContext;
		this.mCouponList = couponList;
	}

	@Override
	public int getCount() {
		return mCouponList.size();
	}

	@Override
	public Object getItem(int position) {
		return mCouponList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Holder holder=null;
		if(null==holder){
			holder=new Holder();
			// Inflated without a parent, so each row gets a new view and the tag holder is set for
			// it.
			convertView=LayoutInflater.from(mContext).inflate(R.layout.item_coupon, null);
			holder.couponType=(TextView) convertView.findViewById(R.id.item_coupon_tv_coupontype);
			holder.couponName=(TextView) convertView.findViewById(R.id.item_coupon_tv_couponname);
			holder.couponTime=(TextView) convertView.findViewById(R.id.item_coupon_tv_coupontime);
			holder.couponMoney=(TextView) convertView.findViewById(R.id.item_coupon_tv_couponmoney);
			convertView.setTag(holder);
		}else{
			holder=(Holder) convertView.getTag();
		}
		holder.couponName.setText(mCouponList.get(position).getCouponName());
		holder.couponMoney.setText(mCouponList.get(position).getMoney()+"");
		// Joins start and end time with "至", for example a start of 2 and an end of 5 give "2至5".
		holder.couponTime.setText(mCouponList.get(position).getStartTime()+"至"+mCouponList.get(position).getEndTime());
		// Type 0 is labelled general, 1 car wash, 2 charging; any other value leaves the type
		// label as the layout defines it, since the row is freshly inflated.
		if(mCouponList.get(position).getType()==0){
			holder.couponType.setText("通用优惠券");
		}else if(mCouponList.get(position).getType()==1){
			holder.couponType.setText("洗车优惠券");
		}else if(mCouponList.get(position).getType()==2){
			holder.couponType.setText("充电优惠券");
		}
		return convertView;
	}
	class Holder{
		TextView couponName;
		TextView couponType;
		TextView couponTime;
		TextView couponMoney;
	}

}
