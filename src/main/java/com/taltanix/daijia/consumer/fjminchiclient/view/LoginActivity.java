/*
 * Screen with no code of its own; broadcasts route here before login is recorded.
 */
package com.taltanix.daijia.consumer.fjminchiclient.view;

public class LoginActivity extends BaseActivity {
}
