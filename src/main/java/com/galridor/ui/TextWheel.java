/*
 * Draws its string list as a vertical wheel. Each line is one fifth of the view's height, and
 * lines shrink and fade with their distance from the centre. A drag moves the wheel by an offset
 * and shifts the selected index whenever the offset passes half a line. On lift, the wheel snaps
 * to the selected line and passes its index to the subclass's onPicked. select and setTexts set
 * the position without calling onPicked.
 */
package com.galridor.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * Wheel of text lines shared by PickerView and PickerScrollView: five lines show, a drag turns
 * the wheel, and the centre line is reported as the choice when the finger lifts.
 */
public abstract class TextWheel extends View {
    protected List<String> mTexts = new ArrayList<String>();
    protected int mSelected;
    private float mOffset;
    private float mLastY;
    private Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public TextWheel(Context context, AttributeSet attrs) {
        super(context, attrs);
        mPaint.setTextAlign(Paint.Align.CENTER);
    }

    protected void setTexts(List<String> texts) {
        mTexts = texts;
        select(0);
    }

    protected void select(int index) {
        // Clamps the index into the list: with 5 texts, 10 becomes 4 and -3 becomes 0, and an
        // empty list gives 0. Clearing the offset snaps the wheel onto the line.
        mSelected = Math.max(0, Math.min(index, mTexts.size() - 1));
        mOffset = 0;
        invalidate();
    }

    protected abstract void onPicked(int index);

    @Override
    protected void onDraw(Canvas canvas) {
        float row = getHeight() / 5f;
        float centre = getHeight() / 2f;
        for (int i = 0; i < mTexts.size(); i++) {
            // With a height of 500, a line is 100 high and the centre is at 250. The line after
            // the selected one sits at 350, so far is 0.4, its text size is 47 and its alpha is
            // 183.
            float y = centre + (i - mSelected) * row + mOffset;
            float far = Math.min(1f, Math.abs(y - centre) / centre);
            mPaint.setTextSize(row * (0.55f - 0.2f * far));
            mPaint.setColor(i == mSelected ? 0xFF333333 : 0xFF999999);
            // setAlpha has to come after setColor, because setColor resets the alpha to the
            // colour's own opaque value.
            mPaint.setAlpha((int) (255 * (1 - 0.7f * far)));
            Paint.FontMetrics fm = mPaint.getFontMetrics();
            // Shifting the baseline by half of ascent plus descent centres the glyphs vertically
            // on y.
            canvas.drawText(mTexts.get(i), getWidth() / 2f, y - (fm.ascent + fm.descent) / 2, mPaint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float row = getHeight() / 5f;
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // Keeps scrolling parents from taking over the vertical drag.
                getParent().requestDisallowInterceptTouchEvent(true);
                mLastY = event.getY();
                break;
            case MotionEvent.ACTION_MOVE:
                mOffset += event.getY() - mLastY;
                mLastY = event.getY();
                // Past half a line, the selection moves one line and the offset drops by a line
                // height, so the text does not jump: with 100-pixel lines, an offset of 60 becomes
                // the previous line with offset -40. At either end the loops stop, and the offset
                // keeps growing until the lift.
                while (mOffset > row / 2 && mSelected > 0) {
                    mSelected--;
                    mOffset -= row;
                }
                while (mOffset < -row / 2 && mSelected < mTexts.size() - 1) {
                    mSelected++;
                    mOffset += row;
                }
                invalidate();
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // Snaps back onto the line and then reports it, even after a tap with no movement.
                select(mSelected);
                if (!mTexts.isEmpty()) {
                    onPicked(mSelected);
                }
                break;
        }
        // Returning true keeps the later move and up events coming to this view.
        return true;
    }
}
