/*
 * Main tyre-pressure screen: it shows four tyre tiles and keeps them fed from a bound MainService.
 * onCreate loads the saved sensor addresses into deviceIdMap, seeds a database row for each bound
 * position, runs the permission checks, builds the views and sliding menu, and starts the service.
 * onResume reloads preferences and cached database states, repaints the tiles, registers the
 * receiver and binds the service. Once connected, the service's DataListener callbacks travel
 * through the main-looper handler into setData. The state_* fields are shared by setData,
 * noDeviceState and the receiver; onPause unregisters the receiver, unbinds the service and may
 * stop scanning.
 */
package zalvotia.net.cn.itpms.act;

import zalvotia.net.cn.itpms.R;
import zalvotia.net.cn.itpms.adapter.SettingAdapter;
import zalvotia.net.cn.itpms.base.BaseActivity;
import zalvotia.net.cn.itpms.base.InitApplication;
import zalvotia.net.cn.itpms.dialog.HintDataDialogFragment;
import zalvotia.net.cn.itpms.entity.TyreState;
import zalvotia.net.cn.itpms.permission.CheckBluetoothPermissionUtils;
import zalvotia.net.cn.itpms.permission.CheckNotificationPermissionUtils;
import zalvotia.net.cn.itpms.permission.CheckNotificationPermissionUtilsKt;
import zalvotia.net.cn.itpms.permission.OnPermissionListener;
import zalvotia.net.cn.itpms.provide.tpms;
import zalvotia.net.cn.itpms.service.DataListener;
import zalvotia.net.cn.itpms.service.MainService;
import zalvotia.net.cn.itpms.utils.AnimationUtils;
import zalvotia.net.cn.itpms.utils.AppStart;
import zalvotia.net.cn.itpms.utils.AppWhitelistUtils;
import zalvotia.net.cn.itpms.utils.BroadCastUtils;
import zalvotia.net.cn.itpms.utils.Configs;
import zalvotia.net.cn.itpms.utils.HandleDatas;
import zalvotia.net.cn.itpms.utils.SPUtils;
import zalvotia.net.cn.itpms.utils.TimeUtils;
import zalvotia.net.cn.itpms.utils.VoiceMsgUtils;
import zalvotia.net.cn.itpms.utils.VoiceMsgUtilsNew;
import zalvotia.net.cn.itpms.view.TyreViewLayout;

import android.Manifest;
import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import cn.net.zalvotia.tpmsservice.service.ScanService;
import cn.net.zalvotia.tpmsservice.utils.Config;

import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;

import java.util.ArrayList;
import java.util.EnumMap;

public class TpmsMainActivity extends BaseActivity implements View.OnClickListener {
    private static final int REQUEST_PERMISSION_CODE = 200;
    private static final String[] BLUETOOTH_PERMISSION = {"android.permission.BLUETOOTH_SCAN",
            "android.permission.BLUETOOTH_ADVERTISE", "android.permission.BLUETOOTH_CONNECT"};
    private TyreViewLayout tyre_left_front, tyre_right_front, tyre_left_rear, tyre_right_rear;
    private InitApplication application;
    private String bindString;
    private float pressure = 0;
    private int temperature = 0;
    /**
     * Holds "0" once onCreate runs; a stored address equal to it means no sensor is bound at that
     * position, and it is also the default for a missing key.
     */
    private String strDefault = null;
    private ArrayList<tpms> tpmsList = new ArrayList<>();
    /**
     * Maps each tyre position to its stored sensor address; it is refreshed from preferences by
     * initDeviceMap, isNoDevice and initData.
     */
    private EnumMap<Config.DevicePosition, String> deviceIdMap;
    private TextView tv_no_ble;
    private TpmsActivityBroadCast tpmsActivityBroadCast;
    /**
     * Last known state per tyre: initLastData fills them from the database, setData replaces them
     * with live data, and the no-signal broadcast mutates them in place.
     */
    private TyreState state_left_front, state_right_front, state_left_rear, state_right_rear;
    private final String LOCATION_PERMISSION = Manifest.permission.ACCESS_FINE_LOCATION;
    private boolean isFirstRequest = true;
    int showData = 0;

