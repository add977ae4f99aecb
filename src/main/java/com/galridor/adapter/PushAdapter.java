/*
 * Binds push-message records to list rows, showing each message's notification text and its date.
 * getView reuses recycled rows through a Holder stored in the view tag. It inflates
 * item_push_message only when no recycled view is given.
 */
package com.galridor.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.galridor.model.PushMessageModel;
import com.galridor.tcds.R;
import com.galridor.utils.Tools;

import java.util.List;

public class PushAdapter extends BaseAdapter {
	private Context mContext;
	private List<PushMessageModel.PushMessageDada> mDadas;

	public PushAdapter(Context context, List<PushMessageModel.PushMessageDada> dadas) {
		mContext = context;
		mDadas = dadas;
	}

	@Override
	public int getCount() {
		return mDadas.size();
	}

	@Override
	public Object getItem(int position) {
		return mDadas.get(position);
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
			converView = LayoutInflater.from(mContext).inflate(R.layout.item_push_message, null);
			holder.push_title = (TextView) converView.findViewById(R.id.title);
			holder.push_time = (TextView) converView.findViewById(R.id.time);
			holder.push_content =(TextView) converView.findViewById(R.id.content);
			holder.push_iv = (ImageView) converView.findViewById(R.id.push_iv);
			converView.setTag(holder);
		} else {
			holder = (Holder) converView.getTag();
		}
		// Type 0 shows the push_iv image, and any other type hides it with GONE. Both branches are
		// needed because a reused row may still carry the visibility set for another message.
		if(mDadas.get(position).getType()==0){
			holder.push_iv.setVisibility(View.VISIBLE);
		}else{
			holder.push_iv.setVisibility(View.GONE);
		}
		holder.push_title.setText(mDadas.get(position).getInfoNotify());
		// The time is converted to a Long and formatted as yyyy-MM-dd, so messages from the same
		// day show the same date.
		holder.push_time.setText(Tools.Date2String(Long.valueOf(mDadas.get(position).getTime()), "yyyy-MM-dd"));
		return converView;
	}

	class Holder {
		TextView push_title, push_time,push_content;
		ImageView push_iv;
	}
}
