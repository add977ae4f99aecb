/*
 * Keeps a list of registered activities, newest last; reading the top entry prunes finishing or
 * destroyed ones, and the close methods finish activities and drop them from the list.
 */
package com.galridor.utils;

import android.app.Activity;
import android.content.Context;

import java.util.ArrayList;
import java.util.List;

/**
 * 活动栈: every screen puts itself here; finished screens drop out when the stack is read.
 */
public class ActivityTaskManager {

    private static ActivityTaskManager instance;
    private List<Activity> activities = new ArrayList<Activity>();

    public static ActivityTaskManager getInstance() {
        if (instance == null) {
            instance = new ActivityTaskManager();
        }
        return instance;
    }

    public void putActivity(Activity activity) {
        activities.add(activity);
    }

    public Activity getTopActivity() {
        // Scans from the newest entry down, removing dead entries on the way; returns null when
        // none is alive.
        for (int i = activities.size() - 1; i >= 0; i--) {
            Activity activity = activities.get(i);
            if (activity.isFinishing() || activity.isDestroyed()) {
                activities.remove(i);
            } else {
                return activity;
            }
        }
        return null;
    }

    /**
     * 判断当前页面是否在栈顶
     */
    public boolean isForeground(Context context, String className) {
        Activity top = getTopActivity();
        // Compares the full class name, while closeAllActivityExceptOne compares the simple name.
        return top != null && top.getClass().getName().equals(className);
    }

    public void closeAllActivity() {
        closeAllActivityExceptOne(null);
    }

    public void closeAllActivityExceptOne(String className) {
        // Loops over a copy because entries are removed inside the loop; with null as the name,
        // equals never matches, so every activity is finished.
        for (Activity activity : new ArrayList<Activity>(activities)) {
            if (!activity.getClass().getSimpleName().equals(className)) {
                activity.finish();
                activities.remove(activity);
            }
        }
    }
}
