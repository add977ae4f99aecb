/*
 * Shows one row per stop-chargeable charging session and lets the user end that session from its
 * row. getView fills the row from a DataBean in the shared list. It also builds a fresh
 * AlertDialogMsg into the adm field and wires the row's button to a confirmation dialog.
 * Confirming shows adm as a wait dialog and calls StopCharge with the row's berth id. StopCharge
 * sends an asynchronous GET, and its listener either replaces the wait dialog with a success
 * dialog or keeps or dismisses it depending on the server's ret code.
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
import com.galridor.model.StopChargeModel;
import com.galridor.tcds.R;
import com.galridor.ui.AlertDialog;
import com.galridor.ui.AlertDialogMsg;
import com.galridor.utils.Constance;
import com.galridor.utils.HttpUtils;
import com.galridor.utils.Tools;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds the caller's list by reference, so row count and contents follow whatever that list holds
 * when the view asks.
 */
public class StopChargeAdapter extends BaseAdapter {
	private Context mContext;
	private List<StopChargeModel.DataBean> mStopChargeDatas;
	/**
	 * Overwritten on every getView call, so a confirm click uses whichever dialog the most recent
	 * getView built, not necessarily the one built for that row.
	 */
	private AlertDialogMsg adm;

	public StopChargeAdapter(Context mContext, List<StopChargeModel.DataBean> datas) {
		this.mContext = mContext;
		this.mStopChargeDatas = datas;
	}

	@Override
	public int getCount() {
		return mStopChargeDatas.size();
	}

	@Override
	public Object getItem(int position) {
		return mStopChargeDatas.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The id is just the row position, so it changes if the list order changes.
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		Holder holder = null;
		if (null == holder) {
			holder = new Holder();
			// Each call inflates a new row with no parent, so root layout params from the XML are
			// not applied.
			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.item_stopcharge, null);
			holder.tv_parkname = (TextView) convertView
					.findViewById(R.id.tv_parkname);
			holder.tv_parkaddress = (TextView) convertView
					.findViewById(R.id.tv_parkaddress);
			holder.tv_carplate = (TextView) convertView
					.findViewById(R.id.tv_carplate);
			holder.tv_appointtime = (TextView) convertView
					.findViewById(R.id.tv_parktime);
			holder.tv_parkarea = (TextView) convertView
					.findViewById(R.id.tv_parkarea);
			holder.tv_parkno = (TextView) convertView
					.findViewById(R.id.tv_parkno);

			holder.tv_elecmoney = (TextView) convertView
					.findViewById(R.id.tv_elecmoney);
			holder.tv_elec = (TextView) convertView.findViewById(R.id.tv_elec);
			holder.tv_countdown = (TextView) convertView
					.findViewById(R.id.tv_countdown);

			holder.btn_stopcharge = (Button) convertView
					.findViewById(R.id.btn_stopcharge);

			convertView.setTag(holder);
		} else {
			holder = (Holder) convertView.getTag();
		}
		// This dialog is shown while the stop request runs. StopCharge is handed it, and its
		// callbacks reuse it to show the result or dismiss it.
		adm = new AlertDialogMsg(mContext);
		adm.builder();
		holder.tv_parkname.setText(mStopChargeDatas.get(position)
				.getParkName());
		holder.tv_parkaddress.setText(mStopChargeDatas.get(position)
				.getAddress());
		holder.tv_carplate.setText(mStopChargeDatas.get(position).getVehicle());
		holder.tv_appointtime.setText(mStopChargeDatas.get(position)
				.getStartTime());
		holder.tv_parkarea
				.setText(mStopChargeDatas.get(position).getGarageName());
		// Concatenating with the empty string turns the berth number into text before it is set.
		holder.tv_parkno.setText("" + mStopChargeDatas.get(position).getBerthNum());

		holder.tv_elecmoney.setText(mStopChargeDatas.get(position)
				.getChargeCost() + "元");
		holder.tv_elec
				.setText("" + mStopChargeDatas.get(position).getChargeEnergy());
		// The count is narrowed to int before Tools.secToTime formats it for the countdown label.
		holder.tv_countdown.setText(Tools.secToTime((int) mStopChargeDatas.get(
				position).getCount()));

