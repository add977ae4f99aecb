/*
 * Wraps the platform AlertDialog.Builder. builder() must be called before setTitle, setCancelable
 * and the button setters, because they all write to the builder it creates. The two message parts
 * are only stored until show merges them into one message. The button setters adapt View listeners
 * to the dialog's click callback.
 */
package com.galridor.ui;

import android.content.Context;
import android.content.DialogInterface;
import android.view.View;

/**
 * Two-button message dialog built by chained calls; an empty button text shows 确定 / 取消, and
 * either button closes the dialog after its listener.
 */
public class AlertDialog {
    private Context context;
    private android.app.AlertDialog.Builder builder;
    private String msg = "";
    private String msg2 = "";

    public AlertDialog(Context context) {
        this.context = context;
    }

    public AlertDialog builder() {
        builder = new android.app.AlertDialog.Builder(context);
        return this;
    }

    public AlertDialog setTitle(String title) {
        builder.setTitle(title);
        return this;
    }

    public AlertDialog setMsg(String msg) {
        this.msg = msg;
        return this;
    }

    public AlertDialog setMsg2(String msg) {
        this.msg2 = msg;
        return this;
    }

    public AlertDialog setCancelable(boolean cancel) {
        builder.setCancelable(cancel);
        return this;
    }

    public AlertDialog setPositiveButton(String text, View.OnClickListener listener) {
        // An empty string selects the default label; any other text is used as given.
        builder.setPositiveButton("".equals(text) ? "确定" : text, click(listener));
        return this;
    }

    public AlertDialog setNegativeButton(String text, View.OnClickListener listener) {
        builder.setNegativeButton("".equals(text) ? "取消" : text, click(listener));
        return this;
    }

    /**
     * Adapts a View listener to the dialog callback by passing it the Button that was pressed,
     * looked up from which (BUTTON_POSITIVE or BUTTON_NEGATIVE).
     */
    private static DialogInterface.OnClickListener click(final View.OnClickListener listener) {
        return new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                listener.onClick(((android.app.AlertDialog) dialog).getButton(which));
            }
        };
    }

    public void show() {
        // With msg A and msg2 B the message is A, a line break, then B. If either part is empty
        // only the other shows, and if both are empty the message is empty.
        builder.setMessage(msg2.length() == 0 ? msg : msg.length() == 0 ? msg2 : msg + "\n" + msg2);
        builder.show();
    }
}
