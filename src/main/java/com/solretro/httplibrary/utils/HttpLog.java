/*
 * Logcat wrapper that stays silent until init enables it, then prefixes each message with a
 * timestamp and the class, method, file and line of the code that called it. Every public level
 * method checks the shared isLog flag and forwards to logContent, which walks the current stack
 * past HttpLog's own frames to find that caller. The one-argument overloads use the static TAG,
 * which init can replace. The flag and tag are plain static fields shared by all callers.
 */
package com.solretro.httplibrary.utils;

import android.util.Log;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * log日志
 */
public class HttpLog {
    private static boolean isLog = false;//是否输出log日志
    private static String TAG = "Tag_Http";

    /**
     * 初始化是否打印Log
     *
     * @param log 是否打印
     */
    public static void init(boolean log) {
        isLog = log;
    }

    /**
     * 设置是否显示log,以及tag
     *
     * @param log 是否打印
     * @param tag TAG
     */
    public static void init(boolean log, String tag) {
        isLog = log;
        TAG = tag;
    }

    // Custom Tag
    // -------------------------------------------------------------
    // typeLog: 0 info, 1 error, 2 debug, 3 warn, 4 verbose
    public static void v(String tag, String content) {
        // Type 4 has no case in logContent and falls to its default branch, so verbose messages
        // are logged bare, without the caller header.
        if (isLog)
            logContent(tag, content, 4);
    }

    public static void v(String content) {
        v(TAG, content);
    }


    public static void e(String tag, String content) {
        if (isLog)
            logContent(tag, content, 1);
    }

    public static void e(String content) {
        e(TAG, content);
    }

    public static void w(String tag, String content) {
        if (isLog)
            logContent(tag, content, 3);
    }

    public static void w(String content) {
        w(TAG, content);
    }

    public static void i(String tag, String content) {
        if (isLog)
            logContent(tag, content, 0);
    }

    public static void i(String content) {
        i(TAG, content);
    }

    public static void d(String tag, String content) {
        if (isLog)
            logContent(tag, content, 2);
    }

    public static void d(String content) {
        d(TAG, content);
    }

    // Private method
    // --------------------------------------------------------
    private static void logContent(String tag, String msg, int typeLog) {
        // If indices 2 to 4 are HttpLog frames and index 5 is the caller, getStackOffset returns 4
        // and the loop reads index 5.
        StackTraceElement[] stackTrace = Thread.currentThread().getStackTrace();
        int stackOffset = getStackOffset(stackTrace);
        // Starting at 1 means the loop logs at most one frame, the one right after stackOffset.
        int splitCount = 1;
        int stackLength = stackTrace.length;
        if (stackOffset + 1 > stackLength) {
            splitCount = stackLength - stackOffset - 1;
        }

        while (splitCount > 0) {
            int currentIndex = stackOffset + splitCount;
            // Skips the pass instead of indexing past the end of the array when the offset points
            // at the last frame.
            if (currentIndex >= stackLength) {
                splitCount--;
                continue;
            }
            // Build log input string
            StackTraceElement caller = stackTrace[currentIndex];

            switch (typeLog) {
                case 0:
                    Log.i(tag, getLogContent(msg, caller));
                    break;
                case 2:
                    Log.d(tag, getLogContent(msg, caller));
                    break;
                case 3:
                    Log.w(tag, getLogContent(msg, caller));
                    break;
                case 1:
                    Log.e(tag, getLogContent(msg, caller));
                    break;
                default:
                    Log.v(tag, msg);
                    break;
            }
            splitCount--;
        }
    }

    private static String getLogContent(String content, StackTraceElement caller) {
        StringBuilder log = new StringBuilder();
        log.append("\n-------------------------------------------------------");
        // A new formatter is built on each call; the timestamp is local time to the second.
        SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
        String timestamp = df.format(new Date());
        log.append("\n|").append(timestamp);
        // Produces text like "MainActivity.onCreate  (MainActivity.java:42)"; a frame without
        // debug info can give a null file name or a negative line.
        log.append("\n|").append(getSimpleClassName(caller.getClassName())).append(".").append(caller.getMethodName()).append("  (").append(caller.getFileName()).append(":").append(caller.getLineNumber()).append(")");
        log.append("\n||==>").append(content);
        log.append("\n-------------------------------------------------------\n");
        return log.toString();
    }

    private static int getStackOffset(StackTraceElement[] trace) {
        // The search starts at index 2, skipping the first two frames, and returns the index just
        // before the first non-HttpLog class. If every frame is HttpLog, it returns -1 and
        // logContent reads frame 0.
        int stackOffset = -1;
        for (int i = 2; i < trace.length; i++) {
            StackTraceElement e = trace[i];
            String name = e.getClassName();
            if (!name.equals(HttpLog.class.getName())) {
                stackOffset = i - 1;
                break;
            }
        }
        return stackOffset;
    }

    private static String getSimpleClassName(String name) {
        // A name with no dot gives -1, so substring(0) returns it whole; a nested class keeps its
        // suffix, as "a.b.Outer$Inner" becomes "Outer$Inner".
        int lastIndex = name.lastIndexOf(".");
        return name.substring(lastIndex + 1);
    }
}
