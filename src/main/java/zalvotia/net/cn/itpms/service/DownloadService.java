/*
 * Downloads an update APK into the update directory and shows its progress in one notification.
 * onStartCommand reads the server version name, posts the first notification and starts the
 * FinalHttp download. Every callback reports its state through setNotificationContent. A finished
 * file is kept only if its signing certificates match the installed app's; if they differ, or the
 * download fails, the file is deleted and the service stops. On success the notification's tap
 * action becomes an install intent and the installer is launched, and the static download handle
 * is the flag that isDownloading reads.
 */
package zalvotia.net.cn.itpms.service;

import zalvotia.net.cn.itpms.R;
import zalvotia.net.cn.itpms.act.TpmsMainActivity;
import zalvotia.net.cn.itpms.utils.Configs;
import zalvotia.net.cn.itpms.utils.L;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.IBinder;

import androidx.core.app.NotificationCompat;
import androidx.core.content.FileProvider;

import java.io.File;
import java.util.Arrays;

import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.HttpHandler;

public class DownloadService extends Service {
    /**
     * State codes choose a branch in setNotificationContent; only DOWNLOAD_SUCCESS goes on to call
     * update().
     */
    private static final int IS_DOWNLOADING = 0;
    private static final int DOWNLOAD_SUCCESS = 1;
    private static final int DOWNLOAD_FAILED = -1;

    private NotificationManager notificationManager;
    private PendingIntent pendingIntent;
    /**
     * One builder is reused for every post, so a title, ticker or content intent set earlier stays
     * until a later call overwrites it.
     */
    private NotificationCompat.Builder mBuilder;
    private Notification notification;
    /**
     * Every post uses this fixed id, so each notify call replaces the previous notification
     * instead of adding another.
     */
    private int notification_id = 0;
    /**
     * Stays true until the first in-progress update sets the ticker, and is reset when the
     * download ends so a later run sets the ticker again.
     */
    private boolean isFirst = true;
    private String serverVerName = null;

    /**
     * 启动下载
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        L.i(DownloadService.class, "onStartCommand");
        serverVerName = intent.getStringExtra(Configs.SERVER_VER_NAME);
        L.i(DownloadService.class, "severVerName = " + serverVerName);
        // The builder and manager must exist before the download starts, because the progress
        // callback writes into them.
        createNotification();
        downloadApk(serverVerName);
        // START_NOT_STICKY means the system does not recreate the service after killing it.
        return START_NOT_STICKY;
    }

    /**
     * 下载Apk
     */
    private void downloadApk(final String serverVerName) {
        String updateUrl = Configs.SERVER_URL + "iTpms.apk";
        FinalHttp fHttp = new FinalHttp();
        File directory = new File(Configs.APK_UPDATE_DIRECTORY);
        if (!directory.exists()) {
            directory.mkdirs();
        }

        L.i(DownloadService.class, "fHttp updateUrl = " + updateUrl);

        // The true argument asks FinalHttp to resume a partial file at the target path; the
        // returned handle is kept statically for isDownloading and onDestroy.
        mHandler = fHttp.download(updateUrl, Configs.APK_UPDATE_DIRECTORY + Configs.APP_NAME, true, new AjaxCallBack<File>() {
            @Override
            public void onLoading(long count, long current) {
                super.onLoading(count, current);
                // Casting to double avoids integer division; e.g. current 512000 of count 2048000
                // gives 0.25 * 100 = 25.
                int percent = (int) (((double) current / count) * 100);
                L.i(DownloadService.class, "count = " + count + " current = " + current
                        + " 百分比：" + percent + "%");

                setNotificationContent(DownloadService.IS_DOWNLOADING, R.string.is_downloading, percent);
            }

            @Override
            public void onSuccess(File file) {
                super.onSuccess(file);

                String downloadFile = file == null ? "null" : file.getAbsoluteFile().toString();
                L.i(DownloadService.class, downloadFile);

                String downloadApk = Configs.APK_UPDATE_DIRECTORY + Configs.APP_NAME;
                // An APK signed differently from the installed app is deleted and reported as
                // failed, so it never reaches the installer.
                if (!hasSameSigner(new File(downloadApk))) {
                    deleteDownloadedApk(downloadApk);
                    setNotificationContent(DownloadService.DOWNLOAD_FAILED, R.string.download_failed, 0);
                    return;
                }

                setNotificationContent(DownloadService.DOWNLOAD_SUCCESS, R.string.download_success, 100);
            }

            @Override
            public void onFailure(Throwable t, int errorNo, String strMsg) {
                super.onFailure(t, errorNo, strMsg);


                String downloadApk = Configs.APK_UPDATE_DIRECTORY + Configs.APP_NAME;
                // 下载失败，删除旧的文件
                deleteDownloadedApk(downloadApk);

                setNotificationContent(DownloadService.DOWNLOAD_FAILED, R.string.download_failed, 0);
            }
        });

    }

