/*
 * Holds app-wide constants: broadcast actions, preference keys and their defaults, unit codes,
 * storage paths and the FileProvider authority that hands downloaded updates to the installer. Two
 * file helpers sit alongside them: makeDir creates a directory tree, and copyFromAssetsToSdcard
 * copies an asset to a path, optionally keeping an existing file.
 */
package zalvotia.net.cn.itpms.utils;

import android.content.Context;
import android.os.Environment;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class Configs {

    public static final String PROP_KEY = "zalvotia.net.cn.itpms";
    public static final String PROP_NO_SHOPPING = "gone";

    /**
     * Action names are prefixed with PROP_KEY so they stay distinct from other apps' broadcasts.
     */
    public static final String DATA_CHANGE = PROP_KEY + ".DATA_CHANGE";
    /**
     * 广播打开手机通知
     */
    public static String APP_FRONT_DESK = PROP_KEY + ".APP_FRONT_DESK";
    /**
     * 打开手机广播数据
     */
    public static String APP_FRONT_DESK_DATA = PROP_KEY + "." + "APP_FRONT_DESK_DATA";
    /**
     * 打开手机广播标志位key
     */
    public static final String FLAG_OPEN_PHONE = "FLAG_OPEN_PHONE";
    /**
     * 升级的Apk的名字
     */
    public static final String APP_NAME = "iTpms.apk";
    public static final String APP_FILE_TYPE = ".apk";
    /**
     * 购买页面地址
     */
    public final static String URI_BUY = "http://vendor.example/app/iTpms/buy.html";
    /**
     * 更新URL
     */
    public final static String UPDATE_URL = "update.txt";
    /**
     * 服务器
     */
    public final static String SERVER_URL = "http://vendor.example/app/iTpms/app/";
    /**
     * 版本点击数据库Key
     */
    public static final String SP_VERSION_NAME = "VERSION_NAME";
    /**
     * 服务器版本名称key
     */
    public static final String SERVER_VER_NAME = "SEVER_VER_NAME";
    /**
     * 本地版本名称
     */
    public static final String LOCAL_VER_NAME = "LOCAL_VER_NAME";
    /**
     * 下载完成的app版本名称
     */
    public static final String DOWNLOAD_VER_NAME = "DOWNLOAD_VER_NAME";

    /**
     * 存放的数据库的名字
     */
    public static final String DB_NAME = "tpms";
    /**
     * Evaluated once at class load from the external storage root; it and the update directory
     * built on it end with a slash, so DownloadService can append APP_NAME directly.
     */
    public static final String STORAGE_DIRECTORY = Environment.getExternalStorageDirectory().toString() + "/iTPMS/";

    /**
     * 存放升级的APK
     */

    public static final String APK_UPDATE_DIRECTORY = STORAGE_DIRECTORY + "update/";

    /**
     * 安装器读取升级APK所用的FileProvider (AndroidManifest.xml, res/xml/file_paths.xml)
     */
    public static final String FILE_PROVIDER_AUTHORITY = PROP_KEY + ".fileprovider";

    /**
     * 广播接收音频服务的Key
     */
    public static final String BROADCAST_SWITCH_TIRE = "BROADCAST_SWITCH_TIRE";
    /**
     * These ACC actions are full literal strings, while BROADCAST_SWITCH_TIRE and
     * BROADCAST_DATA_CHANGE carry no package prefix.
     */
    public static final String BROADCAST_ACC_ON = "zalvotia.net.cn.itpms.ACC_ON";
    public static final String BROADCAST_ACC_OFF = "zalvotia.net.cn.itpms.ACC_OFF";

    public static final String BROADCAST_DATA_CHANGE = "BROADCAST_DATA_CHANGE";


    /**
     * 通知渠道
     */
    public static final String CHANNEL_ID = "zalvotia.net.cn.itpms";
    public static final String CHANNEL_NAME = "zalvotia.net.cn.itpms_name";


    /**
     * 温度单位为摄氏度
     */
    public static final int UNIT_C = 1;
    /**
     * 温度单位为华氏度
     */
    public static final int UNIT_F = 2;
    /**
     * 压力单位为Bar
     */
    public static final int UNIT_BAR = 1;

    /**
     * 压力单位为PSI
     */
    public static final int UNIT_PSI = 2;

        /**
         * 压力单位为KPA
         */
        public static final int UNIT_KPA = 3;

    public static final String DEFAULT_ID = "0";


    /**
     * Keys for a per-wheel address, one for each of the four positions.
     */
    public final static String ADDRESS_LEFT_FRONT = "ADDRESS_LEFT_FRONT";
    public final static String ADDRESS_RIGHT_FRONT = "ADDRESS_RIGHT_FRONT";
    public final static String ADDRESS_LEFT_REAR = "ADDRESS_LEFT_REAR";
    public final static String ADDRESS_RIGHT_REAR = "ADDRESS_RIGHT_REAR";


    /**
     * 温度单位存贮KEY
     * <p>
     * 压力高KEY 压力低KEY 温度阈值KEY
     */
    public final static String TEMPERATURE_UNIT = "TEMPERATURE_UNIT";
    /**
     * The unit codes overlap (1 and 2 appear in both the temperature and the pressure set), so a
     * stored unit value only has meaning together with the key it was read under.
     */
    public final static String PRESSURE_UNIT = "PRESSURE_UNIT";
    /**
     * The front threshold keys store under names without a FRONT prefix, unlike the rear ones;
     * stored values are found by these exact strings, not by the constant names.
     */
    public final static String FRONT_PRESSURE_CEILING = "PRESSURE_CEILING";
    public final static String FRONT_PRESSURE_FLOOR = "PRESSURE_FLOOR";
    public final static String REAR_PRESSURE_CEILING = "REAR_PRESSURE_CEILING";
    public final static String REAR_PRESSURE_FLOOR = "REAR_PRESSURE_FLOOR";
    public final static String TEMPERATURE_CEILING = "TEMPERATURE_CEILING";

    public static final String SP_IS_POST = "IS_POST";
    /**
     * 是否是第一次安装的key
     */
    public static final String APP_ISFIRST = "APP_ISFIRST";
    /**
     * 启动后自动扫描key
     */
    public static final String START_UP = "START_UP";
    /**
     * 默认启动后自动扫描
     */
    public static final boolean DEFAULT_START_UP = true;
    /**
     * 停止扫描广播
     */
    public static final String STOP_SERVICE_SCAN = "STOP_SERVICE_SCAN";
    /**
     * 声音报警key
     */
    public static final String VOICE_ALARM = "VOICE_ALARM";
    /**
     * 默认声音报警
     */
    public static final boolean DEFAULT_VOICE_ALARM = true;

    /**
     * 扫描间隔时间key
     */
    public static final String SP_SCAN_DURATION = "SCAN_DURATION";
    /**
     * 扫描设备后未能绑定提示广播key
     */
    public static final String SP_NO_SIGN_TIME = "NO_SIGN_TIME";


    /**
     * 默认的温度阈值
     */
    public static final float DEFAULT_TEMP = 65f;
    /**
     * 默认的压力高阈值
     */
    public static final float DEFAULT_PRESSURE_CEILING = 3.0f;
    /**
     * 默认的压力低阈值
     */
    public static final float DEFAULT_PRESSURE_FLOOR = 2.0f;
    /**
     * 初始单位
     */
    public static final String INIT_TEMPERATURE = "INIT_TEMPERATURE";
    public static final String INIT_PRESSURE = "INIT_PRESSURE";


    /**
     * mkdirs also creates missing parent directories; its boolean result is ignored, so a failure
     * is not reported.
     */
    public static void makeDir(String dir) {
        File file = new File(dir);
        if (!file.exists())
            file.mkdirs();
    }

    /**
     * With isCover false an existing dest is left untouched; with true it is rewritten. Errors are
     * printed rather than thrown, so the caller gets no failure signal.
     */
    public static void copyFromAssetsToSdcard(boolean isCover, String source, String dest, Context context) {
        File file = new File(dest);
        if (!isCover && file.exists()) {
            return;
        } else {
            InputStream is = null;
            FileOutputStream fos = null;
            try {
                is = context.getResources().getAssets()
                        .open(source);
                // Opening the stream truncates an existing file, so with isCover true the old
                // contents are fully replaced.
                fos = new FileOutputStream(dest);
                byte[] buffer = new byte[1024];
                int size = 0;
                // read returns -1 at end of stream, which ends the loop; only the bytes actually
                // read are written, at most 1024 per chunk.
                while ((size = is.read(buffer, 0, 1024)) >= 0) {
                    fos.write(buffer, 0, size);
                }
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
                // A copy cut short is not left behind as if it were complete.
                file.delete();
            } finally {
                // Each stream closes in its own try, so a failure closing the output still lets
                // the input close.
                try {
                    if (fos != null) {
                        fos.close();
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
                try {
                    if (is != null) {
                        is.close();
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }


}
