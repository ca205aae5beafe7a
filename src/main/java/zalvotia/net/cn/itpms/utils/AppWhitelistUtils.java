/*
 * Reports whether the device maker equals the name each method checks, comparing
 * Build.MANUFACTURER without regard to letter case.
 */
package zalvotia.net.cn.itpms.utils;

import android.os.Build;

/**
 * Phone maker checks, from Build.MANUFACTURER.
 */
public class AppWhitelistUtils {

    public static boolean isXiaomi() {
        return "xiaomi".equalsIgnoreCase(Build.MANUFACTURER);
    }

    public static boolean isHuawei() {
        return "huawei".equalsIgnoreCase(Build.MANUFACTURER);
    }
}
