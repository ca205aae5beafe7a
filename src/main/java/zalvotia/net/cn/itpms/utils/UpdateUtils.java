/*
 * Checks a server for a newer app version, decides whether an APK already on disk can be installed
 * or a new one must be downloaded, and asks the screen to show the matching dialog. checkUpdate
 * fetches the server version on a worker thread and hands a one-key true/false map to
 * OnUpdateListener.whetherUpdate. downloadApk takes a map with the same keys, posts its decision
 * to the handler, and the handler calls listener.showDialog. createTipDialog or createTpmsDialog
 * then installs the APK or starts DownloadService, and calls onDialogDismiss. One shared instance
 * holds the current context and listener.
 */
package zalvotia.net.cn.itpms.utils;

import zalvotia.net.cn.itpms.R;
import zalvotia.net.cn.itpms.service.DownloadService;
import zalvotia.net.cn.itpms.view.TpmsDialog;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import androidx.core.content.FileProvider;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Acts as the TpmsDialog listener itself, so ok and cancel below receive the custom dialog's
 * choices.
 */
public class UpdateUtils implements TpmsDialog.OnUserChooseListener {
    /**
     * Dialog flags carried in the message bundle: DIRECT_UPDATE means a usable APK is already on
     * disk and can be installed, DOWNLOAD_UPDATE means it must be fetched first.
     */
    private static final int DIRECT_UPDATE = 0;
    private static final int DOWNLOAD_UPDATE = 1;
    /**
     * Bundle key under which sendMessage stores the flag and the handler reads it back.
     */
    private static final String INDEX = "INDEX";
    private OnUpdateListener listener;
    private Context context;
    /**
     * Set only by createTpmsDialog; ok and cancel dismiss it, so they rely on that method having
     * run first.
     */
    private TpmsDialog tpmsDialog;
    private static final String TAG = "UpdateUtils";
    /**
     * Single shared instance; its context and listener are replaced on each getUpdateUtils call.
     */
    private static UpdateUtils instance;

    private UpdateUtils() {
        throw new UnsupportedOperationException("cannot be instantiated");
    }

    private UpdateUtils(Context context, OnUpdateListener listener) {
        this.context = context;
        this.listener = listener;
    }

    /**
     * 获取实例
     *
     * @param context  上下文
     * @param listener 接口
     * @return instance 实例
     */
    public synchronized static UpdateUtils getUpdateUtils(Context context, OnUpdateListener listener) {
        if (instance == null) {
            // The first call builds the instance, and building it also creates the handler on the
            // calling thread.
            instance = new UpdateUtils(context, listener);
        } else {
            // The screen asking now gets the callbacks and the dialogs.
            instance.context = context;
            instance.listener = listener;
        }
        return instance;
    }

    public interface OnUpdateListener {
        /**
         * 是否需要更新
         *
         * @param whetherUpdate 是否更新
         */
        void whetherUpdate(Map<Boolean, Map<String, String>> whetherUpdate);

        /**
         * 显示dialog
         *
         * @param flag         对话框选项
         * @param localVerName 当前的版本
         * @param newVerName   推送的版本
         */
        void showDialog(int flag, String localVerName, String newVerName);

        void onDialogDismiss();
    }

    /**
     * 检查升级
     */
    public void checkUpdate() {
        // Skips the check while DownloadService reports a download in progress. The request runs
        // on a new thread because it can block for up to the two 1500 ms timeouts.
        if (!DownloadService.isDownloading()) {
            new Thread(checkUpdateRunnable).start();
        }
    }

    private Runnable checkUpdateRunnable = new Runnable() {
        @Override
        public void run() {
            L.i(TAG, "checkUpdateRunnable");
            Map<Boolean, Map<String, String>> whetherUpdate = whetherUpdate();
            // This callback runs on the worker thread, not the UI thread; the map holds a single
            // key, true only when an update is available.
            listener.whetherUpdate(whetherUpdate);
        }
    };

