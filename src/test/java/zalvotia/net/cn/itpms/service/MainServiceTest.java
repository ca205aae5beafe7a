/*
 * Tests the scanning service. Starting it with FLAG_OPEN_PHONE begins a BLE scan. Each scan result
 * from the bound sensor is stored as row 1, handed to a data listener, broadcast, and raised as a
 * notification and a spoken alarm. The service also reacts to broadcasts for ACC on and off,
 * settings changes, Bluetooth state and scan stop. The preferences for units, ceiling and sensor
 * binding, the DB helper singleton and the broadcast list are the state the tests read. Spoken
 * text is captured from descriptions passed to the speech listener's onError. Helpers run posted
 * main-looper work so each step settles before it is checked.
 */
package zalvotia.net.cn.itpms.service;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanRecord;
import android.bluetooth.le.ScanResult;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.os.Process;
import android.os.SystemClock;

import com.baidu.tts.client.SpeechError;
import com.baidu.tts.client.SpeechSynthesizer;
import com.baidu.tts.client.SpeechSynthesizerListener;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowProcess;

import java.lang.reflect.Proxy;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import cn.net.zalvotia.tpmsservice.utils.Config;
import zalvotia.net.cn.itpms.R;
import zalvotia.net.cn.itpms.entity.TyreState;
import zalvotia.net.cn.itpms.provide.DBHelper;
import zalvotia.net.cn.itpms.provide.tpms;
import zalvotia.net.cn.itpms.utils.Configs;
import zalvotia.net.cn.itpms.utils.SPUtils;
import zalvotia.net.cn.itpms.utils.VoiceMsgUtils;

@RunWith(RobolectricTestRunner.class)
public class MainServiceTest {
    /** Bound sensor "DDEEFF": 230 kPa, 33 °C, 2.9 V, normal. */
    private static final String READING = "0201060303545A10FFFFFFAABBCCDDEEFF0108FC03211D00";

    private final Application app = RuntimeEnvironment.getApplication();
    private final List<String> spoken = new ArrayList<>();
    /**
     * Enabled in setUp so the service finds Bluetooth on and starts scanning.
     */
    private final BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();

    @Before
    public void setUp() throws Exception {
        // The DB helper and the voice texts are singletons: drop those made for an earlier test's app.
        for (String f : new String[]{"instance", "mContext"}) {
            java.lang.reflect.Field field = DBHelper.class.getDeclaredField(f);
            field.setAccessible(true);
            field.set(null, null);
        }
        // The voice text singleton is cleared the same way, so its strings come from this test's
        // application.
        java.lang.reflect.Field voice = VoiceMsgUtils.class.getDeclaredField("instance");
        voice.setAccessible(true);
        voice.set(null, null);
        shadowOf(adapter).setEnabled(true);
        // Binds the sensor to the left front position; row id 1 and deviceposition 1 in the tests
        // below belong to it.
        SPUtils.put(app, "ADDRESS_LEFT_FRONT", "DDEEFF");
    }

    private MainService start() {
        // startCommand takes flags 0 and start id 1.
        MainService service = Robolectric.buildService(MainService.class, new Intent("FLAG_OPEN_PHONE"))
                .create().startCommand(0, 1).get();
        // Installed after the service starts, so later speech reports reach the list. The proxy
        // returns null for every listener method and records only onError descriptions.
        SpeechSynthesizer.getInstance().setSpeechSynthesizerListener((SpeechSynthesizerListener) Proxy.newProxyInstance(
                getClass().getClassLoader(), new Class<?>[]{SpeechSynthesizerListener.class}, (p, m, a) -> {
                    if (m.getName().equals("onError")) spoken.add(((SpeechError) a[1]).description);
                    return null;
                }));
        // Runs the work the service posted while starting, so the scan is registered before the
        // test goes on.
        idle();
        return service;
    }

