package zalvotia.net.cn.itpms.provide;

import android.net.Uri;

/**
 * URI on which changes of the tpms table are announced. DBHelper notifies it; MainService
 * notifies the same URI.
 */
public class TpmsProvider {

    public static final Uri CONTENT_URI = Uri.parse("content://zalvotia.net.cn.itpms/tpms");
}
