package com.galridor.ui;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import java.util.ArrayList;
import java.util.List;

/**
 * Popup with an hour wheel ("00:00" to "23:00"); 确定 hands the hour to the listener.
 */
public class TimeCWWindow extends PopupWindow {
    private Context mContext;
    private String mTime = "00:00";

    public interface OnPublicCommentClickListener {
        void onClick(String string);
    }

    /**
     * parentView only seeds the popup and is replaced by the wheel; every caller passes type 1,
     * the one kind there is.
     */
    public TimeCWWindow(Context context, View parentView, int type, final OnPublicCommentClickListener listener) {
        super(parentView);
        mContext = context;
        List<String> hours = new ArrayList<String>();
        for (int i = 0; i < 24; i++) {
            hours.add((i < 10 ? "0" : "") + i + ":00");
        }
        PickerView wheel = new PickerView(context, null);
        wheel.setData(hours);
        wheel.setOnSelectListener(new PickerView.onSelectListener() {
            @Override
            public void onSelect(String text) {
                mTime = text;
            }
        });
        setContentView(TimePickerView.sheet(context, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onClick(mTime);
                dismiss();
            }
        }, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        }, wheel));
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        setFocusable(true);
        setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
    }

    @Override
    public void showAtLocation(View parent, int gravity, int x, int y) {
        // Callers pass a freshly inflated view that has no window, so the screen's window anchors.
        super.showAtLocation(((Activity) mContext).getWindow().getDecorView(), gravity, x, y);
    }
}