    private static void idle() {
        // idle runs only tasks already due; tests needing delayed work use idleFor instead.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private Set<ScanCallback> scans() {
        // The callbacks registered with the shadow scanner; an empty set means no scan is running.
        return shadowOf(adapter.getBluetoothLeScanner()).getScanCallbacks();
    }

    private void advertise() {
        // Two hex characters make each byte, so the byte count is half the string length; values
        // above 7F wrap to negative when cast.
        byte[] bytes = new byte[READING.length() / 2];
        for (int i = 0; i < bytes.length; i++) bytes[i] = (byte) Integer.parseInt(READING.substring(2 * i, 2 * i + 2), 16);
        BluetoothDevice device = adapter.getRemoteDevice("AA:BB:CC:DD:EE:FF");
        shadowOf(device).setName("TPMS");
        ScanResult result = new ScanResult(device, ScanRecord.parseFromBytes(bytes), -60, SystemClock.elapsedRealtimeNanos());
        // Iterates over a copy, so a callback that stops or restarts scanning cannot change the
        // set being looped over.
        for (ScanCallback callback : new ArrayList<>(scans())) callback.onScanResult(1, result);
        idle();
    }

    private Intent last(String action) {
        Intent found = null;
        // Keeps the last matching broadcast, or null if there was none.
        for (Intent i : shadowOf(app).getBroadcastIntents()) if (action.equals(i.getAction())) found = i;
        return found;
    }

    private String notice() {
        // The service's notices use id 0; a missing notice gives null instead of throwing.
        Notification n = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(0);
        return n == null ? null : String.valueOf(n.extras.getCharSequence(Notification.EXTRA_TITLE));
    }

    @Test
    public void boundReadingIsStoredReportedAndAlarmed() {
        // Unit 3 gives kPa and unit 2 gives °F. The 30° ceiling is below the sensor's 33 °C, so
        // the high-temperature flag must be 1. 33 °C converts to 91.4 °F, which is stored as 91.
        SPUtils.put(app, "PRESSURE_UNIT", 3);
        SPUtils.put(app, "TEMPERATURE_UNIT", 2);
        SPUtils.put(app, "TEMPERATURE_CEILING", 30f);
        MainService service = start();
        assertFalse(scans().isEmpty());
        List<TyreState> heard = new ArrayList<>();
        service.setDataListener(new DataListener() {
            public void onTyreData(Config.DevicePosition p, TyreState s) { if (p == Config.DevicePosition.LEFT_FRONT) heard.add(s); }
            public void getBindDeviceId(String id) { }
        });
        advertise();
        tpms row = DBHelper.getInstance(app).loadTpms(1L);
        assertEquals("230 kPa 91 °F 1", row.getPressure() + " " + row.getPressureUnit() + " " + row.getTemp() + " " + row.getTempUnit() + " " + row.getIsHighTemp());
        assertEquals("230", heard.get(0).getPressure());
        assertEquals(app.getPackageName(), last(Configs.DATA_CHANGE).getPackage());
        // Entry 2 of the left front messages is the alarm expected for this reading, in both the
        // notice and the speech.
        String alarm = app.getResources().getStringArray(R.array.Left_Front_Info)[2];
        assertEquals(alarm, notice());
        // The captured speech is the failure message, to show what was said instead.
        assertTrue(spoken.toString(), spoken.toString().contains(alarm));
    }

