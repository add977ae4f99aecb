/*
 * Drives a list of parking spaces where each row shows the space number and at most one of two
 * status icons. getView inflates a fresh row for every position and picks the icon from the bean's
 * occupancy and booking flags. The count and item lookups read the same list given to the
 * constructor.
 */
package com.galridor.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.galridor.model.ChooseStallListModel;
import com.galridor.tcds.R;

import java.util.List;

public class ChooseStallListAdapter extends BaseAdapter {
    private Context mContext;
    private List<ChooseStallListModel.DataBean> mList;

    @Override
    public int getCount() {
        return mList.size();
    }

    public ChooseStallListAdapter(Context conext, List<ChooseStallListModel.DataBean> datas) {
        mContext = conext;
        mList = datas;
    }

    @Override
    public Object getItem(int position) {
        return mList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        Holder tempHolder = null;
        // 每次都重新创建条目视图，不复用convertView
        if (true) {
            tempHolder = new Holder();
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_choosestalllist, null);
            tempHolder.item_tv_stall = (TextView) convertView.findViewById(R.id.item_tv_stall);
            tempHolder.iv_iscar = (ImageView) convertView.findViewById(R.id.iv_iscar);
            tempHolder.iv_isappoint = (ImageView) convertView.findViewById(R.id.iv_isappoint);
            convertView.setTag(tempHolder);
        } else {
            tempHolder = (Holder) convertView.getTag();
        }
        // Prefixing an empty string turns the space number into text, e.g. 5 becomes "5".
        tempHolder.item_tv_stall.setText(""+mList.get(position).getSpace());
        // Occupancy wins over booking: an occupied space (status 1) shows only the car icon even
        // if it is also booked. A free space with isBook 1 shows only the appointment icon, and
        // any other combination hides both. Every branch sets both icons, so neither keeps the
        // layout's default visibility.
        if (mList.get(position).getOccupancyStatus()==1){
            tempHolder.iv_iscar.setVisibility(View.VISIBLE);
            tempHolder.iv_isappoint.setVisibility(View.GONE);
        }else {
            if (mList.get(position).getIsBook()==1){
                tempHolder.iv_iscar.setVisibility(View.GONE);
                tempHolder.iv_isappoint.setVisibility(View.VISIBLE);
            }else {
                tempHolder.iv_iscar.setVisibility(View.GONE);
                tempHolder.iv_isappoint.setVisibility(View.GONE);
            }
        }
        return convertView;
    }

    class Holder {
        TextView item_tv_stall;
        ImageView iv_iscar;
        ImageView iv_isappoint;
    }
}
