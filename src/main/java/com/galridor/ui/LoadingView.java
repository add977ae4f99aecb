/*
 * Builds a full-screen popup with an animated loading image and a status panel whose image, text
 * and reload button depend on flag. The constructor stores its arguments and calls initView().
 * initView() inflates the layout, starts the animation, fills the panel and applies
 * BasePopupWindow sizing. Only the reload control reports back: it sends a fixed string to the
 * listener and then dismisses the popup.
 */
package com.galridor.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.galridor.application.YTCApplication;
import com.galridor.tcds.R;
import com.galridor.utils.ActivityTaskManager;

public class LoadingView extends BasePopupWindow implements View.OnClickListener {
    private Context mContext;
    private OnPublicCommentClickListener mListener;

    private String mMessage;
    private Animation myAnimation;
    private ImageView iv_loading;
    private TextView btn_reload;
    private RelativeLayout no_message;
    private RelativeLayout rl_loading;
    private TextView no_messagetext;
    private ImageView no_messageimg;
    /**
     * 0为 网络连接失败无法加载数据
     * 1为 网络链接成功，但是列表中无消息
     */
    private int flag;

    /**
     * flag and message are read once in initView(), so the panel reflects the values given here.
     */
    public LoadingView(Context context, View parent, String message, int flag, OnPublicCommentClickListener listener) {
        super(parent);
        this.mContext = context;
        this.mMessage = message;
        this.flag = flag;
        this.mListener = listener;
        initView();
    }


    public void initView() {
        // Inflates with the application context, while the animation and drawables below are
        // loaded through the constructor's context.
        View v = LayoutInflater.from(YTCApplication.context).inflate(R.layout.loading, null);
        no_message = (RelativeLayout) v.findViewById(R.id.no_message);
        rl_loading = (RelativeLayout) v.findViewById(R.id.rl_loading);
        no_messagetext = (TextView) v.findViewById(R.id.no_messagetext);
        btn_reload = (TextView) v.findViewById(R.id.btn_reload);
        btn_reload.setOnClickListener(this);

        no_messageimg = (ImageView) v.findViewById(R.id.no_messageimg);
        iv_loading = (ImageView) v.findViewById(R.id.iv_loading);
        // A LinearInterpolator makes the animation run at a constant rate with no easing at its
        // start or end.
        myAnimation = AnimationUtils.loadAnimation(mContext, R.anim.loading);
        LinearInterpolator linearInterpolator = new LinearInterpolator();
        myAnimation.setInterpolator(linearInterpolator);
        iv_loading.startAnimation(myAnimation);

        // Only flag 0 shows the reload button; every other value, not just 1, hides it and uses
        // the second image. The message text is shown in both branches.
        if (flag == 0) {
            no_message.setVisibility(View.VISIBLE);
            btn_reload.setVisibility(View.VISIBLE);
            no_messagetext.setVisibility(View.VISIBLE);

            no_messageimg.setVisibility(View.VISIBLE);
            no_messagetext.setText(mMessage);
            no_messageimg.setImageDrawable(mContext.getResources().getDrawable((R.drawable.img_nonet)));
        } else {
            btn_reload.setVisibility(View.GONE);
            no_message.setVisibility(View.VISIBLE);
            no_messagetext.setVisibility(View.VISIBLE);
            no_messageimg.setVisibility(View.VISIBLE);
            no_messagetext.setText(mMessage);
            no_messageimg.setImageDrawable(mContext.getResources().getDrawable((R.drawable.img_nocar)));
        }

        // The popup height is the top activity's full screen height.
        int height = ActivityTaskManager.getInstance().getTopActivity().getResources().getDisplayMetrics().heightPixels;
        setContentView(v);
        /**设置弹窗属性*/
        setPopupAttribute(mContext, height);
    }


    @Override
    public void onClick(View v) {
        // btn_reload is the only view registered with this listener; it reports "reLoad" and then
        // dismisses the popup.
        switch (v.getId()) {
            case R.id.btn_reload:
                mListener.onClick("reLoad");
                dismiss();
                break;
            default:
                break;
        }
    }


    public interface OnPublicCommentClickListener {
        void onClick(String name);
    }

}
