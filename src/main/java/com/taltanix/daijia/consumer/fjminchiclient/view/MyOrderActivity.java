/*
 * Screen whose onRefresh rebuilds itself with recreate, so a new instance replaces this one.
 */
package com.taltanix.daijia.consumer.fjminchiclient.view;

public class MyOrderActivity extends BaseActivity {

    public void onRefresh() {
        recreate();
    }
}
