/*
 * List adapter that shows one text row per car, taking each row's text from the license of the
 * matching entry in the caller's list. It keeps that list reference rather than a copy, so the row
 * count and the text follow whatever the list holds when the view next asks.
 */
package com.galridor.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.galridor.model.MyCarModel;

import java.util.List;

/**
 * One row per car showing its plate; the screen picks the car by row position.
 */
public class ChooseCarAdapter extends BaseAdapter {
    private Context mContext;
    private List<MyCarModel.DataBean> mCarList;

    public ChooseCarAdapter(Context context, List<MyCarModel.DataBean> dataBeen) {
        mContext = context;
        mCarList = dataBeen;
    }

    @Override
    public int getCount() {
        return mCarList.size();
    }

    @Override
    public Object getItem(int position) {
        return mCarList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is simply the row position, so it matches the index passed to getItem.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            // The platform's one-line layout has a TextView as its root, which the cast below
            // relies on; a recycled row keeps its view and only its text is replaced.
            convertView = LayoutInflater.from(mContext).inflate(android.R.layout.simple_list_item_1, parent, false);
        }
        ((TextView) convertView).setText(mCarList.get(position).getLicense());
        return convertView;
    }
}
