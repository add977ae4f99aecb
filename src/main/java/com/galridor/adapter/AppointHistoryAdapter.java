/*
 * Feeds a list view with the user's appointment history, one row per DataBean in the list given to
 * the constructor. getCount, getItem and getView all index that same list, so it must be non-null
 * before the adapter is used. getView inflates a row, fills its text views from the bean at that
 * position and turns the finish-type code into a status label.
 */
package com.galridor.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.galridor.model.AppointHistoryModel;
import com.galridor.tcds.R;

import java.util.List;

public class AppointHistoryAdapter extends BaseAdapter {
    private Context mContext;
    /**
     * Held by reference, not copied, so changes the caller makes to the list change what the
     * adapter reports once notifyDataSetChanged is called.
     */
    private List<AppointHistoryModel.DataBean> mHistory;

    public AppointHistoryAdapter(Context context, List<AppointHistoryModel.DataBean> dataBeen) {
        mContext=context;
        mHistory=dataBeen;
    }

    @Override
    public int getCount() {
        return mHistory.size();
    }

    @Override
    public Object getItem(int position) {
        return mHistory.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The row id is the position itself, so ids shift when items are inserted or removed ahead
        // of a row.
        return position;
    }

    /**
     * Written by the switch in getView and read on the next line, so it only holds the label of
     * the row being bound.
     */
    private String Status;
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        Holder tempHolder = null;
        // 每次都重新创建条目视图，不复用convertView
        if (true) {
            // Each call builds a new holder and row, so no text from another position can carry
            // into this one.
            tempHolder = new Holder();
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_appointhistory, null);
            tempHolder.tv_carplate = (TextView) convertView.findViewById(R.id.tv_carplate);
            tempHolder.tv_parktime = (TextView) convertView.findViewById(R.id.tv_parktime);
            tempHolder.tv_parkname = (TextView) convertView.findViewById(R.id.tv_parkname);
            tempHolder.tv_parkaddress = (TextView) convertView.findViewById(R.id.tv_parkaddress);
            tempHolder.tv_garagename = (TextView) convertView.findViewById(R.id.tv_garagename);
            tempHolder.tv_stall = (TextView) convertView.findViewById(R.id.tv_stall);
            tempHolder.tv_parkelec = (TextView) convertView.findViewById(R.id.tv_parkelec);
            tempHolder.tv_status = (TextView) convertView.findViewById(R.id.tv_status);
            convertView.setTag(tempHolder);
        } else {
            tempHolder = (Holder) convertView.getTag();
        }
        tempHolder.tv_carplate.setText(mHistory.get(position).getLicense());
        tempHolder.tv_parktime.setText(mHistory.get(position).getCreateTime());
        tempHolder.tv_parkname.setText(mHistory.get(position).getParkName());
        tempHolder.tv_parkaddress.setText(mHistory.get(position).getParkAddress());
        tempHolder.tv_garagename.setText(mHistory.get(position).getGarageName());
        // Appending an empty string turns the space value into text, e.g. space 17 shows as "17".
        tempHolder.tv_stall.setText(mHistory.get(position).getSpace()+"");
        // Finish types 2 to 5 get their own labels (timed-out finish, cancelled by user, cancelled
        // for an unpaid timeout, unfinished); any other value, including 0 or 1, falls to the
        // default and shows as finished.
        switch (mHistory.get(position).getFinishType()){
            case 2:Status ="超时完成";
                break;
            case 3:Status ="用户取消";
                break;
            case 4:Status ="超时未支付取消";
                break;
            case 5:Status ="未完成";
                break;
            default:
                Status ="已完成";
                break;

        }
        tempHolder.tv_status.setText(Status);
        return convertView;
    }

    class Holder {
        TextView tv_carplate;
        TextView tv_parktime;
        TextView tv_parkname;
        TextView tv_parkaddress;
        TextView tv_garagename;
        TextView tv_stall;
        TextView tv_parkelec;
        TextView tv_status;
    }
}
