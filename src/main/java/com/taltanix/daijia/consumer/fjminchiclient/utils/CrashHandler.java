/*
 * Installs itself as the default uncaught-exception handler when constructed. Each crash's time
 * and stack trace are appended to crash.log in the app's files directory. The crash is then
 * forwarded to the handler that was installed before the first CrashHandler.
 */
package com.taltanix.daijia.consumer.fjminchiclient.utils;

import android.content.Context;
import android.util.Log;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.Date;

// 未捕获异常写入 files/crash.log，再交给原来的处理器
public class CrashHandler implements Thread.UncaughtExceptionHandler {
    private final Context context;
    private final Thread.UncaughtExceptionHandler previous;

    public CrashHandler(Context context) {
        this.context = context;
        Thread.UncaughtExceptionHandler current = Thread.getDefaultUncaughtExceptionHandler();
        // When a CrashHandler is already installed, its predecessor is kept instead of that
        // handler, so repeated construction never chains two loggers and each crash is written
        // once.
        previous = current instanceof CrashHandler ? ((CrashHandler) current).previous : current;
        Thread.setDefaultUncaughtExceptionHandler(this);
    }

    @Override
    public void uncaughtException(Thread thread, Throwable ex) {
        // The true flag opens in append mode, so earlier reports stay in the file.
        try (PrintWriter writer = new PrintWriter(new FileWriter(new File(context.getFilesDir(), "crash.log"), true))) {
            writer.println(new Date());
            ex.printStackTrace(writer);
        } catch (IOException e) {
            Log.e("CrashHandler", "写入崩溃日志失败", e);
        }
        // With no earlier handler, the crash is only logged to the file.
        if (previous != null) {
            previous.uncaughtException(thread, ex);
        }
    }
}
