/*
 * Shows the user's current appointments in a list view, reusing the appointment-history row
 * layout. getView inflates a new row for each position and copies the bean's license, park name,
 * creation time, address, garage, space and fee into it. The other adapter methods index the same
 * list passed to the constructor.
 */
package com.galridor.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.galridor.model.MyAppointModel;
import com.galridor.tcds.R;

import java.util.List;

public class MyAppointAdapter extends BaseAdapter {
    private Context mContext;
    /**
     * Stored by reference, so all four methods see the caller's current list contents.
     */
    private List<MyAppointModel.DataBean> mAppointList;

    public MyAppointAdapter(Context context, List<MyAppointModel.DataBean> dataBeen) {
        mContext=context;
        mAppointList=dataBeen;
    }

    @Override
    public int getCount() {
        return mAppointList.size();
    }

    @Override
    public Object getItem(int position) {
        return mAppointList.get(position);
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
            // This is the same layout as the history list, but the plate goes into tv_carplate1
            // rather than tv_carplate, so item_appointhistory must keep both ids.
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_appointhistory, null);
            tempHolder.tv_carno = (TextView) convertView.findViewById(R.id.tv_carplate1);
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
        // Every field is set on a freshly inflated row, so nothing from another position carries
        // over.
        tempHolder.tv_carno.setText(mAppointList.get(position).getLicense());
        tempHolder.tv_parkname.setText(mAppointList.get(position).getParkName());
        tempHolder.tv_parktime.setText(mAppointList.get(position).getCreateTime());
        tempHolder.tv_parkaddress.setText(mAppointList.get(position).getParkAddress());
        tempHolder.tv_garagename.setText(mAppointList.get(position).getGarageName());
        tempHolder.tv_stall.setText(mAppointList.get(position).getSpace());
        // In this list tv_parkelec shows the fee, and tv_status is given the park name.
        tempHolder.tv_parkelec.setText(mAppointList.get(position).getFee());
        tempHolder.tv_status.setText(mAppointList.get(position).getParkName());
        return convertView;
    }

    class Holder {
        TextView tv_carno;
        TextView tv_parktime;
        TextView tv_parkname;
        TextView tv_parkaddress;
        TextView tv_garagename;
        TextView tv_stall;
        TextView tv_parkelec;
        TextView tv_status;
    }
}
