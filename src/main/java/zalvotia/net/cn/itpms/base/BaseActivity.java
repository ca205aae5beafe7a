/*
 * Supplies shared behaviour for the app's activities: a title-less, transparent window, a common
 * title bar setup, and navigation that first runs scan-parameter upkeep. It also groups the update
 * flow: asking a server for its version name, reading the label and version of a downloaded APK,
 * checking for it, deleting it, and launching the installer through a FileProvider URI. Bluetooth
 * state is held in one adapter field, which setBluetoothAdapter fills and isBLEEnabled and initBle
 * read.
 */
package zalvotia.net.cn.itpms.base;

import zalvotia.net.cn.itpms.R;
import zalvotia.net.cn.itpms.permission.CheckBluetoothPermissionUtils;
import zalvotia.net.cn.itpms.provide.DBHelper;
import zalvotia.net.cn.itpms.utils.AppUtils;
import zalvotia.net.cn.itpms.utils.Configs;
import zalvotia.net.cn.itpms.utils.HandleDatas;
import zalvotia.net.cn.itpms.utils.NetUtils;
import zalvotia.net.cn.itpms.utils.SPUtils;
import zalvotia.net.cn.itpms.utils.ScanParamUtil;

import android.app.Activity;
import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.core.content.FileProvider;
import androidx.fragment.app.FragmentActivity;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

public abstract class BaseActivity extends FragmentActivity {
    private BluetoothAdapter mBluetoothAdapter;

