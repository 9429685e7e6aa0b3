/*
 * Installs one shared instance as the process-wide default uncaught-exception handler. When a
 * thread dies, it writes a UTF-8 report with the time, version name, device, SDK level, thread
 * name and stack trace into a crash folder. That folder is under the app's external files
 * directory, or under internal files when external storage is unavailable. The same exception is
 * then passed on to whichever handler was the default before init. init must run before a crash
 * for anything to be saved, because until then context is null and saveCrashLog returns at once.
 */
package com.obvalia.base.Utils.tool;

import android.content.Context;
import android.os.Build;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.Locale;

/**
 * 未捕获异常处理：把崩溃信息（时间、版本、设备、堆栈）写到应用目录下的 crash 文件夹，
 * 再交给原来的处理者（系统或其他 SDK）照常处理
 */
public class CrashHandlerUtil implements Thread.UncaughtExceptionHandler {

    private static final String TAG = "CrashHandlerUtil";

    /**
     * 最多保留的崩溃日志个数
     */
    private static final int MAX_LOG_FILES = 20;

    /**
     * Volatile is needed for the double-checked locking in getInstance, so that another thread
     * that reads a non-null reference also sees a fully constructed object.
     */
    private static volatile CrashHandlerUtil instance;

    private Context context;
    /**
     * Holds the handler that was the default when init ran. It is null when there was none, and
     * then uncaughtException prints the trace itself.
     */
    private Thread.UncaughtExceptionHandler defaultHandler;

    private CrashHandlerUtil() {
    }

    /**
     * The unsynchronized first check skips locking once the instance exists. The second check
     * inside the lock stops two racing threads from each creating an instance.
     */
    public static CrashHandlerUtil getInstance() {
        if (instance == null) {
            synchronized (CrashHandlerUtil.class) {
                if (instance == null) {
                    instance = new CrashHandlerUtil();
                }
            }
        }
        return instance;
    }

    /**
     * 设为默认的未捕获异常处理者；多次调用只设一次
     */
    public synchronized void init(Context context) {
        // Keeps the application context so that this long-lived singleton does not hold on to an
        // Activity. It falls back to the given context only when getApplicationContext returns
        // null.
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        Thread.UncaughtExceptionHandler current = Thread.getDefaultUncaughtExceptionHandler();
        // Without this check, a second init would store this instance as defaultHandler and then
        // forward each crash to itself without end.
        if (current == this) {
            return;
        }
        defaultHandler = current;
        Thread.setDefaultUncaughtExceptionHandler(this);
    }

    @Override
    public void uncaughtException(Thread thread, Throwable throwable) {
        // Catches every Throwable so that a failure while writing the log never stops the
        // exception from reaching the previous handler below.
        try {
            saveCrashLog(thread, throwable);
        } catch (Throwable e) {
            Log.e(TAG, "saveCrashLog: " + e.getMessage());
        }
        if (defaultHandler != null) {
            defaultHandler.uncaughtException(thread, throwable);
        } else {
            // 没有原处理者时照 Java 的默认做法打印堆栈（不能交给线程组：它会再找回本处理者）
            System.err.print("Exception in thread \"" + thread.getName() + "\" ");
            throwable.printStackTrace(System.err);
        }
    }

    private void saveCrashLog(Thread thread, Throwable throwable) throws IOException {
        if (context == null) {
            return;
        }
        // getExternalFilesDir returns null when external storage is not available, so the code
        // switches to the internal files directory.
        File dir = context.getExternalFilesDir("crash");
        if (dir == null) {
            dir = new File(context.getFilesDir(), "crash");
        }
        // If the folder is missing and cannot be created, the crash goes unlogged but is still
        // forwarded by the caller.
        if (!dir.isDirectory() && !dir.mkdirs()) {
            return;
        }
        // Pruning runs before the write, so the new file is never one of the files deleted.
        removeOldLogs(dir);
        // The name has second precision, so two crashes in the same second map to one file name,
        // and FileOutputStream truncates the earlier file. The fixed locale keeps the name
        // independent of the device locale.
        String time = new SimpleDateFormat("yyyy-MM-dd_HH-mm-ss", Locale.CHINA).format(new Date());
        File file = new File(dir, "crash_" + time + ".log");
        // try-with-resources closes the PrintWriter first, which flushes the report to disk before
        // control passes to a handler that may end the process.
        try (Writer writer = new OutputStreamWriter(new FileOutputStream(file), StandardCharsets.UTF_8);
             PrintWriter printWriter = new PrintWriter(writer)) {
            printWriter.println("time=" + time);
            printWriter.println("version=" + AppInfoUtil.getVersionName(context));
            printWriter.println("device=" + Build.MANUFACTURER + " " + Build.MODEL);
            printWriter.println("sdk=" + Build.VERSION.SDK_INT);
            printWriter.println("thread=" + thread.getName());
            printWriter.println();
            throwable.printStackTrace(printWriter);
        }
        Log.e(TAG, "crash log saved: " + file.getAbsolutePath(), throwable);
    }

    private void removeOldLogs(File dir) {
        File[] files = dir.listFiles();
        // With fewer than MAX_LOG_FILES files, nothing is removed.
        if (files == null || files.length < MAX_LOG_FILES) {
            return;
        }
        // Sorts by modification time, oldest first, so the loop deletes from the old end.
        Arrays.sort(files, (a, b) -> Long.compare(a.lastModified(), b.lastModified()));
        // Deletes length − 20 + 1 files, leaving 19 so that the new log makes 20. For example, 20
        // files delete index 0 only, and 25 files delete indexes 0 to 5. The result of delete is
        // ignored.
        for (int i = 0; i <= files.length - MAX_LOG_FILES; i++) {
            files[i].delete();
        }
    }
}
