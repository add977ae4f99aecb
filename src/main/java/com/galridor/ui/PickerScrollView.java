package com.galridor.ui;

import android.content.Context;
import android.util.AttributeSet;

import java.util.ArrayList;
import java.util.List;

/**
 * Wheel of Pickers showing their content; each choice goes to the listener as its Pickers.
 */
public class PickerScrollView extends TextWheel {
    private List<Pickers> mPickers = new ArrayList<Pickers>();
    private onSelectListener mSelectListener;

    public interface onSelectListener {
        void onSelect(Pickers pickers);
    }

    public PickerScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setData(List<Pickers> list) {
        mPickers = list;
        List<String> texts = new ArrayList<String>();
        for (Pickers p : list) {
            texts.add(p.getShowConetnt());
        }
        setTexts(texts);
    }

    /**
     * Shows the item at this index without telling the listener.
     */
    public void setSelected(int index) {
        select(index);
    }

    public void setOnSelectListener(onSelectListener listener) {
        mSelectListener = listener;
    }

    @Override
    protected void onPicked(int index) {
        if (mSelectListener != null) {
            mSelectListener.onSelect(mPickers.get(index));
        }
    }
}
