/*
 * Runs the background service that scans for four tyre sensors, turns each sensor reading into a
 * stored tyre state, and raises alarms through notifications and speech. Readings arrive in
 * getTyreInfoMap. A reading identical to the previous one is dropped. Otherwise setState checks it
 * for voice, notification and battery alarms, and saveData writes the row for that wheel and tells
 * the UI. One main-thread handler carries everything in order: the scan loop, the 5-second
 * no-signal check and the queued speech. onStartCommand must run before any reading, because it
 * sets up the application, voiceMsgUtils, the alarm texts and the synthesizer.
 */
package zalvotia.net.cn.itpms.service;

import zalvotia.net.cn.itpms.R;
import zalvotia.net.cn.itpms.act.TpmsMainActivity;
import zalvotia.net.cn.itpms.base.InitApplication;
import zalvotia.net.cn.itpms.entity.TyreState;
import zalvotia.net.cn.itpms.provide.DBHelper;
import zalvotia.net.cn.itpms.provide.tpms;
import zalvotia.net.cn.itpms.utils.BroadCastUtils;
import zalvotia.net.cn.itpms.utils.Configs;
import zalvotia.net.cn.itpms.utils.HandleDatas;
import zalvotia.net.cn.itpms.utils.L;
import zalvotia.net.cn.itpms.utils.SPUtils;
import zalvotia.net.cn.itpms.utils.TipHelper;
import zalvotia.net.cn.itpms.utils.VoiceMsgUtils;

import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import androidx.core.app.NotificationCompat;
import android.text.TextUtils;

import cn.net.zalvotia.tpmsservice.entity.TyreInfo;
import cn.net.zalvotia.tpmsservice.service.ScanService;
import cn.net.zalvotia.tpmsservice.utils.Config;

import com.baidu.tts.auth.AuthInfo;
import com.baidu.tts.client.SpeechError;
import com.baidu.tts.client.SpeechSynthesizer;
import com.baidu.tts.client.SpeechSynthesizerListener;
import com.baidu.tts.client.TtsMode;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 主要服务，包括扫描设备，解析设备数据，保存设备数据，语音提醒等功能
 */
public class MainService extends ScanService {

    private static final String TAG = "MainService";
    /**
     * Every alert notification uses id 0, so each new alert replaces the one already shown.
     */
    private int notification_id = 0;
    /**
     * Kept apart from notification_id so alerts never replace the foreground notification.
     */
    private static final int FOREGROUND_ID = 1;
    private TpmsBroadcastReceiver tpmsReceiver;
    private NotificationManager mNotificationManager;
    private NotificationCompat.Builder mBuilder;
    private Notification notification;
    private boolean isError = false;
    /**
     * Tracks whether the scan loop is meant to run. scanInService, bluetoothStateOn and
     * getBindDevice set it; stopScanBle and STOP_SERVICE_SCAN clear it.
     */
    private boolean isScanning = false;

    private InitApplication application;
    /**
     * Holds the latest reading for each position. isNormal uses it to tell whether all four wheels
     * have reported, and timeRun clears it once all four wheels have lost signal.
     */
    private Map<Config.DevicePosition, TyreInfo> infoMap = new HashMap<>();
    /**
     * Holds the state built from the most recent reading. saveData writes this field rather than
     * its info argument, so it must be set before saveData runs.
     */
    private TyreState tyreState;

    private ArrayList<tpms> tpmsList = new ArrayList<>();
    /**
     * Holds the last reading per wheel. timeRun reports a lost signal only for wheels that have
     * one.
     */
    private TyreInfo info_lf, info_lr, info_rf, info_rr;
    /**
     * Holds the database row per wheel, with ids 1 to 4 for left front, left rear, right front and
     * right rear.
     */
    private tpms tpms_lf, tpms_lr, tpms_rf, tpms_rr;
    /**
     * Holds alarm text from setState that is waiting to be spoken. speechCurrentRunnable clears it
     * after speaking, so each message is said once.
     */
    private String currentVoiceMsg = null;
    /**
     * True while the synthesizer may start a new alert. It is cleared when synthesis starts and
     * set again three seconds after speech finishes, on error, or by stopVoice.
     */
    private boolean isOpen = true;
    /**
     * True while the "all normal" announcement is still due. It becomes false once any alarm text
     * appears or the announcement is posted, and true again when all four wheels lose signal.
     */
    private boolean normalFlag = true;

    /**
     * Unit choices and alarm thresholds come from preferences in initUnit, which initData calls.
     * Defaults are 3.0 pressure ceiling, 2.0 floor and 65.0 temperature ceiling. All are passed to
     * HandleDatas.getTyreState.
     */
    private int pressure_unit;
    private int temperature_unit;
    private float pressure_ceiling, pressure_floor;
    private float temperature_ceiling;

    /**
     * Runs on the main thread, where the service fields are created. It orders scan, check and
     * speech callbacks, and it receives the notification messages posted by setState.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            Bundle bundle = msg.getData();
            bundle.getBoolean("isError");
            String notifyMessage = bundle.getString("notifyMessage");
            // A notification is built only while the application allows it. createNotification
            // then turns that permission off, so later alarms give no notification until something
            // enables it again.
            if (application.isNotify() && notifyMessage != null)
                createNotification(notifyMessage);
        }
    };

    /**
     * Observers of this URI are notified after every change to tyre rows.
     */
    private static final Uri CONTENT_URI = Uri.parse("content://zalvotia.net.cn.itpms/tpms");

    /**
     * Each flag drops to false the first time that wheel's battery alarm is set. Nothing shown
     * sets it back, so each wheel raises the battery alarm at most once per service instance.
     */
    private boolean powerState_lf = true, powerState_lr = true,
            powerState_rf = true, powerState_rr = true;
    /**
     * Holds battery alarm text waiting to be spoken. powerAlarmRun speaks it, and only
     * onSpeechFinish posts that runnable.
     */
    private String strPowerAlarm;

    /**
     * 语音相关代码
     * ********************************************************************************************************
     */
    // ================== 初始化参数设置开始 ==========================
    private static final String APP_ID = "YOUR_APP_ID";

    private static final String API_KEY = "YOUR_API_KEY";

    private static final String SECRET_KEY = "YOUR_SECRET_KEY";

    /**
     * The synthesizer takes every parameter as a string, so speaker, volume, speed, pitch and
     * vocoder level are kept as text.
     */
    private static final String PARAM_SPEAKER = "0";

    private static final String PARAM_VOLUME = "9";

