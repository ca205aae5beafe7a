/*
 * Walks the app from its launcher screen under Robolectric, with native graphics at a 360x640 dp
 * xhdpi configuration. The loop opens a screen, records it, lets the main looper run for two
 * seconds so posted and delayed work fires, then follows the next activity that screen started.
 * The walk stops when no screen was started, when the start has no component, or after five
 * screens. Opening a screen always creates it first, then starts any MainService it requested and
 * registers that service's binder, so a later bindService reaches the same instance. VendorServer
 * runs for the whole walk and is stopped even when a step throws.
 */
package zalvotia.net.cn.itpms;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.IBinder;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import vendor.VendorServer;
import zalvotia.net.cn.itpms.act.WelcomeActivity;
import zalvotia.net.cn.itpms.service.MainService;

/**
 * The start: the host's part, not a test. Launches WelcomeActivity as the launcher does, follows each screen the
 * app opens (ticking and accepting the agreement as a user would), starts the service the main screen asks for,
 * prints each screen's visible texts and writes a PNG of it to target/screens/.
 * Run with {@code mvn -q test -Dtest=Start}.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class Start {

    @Test
    public void start() throws Exception {
        // MediaPlayer is the host's: each voice clip plays as a 300 ms sound.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(300, 0));
        VendorServer server = new VendorServer();
        server.start();
        try {
            Application app = RuntimeEnvironment.getApplication();
            // Built like the launcher's own intent, so WelcomeActivity sees the same action and
            // category as on a device.
            Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                    .setClass(app, WelcomeActivity.class);
            Activity activity = open(app, WelcomeActivity.class, launch);
            // The counter caps the walk at five screens, so screens that keep opening each other
            // cannot loop forever.
            for (int i = 0; activity != null && i < 5; i++) {
                show(activity);
                if (activity.getClass().getSimpleName().equals("AgreementActivity")) {
                    ((CheckBox) activity.findViewById(R.id.cb_agreement)).setChecked(true);
                    activity.findViewById(R.id.btn_agreement).performClick();
                }
                // Two seconds of simulated time lets posted and delayed messages run before the
                // started screens are read.
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
                activity = next(app, activity);
            }
        } finally {
            server.stop();
        }
    }

    /** Creates and starts each service the app asked for, and hands it to the screens that bind it. */
    private static void startServices(Application app) {
        Intent intent;
        // Drains every queued start request; requests for services other than MainService are
        // taken off the queue and ignored.
        while ((intent = shadowOf(app).getNextStartedService()) != null) {
            if (MainService.class.getName().equals(intent.getComponent().getClassName())) {
                // Building with the app's own intent means onStartCommand sees the extras the app
                // sent.
                ServiceController<MainService> service = Robolectric.buildService(MainService.class, intent).create();
                service.startCommand(0, 1);
                // The binder from onBind is registered for the MainService component, so a later
                // bindService connects to this instance without Robolectric creating another one.
                IBinder binder = service.get().onBind(intent);
                shadowOf(app).setComponentNameAndServiceForBindService(
                        new ComponentName(app, MainService.class), binder);
                System.out.println("== service started: " + MainService.class.getSimpleName());
            }
        }
    }

    private static Activity next(Application app, Activity from) throws Exception {
        Intent intent = shadowOf(from).getNextStartedActivity();
        // A start with no component, such as an implicit intent aimed at a system screen, ends the
        // walk.
        if (intent == null || intent.getComponent() == null) {
            return null;
        }
        @SuppressWarnings("unchecked")
        Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        return open(app, cls, intent);
    }

    /** Creates the screen, starts the services its onCreate asked for, then shows it. */
    private static <T extends Activity> Activity open(Application app, Class<T> cls, Intent intent) {
        ActivityController<T> controller = Robolectric.buildActivity(cls, intent).create();
        // Services are started right after create and before start and resume, since the request
        // comes from onCreate.
        startServices(app);
        return controller.start().postCreate(null).resume().visible().get();
    }

    private static void show(Activity activity) throws Exception {
        String name = activity.getClass().getSimpleName();
        View root = activity.getWindow().getDecorView();
        System.out.println("== screen: " + name);
        printTexts(root);
        File dir = new File("target/screens");
        dir.mkdirs();
        // Both sides are kept at 1 or more because createBitmap throws for a zero size, which a
        // view that was never laid out would give.
        Bitmap bitmap = Bitmap.createBitmap(Math.max(root.getWidth(), 1), Math.max(root.getHeight(), 1),
                Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        // The file is named after the screen class, so a screen shown twice overwrites its earlier
        // image.
        try (FileOutputStream out = new FileOutputStream(new File(dir, name + ".png"))) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    private static void printTexts(View view) {
        // A hidden or gone view is skipped together with all its children, so only what is on
        // screen is printed.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("   " + ((TextView) view).getText());
        }
        // Children are visited depth-first in child order, which is the order their texts are
        // printed.
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                printTexts(group.getChildAt(i));
            }
        }
    }
}
