/*
 * Wraps android.util.Log behind one static switch: every method logs only while isDebug is true,
 * and it starts false, so nothing is written until some caller sets it. Overloads differ only in
 * tag: the fixed "ipretty" tag, the caller's class name, or a tag the caller passes.
 */
package zalvotia.net.cn.itpms.utils;

import android.util.Log;

public class L {
    /**
     * Public and mutable, so a single assignment turns logging on or off for every caller at
     * runtime.
     */
    public static boolean isDebug = false;
    private static final String TAG = "ipretty";

    public static void i(String msg) {
        if (isDebug)
            Log.i(TAG, msg);
    }

    /**
     * Behaves exactly like i(tag, msg) under another name.
     */
    public static void iAndTag(String tag, String msg) {
        if (isDebug)
            Log.i(tag, msg);
    }

    public static void d(String msg) {
        if (isDebug)
            Log.d(TAG, msg);
    }

    public static void e(String msg) {
        if (isDebug)
            Log.e(TAG, msg);
    }

    public static void v(String msg) {
        if (isDebug)
            Log.v(TAG, msg);
    }

    public static void i(Class<?> cls, String msg) {
        if (isDebug)
            Log.i(cls.getName(), msg);
    }

    public static void d(Class<?> cls, String msg) {
        if (isDebug)
            Log.d(cls.getName(), msg);
    }

    public static void e(Class<?> cls, String msg) {
        if (isDebug)
            Log.e(cls.getName(), msg);
    }

    public static void v(Class<?> cls, String msg) {
        if (isDebug)
            Log.v(cls.getName(), msg);
    }

    public static void i(String tag, String msg) {
        if (isDebug)
            Log.i(tag, msg);
    }

    public static void d(String tag, String msg) {
        if (isDebug)
            Log.d(tag, msg);
    }

    public static void e(String tag, String msg) {
        if (isDebug)
            Log.e(tag, msg);
    }

    public static void v(String tag, String msg) {
        if (isDebug)
            Log.v(tag, msg);
    }
}