    /**
     * Returns both version names under LOCAL_VER_NAME and SEVER_VER_NAME, keys spelled as is
     * because the handler, the bundle and the intent extra all use the same strings. The map is
     * empty when offline or when either name is empty, including a null server name after a failed
     * request.
     */
    private Map<String, String> checkVersion(Context context) {
        Map<String, String> map = new HashMap<>();
        // 获取本地版本号
        String localVerName = AppUtils.getVersionName(context);
        L.e(TAG, "checkVersion localVerName = " + localVerName);
        if (NetUtils.isConnected(context)) {
            // 获取最新版本号
            String jsonUrl = "http://updates.example/app/iTpms/app/update.txt";
            String serverVerName = getServerVerName(jsonUrl);
            L.e(TAG, "checkVersion jsonUrl = " + jsonUrl);
            L.e(TAG, "checkVersion serverVerName = " + serverVerName);
            if (!TextUtils.isEmpty(localVerName) && !TextUtils.isEmpty(serverVerName)) {
                map.put("SEVER_VER_NAME", serverVerName);
                map.put("LOCAL_VER_NAME", localVerName);
                return map;
            } else {
                return map;
            }
        } else {
            return map;
        }
    }

    /**
     * Reads only the first line of the response, parses it as a JSON array and returns verName
     * from its first object; a first line [{"verName":"2.1.0"}] gives "2.1.0". An empty array, a
     * timeout, bad JSON or a missing key all end in null.
     */
    private String getServerVerName(String verJsonUrl) {
        try {
            URL url = new URL(verJsonUrl);
            HttpURLConnection connection = (HttpURLConnection) url.openConnection();
            // Connect and read each wait at most 1500 ms.
            connection.setConnectTimeout(1500);
            connection.setReadTimeout(1500);
            connection.connect();
            InputStream is = connection.getInputStream();
            BufferedReader reader = new BufferedReader(new InputStreamReader(is));
            String verJson = reader.readLine();
            reader.close();
            L.e(TAG, "verJson = " + verJson);
            JSONArray array = new JSONArray(verJson);
            if (array.length() > 0) {
                JSONObject obj = array.getJSONObject(0);
                return obj.getString("verName");
            }
        } catch (SocketTimeoutException e) {
            e.printStackTrace();
            L.e(TAG, e.toString());
        } catch (Exception e) {
            e.printStackTrace();
            L.e(TAG, e.toString());
        }
        return null;
    }

    /**
     * Wraps checkVersion's result in a one-entry map: true when AppUtils.compareVersion(server,
     * local) is positive, otherwise false. An empty map from checkVersion also gives false with
     * that empty map.
     */
    private Map<Boolean, Map<String, String>> whetherUpdate() {
        Map<Boolean, Map<String, String>> whetherUpdateMap = new HashMap<>();
        Map<String, String> infoMap = checkVersion(context);
        if (!infoMap.isEmpty()) {
            String localVerName = infoMap.get("LOCAL_VER_NAME");
            String serverVerName = infoMap.get("SEVER_VER_NAME");
            if (AppUtils.compareVersion(serverVerName, localVerName) > 0) {
                L.i(TAG, "localVerName = " + localVerName);
                L.i(TAG, "serverVerName = " + serverVerName);

                whetherUpdateMap.put(true, infoMap);
            } else {
                whetherUpdateMap.put(false, infoMap);
            }
        } else {
            whetherUpdateMap.put(false, infoMap);
        }
        return whetherUpdateMap;
    }

    /**
     * 下载apk
     */
    public void downloadApk(Map<String, String> map) {
        // The map carries the two version keys; an empty map makes the runnable do nothing.
        CheckVersionRunnable checkVersionRunnable = new CheckVersionRunnable();
        checkVersionRunnable.setMap(map);
        // Posting to the handler runs the file checks and the decision on the handler's thread.
        handler.post(checkVersionRunnable);
    }

    /**
     * Chooses between installing an APK already in the update directory and downloading a new one,
     * and reports the choice through sendMessage.
     */
    private class CheckVersionRunnable implements Runnable {
        private Map<String, String> map = new HashMap<>();

        public void setMap(Map<String, String> map) {
            this.map = map;
        }

