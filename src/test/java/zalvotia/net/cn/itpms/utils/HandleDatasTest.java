/*
 * Exercises HandleDatas' unit conversions, its alarm judging of one tyre reading and its
 * upper-casing helper, under Robolectric so that a real Application context can be passed in. Each
 * reading goes through judge, which wraps it in a TyreInfo and asks getTyreState for a TyreState
 * with fixed limits. The tests then read alarm flags and display strings off that state. The
 * no-signal case calls getTyreState directly with a null reading.
 */
package zalvotia.net.cn.itpms.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import cn.net.zalvotia.tpmsservice.entity.TyreInfo;
import cn.net.zalvotia.tpmsservice.utils.Config.DeviceState;
import zalvotia.net.cn.itpms.entity.TyreState;

@RunWith(RobolectricTestRunner.class)
public class HandleDatasTest {

    /** A reading (pressure in its unit 1 bar / 2 psi / 3 kPa) judged with the default limits 2.0-3.0 bar, 65 °C. */
    private static TyreState judge(float pressure, int unit, int temp, float volt, DeviceState s, int tempUnit, int pUnit) {
        // Arguments follow the TyreInfo constructor order; the trailing "0" is passed unchanged in
        // every case.
        TyreInfo info = new TyreInfo(volt, pressure, unit, temp, s, "0");
        // Floor 2.0 bar, ceiling 3.0 bar, 65 °C; per the asserted unit strings, tempUnit 1 gives
        // °C and 2 gives °F, while pUnit 1 gives Bar, 2 Psi and 3 kPa.
        return HandleDatas.getTyreState(RuntimeEnvironment.getApplication(), info, 2.0f, 3.0f, 65f, false, tempUnit, pUnit);
    }

    @Test
    public void unitConversions() {
        assertEquals(2.5f, HandleDatas.kpa2bar(250f), 1e-6);
        // 36.25 psi / 2.5 bar = 14.5, the psi-per-bar factor these conversions share.
        assertEquals(2.5f, HandleDatas.psi2bar(36.25f), 1e-6);
        assertEquals(36.3f, HandleDatas.bar2psi(2.5f), 1e-6); // rounded to one decimal
        assertEquals(250, HandleDatas.bar2kpa(2.5f));
        assertEquals(210, HandleDatas.bar2kpa(2.1f)); // no float truncation to 209
        // 10 psi times 6.894757 kPa per psi gives 68.94757.
        assertEquals(68.94757f, HandleDatas.psi2Kpa(10f), 1e-4);
        // 25 * 9 / 5 + 32 = 77.
        assertEquals(77, HandleDatas.c2f(25f));
        // -40 is where both scales meet: -40 * 9 / 5 + 32 = -40.
        assertEquals(-40, HandleDatas.c2f(-40f));
        assertEquals(25f, HandleDatas.f2c(77f), 1e-5);
    }

    @Test
    public void lowAndHighPressureInEachUnit() {
        // 1.8 bar is under the 2.0 floor; shown in psi it is 1.8 * 14.5 = 26.1.
        TyreState s = judge(1.8f, 1, 25, 3f, DeviceState.NORMAL, 1, 2);
        assertTrue(s.isLowPressure() && !s.isHighPressure());
        assertEquals("26.1", s.getPressure());
        assertEquals("Psi", s.getPressureUnit());
        // 26.1 psi / 14.5 = 1.8 bar, still low, which is shown in kPa as 180.
        s = judge(26.1f, 2, 25, 3f, DeviceState.NORMAL, 1, 3);
        assertTrue(s.isLowPressure());
        assertEquals("180 kPa", s.getPressure() + " " + s.getPressureUnit());
        s = judge(180f, 3, 25, 3f, DeviceState.NORMAL, 1, 1);
        assertTrue(s.isLowPressure());
        assertEquals("1.8 Bar", s.getPressure() + " " + s.getPressureUnit());

        // 3.2 bar is over the 3.0 ceiling and is shown as 320 kPa.
        s = judge(3.2f, 1, 25, 3f, DeviceState.NORMAL, 1, 3);
        assertTrue(s.isHighPressure() && !s.isLowPressure());
        assertEquals("320", s.getPressure());
        // 46.4 psi / 14.5 = 3.2 bar, so the ceiling is also crossed when the input is in psi.
        assertTrue(judge(46.4f, 2, 25, 3f, DeviceState.NORMAL, 1, 1).isHighPressure());
        s = judge(320f, 3, 25, 3f, DeviceState.NORMAL, 1, 2);
        assertTrue(s.isHighPressure());
        assertEquals("46.4", s.getPressure());
        // in bar the limit is compared at one decimal, as shown; in other units exactly
        assertFalse(judge(1.96f, 1, 25, 3f, DeviceState.NORMAL, 1, 1).isLowPressure());
        // In bar 1.96 shows as 2.0, which is not below the 2.0 floor; in kPa the same reading is
        // 196, which is below 200.
        assertTrue(judge(1.96f, 1, 25, 3f, DeviceState.NORMAL, 1, 3).isLowPressure());
    }