    private static final String TAG = "TpmsMainActivity";

    /**
     * Bound to the main looper so that setData, which touches views, runs on the UI thread
     * whatever thread the service's listener is called from.
     */
    private Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(android.os.Message msg) {
            // The "Position" and "TyreState" keys must match the ones written in the
            // DataListener's onTyreData.
            Bundle bundle = msg.getData();
            Config.DevicePosition position = (Config.DevicePosition) bundle.get("Position");
            TyreState state = (TyreState) bundle.get("TyreState");
            setData(position, state);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Keeps the display awake while this screen is in the foreground.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        setContentView(R.layout.activity_main_tpms);
        application = (InitApplication) getApplication();
        InitApplication.getInstance().initSdk();
        // Must be set before initDeviceMap, initSpl and initPermission, which compare stored
        // addresses against it.
        strDefault = "0";
        deviceIdMap = new EnumMap<>(Config.DevicePosition.class);
        initDeviceMap();
        initSpl();
        initPermission();
        // A non-null bind message raises the application's bind-voice flag, and onServiceConnected
        // consumes it to play the bind prompt once.
        bindString = VoiceMsgUtils.getVoiceMsgUtils(this).getBindMsg(deviceIdMap);
        if (bindString != null) {
            application.setBindVoice(true);
        } else {
            application.setBindVoice(false);
        }
        initViews();
        initSlideMenu();
        initBle();
        // Started here so the service runs independently of the binding made in onResume and
        // released in onPause.
        service = new Intent(this, MainService.class);
        startService(service);
        if (!AppWhitelistUtils.isXiaomi()) {            //如果不是手机品牌不是小米,就调用系统的
            AppStart.ignoreBatteryOptimization(TpmsMainActivity.this);
        }
        if (AppWhitelistUtils.isHuawei()) {//如果品牌型号是华为手机,显示弹框进行流程的指引
            // When the floating-window permission is already granted, the guide dialog is skipped
            // entirely.
            if (AppStart.checkFloatingPermission(TpmsMainActivity.this)) {
                return;
            }
            // Stores today's date under "FloatingDialog", so the guide appears at most once per
            // calendar day.
            String nowDay = TimeUtils.getTimeDay(System.currentTimeMillis(), "/");
            Object day = SPUtils.get(TpmsMainActivity.this, "FloatingDialog", "");
            if (nowDay.equals(day)) {
                return;
            }
            SPUtils.put(TpmsMainActivity.this, "FloatingDialog", nowDay);
            // The dialog cannot be dismissed by tapping outside it, and its OK action opens the
            // floating-permission request.
            HintDataDialogFragment.newInstance().setTitle(getString(R.string.tips_title),
                    0).setContent(getString(R.string.floating_window_permission), true)
                    .setCancel("", 0)
                    .setOk("", 0).setCancelBlank(false).
                    setOnDialogListener(new HintDataDialogFragment.OnDialogListener() {
                        @Override
                        public void onSucceedListener(View v) {
                            AppStart.getFloatingPermission(TpmsMainActivity.this);
                        }

                        @Override
                        public void onCancelListener(View v) {

                        }
                    }).show(getSupportFragmentManager());
        }
    }

