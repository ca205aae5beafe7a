/*
 * Decides on a background thread, from the map made by CheckUpdateTask and any APK already in the
 * update directory, whether to offer a download, an immediate install or nothing, then shows a
 * TpmsDialog on the UI thread. getUpdateStatus also fills the localVerName and serverVerName
 * fields, which onPostExecute and cancel read later, so it has to run first. The class is the
 * dialog's listener: ok either starts DownloadService with the server version or opens the package
 * installer on the stored APK through a FileProvider URI. cancel dismisses the dialog and saves
 * the server version name in preferences under "VERSION_NAME".
 */
package zalvotia.net.cn.itpms.utils.update;

import zalvotia.net.cn.itpms.R;
import zalvotia.net.cn.itpms.service.DownloadService;
import zalvotia.net.cn.itpms.utils.AppUtils;
import zalvotia.net.cn.itpms.utils.Configs;
import zalvotia.net.cn.itpms.utils.L;
import zalvotia.net.cn.itpms.utils.SPUtils;
import zalvotia.net.cn.itpms.view.TpmsDialog;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.text.TextUtils;

import androidx.core.content.FileProvider;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

/**
 * 是否需要升级：根据版本名称
 */
public class CheckVersionTask extends AsyncTask<Void, Void, Integer> implements TpmsDialog.OnUserChooseListener {

    private static final String TAG = "CheckVersionTask";
    /**
     * These codes flow from getUpdateStatus into createTpmsDialog and showTipDialog, and they are
     * separate from the TpmsDialog type constants used in ok.
     */
    private static final int DIRECT_UPDATE = 0;//直接升级
    private static final int DOWNLOAD_UPDATE = 1;//下载并升级
    private static final int NO_NEED_UPDATE = -1;//不需要升级
    /**
     * Set only when getUpdateStatus finds a true entry with names; otherwise they stay null when
     * the dialog and cancel use them.
     */
    private String localVerName, serverVerName;
    /**
     * Assigned in createTpmsDialog; ok and cancel dismiss it, so they rely on a dialog having been
     * created.
     */
    private TpmsDialog tpmsDialog;

    private Map<Boolean, Map<String, String>> map;
    private Context context;

    public CheckVersionTask(Map<Boolean, Map<String, String>> map, Context context) {
        this.map = map;
        this.context = context;
    }

    @Override
    protected Integer doInBackground(Void... params) {
        return getUpdateStatus(map, context);
    }

    @Override
    protected void onPostExecute(Integer status) {
        createTpmsDialog(status, localVerName, serverVerName, context);
    }