    @Test
    public void temperatureLeakAndVoltageAlarms() {
        // 2.5 bar, 25 °C and 3 V are inside every limit, so no flag is set.
        TyreState ok = judge(2.5f, 1, 25, 3f, DeviceState.NORMAL, 1, 1);
        assertFalse(ok.isHighTemp() || ok.isLeak() || ok.isLowVoltage() || ok.isLowPressure() || ok.isHighPressure());
        assertEquals("25 °C", ok.getTemp() + " " + ok.getTempUnit());

        // 70 °C exceeds the 65 ceiling; shown in °F it is 70 * 9 / 5 + 32 = 158.
        TyreState hot = judge(2.5f, 1, 70, 3f, DeviceState.NORMAL, 2, 1);
        assertTrue(hot.isHighTemp());
        assertEquals("158 °F", hot.getTemp() + " " + hot.getTempUnit());
        assertTrue(judge(2.5f, 1, 25, 3f, DeviceState.LEAK, 1, 1).isLeak());

        // At 2.3 V the low-voltage flag is set even though the state is NORMAL; 3 V sets none.
        TyreState weak = judge(2.5f, 1, 25, 2.3f, DeviceState.NORMAL, 1, 1);
        assertTrue(weak.isLowVoltage());
        assertEquals(2.3, weak.getVoltage(), 1e-9);
        // The BATTERY_ERROR state alone sets low voltage, even at 3 V.
        assertTrue(judge(2.5f, 1, 25, 3f, DeviceState.BATTERY_ERROR, 1, 1).isLowVoltage());
        // 0 V counts as no voltage reading: there is no alarm, and getVoltage is null rather than
        // 0.
        TyreState noVolt = judge(2.5f, 1, 25, 0f, DeviceState.NORMAL, 1, 1);
        assertFalse(noVolt.isLowVoltage());
        assertNull(noVolt.getVoltage());
    }

    @Test
    public void temperature200OrNoReadingShowsDashes() {
        // A temperature of 200 blanks both the temperature text and the pressure text.
        TyreState s = judge(2.5f, 1, 200, 3f, DeviceState.NORMAL, 1, 1);
        assertEquals("--", s.getTemp());
        assertEquals("--", s.getPressure());

        // With a null reading every alarm is off and no-signal is set, yet the unit labels still
        // follow tempUnit 2 and pUnit 3.
        s = HandleDatas.getTyreState(RuntimeEnvironment.getApplication(), null, 2f, 3f, 65f, true, 2, 3);
        assertEquals("-- --", s.getTemp() + " " + s.getPressure());
        assertFalse(s.isLowPressure() || s.isHighPressure() || s.isHighTemp() || s.isLeak() || s.isLowVoltage());
        assertTrue(s.isNoSignal());
        assertEquals("°F kPa", s.getTempUnit() + " " + s.getPressureUnit());
    }

    @Test
    public void toUpperCaseHandlesMixedCaseDigitsAndNull() {
        assertEquals("DDEEFF", HandleDatas.toUpperCase("ddEeff"));
        assertEquals("A1B2", HandleDatas.toUpperCase("a1b2"));
        // Null yields an empty string, not null.
        assertEquals("", HandleDatas.toUpperCase(null));
    }
}
