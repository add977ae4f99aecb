/*
 * Shows a dialog with an image and up to two text lines, built by chained calls: construct, call
 * builder() to inflate the layout and create the dialog, call the setters, then call show().
 * builder() and setDismiss() run without the foreground check. The other public methods act only
 * while ActivityTaskManager reports the activity named by activityName as being in the foreground.
 * setMsg and setMsg2 record flags that setLayout() applies at show time.
 */
package com.galridor.ui;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.Log;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galridor.tcds.R;
import com.galridor.utils.ActivityTaskManager;

public class AlertDialogMsg {

	private Context context;
	private ImageView iv_msg;
	private TextView tv_msg;
	private TextView tv_msg2;
	private Dialog dialog;
	private Display display;
	private LinearLayout lLayout_bg;

	private String activityName;
	private boolean showMsg = false;
	private boolean showMsg2 = false;




	public AlertDialogMsg(Context context) {
        this.context = context;
        WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        display = windowManager.getDefaultDisplay();
        String contextName = this.context.toString();
        // Same derivation as in AlertDialogLoading: the text before the last '@'. toString() must
        // contain one.
        activityName = contextName.substring(0, contextName.lastIndexOf("@"));
        Log.d("msg", "AlertDialogMsg: " + activityName + "," + ActivityTaskManager.getInstance().getTopActivity());
    }

	/**
	 * Runs whatever the foreground state, so the view fields and the dialog are assigned even
	 * while the activity is in the background.
	 */
	public AlertDialogMsg builder() {
        // 获取Dialog布局
        View view = LayoutInflater.from(context).inflate(
                R.layout.view_alertdialogmsg, null);
        // 获取自定义Dialog布局中的控件
        lLayout_bg = (LinearLayout) view.findViewById(R.id.lLayout_bg);
        iv_msg = (ImageView) view.findViewById(R.id.iv_msg);
        tv_msg = (TextView) view.findViewById(R.id.tv_msg);
        tv_msg2 = (TextView) view.findViewById(R.id.tv_msg2);

        // 定义Dialog布局和参数
        dialog = new Dialog(context, R.style.AlertDialogStyle);
        // The content view is attached first; the background is then resized to 85% of the display
        // width with a wrapped height, for example 918 px on a 1080 px wide screen.
        dialog.setContentView(view);

        // 调整dialog背景大小
        lLayout_bg.setLayoutParams(new FrameLayout.LayoutParams((int) (display
                .getWidth() * 0.85), ViewGroup.LayoutParams.WRAP_CONTENT));

        return this;
    }

	public AlertDialogMsg setImage(Drawable drawable){
            if (ActivityTaskManager.getInstance().isForeground(context,activityName)){
                iv_msg.setImageDrawable(drawable);
            }
            return this;
    }

	/**
	 * The flag is set even when the foreground check fails, so show() may later make this line
	 * visible with whatever text it already holds.
	 */
	public AlertDialogMsg setMsg(final String msg) {
        showMsg = true;
        if (ActivityTaskManager.getInstance().isForeground(context,activityName)){
            tv_msg.setText(msg);
        }

        return this;
    }

	/**
	 * Same rule as setMsg, applied to the second text line.
	 */
	public AlertDialogMsg setMsg2(String msg) {
        showMsg2 = true;
        if (ActivityTaskManager.getInstance().isForeground(context,activityName)){
            tv_msg2.setText(msg);
        }

        return this;
    }

	/**
     * 关闭弹框
     * */
    public AlertDialogMsg setDismiss(){
        // Not gated by the foreground check. builder() must have run first, since dialog is
        // assigned only there.
        dialog.dismiss();
        return this;
    }

	/**
     * 显示layout及相关属性
     */
    private void setLayout() {
        if (showMsg) {
            tv_msg.setVisibility(View.VISIBLE);
        }
        if (showMsg2) {
            tv_msg2.setVisibility(View.VISIBLE);
        }
    }

	/**
	 * Visibility is applied immediately before the dialog appears, so it reflects every setMsg and
	 * setMsg2 call made so far.
	 */
	public void show() {
        if (ActivityTaskManager.getInstance().isForeground(context,activityName)){
            setLayout();
            dialog.show();
        }
    }


	public class Builder {
	}
}
