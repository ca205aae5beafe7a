/*
 * Tests two start-up duties of the custom Application. First, its onCreate rewrites stored tyre
 * rows, clearing the no-signal flag and setting a fresh time while keeping the pressure. Second,
 * activity start and stop make it broadcast, only to its own package, whether the app is in front.
 * The DB helper singleton is cleared by reflection first, so rows go into a database tied to this
 * test's application object.
 */
package zalvotia.net.cn.itpms.base;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import zalvotia.net.cn.itpms.provide.DBHelper;
import zalvotia.net.cn.itpms.provide.tpms;
import zalvotia.net.cn.itpms.utils.Configs;

@RunWith(RobolectricTestRunner.class)
public class InitApplicationTest {
    /**
     * The test application is the manifest's InitApplication; the cast fails otherwise.
     */
    private final InitApplication app = (InitApplication) RuntimeEnvironment.getApplication();

    @Test
    public void startUpResetsStoredRows() throws Exception {
        // DBHelper is a singleton: drop the one an earlier test made for its own app.
        for (String name : new String[]{"instance", "mContext"}) {
            // Both fields are static, so set is called with a null target.
            Field field = DBHelper.class.getDeclaredField(name);
            field.setAccessible(true);
            field.set(null, null);
        }
        // One hour before now, so a refreshed time is easy to tell apart from the stored one.
        long old = System.currentTimeMillis() - 3_600_000L;
        for (long id = 1; id <= 2; id++) {
            DBHelper.getInstance(app).addOrReplace(new tpms(id, "2.3", "25", 1L, 0L, 0L, 0L, 0L, 0L,
                    "°C", "Bar", old, 3.0));
        }
        long before = System.currentTimeMillis();
        // onCreate is called again by hand, after the rows exist, so its start-up reset runs over
        // them.
        app.onCreate();
        for (long id = 1; id <= 2; id++) {
            tpms row = InitApplication.getDaoSession().getTpmsDao().load(id);
            assertEquals(0L, (long) row.getIsNoSignal());
            assertTrue(row.getTime() >= before);
            assertEquals("2.3", row.getPressure());
        }
    }

    @Test
    public void activitiesStartingAndStoppingTellFrontOrBackground() {
        // Two activities start, then both stop. The expected list has exactly two broadcasts: true
        // when the first starts and false when the last stops. The second start and the first stop
        // must send nothing.
        ActivityController<Activity> first = Robolectric.buildActivity(Activity.class).create().start();
        ActivityController<Activity> second = Robolectric.buildActivity(Activity.class).create().start();
        first.stop();
        second.stop();
        List<String> sent = new ArrayList<>();
        for (Intent i : shadowOf(app).getBroadcastIntents()) {
            if (Configs.APP_FRONT_DESK.equals(i.getAction())) {
                // The package is recorded as well, so the check also proves each broadcast is
                // limited to this app.
                sent.add(i.getPackage() + " " + i.getBooleanExtra(Configs.APP_FRONT_DESK_DATA, false));
            }
        }
        assertEquals(List.of(app.getPackageName() + " true", app.getPackageName() + " false"), sent);
    }
}