    /**
     * 获取需要运行的方法主要方法
     *
     * @return -1不需要进行任何升级方法，0直接更新，1下载并更新
     */
    private int getUpdateStatus(Map<Boolean, Map<String, String>> map, Context context) {
        // Only a true key with a non-empty version map goes further; an empty map or a false key
        // ends in NO_NEED_UPDATE.
        if (!map.isEmpty()) {
            for (Map.Entry<Boolean, Map<String, String>> entry : map.entrySet()) {
                L.e(TAG, "是否需要升级：" + entry.getKey());
                if (entry.getKey() && !entry.getValue().isEmpty()) {
                    localVerName = entry.getValue().get("LOCAL_VER_NAME");
                    serverVerName = entry.getValue().get("SEVER_VER_NAME");
                    String apkName = "iTpms.apk";
                    String filePath = Configs.APK_UPDATE_DIRECTORY + apkName;
                    if (apkIsExists(filePath)) {
                        L.i(TAG, "apk存在");
                        // For an archive that cannot be parsed, such as a partial download, the
                        // returned map is empty, so both lookups give null and the first branch
                        // deletes the file.
                        Map<String, String> apkInfo = getDownloadedApkInfo(filePath, context);
                        String appName = apkInfo.get(apkName);
                        String verName = apkInfo.get("DOWNLOAD_VER_NAME");
                        // If the delete fails, no return happens and the method ends in
                        // NO_NEED_UPDATE.
                        if (TextUtils.isEmpty(appName) || TextUtils.isEmpty(verName)) {
                            L.i(TAG, "apk未下载完成删除重新下载升级");
                            //删除APK文件
                            if (deleteDownloadedApk(filePath)) {
                                return DOWNLOAD_UPDATE;
                            }
                        } else if (appName.equals(AppUtils.getAppName(context)) &&
                                AppUtils.compareVersion(verName, serverVerName) > 0) {
                            L.i(TAG, "立即升级");
                            return DIRECT_UPDATE;
                        } else if (AppUtils.compareVersion(verName, serverVerName) < 0) {
                            L.i(TAG, "删除apk并下载升级");
                            //删除APK文件
                            if (deleteDownloadedApk(filePath)) {
                                return DOWNLOAD_UPDATE;
                            }
                        } else if (AppUtils.compareVersion(verName, serverVerName) == 0) {
                            // The app label is not checked here; a stored 1.2 matching server 1.2
                            // installs only if local is older, e.g. local 1.1, otherwise the file
                            // is deleted and the result is NO_NEED_UPDATE.
                            if (AppUtils.compareVersion(verName, localVerName) > 0) {
                                L.i(TAG, "直接升级");
                                return DIRECT_UPDATE;
                            } else {
                                //删除APK文件
                                L.i(TAG, "删除apk");
                                deleteDownloadedApk(filePath);
                            }
                        }
                    } else {
                        L.i(TAG, "apk不存在");
                        // With no stored file the new version is always downloaded.
                        return DOWNLOAD_UPDATE;
                    }
                }
            }
        }
        return NO_NEED_UPDATE;
    }

    /**
     * 获取下载好apk的状态
     *
     * @return 应用名称与版本名称，无法读取时为空
     */
    private Map<String, String> getDownloadedApkInfo(String apkPath, Context context) {
        Map<String, String> map = new HashMap<>();
        // 获得PackageManager对象
        PackageManager packageManager = context.getPackageManager();
        // Returns null for a file that cannot be read as a package, which leaves the map empty.
        PackageInfo packageInfo = packageManager.getPackageArchiveInfo(apkPath, PackageManager.GET_ACTIVITIES);
        if (packageInfo != null) {
            ApplicationInfo appInfo = packageInfo.applicationInfo;
            /* 设置安装包路径，才能读取安装包的应用名称 */
            // 应用的名字 包名 版本号
            appInfo.publicSourceDir = apkPath;
            String appName = packageManager.getApplicationLabel(appInfo).toString();
            String packageName = packageInfo.packageName;
            String verName = packageInfo.versionName;
            // The app label is stored under the key "iTpms.apk", which is the same string
            // getUpdateStatus uses as apkName for its lookup.
            map.put("iTpms.apk", appName);
            map.put("DOWNLOAD_VER_NAME", verName);
            L.i(TAG, "appName = " + appName);
            L.i(TAG, "packageName = " + packageName);
            L.i(TAG, "verName = " + verName);
        }
        return map;
    }

