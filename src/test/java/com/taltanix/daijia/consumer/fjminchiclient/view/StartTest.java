/*
 * Checks the startup path. The running application must be both App.me() and
 * Application.getContext(), and the launch intent's activity must be AgreementActivity. Each
 * started screen becomes the top of AppManager's stack. After it is destroyed, the previous screen
 * is on top again.
 */
package com.taltanix.daijia.consumer.fjminchiclient.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import android.app.Activity;
import android.content.Intent;

import com.taltanix.daijia.consumer.fjminchiclient.adapter.AppManager;
import com.taltanix.daijia.consumer.fjminchiclient.app.App;
import com.taltanix.daijia.consumer.fjminchiclient.app.Application;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Test
    public void launcherStartsInsideAppAndLivesOnTheStack() throws Exception {
        android.app.Application app = RuntimeEnvironment.getApplication();
        assertSame(app, App.me());
        assertSame(app, Application.getContext());

        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        // The launcher is resolved through the package manager instead of being named directly, so
        // changing the launch screen fails this test.
        Class<? extends Activity> launcher = Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
        assertEquals(AgreementActivity.class, launcher);
        Activity screen = Robolectric.buildActivity(launcher, launch).setup().get();
        assertSame(screen, AppManager.getAppManager().currentActivity());

        ActivityController<LoginActivity> login = Robolectric.buildActivity(LoginActivity.class).setup();
        assertSame(login.get(), AppManager.getAppManager().currentActivity());
        // After full teardown the login screen is gone from the stack, and the first screen is
        // current again.
        login.pause().stop().destroy();
        assertSame(screen, AppManager.getAppManager().currentActivity());
    }
}