    /**
     * 校验下载的Apk与当前应用的签名是否一致
     */
    private boolean hasSameSigner(File apk) {
        try {
            PackageManager pm = getPackageManager();
            // Parses the APK without installing it; a null result or an empty signature list
            // counts as a mismatch.
            PackageInfo archive = pm.getPackageArchiveInfo(apk.getAbsolutePath(), PackageManager.GET_SIGNATURES);
            if (archive == null || archive.signatures == null || archive.signatures.length == 0) {
                return false;
            }
            PackageInfo installed = pm.getPackageInfo(getPackageName(), PackageManager.GET_SIGNATURES);
            // Arrays.equals compares element by element, so both must carry the same certificates
            // in the same order.
            return installed.signatures != null && Arrays.equals(archive.signatures, installed.signatures);
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * 删除旧文件
     */
    private void deleteDownloadedApk(String apkPath) {
        try {
            File file = new File(apkPath);
            if (file.exists()) {
                boolean delete = file.delete();
                L.i(DownloadService.class, "删除成功：" + delete);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Returning null means clients can only start this service, not bind to it.
        return null;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Clearing the static handle makes isDownloading report false once the service is gone.
        mHandler.stop();
        mHandler = null;
    }

    private void createNotification() {
        notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        mBuilder = new NotificationCompat.Builder(this);
        mBuilder.setContentIntent(getDefaultIntent())
                .setPriority(Notification.PRIORITY_DEFAULT)
                .setOngoing(true);

        // 通知效果
        mBuilder.setSmallIcon(R.mipmap.icon_tpms);
        notification = mBuilder.build();

        // -1 marks the start: no percentage yet, so the ticker uses the plain string rather than a
        // formatted one.
        setNotificationContent(DownloadService.IS_DOWNLOADING, R.string.downloading, -1);
    }

    /**
     * Updates the shared builder for the given state and reposts the notification. Both end states
     * reset isFirst and stop the service. While downloading, only the first call sets a ticker:
     * createNotification's call with -1 sets it, and later onLoading calls change just the title.
     */
    private void setNotificationContent(int state, int resId, int downloadPercent) {
        switch (state) {
            case DOWNLOAD_FAILED:
                mBuilder.setContentTitle(getString(resId));
                mBuilder.setTicker(String.format(getResources().getString(resId), downloadPercent));
                isFirst = true;
                stopSelf();
                break;

            case DOWNLOAD_SUCCESS:
                mBuilder.setContentTitle(getString(resId));
                // On success, tapping the notification opens the installer instead of the main
                // screen.
                mBuilder.setContentIntent(getUpdateIntent());
                mBuilder.setTicker(String.format(getResources().getString(resId), downloadPercent));
                isFirst = true;
                stopSelf();
                break;

            // 下载中
            case IS_DOWNLOADING:
                mBuilder.setContentTitle(String.format(getResources().getString(resId), downloadPercent));

                if (isFirst) {
                    if (downloadPercent == -1) {
                        mBuilder.setTicker(getResources().getString(resId));
                    } else {
                        mBuilder.setTicker(String.format(getResources().getString(resId), downloadPercent));
                    }
                    isFirst = false;
                }
                break;
        }

        mBuilder.setProgress(100, downloadPercent, false);
        notification = mBuilder.build();
        // Assigning rather than OR-ing replaces the builder's flags, including the ongoing flag,
        // so the posted notification can be dismissed.
        notification.flags = Notification.FLAG_AUTO_CANCEL;

        notificationManager.notify(notification_id, notification);

        // The final notification is posted first; update() then cancels it and opens the
        // installer.
        if (state == DOWNLOAD_SUCCESS) {
            update();
        }
    }

    private PendingIntent getDefaultIntent() {
        Intent intent = new Intent(this, TpmsMainActivity.class);
        // SINGLE_TOP reuses the main activity when it is already on top instead of stacking
        // another copy.
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        pendingIntent = PendingIntent.getActivity(this, 0, intent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        return pendingIntent;
    }

    private PendingIntent getUpdateIntent() {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        // FileProvider turns the file into a content URI that the installer reads through the
        // granted read permission.
        intent.setDataAndType(FileProvider.getUriForFile(this, Configs.FILE_PROVIDER_AUTHORITY,
                new File(Configs.APK_UPDATE_DIRECTORY, Configs.APP_NAME)), "application/vnd.android.package-archive");
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION);
        pendingIntent = PendingIntent.getActivity(this, 0, intent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        return pendingIntent;
    }

    private void update() {
        L.i(DownloadService.class, "DownloadService.update");
        Intent intent = new Intent(Intent.ACTION_VIEW);

        File updateFile = new File(Configs.APK_UPDATE_DIRECTORY,
                Configs.APP_NAME);
        intent.setDataAndType(FileProvider.getUriForFile(this, Configs.FILE_PROVIDER_AUTHORITY, updateFile),
                "application/vnd.android.package-archive");
        // NEW_TASK is needed to start an activity from a Service context; the read grant lets the
        // installer open the content URI.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION);
        notificationManager.cancel(notification_id);
        startActivity(intent);
        stopSelf();
    }

    /**
     * Static, so isDownloading works without a service instance; it is non-null from the start of
     * a download until onDestroy clears it.
     */
    private static HttpHandler<?> mHandler;

    public static boolean isDownloading() {
        return mHandler != null;
    }

}
