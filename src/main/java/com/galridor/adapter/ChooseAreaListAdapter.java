/*
 * Supplies a list view with parking areas, each row showing a garage name and its free spaces
 * against the total. The three lookup methods and getView all index the list given to the
 * constructor, so it must be non-null and positions must be in range.
 */
package com.galridor.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.galridor.model.ChooseAreaListModel;
import com.galridor.tcds.R;

import java.util.List;

public class ChooseAreaListAdapter extends BaseAdapter {
    private Context mContext;
    private List<ChooseAreaListModel.DataBean> mParkAreaList;

    @Override
    public int getCount() {
        return mParkAreaList.size();
    }

    public ChooseAreaListAdapter(Context context, List<ChooseAreaListModel.DataBean> dataBeen) {
        mContext = context;
        mParkAreaList = dataBeen;
    }

    @Override
    public Object getItem(int position) {
        return mParkAreaList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the row id.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        Holder tempHolder = null;
        // 每次都重新创建条目视图，不复用convertView
        if (true) {
            // A new holder and row are made on every call, so both text views are set fresh for
            // each position.
            tempHolder = new Holder();
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_choose_arealist, null);
            tempHolder.tv_parkarea = (TextView) convertView.findViewById(R.id.tv_park_area);
            tempHolder.tv_stall = (TextView) convertView.findViewById(R.id.tv_stall);
            convertView.setTag(tempHolder);
        } else {
            tempHolder = (Holder) convertView.getTag();
        }
        tempHolder.tv_parkarea.setText(mParkAreaList.get(position).getGarageName());
        // Free and total counts are joined with a slash, e.g. 12 empty out of 40 shows as "12/40".
        tempHolder.tv_stall.setText(mParkAreaList.get(position).getEmpty()+"/"+mParkAreaList.get(position).getTotal());
        return convertView;
    }

    class Holder {
        TextView tv_parkarea;
        TextView tv_stall;
    }
}
