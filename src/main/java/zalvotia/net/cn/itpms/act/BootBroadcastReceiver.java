/*
 * Starts MainService five seconds after a boot-completed or ACC-on broadcast, but only when the
 * service is not already running and the START_UP preference, which defaults to true, allows it.
 */
package zalvotia.net.cn.itpms.act;

import zalvotia.net.cn.itpms.service.MainService;
import zalvotia.net.cn.itpms.utils.AppUtils;
import zalvotia.net.cn.itpms.utils.SPUtils;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Handler;

public class BootBroadcastReceiver extends BroadcastReceiver {
    private static final String ACC_ON_KEYEVENT = "android.intent.action.ACC_ON_KEYEVENT";

    @Override
    public void onReceive(final Context context, Intent intent) {
        // Checked when the broadcast arrives, not when the delayed start runs.
        boolean serviceRunning = AppUtils.isServiceRunning(context, "zalvotia.net.cn.itpms.service.MainService");
        String action = intent.getAction();
        if (!serviceRunning && ((action.equals(Intent.ACTION_BOOT_COMPLETED) || action.equals(ACC_ON_KEYEVENT)
                || action.equals("zalvotia.net.cn.itpms.ACC_ON"))) && (boolean) SPUtils.get(context, "START_UP", true)) {
            // The no-argument Handler posts to the looper of the thread running onReceive.
            new Handler().postDelayed(new Runnable() {
                public void run() {
                    // The service is started only below Android O; on O and later the delayed task
                    // does nothing.
                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
                        Intent serviceIntent = new Intent(context, MainService.class);
                        serviceIntent.setAction("FLAG_OPEN_PHONE");
                        context.startService(serviceIntent);
                    }
                }
            }, 5000L);//延时5秒来开启
        }
    }
}
