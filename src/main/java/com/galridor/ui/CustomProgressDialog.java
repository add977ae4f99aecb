/*
 * A dialog without a title that shows a spinner next to "加载中...", built in code with padding
 * scaled to the screen density. The static helpers create it, show it only when it is not already
 * showing, and dismiss it.
 */
package com.galridor.ui;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * Spinner with "加载中..." shown while a request runs.
 */
public class CustomProgressDialog extends Dialog {

    public CustomProgressDialog(Context context) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // 20 dp converted to pixels, for example 40 at density 2. The text gets this same gap on
        // its left and half of it on top.
        int pad = (int) (20 * context.getResources().getDisplayMetrics().density);
        LinearLayout layout = new LinearLayout(context);
        layout.setPadding(pad, pad, pad, pad);
        layout.addView(new ProgressBar(context));
        TextView tv = new TextView(context);
        tv.setText("加载中...");
        tv.setPadding(pad, pad / 2, 0, 0);
        layout.addView(tv);
        setContentView(layout);
        // Taps outside do not close it, but the back key still can, because the dialog stays
        // cancelable.
        setCanceledOnTouchOutside(false);
    }

    public static CustomProgressDialog createDialog(Activity activity) {
        return new CustomProgressDialog(activity);
    }

    public static void startProgressDialog(CustomProgressDialog dialog, Context context) {
        // The isShowing check keeps a second start from calling show again while the dialog is
        // already up.
        if (!dialog.isShowing()) {
            dialog.show();
        }
    }

    public static void stopProgressDialog(CustomProgressDialog dialog) {
        dialog.dismiss();
    }
}
