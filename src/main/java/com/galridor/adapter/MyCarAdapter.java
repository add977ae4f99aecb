/*
 * Lists the user's registered cars with plate, type, photo and audit state, and opens the edit
 * screen for a car when its info link is tapped. getView inflates a fresh row per position and
 * loads the photo through the application's shared image loader. It then switches on the audit
 * status to pick the badge icon, text and colour and to decide which info panels are shown. The
 * click handler passes the car's fields to EditCarInfoActivity as intent extras, reading them from
 * the list at tap time.
 */
package com.galridor.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.galridor.application.YTCApplication;
import com.galridor.model.MyCarModel;
import com.galridor.tcds.EditCarInfoActivity;
import com.galridor.tcds.R;

import java.util.List;

public class MyCarAdapter extends BaseAdapter {
    private Context mContext;
    /**
     * Held by reference; both getView and the edit click handler index into it by position.
     */
    private List<MyCarModel.DataBean> mCarList;

    public MyCarAdapter(Context context, List<MyCarModel.DataBean> dataBeen) {
        mContext=context;
        mCarList=dataBeen;
    }

    @Override
    public int getCount() {
        return mCarList.size();
    }

    @Override
    public Object getItem(int position) {
        return mCarList.get(position);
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
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_mycar, null);
            tempHolder.tv_carNo = (TextView) convertView.findViewById(R.id.tv_carno);
            tempHolder.rl_auditinfo = (RelativeLayout) convertView.findViewById(R.id.rl_auditinfo);
            tempHolder.tv_carType = (TextView) convertView.findViewById(R.id.tv_cartype);
            tempHolder.tv_carElec = (TextView) convertView.findViewById(R.id.tv_carelec);
            tempHolder.tv_carinfo = (TextView) convertView.findViewById(R.id.tv_carinfo);
            tempHolder.tv_checkreason = (TextView) convertView.findViewById(R.id.tv_checkreason);
            tempHolder.tv_carAuditNOInfo = (TextView) convertView.findViewById(R.id.tv_auditinfo);
            tempHolder.iv_carPic = (ImageView) convertView.findViewById(R.id.iv_carpic);
            tempHolder.btn_audit = (Button) convertView.findViewById(R.id.btn_audit);
            convertView.setTag(tempHolder);
        } else {
            tempHolder = (Holder) convertView.getTag();
        }
        tempHolder.tv_carNo.setText(mCarList.get(position).getLicense());
        tempHolder.tv_carType.setText(mCarList.get(position).getVehicleType());
        // Image loading uses YTCApplication's static imageLoader and options, so both must be set
        // up before any row is bound; the null argument means no loading listener.
        YTCApplication.imageLoader.displayImage(mCarList.get(position).getVehiclePic(), tempHolder.iv_carPic, YTCApplication.options, null);
        // Status 0 is unaudited (red), 1 audited (green), 2 under review (grey) and 3 rejected
        // (grey, with the reason link shown). Any other value matches no case and leaves the
        // inflated layout's defaults.
        switch (mCarList.get(position).getAuditStatus()){
            case 0:
                Drawable drawable0 = mContext.getResources().getDrawable(R.drawable.icon_weishenhe);
                // Bounds are set by hand because setCompoundDrawables draws nothing for a drawable
                // with empty bounds; using the minimum size keeps the icon at its natural
                // dimensions.
                drawable0.setBounds(0, 0, drawable0.getMinimumWidth(), drawable0.getMinimumHeight());
                tempHolder.btn_audit.setCompoundDrawables(drawable0, null, null, null);
                tempHolder.btn_audit.setText("未审核");
                tempHolder.tv_checkreason.setVisibility(View.GONE);
                tempHolder.btn_audit.setTextColor(mContext.getResources().getColor(R.color.red));
                // An unaudited car hides the detail panel and shows the not-audited note instead,
                // so the new-energy text is not set in this case.
                tempHolder.rl_auditinfo.setVisibility(View.GONE);
                tempHolder.tv_carAuditNOInfo.setVisibility(View.VISIBLE);
                break;
            case 1:
                Drawable drawable1 = mContext.getResources().getDrawable(R.drawable.icon_yishenhe);
                drawable1.setBounds(0, 0, drawable1.getMinimumWidth(), drawable1.getMinimumHeight());
                tempHolder.btn_audit.setCompoundDrawables(drawable1, null, null, null);
                tempHolder.btn_audit.setText("已审核");
                tempHolder.tv_checkreason.setVisibility(View.GONE);
                tempHolder.btn_audit.setTextColor(mContext.getResources().getColor(R.color.green));
                tempHolder.rl_auditinfo.setVisibility(View.VISIBLE);
                tempHolder.tv_carAuditNOInfo.setVisibility(View.GONE);
                // A new-energy flag of 1 shows 是 (yes) and anything else shows 否 (no). Cases 1 to
                // 3 each repeat this because only they show the detail panel.
                if (mCarList.get(position).getNewEnergy()==1){
                    tempHolder.tv_carElec.setText("是");
                }else {
                    tempHolder.tv_carElec.setText("否");
                }
                break;
            case 2:
                Drawable drawable2 = mContext.getResources().getDrawable(R.drawable.icon_shenhezhong);
                drawable2.setBounds(0, 0, drawable2.getMinimumWidth(), drawable2.getMinimumHeight());
                tempHolder.btn_audit.setCompoundDrawables(drawable2, null, null, null);
                tempHolder.btn_audit.setText("审核中");
                tempHolder.tv_checkreason.setVisibility(View.GONE);
                tempHolder.btn_audit.setTextColor(mContext.getResources().getColor(R.color.gray));
                tempHolder.rl_auditinfo.setVisibility(View.VISIBLE);
                tempHolder.tv_carAuditNOInfo.setVisibility(View.GONE);
                if (mCarList.get(position).getNewEnergy()==1){
                    tempHolder.tv_carElec.setText("是");
                }else {
                    tempHolder.tv_carElec.setText("否");
                }
                break;
            case 3:
                Drawable drawable3 = mContext.getResources().getDrawable(R.drawable.icon_shenheweitongguo);
                drawable3.setBounds(0, 0, drawable3.getMinimumWidth(), drawable3.getMinimumHeight());
                tempHolder.btn_audit.setCompoundDrawables(drawable3, null, null, null);
                tempHolder.btn_audit.setText("审核未通过");
                tempHolder.btn_audit.setTextColor(mContext.getResources().getColor(R.color.gray));
                tempHolder.tv_checkreason.setVisibility(View.VISIBLE);
                tempHolder.rl_auditinfo.setVisibility(View.VISIBLE);
                tempHolder.tv_carAuditNOInfo.setVisibility(View.GONE);
                if (mCarList.get(position).getNewEnergy()==1){
                    tempHolder.tv_carElec.setText("是");
                }else {
                    tempHolder.tv_carElec.setText("否");
                }
                tempHolder.tv_checkreason.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                    }
                });
                break;
        }
        // Attached for every status, including values outside 0 to 3.
        tempHolder.tv_carinfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent=new Intent(mContext, EditCarInfoActivity.class);
                // The edit screen must read the keys carplate, cartype, carelec and carpic;
                // carelec carries the raw new-energy value, not the 是/否 text.
                intent.putExtra("carplate",mCarList.get(position).getLicense());
                intent.putExtra("cartype",mCarList.get(position).getVehicleType());
                intent.putExtra("carelec",mCarList.get(position).getNewEnergy());
                intent.putExtra("carpic",mCarList.get(position).getVehiclePic());
                mContext.startActivity(intent);
            }
        });

        return convertView;
    }

    class Holder {
        TextView tv_carNo;
        RelativeLayout rl_auditinfo;
        TextView tv_carType;
        TextView tv_carElec;
        TextView tv_carinfo;
        TextView tv_checkreason;
        TextView tv_carAuditNOInfo;
        ImageView iv_carPic;
        Button btn_audit;
    }
}
