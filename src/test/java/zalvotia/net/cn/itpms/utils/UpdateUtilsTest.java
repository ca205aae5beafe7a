/*
 * Drives the update check from SettingActivity against a local VendorServer whose reported version
 * each test sets. It covers a newer version fetched by DownloadService, a newer version whose APK
 * is already on disk, and the same version or a stopped server. Each test taps the version text
 * through tapVersion, which waits for a new dialog and returns its title. Set-up clears
 * UpdateUtils' static instance; tear-down stops the server and destroys any service the test
 * built.
 */
package zalvotia.net.cn.itpms.utils;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.Looper;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import vendor.VendorServer;
import zalvotia.net.cn.itpms.R;
import zalvotia.net.cn.itpms.act.SettingActivity;
import zalvotia.net.cn.itpms.service.DownloadService;

@RunWith(RobolectricTestRunner.class)
public class UpdateUtilsTest {
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * The main looper is advanced by hand through this shadow.
     */
    private final ShadowLooper looper = shadowOf(Looper.getMainLooper());
    private VendorServer server;
    private ServiceController<DownloadService> service;

    @Before
    public void startServer() throws Exception {
        server = new VendorServer();
        server.start();
        // Each test stands for a fresh app process: UpdateUtils is kept in a static.
        Field f = UpdateUtils.class.getDeclaredField("instance");
        f.setAccessible(true);
        // The first null is the receiver, because the field is static.
        f.set(null, null);
    }

    @After
    public void stopServer() {
        server.stop();
        // Only the download test builds a service.
        if (service != null) {
            service.destroy(); // as the system does after stopSelf; clears DownloadService.isDownloading()
        }
    }

    /** Taps the version text and waits (bounded) for a dialog other than {@code before}; returns its title. */
    private String tapVersion(SettingActivity a, Dialog before) throws InterruptedException {
        a.findViewById(R.id.tv_version).performClick();
        // before is the dialog already showing (null at first); the wait lasts up to 200 rounds of
        // 25 ms, about 5 seconds.
        for (int i = 0; i < 200 && ShadowDialog.getLatestDialog() == before; i++) {
            Thread.sleep(25);
            looper.idleFor(Duration.ofMillis(25));
        }
        Dialog d = ShadowDialog.getLatestDialog();
        // Returns null if no new dialog appeared in time, so the caller's title comparison fails.
        return d == before ? null : ((TextView) d.findViewById(R.id.tv_dialog_title)).getText().toString();
    }