    private static final String PARAM_SPEED = "5";

    private static final String PARAM_PITCH = "5";

    private static final String PARAM_VOCODER_OPTIM_LEVEL = "2";

    // ================== 初始化参数设置完毕 ==========================

    private static final String TEXT_MODEL_NAME = "bd_etts_text.dat";
    /**
     * initialEnv copies these model files from assets into mSampleDirPath, and initBdTTS loads
     * them from there, so the names must match the asset files.
     */
    private static final String ENGLISH_TEXT_MODEL_NAME = "bd_etts_text_en.dat";

    // 离线发音选择，VOICE_FEMALE即为离线女声发音。
    private static final String SPEECH_FEMALE_MODEL_NAME = "bd_etts_speech_female.dat";
    // 离线女声英文
    private static final String ENGLISH_SPEECH_FEMALE_MODEL_NAME = "bd_etts_speech_female_en.dat";

    /**
     * Builds the alarm text for each reading and keeps the list of current alarm texts that the
     * speech rotation reads.
     */
    private VoiceMsgUtils voiceMsgUtils;

    /**
     * 初始化语音合成
     */
    private void initBdTTS() {
        // 获取语音合成对象实例
        mSpeechSynthesizer = SpeechSynthesizer.getInstance();
        // Runs after initialEnv has set mSampleDirPath, because the model paths below are built
        // from that directory.
        mSpeechSynthesizer.setContext(this);
        // 设置语音合成状态监听
        mSpeechSynthesizer
                .setSpeechSynthesizerListener(new MySpeechSynthesizerListener());
        // 文本模型文件路径 (离线引擎使用)
        mSpeechSynthesizer.setParam(SpeechSynthesizer.PARAM_TTS_TEXT_MODEL_FILE,
                mSampleDirPath + "/" + TEXT_MODEL_NAME);
        // 声学模型文件路径 (离线引擎使用)
        mSpeechSynthesizer.setParam(SpeechSynthesizer.PARAM_TTS_SPEECH_MODEL_FILE,
                mSampleDirPath + "/" + SPEECH_FEMALE_MODEL_NAME);

        // 设置APPID，APPKEY，SECRET_KEY
        mSpeechSynthesizer.setAppId(APP_ID);
        mSpeechSynthesizer.setApiKey(API_KEY, SECRET_KEY);
        // 发音人
        mSpeechSynthesizer.setParam(SpeechSynthesizer.PARAM_SPEAKER,
                PARAM_SPEAKER);
        // 设置合成的音量
        mSpeechSynthesizer.setParam(SpeechSynthesizer.PARAM_VOLUME, PARAM_VOLUME);
        // 设置合成的语速
        mSpeechSynthesizer.setParam(SpeechSynthesizer.PARAM_SPEED, PARAM_SPEED);
        // 设置合成的语调
        mSpeechSynthesizer.setParam(SpeechSynthesizer.PARAM_PITCH, PARAM_PITCH);

        mSpeechSynthesizer.setParam(SpeechSynthesizer.PARAM_VOCODER_OPTIM_LEVEL,
                PARAM_VOCODER_OPTIM_LEVEL);
        // Uses the library's default mix mode, together with TtsMode.MIX for authorization and
        // init below.
        mSpeechSynthesizer.setParam(SpeechSynthesizer.PARAM_MIX_MODE,
                SpeechSynthesizer.MIX_MODE_DEFAULT);

        // 授权检测接口
        // AuthInfo：isSuccess()方法标识是否授权成功
        AuthInfo authInfo = mSpeechSynthesizer.auth(TtsMode.MIX);
        // A failed authorization is only logged. initTts and the English model load still run
        // afterwards.
        if (authInfo.isSuccess()) {
            L.e(TAG, "auth success");
        } else {
            String errorMsg = authInfo.getTtsError().getDetailMessage();
            L.e(TAG, "auth failed errorMsg=" + errorMsg);
        }

        // 初始化tts
        mSpeechSynthesizer.initTts(TtsMode.MIX);
        // 加载离线英文资源（提供离线英文合成功能）
        mSpeechSynthesizer.loadEnglishModel(mSampleDirPath + "/"
                        + ENGLISH_TEXT_MODEL_NAME,
                mSampleDirPath + "/" + ENGLISH_SPEECH_FEMALE_MODEL_NAME);
    }

    /**
     * Both arrays are indexed 0 to 3 as left front, left rear, right front, right rear. They are
     * loaded in onStartCommand and must hold at least four entries.
     */
    private String[] noSignal;
    private String[] powerAlarm;

    /**
     * 将语音模型文件从assets复制到存储目录
     */
    private void initialEnv() {
        // Keeps a directory that is already set and falls back to the configured storage directory
        // only on the first call.
        if (mSampleDirPath == null) {
            mSampleDirPath = Configs.STORAGE_DIRECTORY;
        }
        Configs.makeDir(mSampleDirPath);
        Configs.copyFromAssetsToSdcard(false, SPEECH_FEMALE_MODEL_NAME,
                mSampleDirPath + "/" + SPEECH_FEMALE_MODEL_NAME, this);
        Configs.copyFromAssetsToSdcard(false, TEXT_MODEL_NAME, mSampleDirPath
                + "/" + TEXT_MODEL_NAME, this);

        // The English models are read from the "english/" folder of assets but copied flat into
        // the same directory as the others.
        Configs.copyFromAssetsToSdcard(false,
                "english/" + ENGLISH_SPEECH_FEMALE_MODEL_NAME, mSampleDirPath
                        + "/" + ENGLISH_SPEECH_FEMALE_MODEL_NAME, this);
        Configs.copyFromAssetsToSdcard(false, "english/" + ENGLISH_TEXT_MODEL_NAME,
                mSampleDirPath + "/" + ENGLISH_TEXT_MODEL_NAME, this);
    }

    /**
     * 语音播放的类
     */
    private SpeechSynthesizer mSpeechSynthesizer;
    /**
     * Stays null until initialEnv sets it.
     */
    private String mSampleDirPath;

    /**
     * Receives each new tyre state and each bound device address. While it is null, getTyreInfoMap
     * and getBindDevice forward nothing.
     */
    private DataListener dataListener;

    public void setDataListener(DataListener listener) {
        this.dataListener = listener;
    }

