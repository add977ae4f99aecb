/*
 * Binds a list of coupon records to rows of a list view, one row per coupon. When the list passes
 * in a recycled row, getView takes that row's Holder from its view tag. Otherwise it inflates
 * item_mycoupon and stores a new Holder as the tag. It then fills the row's image and three texts
 * from the coupon at that position.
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
import com.galridor.model.CouponModel;
import com.galridor.tcds.R;
import com.galridor.utils.Constance;
import com.galridor.utils.Tools;

import java.util.List;

public class MycouponAdapter extends BaseAdapter {
	private List<CouponModel.CouponData> mCouponDatas;
	private Context mContext;

	public MycouponAdapter(Context context, List<CouponModel.CouponData> couponDatas) {
		mCouponDatas = couponDatas;
		mContext = context;
	}

	@Override
	public int getCount() {
		return mCouponDatas.size();
	}

	@Override
	public Object getItem(int position) {
		return mCouponDatas.get(position);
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
					R.layout.item_mycoupon, null);
			holder.iv = (ImageView) converView.findViewById(R.id.iv_car);
			holder.tv_bland = (TextView) converView
					.findViewById(R.id.car_bland);
			holder.tv_plate = (TextView) converView
					.findViewById(R.id.car_address);
			holder.tv_time = (TextView) converView.findViewById(R.id.tv_time);
			converView.setTag(holder);
		} else {
			holder = (Holder) converView.getTag();
		}
		// The image URL is IMAGE_HOST followed by the coupon's image path, so getCouponimg must
		// give a path relative to that host.
		String url = Constance.IMAGE_HOST
				+ mCouponDatas.get(position).getCouponimg();
		YTCApplication.imageLoader.displayImage(url, holder.iv,
				YTCApplication.options, null);
		holder.tv_bland.setText("金额：" + mCouponDatas.get(position).getAmount());
		// The end time is turned into a Long and passed to Tools.Date2String with the pattern
		// yyyy-MM-dd, so the deadline shows only the day.
		holder.tv_plate.setText("截止时间："
				+ Tools.Date2String(
						Long.valueOf(mCouponDatas.get(position).getEndTime()),
						"yyyy-MM-dd"));
		// Every coupon row shows the same fixed note: the coupon can be used in place of cash when
		// paying for parking.
		holder.tv_time.setText("停车支付时可抵现金使用");
		return converView;
	}

	class Holder {
		ImageView iv;
		TextView tv_bland;
		TextView tv_plate;
		TextView tv_time;
	}
}
