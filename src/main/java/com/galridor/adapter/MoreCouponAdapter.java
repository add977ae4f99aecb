/*
 * Lists coupons a user can claim and sends a claim request when a row's button is tapped. getView
 * reuses recycled rows through their holder, fills name, description, validity range, amount and
 * remaining count, and either wires the claim button or shows it as sold out. A tap sends the
 * stored userNum and token plus the coupon id through HttpUtils and reports the outcome as a toast
 * or, for an expired login, a dialog.
 */
package com.galridor.adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;

import com.loopj.android.http.RequestParams;
import com.galridor.listener.RequestFinishListener;
import com.galridor.model.MoreCouponModel;
import com.galridor.tcds.R;
import com.galridor.utils.Constance;
import com.galridor.utils.HttpUtils;
import com.galridor.utils.Tools;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class MoreCouponAdapter extends BaseAdapter {
    private Context mContext;
    /**
     * Held by reference; the click handler reads it again at tap time, so the coupon claimed is
     * whatever sits at that position when the button is pressed.
     */
    private List<MoreCouponModel.DataBean> mMoreCoupon;

    public MoreCouponAdapter(Context context, List<MoreCouponModel.DataBean> dataBeen) {
        mContext=context;
        mMoreCoupon =dataBeen;
    }

    @Override
    public int getCount() {
        return mMoreCoupon.size();
    }

    @Override
    public Object getItem(int position) {
        return mMoreCoupon.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        Holder tempHolder = null;
        // Only a missing row is inflated; otherwise the holder in the recycled row's tag is
        // reused, so every field below must be set again for each position.
        if (convertView == null) {
            tempHolder = new Holder();
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_morecoupon, null);
            tempHolder.tv_coupontitle = (TextView) convertView.findViewById(R.id.tv_coupontitle);
            tempHolder.tv_couponmsg = (TextView) convertView.findViewById(R.id.tv_couponmsg);
            tempHolder.tv_coupontime = (TextView) convertView.findViewById(R.id.tv_coupontime);
            tempHolder.tv_couponnum = (TextView) convertView.findViewById(R.id.tv_couponnum);
            tempHolder.tv_couponmoney = (TextView) convertView.findViewById(R.id.tv_couponmoney);
            tempHolder.btn_couponget = (Button)convertView.findViewById(R.id.btn_couponget);
            // The button's own background is saved once at inflation so a recycled row that last
            // showed the sold-out image can get it back.
            tempHolder.background = tempHolder.btn_couponget.getBackground();
            convertView.setTag(tempHolder);
        } else {
            tempHolder = (Holder) convertView.getTag();
        }
        tempHolder.tv_coupontitle.setText(mMoreCoupon.get(position).getCouponName());
        tempHolder.tv_couponmsg.setText(mMoreCoupon.get(position).getCouponDec());
        // Validity reads as start, the character meaning "to", then end.
        tempHolder.tv_coupontime.setText(mMoreCoupon.get(position).getStartTime()+"至"+mMoreCoupon.get(position).getEndTime());
        tempHolder.tv_couponmoney .setText(mMoreCoupon.get(position).getMoney()+"");
        // Remaining count is wrapped as 剩N张, e.g. 3 left shows as 剩3张.
        tempHolder.tv_couponnum.setText("剩"+ mMoreCoupon.get(position).getRemain()+"张");
        // The button is only wired for coupons with some left, with its own background back. At
        // zero it is made unclickable and shows the sold-out background.
        if (mMoreCoupon.get(position).getRemain()!=0) {
            tempHolder.btn_couponget.setBackgroundDrawable(tempHolder.background);
            // Setting a listener also makes the button clickable again, undoing the
            // setClickable(false) a recycled sold-out row may carry.
            tempHolder.btn_couponget.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    RequestParams tempRequestParams = new RequestParams();
                    tempRequestParams.put("userNum", Tools.getString(mContext, "userNum"));
                    tempRequestParams.put("token", Tools.getString(mContext, "token"));
                    tempRequestParams.put("couponId", mMoreCoupon.get(position).getCouponId());
                    HttpUtils.AsyncHttpGet(new RequestFinishListener() {
                        @Override
                        public void onsuccess(String json) {
                            Tools.shortToast(mContext,"抢到优惠券啦");
                        }
                        @Override
                        public void onFail(String json) {
                            // A null body is treated as a network failure; otherwise the ret code
                            // in the JSON picks the message.
                            if (json != null) {
                                try {
                                    JSONObject mJSONObject = new JSONObject(json);
                                    switch (mJSONObject.getInt("ret")) {
                                        case 1:
                                            Tools.shortToast(mContext, "获取优惠券失败，用户不存在");
                                            break;
                                        case 2:
                                            Tools.shortToast(mContext, "获取优惠券失败，优惠券不存在");
                                            break;
                                        case 3:
                                            Tools.shortToast(mContext, "获取优惠券失败，优惠券已经发完");
                                            break;
                                        // Codes 100, 101 and 102 share one path that opens a
                                        // dialog rather than a toast; it casts mContext to
                                        // Activity, so a non-Activity context fails on this path.
                                        case 100:
                                        case 101:
                                        case 102:
                                            /**
                                             * 登录已过期
                                             */
                                            Tools.showDialog((Activity) mContext,"登录信息已过期，请重新登录");
                                            break;
                                        case 500:
                                            Tools.shortToast(mContext, "失败，系统错误");
                                            break;
                                        default:
                                            // Any other code shows the server's msg followed by
                                            // the code, e.g. msg "busy" with ret 7 reads
                                            // "失败:busy7".
                                            Tools.shortToast(mContext, "失败:" + mJSONObject.getString("msg")+mJSONObject.getInt("ret"));
                                            break;
                                    }
                                } catch (JSONException e) {
                                    // A body that is not JSON or lacks ret only logs the stack
                                    // trace; the user sees no message.
                                    e.printStackTrace();
                                }

                            } else {
                                Tools.shortToast(mContext, "网络异常");
                            }
                        }
                    }, Constance.GETCOUPON, tempRequestParams);
                }
            });
        } else {
            // Sold-out rows cannot be clicked and show the sold-out image instead of the saved
            // background.
            tempHolder.btn_couponget.setClickable(false);
            tempHolder.btn_couponget.setBackgroundResource(R.drawable.btn_yiqiangguang);
        }
        return convertView;
    }

    class Holder {
        TextView tv_coupontitle;
        TextView tv_couponmsg;
        TextView tv_coupontime;
        TextView tv_couponnum;
        TextView tv_couponmoney;
        Button btn_couponget;
        Drawable background;
    }
}
