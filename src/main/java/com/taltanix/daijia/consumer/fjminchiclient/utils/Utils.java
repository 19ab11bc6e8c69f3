/*
 * Returns the class name of the screen on top of AppManager's stack; it throws when no screen is
 * registered.
 */
package com.taltanix.daijia.consumer.fjminchiclient.utils;

import android.content.Context;

import com.taltanix.daijia.consumer.fjminchiclient.adapter.AppManager;

public class Utils {

    // 当前（栈顶）界面的类名
    public static String getCurrentActivityName(Context context) {
        return AppManager.getAppManager().currentActivity().getClass().getName();
    }
}
