/*
 * Screen with no code of its own; finished-order broadcasts open it for review.
 */
package com.taltanix.daijia.consumer.fjminchiclient.view;

public class OrderDetailReview extends BaseActivity {
}
