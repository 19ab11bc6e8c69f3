/*
 * Actions a screen offers to its logic: show or hide a loading indicator, show a text message, and
 * close itself.
 */
package com.taltanix.daijia.consumer.fjminchiclient.viewInterface;

import android.content.Context;

public interface BaseViewInterface {
    void showLoading(Context context);

    void hideLoading(Context context);

    void showMessage(Context context, String msg);

    void finishActivity();
}
