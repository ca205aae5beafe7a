/*
 * Wraps android.util.Log so that messages are written only while isDebug is true. The one-argument
 * forms use the fixed tag "tpmsservice".
 */
package cn.net.zalvotia.tpmsservice.utils;

import android.util.Log;

public class L {
    /**
     * This flag is public and mutable, so any caller can switch logging on at runtime. It is false
     * by default.
     */
    public static boolean isDebug = false;
    private static final String TAG = "tpmsservice";

    public static void i(String msg) {
        if (isDebug)
            Log.i(TAG, msg);
    }

    public static void i(String tag, String msg) {
        if (isDebug)
            Log.i(tag, msg);
    }

    public static void e(String msg) {
        if (isDebug)
            Log.e(TAG, msg);
    }

    public static void e(String tag, String msg) {
        if (isDebug)
            Log.e(tag, msg);
    }
}