        @Override
        public void run() {
            if (!map.isEmpty()) {
                String localVerName = map.get("LOCAL_VER_NAME");
                String serverVerName = map.get("SEVER_VER_NAME");
                String path = Configs.APK_UPDATE_DIRECTORY + "iTpms.apk";
                // No file yet, so a download of the server version is offered.
                if (apkIsExists(path)) {
                    L.i(TAG, "apk存在");
                    Map<String, String> apkInfo = getDownloadedApkInfo(path, context);
                    String appName = apkInfo.get("iTpms.apk");
                    String downloadVerName = apkInfo.get("DOWNLOAD_VER_NAME");
                    // Both fields are missing when the archive could not be parsed, for example a
                    // partly written file. The download is offered only if the delete succeeds.
                    if (TextUtils.isEmpty(appName) || TextUtils.isEmpty(downloadVerName)) {
                        L.i(TAG, "apk未下载完成删除重新下载升级");
                        if (deleteDownloadedApk(path)) {
                            sendMessage(DOWNLOAD_UPDATE, localVerName, serverVerName);
                        }
                    } else {
                        // A complete APK of this app that is newer than the server version is
                        // offered for install with its own version. If the label differs while the
                        // version is newer, none of the branches below match and nothing is sent.
                        if (appName.equals(AppUtils.getAppName(context)) && AppUtils.compareVersion(downloadVerName, serverVerName) > 0) {
                            L.i(TAG, "立即升级");
                            sendMessage(DIRECT_UPDATE, localVerName, downloadVerName);
                        } else if (AppUtils.compareVersion(downloadVerName, serverVerName) < 0) {
                            L.i(TAG, "删除apk并下载升级");
                            if (deleteDownloadedApk(path)) {
                                sendMessage(DOWNLOAD_UPDATE, localVerName, serverVerName);
                            }
                        } else if (AppUtils.compareVersion(downloadVerName, serverVerName) == 0) {
                            // Same version as the server: install it only if it is newer than the
                            // running app; otherwise the file is removed and no message is sent.
                            if (AppUtils.compareVersion(downloadVerName, localVerName) > 0) {
                                L.i(TAG, "直接升级");
                                sendMessage(DIRECT_UPDATE, localVerName, downloadVerName);
                            } else {
                                L.i(TAG, "删除apk");
                                deleteDownloadedApk(path);
                            }
                        }
                    }
                } else {
                    L.i(TAG, "apk不存在");
                    sendMessage(DOWNLOAD_UPDATE, localVerName, serverVerName);
                }
            }
        }
    }

    /**
     * False when the file is absent or the check throws, for example a null path inside new File.
     */
    private boolean apkIsExists(String path) {
        try {
            File file = new File(path);
            if (!file.exists()) {
                return false;
            }
        } catch (Exception e) {
            return false;
        }
        return true;
    }

    /**
     * Reads the archive's label and versionName, with the label stored under the key iTpms.apk.
     * The map is empty when PackageManager cannot parse the file, which CheckVersionRunnable
     * treats as an incomplete download.
     */
    private Map<String, String> getDownloadedApkInfo(String path, Context context) {
        Map<String, String> map = new HashMap<>();
        PackageManager packageManager = context.getPackageManager();
        PackageInfo packageInfo = packageManager.getPackageArchiveInfo(path, PackageManager.GET_ACTIVITIES);
        if (packageInfo != null) {
            ApplicationInfo appInfo = packageInfo.applicationInfo;
            // Points the application info at the archive so that the label is loaded from that
            // file.
            appInfo.publicSourceDir = path;
            String appName = packageManager.getApplicationLabel(appInfo).toString();// 得到应用名
            String packageName = packageInfo.packageName; // 得到包名
            String verName = packageInfo.versionName; // 得到版本信息
            map.put("iTpms.apk", appName);
            map.put("DOWNLOAD_VER_NAME", verName);
            L.i(TAG, "appName = " + appName);
            L.i(TAG, "packageName = " + packageName);
            L.i(TAG, "verName = " + verName);
        }
        return map;
    }


