/*
 * Shows toasts through one shared Toast: the first call creates it from the application context,
 * and later calls change its text and duration and show it again. A new message therefore replaces
 * the one on screen instead of queuing behind it. The int overloads take string resource ids. The
 * class holds static methods only and cannot be instantiated.
 */
package zalvotia.net.cn.itpms.utils;

import android.annotation.SuppressLint;
import android.content.Context;
import android.widget.Toast;

/**
 * Lint is silenced because the result of makeText is kept and shown a line later rather than shown
 * in the same expression.
 */
@SuppressLint("ShowToast")
public class T {
    /**
     * Shared by every method; created lazily on first use and never released.
     */
    private static Toast mToast;

    private T() {
        // Throwing also blocks creation through reflection.
        throw new UnsupportedOperationException("cannot be instantiated");
    }

    public static void showShort(Context context, CharSequence message) {
        if (mToast == null) {
            // The application context keeps the long-lived static toast from holding an activity.
            mToast = Toast.makeText(context.getApplicationContext(), message, Toast.LENGTH_SHORT);
        } else {
            mToast.setText(message);
            mToast.setDuration(Toast.LENGTH_SHORT);
        }
        mToast.show();
    }

    public static void showShort(Context context, int message) {
        if (mToast == null) {
            mToast = Toast.makeText(context.getApplicationContext(), message, Toast.LENGTH_SHORT);
        } else {
            mToast.setText(message);
            mToast.setDuration(Toast.LENGTH_SHORT);
        }
        mToast.show();
    }

    public static void showLong(Context context, CharSequence message) {
        if (mToast == null) {
            mToast = Toast.makeText(context.getApplicationContext(), message, Toast.LENGTH_LONG);
        } else {
            mToast.setText(message);
            mToast.setDuration(Toast.LENGTH_LONG);
        }
        mToast.show();
    }

    public static void showLong(Context context, int message) {
        if (mToast == null) {
            mToast = Toast.makeText(context.getApplicationContext(), message, Toast.LENGTH_LONG);
        } else {
            mToast.setText(message);
            mToast.setDuration(Toast.LENGTH_LONG);
        }
        mToast.show();
    }

    /**
     * duration goes straight to the toast, normally Toast.LENGTH_SHORT or Toast.LENGTH_LONG.
     */
    public static void show(Context context, CharSequence message, int duration) {
        if (mToast == null) {
            mToast = Toast.makeText(context.getApplicationContext(), message, duration);
        } else {
            mToast.setText(message);
            mToast.setDuration(duration);
        }
        mToast.show();
    }

    public static void show(Context context, int message, int duration) {
        if (mToast == null) {
            mToast = Toast.makeText(context.getApplicationContext(), message, duration);
        } else {
            mToast.setText(message);
            mToast.setDuration(duration);
        }
        mToast.show();
    }
}
