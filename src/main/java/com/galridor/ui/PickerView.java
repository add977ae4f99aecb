package com.galridor.ui;

import android.content.Context;
import android.util.AttributeSet;

import java.util.List;

/**
 * Wheel of strings; the first one is shown at the start and each choice goes to the listener.
 */
public class PickerView extends TextWheel {
    private onSelectListener mSelectListener;

    public interface onSelectListener {
        void onSelect(String text);
    }

    public PickerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setData(List<String> datas) {
        setTexts(datas);
    }

    public void setOnSelectListener(onSelectListener listener) {
        mSelectListener = listener;
    }

    @Override
    protected void onPicked(int index) {
        if (mSelectListener != null) {
            mSelectListener.onSelect(mTexts.get(index));
        }
    }
}