    /**
     * 打开Activity
     */
    protected void openActivity(Class<?> targetActivity) {
        // Posts info only while the stored IS_POST flag is still false.
        if (!(Boolean) SPUtils.get(this, "IS_POST", false)) {
            ScanParamUtil.postInfo(this);
        }
        // A stored SCAN_DURATION of -1 means no scan parameters are saved yet, so they are
        // fetched.
        if ((Integer) SPUtils.get(this, "SCAN_DURATION", -1) == -1) {
            ScanParamUtil.getParam(this);
        }

        // Runs on every navigation, unlike the two guarded calls above.
        ScanParamUtil.getTime(this);
        startActivity(new Intent(this, targetActivity));
        overridePendingTransition(R.anim.slide_right_in, R.anim.slide_left_out);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must run before a subclass calls setContentView, which is why it sits in onCreate ahead
        // of any layout.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setBackgroundDrawableResource(android.R.color.transparent);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * 设置公共标题
     *
     * @param activity         Activity
     * @param leftIconResId    左侧图片
     * @param textTitle        标题
     * @param rightIconResId   右侧图片资源id
     */
    protected void setActivityTitle(Activity activity, int leftIconResId, Object textTitle, Object rightIconResId) {
        ImageButton ib_title_left = activity.findViewById(R.id.ib_title_left);
        TextView tv_title_middle = activity.findViewById(R.id.tv_title_middle);
        ImageButton btn_title_right = activity.findViewById(R.id.btn_title_right);

        // A non-Integer right icon, e.g. null, leaves the right button untouched.
        if (rightIconResId instanceof Integer) {
            int rightIconId = (Integer) rightIconResId;
            if (rightIconId != 0) {
                btn_title_right.setVisibility(View.VISIBLE);
                btn_title_right.setImageResource(rightIconId);
                // The activity must implement View.OnClickListener, or this cast and the one for
                // the left button throw ClassCastException.
                btn_title_right.setOnClickListener((View.OnClickListener) activity);
            } else {
                btn_title_right.setVisibility(View.INVISIBLE);
            }
        }
        if (leftIconResId != 0) {
            ib_title_left.setImageResource(leftIconResId);
            ib_title_left.setOnClickListener((View.OnClickListener) activity);
        } else {
            ib_title_left.setVisibility(View.GONE);
        }
        // A String title is set as is; an Integer is treated as a string resource id and 0 leaves
        // the text unchanged.
        if (textTitle instanceof String) {
            tv_title_middle.setText((String) textTitle);
        } else if (textTitle instanceof Integer) {
            int titleResId = (Integer) textTitle;
            if (titleResId != 0) {
                tv_title_middle.setText(titleResId);
            }
        }
    }

    /**
     * 设置公共标题
     *
     * @param textTitle title:标题
     */
    protected void setActivityTitle(int textTitle) {
        TextView tv_title_middle = findViewById(R.id.tv_title_middle);
        // 0 means no title, so the existing text is kept.
        if (textTitle != 0) {
            tv_title_middle.setText(textTitle);
        }
    }

    protected void doUpdate() {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        File file = new File(Configs.APK_UPDATE_DIRECTORY, "iTpms.apk");
        // A content URI from the FileProvider authority lets the installer read the APK; the file
        // must lie under a path that provider exposes.
        intent.setDataAndType(FileProvider.getUriForFile(this, Configs.FILE_PROVIDER_AUTHORITY, file),
                "application/vnd.android.package-archive");
        // The read-URI grant gives the receiving installer access to that URI; NEW_TASK starts it
        // in its own task.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION);
        startActivity(intent);
    }

    /**
     * apk下载成功后存放路径是否存在
     */
    protected boolean apkIsExists(String apkPath) {
        // A null path makes the File constructor throw, which is caught and reported as false.
        try {
            File file = new File(apkPath);
            if (file.exists()) {
                return true;
            }
        } catch (Exception e) {
            return false;
        }
        return false;
    }

    /**
     * 检查更新
     */
    protected Map<String, String> checkVersion() {
        Map<String, String> map = new HashMap<>();
        String localVersionName = AppUtils.getVersionName(this);
        if (NetUtils.isConnected(this)) {
            // The server version name comes from HandleDatas; an empty result leaves the map
            // empty.
            String serverVersionName = HandleDatas.getServerVerCode("http://updates.example/app/iTpms/app/update.txt");

            // Both names must be non-empty; otherwise, as when offline, the caller gets an empty
            // map and must check for the keys.
            if (!TextUtils.isEmpty(localVersionName) && !TextUtils.isEmpty(serverVersionName)) {
                map.put("SEVER_VER_NAME", serverVersionName);

                map.put("LOCAL_VER_NAME", localVersionName);
                return map;
            }
        }
        return map;
    }

    /**
     * 获取已经下载完APK信息
     */
    protected Map<String, String> getDownloadedApkInfos(String apkPath) {
        Map<String, String> map = new HashMap<>();
        String name = null;
        String versionName = null;
        String packageName = null;
        PackageManager pm = getPackageManager();
        PackageInfo info = pm.getPackageArchiveInfo(apkPath, PackageManager.GET_ACTIVITIES);
        if (info != null) {
            ApplicationInfo appInfo = info.applicationInfo;
            // Points the ApplicationInfo at the archive so the label is resolved from the
            // downloaded file, not an installed app.
            appInfo.publicSourceDir = apkPath;
            name = pm.getApplicationLabel(appInfo).toString();
            packageName = info.packageName;
            versionName = info.versionName;
            // The label is stored under the key "iTpms.apk"; an unparsable archive yields an empty
            // map.
            map.put("iTpms.apk", name);
            map.put("DOWNLOAD_VER_NAME", versionName);
        }
        return map;
    }

    /**
     * 删除已下载的安装包
     *
     * @param path 安装包下载的本地路径
     */
    protected boolean deleteDownloadedApk(String path) {
        try {
            File file = new File(path);
            if (file.exists()) {
                // Returns the delete result; a missing file or an exception gives false.
                return file.delete();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * setBluetoothAdapter
     */
    protected void setBluetoothAdapter() {
        BluetoothManager bluetoothManager = (BluetoothManager) getSystemService(Context.BLUETOOTH_SERVICE);
        if (bluetoothManager != null) {
            mBluetoothAdapter = bluetoothManager.getAdapter();
        }
    }

    /**
     * isBLEEnabled
     */
    protected boolean isBLEEnabled() {
        // False until setBluetoothAdapter has found an adapter, and false when Bluetooth is off.
        return mBluetoothAdapter != null && mBluetoothAdapter.isEnabled();
    }

    /**
     * 用于请求打开蓝牙
     */
    protected void showBLEDialog() {
        CheckBluetoothPermissionUtils.requestBluetooth(this);
    }

    /**
     * 动态蓝牙打开&初始化
     */
    protected void initBle() {
        //初始化Ble实例
        setBluetoothAdapter();
        // Devices without BLE get an info dialog instead; its OK button has no listener and only
        // dismisses it.
        if (getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE)) {
            if (!isBLEEnabled()) {
                CheckBluetoothPermissionUtils.requestBluetooth(this);
            }
        } else {
            new AlertDialog.Builder(this).setMessage(getResources()
                    .getString(R.string.no_ble)).setPositiveButton(
                    getResources().getString(R.string.ok),null).show();
        }
    }

    /**
     * 获取DBHelper
     */
    protected DBHelper getDBHelper() {
        return DBHelper.getInstance(this);
    }

    /**
     * 屏幕方向是否改变
     *
     * @return true:水平  false:垂直
     */
    public boolean isScreenChange() {
        // True only in landscape; portrait and other orientations give false.
        return this.getResources().getConfiguration().orientation == Configuration
                .ORIENTATION_LANDSCAPE;
    }



    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    public static void startUseSetActivity(Context context) {
        Intent intent = new Intent();
        // NEW_TASK lets a non-Activity context, such as the application, start this screen.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        // A "package:" URI naming this app opens its own details page in system settings.
        Uri uri = Uri.fromParts("package", context.getPackageName(), null);
        intent.setData(uri);
        context.startActivity(intent);
    }

}