    @Override
    protected void onDestroy() {
        // Persists the values loaded in initData so they can be read back on the next launch.
        SPUtils.put(TpmsMainActivity.this, "INIT_PRESSURE", pressure);
        SPUtils.put(TpmsMainActivity.this, "INIT_TEMPERATURE", temperature);
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Undoes the startForeground performed by the home-key branch of the receiver once the
        // screen is visible again.
        if(mainService != null) mainService.stopForeground(true);
        // The "no Bluetooth" label blinks with an 800 ms alpha animation while Bluetooth is off;
        // the receiver keeps this in sync with later state changes.
        if (!isBLEEnabled()) {
            AnimationUtils.alphaAnim(tv_no_ble, 800);
        } else {
            tv_no_ble.clearAnimation();
        }
        // A new receiver is registered on every resume and removed in onPause, so exactly one is
        // active while the screen is in the foreground.
        registerBroadcast();
        // Must run before noDeviceState, which paints the tiles from the state_* fields that
        // initData reloads through initLastData.
        initData();
        if (isVoice) {
            setActivityTitle(this, R.drawable.main_setting_press, R.string.app_name, R.mipmap.voice_open);
        } else {
            setActivityTitle(this, R.drawable.main_setting_press, R.string.app_name, R.mipmap.voice_close);
        }
        noDeviceState();
        // Binding creates the service if needed, and onServiceConnected then attaches the data
        // listener.
        bindService(service, conn, Context.BIND_AUTO_CREATE);
    }

