/*
 * Abstract pass-through to CountDownTimer: subclasses still supply onTick and onFinish, and both
 * arguments are milliseconds.
 */
package com.galridor.utils;

import android.os.CountDownTimer;

/**
 * 倒计时
 */
public abstract class CountDownTimerUtil extends CountDownTimer {

    public CountDownTimerUtil(long millisInFuture, long countDownInterval) {
        super(millisInFuture, countDownInterval);
    }
}
