/*
 * Installs itself as the default uncaught-exception handler when constructed. It writes each
 * crash's stack trace to a new crash-<millis>.log file in the app's files directory, then passes
 * the crash to the handler that was default before any CrashHandler existed.
 */
package com.taltanix.daijia.consumer.sjztubangclient.utils;

import android.app.Application;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;

/**
 * 全局异常捕获：把崩溃信息写入 files 目录，再交给原来的处理器
 */

public class CrashHandler implements Thread.UncaughtExceptionHandler {
    private final Application mApp;
    private final Thread.UncaughtExceptionHandler mDefaultHandler;

    public CrashHandler(Application app) {
        mApp = app;
        Thread.UncaughtExceptionHandler current = Thread.getDefaultUncaughtExceptionHandler();
        // 每个页面都会新建一个，只保留最初的处理器，避免重复记录
        mDefaultHandler = current instanceof CrashHandler ? ((CrashHandler) current).mDefaultHandler : current;
        Thread.setDefaultUncaughtExceptionHandler(this);
    }

    @Override
    public void uncaughtException(Thread thread, Throwable ex) {
        File file = new File(mApp.getFilesDir(), "crash-" + System.currentTimeMillis() + ".log");
        try (PrintWriter writer = new PrintWriter(new FileWriter(file))) {
            ex.printStackTrace(writer);
        } catch (IOException e) {
            e.printStackTrace();
        }
        if (mDefaultHandler != null) {
            mDefaultHandler.uncaughtException(thread, ex);
        }
    }
}