    /** Newer server version → download dialog → DownloadService fetches the APK with progress; the signer check rejects it. */
    @Test
    public void newerVersionDownloadsApkWithProgressThenSignerCheckRejectsIt() throws Exception {
        // 9.9.9 is newer than 1.24.3, the version the same-version test shows the app reports.
        server.setVersion("9.9.9");
        SettingActivity a = Robolectric.buildActivity(SettingActivity.class).setup().get();
        assertEquals(a.getString(R.string.new_version) + "9.9.9", tapVersion(a, null));
        // The confirm button only records a start request; the service is built and started by
        // hand below.
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_dialog_query).performClick();
        Intent start = shadowOf(app).getNextStartedService();
        assertEquals(DownloadService.class.getName(), start.getComponent().getClassName());
        assertEquals("9.9.9", start.getStringExtra(Configs.SERVER_VER_NAME));

        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // Flags 0 and start id 1.
        service = Robolectric.buildService(DownloadService.class, start).create().startCommand(0, 1);
        // The path DownloadService writes the APK to.
        File apk = new File(Configs.APK_UPDATE_DIRECTORY + Configs.APP_NAME);
        String failed = app.getString(R.string.download_failed);
        List<String> seen = new ArrayList<>();
        long apkLength = -1;
        // Polls notification id 0 for up to 1000 rounds, recording each distinct
        // title-plus-progress pair in order, until the failed title with progress 0 appears. Each
        // round runs one queued main-looper task, or sleeps 10 ms when the looper is idle so the
        // download thread can post more.
        for (int i = 0; i < 1000 && !seen.contains(failed + " 0"); i++) {
            Notification n = shadowOf(nm).getNotification(0);
            String s = n.extras.getCharSequence(Notification.EXTRA_TITLE) + " " + n.extras.getInt(Notification.EXTRA_PROGRESS);
            if (!seen.contains(s)) {
                seen.add(s);
                // The length is taken when progress first reads 100, before the signer check
                // deletes the file.
                apkLength = s.endsWith(" 100") ? apk.length() : apkLength;
            }
            if (looper.isIdle()) {
                Thread.sleep(10);
            } else {
                looper.runOneTask();
            }
        }
        // The first notification carries progress -1.
        assertEquals(app.getString(R.string.downloading) + " -1", seen.get(0));
        assertTrue(seen.toString(), seen.contains(app.getString(R.string.is_downloading) + " 100"));
        // 262144 bytes, 256 KiB, is the size the server serves.
        assertEquals(262144, apkLength);
        assertEquals(failed + " 0", seen.get(seen.size() - 1));
        // The rejected APK is deleted, the service stops itself and no installer is started.
        assertFalse(apk.exists());
        assertTrue(shadowOf(service.get()).isStoppedBySelf());
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    /**
     * Rule: versions compare part by part as numbers (1.100.0 is newer than 1.24.3); an APK of the server's version
     * already downloaded is offered for installing, and the installer gets it as a content URI it may read.
     */
    @Test
    public void numericallyNewerVersionAlreadyDownloadedIsInstalledThroughFileProvider() throws Exception {
        // 1.100.0 is newer because 100 > 24 as numbers, although "100" sorts before "24" as text.
        server.setVersion("1.100.0");
        // Configs took its folders from the storage of the test that first loaded it; one process has one storage.
        ShadowEnvironment.setExternalStorageDirectory(new File(Configs.STORAGE_DIRECTORY).getParentFile().toPath());
        File apk = new File(Configs.APK_UPDATE_DIRECTORY + Configs.APP_NAME);
        apk.getParentFile().mkdirs();
        // Three bytes suffice, because the package manager shadow answers for this path with the
        // archive info set below.
        Files.write(apk.toPath(), new byte[]{1, 2, 3});
        PackageInfo archive = new PackageInfo();
        archive.packageName = app.getPackageName();
        archive.versionName = "1.100.0";
        archive.applicationInfo = new ApplicationInfo(app.getApplicationInfo());
        // The archive reports this app's package and the server's version, which makes it the APK
        // offered for installing.
        shadowOf(app.getPackageManager()).setPackageArchiveInfo(apk.getPath(), archive);
        SettingActivity a = Robolectric.buildActivity(SettingActivity.class).setup().get();
        assertEquals(a.getString(R.string.new_version) + "1.100.0", tapVersion(a, null));
        Dialog d = ShadowDialog.getLatestDialog();
        // With the APK present, the confirm button reads update_now instead of starting a
        // download.
        assertEquals(a.getString(R.string.update_now), ((TextView) d.findViewById(R.id.btn_dialog_query)).getText().toString());
        d.findViewById(R.id.btn_dialog_query).performClick();
        Intent install = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        // The URI is built from the FileProvider authority, the "update" path segment and the APK
        // file name.
        assertEquals(Uri.parse("content://" + Configs.FILE_PROVIDER_AUTHORITY + "/update/" + Configs.APP_NAME), install.getData());
        // Masks out other flags to check only the read grant.
        assertEquals(Intent.FLAG_GRANT_READ_URI_PERMISSION, install.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION);
        // Removes the APK so that a later test does not find it already downloaded.
        apk.delete();
    }

    /** Rule: the same version, and an unreachable server, both end in the "latest version" dialog, on the screen that asked, and no download. */
    @Test
    public void sameVersionOrUnreachableServerShowsLatestVersionDialog() throws Exception {
        server.setVersion("1.24.3");
        SettingActivity a = Robolectric.buildActivity(SettingActivity.class).setup().get();
        String latest = a.getString(R.string.already_last_version);
        assertEquals(latest, tapVersion(a, null));
        SettingActivity later = Robolectric.buildActivity(SettingActivity.class).setup().get();
        // Passing the first dialog as before makes only a new dialog count.
        assertEquals(latest, tapVersion(later, ShadowDialog.getLatestDialog()));
        // The dialog's context wraps the activity; getBaseContext unwraps it so the two can be
        // compared.
        assertSame("the screen that asked shows the answer", later, ((ContextWrapper) ShadowDialog.getLatestDialog().getContext()).getBaseContext());
        // Stopping the server makes it unreachable for the next tap.
        server.stop();
        assertEquals(latest, tapVersion(a, ShadowDialog.getLatestDialog()));
        // Neither case started DownloadService.
        assertNull(shadowOf(app).getNextStartedService());
    }
}
