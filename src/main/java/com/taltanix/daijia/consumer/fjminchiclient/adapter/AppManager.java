/*
 * Keeps one process-wide stack of live screens: each screen is pushed with addActivity and taken
 * out with removeActivity, and currentActivity reads the newest one still present.
 */
package com.taltanix.daijia.consumer.fjminchiclient.adapter;

import android.app.Activity;

import java.util.Stack;

// 应用内存活界面的栈，栈顶为当前界面
public class AppManager {
    private static AppManager instance;
    private final Stack<Activity> activityStack = new Stack<>();

    private AppManager() {
    }

    public static synchronized AppManager getAppManager() {
        if (instance == null) {
            instance = new AppManager();
        }
        return instance;
    }

    public void addActivity(Activity activity) {
        activityStack.add(activity);
    }

    public void removeActivity(Activity activity) {
        activityStack.remove(activity);
    }

    public Activity currentActivity() {
        // lastElement throws NoSuchElementException on an empty stack, so a screen must be
        // registered before this is called.
        return activityStack.lastElement();
    }
}
