/*
 * Stores the running Application in a static field during onCreate; getContext returns null before
 * onCreate has run.
 */
package com.taltanix.daijia.consumer.fjminchiclient.app;

import android.content.Context;

public class Application extends android.app.Application {
    private static Application context;

    @Override
    public void onCreate() {
        super.onCreate();
        context = this;
    }

    public static Context getContext() {
        return context;
    }
}
