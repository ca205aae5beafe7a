/*
 * Drives the scanning behind MainService under Robolectric: each test starts a scan, with or
 * without bound sensor ids, then hands built advertisements straight to the registered
 * ScanCallback and checks what reaches the DataListener. Readings for bound wheels arrive as
 * position and TyreState pairs in data, and discovered sensor ids arrive in ids. The tests assert
 * that readings appear only when ids are bound and that ids appear only in discovery, so each path
 * is checked against the other.
 */
package cn.net.zalvotia.tpmsservice.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanResult;
import android.bluetooth.le.ScanSettings;
import android.os.SystemClock;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.List;

import cn.net.zalvotia.tpmsservice.utils.Config.DevicePosition;
import zalvotia.net.cn.itpms.entity.TyreState;
import zalvotia.net.cn.itpms.service.DataListener;
import zalvotia.net.cn.itpms.service.MainService;

/** ScanService's scan paths, reached through MainService as the app starts it. */
@RunWith(RobolectricTestRunner.class)
public class ScanServiceTest {

    /**
     * Shared prefix of every record. READING and WITH_INFO end open, so a test appends the
     * trailing state byte and, for WITH_INFO, the fixed tail.
     */
    private static final String HEAD = "02 01 06 03 03 54 5A ";
    private static final String READING = HEAD + "10 FF FF FF AA BB CC DD EE FF 01 08 FC 03 21 1D ";
    private static final String MARKER = HEAD + "09 FF FF FF A5 5A 30 39 A4 C1";
    private static final String WITH_INFO = HEAD + "15 FF FF FF AA BB CC DD EE FF 02 01 4C 02 1E 1C ";

    private MainService service;
    /**
     * Each id passed to getBindDeviceId, in delivery order.
     */
    private final List<String> ids = new ArrayList<>();
    /**
     * Each onTyreData call adds its position and then its state, so reading n sits at indexes 2n
     * and 2n+1.
     */
    private final List<Object> data = new ArrayList<>();

    @Before
    public void startService() {
        // Bluetooth is reported as on before the service is built, so it starts in the same state
        // as on a device with Bluetooth enabled.
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        service = Robolectric.buildService(MainService.class).create().startCommand(0, 1).get();
        // The listener is attached only after startup, so nothing from startup itself is recorded.
        service.setDataListener(new DataListener() {
            @Override
            public void onTyreData(DevicePosition p, TyreState s) {
                data.add(p);
                data.add(s);
            }

            @Override
            public void getBindDeviceId(String deviceId) {
                ids.add(deviceId);
            }
        });
    }

    /** Hands one advertisement to the ScanCallback the service registered with the LE scanner. */
    private void deliver(String name, String hex) {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        // Every record comes from the same remote address, so an id derived from the MAC is DDEEFF
        // for each delivery.
        BluetoothDevice device = adapter.getRemoteDevice("AA:BB:CC:DD:EE:FF");
        shadowOf(device).setName(name);
        // Splits the space-separated hex pairs into bytes; trim keeps a stray leading or trailing
        // space from giving an empty part that parseInt would reject.
        String[] p = hex.trim().split(" ");
        byte[] b = new byte[p.length];
        for (int i = 0; i < p.length; i++) b[i] = (byte) Integer.parseInt(p[i], 16);
        ScanResult r = new ScanResult(device, android.bluetooth.le.ScanRecord.parseFromBytes(b), -60,
                SystemClock.elapsedRealtimeNanos());
        // The result goes to every callback the service registered with the LE scanner, as a match
        // from the system scanner would.
        for (ScanCallback cb : shadowOf(adapter.getBluetoothLeScanner()).getScanCallbacks()) {
            cb.onScanResult(ScanSettings.CALLBACK_TYPE_ALL_MATCHES, r);
        }
    }

    @Test
    public void boundReadingsReachTheirWheels() {
        // Two wheels are bound, one to the id the MAC ends with and one to the id the marker
        // record carries; the other wheels stay unbound.
        EnumMap<DevicePosition, String> bound = new EnumMap<>(DevicePosition.class);
        bound.put(DevicePosition.LEFT_FRONT, "DDEEFF");
        bound.put(DevicePosition.RIGHT_REAR, "12345");
        service.startScan(bound, ScanSettings.SCAN_MODE_LOW_LATENCY);

        // State 00 is dropped in discovery, yet in bound mode the same reading still reaches
        // LEFT_FRONT.
        deliver("TPMS", READING + "00");
        assertEquals(2, data.size());
        assertEquals(DevicePosition.LEFT_FRONT, data.get(0));
        TyreState lf = (TyreState) data.get(1);
        // Pressure, unit and temperature are joined into one string, so a single assert checks all
        // three.
        assertEquals("2.3 Bar 33", lf.getPressure() + " " + lf.getPressureUnit() + " " + lf.getTemp());

        // The marker record's id is bound to RIGHT_REAR, so its pair lands at indexes 2 and 3.
        deliver("TPMS", MARKER);
        assertEquals(4, data.size());
        assertEquals(DevicePosition.RIGHT_REAR, data.get(2));
        TyreState rr = (TyreState) data.get(3);
        assertEquals("2.5 25", rr.getPressure() + " " + rr.getTemp());
        // The leak and low-voltage flags come from this one marker record.
        assertTrue(rr.isLeak() && rr.isLowVoltage());
        // With ids bound, no discovery callback fires at all.
        assertTrue(ids.isEmpty());
    }

    @Test
    public void discoveryByMarkerAndByServiceUuid() {
        // A null map starts discovery, so matching records report ids and no readings.
        service.startScan(null, ScanSettings.SCAN_MODE_LOW_LATENCY);
        deliver("TPMS", MARKER);
        deliver("TPMS", READING + "04");
        // Ids follow delivery order: first the marker record's id, then the MAC-derived id of the
        // reading with state 04.
        assertEquals(List.of("12345", "DDEEFF"), ids);
        assertTrue(data.isEmpty());
    }

    @Test
    public void discoveryPassesOnlyBindStates() {
        service.startScan(null, ScanSettings.SCAN_MODE_LOW_LATENCY);
        // kind 01 (TpmsZalvotiaConfig): NORMAL, START, WEAK_UP dropped; LEAK, INFLATE, POWER_ON, UNKNOWN on
        for (String state : new String[]{"00", "01", "02", "03", "04", "05", "06"}) {
            deliver("TPMS", READING + state);
        }
        // Four of the seven states pass.
        assertEquals(4, ids.size());
        // Cleared so that the second loop's ids are counted on their own.
        ids.clear();
        // kind 02 (TpmsScan): only 01, 02, 04, 08 on, the id from the device MAC
        for (String state : new String[]{"00", "01", "02", "03", "04", "05", "08", "09"}) {
            // Each WITH_INFO record gets its state byte and then the same five-byte tail.
            deliver("TPMS", WITH_INFO + state + " 0C 19 03 0F 0A");
        }
        // Four of the eight states pass, and each reports the MAC-derived id.
        assertEquals(List.of("DDEEFF", "DDEEFF", "DDEEFF", "DDEEFF"), ids);
    }

    @Test
    public void onlyNamesStartingWithTArePassed() {
        service.startScan(null, ScanSettings.SCAN_MODE_LOW_LATENCY);
        // An XPMS name and an empty name are dropped before any decoding, while a lowercase tpms
        // passes, so the check on the first letter ignores case.
        deliver("XPMS", READING + "04");
        deliver("", MARKER);
        assertTrue(ids.isEmpty());
        deliver("tpms", MARKER);
        assertEquals(List.of("12345"), ids);
    }
}
