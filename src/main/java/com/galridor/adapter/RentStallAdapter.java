/*
 * Lists the user's rented parking spaces, one row per entry, showing park, address, garage, space,
 * plate and the rental period as yyyy/MM/dd dates. getView inflates a fresh row on every call and
 * sets up the sublease part from the entry's rentFlag. A flag of 1 fills in the sublease period
 * and turns the sublease button into a notice. A flag of 0 hides that part and lets the button
 * open the sublease screen. The renew button opens RentActivity with a flag of 2; both screens
 * receive the row's entry under "rentInfo".
 */
package com.galridor.adapter;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.galridor.model.RentStallModel;
import com.galridor.tcds.R;
import com.galridor.tcds.RentActivity;
import com.galridor.tcds.RentReseredActivity;
import com.galridor.utils.Tools;

import java.util.List;

/**
 * 我的页面 - 我的车位（租赁车位）
 */
public class RentStallAdapter extends BaseAdapter {

    /**
     * Held by reference, so every row reads the caller's current list contents at bind time.
     */
    private List<RentStallModel.DataBean> mRentStall;
    private Context mContext;

    public RentStallAdapter(Context context, List<RentStallModel.DataBean> datas) {
        mContext = context;
        mRentStall = datas;
    }

    @Override
    public int getCount() {
        return mRentStall.size();
    }

    @Override
    public Object getItem(int position) {
        return mRentStall.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        Holder holder;
        // 每次都重新创建视图，不复用 convertView
        if (true) {
            holder = new Holder();
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_rent_stall, null);
            holder.tv_parkname = (TextView) convertView.findViewById(R.id.tv_parkname);
            holder.tv_parkaddress = (TextView) convertView.findViewById(R.id.tv_parkaddress);
            holder.tv_parkarea = (TextView) convertView.findViewById(R.id.tv_parkarea);
            holder.tv_parkstall = (TextView) convertView.findViewById(R.id.tv_parkstall);
            holder.tv_carno = (TextView) convertView.findViewById(R.id.tv_carno);
            holder.tv_renttime = (TextView) convertView.findViewById(R.id.tv_renttime);
            holder.tv_zhuanzudate = (TextView) convertView.findViewById(R.id.tv_zhuanzudate);
            holder.tv_zhuanzutime = (TextView) convertView.findViewById(R.id.tv_zhuanzutime);
            holder.rl_zhuanzu = (RelativeLayout) convertView.findViewById(R.id.rl_zhuanzu);
            holder.ll_btn_zhuanzu = (LinearLayout) convertView.findViewById(R.id.ll_btn_zhuanzu);
            holder.btn_usages = (Button) convertView.findViewById(R.id.btn_usages);
            holder.btn_xuyue = (Button) convertView.findViewById(R.id.btn_xuyue);
            holder.btn_zhuanzu = (Button) convertView.findViewById(R.id.btn_zhuanzu); 
        } else {
            holder = (Holder) convertView.getTag();
        }
        holder.tv_parkname.setText(mRentStall.get(position).getParkName());
        holder.tv_parkaddress.setText(mRentStall.get(position).getAddress());
        // Garage name and space go through "" + so whatever type their getters return reaches
        // setText as text.
        holder.tv_parkarea.setText(""+mRentStall.get(position).getGarageName());
        holder.tv_parkstall.setText(""+mRentStall.get(position).getSpace());
        holder.tv_carno.setText(mRentStall.get(position).getLicense());
        // Both ends go through Tools.stringDateFormat with the same pattern and are joined with "
        // 至 ", putting begin and end dates on one line.
        holder.tv_renttime.setText(Tools.stringDateFormat(mRentStall.get(position).getBeginTime(), "yyyy/MM/dd")+" 至 "+
        		Tools.stringDateFormat(mRentStall.get(position).getEndTime(), "yyyy/MM/dd"));
        holder.tv_carno.setText(mRentStall.get(position).getLicense());
        // rentFlag 1 marks a sublet space: the sublease dates and period are filled in, and the
        // button gets the white text and btn_zuofei background.
        if(mRentStall.get(position).getRentFlag()==1){
        	holder.tv_zhuanzudate.setText(Tools.stringDateFormat(mRentStall.get(position).getRentBeginTime(), "yyyy/MM/dd")+" 至 "+
        			Tools.stringDateFormat(mRentStall.get(position).getRentEndTime(), "yyyy/MM/dd"));
        	holder.tv_zhuanzutime.setText(mRentStall.get(position).getRentPeriod());
        	holder.btn_zhuanzu.setText("已转租");
        	holder.btn_zhuanzu.setTextColor(mContext.getResources().getColor(R.color.white));
        	holder.btn_zhuanzu.setBackgroundResource(R.drawable.btn_zuofei);
        	// For a sublet space the button only shows a short toast saying so; no screen is
        	// opened.
        	holder.btn_zhuanzu.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					Tools.shortToast(mContext, "该车位已转租");
				}
			});
        }else if(mRentStall.get(position).getRentFlag()==0){
        	holder.rl_zhuanzu.setVisibility(View.GONE);
        	holder.btn_zhuanzu.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					Intent intent = new Intent();
					Bundle bundle = new Bundle();
					// DataBean implements Serializable, so the row's entry goes into the bundle as it
					// is.
					bundle.putSerializable("rentInfo", mRentStall.get(position));
					intent.setClass(mContext, RentReseredActivity.class);
					intent.putExtras(bundle);
					mContext.startActivity(intent);
				}
			});
        }
        /**
         * 续约跳去车位租赁页面
         */
        holder.btn_xuyue.setOnClickListener(new View.OnClickListener() {
        	
        	@Override
        	public void onClick(View v) {
        		Intent intent = new Intent();
        		Bundle bundle = new Bundle();
        		bundle.putSerializable("rentInfo", mRentStall.get(position));
				intent.setClass(mContext, RentActivity.class);
        		// Renewal sends a "flag" extra of 2 along with the entry, while the sublease path
        		// sends only the entry.
        		intent.putExtra("flag",2);
        		intent.putExtras(bundle);
        		mContext.startActivity(intent);
        	}
		});
        holder.btn_usages.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				 
			}
        });
        return convertView;
    }

    /**
     * Holds one row's views; since rows are never reused here, it serves only the current getView
     * call.
     */
    class Holder {
        TextView tv_parkname;
        TextView tv_parkaddress;
        TextView tv_parkarea;
        TextView tv_parkstall;
        TextView tv_carno;
        TextView tv_renttime;
        TextView tv_zhuanzudate;
        TextView tv_zhuanzutime;
        RelativeLayout rl_zhuanzu;
        LinearLayout ll_btn_zhuanzu;
        Button btn_usages;
        Button btn_xuyue;
        Button btn_zhuanzu;
    }

}
