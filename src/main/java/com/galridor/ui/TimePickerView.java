/*
 * A date picker dialog with year, month and day wheels that sits at the bottom of the screen. The
 * chosen date lives in the year, month and day fields. Wheel listeners update these fields, and
 * refresh clamps them, refills the wheels and puts each wheel back on its value. 确定 builds a Date
 * from the fields for the listener. The static sheet layout is also used by TimeCWWindow.
 */
package com.galridor.ui;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

/**
 * Date picker at the bottom of the screen: year, month and day wheels with 取消 and 确定; 确定
 * hands the chosen day to the listener.
 */
public class TimePickerView {

    public enum Type {
        YEAR_MONTH_DAY
    }

    public interface OnTimeSelectListener {
        void onTimeSelect(Date date);
    }

    private Dialog mDialog;
    private PickerView pvYear, pvMonth, pvDay;
    /**
     * These are the inclusive bounds of the year wheel; refresh clamps the year into them.
     */
    private int startYear = 1900, endYear = 2100;
    // month counts from 0, as in Calendar
    private int year, month, day;
    private OnTimeSelectListener mListener;

    /**
     * month is zero-based; out-of-range values for year and day are clamped by the refresh at the
     * end.
     */
    public TimePickerView(Context context, Type type, int year, int month, int day) {
        this.year = year;
        this.month = month;
        this.day = day;
        pvYear = new PickerView(context, null);
        pvMonth = new PickerView(context, null);
        pvDay = new PickerView(context, null);
        // A change of year or month can change how many days the month has, so those two listeners
        // call refresh, while the day listener only stores the day.
        pvYear.setOnSelectListener(new PickerView.onSelectListener() {
            @Override
            public void onSelect(String text) {
                TimePickerView.this.year = Integer.parseInt(text);
                refresh();
            }
        });
        pvMonth.setOnSelectListener(new PickerView.onSelectListener() {
            @Override
            public void onSelect(String text) {
                // The wheel shows 1 to 12, while the field keeps 0 to 11.
                TimePickerView.this.month = Integer.parseInt(text) - 1;
                refresh();
            }
        });
        pvDay.setOnSelectListener(new PickerView.onSelectListener() {
            @Override
            public void onSelect(String text) {
                TimePickerView.this.day = Integer.parseInt(text);
            }
        });
        mDialog = new Dialog(context);
        mDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        mDialog.setContentView(sheet(context, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mListener != null) {
                    Calendar c = Calendar.getInstance();
                    // clear zeroes the time fields, so the Date is midnight of the chosen day in
                    // the default time zone.
                    c.clear();
                    c.set(TimePickerView.this.year, TimePickerView.this.month, TimePickerView.this.day);
                    mListener.onTimeSelect(c.getTime());
                }
                // The dialog closes even when no listener has been set.
                mDialog.dismiss();
            }
        }, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mDialog.dismiss();
            }
        }, pvYear, pvMonth, pvDay));
        // Bottom gravity plus full width make the dialog sit as a sheet along the screen's lower
        // edge.
        mDialog.getWindow().setGravity(Gravity.BOTTOM);
        mDialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // The wheels stay empty until this first refresh fills them from the constructor's date.
        refresh();
    }

    /**
     * A white sheet: a 取消 / 确定 bar above a row of wheels sharing the width.
     */
    static View sheet(Context context, View.OnClickListener ok, View.OnClickListener cancel, View... wheels) {
        LinearLayout bar = new LinearLayout(context);
        // Zero width with equal weights splits the bar in half, with 取消 aligned left and 确定 right;
        // the wheels below share the width the same way.
        bar.addView(button(context, "取消", Gravity.LEFT, cancel), new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        bar.addView(button(context, "确定", Gravity.RIGHT, ok), new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        LinearLayout row = new LinearLayout(context);
        for (View wheel : wheels) {
            row.addView(wheel, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 1));
        }
        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setBackgroundColor(Color.WHITE);
        root.addView(bar);
        // The wheel row is 200 dp high, for example 400 px at density 2.
        root.addView(row, ViewGroup.LayoutParams.MATCH_PARENT, (int) (200 * context.getResources().getDisplayMetrics().density));
        return root;
    }

    private static TextView button(Context context, String text, int gravity, View.OnClickListener listener) {
        TextView tv = new TextView(context);
        int pad = (int) (15 * context.getResources().getDisplayMetrics().density);
        tv.setPadding(pad, pad, pad, pad);
        tv.setGravity(gravity);
        tv.setText(text);
        tv.setTextColor(0xFF037BFF);
        tv.setOnClickListener(listener);
        return tv;
    }

    /**
     * Both ends are included: numbers(1, 12) gives the twelve strings 1 to 12.
     */
    private static List<String> numbers(int from, int to) {
        List<String> list = new ArrayList<String>();
        for (int i = from; i <= to; i++) {
            list.add(String.valueOf(i));
        }
        return list;
    }

    private void refresh() {
        // Example: with a range of 2020 to 2030, a year of 2035 becomes 2030.
        year = Math.max(startYear, Math.min(endYear, year));
        Calendar c = Calendar.getInstance();
        c.clear();
        // The day is set to 1 so that a large stored day cannot roll the calendar into the next
        // month before the maximum is read; February 2023 gives 28 days and February 2024 gives
        // 29.
        c.set(year, month, 1);
        int days = c.getActualMaximum(Calendar.DAY_OF_MONTH);
        // Moving from 31 January to February 2023 lowers the day to 28.
        day = Math.max(1, Math.min(day, days));
        // setData puts each wheel back on its first line, so every setData is followed by select.
        // select does not call the listeners, so calling refresh from inside a listener does not
        // loop.
        pvYear.setData(numbers(startYear, endYear));
        pvYear.select(year - startYear);
        pvMonth.setData(numbers(1, 12));
        pvMonth.select(month);
        pvDay.setData(numbers(1, days));
        pvDay.select(day - 1);
    }

    public void setRange(int startYear, int endYear) {
        this.startYear = startYear;
        this.endYear = endYear;
        refresh();
    }

    /**
     * The date is read with the default time zone and calendar, and refresh then clamps it into
     * the current year range.
     */
    public void setTime(Date date) {
        Calendar c = Calendar.getInstance();
        c.setTime(date);
        year = c.get(Calendar.YEAR);
        month = c.get(Calendar.MONTH);
        day = c.get(Calendar.DAY_OF_MONTH);
        refresh();
    }

    /**
     * The wheels stop at their ends; callers only ask for that (false).
     */
    public void setCyclic(boolean cyclic) {
    }

    public void setCancelable(boolean cancelable) {
        mDialog.setCancelable(cancelable);
    }

    public void setOnTimeSelectListener(OnTimeSelectListener listener) {
        mListener = listener;
    }

    public void show() {
        mDialog.show();
    }
}