    @Test
    public void silentWheelIsMarkedNoSignalAfter31MinutesUnlessAccOnRestartsTheClock() {
        DBHelper db = DBHelper.getInstance(app);
        start();
        // Row 1 exists only once a reading arrives, so the test advertises before aging the row.
        advertise(); // a wheel first heard while the service runs
        tpms row = db.loadTpms(1L);
        // The row is aged to 31 minutes and then ACC_ON is sent, which restarts the silence clock,
        // so 5 s later the wheel still counts as heard.
        row.setTime(System.currentTimeMillis() - 31 * 60_000L);
        db.addOrReplace(row);
        app.sendBroadcast(new Intent("zalvotia.net.cn.itpms.ACC_ON"));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertEquals(0L, (long) db.loadTpms(1L).getIsNoSignal());

        // The same stale row object is aged again without ACC_ON. Within 5 s the row must be
        // marked no-signal, with a noSignal broadcast for position 1 and the no-signal speech.
        row.setTime(System.currentTimeMillis() - 31 * 60_000L);
        db.addOrReplace(row);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertEquals(1L, (long) db.loadTpms(1L).getIsNoSignal());
        assertEquals(1, last("noSignal").getIntExtra("deviceposition", 0));
        assertTrue(spoken.toString().contains(app.getResources().getStringArray(R.array.no_signal)[0]));
    }

    @Test
    public void settingsChangeRewritesRowsInTheNewUnits() {
        // The row starts in Bar and °C. The units switch to 2 (Psi) and 2 (°F), and the change
        // broadcast makes the service rewrite it, so 33 °C becomes 91 °F.
        DBHelper.getInstance(app).addOrReplace(new tpms(1L, "2.3", "33", 0L, 0L, 0L, 0L, 0L, 0L, "°C", "Bar", System.currentTimeMillis(), 2.9));
        start();
        SPUtils.put(app, "PRESSURE_UNIT", 2);
        SPUtils.put(app, "TEMPERATURE_UNIT", 2);
        app.sendBroadcast(new Intent(Configs.BROADCAST_DATA_CHANGE));
        idle();
        tpms row = DBHelper.getInstance(app).loadTpms(1L);
        assertEquals("Psi 91 °F", row.getPressureUnit() + " " + row.getTemp() + " " + row.getTempUnit());
    }

    @Test
    public void bluetoothNoticesAndForegroundNotification() {
        MainService service = start();
        // Turning off must show the closed notice and then turning on the open one, each replacing
        // the last notice.
        for (int state : new int[]{BluetoothAdapter.STATE_TURNING_OFF, BluetoothAdapter.STATE_ON}) {
            app.sendBroadcast(new Intent(BluetoothAdapter.ACTION_STATE_CHANGED).putExtra(BluetoothAdapter.EXTRA_STATE, state));
            idle();
            assertEquals(app.getString(state == BluetoothAdapter.STATE_ON ? R.string.ble_open : R.string.ble_close), notice());
        }
        // startForeground is called directly and must post on Configs.CHANNEL_ID with the app name
        // as title.
        service.startForeground();
        Notification foreground = shadowOf(service).getLastForegroundNotification();
        assertEquals(Configs.CHANNEL_ID, foreground.getChannelId());
        assertEquals(app.getString(R.string.app_name), foreground.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
    }

    /** A destroyed service leaves no scan running and starts none again. */
    @Test
    public void destroyedServiceLeavesNoScanRunning() {
        // Kept as a controller so the test can destroy the service.
        ServiceController<MainService> service = Robolectric.buildService(MainService.class, new Intent("FLAG_OPEN_PHONE"))
                .create().startCommand(0, 1);
        idle();
        assertFalse(scans().isEmpty());
        service.destroy();
        // Ten seconds lets any delayed scan restart run before the check.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        assertTrue(scans().isEmpty());
    }

    @Test
    public void stopServiceScanStopsScanningAndAccOffEndsTheService() {
        MainService service = start();
        assertFalse(scans().isEmpty());
        // STOP_SERVICE_SCAN ends the scan within a second, and startScanBle brings it back.
        app.sendBroadcast(new Intent("STOP_SERVICE_SCAN"));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertTrue(scans().isEmpty());
        service.startScanBle();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertFalse(scans().isEmpty());
        // ACC off must stop the service and kill the app's own process, which the shadow records.
        app.sendBroadcast(new Intent("android.intent.action.ACC_OFF_KEYEVENT"));
        idle();
        assertEquals(MainService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
        assertTrue(ShadowProcess.wasKilled(Process.myPid()));
    }
}
