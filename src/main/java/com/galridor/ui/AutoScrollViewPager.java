/*
 * A ViewPager that turns pages on a timer. startAutoScroll posts a runnable that advances one page
 * every interval (in milliseconds) until stopAutoScroll removes it. A scroller installed by
 * reflection stretches the duration of only these timed slides by the factor. While auto scroll
 * runs, every touch event restarts the countdown.
 */
package com.galridor.ui;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.Scroller;

import java.lang.reflect.Field;

/**
 * ViewPager that turns to the next page every interval; the auto turn's slide can be slowed by a
 * factor, and a touch restarts the countdown.
 */
public class AutoScrollViewPager extends ViewPager {
    private int interval = 3000;
    private double factor = 1;
    private boolean running, autoTurn;

    /**
     * autoTurn is true only while setCurrentItem runs, and the smooth scroll starts inside that
     * call, so only timed turns get the scaled duration. The runnable then posts itself again for
     * the next turn.
     */
    private Runnable tick = new Runnable() {
        @Override
        public void run() {
            autoTurn = true;
            setCurrentItem(getCurrentItem() + 1, true);
            autoTurn = false;
            postDelayed(this, interval);
        }
    };

    public AutoScrollViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        try {
            Field field = ViewPager.class.getDeclaredField("mScroller");
            field.setAccessible(true);
            // Replaces ViewPager's private mScroller. If the field cannot be set, the default
            // scroller stays and the factor has no effect.
            field.set(this, new Scroller(context) {
                @Override
                public void startScroll(int startX, int startY, int dx, int dy, int duration) {
                    // Example: a factor of 2 turns a 600 ms slide into 1200 ms, while swipes by
                    // hand keep their normal duration.
                    super.startScroll(startX, startY, dx, dy, autoTurn ? (int) (duration * factor) : duration);
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void setInterval(int interval) {
        this.interval = interval;
    }

    public void setAutoScrollDurationFactor(double factor) {
        this.factor = factor;
    }

    public void startAutoScroll() {
        running = true;
        // Removing the pending tick first keeps only one in the queue, so repeated starts do not
        // make pages turn faster.
        removeCallbacks(tick);
        postDelayed(tick, interval);
    }

    public void stopAutoScroll() {
        running = false;
        removeCallbacks(tick);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (running) {
            // Every touch event, not just the first, pushes the next turn a full interval away, so
            // pages do not turn during a drag.
            startAutoScroll();
        }
        return super.dispatchTouchEvent(ev);
    }
}
