package cn.net.zalvotia.tpmsservice.utils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class ParseData {

    /**
     * Whether the text is a sensor id: 6 hex characters (the tail of a sensor address, any case)
     * or the 5 decimal digits of a marker sensor's 16-bit id (00000..65535, see TpmsOtherConfig).
     */
    public static boolean isDeviceId(String id) {
        if (id == null) {
            return false;
        }
        if (id.length() == 6) {
            return id.matches("[0-9a-fA-F]{6}");
        }
        return id.length() == 5 && id.matches("[0-9]{5}") && Integer.parseInt(id) <= 0xFFFF;
    }

    /**
     * Bytes as upper-case hex pairs separated by spaces, e.g. "0A FF 12".
     */
    public static String arr2Str(byte[] bytes) {
        if (bytes == null) {
            return "";
        }
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < bytes.length; i++) {
            if (i > 0) {
                sb.append(' ');
            }
            sb.append(binaryToHex(bytes[i]));
        }
        return sb.toString();
    }

    /**
     * One byte as two upper-case hex characters.
     */
    public static String binaryToHex(byte b) {
        return String.format(Locale.US, "%02X", b & 0xFF);
    }

    /**
     * The current local time, "yyyy-MM-dd HH:mm:ss".
     */
    public static String getTime() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date());
    }
}