    /**
     * Posts an alert notification for the given text, then turns off further alert notifications
     * through the application flag.
     */
    private void createNotification(String notifyMessage) {
        mNotificationManager = (NotificationManager) this
                .getSystemService(Context.NOTIFICATION_SERVICE);
        notification = buildNotification(notifyMessage);
        // Plain assignment replaces the flags the builder set, including the ongoing one, so this
        // alert can be swiped away and clears when tapped.
        notification.flags = Notification.FLAG_AUTO_CANCEL;
        notification.defaults = Notification.DEFAULT_SOUND;// 设置默认声音
        mNotificationManager.notify(notification_id, notification);
        application.setNotify(false);
    }

    /**
     * Used both for alerts and for the foreground notification. On Android O and later, it creates
     * the channel first, because a notification without a channel is not shown there.
     */
    private Notification buildNotification(String notifyMessage) {
        // From Android O a notification is only shown on a channel.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
            ((NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE)).createNotificationChannel(
                    new NotificationChannel(Configs.CHANNEL_ID, Configs.CHANNEL_NAME, NotificationManager.IMPORTANCE_DEFAULT));
        mBuilder = new NotificationCompat.Builder(this, Configs.CHANNEL_ID);
        // Set the Notification type and default values.
        mBuilder.setContentIntent(getDefaultIntent())
                .setPriority(NotificationCompat.PRIORITY_DEFAULT)
                .setOngoing(true);
        mBuilder.setSmallIcon(R.mipmap.icon_tpms);
        mBuilder.setContentTitle(notifyMessage);
        mBuilder.setTicker(notifyMessage);
        return mBuilder.build();
    }

    /**
     * Keeps the service in the foreground (home key) with a notification on the app's channel.
     */
    public void startForeground() {
        // Shows the app name under FOREGROUND_ID, separate from the id-0 alerts.
        startForeground(FOREGROUND_ID, buildNotification(getString(R.string.app_name)));
    }

    private PendingIntent pendingIntent;

