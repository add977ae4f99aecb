/*
 * Binds nearby parking-lot records to list rows, showing each lot's picture, name, free spaces,
 * address and distance. getView inflates item_nearby_park only when no recycled view is passed. It
 * keeps the looked-up child views in a Holder stored in the view tag, so reused rows skip
 * findViewById. The image and all four texts are set on every call, so a reused row never keeps
 * the previous lot's data.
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
import com.galridor.model.ParkListModel;
import com.galridor.tcds.R;
import com.galridor.utils.Constance;

import java.util.List;

public class NearbyParkAdapter extends BaseAdapter {
	private Context mContext;
	private List<ParkListModel.ParkData> mParkDatas;

	public NearbyParkAdapter(Context context, List<ParkListModel.ParkData> parkDatas) {
		mContext = context;
		mParkDatas = parkDatas;
	}

	@Override
	public int getCount() {
		return mParkDatas.size();
	}

	@Override
	public Object getItem(int position) {
		return mParkDatas.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The id is just the position, so it shifts whenever the list contents change.
		return position;
	}

	@Override
	public View getView(int position, View converView, ViewGroup parent) {

		Holder holder;

		if (converView == null) {
			holder = new Holder();
			converView = LayoutInflater.from(mContext).inflate(R.layout.item_nearby_park, null);
			holder.nearby_iv = (ImageView) converView.findViewById(R.id.iv_nearby);
			holder.nearby_park = (TextView) converView.findViewById(R.id.nearby_park);
			holder.nearby_price = (TextView) converView.findViewById(R.id.nearby_price);
			holder.nearby_address = (TextView) converView.findViewById(R.id.nearby_address);
			holder.tv_distance = (TextView) converView.findViewById(R.id.tv_distance);
			converView.setTag(holder);
		} else {
			holder = (Holder) converView.getTag();
		}
		String url = Constance.IMAGE_HOST + mParkDatas.get(position).getComParkImg();

		YTCApplication.imageLoader.displayImage(url, holder.nearby_iv, YTCApplication.options, null);

		holder.nearby_park.setText(mParkDatas.get(position).getParkName());
		// The free-space count is appended as it comes, after the remaining-spaces label; for
		// example, 12 gives 剩余车位：12.
		holder.nearby_price.setText("剩余车位："+mParkDatas.get(position).getFreeSpace());
		holder.nearby_address.setText(mParkDatas.get(position).getAddress());
		// The distance gets a km suffix and no rounding here; for example, 1.5 gives 1.5km.
		holder.tv_distance.setText(mParkDatas.get(position).getDistance()+"km");
		return converView;
	}

	class Holder {
		ImageView nearby_iv;
		TextView nearby_park, nearby_price, nearby_address, tv_distance;
	}
}
