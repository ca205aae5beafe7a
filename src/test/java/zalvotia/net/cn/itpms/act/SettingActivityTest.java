/*
 * Drives SettingActivity through its unit buttons, sliders, toggles, reset dialog and links, and
 * checks three things: what lands in the preferences file, what the screen shows and which
 * broadcast goes out. Stored limits are kept in bar and °C, while the shown text is converted to
 * the chosen unit, so each slider case pairs a displayed value with a saved one. Preferences are
 * read raw, so a missing key shows as null and the saved type stays visible.
 */
package zalvotia.net.cn.itpms.act;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.widget.SeekBar;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;

import zalvotia.net.cn.itpms.R;
import zalvotia.net.cn.itpms.utils.Configs;
import zalvotia.net.cn.itpms.utils.SPUtils;

@RunWith(RobolectricTestRunner.class)
public class SettingActivityTest {
    private final Application app = RuntimeEnvironment.getApplication();

    private String text(SettingActivity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** The stored value, as saved (null when not saved). */
    private Object sp(String key) {
        // Unlike SPUtils.get with a default, this returns null for a missing key and the stored
        // boxed type, so Integer 2 and Float 2.0 differ in assertEquals.
        return app.getSharedPreferences(SPUtils.FILE_NAME, 0).getAll().get(key);
    }

    private String lastBroadcast() {
        List<Intent> b = shadowOf(app).getBroadcastIntents();
        // Returns the action of the newest recorded broadcast, or null if none was sent since the
        // last clear.
        return b.isEmpty() ? null : b.get(b.size() - 1).getAction();
    }

    /** Each unit tap saves its code, redraws the limits in that unit and broadcasts the change. */
    @Test
    public void unitTapsSaveUnitRedrawAndBroadcast() {
        SettingActivity a = Robolectric.buildActivity(SettingActivity.class).setup().get();
        // Columns are the unit view, key, saved code, limit view and expected text. Rows run in
        // order on one screen, so each starts in the unit the previous row left. The texts are
        // default limits converted: 3.0 bar is about 43.5 psi, a 2.0 bar floor is 200 kPa, and 65
        // °C is 149 °F (65 * 9 / 5 + 32).
        Object[][] taps = {{R.id.tv_unit_psi, "PRESSURE_UNIT", 2, R.id.tv_front_pressure_ceiling, "43.5"},
                {R.id.tv_unit_kpa, "PRESSURE_UNIT", 3, R.id.tv_front_pressure_floor, "200"},
                {R.id.tv_unit_bar, "PRESSURE_UNIT", 1, R.id.tv_front_pressure_ceiling, "3.0"},
                {R.id.tv_unit_f, "TEMPERATURE_UNIT", 2, R.id.tv_temperature_ceiling, "149"},
                {R.id.tv_unit_c, "TEMPERATURE_UNIT", 1, R.id.tv_temperature_ceiling, "65"}};
        for (Object[] t : taps) {
            // Cleared so lastBroadcast sees only what this tap sent.
            shadowOf(app).clearBroadcastIntents();
            a.findViewById((int) t[0]).performClick();
            assertEquals(t[2], sp((String) t[1]));
            assertEquals(t[4], text(a, (int) t[3]));
            assertEquals(Configs.BROADCAST_DATA_CHANGE, lastBroadcast());
        }
    }

    /** Slider rule: progress maps onto each unit's range, is shown at once, and is saved (in bar / °C) only on release. */
    @Test
    public void slidersMapProgressPerUnitAndSaveOnRelease() {
        SettingActivity a = Robolectric.buildActivity(SettingActivity.class).setup().get();
        SeekBar ceiling = a.findViewById(R.id.sb_front_pressure_ceiling);
        SeekBar temp = a.findViewById(R.id.sb_temperature_ceiling);
        // unit tap, progress, shown text, saved key, saved value
        Object[][] moves = {{R.id.tv_unit_bar, ceiling, 5000, R.id.tv_front_pressure_ceiling, "4.6", "PRESSURE_CEILING", 4.6f},
                {R.id.tv_unit_psi, ceiling, 10000, R.id.tv_front_pressure_ceiling, "92.8", "PRESSURE_CEILING", 6.4f},
                {R.id.tv_unit_kpa, ceiling, 2500, R.id.tv_front_pressure_ceiling, "370", "PRESSURE_CEILING", 3.7f},
                {R.id.tv_unit_c, temp, 5000, R.id.tv_temperature_ceiling, "70", "TEMPERATURE_CEILING", 70f},
                {R.id.tv_unit_f, temp, 10000, R.id.tv_temperature_ceiling, "176", "TEMPERATURE_CEILING", 80f}};
        for (Object[] m : moves) {
            a.findViewById((int) m[0]).performClick();
            // Removed after the unit tap, so the null check below shows that dragging alone saved
            // nothing.
            SPUtils.remove(app, (String) m[5]);
            SeekBar bar = (SeekBar) m[1];
            bar.setProgress((int) m[2]);
            assertEquals(m[4], text(a, (int) m[3]));
            assertNull(sp((String) m[5]));
            shadowOf(app).clearBroadcastIntents();
            // setProgress simulates no release, so the release callback is called directly.
            a.onStopTrackingTouch(bar);
            // A tolerance of 0.01 absorbs float rounding in the stored value.
            assertEquals((float) m[6], (float) sp((String) m[5]), 0.01f);
            assertEquals(Configs.BROADCAST_DATA_CHANGE, lastBroadcast());
        }
    }

    /** Voice toggle saves VOICE_ALARM and tells the voice output; auto-start toggle saves START_UP. */
    @Test
    public void voiceAndAutoStartTogglesSave() {
        SettingActivity a = Robolectric.buildActivity(SettingActivity.class).setup().get();
        // From the default, the first tap turns the alarm off with "stopVoice", and the second
        // turns it back on with "openVoice".
        a.findViewById(R.id.ib_voice_alarm).performClick();
        assertEquals(false, sp("VOICE_ALARM"));
        assertEquals("stopVoice", lastBroadcast());
        a.findViewById(R.id.ib_voice_alarm).performClick();
        assertEquals(true, sp("VOICE_ALARM"));
        assertEquals("openVoice", lastBroadcast());
        // Auto-start toggles the same way, off on the first tap and back on on the second.
        a.findViewById(R.id.ib_begin).performClick();
        assertEquals(false, sp("START_UP"));
        a.findViewById(R.id.ib_begin).performClick();
        assertEquals(true, sp("START_UP"));
    }

    /** Reset rule: confirming the reset dialog writes every default back and redraws the screen. */
    @Test
    public void resetDialogRestoresDefaults() {
        Object[][] custom = {{"PRESSURE_UNIT", 2}, {"TEMPERATURE_UNIT", 2}, {"PRESSURE_CEILING", 5f}, {"PRESSURE_FLOOR", 1.5f},
                {"REAR_PRESSURE_CEILING", 6f}, {"REAR_PRESSURE_FLOOR", 2.4f}, {"TEMPERATURE_CEILING", 75f},
                {"VOICE_ALARM", false}, {"START_UP", false}};
        for (Object[] c : custom) {
            SPUtils.put(app, (String) c[0], c[1]);
        }
        SettingActivity a = Robolectric.buildActivity(SettingActivity.class).setup().get();
        // With PRESSURE_UNIT 2 (psi), the 5 bar ceiling shows as 72.5 (5 * 14.5), which shows the
        // custom values were loaded.
        assertEquals("72.5", text(a, R.id.tv_front_pressure_ceiling));
        // This view opens the reset confirmation dialog.
        a.findViewById(R.id.tv_ghost).performClick();
        TextView title = ShadowDialog.getLatestDialog().findViewById(R.id.tv_dialog_title);
        assertEquals(a.getString(R.string.prompt_message), title.getText().toString());
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_dialog_query).performClick();
        // Defaults follow the order of custom: both units back to code 1, limits to 3, 2, 3 and 2
        // bar and 65 °C, and both toggles on.
        Object[] defaults = {1, 1, 3f, 2f, 3f, 2f, 65f, true, true};
        for (int i = 0; i < custom.length; i++) {
            // The key is passed as the message, so a failure names the setting that was not reset.
            assertEquals((String) custom[i][0], defaults[i], sp((String) custom[i][0]));
        }
        // The redraw uses bar and °C again, since the units were reset too.
        assertEquals("3.0", text(a, R.id.tv_front_pressure_ceiling));
        assertEquals("2.0", text(a, R.id.tv_rear_pressure_floor));
        assertEquals("65", text(a, R.id.tv_temperature_ceiling));
        assertEquals(Configs.BROADCAST_DATA_CHANGE, lastBroadcast());
    }

    /** The version text and both policy links opening WebViewActivity. */
    @Test
    public void versionTextAndPolicyLinks() {
        SettingActivity a = Robolectric.buildActivity(SettingActivity.class).setup().get();
        assertEquals("V 1.24.3", text(a, R.id.tv_version));
        int[] links = {R.id.tv_service_agreement, R.id.tv_privacy_policy};
        String[] pages = {"service_agreement.html", "privacypolicy.html"};
        for (int i = 0; i < 2; i++) {
            a.findViewById(links[i]).performClick();
            Intent in = shadowOf(a).getNextStartedActivity();
            assertEquals(WebViewActivity.class.getName(), in.getComponent().getClassName());
            // Only the page's file name is checked, not the rest of the url extra.
            assertTrue(in.getStringExtra("url").endsWith(pages[i]));
        }
    }
}
