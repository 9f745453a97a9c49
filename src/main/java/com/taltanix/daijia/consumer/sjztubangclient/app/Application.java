/*
 * Stores the running application in a static field during onCreate so code without a Context can
 * reach it; getContext returns null until then.
 */
package com.taltanix.daijia.consumer.sjztubangclient.app;

/**
 * 应用基类，保存正在运行的实例
 */

public class Application extends android.app.Application {
    private static Application instance;

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
    }

    public static Application getContext() {
        return instance;
    }
}
