/*
 * Drives the boot receiver through the application's broadcast path on Robolectric's paused main
 * looper, checking the delay it schedules and what has started once that delay has passed. The
 * first test sends a boot broadcast and an ACC-on broadcast in turn. The second turns the START_UP
 * preference off first and expects no pending task at all.
 */
package zalvotia.net.cn.itpms.act;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

import zalvotia.net.cn.itpms.utils.SPUtils;

@RunWith(RobolectricTestRunner.class)
public class BootBroadcastReceiverTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void bootAndAccOnWaitFiveSecondsAndStartNothingFromO() {
        for (String action : new String[]{Intent.ACTION_BOOT_COMPLETED, "android.intent.action.ACC_ON_KEYEVENT"}) {
            // Read before sending, so the expected due time is exactly 5000 ms later; idle() runs
            // the receiver without moving the clock. On the second pass the clock already stands 5
            // s on, so the base is read again.
            long now = SystemClock.uptimeMillis();
            app.sendBroadcast(new Intent(action));
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals(now + 5000, shadowOf(Looper.getMainLooper()).getNextScheduledTaskTime().toMillis());
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
            assertNull(shadowOf(app).getNextStartedService());
        }
    }

    @Test
    public void startUpOffSchedulesNothing() {
        SPUtils.put(app, "START_UP", false);
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        shadowOf(Looper.getMainLooper()).idle();
        // Robolectric reports Duration.ZERO when the looper holds no pending task, so this shows
        // the receiver posted nothing.
        assertEquals(Duration.ZERO, shadowOf(Looper.getMainLooper()).getNextScheduledTaskTime());
    }
}
