/*
 * Builds a popup listing three counts, a distance and an address, with an info icon and one action
 * that can be triggered from a container or from its inner button. The flow is the same as in
 * AppointWindow: the constructor stores the values and calls initView(). initView() inflates and
 * fills the layout, installs it, and applies BasePopupWindow settings. Each action reports a fixed
 * label to the listener and then dismisses the popup.
 */
package com.galridor.ui;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.galridor.tcds.R;
import com.galridor.utils.ActivityTaskManager;

@SuppressLint("ViewConstructor")
public class ChargeWindow extends BasePopupWindow implements View.OnClickListener {
    private Context mContext;
    private OnPublicCommentClickListener mListener;
    private View v_publicComment;
    private TextView tv_putongchewei;
    private TextView tv_litichewei;
    private TextView tv_chongdianzhuang;
    private LayoutInflater layoutInflater;
    private TextView tv_distance;
    private ImageView parkinfo;
    private Button btn_qianyue;
    private TextView addr_txt_info_view;
    private String addr_txt_info;
    private double distance;

    private int putongchewei;

    /**
     * parent is only the initial content view; initView() replaces it with the inflated layout.
     */
    public ChargeWindow(Context context, View parent, String addr_txt_info, int putongchewei, int litichewei, int chongdianzhuang, double distance, OnPublicCommentClickListener listener) {
        super(parent);
        this.mContext = context;
        this.addr_txt_info = addr_txt_info;
        this.distance = distance;
        this.putongchewei = putongchewei;
        this.mListener = listener;
        this.litichewei = litichewei;
        this.chongdianzhuang = chongdianzhuang;
        initView();
    }

    private int litichewei;
    private int chongdianzhuang;

    private void initView() {
        layoutInflater = LayoutInflater.from(mContext);
        v_publicComment = layoutInflater.inflate(R.layout.view_charge, null);
        tv_distance = (TextView) v_publicComment.findViewById(R.id.distance);
        // Both the container and its button are registered, so a tap on either reaches onClick,
        // where the two ids map to the same action.
        v_publicComment.findViewById(R.id.ll_qianyue).setOnClickListener(this);
        btn_qianyue = (Button) v_publicComment.findViewById(R.id.btn_qianyue);
        tv_putongchewei = (TextView) v_publicComment.findViewById(R.id.tv_putongchewei);
        tv_litichewei = (TextView) v_publicComment.findViewById(R.id.tv_litichewei);
        tv_chongdianzhuang = (TextView) v_publicComment.findViewById(R.id.tv_chongdianzhuang);
        parkinfo = (ImageView) v_publicComment.findViewById(R.id.parkinfo);


        parkinfo.setOnClickListener(this);
        btn_qianyue.setOnClickListener(this);

        // Concatenation avoids setText(int), which would treat the count as a resource id.
        tv_putongchewei.setText("" + putongchewei);
        tv_litichewei.setText("" + litichewei);
        tv_chongdianzhuang.setText("" + chongdianzhuang);


        // Values below 1000 are shown in metres, others in kilometres after dividing by 1000. For
        // example, 999.5 gives "999.5m" and 2000.0 gives "2.0km".
        if (distance < 1000) {
            tv_distance.setText(distance + "m");
        } else {

            tv_distance.setText((distance / 1000) + "km");
        }

        addr_txt_info_view = (TextView) v_publicComment.findViewById(R.id.addr_txt_info);

        if (addr_txt_info != null) {
            addr_txt_info_view.setText(addr_txt_info);
        }

        // The full screen height of the top activity becomes the popup height, so the root
        // background spans the screen.
        int height = ActivityTaskManager.getInstance().getTopActivity().getResources().getDisplayMetrics().heightPixels;
        RelativeLayout all_bg = (RelativeLayout) v_publicComment.findViewById(R.id.all_bg);
        // A tap on the root background reports the close label and dismisses the popup.
        all_bg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mListener.onClick("关闭");
                dismiss();
            }
        });

        setContentView(v_publicComment);
        /**设置弹窗属性*/
        setPopupAttribute(mContext, height);
    }

    @Override
    public void onClick(View v) {
        // ll_qianyue and btn_qianyue share one case, so either one sends the same label.
        switch (v.getId()) {
            case R.id.parkinfo:
                mListener.onClick("停车场信息");
                dismiss();
                break;

            case R.id.ll_qianyue:
            case R.id.btn_qianyue:
                mListener.onClick("充电");
                dismiss();
                break;

            default:
                break;
        }
    }

    /**
     * Callback that receives the label string of the chosen action.
     */
    public interface OnPublicCommentClickListener {
        void onClick(String name);
    }

}
