/*
 * Exercises DeviceActivity's three ways of binding a sensor ID to a wheel (typed input, BLE scan
 * and QR code), and also ScanQrcodeActivity on its own. open() starts a real MainService and
 * registers its binder with Robolectric, so the activity's bind reaches that same instance. It
 * then opens the screen in the mode passed in the "ChooseDeviceActivity" extra: 1 for typing, 2
 * for scanning, 3 for QR, as the tests use them. Results are read back from the ADDRESS_*
 * preferences, the wheel labels and the DBHelper rows under keys 1 to 4. The scan test hands an
 * advertisement to the callbacks the service registered, and the scanner tests push bitmaps
 * through CameraFrames.
 */
package zalvotia.net.cn.itpms.act;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanRecord;
import android.bluetooth.le.ScanResult;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.os.Looper;
import android.os.SystemClock;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.king.zxing.CameraFrames;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.ArrayList;

import zalvotia.net.cn.itpms.R;
import zalvotia.net.cn.itpms.provide.DBHelper;
import zalvotia.net.cn.itpms.provide.tpms;
import zalvotia.net.cn.itpms.service.MainService;
import zalvotia.net.cn.itpms.utils.SPUtils;

/** Binding by typing, by BLE scan and by QR code; DeviceActivity.compareDevice. */
@RunWith(RobolectricTestRunner.class)
public class DeviceActivityTest {
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Kept so tests can query scan state on the very instance the activity is bound to.
     */
    private MainService service;
    /**
     * Kept so the QR test can pause and resume the screen around the scanner's result.
     */
    private ActivityController<DeviceActivity> screen;

