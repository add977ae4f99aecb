/*
 * Shows parking stalls by number and reports taps back through a ParkStallCallback. The stall
 * string given to the constructor decides which rows get the car_box3 image. When it is empty,
 * every stall of type 1 is marked; otherwise only the stall whose number equals it is marked. A
 * tap on a row's rl_stall area calls the callback with that stall's number, space id and type, and
 * the caller handles what follows.
 */
package com.galridor.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.galridor.listener.ParkStallCallback;
import com.galridor.model.ParkModel;
import com.galridor.tcds.R;

import java.util.List;

public class ParkStallAdapter extends BaseAdapter {

	public Context mContext;
	public List<ParkModel.parkStallType> mStallTypes;
	public ParkStallCallback mCallback;
	/**
	 * This is the stall number to mark. It must not be null, because getView calls equals on it,
	 * and an empty string switches marking to stall type.
	 */
	public String mStall;

	public ParkStallAdapter(Context context, List<ParkModel.parkStallType> stallTypes, ParkStallCallback callback, String stall) {
		mContext = context;
		mStall = stall;
		mStallTypes = stallTypes;
		mCallback = callback;
	}

	@Override
	public int getCount() {
		return mStallTypes.size();
	}

	@Override
	public Object getItem(int position) {
		return mStallTypes.get(position);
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
			converView = LayoutInflater.from(mContext).inflate(R.layout.item_parkstall, null);
			holder.iv_park = (ImageView) converView.findViewById(R.id.parkstall_iv);
			holder.tv_park = (TextView) converView.findViewById(R.id.parkstall_tv);
			holder.rl_stall = (RelativeLayout) converView.findViewById(R.id.rl_stall);
			converView.setTag(holder);
		} else {
			holder = (viewHolder) converView.getTag();
		}
		// Clear the image first, so a recycled row that was marked for an earlier stall does not
		// stay marked.
		holder.iv_park.setImageDrawable(null);
		// Without a chosen stall, mark stalls of type 1; otherwise mark only the chosen one
		if (mStall.equals("")) {
			if (mStallTypes.get(position).getType() == 1) {
				holder.iv_park.setImageDrawable(mContext.getResources().getDrawable(R.drawable.car_box3));
			}
		} else {
			if (mStall.equals(mStallTypes.get(position).getParkNo())) {
				holder.iv_park.setImageDrawable(mContext.getResources().getDrawable(R.drawable.car_box3));
			}
		}
		holder.tv_park.setText(mStallTypes.get(position).getParkNo());
		// A new listener is set on every call, so the captured position matches the row's current
		// item even after the view is reused.
		holder.rl_stall.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				mCallback.onclick(mStallTypes.get(position).getParkNo(), mStallTypes.get(position).getParkSpaceId(), mStallTypes.get(position).getType());
			}
		});
		return converView;
	}

	class viewHolder {
		TextView tv_park;
		ImageView iv_park;
		RelativeLayout rl_stall;
	}

}
