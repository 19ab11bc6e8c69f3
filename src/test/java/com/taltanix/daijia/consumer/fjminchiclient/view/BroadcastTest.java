/*
 * Drives BaseActivity's broadcast handling under Robolectric. Each test starts a screen and sends
 * an action carrying title, message, orderId, orderType and serviceType. It then checks the dialog
 * that appears and the screen its buttons open. The helpers chain: receive sends and returns the
 * dialog, click presses a button and returns the next started Intent, and ensure joins them with
 * the positive button. Together the tests fix, per action and current screen, the target opened,
 * whether the sender finishes, and when no dialog appears.
 */
package com.taltanix.daijia.consumer.fjminchiclient.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.support.v7.app.AlertDialog;

import com.taltanix.daijia.consumer.fjminchiclient.adapter.AppManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class BroadcastTest {

    private static BaseActivity start(Class<? extends BaseActivity> screen) {
        // setup runs create, start and resume, so the screen is in the foreground and able to
        // receive broadcasts.
        return Robolectric.buildActivity(screen).setup().get();
    }

    // 发送广播并返回弹出的对话框
    private static AlertDialog receive(BaseActivity screen, String action) {
        // orderId is put as long 42 and orderType as int 2, the exact types and values assertOrder
        // later reads back.
        Intent intent = new Intent(action)
                .putExtra("title", "标题").putExtra("message", "内容")
                .putExtra("orderId", 42L).putExtra("orderType", 2).putExtra("serviceType", "daijia");
        screen.sendBroadcast(intent);
        // Idling the main looper delivers the broadcast and runs the UI work it triggers before
        // the dialog is looked up.
        shadowOf(Looper.getMainLooper()).idle();
        // The cast fails if the handler shows any dialog other than an AlertDialog.
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        return dialog;
    }

    private static Intent click(BaseActivity screen, AlertDialog dialog, int button) {
        dialog.getButton(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // getNextStartedActivity returns null when the click started nothing, which several tests
        // rely on.
        return shadowOf(screen).getNextStartedActivity();
    }

    // 点击“确定”
    private static Intent ensure(BaseActivity screen, String action) {
        return click(screen, receive(screen, action), DialogInterface.BUTTON_POSITIVE);
    }

    /**
     * The defaults of 0 make a missing orderId or orderType fail the comparison.
     */
    private static void assertOrder(Class<?> screen, Intent intent) {
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        assertEquals(42L, intent.getLongExtra("orderId", 0));
        assertEquals(2, intent.getIntExtra("orderType", 0));
    }

    @Test
    public void acceptAndArriveOpenTheRunningOrder() {
        // From a screen unrelated to orders, accept opens OrderDetailRunning and leaves the sender
        // open.
        BaseActivity screen = start(AgreementActivity.class);
        assertOrder(OrderDetailRunning.class, ensure(screen, BaseActivity.ORDER_ACCEPT));
        assertFalse(screen.isFinishing());

        // From OrderDetailRunning itself, arrive opens a fresh running screen and finishes the old
        // one, so only one copy remains.
        BaseActivity running = start(OrderDetailRunning.class);
        assertOrder(OrderDetailRunning.class, ensure(running, BaseActivity.ORDER_ARRIVE));
        assertTrue(running.isFinishing());
    }

    @Test
    public void confirmOpensPostPaidAndClosesTheRunningOrder() {
        BaseActivity screen = start(AgreementActivity.class);
        AlertDialog dialog = receive(screen, BaseActivity.ORDER_CONFIRM);
        // The confirm dialog cannot be dismissed by back or an outside touch; one of its buttons
        // must be chosen.
        assertFalse(shadowOf(dialog).isCancelable());
        assertOrder(PostPaid.class, click(screen, dialog, DialogInterface.BUTTON_POSITIVE));

        BaseActivity running = start(OrderDetailRunning.class);
        assertOrder(PostPaid.class, ensure(running, BaseActivity.ORDER_CONFIRM));
        assertTrue(running.isFinishing());
        running = start(OrderDetailRunning.class);
        // On a running order the negative button starts nothing but still closes the screen.
        assertNull(click(running, receive(running, BaseActivity.ORDER_CONFIRM), DialogInterface.BUTTON_NEGATIVE));
        assertTrue(running.isFinishing());

        BaseActivity postPaid = start(PostPaid.class);
        // On PostPaid a repeated confirm opens nothing, so no second payment screen stacks up.
        assertNull(ensure(postPaid, BaseActivity.ORDER_CONFIRM));
    }

    @Test
    public void cancelOpensOrRefreshesMyOrders() {
        BaseActivity screen = start(AgreementActivity.class);
        Intent intent = ensure(screen, BaseActivity.ORDER_CANCEL);
        assertEquals(MyOrderActivity.class.getName(), intent.getComponent().getClassName());
        // Cancel passes serviceType through to MyOrderActivity.
        assertEquals("daijia", intent.getStringExtra("serviceType"));

        BaseActivity myOrder = start(MyOrderActivity.class);
        // On MyOrderActivity, cancel starts no Intent but refreshes in place. recreate replaces
        // the instance, so the top of AppManager's stack is a different MyOrderActivity.
        assertNull(ensure(myOrder, BaseActivity.ORDER_CANCEL));
        assertNotSame(myOrder, AppManager.getAppManager().currentActivity());
        assertTrue(AppManager.getAppManager().currentActivity() instanceof MyOrderActivity);
    }

    @Test
    public void finishedOpensReviewExceptOnPostPaid() {
        BaseActivity screen = start(AgreementActivity.class);
        // From an ordinary screen, finished opens OrderDetailReview with the order extras.
        assertOrder(OrderDetailReview.class, ensure(screen, BaseActivity.ORDER_FINISHED));
        BaseActivity postPaid = start(PostPaid.class);
        // PostPaid ignores finished, so no review screen opens over payment.
        assertNull(ensure(postPaid, BaseActivity.ORDER_FINISHED));
    }

    @Test
    public void noticeAndActivityFollowAgreementAndLogin() {
        // The route depends on two preference flags. Without isAgreed it goes to
        // AgreementActivity, and with isAgreed but no login it goes to LoginActivity. With both it
        // goes to MessageNotifiActionActivity, whose boolean message extra is true for notices and
        // false for activities.
        BaseActivity screen = start(LoginActivity.class);
        Intent intent = ensure(screen, BaseActivity.NEW_NOTICE_ARRIVED);
        assertEquals(AgreementActivity.class.getName(), intent.getComponent().getClassName());

        // commit writes synchronously, so the flag is in place before the next broadcast is
        // handled.
        screen.getPreferencesEditor().putBoolean("isAgreed", true).commit();
        intent = ensure(screen, BaseActivity.NEW_ACTIVITY_ARRIVED);
        assertEquals(LoginActivity.class.getName(), intent.getComponent().getClassName());

        screen.getPreferencesEditor().putBoolean("login", true).commit();
        intent = ensure(screen, BaseActivity.NEW_NOTICE_ARRIVED);
        assertEquals(MessageNotifiActionActivity.class.getName(), intent.getComponent().getClassName());
        assertTrue(intent.getBooleanExtra("message", false));
        intent = ensure(screen, BaseActivity.NEW_ACTIVITY_ARRIVED);
        assertFalse(intent.getBooleanExtra("message", true));
    }

    @Test
    public void stoppedScreenShowsNoDialog() {
        ActivityController<AgreementActivity> controller = Robolectric.buildActivity(AgreementActivity.class).setup();
        // pause and stop put the screen in the background, where a broadcast must not raise a
        // dialog.
        controller.pause().stop();
        controller.get().sendBroadcast(new Intent(BaseActivity.ORDER_ACCEPT));
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void otherAppsBroadcastShowsNoDialog() throws Exception {
        start(AgreementActivity.class);
        // A context of another installed package sends the same action, and the screen must not
        // react to broadcasts from outside this app.
        PackageInfo other = new PackageInfo();
        other.packageName = "com.example.other";
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app.getPackageManager()).installPackage(other);
        app.createPackageContext(other.packageName, 0).sendBroadcast(new Intent(BaseActivity.ORDER_ACCEPT));
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(ShadowDialog.getLatestDialog());
    }
}
