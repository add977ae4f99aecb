/*
 * Wraps an Android Dialog that shows a message, an animated GIF and up to three optional buttons
 * (stop, cancel, ok), configured through calls that each return this. The expected order is:
 * construct, call builder() to inflate the layout and create the dialog, call any setters, then
 * call show(). The setters assume the views that builder() created. Every public method first asks
 * ActivityTaskManager whether the activity named by activityName is in the foreground, and does
 * nothing else when it is not. The button setters record which buttons were requested, and show()
 * turns those flags into visibility before displaying.
 */
package com.galridor.ui;

import android.app.Dialog;
import android.content.Context;
import android.util.Log;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.galridor.tcds.R;
import com.galridor.utils.ActivityTaskManager;

public class AlertDialogLoading {

    private Context mContext;
    private TextView tv_msg;
    private ImageView iv_gif;
    private Dialog dialog;
    private Display display;
    private LinearLayout lLayout_bg;
    private Button btn_cancel;
    private Button btn_ok;
    private Button btn_stop;
    private LinearLayout ll_button;

    /**
     * The context's toString() text before its last '@'; for the default Object.toString that is
     * the class name. Each isForeground call passes it, so every check refers to the activity this
     * dialog was created for.
     */
    private String activityName;
    /**
     * Set by the matching button setters and never reset to false, so a requested button stays
     * requested for every later show(). setLayout() reads all three.
     */
    private boolean showStop = false;
    private boolean showCancel = false;
    private boolean showOk = false;

    public AlertDialogLoading(Context context) {
        this.mContext = context;
        WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        display = windowManager.getDefaultDisplay();
        String contextName = mContext.toString();
        // toString() must contain an '@'. With none, lastIndexOf returns -1 and substring throws
        // StringIndexOutOfBoundsException. Example: "a.b.MainActivity@4f2c" yields
        // "a.b.MainActivity".
        activityName = contextName.substring(0, contextName.lastIndexOf("@"));
        Log.d("msg", "AlertDialogMsg: " + activityName + "," + ActivityTaskManager.getInstance().getTopActivity());
    }

    public AlertDialogLoading builder() {
        // When the activity is not in the foreground, nothing is inflated and dialog and all view
        // fields stay null; the later methods are gated by the same check.
        if (ActivityTaskManager.getInstance().isForeground(mContext, activityName)) {
            // 获取Dialog布局
            View view = LayoutInflater.from(mContext).inflate(R.layout.view_alertdialogloadding, null);
            // 获取自定义Dialog布局中的控件
            lLayout_bg = (LinearLayout) view.findViewById(R.id.lLayout_bg);
            tv_msg = (TextView) view.findViewById(R.id.tv_msg);
            iv_gif = (ImageView) view.findViewById(R.id.iv_gif);
            // Glide loads the bundled GIF resource into iv_gif, and setBg() can later replace it.
            // DiskCacheStrategy.SOURCE caches the undecoded source data.
            Glide.with(mContext)
                    .load(R.drawable.putdown)
                    .asGif()
                    .diskCacheStrategy(DiskCacheStrategy.SOURCE)
                    .into(iv_gif);
            btn_stop = (Button) view.findViewById(R.id.btn_stop);
            ll_button = (LinearLayout) view.findViewById(R.id.ll_button);
            btn_cancel = (Button) view.findViewById(R.id.btn_cancel);
            btn_ok = (Button) view.findViewById(R.id.btn_ok);
            // 定义Dialog布局和参数
            lLayout_bg.setLayoutParams(new FrameLayout.LayoutParams(
                    (int) (display.getWidth() * 0.85), (int) (display.getHeight() * 0.50)));
            // The background sized just above takes 85% of the display width and half its height;
            // on a 1080x1920 display that is 918x960 px.
            dialog = new Dialog(mContext, R.style.AlertDialogStyle);
            // Touches outside the dialog do not close it. The back key still cancels it, because
            // setCancelable is left at the Dialog default.
            dialog.setCanceledOnTouchOutside(false);
            dialog.setContentView(view);
        }
        return this;
    }

