/*
 * Counts down five seconds in one-second ticks, logging the remaining milliseconds on each tick,
 * then tells a TimeOverListener that time is over. Nothing runs until start() is called on it.
 */
package zalvotia.net.cn.itpms.utils;

import android.os.CountDownTimer;
import android.util.Log;

public class LeakCountTimer extends CountDownTimer {

    private static final long MILLIS_IN_FUTURE = 5 * 1000;
    private static final String TAG = "LeakCountTimer";
    private static final long COUNT_DOWN_INTERVAL = 1000;
    private TimeOverListener listener;

    public LeakCountTimer(long millisInFuture, long countDownInterval) {
        super(millisInFuture, countDownInterval);
    }

    public LeakCountTimer(TimeOverListener listener) {
        this(MILLIS_IN_FUTURE, COUNT_DOWN_INTERVAL);
        this.listener = listener;
    }

    @Override
    public void onTick(long millisUntilFinished) {
        Log.e(TAG, "millisUntilFinished = " + millisUntilFinished);
    }

    @Override
    public void onFinish() {
        // The two-argument constructor leaves listener null, so such a timer finishes silently.
        if (null != listener)
            listener.onTimeOver();
    }

    public interface TimeOverListener {
        void onTimeOver();
    }
}
