/*
 * Runs the app's scan-parameter fetch against a local VendorServer, which is started before each
 * test and stopped after it, and checks what lands in the SPUtils preferences file. The first test
 * drives the fetch through HelpActivity button clicks; the second calls ScanParamUtil.getParam
 * directly. Both wait for the asynchronous reply by polling the preferences, sleeping real time
 * and advancing the main looper in 25 ms steps.
 */
package zalvotia.net.cn.itpms.utils;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.SharedPreferences;
import android.os.Looper;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBuild;

import java.time.Duration;
import java.util.Map;

import vendor.VendorServer;
import zalvotia.net.cn.itpms.R;
import zalvotia.net.cn.itpms.act.HelpActivity;
import zalvotia.net.cn.itpms.act.InstallActivity;

@RunWith(RobolectricTestRunner.class)
public class ScanParamUtilTest {
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Mode 0 is MODE_PRIVATE; this is the same file SPUtils writes, so the test sees what the code
     * stored.
     */
    private final SharedPreferences sp = app.getSharedPreferences(SPUtils.FILE_NAME, 0);
    private VendorServer server;

    @Before
    public void startServer() throws Exception {
        server = new VendorServer();
        server.start();
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /** A screen opened through openActivity posts the device info once and stores the server's scan and no-signal times. */
    @Test
    public void openActivityPostsDeviceInfoOnceAndStoresServerParams() throws Exception {
        HelpActivity a = Robolectric.buildActivity(HelpActivity.class).setup().get();
        a.findViewById(R.id.bt_install).performClick();
        assertEquals(InstallActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
        // At most 400 rounds of 25 ms, about 10 seconds, stopping once all three keys are present.
        for (int i = 0; i < 400 && !(sp.contains("IS_POST") && sp.contains("SCAN_DURATION") && sp.contains("NO_SIGN_TIME")); i++) {
            Thread.sleep(25);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(25));
        }
        // Reading through getAll checks the stored type as well: Boolean true and Integer 5000 and
        // 30.
        assertEquals(true, sp.getAll().get("IS_POST"));
        assertEquals(5000, sp.getAll().get("SCAN_DURATION"));
        assertEquals(30, sp.getAll().get("NO_SIGN_TIME"));
        Map<String, String> posted = server.lastPosted();
        // The posted model is Build.MODEL as Robolectric reports it, sent together with the
        // package name and version name.
        assertEquals("robolectric", posted.get("model"));
        assertEquals(app.getPackageName(), posted.get("bundle_id"));
        assertEquals("1.24.3", posted.get("app_version"));

        // a second screen: the no-signal time is fetched again, the device info is not posted again
        sp.edit().remove("NO_SIGN_TIME").commit();
        a.findViewById(R.id.bt_use).performClick();
        // At least 20 rounds, about half a second, always pass, so a repeated post would have time
        // to reach the server before assertSame; the cap is 440 rounds.
        for (int i = 0; i < 440 && (i < 20 || !sp.contains("NO_SIGN_TIME")); i++) {
            Thread.sleep(25);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(25));
        }
        assertEquals(30, sp.getAll().get("NO_SIGN_TIME"));
        // The server still holds the same map object, so no new device-info post arrived.
        assertSame(posted, server.lastPosted());
    }

    /** Rule: a model the server has no scan duration for removes the stored SCAN_DURATION. */
    @Test
    public void serverWithoutScanDurationRemovesIt() throws Exception {
        ShadowBuild.setModel("XT-0000");
        // Seeds a value so that its removal can be observed.
        SPUtils.put(app, "SCAN_DURATION", 5000);
        ScanParamUtil.getParam(app);
        // Waits up to about 10 seconds for the key to disappear.
        for (int i = 0; i < 400 && sp.contains("SCAN_DURATION"); i++) {
            Thread.sleep(25);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(25));
        }
        assertFalse(sp.contains("SCAN_DURATION"));
    }
}