    /**
     * Tapping a notification opens the main activity. SINGLE_TOP reuses that activity if it is
     * already on top. Request code 0 with the same intent gives the same PendingIntent each time.
     */
    private PendingIntent getDefaultIntent() {
        Intent intent = new Intent(this, TpmsMainActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        pendingIntent = PendingIntent.getActivity(this, 0, intent, 0);
        return pendingIntent;
    }

    /**
     * The casts require each preference to be stored with the same type as its default (int for
     * units, float for thresholds).
     */
    private void initUnit() {
        pressure_unit = (int) SPUtils.get(MainService.this, "PRESSURE_UNIT",
                Configs.UNIT_BAR);
        pressure_ceiling = (float) SPUtils.get(MainService.this,
                "PRESSURE_CEILING", 3.0F);
        pressure_floor = (float) SPUtils.get(MainService.this, "PRESSURE_FLOOR",
                2.0F);

        temperature_unit = (int) SPUtils.get(MainService.this,
                "TEMPERATURE_UNIT", Configs.UNIT_C);
        temperature_ceiling = (float) SPUtils.get(MainService.this,
                "TEMPERATURE_CEILING", 65.0F);
    }

    /**
     * Reloads all rows and rebuilds the per-wheel state. Rows with ids 1 to 4 map to left front,
     * left rear, right front and right rear. Each stored reading passes through setState again, so
     * its alarms are raised again. A queued no-signal report for that wheel is cancelled. A row
     * that yields no reading leaves its info field null, so timeRun never reports that wheel.
     */
    private void initData() {
        tpmsList = getDBHelper().loadAllTpms();
        info_lf = null;
        info_lr = null;
        info_rf = null;
        info_rr = null;
        // The thresholds must be loaded before any later getTyreState call uses them.
        initUnit();
        for (int i = 0; i < tpmsList.size(); i++) {
            if (tpmsList.get(i).getId() == 1) {
                tpms_lf = tpmsList.get(i);
                info_lf = HandleDatas.getTyreInfo(MainService.this,
                        tpmsList.get(i));
                if (info_lf != null) {
                    setState(Config.DevicePosition.LEFT_FRONT, info_lf);
                    // Cancels a no-signal report that was posted but has not run yet, because this
                    // wheel now has a reading.
                    handler.removeCallbacks(leftFrontNoSignal);
                }
            }
            if (tpmsList.get(i).getId() == 2) {
                tpms_lr = tpmsList.get(i);
                info_lr = HandleDatas.getTyreInfo(MainService.this,
                        tpmsList.get(i));
                if (info_lr != null) {
                    setState(Config.DevicePosition.LEFT_REAR, info_lr);
                    handler.removeCallbacks(leftRearNoSignal);
                }
            }
            if (tpmsList.get(i).getId() == 3) {
                tpms_rf = tpmsList.get(i);
                info_rf = HandleDatas.getTyreInfo(MainService.this,
                        tpmsList.get(i));
                if (info_rf != null) {
                    setState(Config.DevicePosition.RIGHT_FRONT, info_rf);
                    handler.removeCallbacks(rightFrontNoSignal);
                }
            }
            if (tpmsList.get(i).getId() == 4) {
                tpms_rr = tpmsList.get(i);
                info_rr = HandleDatas.getTyreInfo(MainService.this,
                        tpmsList.get(i));
                if (info_rr != null) {
                    setState(Config.DevicePosition.RIGHT_REAR, info_rr);
                    handler.removeCallbacks(rightRearNoSignal);
                }
            }
        }
        // Tells listening screens to reload the rows.
        Intent intent = new Intent(Configs.DATA_CHANGE);
        BroadCastUtils.sendBroadcast(intent, MainService.this);
    }

    /**
     * Handles one reading's alarms. Text from voiceMsgUtils goes to the handler as a notification.
     * The text is spoken at once only if no rotated alarms were pending before this reading. A
     * battery alarm is kept when voltage is at most 2.4 or the device reports BATTERY_ERROR.
     */
    private void setState(Config.DevicePosition pos, TyreInfo info) {
        currentVoiceMsg = voiceMsgUtils.getVoiceMsg(pos, info);
        if (!TextUtils.isEmpty(currentVoiceMsg)) {
            normalFlag = false;
            Message msg = new Message();
            Bundle bundle = new Bundle();
            bundle.putString("notifyMessage", currentVoiceMsg);
            msg.setData(bundle);
            handler.sendMessage(msg);
            // stateList still holds the list from before this reading. When other alarms are
            // already rotating, the new text waits until onSpeechFinish picks it up.
            if (stateList.size() == 0) {
                if((boolean) SPUtils.get(MainService.this, "VOICE_ALARM",
                        true) == true && isOpen == true) {
                    // Removing first keeps at most one copy of the runnable in the queue.
                    handler.removeCallbacks(speechCurrentRunnable);
                    handler.post(speechCurrentRunnable);
                }
            }
        }
        // Refreshed after the check above, so the next reading sees the alarms this one produced.
        stateList=voiceMsgUtils.getStateList();
        // Example for the left front wheel: voltage 2.3 with the flag still true sets
        // strPowerAlarm to powerAlarm[0] and clears powerState_lf. A later reading of 2.3 changes
        // nothing.
        double power = info.getVoltage();
        switch (pos) {
            case LEFT_FRONT:
                if ((power <= 2.4 || info.getDeviceState().equals(
                        Config.DeviceState.BATTERY_ERROR))
                        && powerState_lf == true) {
                    strPowerAlarm = powerAlarm[0];
                    powerState_lf = false;
                }
                break;
            case LEFT_REAR:
                if ((power <= 2.4 || info.getDeviceState().equals(
                        Config.DeviceState.BATTERY_ERROR))
                        && powerState_lr == true) {
                    strPowerAlarm = powerAlarm[1];
                    powerState_lr = false;
                }
                break;
            case RIGHT_FRONT:
                if ((power <= 2.4 || info.getDeviceState().equals(
                        Config.DeviceState.BATTERY_ERROR))
                        && powerState_rf == true) {
                    strPowerAlarm = powerAlarm[2];
                    powerState_rf = false;
                }
                break;
            case RIGHT_REAR:
                if ((power <= 2.4 || info.getDeviceState().equals(
                        Config.DeviceState.BATTERY_ERROR))
                        && powerState_rr == true) {
                    strPowerAlarm = powerAlarm[3];
                    powerState_rr = false;
                }
                break;
            default:
                break;
        }
    }

    /**
     * Sent as the "deviceposition" extra of the noSignal broadcast. The values match the row ids
     * used for each wheel.
     */
    public static final int LEFT_FRONT_POSITION = 1;
    public static final int LEFT_REAR_POSITION = 2;
    public static final int RIGHT_FRONT_POSITION = 3;
    public static final int RIGHT_REAR_POSITION = 4;

    /**
     * 退出应用程序
     */
    public void exitPro() {
        // Stops this service, asks ActivityManager to end the package's background processes, then
        // kills the current process. Nothing after killProcess runs.
        Intent i = new Intent();
        i.setClass(this, MainService.class);
        this.stopService(i);
        String packName = this.getPackageName();
        ActivityManager activityMgr = (ActivityManager) this
                .getSystemService(ACTIVITY_SERVICE);
        activityMgr.restartPackage(packName);
        activityMgr.killBackgroundProcesses(packName);
        android.os.Process.killProcess(android.os.Process.myPid());
    }

    /**
     * Called from onCreate. onDestroy unregisters the same receiver, so these two calls must stay
     * paired.
     */
    private void registerBroadcast() {
        // register receiver
        tpmsReceiver = new TpmsBroadcastReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction("stopVoice");
        filter.addAction("openVoice");
        filter.addAction("stopScan");
        filter.addAction("BROADCAST_DATA_CHANGE");
        filter.addAction("STOP_SERVICE_SCAN");
        filter.addAction("BROADCAST_SWITCH_TIRE");
        filter.addAction(BluetoothAdapter.ACTION_STATE_CHANGED);
        filter.addAction("android.intent.action.ACC_OFF_KEYEVENT");
        filter.addAction("zalvotia.net.cn.itpms.ACC_OFF");
        filter.addAction("android.intent.action.ACC_ON_KEYEVENT");
        filter.addAction("zalvotia.net.cn.itpms.ACC_ON");

        this.registerReceiver(tpmsReceiver, filter);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

        // Everything below repeats on every start command, so each start reloads data and sets up
        // the synthesizer again.
        application = (InitApplication) getApplication();

        // The voice helper and the alarm text arrays must exist before initData, because initData
        // calls setState, which uses them.
        voiceMsgUtils = VoiceMsgUtils.getVoiceMsgUtils(this);
        noSignal = this.getResources().getStringArray(R.array.no_signal);
        powerAlarm = this.getResources().getStringArray(R.array.power_alarm);

        application.setServiceIsOver(false);
        isError = false;

        initialEnv();
        initBdTTS();
        initData();
        // The scan starts only for the FLAG_OPEN_PHONE action, with at least one bound sensor,
        // Bluetooth on and no scan already running. isNoDevice also fills deviceIdMap, which the
        // scan needs.
        if (null != intent && null != intent.getAction()
                && intent.getAction().equals("FLAG_OPEN_PHONE") && !isNoDevice() && isBLEEnabled()
                && !isScanning()) {
            scanInService();
        }
        // The system does not recreate the service on its own after killing it.
        return START_NOT_STICKY;
    }

    /**
     * Removing both runnables before posting keeps a second scan loop from running alongside the
     * first.
     */
    private void scanInService() {
        stopScan();
        handler.removeCallbacks(stopScanRunnable);
        handler.removeCallbacks(scanRunnable);
        handler.post(scanRunnable);
        isScanning=true;
    }

    /**
     * Starts the scan loop for the bound sensor ids.
     */
    public void startScanBle() {
        // Does nothing when no sensor address is bound.
        if (!isNoDevice())
            scanInService();
    }

    /**
     * Stops the scan loop.
     */
    public void stopScanBle() {
        // Removing both runnables ends the loop, because each one schedules the other.
        stopScan();
        isScanning = false;
        handler.removeCallbacks(scanRunnable);
        handler.removeCallbacks(stopScanRunnable);
    }

    @Override
    public void onCreate() {
        super.onCreate();

        registerBroadcast();
        resetTime();
        // Starts the no-signal check 5 seconds after creation. From then on it reschedules itself
        // every 5 seconds.
        handler.postDelayed(timeRun, 5000);

    }

    /**
     * Sets the current time on each row of a freshly loaded list. These rows are not written back
     * here.
     */
    private void resetTime() {
        tpmsList = getDBHelper().loadAllTpms();
        for (tpms item : tpmsList) {
            item.setTime(System.currentTimeMillis());
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The scan loop, the no-signal check and pending speech end with the service.
        stopScanBle();
        // A null token removes every queued callback and message, including the self-rescheduling
        // timeRun.
        handler.removeCallbacksAndMessages(null);
        if (mSpeechSynthesizer != null)
            mSpeechSynthesizer.release();
        // Matches the registration in onCreate.
        unregisterReceiver(tpmsReceiver);
        if (application != null)
            application.setServiceIsOver(true);
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Returns a fresh binder object on each bind.
        return new LocalBinder();
    }

    /**
     * Speaks at once, without going through the handler, but only when the voice alarm preference
     * is on and the synthesizer is free.
     */
    public void bindVoice(String v) {
        if ((boolean) SPUtils.get(MainService.this, "VOICE_ALARM", true) == true
                && isOpen == true) {
            mSpeechSynthesizer.speak(v);
        }
    }

    /**
     * Returns true only when all four positions have a reading in infoMap. It does not check the
     * values of those readings.
     */
    private boolean isNormal() {
        if (infoMap.get(Config.DevicePosition.LEFT_FRONT) == null
                || infoMap.get(Config.DevicePosition.LEFT_REAR) == null
                || infoMap.get(Config.DevicePosition.RIGHT_FRONT) == null
                || infoMap.get(Config.DevicePosition.RIGHT_REAR) == null)
            return false;
        return true;
    }

    /**
     * Writes the row for the given wheel, using ids 1 to 4 and the tyreState field. It then
     * broadcasts DATA_CHANGE and notifies CONTENT_URI, even when pos matches none of the four
     * positions.
     */
    private void saveData(Config.DevicePosition pos, TyreInfo info) {
        if (pos.equals(Config.DevicePosition.LEFT_FRONT)) {
            info_lf = info;
            tpms_lf = HandleDatas.newTPMS(1L, tyreState);
            getDBHelper().addOrReplace(tpms_lf);
        } else if (pos.equals(Config.DevicePosition.LEFT_REAR)) {
            info_lr = info;
            tpms_lr = HandleDatas.newTPMS(2L, tyreState);
            getDBHelper().addOrReplace(tpms_lr);
        } else if (pos.equals(Config.DevicePosition.RIGHT_FRONT)) {
            info_rf = info;
            tpms_rf = HandleDatas.newTPMS(3L, tyreState);
            getDBHelper().addOrReplace(tpms_rf);
        } else if (pos.equals(Config.DevicePosition.RIGHT_REAR)) {

            info_rr = info;
            tpms_rr = HandleDatas.newTPMS(4L, tyreState);
            getDBHelper().addOrReplace(tpms_rr);
        }
        Intent intent = new Intent(Configs.DATA_CHANGE);
        BroadCastUtils.sendBroadcast(intent, MainService.this);
        getContentResolver().notifyChange(CONTENT_URI, null);
    }

    /**
     * Hold the previous reading, so getTyreInfoMap can drop exact repeats.
     */
    private Config.DevicePosition lastPos;
    private TyreInfo lastInfo;


    /**
     * Returns true only if there is a previous reading and it has the same position, device state,
     * pressure, temperature and voltage. Any difference counts as a new reading.
     */
    private boolean isEquals(Config.DevicePosition pos, Config.DevicePosition pre_pos, TyreInfo info, TyreInfo preInfo) {
        if (pre_pos == null || preInfo == null) {
            return false;
        } else if (pos.equals(pre_pos) &&
                info.getDeviceState().equals(preInfo.getDeviceState()) &&
                info.getPressure() == preInfo.getPressure() &&
                info.getTemp() == preInfo.getTemp() &&
                info.getVoltage() == preInfo.getVoltage()) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Handles each reading passed in by the scanning superclass. An exact repeat of the last
     * reading is ignored, but lastPos and lastInfo are always updated. Example: left front, right
     * front, then left front again with identical values still processes the second left front
     * reading, because the last reading was from another wheel.
     */
    @Override
    protected void getTyreInfoMap(byte[] scanRecord, Config.DevicePosition dp, String id, TyreInfo info) {
        if (lastPos == null || lastInfo == null || !isEquals(dp, lastPos, info, lastInfo)) {
            tyreState = HandleDatas.getTyreState(MainService.this, info,
                    pressure_floor, pressure_ceiling, temperature_ceiling,
                    false, temperature_unit, pressure_unit);
            isError = false;

            // setState must run before the map update and saveData. It decides normalFlag and
            // stateList, and both are read just below.
            setState(dp, info);
            infoMap.put(dp, info);
            // Posts the "all normal" announcement once: when it is still due, all four wheels have
            // reported, and no alarm text is rotating.
            if (normalFlag && isNormal() && (stateList == null || stateList.size() == 0)) {
                handler.post(normalVoiceRunnable);
                normalFlag = false;
            }
            saveData(dp, info);
            if (dataListener != null)
                dataListener.onTyreData(dp, tyreState);
        }
        lastPos = dp;
        lastInfo = info;
    }

    /**
     * Forwards a bound device address. isScanning is set only when a listener is present.
     */
    @Override
    protected void getBindDevice(String address) {
        if (dataListener != null) {
            dataListener.getBindDeviceId(address);
            isScanning = true;
        }
    }

    private BluetoothAdapter mBluetoothAdapter;

    /**
     * Maps each position to its bound sensor address and is passed to startScan. isNoDevice fills
     * it, so isNoDevice must run before the scan loop starts.
     */
    private EnumMap<Config.DevicePosition, String> deviceIdMap = new EnumMap<>(Config.DevicePosition.class);

    /**
     * Refreshes deviceIdMap from preferences, then returns true only when all four stored
     * addresses are "0", which is the default for an unbound wheel. Example: with only the left
     * front address stored, the result is false and scanning may start.
     */
    private boolean isNoDevice() {
        deviceIdMap.put(Config.DevicePosition.LEFT_FRONT, (String) SPUtils.get(MainService.this, "ADDRESS_LEFT_FRONT", "0"));
        deviceIdMap.put(Config.DevicePosition.LEFT_REAR, (String) SPUtils.get(MainService.this, "ADDRESS_LEFT_REAR", "0"));
        deviceIdMap.put(Config.DevicePosition.RIGHT_FRONT, (String) SPUtils.get(MainService.this, "ADDRESS_RIGHT_FRONT", "0"));
        deviceIdMap.put(Config.DevicePosition.RIGHT_REAR, (String) SPUtils.get(MainService.this, "ADDRESS_RIGHT_REAR", "0"));
        return SPUtils
                .get(this, "ADDRESS_LEFT_FRONT", "0").equals("0")
                && SPUtils.get(this, "ADDRESS_LEFT_REAR", "0").equals(
                "0")
                && SPUtils.get(this, "ADDRESS_RIGHT_FRONT", "0").equals(
                "0")
                && SPUtils.get(this, "ADDRESS_RIGHT_REAR", "0").equals(
                "0");
    }

    @Override
    protected void bluetoothStateOn() {
        // Restarts the scan loop when Bluetooth comes back, provided a sensor is bound.
        if (isBLEEnabled() && !isNoDevice()) {
            handler.post(scanRunnable);
            isScanning=true;
        }
    }

    /**
     * 获取蓝牙适配器
     */
    protected void setBluetoothAdapter() {
        final BluetoothManager bluetoothManager = (BluetoothManager) getSystemService(Context.BLUETOOTH_SERVICE);
        mBluetoothAdapter = bluetoothManager.getAdapter();
    }

    /**
     * Handles the actions registered in registerBroadcast. It runs on the main thread, the same
     * thread as the handler, so it can change speech and scan state directly.
     */
    private class TpmsBroadcastReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if ("stopVoice".equals(action)) {
                // Pausing also sets isOpen and drops the queued alarm speech, so only a later
                // openVoice or a new alarm speaks again.
                mSpeechSynthesizer.pause();
                isOpen = true;
                handler.removeCallbacks(speechListRunnable);
                handler.removeCallbacks(speechCurrentRunnable);
            } else if ("openVoice".equals(action)) {
                stateList=voiceMsgUtils.getStateList();
                // A pending current alarm comes first. Otherwise the rotation of all alarms
                // resumes if it has any entries.
                if (currentVoiceMsg != null) {
                    handler.post(speechCurrentRunnable);
                } else if (currentVoiceMsg == null && stateList.size() > 0) {
                    handler.post(speechListRunnable);
                }
            } else if ("stopScan".equals(action)) {

            } else if ("BROADCAST_SWITCH_TIRE".equals(action)) {
                // Restarts the alarm rotation for the new wheel layout, then makes screens and
                // content observers reload.
                stateList=voiceMsgUtils.getStateList();
                if (stateList.size() > 0 && isOpen) {
                    handler.removeCallbacks(speechListRunnable);
                    handler.post(speechListRunnable);
                }

                Intent dataChangeIntent = new Intent(Configs.DATA_CHANGE);
                BroadCastUtils.sendBroadcast(dataChangeIntent, MainService.this);
                getContentResolver().notifyChange(CONTENT_URI, null);
            } else if (BluetoothAdapter.ACTION_STATE_CHANGED
                    .equals(action)) {
                int state = intent
                        .getIntExtra(BluetoothAdapter.EXTRA_STATE, -1);
                // Only turning-off and fully-on states produce a notification. Other states are
                // ignored.
                switch (state) {
                    case BluetoothAdapter.STATE_TURNING_OFF:
                        createNotification(getResources().getString(
                                R.string.ble_close));
                        break;
                    case BluetoothAdapter.STATE_ON:
                        createNotification(getResources().getString(
                                R.string.ble_open));
                        break;
                    default:
                        break;
                }
            } else if ("BROADCAST_DATA_CHANGE".equals(action)) {
                // initData reloads rows and thresholds. Each wheel's state is then recomputed with
                // the current units and limits and written back as rows 1 to 4.
                initData();

                tpms_lf = HandleDatas.newTPMS(1L, HandleDatas.getTyreState(
                        MainService.this, info_lf, pressure_floor,
                        pressure_ceiling, temperature_ceiling, false,
                        temperature_unit, pressure_unit));
                getDBHelper().addOrReplace(tpms_lf);
                tpms_lr = HandleDatas.newTPMS(2L, HandleDatas.getTyreState(
                        MainService.this, info_lr, pressure_floor,
                        pressure_ceiling, temperature_ceiling, false,
                        temperature_unit, pressure_unit));
                getDBHelper().addOrReplace(tpms_lr);
                tpms_rf = HandleDatas.newTPMS(3L, HandleDatas.getTyreState(
                        MainService.this, info_rf, pressure_floor,
                        pressure_ceiling, temperature_ceiling, false,
                        temperature_unit, pressure_unit));
                getDBHelper().addOrReplace(tpms_rf);
                tpms_rr = HandleDatas.newTPMS(4L, HandleDatas.getTyreState(
                        MainService.this, info_rr, pressure_floor,
                        pressure_ceiling, temperature_ceiling, false,
                        temperature_unit, pressure_unit));
                getDBHelper().addOrReplace(tpms_rr);
                getContentResolver().notifyChange(CONTENT_URI, null);
            } else if ("STOP_SERVICE_SCAN".equals(action)) {
                // Acts only while a scan is running, and stops the loop the same way stopScanBle
                // does.
                if (isScanning){
                    stopScan();
                    isScanning=false;
                    handler.removeCallbacks(scanRunnable);
                    handler.removeCallbacks(stopScanRunnable);
                }

            } else if (action.equals("android.intent.action.ACC_OFF_KEYEVENT")
                    || action.equals("zalvotia.net.cn.itpms.ACC_OFF")) {
                // Stops the scan loop and the no-signal check, then exits the process through
                // exitPro.
                handler.removeCallbacks(scanRunnable);
                handler.removeCallbacks(stopScanRunnable);
                handler.removeCallbacks(timeRun);
                isResetTime = true;
                exitPro();
            } else if (action.equals("android.intent.action.ACC_ON_KEYEVENT")
                    || action.equals("zalvotia.net.cn.itpms.ACC_ON")) {
                // isResetTime starts true, so the first ACC-on in a service instance reloads the
                // addresses and resets the timestamps. Later ACC-on events do nothing until an
                // ACC-off sets the flag again.
                if (isResetTime) {
                    isResetTime = false;
                    isNoDevice();
                    resetTime();
                }
            }
        }
    }

    private boolean isResetTime = true;

    /**
     * Speaks the stateList entry at voiceOrder. If the list has shrunk, the index is clamped to
     * the last entry. Example: size 2 with voiceOrder 3 speaks entry 1. onSpeechFinish moves
     * voiceOrder forward.
     */
    private Runnable speechListRunnable = new Runnable() {
        @Override
        public void run() {
            boolean voiceAlarmOn = (boolean) SPUtils
                    .get(MainService.this, "VOICE_ALARM", true);
            if (stateList.size() > 0 && voiceAlarmOn == true) {
                if (voiceOrder >= stateList.size())
                    voiceOrder = stateList.size() - 1;
                mSpeechSynthesizer.speak(stateList.get(voiceOrder));
                if (isVibrate)
                    TipHelper.vibrate(MainService.this, 100);
            }
        }
    };

    /**
     * Clears the message after speaking, so onSpeechFinish moves on to the rotation instead of
     * repeating it.
     */
    private Runnable speechCurrentRunnable = new Runnable() {

        @Override
        public void run() {
            boolean voiceAlarmOn = (boolean) SPUtils
                    .get(MainService.this, "VOICE_ALARM", true);
            if (voiceAlarmOn == true && currentVoiceMsg != null) {
                mSpeechSynthesizer.speak(currentVoiceMsg);
                if (isVibrate)
                    TipHelper.vibrate(MainService.this, 100);
                currentVoiceMsg = null;
            }
        }
    };

    /**
     * strNoSignal is cleared even when voice alarms are off, so a lost-signal message is never
     * held for later.
     */
    private Runnable speechNoSignalRunnable = new Runnable() {

        @Override
        public void run() {
            boolean voiceAlarmOn = (boolean) SPUtils
                    .get(MainService.this, "VOICE_ALARM", true);
            if (voiceAlarmOn == true) {
                mSpeechSynthesizer.speak(strNoSignal);
            }
            strNoSignal = null;
        }
    };


    private String strNoSignal = null;

    // 每5秒检查一次各轮胎是否超过31分钟没有收到信号
    private Runnable timeRun = new Runnable() {
        @Override
        public void run() {
            if (tpms_lf != null && tpms_lf.getIsNoSignal() == 0
                    && info_lf != null
                    && (System.currentTimeMillis() - tpms_lf.getTime() >= 1860000L)) {
                handler.post(leftFrontNoSignal);
            }
            if (tpms_lr != null
                    && tpms_lr.getIsNoSignal() == 0
                    && info_lr != null
                    && (System.currentTimeMillis() - tpms_lr.getTime() >= 1860000L)) {
                handler.post(leftRearNoSignal);
            }
            if (tpms_rf != null
                    && tpms_rf.getIsNoSignal() == 0
                    && info_rf != null
                    && (System.currentTimeMillis() - tpms_rf.getTime() >= 1860000L)) {
                handler.post(rightFrontNoSignal);
            }
            if (tpms_rr != null
                    && tpms_rr.getIsNoSignal() == 0
                    && info_rr != null
                    && (System.currentTimeMillis() - tpms_rr.getTime() >= 1860000L)) {
                handler.post(rightRearNoSignal);
            }

            // When all four wheels are marked as lost, the normal announcement is re-armed and
            // readings are cleared, so it plays again after all four report.
            if (tpms_lf != null && tpms_lr != null && tpms_rf != null && tpms_rr != null) {

                if (tpms_lf.getIsNoSignal() == 1 && tpms_lr.getIsNoSignal() == 1 && tpms_rf.getIsNoSignal() == 1 && tpms_rr.getIsNoSignal() == 1) {
                    if (!normalFlag) {
                        normalFlag = true;
                        infoMap.clear();
                    }
                }
            }
            // Reschedules itself. Only the ACC-off handler and onDestroy remove it.
            handler.postDelayed(timeRun, 5 * 1000);
        }
    };

    /**
     * Speaks the lost-signal text only when no position error is reported for this wheel. It
     * always marks row 1 as lost, saves it, and broadcasts the noSignal, DATA_CHANGE and content
     * change events. While the synthesizer is busy, the text stays in strNoSignal and
     * onSpeechFinish speaks it first.
     */
    private Runnable leftFrontNoSignal = new Runnable() {
        @Override
        public void run() {
            //报位置错误时 ，位置正确了才报信号丢失
            if (!VoiceMsgUtils.getVoiceMsgUtils(MainService.this).positionIsError(Config.DevicePosition.LEFT_FRONT)) {
                strNoSignal = noSignal[0];
                // Clears the queued alarm speech, so the lost-signal message is spoken ahead of
                // it.
                if (isOpen == true) {
                    handler.removeCallbacks(speechCurrentRunnable);
                    handler.removeCallbacks(speechListRunnable);
                    handler.post(speechNoSignalRunnable);
                }
            } else {
                strNoSignal = null;
            }

            tpms_lf.setIsNoSignal((long) 1);

            getDBHelper().addOrReplace(tpms_lf);

            Intent noSignalIntent = new Intent("noSignal");
            noSignalIntent.putExtra("deviceposition", LEFT_FRONT_POSITION);
            sendBroadcast(noSignalIntent);

            Intent intent = new Intent(Configs.DATA_CHANGE);
            BroadCastUtils.sendBroadcast(intent, MainService.this);

            getContentResolver().notifyChange(CONTENT_URI, null);
        }
    };
    /**
     * Same steps as the left front case, for row 2, text index 1 and position 2.
     */
    private Runnable leftRearNoSignal = new Runnable() {
        @Override
        public void run() {
            if (!VoiceMsgUtils.getVoiceMsgUtils(MainService.this).positionIsError(Config.DevicePosition.LEFT_REAR)) {
                strNoSignal = noSignal[1];

                if (isOpen == true) {
                    handler.removeCallbacks(speechCurrentRunnable);
                    handler.removeCallbacks(speechListRunnable);
                    handler.post(speechNoSignalRunnable);
                }
            } else {
                strNoSignal = null;
            }
            tpms_lr.setIsNoSignal((long) 1);

            getDBHelper().addOrReplace(tpms_lr);

            Intent noSignalIntent = new Intent("noSignal");
            noSignalIntent.putExtra("deviceposition", LEFT_REAR_POSITION);
            sendBroadcast(noSignalIntent);

            Intent intent = new Intent(Configs.DATA_CHANGE);
            BroadCastUtils.sendBroadcast(intent, MainService.this);

            getContentResolver().notifyChange(CONTENT_URI, null);
        }
    };
    /**
     * Same steps as the left front case, for row 3, text index 2 and position 3.
     */
    private Runnable rightFrontNoSignal = new Runnable() {
        @Override
        public void run() {
            if (!VoiceMsgUtils.getVoiceMsgUtils(MainService.this).positionIsError(Config.DevicePosition.RIGHT_FRONT)) {
                strNoSignal = noSignal[2];

                if (isOpen == true) {
                    handler.removeCallbacks(speechCurrentRunnable);
                    handler.removeCallbacks(speechListRunnable);
                    handler.post(speechNoSignalRunnable);
                }
            } else {
                strNoSignal = null;
            }
            tpms_rf.setIsNoSignal((long) 1);

            getDBHelper().addOrReplace(tpms_rf);

            Intent noSignalIntent = new Intent("noSignal");
            noSignalIntent.putExtra("deviceposition", RIGHT_FRONT_POSITION);
            sendBroadcast(noSignalIntent);

            Intent intent = new Intent(Configs.DATA_CHANGE);
            BroadCastUtils.sendBroadcast(intent, MainService.this);

            getContentResolver().notifyChange(CONTENT_URI, null);
        }
    };

    /**
     * Same steps as the left front case, for row 4, text index 3 and position 4.
     */
    private Runnable rightRearNoSignal = new Runnable() {
        @Override
        public void run() {
            if (!VoiceMsgUtils.getVoiceMsgUtils(MainService.this).positionIsError(Config.DevicePosition.RIGHT_REAR)) {
                strNoSignal = noSignal[3];

                if (isOpen == true) {
                    handler.removeCallbacks(speechCurrentRunnable);
                    handler.removeCallbacks(speechListRunnable);
                    handler.post(speechNoSignalRunnable);
                }
            } else {
                strNoSignal = null;
            }
            tpms_rr.setIsNoSignal((long) 1);

            getDBHelper().addOrReplace(tpms_rr);

            Intent noSignalIntent = new Intent("noSignal");
            noSignalIntent.putExtra("deviceposition", RIGHT_REAR_POSITION);
            sendBroadcast(noSignalIntent);

            Intent intent = new Intent(Configs.DATA_CHANGE);
            BroadCastUtils.sendBroadcast(intent, MainService.this);

            getContentResolver().notifyChange(CONTENT_URI, null);
        }
    };

    /**
     * Posted only by onSpeechFinish, after three seconds of quiet. It speaks the battery text and
     * clears it, so each battery alarm is said once.
     */
    Runnable powerAlarmRun = new Runnable() {

        @Override
        public void run() {
            mSpeechSynthesizer.speak(strPowerAlarm);
            strPowerAlarm = null;
        }
    };
    /**
     * When true, the speech runnables for the current alarm and the rotation also vibrate for 100
     * ms.
     */
    private boolean isVibrate = true;

    /**
     * Goes through bindVoice, so it is silent while the voice preference is off or the synthesizer
     * is busy.
     */
    private Runnable normalVoiceRunnable = new Runnable() {

        @Override
        public void run() {
            bindVoice(getResources().getString(R.string.normal_voice));
        }
    };

    /**
     * 监听器
     */
    private class MySpeechSynthesizerListener implements
            SpeechSynthesizerListener {
        @Override
        public void onSynthesizeStart(String s) {
            // Blocks new alerts until the three-second wait after this text finishes.
            isOpen = false;
        }

        @Override
        public void onSynthesizeDataArrived(String s, byte[] bytes, int i) {
        }

        @Override
        public void onSynthesizeFinish(String s) {
        }

        @Override
        public void onSpeechStart(String s) {
        }

        @Override
        public void onSpeechProgressChanged(String s, int i) {
        }

        /**
         * Chooses the next speech after a three-second gap, on a worker thread. The order is lost
         * signal, then battery, then the current alarm, then the next rotation entry. isOpen
         * becomes true before the choice. Nothing is posted while the voice preference is off.
         */
        @Override
        public void onSpeechFinish(String s) {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        Thread.sleep(3000);
                        isOpen = true;
                        if ((boolean) SPUtils.get(MainService.this,
                                "VOICE_ALARM", true)) {
                            if (TextUtils.isEmpty(strNoSignal)) {
                                if (TextUtils.isEmpty(strPowerAlarm)) {
                                    if (TextUtils.isEmpty(currentVoiceMsg)) {
                                        stateList = voiceMsgUtils.getStateList();
                                        if (stateList.size() > 0) {
                                            handler.removeCallbacks(speechCurrentRunnable);
                                            handler.removeCallbacks(speechListRunnable);
                                            handler.post(speechListRunnable);
                                            // Moves the rotation forward and wraps to 0 past the
                                            // end. Example: size 3, order 2 becomes 3 and then 0.
                                            voiceOrder++;
                                            if (voiceOrder >= stateList.size())
                                                voiceOrder = 0;
                                        } else {
                                            handler.removeCallbacks(speechListRunnable);
                                            handler.removeCallbacks(speechCurrentRunnable);
                                        }
                                    } else {
                                        handler.removeCallbacks(speechListRunnable);
                                        handler.post(speechCurrentRunnable);
                                    }
                                } else {
                                    handler.removeCallbacks(speechListRunnable);
                                    handler.removeCallbacks(speechCurrentRunnable);
                                    handler.post(powerAlarmRun);
                                }
                            } else {
                                handler.removeCallbacks(speechListRunnable);
                                handler.removeCallbacks(speechCurrentRunnable);
                                handler.post(speechNoSignalRunnable);
                            }
                        }

                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            }).start();
            // Drops speech queued during playback. The worker thread posts the one message it
            // chooses three seconds later.
            handler.removeCallbacks(speechListRunnable);
            handler.removeCallbacks(speechCurrentRunnable);
        }

