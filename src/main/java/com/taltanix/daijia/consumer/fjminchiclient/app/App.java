/*
 * Application subclass that hands out itself through me() and one private preferences file named
 * "em".
 */
package com.taltanix.daijia.consumer.fjminchiclient.app;

import android.content.SharedPreferences;

public class App extends Application {

    public static App me() {
        return (App) getContext();
    }

    public SharedPreferences getSharedPreferences() {
        return getSharedPreferences("em", MODE_PRIVATE);
    }
}
