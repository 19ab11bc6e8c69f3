/*
 * Exercises the helpers BaseActivity gives every screen: a reusable loading dialog, toasts, and an
 * in-layout snack bar. It also covers runtime permission checks with a rationale and a settings
 * fallback, a translucent status bar, and closing the screen. Each test runs on a fresh
 * AgreementActivity whose content is an empty FrameLayout. That layout also anchors the permission
 * snackbars.
 */
package com.taltanix.daijia.consumer.fjminchiclient.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.taltanix.daijia.consumer.fjminchiclient.R;
import com.taltanix.daijia.consumer.fjminchiclient.app.App;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ServicesTest {
    private static final String[] PERMISSIONS = {Manifest.permission.ACCESS_FINE_LOCATION};
    private BaseActivity screen;
    private FrameLayout root;

    @Before
    public void setUp() {
        screen = Robolectric.buildActivity(AgreementActivity.class).setup().get();
        root = new FrameLayout(screen);
        // Replacing the content gives the snackbars a plain anchor and gives stateBarIsTranslucent
        // a known root to inspect.
        screen.setContentView(root);
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private TextView text(int id) {
        return (TextView) screen.findViewById(id);
    }

    @Test
    public void loadingShowsHidesAndShowsAgain() {
        screen.showLoading(screen);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        // The fixed waiting text sits in the view with id message, as in the progress_hud layout.
        assertEquals("请稍候…", ((TextView) dialog.findViewById(R.id.message)).getText().toString());
        screen.hideLoading(screen);
        assertFalse(dialog.isShowing());
        screen.showLoading(screen);
        // Showing again after hiding reuses the same dialog instead of building a new one.
        assertSame(dialog, ShadowDialog.getLatestDialog());
        assertTrue(dialog.isShowing());
    }

    @Test
    public void messageIsToasted() {
        screen.showMessage(screen, "已提交");
        assertEquals("已提交", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void snackBarShowsAndHidesOnClick() {
        screen.snackBarShow("司机已出发");
        // Idling runs any work the snack bar posts before its views are inspected.
        idle();
        assertEquals("司机已出发", text(R.id.snackMessage).getText().toString());
        assertEquals(View.VISIBLE, screen.findViewById(R.id.snackContainer).getVisibility());
        // onMessageClick accepts a null view and hides the container.
        screen.onMessageClick(null);
        idle();
        assertNotEquals(View.VISIBLE, screen.findViewById(R.id.snackContainer).getVisibility());
    }

    @Test
    public void grantedPermissionsGoOn() {
        shadowOf(screen.getApplication()).grantPermissions(PERMISSIONS);
        boolean[] accepted = {false};
        // With every permission already granted, the callback runs at once, with no request or
        // snackbar.
        screen.myCheckPermission(PERMISSIONS, "需要定位", "请开启定位", 7, root, () -> accepted[0] = true);
        assertTrue(accepted[0]);
    }

    @Test
    public void refusedPermissionsAreRequestedOnceThenSentToSettings() {
        // The first refusal sends a request with the caller's code 7 and stores the flag
        // notFirstLocPer7, keyed by that code.
        screen.myCheckPermission(PERMISSIONS, "需要定位", "请开启定位", 7, root, null);
        ShadowActivity.PermissionsRequest request = shadowOf(screen).getLastRequestedPermission();
        assertEquals(7, request.requestCode);
        assertTrue(App.me().getSharedPreferences().getBoolean("notFirstLocPer7", false));

        // Once the flag is set, the second text appears in a snackbar whose action opens this
        // app's details page in system settings, since asking again would not show the system
        // prompt.
        screen.myCheckPermission(PERMISSIONS, "需要定位", "请开启定位", 7, root, null);
        idle();
        assertEquals("请开启定位", text(android.support.design.R.id.snackbar_text).getText().toString());
        text(android.support.design.R.id.snackbar_action).performClick();
        Intent intent = shadowOf(screen).getNextStartedActivity();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, intent.getAction());
        assertEquals(Uri.parse("package:" + screen.getPackageName()), intent.getData());
    }

    @Test
    public void rationaleIsExplainedBeforeRequesting() {
        // When the system asks for a rationale, the first text is shown and no request is made
        // until its action is clicked, which then requests with code 9.
        shadowOf(screen.getPackageManager()).setShouldShowRequestPermissionRationale(PERMISSIONS[0], true);
        screen.myCheckPermission(PERMISSIONS, "需要定位", "请开启定位", 9, root, null);
        idle();
        assertNull(shadowOf(screen).getLastRequestedPermission());
        assertEquals("需要定位", text(android.support.design.R.id.snackbar_text).getText().toString());
        text(android.support.design.R.id.snackbar_action).performClick();
        assertEquals(9, shadowOf(screen).getLastRequestedPermission().requestCode);
    }

    @Test
    public void stateBarIsTranslucent() {
        screen.setStateBar();
        // FLAG_TRANSLUCENT_STATUS is checked as a single bit, because other window flags may also
        // be set.
        assertTrue((screen.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS) != 0);
        // The content root must fit system windows so it is not drawn under the now translucent
        // status bar.
        assertTrue(root.getFitsSystemWindows());
    }

    @Test
    public void backAndFinishCloseTheScreen() {
        // backAction takes a view argument that may be null.
        screen.backAction(null);
        assertTrue(screen.isFinishing());
        BaseActivity other = Robolectric.buildActivity(LoginActivity.class).setup().get();
        other.finishActivity();
        assertTrue(other.isFinishing());
    }
}
