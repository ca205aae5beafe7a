/*
 * Runs TpmsMainActivity against a real MainService on Robolectric, with Bluetooth LE, permissions,
 * choreographer frames and media playback shadowed. It checks the dashboard, live readings, the
 * voice alarm, Bluetooth and permission prompts, the foreground notification and the side menu.
 * launch() wires the service by hand: it takes the service intent the activity's onCreate issued,
 * builds and starts that service, registers its binder, and only then resumes the screen, so later
 * broadcasts and scan results reach one shared instance. Readings enter through scan(), which
 * hands an advertisement to the callbacks the service registered on the adapter. Wheel state is
 * then read as the joined visible texts of each wheel view.
 */
package zalvotia.net.cn.itpms.act;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.Dialog;
import android.app.Notification;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanRecord;
import android.bluetooth.le.ScanResult;
import android.content.ComponentName;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.baidu.tts.client.SpeechError;
import com.baidu.tts.client.SpeechSynthesizer;
import com.baidu.tts.client.SpeechSynthesizerListener;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSystemProperties;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.time.Duration;
import java.util.ArrayList;
import java.util.HexFormat;
import java.util.List;

import zalvotia.net.cn.itpms.R;
import zalvotia.net.cn.itpms.provide.DBHelper;
import zalvotia.net.cn.itpms.provide.tpms;
import zalvotia.net.cn.itpms.service.MainService;
import zalvotia.net.cn.itpms.utils.Configs;
import zalvotia.net.cn.itpms.utils.SPUtils;
import zalvotia.net.cn.itpms.utils.TimeUtils;

@RunWith(RobolectricTestRunner.class)
public class TpmsMainActivityTest {
    /**
     * The first three are requested together for Bluetooth access; the notification permission is
     * asked for afterwards.
     */
    private static final String[] PERMS = {Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.BLUETOOTH_ADVERTISE,
            Manifest.permission.BLUETOOTH_CONNECT, Manifest.permission.POST_NOTIFICATIONS};
    private final Application app = RuntimeEnvironment.getApplication();
    private final BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
    private ActivityController<TpmsMainActivity> controller;
    private ServiceController<MainService> service;
    /**
     * Holds the activity starts made while launching, drained there so tests can still inspect
     * them.
     */
    private final List<Intent> started = new ArrayList<>();

