/*
 * Gives typed access to the running application and to its default SharedPreferences.
 */
package com.taltanix.daijia.consumer.sjztubangclient.app;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;

/**
 * 清单中声明的 Application
 */

public class App extends Application {

    /**
     * Returns null before Application.onCreate has run.
     */
    public static App me() {
        return (App) getContext();
    }

    /**
     * 应用的偏好设置
     */
    public SharedPreferences getSharedPreferences() {
        return PreferenceManager.getDefaultSharedPreferences(this);
    }
}