    ServiceConnection conn = new ServiceConnection() {
        @Override
        public void onServiceDisconnected(ComponentName name) {
            Log.i("TAG", "MainTpmsActivity onServiceDisconnected: ");

        }

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            Log.i("TAG", "MainTpmsActivity onServiceConnected: ");
            // The binder is a ScanService.LocalBinder; the service it returns is cast to
            // MainService.
            ScanService.LocalBinder localBinder = (ScanService.LocalBinder) service;
            mainService = (MainService) localBinder.getScanService();
            if (mainService != null) {
                // Plays the bind prompt only when a bind message exists and the voice alarm is on;
                // clearing the flag stops later reconnections from replaying it.
                if (bindString != null && (Boolean) SPUtils.get(TpmsMainActivity.this, "VOICE_ALARM", true)) {
                    if (application.isBindVoice()) {
                        VoiceMsgUtilsNew.getVoiceMsgUtils(TpmsMainActivity.this).playBindDevice();
                        application.setBindVoice(false);
                    }
                }
                // Scanning starts only when Bluetooth is on, at least one sensor is stored and the
                // service is not already scanning.
                if (isBLEEnabled()) {
                    //判断是否有绑定设备
                    if (!isNoDevice()) {
                        if (!mainService.isScanning()) {
                            startScanBle();
                        }
                    }
                }
                // Each tyre update is packed into a Bundle and posted to the handler rather than
                // applied directly.
                mainService.setDataListener(new DataListener() {
                    @Override
                    public void onTyreData(Config.DevicePosition devicePosition, TyreState tyreData) {
                        android.os.Message message = new android.os.Message();
                        Bundle bundle = new Bundle();
                        bundle.putSerializable("Position", devicePosition);
                        bundle.putSerializable("TyreState", tyreData);
                        message.setData(bundle);
                        handler.sendMessage(message);
                    }

                    @Override
                    public void getBindDeviceId(String bindDeviceId) {

                    }
                });

            }
        }
    };


    @Override
    protected void onPause() {
        // The stop-scan flag is set when the user opens a device-selection screen and cleared by
        // initData on resume; scanning therefore stops only on those pauses.
        if (application.isStopScan() && mainService != null) {
            mainService.stopScanBle();
        }
        // mainService keeps its reference after unbinding and is replaced on the next connection.
        unbindService(conn);
        unregisterReceiver(tpmsActivityBroadCast);
        super.onPause();
    }

    /**
     * Mirrors the "VOICE_ALARM" preference: initData reloads it, and onClick toggles and persists
     * it.
     */
    private boolean isVoice = true;

    /**
     * 检查蓝牙权限
     */
    private void initPermission() {
        // With no stored sensor the Bluetooth permission request is skipped, and so is the
        // notification check that follows it.
        if (isNoDevice()) return;

        // The notification check runs whether the Bluetooth request succeeds or fails, so the two
        // prompts appear one after the other.
        new CheckBluetoothPermissionUtils(this).checkPermissions(new OnPermissionListener() {
            @Override
            public void onPermissionsSuccess(String[] permissions) {
                Log.e("ljl","onPermissionsSuccess: 请求权限成功");
                checkNotificationPermission();
            }

            @Override
            public void onPermissionsFailure() {
                Log.e("ljl","onPermissionsFailure: 请求权限失败");
                checkNotificationPermission();
            }
        });
    }

    /**
     * 检查通知权限
     */
    private void checkNotificationPermission() {
        // Applies only when isTiramisu() reports true, and like the floating dialog it is limited
        // to once per day, here through the "NotificationDialog" key.
        if (CheckNotificationPermissionUtilsKt.isTiramisu()) {
            String nowDay = TimeUtils.getTimeDay(System.currentTimeMillis(), "/");
            Object day = SPUtils.get(TpmsMainActivity.this, "NotificationDialog", "");
            if (nowDay.equals(day)) {
                return;
            }
            SPUtils.put(TpmsMainActivity.this, "NotificationDialog", nowDay);
            new CheckNotificationPermissionUtils(this).checkPermission(null);
        }
    }

    /**
     * 注册广播
     */
    private void registerBroadcast()
    {
        tpmsActivityBroadCast = new TpmsActivityBroadCast();
        IntentFilter filter = new IntentFilter();
        // "noSignal" is an app-defined action carrying a "deviceposition" extra, which the
        // receiver maps to a tile.
        filter.addAction("noSignal");
        filter.addAction(Intent.ACTION_CLOSE_SYSTEM_DIALOGS);
        filter.addAction(BluetoothAdapter.ACTION_STATE_CHANGED);
        // The receiver is registered as not exported, so other apps cannot send it these actions.
        ContextCompat.registerReceiver(this,tpmsActivityBroadCast,filter,ContextCompat.RECEIVER_NOT_EXPORTED);
    }

    /**
     * 设置每个Tyre的状态
     */
    private void setData(Config.DevicePosition devicePosition, TyreState tyreState)
    {
        // devicePosition must be non-null, because switching on a null enum throws
        // NullPointerException. tyreState may be null (noDeviceState passes cached states that are
        // null when no database row exists) and is handed to the view as is.
        switch (devicePosition)
        {
            case LEFT_FRONT:
                state_left_front = tyreState;
                tyre_left_front.setText(tyreState);
                break;
            case RIGHT_FRONT:
                state_right_front = tyreState;
                tyre_right_front.setText(tyreState);
                break;
            case LEFT_REAR:
                state_left_rear = tyreState;
                tyre_left_rear.setText(tyreState);
                break;
            case RIGHT_REAR:
                state_right_rear = tyreState;
                tyre_right_rear.setText(tyreState);
                break;
            default:
        }
    }

    /**
     * 判断是否有保存传感器
     */
    private boolean isNoDevice()
    {
        // Besides answering, this refreshes deviceIdMap as a side effect, and the home-key branch
        // relies on that.
        deviceIdMap.put(Config.DevicePosition.LEFT_FRONT, (String) SPUtils.get(this, "ADDRESS_LEFT_FRONT", strDefault));
        deviceIdMap.put(Config.DevicePosition.LEFT_REAR, (String) SPUtils.get(this, "ADDRESS_LEFT_REAR", strDefault));
        deviceIdMap.put(Config.DevicePosition.RIGHT_FRONT, (String) SPUtils.get(this, "ADDRESS_RIGHT_FRONT", strDefault));
        deviceIdMap.put(Config.DevicePosition.RIGHT_REAR, (String) SPUtils.get(this, "ADDRESS_RIGHT_REAR", strDefault));
        // Returns false at the first stored address that differs from "0"; for example, with only
        // ADDRESS_RIGHT_REAR set, the first three checks fall through and the fourth returns
        // false.
        if (!SPUtils.get(this, "ADDRESS_LEFT_FRONT", strDefault).equals(strDefault)) {
            return false;
        }
        if (!SPUtils.get(this, "ADDRESS_LEFT_REAR", strDefault).equals(strDefault)) {
            return false;
        }
        if (!SPUtils.get(this, "ADDRESS_RIGHT_FRONT", strDefault).equals(strDefault)) {
            return false;
        }
        if (!SPUtils.get(this, "ADDRESS_RIGHT_REAR", strDefault).equals(strDefault)) {
            return false;
        }
        return true;
    }

    /**
     * Binds the four tyre tiles; all of them share this activity's onClick.
     */
    private void initViews() {
        tv_no_ble = findViewById(R.id.tv_no_ble);
        tyre_left_front = findViewById(R.id.tyre_left_front);
        tyre_right_front = findViewById(R.id.tyre_right_front);
        tyre_left_rear = findViewById(R.id.tyre_left_rear);
        tyre_right_rear = findViewById(R.id.tyre_right_rear);
        tyre_left_front.setOnClickListener(this);
        tyre_right_front.setOnClickListener(this);
        tyre_left_rear.setOnClickListener(this);
        tyre_right_rear.setOnClickListener(this);
    }

    private void initSlideMenu() {
        initSlidingMenu();
    }

    /**
     * Fills the map before VoiceMsgUtils.getBindMsg reads it in onCreate.
     */
    private void initDeviceMap() {
        deviceIdMap.put(Config.DevicePosition.LEFT_FRONT, (String) SPUtils.get(this, "ADDRESS_LEFT_FRONT", strDefault));
        deviceIdMap.put(Config.DevicePosition.LEFT_REAR, (String) SPUtils.get(this, "ADDRESS_LEFT_REAR", strDefault));
        deviceIdMap.put(Config.DevicePosition.RIGHT_FRONT, (String) SPUtils.get(this, "ADDRESS_RIGHT_FRONT", strDefault));
        deviceIdMap.put(Config.DevicePosition.RIGHT_REAR, (String) SPUtils.get(this, "ADDRESS_RIGHT_REAR", strDefault));
    }

    /**
     * Resets the stop-scan flag so that a later onPause stops scanning only if the user again
     * opens a device-selection screen.
     */
    private void initData() {
        application.setStopScan(false);
        deviceIdMap.put(Config.DevicePosition.LEFT_FRONT, (String) SPUtils.get(this, "ADDRESS_LEFT_FRONT", strDefault));
        deviceIdMap.put(Config.DevicePosition.LEFT_REAR, (String) SPUtils.get(this, "ADDRESS_LEFT_REAR", strDefault));
        deviceIdMap.put(Config.DevicePosition.RIGHT_FRONT, (String) SPUtils.get(this, "ADDRESS_RIGHT_FRONT", strDefault));
        deviceIdMap.put(Config.DevicePosition.RIGHT_REAR, (String) SPUtils.get(this, "ADDRESS_RIGHT_REAR", strDefault));
        // The default is passed as a float, matching the float that onDestroy writes under the
        // same key.
        pressure = (float) SPUtils.get(this, "INIT_PRESSURE", (float) 0.0);
        temperature = (int) SPUtils.get(TpmsMainActivity.this, "INIT_TEMPERATURE", 0);
        isVoice = (boolean) SPUtils.get(TpmsMainActivity.this, "VOICE_ALARM", true);
        initLastData();
    }

    /**
     * Creates a placeholder row with zero readings for the given id, formatted in the user's
     * stored temperature and pressure units. Nothing is written when a row already exists.
     */
    private void insertNull(Long id) {
        Log.i("TAG", "TpmsMainActivity insertNull: ");
        tpms tpmsEntity = getDBHelper().loadTpms(id);
        if (tpmsEntity == null) {
            TyreState tyreState = HandleDatas.getTyreState(TpmsMainActivity.this, null, 0, 0, 0,
                    false, (int) SPUtils.get(TpmsMainActivity.this, "TEMPERATURE_UNIT", Configs.UNIT_C),
                    (int) SPUtils.get(TpmsMainActivity.this, "PRESSURE_UNIT", Configs.UNIT_BAR));
            tpmsEntity = HandleDatas.newTPMS(id, tyreState);
            getDBHelper().addOrReplace(tpmsEntity);
        }
    }

    /**
     * Ensures each bound position has a database row, so initLastData can find a state for it. Ids
     * map 1 to left front, 2 to left rear, 3 to right front and 4 to right rear, the same mapping
     * initLastData uses.
     */
    private void initSpl() {
        if (!SPUtils.get(this, "ADDRESS_LEFT_FRONT", strDefault).equals(strDefault)) {
            if (getDBHelper().loadTpms(1L) == null) {
                insertNull(1L);
            }
        }
        if (!SPUtils.get(this, "ADDRESS_LEFT_REAR", strDefault).equals(strDefault)) {
            if (getDBHelper().loadTpms(2L) == null) {
                insertNull(2L);
            }
        }
        if (!SPUtils.get(this, "ADDRESS_RIGHT_FRONT", strDefault).equals(strDefault)) {
            if (getDBHelper().loadTpms(3L) == null) {
                insertNull(3L);
            }
        }
        if (!SPUtils.get(this, "ADDRESS_RIGHT_REAR", strDefault).equals(strDefault)) {
            if (getDBHelper().loadTpms(4L) == null) {
                insertNull(4L);
            }
        }
    }

    /**
     * The states are cleared first so that a position without a database row ends up null instead
     * of keeping a stale state from an earlier resume.
     */
    private void initLastData() {
        this.state_left_front = null;
        this.state_left_rear = null;
        this.state_right_front = null;
        this.state_right_rear = null;
        tpmsList = getDBHelper().loadAllTpms();
        Log.i("TAG", "initLastData: tpmsList " + tpmsList);
        // Each row is matched by id alone; ids outside 1 to 4 are ignored.
        for (int j = 0; j < tpmsList.size(); j++) {
            if (tpmsList.get(j).getId() == 1L)
                this.state_left_front = HandleDatas.getState(tpmsList.get(j));
            if (tpmsList.get(j).getId() == 2L)
                this.state_left_rear = HandleDatas.getState(tpmsList.get(j));
            if (tpmsList.get(j).getId() == 3L)
                this.state_right_front = HandleDatas.getState(tpmsList.get(j));
            if (tpmsList.get(j).getId() == 4L)
                this.state_right_rear = HandleDatas.getState(tpmsList.get(j));
        }
    }

    private MainService mainService = null;
    private Intent service;

    /**
     * An unbound tile is blanked and left clickable, so tapping it opens device selection. A bound
     * tile is made non-clickable and shows its cached state.
     */
    private void noDeviceState() {
        if (SPUtils.get(this, "ADDRESS_LEFT_FRONT", strDefault).equals(strDefault)) {
            tyre_left_front.setText(null);
            tyre_left_front.setClickable(true);
        } else {
            tyre_left_front.setClickable(false);
            setData(Config.DevicePosition.LEFT_FRONT, state_left_front);
        }
        if (SPUtils.get(this, "ADDRESS_LEFT_REAR", strDefault).equals(strDefault)) {
            tyre_left_rear.setText(null);
            tyre_left_rear.setClickable(true);
        } else {
            tyre_left_rear.setClickable(false);
            setData(Config.DevicePosition.LEFT_REAR, state_left_rear);
        }
        if (SPUtils.get(this, "ADDRESS_RIGHT_FRONT", strDefault).equals(strDefault)) {
            tyre_right_front.setText(null);
            tyre_right_front.setClickable(true);
        } else {
            tyre_right_front.setClickable(false);
            setData(Config.DevicePosition.RIGHT_FRONT, state_right_front);
        }
        if (SPUtils.get(this, "ADDRESS_RIGHT_REAR", strDefault).equals(strDefault)) {
            tyre_right_rear.setText(null);
            tyre_right_rear.setClickable(true);
        } else {
            tyre_right_rear.setClickable(false);
            setData(Config.DevicePosition.RIGHT_REAR, state_right_rear);
        }
    }

    private SlidingMenu menu;

    /**
     * Handles the title-bar buttons, the four tyre tiles and the menu's close button through a
     * single listener.
     */
    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.ib_title_left) { // 侧滑菜单
            menu.showMenu();
        } else if (id == R.id.btn_title_right) {
            // Toggling voice flips the flag, persists it, broadcasts "stopVoice" or "openVoice",
            // and swaps the title icon to match.
            if (isVoice) {
                isVoice = false;
                SPUtils.put(TpmsMainActivity.this, "VOICE_ALARM", false);
                BroadCastUtils.sendBroadcast(new Intent("stopVoice"), TpmsMainActivity.this);
                setActivityTitle(this, R.mipmap.main_setting, R.string.app_name, R.mipmap.voice_close);
            } else {
                isVoice = true;
                SPUtils.put(TpmsMainActivity.this, "VOICE_ALARM", true);
                BroadCastUtils.sendBroadcast(new Intent("openVoice"), TpmsMainActivity.this);
                setActivityTitle(this, R.mipmap.main_setting, R.string.app_name, R.mipmap.voice_open);
            }
        } else if (id == R.id.tyre_left_front) {
            // Opening device selection from a tile sets the stop-scan flag, so onPause stops the
            // service's scan while the user picks a sensor.
            openActivity(ChooseDeviceActivity.class);
            application.setStopScan(true);
        } else if (id == R.id.tyre_left_rear) {
            openActivity(ChooseDeviceActivity.class);
            application.setStopScan(true);
        } else if (id == R.id.tyre_right_front) {
            openActivity(ChooseDeviceActivity.class);
            application.setStopScan(true);
        } else if (id == R.id.tyre_right_rear) {
            openActivity(ChooseDeviceActivity.class);
            application.setStopScan(true);
        } else if (id == R.id.ib_menu_left) {
            menu.showContent();
        }
    }

    /**
     * 初始化侧滑栏
     */
    private void initSlidingMenu() {
        // configure the SlidingMenu
        menu = new SlidingMenu(this);
        menu.setMode(SlidingMenu.LEFT);
        menu.setTouchModeAbove(SlidingMenu.TOUCHMODE_MARGIN);
        menu.setShadowWidthRes(R.dimen.shadow_width);
        menu.setShadowDrawable(R.drawable.shadow);
        menu.setBackgroundResource(R.drawable.bg_left_menu);
        final int orientation = getResources().getConfiguration().orientation;
        // The behind offset depends on orientation; any orientation other than landscape or
        // portrait keeps the library default.
        if (Configuration.ORIENTATION_LANDSCAPE == orientation) {
            menu.setBehindOffsetRes(R.dimen.slidingmenu_offset_1);
        } else if (Configuration.ORIENTATION_PORTRAIT == orientation) {
            menu.setBehindOffsetRes(R.dimen.slidingmenu_offset);
        }
        // 0.35 sets how much the content fades as the menu slides over it.
        menu.setFadeDegree(0.35f);
        menu.attachToActivity(this, SlidingMenu.SLIDING_CONTENT);// 设置附加view到slidingMenu
        menu.setMenu(R.layout.left_menu);// 设置slidingMenu的布局文件
        initViews(menu.getMenu());// 初始化slidingMenu的控件
    }

    /**
     * Wires the menu's close button and its settings list.
     */
    private void initViews(View menuView) {
        ImageButton ib_menu_left = menuView.findViewById(R.id.ib_menu_left);
        ib_menu_left.setOnClickListener(this);

        AbsListView lv_setting_list = menuView.findViewById(R.id.lv_setting_list);
        SettingAdapter adapter = new SettingAdapter(this);
        lv_setting_list.setAdapter(adapter);
        lv_setting_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                // Positions 0 to 5 follow SettingAdapter's row order. Only rows 1 and 2 set the
                // stop-scan flag, so scanning continues through the settings, help and buy
                // screens; positions outside that range do nothing.
                switch (position) {
                    case 0:
                        menu.showContent();
                        break;
                    case 1:// 换车
                        openActivity(ChooseDeviceActivity.class);
                        application.setStopScan(true);
                        break;
                    case 2:
                        openActivity(ChangeActivity.class);
                        application.setStopScan(true);
                        break;
                    case 3:// 设置
                        openActivity(SettingActivity.class);
                        break;
                    case 4:// 帮助
                       openActivity(HelpActivity.class);
                        break;
                    case 5:// 购买
                        openActivity(BuyActivity.class);
                        break;
                }

            }
        });
    }

    /**
     * 开始搜索蓝牙
     */
    private void startScanBle() {
        // Guards against starting a scan before the service connection has delivered mainService.
        if(mainService != null) {
            mainService.startScanBle();
        }
    }

    /**
     * An inner class so it can update the activity's tiles and cached states directly.
     */
    private class TpmsActivityBroadCast extends BroadcastReceiver
    {

         final String SYS_KEY = "reason";
         final String SYS_HOME_KEY = "homekey";
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if("noSignal".equals(action))
            {
                int position = intent.getIntExtra("deviceposition",0);
                switch (position)
                {
                    case MainService.LEFT_FRONT_POSITION:
                        // Assumes the cached state for that position is non-null, which initSpl
                        // and initLastData arrange for bound positions. It marks that state as
                        // having no signal and repaints its tile.
                        state_left_front.setNoSignal(true);
                        tyre_left_front.setText(state_left_front);
                        break;
                    case MainService.LEFT_REAR_POSITION:
                        state_left_rear.setNoSignal(true);
                        tyre_left_rear.setText(state_left_rear);
                        break;
                    case MainService.RIGHT_FRONT_POSITION:
                        state_right_front.setNoSignal(true);
                        tyre_right_front.setText(state_right_front);
                        break;
                    case MainService.RIGHT_REAR_POSITION:
                        state_right_rear.setNoSignal(true);
                        tyre_right_rear.setText(state_right_rear);
                        break;
                    default:
                        break;
                }

            }
            else if(action.equals(Intent.ACTION_CLOSE_SYSTEM_DIALOGS))
            {
                //表示按了home键,程序到了后台
                String reason = intent.getStringExtra(SYS_KEY);
                if(null != reason)
                {
                    // Only the home-key reason with a bound service counts; other reasons, or a
                    // null one, are ignored.
                    if(reason.equals(SYS_HOME_KEY) && mainService != null)
                    {
                        // Moves the service to the foreground with a spoken notice only when a
                        // sensor is stored and Bluetooth is on; onResume's stopForeground reverses
                        // this.
                        if(!isNoDevice() && isBLEEnabled())
                        {
                            VoiceMsgUtilsNew.getVoiceMsgUtils(TpmsMainActivity.this).playBackground();
                            mainService.startForeground();
                        }
                    }
                }
            }else if(BluetoothAdapter.ACTION_STATE_CHANGED.equals(action)){
                // A default of -1 matches neither case, and intermediate states such as turning on
                // or off leave the label unchanged.
                switch (intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, -1))
                {
                    case BluetoothAdapter.STATE_ON:
                        tv_no_ble.clearAnimation();
                        break;
                    case BluetoothAdapter.STATE_OFF:
                        AnimationUtils.alphaAnim(tv_no_ble, 800);
                        break;
                }
            }
        }
    }


    private HintDataDialogFragment hintDataDialogFragment;

    /**
     * 二次弹框请求蓝牙权限
     */
    private void showDisclosure() {

        // Nothing is shown if the Bluetooth permissions are already granted; choosing to carry on
        // reruns initPermission, including its no-device early return.
        if (CheckBluetoothPermissionUtils.checkPermissionIsOk(this)) return;
        HintDataDialogFragment.newInstance().setTitle(getString(R.string.deactivate_tips_title),
                0).setContent(getString(R.string.permission_disclosure), true)
                .setCancel(getString(R.string.turn_down), 0)
                .setOk(getString(R.string.carry_on), 0)
                .setOnDialogListener(new HintDataDialogFragment.OnDialogListener() {
                    @Override
                    public void onSucceedListener(View v) {
                        initPermission();
                    }

                    @Override
                    public void onCancelListener(View v) {

                    }
                }).show(getSupportFragmentManager());
    }
}
