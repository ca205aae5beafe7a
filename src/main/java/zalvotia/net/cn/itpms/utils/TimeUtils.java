/*
 * Formats a millisecond timestamp as month and day joined by a chosen separator, e.g. "-" gives
 * "03-05".
 */
package zalvotia.net.cn.itpms.utils;

import java.text.SimpleDateFormat;
import java.util.Locale;

public class TimeUtils {
    public static String getTimeDay(long timeMillis, String timeCharacter) {
        SimpleDateFormat df = new SimpleDateFormat("MM" + timeCharacter + "dd", Locale.US);
        return df.format(timeMillis);
    }
}
