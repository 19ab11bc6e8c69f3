/*
 * Screen with no code of its own beyond BaseActivity; the launch intent opens it.
 */
package com.taltanix.daijia.consumer.fjminchiclient.view;

public class AgreementActivity extends BaseActivity {
}
