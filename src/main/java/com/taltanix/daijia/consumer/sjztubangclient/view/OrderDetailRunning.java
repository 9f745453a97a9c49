package com.taltanix.daijia.consumer.sjztubangclient.view;

/**
 * 页面内容属于完整应用，不在此仓库中
 */

public class OrderDetailRunning extends BaseActivity {
}
