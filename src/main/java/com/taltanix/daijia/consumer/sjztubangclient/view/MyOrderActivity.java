/*
 * onRefresh reloads the screen by recreating the activity as a new instance.
 */
package com.taltanix.daijia.consumer.sjztubangclient.view;

/**
 * 我的订单；页面内容属于完整应用，不在此仓库中
 */

public class MyOrderActivity extends BaseActivity {

    /**
     * 重新加载页面
     */
    public void onRefresh() {
        recreate();
    }
}