    /**
     * Marks the stop button for display and labels it. An empty text selects the built-in default
     * label, while any other value, including null, goes to setText as is. On click the caller's
     * listener runs first and then the dialog is dismissed, so listener must not be null.
     */
    public AlertDialogLoading setStopButton(final String text, final View.OnClickListener listener) {
        if (ActivityTaskManager.getInstance().isForeground(mContext, activityName)) {
            showStop = true;
            if ("".equals(text)) {
                btn_stop.setText("急停");
            } else {
                btn_stop.setText(text);
            }
            btn_stop.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.onClick(v);
                    dialog.dismiss();
                }
            });
        }
        return this;
    }

    /**
     * Same pattern as setStopButton, applied to the cancel button with its own default label.
     */
    public AlertDialogLoading setCancelButton(final String text, final View.OnClickListener listener) {
        if (ActivityTaskManager.getInstance().isForeground(mContext, activityName)) {
            showCancel = true;
            if ("".equals(text)) {
                btn_cancel.setText("放弃存车");
            } else {
                btn_cancel.setText(text);
            }
            btn_cancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.onClick(v);
                    dialog.dismiss();
                }
            });
        }

        return this;
    }

    /**
     * Same pattern as setStopButton, applied to the ok button with its own default label.
     */
    public AlertDialogLoading setOkButton(final String text, final View.OnClickListener listener) {
        if (ActivityTaskManager.getInstance().isForeground(mContext, activityName)) {
            showOk = true;
            if ("".equals(text)) {
                btn_ok.setText("车已停好");
            } else {
                btn_ok.setText(text);
            }
            btn_ok.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.onClick(v);
                    dialog.dismiss();
                }
            });
        }
        return this;
    }

    /**
     * Changes only whether the ok button accepts clicks; its visibility is still decided by
     * setLayout().
     */
    public AlertDialogLoading setOkButtonEnable(boolean data) {
        if (ActivityTaskManager.getInstance().isForeground(mContext, activityName)) {
            if (data) {
                btn_ok.setEnabled(true);
            } else {
                btn_ok.setEnabled(false);
            }
        }
        return this;
    }


    /**
     * An empty msg shows the built-in waiting text; any other value goes to setText unchanged.
     */
    public AlertDialogLoading setMsg(String msg) {
        if (ActivityTaskManager.getInstance().isForeground(mContext, activityName)) {
            if ("".equals(msg)) {
                tv_msg.setText("车库正在运行，请稍等");
            } else {
                tv_msg.setText(msg);
            }
        }
        return this;
    }

    /**
     * Enables or disables the stop button without touching its visibility.
     */
    public AlertDialogLoading setStopButtonEnable(boolean data) {
        if (ActivityTaskManager.getInstance().isForeground(mContext, activityName)) {
            if (data) {
                btn_stop.setEnabled(true);
            } else {
                btn_stop.setEnabled(false);
            }
        }
        return this;
    }

    /**
     * Enables or disables the cancel button without touching its visibility.
     */
    public AlertDialogLoading setCancelButtonEnable(boolean data) {
        if (ActivityTaskManager.getInstance().isForeground(mContext, activityName)) {
            if (data) {
                btn_cancel.setEnabled(true);
            } else {
                btn_cancel.setEnabled(false);
            }
        }
        return this;
    }

    /**
     * Closes the dialog without running any button listener. builder() must already have created
     * the dialog while the activity was in the foreground.
     */
    public AlertDialogLoading setDismiss() {
        if (ActivityTaskManager.getInstance().isForeground(mContext, activityName)) {
            dialog.dismiss();
        }
        return this;
    }

    /**
     * Replaces the animation with another GIF resource id through the same Glide pipeline that
     * builder() uses.
     */
    public AlertDialogLoading setBg(int res) {
        if (ActivityTaskManager.getInstance().isForeground(mContext, activityName)) {
            Glide.with(mContext)
                    .load(res)
                    .asGif()
                    .diskCacheStrategy(DiskCacheStrategy.SOURCE)
                    .into(iv_gif);
        }
        return this;
    }

    /**
     * Maps the three flags onto visibility. Each of the eight combinations matches exactly one
     * if-block, and ll_button is hidden only when no button was requested. Example: if only
     * setOkButton was called, ok is VISIBLE and cancel and stop are GONE.
     */
    private void setLayout() {
        if (!showOk && !showStop && !showCancel) {
            btn_cancel.setVisibility(View.GONE);
            btn_ok.setVisibility(View.GONE);
            btn_stop.setVisibility(View.GONE);
            ll_button.setVisibility(View.GONE);
        }

        if (showOk && showCancel && showStop) {
            ll_button.setVisibility(View.VISIBLE);
            btn_stop.setVisibility(View.VISIBLE);
            btn_cancel.setVisibility(View.VISIBLE);
            btn_ok.setVisibility(View.VISIBLE);
        }

        if (showOk && showCancel && !showStop) {
            ll_button.setVisibility(View.VISIBLE);
            btn_cancel.setVisibility(View.VISIBLE);
            btn_ok.setVisibility(View.VISIBLE);
            btn_stop.setVisibility(View.GONE);
        }
        if (showOk && !showCancel && showStop) {
            ll_button.setVisibility(View.VISIBLE);
            btn_cancel.setVisibility(View.GONE);
            btn_ok.setVisibility(View.VISIBLE);
            btn_stop.setVisibility(View.VISIBLE);
        }

        if (!showOk && showCancel && showStop) {
            ll_button.setVisibility(View.VISIBLE);
            btn_cancel.setVisibility(View.VISIBLE);
            btn_ok.setVisibility(View.GONE);
            btn_stop.setVisibility(View.VISIBLE);
        }

        if (!showOk && !showCancel && showStop) {
            ll_button.setVisibility(View.VISIBLE);
            btn_cancel.setVisibility(View.GONE);
            btn_ok.setVisibility(View.GONE);
            btn_stop.setVisibility(View.VISIBLE);
        }

        if (showOk && !showCancel && !showStop) {
            ll_button.setVisibility(View.VISIBLE);
            btn_cancel.setVisibility(View.GONE);
            btn_ok.setVisibility(View.VISIBLE);
            btn_stop.setVisibility(View.GONE);
        }

        if (!showOk && showCancel && !showStop) {
            ll_button.setVisibility(View.VISIBLE);
            btn_cancel.setVisibility(View.VISIBLE);
            btn_ok.setVisibility(View.GONE);
            btn_stop.setVisibility(View.GONE);
        }
    }

    /**
     * The button layout is applied right before showing, so setters called after show() change no
     * visibility until the next show().
     */
    public void show() {
        if (ActivityTaskManager.getInstance().isForeground(mContext, activityName)) {
            setLayout();
            dialog.show();
        }
    }

    public class Builder {
    }
}
