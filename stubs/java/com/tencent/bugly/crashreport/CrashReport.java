// Stand-in for com.tencent.bugly.crashreport.CrashReport: crash reporting that stays on the device
// (logcat only); nothing is recorded remotely or sent.
package com.tencent.bugly.crashreport;

import android.content.Context;
import android.util.Log;

public class CrashReport {

    private static final String TAG = "CrashReport";

    private CrashReport() {
    }

    public static void initCrashReport(Context context, String appId, boolean isDebug) {
        Log.i(TAG, "crash reports stay on the device");
    }

    public static void postCatchedException(Throwable thr) {
        Log.w(TAG, "caught exception (not sent)", thr);
    }
}
