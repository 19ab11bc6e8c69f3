/*
 * Screen with no code of its own; notices and activities open it after login.
 */
package com.taltanix.daijia.consumer.fjminchiclient.view;

public class MessageNotifiActionActivity extends BaseActivity {
}
