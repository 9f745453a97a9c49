/*
 * Keeps one process-wide stack of activities: callers push with addActivity, drop with
 * removeActivity, and read the most recently added one with currentActivity.
 */
package com.taltanix.daijia.consumer.sjztubangclient.adapter;

import android.app.Activity;

import java.util.Stack;

/**
 * activity 栈管理
 */

public class AppManager {
    private static final AppManager instance = new AppManager();
    private final Stack<Activity> activityStack = new Stack<>();

    public static AppManager getAppManager() {
        return instance;
    }

    public void addActivity(Activity activity) {
        activityStack.add(activity);
    }

    public void removeActivity(Activity activity) {
        activityStack.remove(activity);
    }

    /**
     * 栈顶的 activity
     */
    public Activity currentActivity() {
        // Throws NoSuchElementException when the stack is empty.
        return activityStack.lastElement();
    }
}
