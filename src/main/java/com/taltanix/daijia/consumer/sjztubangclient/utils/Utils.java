/*
 * Returns the class name of the activity on top of AppManager's stack; an empty stack throws
 * NoSuchElementException.
 */
package com.taltanix.daijia.consumer.sjztubangclient.utils;

import android.content.Context;

import com.taltanix.daijia.consumer.sjztubangclient.adapter.AppManager;

public class Utils {

    /**
     * 栈顶 activity 的类名
     */
    public static String getCurrentActivityName(Context context) {
        return AppManager.getAppManager().currentActivity().getClass().getName();
    }
}
