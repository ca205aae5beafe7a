/*
 * Checks the alarm text VoiceMsgUtils picks for a wheel from a reading and the limits saved
 * through SPUtils. It also checks the list of current alarms it keeps, how that alarm moves when
 * two wheels swap, and the order in which VoiceMsgUtilsNew plays its clips. setUp clears the
 * singleton and saves a floor of 2.2 bar, a ceiling of 2.8 bar and 60 °C before getting a fresh
 * instance.
 */
package zalvotia.net.cn.itpms.utils;

import static cn.net.zalvotia.tpmsservice.utils.Config.DevicePosition.LEFT_FRONT;
import static cn.net.zalvotia.tpmsservice.utils.Config.DevicePosition.RIGHT_REAR;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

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
        // 3.0 V, pressure unit 1 (bar); the "0" is passed unchanged.
        return new TyreInfo(3.0f, bar, 1, temp, state, "0");
    }

    @Test
    public void alarmTextFollowsTheSavedLimits() {
        String[] lf = app.getResources().getStringArray(R.array.Left_Front_Info);
        // 2.1 is below the saved 2.2 floor, so the text is entry 1; 2.9 above 2.8 gives entry 0.
        assertEquals(lf[1], voice.getVoiceMsg(LEFT_FRONT, info(2.1f, 30, DeviceState.NORMAL)));
        assertEquals(lf[0], voice.getVoiceMsg(LEFT_FRONT, info(2.9f, 30, DeviceState.NORMAL)));
        // 62 °C over 60 gives entry 2, a leak gives entry 3, and low pressure, heat and leak
        // together give entry 10.
        assertEquals(lf[2], voice.getVoiceMsg(LEFT_FRONT, info(2.5f, 62, DeviceState.NORMAL)));
        assertEquals(lf[3], voice.getVoiceMsg(LEFT_FRONT, info(2.5f, 30, DeviceState.LEAK)));
        assertEquals(lf[10], voice.getVoiceMsg(LEFT_FRONT, info(2.1f, 62, DeviceState.LEAK)));
        // The list holds one entry for the wheel, its latest text, not one per call.
        assertEquals(Collections.singletonList(lf[10]), voice.getStateList());
        // A reading within all limits returns null and clears the wheel's entry.
        assertNull(voice.getVoiceMsg(LEFT_FRONT, info(2.5f, 30, DeviceState.NORMAL)));
        assertTrue(voice.getStateList().isEmpty());
    }

    @Test
    public void swapMovesTheAlarmToTheOtherWheel() {
        // Leaves a low-pressure alarm on the left front while the right rear stays normal.
        voice.getVoiceMsg(LEFT_FRONT, info(2.1f, 30, DeviceState.NORMAL));
        assertNull(voice.getVoiceMsg(RIGHT_REAR, info(2.5f, 30, DeviceState.NORMAL)));
        voice.switchState(LEFT_FRONT, RIGHT_REAR);
        String[] rr = app.getResources().getStringArray(R.array.Right_Rear_Info);
        // After the swap the alarm is worded from the right-rear array, still entry 1, and the
        // left front is no longer in error.
        assertEquals(Collections.singletonList(rr[1]), voice.getStateList());
        assertFalse(voice.positionIsError(LEFT_FRONT));
    }

    /**
     * Spoken clips: a clip that is not shipped ends at once instead of blocking the next; a one-off asked for in
     * the gap after another waits for its turn, so each plays once and in order.
     */
    @Test
    public void clipsPlayInTurnPastAMissingOneAndOnceEach() throws Exception {
        Field instance = VoiceMsgUtilsNew.class.getDeclaredField("instance");
        instance.setAccessible(true);
        // VoiceMsgUtilsNew keeps its own singleton, so it is reset too.
        instance.set(null, null);
        // Every source reports a 300 ms duration and no preparation delay.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(300, 0));
        // Asset descriptors become data sources keyed by offset, so different clips compare
        // unequal and the same clip compares equal.
        DataSource.setFileDescriptorTransform((fd, offset) -> "asset@" + offset);
        List<ShadowMediaPlayer> players = new ArrayList<>();
        // Records each player's shadow as it is created, in creation order.
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(shadow));
        VoiceMsgUtilsNew clips = VoiceMsgUtilsNew.getVoiceMsgUtils(app);

        clips.playNormal();  // en/normal.wav is not shipped
        clips.playBindDevice();
        clips.playBackground();
        // The missing clip makes no player, and the background clip waits behind bind, so only one
        // player exists.
        assertEquals(1, players.size());
        // Simulates 10 seconds in 100 ms steps; prepared counts players already told they are
        // prepared.
        for (int ms = 0, prepared = 0; ms < 10_000; ms += 100) {
            if (ms == 1000) clips.playBindDevice();  // in the gap before the background clip
            for (; prepared < players.size(); prepared++) players.get(prepared).invokePreparedListener();  // as a device reports it
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
        // Three players: bind, background, then the second bind, each playing once.
        assertEquals(3, players.size());
        DataSource bind = players.get(0).getDataSource();
        assertNotEquals(bind, players.get(1).getDataSource());
        assertEquals(bind, players.get(2).getDataSource());
    }
}
