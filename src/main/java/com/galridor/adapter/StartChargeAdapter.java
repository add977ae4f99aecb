/*
 * Shows one row per berth entry with park, address, garage, berth number, plate, arrival time and
 * a countdown, plus a start button. A click shows a waiting dialog and calls startCharge with the
 * row's berth id. The request reports back through that same dialog. It switches the dialog to a
 * success message, or to a message chosen by the server's ret code, or dismisses it in favour of a
 * toast or login prompt. The shared adm field links getView to these callbacks, and mContext must
 * be an Activity for the login prompt.
 */
package com.galridor.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;

import com.loopj.android.http.RequestParams;
import com.galridor.listener.RequestFinishListener;
import com.galridor.model.GetCarModel;
import com.galridor.tcds.R;
import com.galridor.ui.AlertDialogMsg;
import com.galridor.utils.Constance;
import com.galridor.utils.HttpUtils;
import com.galridor.utils.Tools;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 类说明：开始充电adapter
 */
public class StartChargeAdapter extends BaseAdapter {
    private List<GetCarModel.DataBean> mDatas;
    private Context mContext;
    private AlertDialogMsg adm;
    private long recLen = 0L;

    public StartChargeAdapter(Context context, List<GetCarModel.DataBean> datas) {
        mContext = context;
        mDatas = datas;
    }

    @Override
    public int getCount() {
        return mDatas.size();
    }

    @Override
    public Object getItem(int position) {
        return mDatas.get(position);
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
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_startcharge, null);
            holder.tv_parkname = (TextView) convertView.findViewById(R.id.tv_parkname);
            holder.tv_parkaddress = (TextView) convertView.findViewById(R.id.tv_parkaddress);
            holder.tv_parkarea = (TextView) convertView.findViewById(R.id.tv_parkarea);
            holder.tv_parkno = (TextView) convertView.findViewById(R.id.tv_parkno);
            holder.tv_carplate = (TextView) convertView.findViewById(R.id.tv_carplate);
            holder.tv_appointtime = (TextView) convertView.findViewById(R.id.tv_parktime);
            holder.tv_countdown = (TextView) convertView.findViewById(R.id.tv_countdown);
            holder.btn_start = (Button) convertView.findViewById(R.id.btn_start);
            convertView.setTag(holder);
        } else {
            holder = (Holder) convertView.getTag();
        }
        // A new dialog is built on every bind and stored in the one adm field. A click shows the
        // dialog of the most recently bound row and hands it to the request, whose callbacks use it.
        adm = new AlertDialogMsg(mContext);
        adm.builder();
        holder.tv_parkname.setText(mDatas.get(position).getPark());
        holder.tv_parkaddress.setText(mDatas.get(position).getAddress());
        holder.tv_parkarea.setText(mDatas.get(position).getGarage());
        holder.tv_parkno.setText(mDatas.get(position).getBerthNo());
        holder.tv_carplate.setText(mDatas.get(position).getLicense());
        holder.tv_appointtime.setText(mDatas.get(position).getArriveTime());
        // The count is narrowed to int before Tools.secToTime formats it for the countdown field.
        holder.tv_countdown.setText(Tools.secToTime((int) mDatas.get(position).getCount()));
        holder.btn_start.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            	// The waiting message and image show before the request starts, and the same
            	// dialog object is passed on so the reply can replace its content in place.
            	adm.setMsg("正在请求充电，请稍等...")
				.setImage(mContext.getResources().getDrawable(R.drawable.img_wait)).show();
            	startCharge(adm, mDatas.get(position).getBerthId());
            }
        });
        return convertView;
    }

    /**
     * 开始充电
     *
     * @param berthId
     */
    private void startCharge(final AlertDialogMsg adm, String berthId) {
        RequestParams params = new RequestParams();
        params.put("userNum", Tools.getString(mContext, "userNum"));
        params.put("token", Tools.getString(mContext, "token"));
        params.put("berthId", berthId);
        HttpUtils.AsyncHttpGet(new RequestFinishListener() {
			
			@Override
			public void onsuccess(String json) {
				// Success reuses the open dialog, swapping its text and image rather than opening
				// a second one.
				adm.setMsg("请求成功，您的车辆已开始充电")
				.setImage(mContext.getResources().getDrawable(R.drawable.img_succeed)).show();
			}
			
			@Override
			public void onFail(String json) {
				// A null body is treated as a network error; any other body is parsed for its ret
				// code.
				if (json != null) {
					// The image is set before the switch, so codes 1 to 8, which keep the dialog
					// open, all show it; the other branches dismiss the dialog anyway.
					adm.setImage(mContext.getResources().getDrawable(R.drawable.img_yuebuzu));
					try {
						JSONObject obj = new JSONObject(json);
						int ret = obj.getInt("ret"); //返回码。100：token 过期  500：请求失败
						switch (ret) {
						case 500:
							adm.setDismiss();
							Tools.shortToast(mContext, "失败，系统错误");
							break;
						case 1:
							adm.setMsg("失败，车位 Id 不可为空").show();
							break;
						case 2:
							adm.setMsg("失败，充电头没有插入车辆!").show();
							break;
						case 3:
							adm.setMsg("失败，控制充电桩失败").show();
							break;
						case 4:
							adm.setMsg("失败，车辆的电量已满").show();
							break;
						case 5:
							adm.setMsg("失败，帐户余额不足").show();
							break;
						case 6:
							adm.setMsg("电桩连接失败").show();
							break;  
						case 7:
							adm.setMsg("电桩充电中").show();
							break;  
						case 8:
							adm.setMsg("电桩故障中").show();
							break;
						// Codes 100 to 102 dismiss the dialog and ask for a new login, which casts
						// mContext to Activity.
						case 100:
						case 101:
						case 102:
							adm.setDismiss();
							Tools.showDialog((Activity)mContext, "登录信息已过期，请重新登录");
							break;		
						default:
							adm.setDismiss();
							// Unlisted codes show the server's msg with the code appended, e.g.
							// msg "busy" and ret 9 give "失败:busy9"; a missing msg throws and lands
							// in the catch.
							Tools.shortToast(mContext, "失败:" + obj.getString("msg") + obj.getInt("ret"));
							break;
						}
					} catch (JSONException e) {
						// A body that is not JSON, or lacks an int ret, ends here with the dialog
						// dismissed and the system-error toast.
						e.printStackTrace();
						adm.setDismiss();
						Tools.shortToast(mContext, "失败，系统错误");
					}
				}else {
					adm.setDismiss();
					Tools.shortToast(mContext, "网络异常");
				}
			}
		}, Constance.STARTCHARGER, params);
    }
 
    /**
     * Holds one row's views for the current binding.
     */
    class Holder {
        TextView tv_parkname;
        TextView tv_parkaddress;
        TextView tv_parkarea;
        TextView tv_parkno;
        TextView tv_carplate;
        TextView tv_appointtime;
        TextView tv_countdown;
        Button btn_start;
    }
}