    /**
     * 是否存在已经下载好的安装包
     */
    private boolean apkIsExists(String filePath) {
        // Any exception while checking, such as a permission failure, counts as absent, which
        // leads getUpdateStatus to DOWNLOAD_UPDATE.
        try {
            File file = new File(filePath);
            if (file.exists()) {
                return true;
            } else {
                return false;
            }
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * 删除下载好的APK
     */
    private boolean deleteDownloadedApk(String filePath) {
        // Returns false both when the file is missing and when File.delete fails, and callers only
        // return DOWNLOAD_UPDATE on true.
        try {
            File file = new File(filePath);
            if (file.exists()) {
                boolean b = file.delete();
                L.i(TAG, "删除成功：" + b);
                return b;
            } else {
                return false;
            }
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * 升级提示dialog
     */
    public AlertDialog showTipDialog(int state, String localVerName, String serverVerName, Context context) {
        // The message joins the resource strings with both version names, e.g. current version,
        // then localVerName, then new version, then serverVerName, then the prompt.
        StringBuffer sb = new StringBuffer().append(context.getResources().getString(R.string.current_version))
                .append(localVerName)
                .append(context.getResources().getString(R.string.new_version))
                .append(serverVerName)
                .append(context.getResources().getString(R.string.whether_update));
        // 定义对话框
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(R.string.update_title)
                .setMessage(sb.toString())
                .setCancelable(false)
                .setNegativeButton(R.string.update_not_now, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
        // Any state other than the two cases, including NO_NEED_UPDATE, gets only the "not now"
        // button.
        switch (state) {
            case DOWNLOAD_UPDATE:
                //存在新版本并且存在旧的已下载的apk
                builder.setPositiveButton(R.string.download_update, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Intent intent = new Intent(context, DownloadService.class);
                        // DownloadService receives the target version under the same
                        // "SEVER_VER_NAME" key used elsewhere.
                        intent.putExtra("SEVER_VER_NAME", serverVerName);
                        context.startService(intent);
                        dialog.dismiss();
                    }
                });
                break;
            case DIRECT_UPDATE:
                //存在新版本并且存在新的已下载的apk
                builder.setPositiveButton(R.string.update_now, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        doUpdate(context);
                        dialog.dismiss();
                    }
                });
                break;
        }
        return builder.create();
    }

    public void createTpmsDialog(int state, String localVerName, String serverVerName, Context context) {
        // An unknown state shows nothing and leaves tpmsDialog as it was.
        switch (state) {
            case NO_NEED_UPDATE:
                //不需要升级
                tpmsDialog = new TpmsDialog(context, TpmsDialog.NO_UPDATE);
                tpmsDialog.show();
                break;
            case DOWNLOAD_UPDATE:
                //存在新版本需要下载升级
                tpmsDialog = new TpmsDialog(context, this, TpmsDialog.DOWNLOAD_UPDATE, serverVerName);
                tpmsDialog.show();
                break;
            case DIRECT_UPDATE:
                //存在新版本并且存在新的已下载的apk立即升级
                tpmsDialog = new TpmsDialog(context, this, TpmsDialog.NEED_UPDATE, serverVerName);
                tpmsDialog.show();
                break;
        }
    }

    private void doUpdate(Context context) {
        // Opens the package installer on the fixed APK path through a content URI;
        // FLAG_ACTIVITY_NEW_TASK lets startActivity work from a non-Activity context, and the read
        // grant lets the installer open the URI.
        Intent intent = new Intent(Intent.ACTION_VIEW);
        // The authority must match a FileProvider declared for the app, or getUriForFile throws
        // IllegalArgumentException.
        intent.setDataAndType(FileProvider.getUriForFile(context, Configs.FILE_PROVIDER_AUTHORITY,
                new File(Configs.APK_UPDATE_DIRECTORY, "iTpms.apk")), "application/vnd.android.package-archive");
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION);
        context.startActivity(intent);
    }

    @Override
    public void ok(int type, String serverVerName) {
        // The type values are TpmsDialog constants, not the local status codes; any other type
        // does nothing and leaves the dialog open.
        switch (type) {
            case TpmsDialog.DOWNLOAD_UPDATE:
                // 下载升级
                Intent intent = new Intent(context, DownloadService.class);
                intent.putExtra("SEVER_VER_NAME", serverVerName);
                context.startService(intent);
                tpmsDialog.dismiss();
                break;
            case TpmsDialog.NEED_UPDATE:
                // 直接升级
                doUpdate(context);
                tpmsDialog.dismiss();
                break;
        }
    }

    @Override
    public void cancel() {
        tpmsDialog.dismiss();
        // Runs after the user declines; serverVerName may be null if no update entry was found.
        SPUtils.put(context, "VERSION_NAME", serverVerName);
    }

}
