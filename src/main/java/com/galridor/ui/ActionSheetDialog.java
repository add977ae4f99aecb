/*
 * Wraps the platform AlertDialog.Builder as a list dialog. builder() must run first, because
 * setCancelable and show use the builder it creates. Each addSheetItem call appends a coloured
 * label and its listener. show then installs the labels as the dialog's items, sends a tap to the
 * listener stored at the same index, and applies the outside-touch setting to the created dialog.
 */
package com.galridor.ui;

import android.content.Context;
import android.content.DialogInterface;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;

import java.util.ArrayList;
import java.util.List;

/**
 * List of choices with 取消, built by chained calls; a tapped item calls its own listener with its
 * index.
 */
public class ActionSheetDialog {

    public interface OnSheetItemClickListener {
        void onClick(int which);
    }

    /**
     * Each constant carries an opaque ARGB colour that is applied to the item's text.
     */
    public enum SheetItemColor {
        Blue(0xFF037BFF);

        private final int color;

        SheetItemColor(int color) {
            this.color = color;
        }
    }

    private Context context;
    private String title;
    private android.app.AlertDialog.Builder builder;
    private boolean touchOutside = true;
    /**
     * items and listeners are parallel lists: entry i of one belongs to entry i of the other, so
     * addSheetItem always appends to both together.
     */
    private List<CharSequence> items = new ArrayList<CharSequence>();
    private List<OnSheetItemClickListener> listeners = new ArrayList<OnSheetItemClickListener>();

    public ActionSheetDialog(Context context) {
        this(context, "");
    }

    public ActionSheetDialog(Context context, String title) {
        this.context = context;
        this.title = title;
    }

    /**
     * An empty title, as set by the one-argument constructor, leaves the sheet without a title.
     * The 取消 button has a null listener, so it only dismisses.
     */
    public ActionSheetDialog builder() {
        builder = new android.app.AlertDialog.Builder(context);
        if (title.length() > 0) {
            builder.setTitle(title);
        }
        builder.setNegativeButton("取消", null);
        return this;
    }

    public ActionSheetDialog setCancelable(boolean cancel) {
        builder.setCancelable(cancel);
        return this;
    }

    /**
     * The value is only stored here, because this setting belongs to the dialog, and the dialog
     * exists only once show creates it.
     */
    public ActionSheetDialog setCanceledOnTouchOutside(boolean cancel) {
        touchOutside = cancel;
        return this;
    }

    public ActionSheetDialog addSheetItem(String strItem, SheetItemColor color, OnSheetItemClickListener listener) {
        SpannableString item = new SpannableString(strItem);
        // The span covers the whole string, so the entire label takes the colour.
        item.setSpan(new ForegroundColorSpan(color.color), 0, item.length(), 0);
        items.add(item);
        listeners.add(listener);
        return this;
    }

    public void show() {
        builder.setItems(items.toArray(new CharSequence[0]), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // which is the tapped row's position, so listener i runs for item i.
                listeners.get(which).onClick(which);
            }
        });
        android.app.AlertDialog dialog = builder.create();
        dialog.setCanceledOnTouchOutside(touchOutside);
        dialog.show();
    }
}
