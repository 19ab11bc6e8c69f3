/*
 * Screen for a running order; accept and arrive broadcasts open it.
 */
package com.taltanix.daijia.consumer.fjminchiclient.view;

public class OrderDetailRunning extends BaseActivity {
}