    @Before
    public void setUp() {
        ShadowChoreographer.setPaused(true);  // blinking views animate forever: frames only as time is advanced
        // Every played sound reports 300 ms of duration and no preparation delay, so playback
        // completes once enough looper time passes.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(300, 0));
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);
        shadowOf(adapter).setEnabled(true);
        shadowOf(app).grantPermissions(PERMS);
        // DBHelper is a process-wide singleton: the rows outlive the test that wrote them.
        for (long id = 1; id <= 4; id++) DBHelper.getInstance(app).deleteByKey(id);
    }

    /** Creates the screen, starts and registers the service it asked for (as Start.java does), then resumes it. */
    private TpmsMainActivity launch() {
        controller = Robolectric.buildActivity(TpmsMainActivity.class).create();
        // onCreate must already have requested MainService; this intent is reused, so the service
        // gets the same extras the activity sent.
        Intent intent = shadowOf(app).getNextStartedService();
        assertEquals(MainService.class.getName(), intent.getComponent().getClassName());
        service = Robolectric.buildService(MainService.class, intent).create();
        // Started before the binder is registered, so the screen binds an instance that has been
        // through onStartCommand.
        service.startCommand(0, 1);
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, MainService.class),
                service.get().onBind(intent));
        // Resumed only after the binder mapping exists, so the bind made on start reaches this
        // service.
        TpmsMainActivity a = controller.start().resume().visible().get();
        idle();
        // Drains the launch starts, such as the Bluetooth enable request, so later
        // getNextStartedActivity calls see only starts caused by the test's own clicks.
        for (Intent i; (i = shadowOf(a).getNextStartedActivity()) != null; ) {
            started.add(i);
        }
        return a;
    }

    private static void idle() {
        // Advances the main looper clock by 50 ms and runs the tasks that fall due within it.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
    }

    /** Visible texts of a view tree, each followed by "|". */
    private static String texts(View v) {
        // GONE or INVISIBLE views and their children add nothing. Text views add their text and
        // "|", and groups add their children's texts in order, as in "30 °C|2.5 Bar|".
        if (v.getVisibility() != View.VISIBLE) return "";
        if (v instanceof TextView) return ((TextView) v).getText() + "|";
        StringBuilder sb = new StringBuilder();
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) sb.append(texts(((ViewGroup) v).getChildAt(i)));
        }
        return sb.toString();
    }

    /** Hands an advertisement to the scan the service started on the adapter. */
    private void scan(String hex) {
        BluetoothDevice device = adapter.getRemoteDevice("AA:BB:CC:DD:EE:FF");
        shadowOf(device).setName("TPMS");
        ScanResult result = new ScanResult(device, ScanRecord.parseFromBytes(HexFormat.of().parseHex(hex)), -50,
                SystemClock.elapsedRealtimeNanos());
        // Copied first, because a callback that stops the scan changes the shadow's list during
        // the loop.
        List<ScanCallback> callbacks = new ArrayList<>(shadowOf(adapter.getBluetoothLeScanner()).getScanCallbacks());
        assertFalse("service scans once bound", callbacks.isEmpty());
        for (ScanCallback cb : callbacks) cb.onScanResult(1, result);
        idle();
    }

    /**
     * The tests finish its last byte with one more hex digit: "0" gives a normal reading, and "1"
     * gives one the screen shows as leaking.
     */
    private static final String READING = "0201060303545A10FFFFFFAABBCCDDEEFF0108FC03211D0";

    @Test
    public void dashboardShowsStoredWheelsAndEmptyWheelOpensChooser() {
        SPUtils.put(app, "ADDRESS_LEFT_FRONT", "DDEEFF");
        SPUtils.put(app, "ADDRESS_RIGHT_REAR", "12345");
        long now = System.currentTimeMillis();
        DBHelper.getInstance(app).addOrReplace(new tpms(1L, "2.5", "30", 0L, 0L, 0L, 0L, 0L, 0L, "°C", "Bar", now, 2.9));
        // Row 4 differs from row 1 by a 1 in one status field, and its wheel adds "Low pressure".
        DBHelper.getInstance(app).addOrReplace(new tpms(4L, "1.6", "28", 0L, 0L, 0L, 0L, 1L, 0L, "°C", "Bar", now, 2.9));
        TpmsMainActivity a = launch();

        assertEquals("30 °C|2.5 Bar|", texts(a.findViewById(R.id.tyre_left_front)));
        assertEquals("28 °C|1.6 Bar|Low pressure|", texts(a.findViewById(R.id.tyre_right_rear)));
        assertEquals("Please bind a sensor|", texts(a.findViewById(R.id.tyre_left_rear)));
        assertEquals("Please bind a sensor|", texts(a.findViewById(R.id.tyre_right_front)));
        // With Bluetooth on, the no-Bluetooth notice is not animated.
        assertNull(a.findViewById(R.id.tv_no_ble).getAnimation());
        // Bound wheels ignore taps; only empty ones open the chooser.
        assertFalse(a.findViewById(R.id.tyre_left_front).isClickable());
        assertTrue(a.findViewById(R.id.tyre_left_rear).isClickable());

        a.findViewById(R.id.tyre_left_rear).performClick();
        assertEquals(ChooseDeviceActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void serviceReadingShowsOnWheelAndNoSignalMarksIt() {
        SPUtils.put(app, "ADDRESS_LEFT_FRONT", "DDEEFF");
        TpmsMainActivity a = launch();
        View wheel = a.findViewById(R.id.tyre_left_front);
        assertEquals("-- °C|-- Bar|", texts(wheel));  // bound, no reading yet

        scan(READING + "0");
        // The parsed reading replaces the placeholders on the bound wheel.
        assertEquals("33 °C|2.3 Bar|", texts(wheel));

        // Position 1 is left front here; the label is added, and the last reading stays shown.
        app.sendBroadcast(new Intent("noSignal").putExtra("deviceposition", 1));
        idle();
        assertEquals("33 °C|2.3 Bar|No signal|", texts(wheel));
    }

    @Test
    public void voiceButtonTogglesAlarmAndResumesPendingAlarm() {
        SPUtils.put(app, "ADDRESS_LEFT_FRONT", "DDEEFF");
        TpmsMainActivity a = launch();
        List<String> spoken = new ArrayList<>();
        // The listener collects the synthesizer's callbacks for the assertions below.
        SpeechSynthesizer.getInstance().setSpeechSynthesizerListener(new Spoken(spoken));
        ImageButton voice = a.findViewById(R.id.btn_title_right);
        assertEquals(R.mipmap.voice_open, shadowOf(voice.getDrawable()).getCreatedFromResId());

        voice.performClick();
        idle();
        // Reading with true as the default shows that false was actually written.
        assertEquals(false, SPUtils.get(app, "VOICE_ALARM", true));
        assertEquals(R.mipmap.voice_close, shadowOf(voice.getDrawable()).getCreatedFromResId());
        scan(READING + "1");  // a leak: shown, but not spoken while the voice is off
        assertTrue(texts(a.findViewById(R.id.tyre_left_front)).contains("Leaking"));
        assertEquals(0, spoken.size());

        voice.performClick();  // "openVoice": the service speaks the alarm it holds
        idle();
        assertEquals(true, SPUtils.get(app, "VOICE_ALARM", false));
        assertEquals(R.mipmap.voice_open, shadowOf(voice.getDrawable()).getCreatedFromResId());
        assertEquals(1, spoken.size());
        // Exactly one text arrives, and it ends with the left front leak message held while the
        // voice was off.
        assertTrue(spoken.get(0).endsWith("Left front tyre air leak"));
    }

    /**
     * Collects the description of each onError call and ignores the other callbacks; the voice
     * test counts and checks those descriptions.
     */
    private static class Spoken implements SpeechSynthesizerListener {
        private final List<String> texts;

        Spoken(List<String> texts) {
            this.texts = texts;
        }

        @Override public void onSynthesizeStart(String s) { }
        @Override public void onSynthesizeDataArrived(String s, byte[] b, int i) { }
        @Override public void onSynthesizeFinish(String s) { }
        @Override public void onSpeechStart(String s) { }
        @Override public void onSpeechProgressChanged(String s, int i) { }
        @Override public void onSpeechFinish(String s) { }
        @Override public void onError(String s, SpeechError e) { texts.add(e.description); }
    }

    @Test
    public void bluetoothOffBlinksNoticeAndAsksToEnable() {
        shadowOf(adapter).setEnabled(false);
        TpmsMainActivity a = launch();
        View notice = a.findViewById(R.id.tv_no_ble);
        // With Bluetooth off, the notice blinks, and an enable request is among the starts drained
        // at launch.
        assertNotNull(notice.getAnimation());
        assertTrue(started.stream().anyMatch(i -> BluetoothAdapter.ACTION_REQUEST_ENABLE.equals(i.getAction())));

        // An ON state change stops the blinking, and a later OFF change starts it again.
        app.sendBroadcast(new Intent(BluetoothAdapter.ACTION_STATE_CHANGED).putExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.STATE_ON));
        idle();
        assertNull(notice.getAnimation());
        app.sendBroadcast(new Intent(BluetoothAdapter.ACTION_STATE_CHANGED).putExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.STATE_OFF));
        idle();
        assertNotNull(notice.getAnimation());
    }

    @Test
    public void homeKeyPutsServiceInForegroundUntilResumed() {
        SPUtils.put(app, "ADDRESS_LEFT_FRONT", "DDEEFF");
        launch();
        // Only the "homekey" reason moves the service into the foreground; "recentapps" leaves it
        // as it was.
        app.sendBroadcast(new Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS).putExtra("reason", "recentapps"));
        idle();
        assertNull(shadowOf(service.get()).getLastForegroundNotification());

        app.sendBroadcast(new Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS).putExtra("reason", "homekey"));
        idle();
        Notification n = shadowOf(service.get()).getLastForegroundNotification();
        assertNotNull(n);
        // The notification is posted on the app's channel.
        assertEquals(Configs.CHANNEL_ID, n.getChannelId());

        // Coming back to the screen takes the service out of the foreground.
        controller.pause().resume();
        assertTrue(shadowOf(service.get()).isForegroundStopped());
    }

    @Test
    public void bluetoothPermissionDialogAnswerReachesListener() {
        // All four are denied, so launching shows the Bluetooth explanation first.
        shadowOf(app).denyPermissions(PERMS);
        SPUtils.put(app, "ADDRESS_LEFT_FRONT", "DDEEFF");
        TpmsMainActivity a = launch();
        Dialog hint = ShadowDialog.getLatestDialog();
        assertEquals(a.getString(R.string.request_permission_bluetooth),
                ((TextView) hint.findViewById(R.id.tv_hint_content)).getText().toString());

        hint.findViewById(R.id.btn_hint_ok).performClick();
        ShadowActivity.PermissionsRequest request = shadowOf(a).getLastRequestedPermission();
        // Only the three Bluetooth permissions are requested; the notification one waits.
        assertEquals(3, request.requestedPermissions.length);
        // An interrupted request comes back without data (as when the permission screen dies): that is no grant,
        // so the explanation comes back instead of the listener.
        ReflectionHelpers.callInstanceMethod(a, "dispatchRequestPermissionsResult",
                ClassParameter.from(int.class, request.requestCode), ClassParameter.from(Intent.class, null));
        // NotificationDialog is still empty, which shows the grant listener never ran.
        assertEquals("", SPUtils.get(app, "NotificationDialog", ""));
        hint = ShadowDialog.getLatestDialog();
        assertEquals(a.getString(R.string.request_permission_bluetooth),
                ((TextView) hint.findViewById(R.id.tv_hint_content)).getText().toString());
        hint.findViewById(R.id.btn_hint_ok).performClick();
        request = shadowOf(a).getLastRequestedPermission();
        // The shadow grants them too, so permission checks made from the callback agree with the
        // granted results.
        shadowOf(app).grantPermissions(request.requestedPermissions);
        a.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});
        // The listener goes on to the notification permission, once a day.
        assertEquals(TimeUtils.getTimeDay(System.currentTimeMillis(), "/"), SPUtils.get(app, "NotificationDialog", ""));
        assertEquals(a.getString(R.string.request_permission_notification),
                ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.tv_hint_content)).getText().toString());
    }

    /** With Bluetooth off and its permissions missing, a later main screen asks on itself, not on the closed one. */
    @Test
    public void bluetoothRequestOfALaterScreenAsksOnThatScreen() {
        shadowOf(adapter).setEnabled(false);
        shadowOf(app).denyPermissions(PERMS);
        launch();
        // The first screen is destroyed before the second launch, so the hint must attach to the
        // new screen.
        controller.pause().stop().destroy();
        TpmsMainActivity later = launch();
        Dialog hint = ShadowDialog.getLatestDialog();
        assertEquals(later.getString(R.string.request_permission_bluetooth),
                ((TextView) hint.findViewById(R.id.tv_hint_content)).getText().toString());
        // The dialog's context wraps the activity, so its base context is compared by identity.
        assertSame(later, ((ContextWrapper) hint.getContext()).getBaseContext());
    }

    @Test
    public void sideMenuOpensClosesAndItemsOpenScreens() {
        TpmsMainActivity a = launch();
        ListView list = a.findViewById(R.id.lv_setting_list);
        View title = a.findViewById(R.id.tv_title_middle);
        assertFalse(list.isShown());
        a.findViewById(R.id.ib_title_left).performClick();
        idle();
        assertTrue(list.isShown());
        int[] xy = new int[2];
        title.getLocationOnScreen(xy);
        // A positive x shows the content moved right while the menu is open.
        assertTrue("content slid aside", xy[0] > 0);
        a.findViewById(R.id.ib_menu_left).performClick();
        idle();
        assertFalse(list.isShown());

        // Default property ("gone"): Setting_Info_one, no buy item.
        assertEquals(5, list.getAdapter().getCount());
        a.findViewById(R.id.ib_title_left).performClick();
        // Item 0 only closes the menu; it starts nothing.
        list.performItemClick(null, 0, 0);
        assertFalse(list.isShown());
        // Items 1 to 4 open these screens in this order.
        Class<?>[] screens = {ChooseDeviceActivity.class, ChangeActivity.class, SettingActivity.class, HelpActivity.class};
        for (int i = 1; i <= 4; i++) {
            list.performItemClick(null, i, i);
            assertEquals(screens[i - 1].getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
        }
    }

    @Test
    public void shopPropertyAddsBuyItem() {
        // The property is keyed by the package name; any value adds the buy item.
        ShadowSystemProperties.override("zalvotia.net.cn.itpms", "http://shop.example/app/buy.html");
        TpmsMainActivity a = launch();
        ListView list = a.findViewById(R.id.lv_setting_list);
        assertEquals(6, list.getAdapter().getCount());
        // The sixth item opens the buy screen.
        list.performItemClick(null, 5, 5);
        assertEquals(BuyActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
    }
}