		// A new listener is attached on every bind, capturing this row's final position so the
		// cost shown and the berth id sent belong to the same row.
		holder.btn_stopcharge.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				new AlertDialog(mContext)
						.builder()
						.setTitle("您确定要停止充电吗？")
						.setMsg("此次充电费用"
								+ mStopChargeDatas.get(position).getChargeCost()
								+ "元将从您的大圣钱包中支付")
						.setNegativeButton("取消", new View.OnClickListener() {

							// Cancel runs no code of its own.
							@Override
							public void onClick(View v) {

							}
						})
						.setPositiveButton("确定", new View.OnClickListener() {

							@Override
							public void onClick(View v) {
								// Shows the shared dialog as a wait message before the request
								// starts; the request callbacks later reuse or dismiss this same
								// object.
								adm.setMsg("正在提交，请稍等")
										.setImage(
												mContext.getResources()
														.getDrawable(
																R.drawable.img_wait))
										.show();
								StopCharge(adm, mStopChargeDatas.get(position)
										.getBerthId());
							}
						}).show();

			}
		});

		return convertView;
	}

	class Holder {
		TextView tv_parkname;
		TextView tv_parkaddress;
		TextView tv_carplate;
		TextView tv_appointtime;
		TextView tv_parkarea;
		TextView tv_parkno;

		TextView tv_elecmoney;
		TextView tv_elec;
		TextView tv_countdown;
		Button btn_stopcharge;

	}

	/**
	 * Sends userNum and token from Tools.getString plus the berth id to Constance.STOPCHARGER. The
	 * result only reaches the user through the dialog passed in and the new dialogs or toasts the
	 * callbacks create.
	 */
	private void StopCharge(final AlertDialogMsg adm, String berthId) {
		RequestParams params = new RequestParams();
		params.put("userNum", Tools.getString(mContext, "userNum"));
		params.put("token", Tools.getString(mContext, "token"));
		params.put("berthId",berthId );
		HttpUtils.AsyncHttpGet(new RequestFinishListener() {

			@Override
			public void onsuccess(String msg) {
				// On success the wait dialog is closed and a separate success dialog tells the
				// user charging stopped and that the charge can be checked in their wallet.
				adm.setDismiss();
				AlertDialogMsg adm2 = new AlertDialogMsg(mContext);

				adm2.builder()
						.setImage(
								mContext.getResources().getDrawable(
										R.drawable.img_succeed))
						.setMsg("已停止充电！").setMsg2("您可以在我的钱包中查看您的充电扣费情况")
						.show();



			}

			@Override
			public void onFail(String msg) {
				// A null failure body is treated as a network error; a non-null one is parsed as
				// JSON carrying a ret code.
				if (msg != null) {
					// The failure image is set for every parsed case, but only ret 1, 2 and 3 keep
					// the dialog open to show it with a message.
					adm.setImage(mContext.getResources().getDrawable(
							R.drawable.img_yuebuzu));
					JSONObject obj;
					try {
						obj = new JSONObject(msg);
						switch (obj.getInt("ret")) {
						case 1:
							adm.setMsg("失败，车位 Id 不可为空").show();
							break;
						case 2:
							adm.setMsg("失败，电桩当前没在充电中").show();
							break;
						case 3:
							adm.setMsg("失败，控制充电桩失败").show();
							break;
						// Ret 100, 101 and 102 mean expired login. Casting mContext to Activity
						// requires the adapter to be built with an Activity context, or this line
						// throws ClassCastException.
						case 100:
						case 101:
						case 102:
							adm.setDismiss();
							Tools.showDialog((Activity) mContext,
									"登录信息已过期，请重新登录");
							break;
						case 500:
							adm.setDismiss();
							Tools.shortToast(mContext, "失败，系统错误");
							break;
						// Unknown codes show the server's msg followed by the code, for example
						// msg "busy" and ret 7 give "失败:busy7".
						default:
							adm.setDismiss();
							Tools.shortToast(mContext,
									"失败:" + obj.getString("msg") + obj.getInt("ret"));
							break;
						}
					} catch (JSONException e) {
						e.printStackTrace();
						adm.setDismiss();
						Tools.shortToast(mContext, "失败，系统错误");
					}
				} else {
					adm.setDismiss();
					Tools.shortToast(mContext, "网络异常");
				}
			}
		}, Constance.STOPCHARGER, params);
	}

}
