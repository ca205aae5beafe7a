/*
 * Sends broadcasts limited to this app's own package; a null context makes the call do nothing.
 */
package zalvotia.net.cn.itpms.utils;

import android.content.Context;
import android.content.Intent;

public class BroadCastUtils {

    /**
     * 发送静态广播
     */
    public static void sendBroadcast(Intent intent, Context context){
        if (null ==context ) return;
        intent.setPackage(context.getApplicationContext().getPackageName());
        context.sendBroadcast(intent);
    }
}