    /** Starts and binds MainService as Start.java does, then opens DeviceActivity in the given mode. */
    private DeviceActivity open(int mode) {
        Intent si = new Intent(app, MainService.class);
        ServiceController<MainService> sc = Robolectric.buildService(MainService.class, si).create();
        // Started as well as created, so the instance the activity later binds has been through
        // onStartCommand.
        sc.startCommand(0, 1);
        service = sc.get();
        // Without this mapping, Robolectric would not hand this service's binder to the activity's
        // bindService call.
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, MainService.class), service.onBind(si));
        screen = Robolectric.buildActivity(DeviceActivity.class,
                new Intent(app, DeviceActivity.class).putExtra("ChooseDeviceActivity", mode)).setup();
        // Lets the bind connection and any startup posts run before the test acts.
        idle();
        return screen.get();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private String sp(String key) {
        // Missing keys read as "0", so here an unbound wheel and a cleared one look the same.
        return (String) SPUtils.get(app, key, "0");
    }

    private DBHelper db() {
        return DBHelper.getInstance(app);
    }

    private void row(long id, String pressure) {
        // Only key and pressure vary; the rest is fixed filler.
        db().addOrReplace(new tpms(id, pressure, "30", 0L, 0L, 0L, 0L, 0L, 0L, "°C", "Bar", 1L, 3.0));
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private static String title(Dialog d) {
        return ((TextView) d.findViewById(R.id.tv_dialog_title)).getText().toString();
    }

    /** Taps a wheel, types the id into the input dialog and confirms. */
    private static void type(Activity a, int wheel, String id) {
        a.findViewById(wheel).performClick();
        // The input dialog is taken as the latest dialog, so nothing else may open one between the
        // tap and this line.
        Dialog d = ShadowDialog.getLatestDialog();
        ((EditText) d.findViewById(R.id.et_dialog_id)).setText(id);
        d.findViewById(R.id.btn_dialog_query).performClick();
        // Runs what the confirm posted, such as saving the ID and redrawing the label.
        idle();
    }

    @Test
    public void typingBindsUpperCasedIdBadIdShowsErrorAndHelp() {
        DeviceActivity a = open(1);
        type(a, R.id.tv_address_left_front, "a1b2c3");
        assertEquals("A1B2C3", sp("ADDRESS_LEFT_FRONT"));
        assertEquals("A1B2C3", text(a, R.id.tv_address_left_front));

        type(a, R.id.tv_address_left_front, "a1b2g3");
        // G is not a hex digit: an error dialog opens, and the earlier ID stays saved.
        assertEquals(app.getString(R.string.error_tire_id), title(ShadowDialog.getLatestDialog()));
        assertEquals("A1B2C3", sp("ADDRESS_LEFT_FRONT"));
        // An empty entry is refused the same way, with the error dialog left showing and right
        // front still unbound.
        type(a, R.id.tv_address_right_front, "");
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertEquals(app.getString(R.string.error_tire_id), title(ShadowDialog.getLatestDialog()));
        assertEquals("0", sp("ADDRESS_RIGHT_FRONT"));

        // The title's right button shows the help popup for typed input.
        a.findViewById(R.id.btn_title_right).performClick();
        PopupWindow help = shadowOf(app).getLatestPopupWindow();
        assertTrue(help.isShowing());
        assertEquals(app.getString(R.string.help_manual),
                ((TextView) help.getContentView().findViewById(R.id.tv_pop)).getText().toString());
    }

    @Test
    public void compareDeviceMovesIdAndRowFromOtherWheel() {
        SPUtils.put(app, "ADDRESS_RIGHT_REAR", "A1B2C3");
        row(4L, "2.4");
        SPUtils.put(app, "ADDRESS_RIGHT_FRONT", "D4E5F6");
        // Right front gets an ID but no row, for the second step below.
        db().deleteByKey(3L);
        DeviceActivity a = open(1);
        // right rear's id typed for left front: right rear cleared, its row (key 4) becomes left front's (key 1)
        type(a, R.id.tv_address_left_front, "a1b2c3");
        assertEquals("A1B2C3", sp("ADDRESS_LEFT_FRONT"));
        assertEquals("0", sp("ADDRESS_RIGHT_REAR"));
        // The cleared wheel's label falls back to the input prompt.
        assertEquals(app.getString(R.string.input_tire_id), text(a, R.id.tv_address_right_rear));
        assertEquals("2.4", db().loadTpms(1L).getPressure());
        assertNull(db().loadTpms(4L));
        // right front (no row) gives its id to left rear (key 2), which keeps an empty row
        type(a, R.id.tv_address_left_rear, "D4E5F6");
        assertEquals("D4E5F6", sp("ADDRESS_LEFT_REAR"));
        assertEquals("0", sp("ADDRESS_RIGHT_FRONT"));
        // No row existed to move, so left rear's row holds the placeholder pressure "--".
        assertEquals("--", db().loadTpms(2L).getPressure());
        assertNull(db().loadTpms(3L));
    }

    @Test
    public void scanCountsDownAndBindsDiscoveredSensor() {
        // Scan permissions, the BLE feature and an enabled adapter are all set before opening, so
        // the service can start a real scan in mode 2.
        shadowOf(app).grantPermissions(Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.BLUETOOTH_ADVERTISE,
                Manifest.permission.BLUETOOTH_CONNECT);
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        shadowOf(adapter).setEnabled(true);
        DeviceActivity a = open(2);
        a.findViewById(R.id.tv_address_right_front).performClick();
        idle();
        Dialog d = ShadowDialog.getLatestDialog();
        // The countdown starts at 59 s and drops by one for each second of looper time.
        assertEquals("Searching for sensors 59s", title(d));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals("Searching for sensors 58s", title(d));
        assertTrue(service.isScanning());
        // Nothing has been discovered yet, so the service holds no ID map.
        assertNull(service.getDeviceIdMap());

        BluetoothDevice dev = adapter.getRemoteDevice("AA:BB:CC:DD:EE:FF");
        shadowOf(dev).setName("TPMS");
        String h = "0201060303545A10FFFFFFAABBCCDDEEFF0108FC03211D04"; // discovery by UUID, POWER_ON
        // Each two hex characters become one byte, so "02" becomes 2 and "FF" becomes -1 as a Java
        // byte.
        byte[] adv = new byte[h.length() / 2];
        for (int i = 0; i < adv.length; i++) {
            adv[i] = (byte) Integer.parseInt(h.substring(2 * i, 2 * i + 2), 16);
        }
        // Wrapped as a scan result from the named device with a fixed RSSI and the current elapsed
        // time.
        ScanResult r = new ScanResult(dev, ScanRecord.parseFromBytes(adv), -60, SystemClock.elapsedRealtimeNanos());
        // The list is copied first, because a callback that stops the scan changes the shadow's
        // callback list during the loop.
        for (ScanCallback cb : new ArrayList<>(shadowOf(adapter.getBluetoothLeScanner()).getScanCallbacks())) {
            cb.onScanResult(1, r);
        }
        idle();
        // Binding the discovered ID also closes the search dialog and ends the scan.
        assertEquals("DDEEFF", sp("ADDRESS_RIGHT_FRONT"));
        assertEquals("DDEEFF", text(a, R.id.tv_address_right_front));
        assertFalse(d.isShowing());
        assertFalse(service.isScanning());
    }

    @Test
    public void qrNeedsCameraThenBindsScannedId() {
        DeviceActivity a = open(3);
        a.findViewById(R.id.tv_address_left_rear).performClick();
        // Without the camera permission, the tap shows a tips dialog instead of starting the
        // scanner.
        Dialog tips = ShadowDialog.getLatestDialog();
        assertEquals(app.getString(R.string.scan_qrcode_permission_tips), title(tips));
        assertNull(shadowOf(a).getNextStartedActivityForResult());

        // The tips' button opens the scanner (which asks for the camera); the pause that follows keeps this screen.
        tips.findViewById(R.id.btn_dialog_query).performClick();
        IntentForResult scan = shadowOf(a).getNextStartedActivityForResult();
        assertEquals(ScanQrcodeActivity.class.getName(), scan.intent.getComponent().getClassName());
        // The scanner is started for a result with request code 100.
        assertEquals(100, scan.requestCode);
        // Pausing stands in for the scanner covering the screen; the screen must survive it to
        // receive the result.
        screen.pause();
        assertFalse(a.isFinishing());
        // The result arrives in lower case and is bound upper-cased.
        shadowOf(a).receiveResult(scan.intent, Activity.RESULT_OK, new Intent().putExtra("SCAN_RESULT", "a1b2c3"));
        screen.resume();
        idle();
        assertEquals("A1B2C3", sp("ADDRESS_LEFT_REAR"));
        assertEquals("A1B2C3", text(a, R.id.tv_address_left_rear));
        // Handling the result starts no second scanner.
        assertNull(shadowOf(a).getNextStartedActivityForResult());

        // Once the permission is granted, the tap goes straight to the scanner with no tips
        // dialog.
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        a.findViewById(R.id.tv_address_left_rear).performClick();
        assertEquals(ScanQrcodeActivity.class.getName(),
                shadowOf(a).getNextStartedActivityForResult().intent.getComponent().getClassName());
    }

    /** A frame holding the QR code of text, centred in a 300 x 300 image. */
    private static Bitmap qr(String text) throws Exception {
        // The 200 x 200 matrix is copied into a white 300 x 300 image with a 50-pixel margin.
        // Module (x, y) lands at index (y + 50) * 300 + x + 50, so (0, 0) becomes 15050. The white
        // border leaves a quiet zone around the code.
        BitMatrix m = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 200, 200);
        int[] px = new int[300 * 300];
        java.util.Arrays.fill(px, 0xFFFFFFFF);
        for (int y = 0; y < 200; y++) {
            for (int x = 0; x < 200; x++) {
                if (m.get(x, y)) {
                    px[(y + 50) * 300 + x + 50] = 0xFF000000;
                }
            }
        }
        return Bitmap.createBitmap(px, 300, 300, Bitmap.Config.ARGB_8888);
    }

    @Test
    public void scannerReturnsOnlySixCharacterCodes() throws Exception {
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        ScanQrcodeActivity s = Robolectric.buildActivity(ScanQrcodeActivity.class).setup().get();
        // Seven characters: ignored, so the scanner keeps running.
        CameraFrames.feed(qr("1234567"));
        idle();
        assertFalse(s.isFinishing());
        CameraFrames.feed(qr("A1B2C3"));
        idle();
        // A six-character code finishes the scanner with RESULT_OK and the text as SCAN_RESULT.
        assertTrue(s.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(s).getResultCode());
        assertEquals("A1B2C3", shadowOf(s).getResultIntent().getStringExtra("SCAN_RESULT"));
    }

    @Test
    public void scannerWithoutCameraAsksForIt() throws Exception {
        ScanQrcodeActivity s = Robolectric.buildActivity(ScanQrcodeActivity.class).setup().get();
        // Without the camera permission, the scanner asks for it at start-up, and frames pushed
        // meanwhile yield no result.
        assertArrayEquals(new String[]{Manifest.permission.CAMERA},
                shadowOf(s).getLastRequestedPermission().requestedPermissions);
        CameraFrames.feed(qr("A1B2C3"));
        idle();
        assertFalse(s.isFinishing());
    }
}
