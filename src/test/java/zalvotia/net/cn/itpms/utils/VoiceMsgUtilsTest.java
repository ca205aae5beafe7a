package zalvotia.net.cn.itpms.utils;

import static cn.net.zalvotia.tpmsservice.utils.Config.DevicePosition.LEFT_FRONT;
import static cn.net.zalvotia.tpmsservice.utils.Config.DevicePosition.RIGHT_REAR;
import static org.junit.Assert.*;

import android.app.Application;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.util.Collections;

import cn.net.zalvotia.tpmsservice.entity.TyreInfo;
import cn.net.zalvotia.tpmsservice.utils.Config.DeviceState;
import zalvotia.net.cn.itpms.R;

@RunWith(RobolectricTestRunner.class)
public class VoiceMsgUtilsTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private VoiceMsgUtils voice;

    @Before
    public void setUp() throws Exception {
        // A singleton: drop the one an earlier test made for its own app.
        Field instance = VoiceMsgUtils.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
        SPUtils.put(app, "PRESSURE_FLOOR", 2.2f);
        SPUtils.put(app, "PRESSURE_CEILING", 2.8f);
        SPUtils.put(app, "TEMPERATURE_CEILING", 60f);
        voice = VoiceMsgUtils.getVoiceMsgUtils(app);
    }

    /** A reading in bar and °C. */
    private static TyreInfo info(float bar, int temp, DeviceState state) {
        return new TyreInfo(3.0f, bar, 1, temp, state, "0");
    }

    @Test
    public void alarmTextFollowsTheSavedLimits() {
        String[] lf = app.getResources().getStringArray(R.array.Left_Front_Info);
        assertEquals(lf[1], voice.getVoiceMsg(LEFT_FRONT, info(2.1f, 30, DeviceState.NORMAL)));
        assertEquals(lf[0], voice.getVoiceMsg(LEFT_FRONT, info(2.9f, 30, DeviceState.NORMAL)));
        assertEquals(lf[2], voice.getVoiceMsg(LEFT_FRONT, info(2.5f, 62, DeviceState.NORMAL)));
        assertEquals(lf[3], voice.getVoiceMsg(LEFT_FRONT, info(2.5f, 30, DeviceState.LEAK)));
        assertEquals(lf[10], voice.getVoiceMsg(LEFT_FRONT, info(2.1f, 62, DeviceState.LEAK)));
        assertEquals(Collections.singletonList(lf[10]), voice.getStateList());
        assertNull(voice.getVoiceMsg(LEFT_FRONT, info(2.5f, 30, DeviceState.NORMAL)));
        assertTrue(voice.getStateList().isEmpty());
    }

    @Test
    public void swapMovesTheAlarmToTheOtherWheel() {
        voice.getVoiceMsg(LEFT_FRONT, info(2.1f, 30, DeviceState.NORMAL));
        assertNull(voice.getVoiceMsg(RIGHT_REAR, info(2.5f, 30, DeviceState.NORMAL)));
        voice.switchState(LEFT_FRONT, RIGHT_REAR);
        String[] rr = app.getResources().getStringArray(R.array.Right_Rear_Info);
        assertEquals(Collections.singletonList(rr[1]), voice.getStateList());
        assertFalse(voice.positionIsError(LEFT_FRONT));
    }
}
