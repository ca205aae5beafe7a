/*
 * Holds app-wide state: the GreenDao session, the scan, voice, notify and service flags, and a
 * tyre-info map keyed by device position, all reachable through the static getInstance. onCreate
 * publishes the instance, opens the "tpms" database, resets every stored record's no-signal flag
 * and time, then registers itself for activity lifecycle callbacks. Those callbacks count started
 * activities to tell foreground from background, and each change is passed to an optional listener
 * and sent as a broadcast.
 */
package zalvotia.net.cn.itpms.base;

import zalvotia.net.cn.itpms.provide.DBHelper;
import zalvotia.net.cn.itpms.provide.DaoMaster;
import zalvotia.net.cn.itpms.provide.DaoSession;
import zalvotia.net.cn.itpms.provide.tpms;
import zalvotia.net.cn.itpms.utils.BroadCastUtils;
import zalvotia.net.cn.itpms.utils.Configs;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;

import cn.net.zalvotia.tpmsservice.entity.TyreInfo;
import cn.net.zalvotia.tpmsservice.utils.Config;
import cn.net.zalvotia.tpmsservice.utils.L;

import com.tencent.bugly.crashreport.CrashReport;

import java.util.ArrayList;
import java.util.Map;

public class InitApplication extends Application implements Application.ActivityLifecycleCallbacks {

    /**
     * Static, so getDaoSession works without an instance but returns null before onCreate has run
     * setupDatabase.
     */
    public  static DaoSession daoSession;
    private ArrayList<tpms> tpmsList;
    public boolean isBindVoice = true;
    public boolean serviceIsOver = false;
    public boolean isStopScan = false;
    public boolean isNotify = true;

    public boolean isServiceIsOver() {
        return serviceIsOver;
    }

    public void setServiceIsOver(boolean serviceIsOver) {
        this.serviceIsOver = serviceIsOver;
    }

    public boolean isStopScan() {
        return isStopScan;
    }

    public void setStopScan(boolean stopScan) {
        isStopScan = stopScan;
    }

    public Map<Config.DevicePosition, TyreInfo> getInfoMap() {
        return infoMap;
    }

    public void setInfoMap(Map<Config.DevicePosition, TyreInfo> infoMap) {
        this.infoMap = infoMap;
    }

    public Map<Config.DevicePosition, TyreInfo> infoMap;
    @Override
    public void onCreate() {
        super.onCreate();
        // Set first so getInstance is non-null for anything the later steps trigger; before
        // onCreate it returns null.
        instance = this;
        L.isDebug = false;
        setupDatabase();
        // Runs after setupDatabase so the database exists before records are rewritten.
        resetTime();
        registerActivityLifecycleCallbacks(this);
    }


    public boolean isBindVoice() {
        return isBindVoice;
    }


    public void setBindVoice(boolean bindVoice) {
        isBindVoice = bindVoice;
    }

    public boolean isNotify() {
        return isNotify;
    }

    public void setNotify(boolean notify) {
        isNotify = notify;
    }

    public void initSdk(){
        //Bugly接入
        CrashReport.initCrashReport(getApplicationContext(),"YOUR_BUGLY_APP_ID",false);
    }

    public DaoMaster.DevOpenHelper helper;
    public SQLiteDatabase db; //GreenDao 的数据库
    public DaoMaster daoMaster; //管理器


    private void setupDatabase() {
        //通过helper对象获取到可写的数据库
        helper = new DaoMaster.DevOpenHelper(this, "tpms", null);

        // Creates the database file on first use, then reuses it.
        db = helper.getWritableDatabase(); //创建或获取可写数据库数据库
        daoMaster = new DaoMaster(db); //获取管理对象
        daoSession = daoMaster.newSession();
    }
    public static DaoSession getDaoSession(){
        return daoSession;
    }

    public SQLiteDatabase getDb() {
        return db;
    }

    private DBHelper getDBHelper() {
        return DBHelper.getInstance(this);
    }


    /**
     * 将所有记录的无信号状态清零，并把时间重置为当前时间
     */
    private void resetTime() {
        // Each record gets isNoSignal 0 and the current time, then is written back one by one
        // through addOrReplace.
        tpmsList = getDBHelper().loadAllTpms();
        for (tpms item : tpmsList) {
            item.setIsNoSignal(0L);
            item.setTime(System.currentTimeMillis());
            getDBHelper().addOrReplace(item);
        }
    }
    private static InitApplication instance;

    public static synchronized InitApplication getInstance() {
        return instance;
    }

    // 监听APP前后台的变化
    private int refCount = 0;
    private boolean mFrontDesk = false;
    private OnFrontDeskListener mOnFrontDeskListener;

    public void setOnFrontDeskListener(OnFrontDeskListener listener) {
        this.mOnFrontDeskListener = listener;
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
    }

    @Override
    public void onActivityStarted(Activity activity) {
        refCount++;
        // Only the first start after being in the background reports foreground, so switching
        // between activities sends nothing.
        if (!mFrontDesk) {
            mFrontDesk = true;
            sendAppStatus(true);
        }
    }

    @Override
    public void onActivityResumed(Activity activity) {
    }

    @Override
    public void onActivityPaused(Activity activity) {
    }

    @Override
    public void onActivityStopped(Activity activity) {
        refCount--;
        // Reaching zero means no activity is visible.
        if (refCount == 0) {
            mFrontDesk = false;
            sendAppStatus(false);
        }
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
    }

    private void sendAppStatus(boolean isFrontDesk) {
        // The listener is optional; the broadcast below is sent whether or not one is set.
        if (mOnFrontDeskListener != null) {
            mOnFrontDeskListener.onFrontDesk(isFrontDesk);
        }
        Intent intent = new Intent(Configs.APP_FRONT_DESK);
        // The extra carries true for foreground and false for background.
        intent.putExtra(Configs.APP_FRONT_DESK_DATA, isFrontDesk);
        BroadCastUtils.sendBroadcast(intent, this);
    }
}