        @Override
        public void onError(String s, SpeechError speechError) {
            // The failed text is over, as after onSpeechFinish, so later alarms may speak.
            isOpen = true;
        }
    }

    /**
     * Index of the next entry in stateList for the rotation, kept within range by the wrap here
     * and the clamp in speechListRunnable.
     */
    private int voiceOrder = 0;
    /**
     * Holds what voiceMsgUtils.getStateList last returned. It is refreshed in setState, by the
     * receiver and after each spoken message.
     */
    private List<String> stateList=new ArrayList<>();

    /**
     * Ends the current scan window and posts the next one at once. Together with scanRunnable's
     * 200 ms delay, this keeps the scan running in 200 ms windows.
     */
    private Runnable stopScanRunnable = new Runnable() {
        @Override
        public void run() {
            stopScan();
            handler.removeCallbacks(scanRunnable);
            handler.post(scanRunnable);
        }
    };

    /**
     * Scans the bound addresses when Bluetooth is on. Otherwise it asks the adapter to enable and
     * still schedules the stop step, so the loop retries every 200 ms until Bluetooth is on.
     */
    private Runnable scanRunnable = new Runnable() {
        @Override
        public void run() {
            handler.removeCallbacks(stopScanRunnable);
            if (isBLEEnabled()) {
                startScan(deviceIdMap);
            } else if (!isBLEEnabled()) {
                setBluetoothAdapter();
                mBluetoothAdapter.enable();
            }
            handler.postDelayed(stopScanRunnable, 200);
        }
    };

    /**
     * Fetches the helper through getInstance on every call instead of keeping it in a field.
     */
    private DBHelper getDBHelper() {
        return DBHelper.getInstance(this);
    }

}
