/*
 * Base popup window that subclasses build their content for, and then configure by calling
 * setPopupAttribute() with the desired height.
 */
package com.galridor.ui;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.WindowManager;
import android.widget.PopupWindow;

import com.galridor.tcds.R;
import com.galridor.utils.ActivityTaskManager;

/**
 * 基础PopupWindow类
 */
@SuppressLint("ViewConstructor")
public class BasePopupWindow extends PopupWindow {
    private Context mContext;
    //窗口的宽高(px)
    private int windowWidth;
    private int windowHeight;


    /**
     * contentView is only the starting content; subclasses may replace it with setContentView.
     */
    public BasePopupWindow(View contentView) {
        super(contentView);
    }

    /**
     * 设置弹窗基础属性
     *
     * @param context
     * @param height  窗口高度
     */
    public void setPopupAttribute(Context context, int height) {
        // The context is used only to load the transparent background drawable; screen metrics
        // come from ActivityTaskManager's top activity.
        this.mContext = context;
        //获取当前界面的DisplayMetrics属性
        DisplayMetrics dm = ActivityTaskManager.getInstance().getTopActivity().getResources().getDisplayMetrics();
        windowHeight = height;
        windowWidth = dm.widthPixels;

        // The width is always the top activity's screen width in pixels, while the height is
        // whatever the caller passed.
        this.setHeight(windowHeight);
        this.setWidth(windowWidth);
        this.setBackgroundDrawable(mContext.getResources().getDrawable(android.R.color.transparent));
        // Focusable lets the popup take input focus. The two input settings let the soft keyboard
        // appear and resize the window.
        this.setFocusable(true);
        this.setAnimationStyle(R.style.PopupAnimation);
        this.setInputMethodMode(INPUT_METHOD_NEEDED);
        this.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
    }
}
