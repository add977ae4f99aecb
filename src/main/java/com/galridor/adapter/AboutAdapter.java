/*
 * Feeds a list view with one row per entry of a caller-supplied list of about-us entries, in list
 * order. getView inflates the row layout only when no recycled view is offered. It then caches the
 * image view and two text views in a Holder stored as the view's tag, and on every call rebinds
 * the image, title and creation date for the requested position.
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
import com.galridor.model.AboutUsModel;
import com.galridor.tcds.R;
import com.galridor.utils.Constance;
import com.galridor.utils.Tools;

import java.util.List;

public class AboutAdapter extends BaseAdapter {
	/**
	 * Held by reference, not copied; getCount and getView read it on each call.
	 */
	private List<AboutUsModel.AboutUsData> mAboutDatas;
	private Context mContext;

	public AboutAdapter(Context mContext, List<AboutUsModel.AboutUsData> mAboutDatas) {
		this.mAboutDatas =  mAboutDatas;
		this.mContext = mContext;
	}

	@Override
	public int getCount() {
		return mAboutDatas.size();
	}

	@Override
	public Object getItem(int position) {
		return mAboutDatas.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Item ids are plain positions, so an id stays tied to a slot rather than to a particular
		// entry.
		return position;
	}

	@Override
	public View getView(int position, View converView, ViewGroup parent) {
		Holder holder;
		if (converView == null) {
			holder = new Holder();
			converView = LayoutInflater.from(mContext).inflate(
					R.layout.item_about_us, null);
			holder.img_head = (ImageView) converView.findViewById(R.id.about_img);
			holder.tv_title = (TextView) converView.findViewById(R.id.tv_about_title);
			holder.tv_time = (TextView) converView.findViewById(R.id.tv_about_time);
			converView.setTag(holder);
		} else {
			holder = (Holder) converView.getTag();
		}
		// The image URL is Constance.IMAGE_HOST with the entry's infoimg value appended; loading
		// goes through the shared image loader and display options held on YTCApplication.
		YTCApplication.imageLoader.displayImage(Constance.IMAGE_HOST + mAboutDatas.get(position).getInfoimg(), holder.img_head, YTCApplication.options,null);
		holder.tv_title.setText(mAboutDatas.get(position).getTitle());
		holder.tv_time.setText(Tools.Date2String(mAboutDatas.get(position).getCreatetime(), "yyyy-MM-dd"));
		return converView;
	}

	class Holder {
		ImageView img_head;
		TextView tv_title,tv_time;
	}
}
