/*
 * Verifies that after two screens start, an exception thrown on a background thread is both
 * forwarded to the handler installed before them and written to crash.log exactly once.
 */
package com.taltanix.daijia.consumer.fjminchiclient.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import com.taltanix.daijia.consumer.fjminchiclient.view.AgreementActivity;
import com.taltanix.daijia.consumer.fjminchiclient.view.LoginActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class CrashHandlerTest {

    @Test
    public void crashIsRecordedOnceAndHandedOn() throws Exception {
        Thread.UncaughtExceptionHandler before = Thread.getDefaultUncaughtExceptionHandler();
        Throwable[] handedOn = new Throwable[1];
        // A recording lambda is installed first, so the test can see what the screens' handler
        // forwards.
        Thread.setDefaultUncaughtExceptionHandler((thread, ex) -> handedOn[0] = ex);
        try {
            Robolectric.buildActivity(AgreementActivity.class).setup();
            // Starting a second screen checks that installing the handler again neither logs nor
            // forwards twice.
            Robolectric.buildActivity(LoginActivity.class).setup();
            IllegalStateException crash = new IllegalStateException("订单数据异常");
            Thread thread = new Thread(() -> {
                throw crash;
            });
            thread.start();
            // join makes the crash handling finish before the assertions read its results.
            thread.join();

            assertSame(crash, handedOn[0]);
            File report = new File(RuntimeEnvironment.getApplication().getFilesDir(), "crash.log");
            String text = new String(Files.readAllBytes(report.toPath()), StandardCharsets.UTF_8);
            // split with limit -1 keeps trailing empty pieces, so the piece count minus one counts
            // occurrences; for example "a X b X" splits into three pieces, giving 2.
            assertEquals(1, text.split("订单数据异常", -1).length - 1);
        } finally {
            // Restoring the original handler keeps the recording lambda from leaking into other
            // tests.
            Thread.setDefaultUncaughtExceptionHandler(before);
        }
    }
}
