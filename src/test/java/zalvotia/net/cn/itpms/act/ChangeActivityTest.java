/*
 * Exercises ChangeActivity's wheel swap and its manual ID edit against the real preferences, the
 * DBHelper singleton and the voice message helper. Each test seeds addresses under ADDRESS_* keys
 * and rows under keys 1 to 4, which the assertions pair with left front, left rear, right front
 * and right rear. It then taps wheels and reads back what moved. A swap is chosen by a double tap
 * on one wheel followed by a single tap on another, each burst closed by waiting out the tap
 * window.
 */
package zalvotia.net.cn.itpms.act;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.os.Looper;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.time.Duration;
import java.util.Collections;

import cn.net.zalvotia.tpmsservice.entity.TyreInfo;
import cn.net.zalvotia.tpmsservice.utils.Config.DevicePosition;
import cn.net.zalvotia.tpmsservice.utils.Config.DeviceState;
import zalvotia.net.cn.itpms.R;
import zalvotia.net.cn.itpms.provide.DBHelper;
import zalvotia.net.cn.itpms.provide.tpms;
import zalvotia.net.cn.itpms.utils.SPUtils;
import zalvotia.net.cn.itpms.utils.VoiceMsgUtils;

/** Swapping wheels in ChangeActivity. */
@RunWith(RobolectricTestRunner.class)
public class ChangeActivityTest {
    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Unset keys read as "0", the value a cleared wheel is saved with, so this cannot tell unset
     * from cleared; tests that need the difference read with "none" as the default.
     */
    private String sp(String key) {
        return (String) SPUtils.get(app, key, "0");
    }

    private DBHelper db() {
        return DBHelper.getInstance(app);
    }

    private void row(long id, String pressure) {
        // Only the key and pressure vary; the other fields are fixed, so rows are told apart by
        // pressure alone.
        db().addOrReplace(new tpms(id, pressure, "30", 0L, 0L, 0L, 0L, 0L, 0L, "°C", "Bar", 1L, 3.0));
    }

    /** Taps a wheel the given number of times, then lets the one-second double-tap window pass. */
    private static void tap(ChangeActivity a, int wheel, int times) {
        for (int i = 0; i < times; i++) {
            a.findViewById(wheel).performClick();
        }
        // 1100 ms is just past the one-second window, so the next call's taps start a new gesture.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100));
    }

    @Test
    public void doubleTapThenTapSwapsIdsRowsAndVoiceStates() {
        SPUtils.put(app, "ADDRESS_LEFT_FRONT", "A1B2C3");
        row(1L, "2.1");
        SPUtils.put(app, "ADDRESS_RIGHT_REAR", "D4E5F6");
        row(4L, "2.4");
        VoiceMsgUtils voice = VoiceMsgUtils.getVoiceMsgUtils(app);
        // Every position gets a stored state, and only left front is LEAK. After the swap, the
        // single message names right rear, which shows the voice states follow the swap.
        for (DevicePosition p : DevicePosition.values()) {
            voice.getVoiceMsg(p, new TyreInfo(2.9f, 230f, 3, 33,
                    p == DevicePosition.LEFT_FRONT ? DeviceState.LEAK : DeviceState.NORMAL, ""));
        }
        ChangeActivity a = Robolectric.buildActivity(ChangeActivity.class).setup().get();
        tap(a, R.id.ll_left_front, 2);
        tap(a, R.id.ll_right_rear, 1);
        assertEquals("D4E5F6", sp("ADDRESS_LEFT_FRONT"));
        assertEquals("A1B2C3", sp("ADDRESS_RIGHT_REAR"));
        // The label is redrawn from the swapped value, not only the stored preference.
        assertEquals("A1B2C3", ((TextView) a.findViewById(R.id.tv_address_right_rear)).getText().toString());
        assertEquals("2.4", db().loadTpms(1L).getPressure());
        assertEquals("2.1", db().loadTpms(4L).getPressure());
        assertEquals(Collections.singletonList("Right rear tyre air leak"), voice.getStateList());

        // The title's right button shows the help popup with the swap instructions.
        a.findViewById(R.id.btn_title_right).performClick();
        PopupWindow help = shadowOf(app).getLatestPopupWindow();
        assertTrue(help.isShowing());
        assertEquals(app.getString(R.string.help_change),
                ((TextView) help.getContentView().findViewById(R.id.tv_pop)).getText().toString());
    }

    @Test
    public void swapRules() {
        SPUtils.put(app, "ADDRESS_LEFT_REAR", "112233");
        row(2L, "2.2");
        db().deleteByKey(3L);
        ChangeActivity a = Robolectric.buildActivity(ChangeActivity.class).setup().get();
        // taps on two different wheels inside the window select nothing, so a later tap swaps nothing
        a.findViewById(R.id.ll_right_front).performClick();
        // The right front click above skipped tap(), so this left rear tap falls inside the same
        // window as that click.
        tap(a, R.id.ll_left_rear, 1);
        tap(a, R.id.ll_right_front, 1);
        assertEquals("2.2", db().loadTpms(2L).getPressure());
        // Reading with "none" as the default shows the key was never written.
        assertEquals("none", SPUtils.get(app, "ADDRESS_RIGHT_FRONT", "none"));
        // unbound right front (placeholder, no row) swapped with bound left rear: placeholder saves "0",
        // the row moves from key 2 to key 3 and key 2 is deleted
        tap(a, R.id.ll_right_front, 2);
        tap(a, R.id.ll_left_rear, 1);
        assertEquals("112233", sp("ADDRESS_RIGHT_FRONT"));
        assertEquals("0", sp("ADDRESS_LEFT_REAR"));
        assertEquals(app.getString(R.string.pls_bind_device),
                ((TextView) a.findViewById(R.id.tv_address_left_rear)).getText().toString());
        assertEquals("2.2", db().loadTpms(3L).getPressure());
        assertNull(db().loadTpms(2L));
    }

    @Test
    public void manualEditSavesValidIdAndRefusesBadId() {
        ChangeActivity a = Robolectric.buildActivity(ChangeActivity.class).setup().get();
        // Five characters, one of them a G: refused with an error dialog, and nothing is saved.
        edit(a, "12G45");
        assertEquals(app.getString(R.string.error_tire_id),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
        assertEquals("none", SPUtils.get(app, "ADDRESS_LEFT_FRONT", "none"));
        // Lower case is accepted and saved upper-cased.
        edit(a, "a1b2c3");
        assertEquals("A1B2C3", SPUtils.get(app, "ADDRESS_LEFT_FRONT", "none"));
    }

    private void edit(ChangeActivity a, String id) {
        // Tapping the left front address opens an input dialog; the positive button submits it,
        // and the idle lets any posted follow-up run.
        a.findViewById(R.id.tv_address_left_front).performClick();
        AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) d.findViewById(R.id.et_tire_id)).setText(id);
        d.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }
}
