/*
 * Payment screen opened by confirm broadcasts; the tests expect it to ignore confirm and finished.
 */
package com.taltanix.daijia.consumer.fjminchiclient.view;

public class PostPaid extends BaseActivity {
}