    /**
     * True only when the file existed and File.delete succeeded; false for a missing file or any
     * failure.
     */
    private boolean deleteDownloadedApk(String path) {
        try {
            File file = new File(path);
            if (file.exists()) {
                boolean b = file.delete();
                L.i(TAG, "删除成功：" + b);
                return b;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Created with the no-argument constructor, so it uses the looper of the thread that first
     * built the instance, and showDialog is called there.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            Bundle bundle = msg.getData();
            int flag = bundle.getInt(INDEX);
            String localVerName = bundle.getString("LOCAL_VER_NAME");
            String serverVerName = bundle.getString("SEVER_VER_NAME");
            listener.showDialog(flag, localVerName, serverVerName);
        }
    };

    /**
     * Packs the flag and both versions into a bundle for the handler. For DIRECT_UPDATE the new
     * version is the downloaded APK's, still stored under SEVER_VER_NAME.
     */
    private void sendMessage(int flag, String localVerName, String newVerName) {
        Message msg = new Message();
        Bundle bundle = new Bundle();
        bundle.putInt(INDEX, flag);
        bundle.putString("LOCAL_VER_NAME", localVerName);
        bundle.putString("SEVER_VER_NAME", newVerName);
        msg.setData(bundle);
        handler.sendMessage(msg);
    }

    /**
     * 创建升级提示框
     *
     * @param flag         dialog选项
     * @param localVerName 本地版本
     * @param serverVerName    最新版本
     * @param context      context
     * @return dialog Dialog
     */
    public AlertDialog createTipDialog(int flag, String localVerName, final String serverVerName, final Context context) {

        // The message joins the current-version, new-version and question strings around the two
        // version names.
        final StringBuffer sb = new StringBuffer();
        sb.append(context.getResources().getString(R.string.current_version)).append(localVerName)
                .append(context.getResources().getString(R.string.new_version)).append(serverVerName)
                .append(context.getResources().getString(R.string.whether_update));

        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        // Not cancelable, so the dialog closes only through its buttons, and each button ends with
        // listener.onDialogDismiss.
        builder.setTitle(R.string.update_title).setMessage(sb.toString()).setCancelable(false)
                .setNegativeButton(R.string.update_not_now, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        handler.removeCallbacks(checkUpdateRunnable);
                        listener.onDialogDismiss();
                    }
                });
        // The positive button depends on flag; any other value leaves only the negative button.
        switch (flag) {
            case DIRECT_UPDATE:
                builder.setPositiveButton(R.string.update_now, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        // 执行升级
                        doUpdate(context);
                        dialog.dismiss();
                        handler.removeCallbacks(checkUpdateRunnable);
                        listener.onDialogDismiss();
                    }
                });
                break;
            case DOWNLOAD_UPDATE:
                builder.setPositiveButton(R.string.download_update, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        // 执行下载
                        Intent intent = new Intent(context, DownloadService.class);
                        intent.putExtra("SEVER_VER_NAME", serverVerName);
                        context.startService(intent);
                        dialog.dismiss();
                        handler.removeCallbacks(checkUpdateRunnable);
                        listener.onDialogDismiss();
                    }
                });
                break;
            default:
                break;
        }

        return builder.create();
    }

    /**
     * Shows the custom dialog with this object as its listener and keeps it in tpmsDialog for ok
     * and cancel. An unknown flag shows nothing and leaves any earlier dialog in the field.
     */
    public void createTpmsDialog(int flag, String localVerName, String serverVerName, Context context) {
        switch (flag) {
            case DIRECT_UPDATE:
                tpmsDialog = new TpmsDialog(context, this, TpmsDialog.NEED_UPDATE, serverVerName);
                tpmsDialog.show();
                break;
            case DOWNLOAD_UPDATE:
                tpmsDialog = new TpmsDialog(context, this, TpmsDialog.DOWNLOAD_UPDATE, serverVerName);
                tpmsDialog.show();
                break;
            default:
                break;
        }
    }

    /**
     * Opens the installer on the APK through a FileProvider content Uri. NEW_TASK allows the start
     * from a non-activity context, and the read grant lets the installer open the file.
     */
    private void doUpdate(Context context) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        File file = new File(Configs.APK_UPDATE_DIRECTORY, "iTpms.apk");
        intent.setDataAndType(FileProvider.getUriForFile(context, Configs.FILE_PROVIDER_AUTHORITY, file),
                "application/vnd.android.package-archive");
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION);
        context.startActivity(intent);
    }

    @Override
    public void ok(int type, String serverVerName) {
        switch (type) {
            case TpmsDialog.NEED_UPDATE:
                doUpdate(context);
                tpmsDialog.dismiss();
                handler.removeCallbacks(checkUpdateRunnable);
                listener.onDialogDismiss();
                break;
            case TpmsDialog.DOWNLOAD_UPDATE:
                // 执行下载
                Intent intent = new Intent(context, DownloadService.class);
                intent.putExtra("SEVER_VER_NAME", serverVerName);
                context.startService(intent);
                tpmsDialog.dismiss();
                handler.removeCallbacks(checkUpdateRunnable);
                listener.onDialogDismiss();
                break;
            default:
                break;
        }
    }

    @Override
    public void cancel() {
        tpmsDialog.dismiss();
        handler.removeCallbacks(checkUpdateRunnable);
        listener.onDialogDismiss();
    }
}
