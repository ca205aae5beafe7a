/*
 * Checks the home-screen TpmsWidget against rows stored through DBHelper. It covers what the
 * widget shows per wheel, that placing it starts MainService, that a DATA_CHANGE broadcast redraws
 * it from the database, and where taps on wheels lead. setUp clears DBHelper's static instance and
 * context so each test gets a helper for its own application. place creates the widget through the
 * shadow AppWidgetManager, then sends the enabled and update broadcasts in that order.
 */
package zalvotia.net.cn.itpms.view;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAppWidgetManager;

import java.lang.reflect.Field;

import zalvotia.net.cn.itpms.R;
import zalvotia.net.cn.itpms.act.ChooseDeviceActivity;
import zalvotia.net.cn.itpms.act.TpmsMainActivity;
import zalvotia.net.cn.itpms.provide.DBHelper;
import zalvotia.net.cn.itpms.provide.tpms;
import zalvotia.net.cn.itpms.service.MainService;
import zalvotia.net.cn.itpms.utils.Configs;

@RunWith(RobolectricTestRunner.class)
public class TpmsWidgetTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private ShadowAppWidgetManager widgets;
    private int id;

    @Before
    public void setUp() throws Exception {
        // DBHelper is a singleton: drop the one an earlier test made for its own app.
        for (String name : new String[]{"instance", "mContext"}) {
            Field field = DBHelper.class.getDeclaredField(name);
            field.setAccessible(true);
            field.set(null, null);
        }
        widgets = shadowOf(AppWidgetManager.getInstance(app));
    }

    private void store(long id, String bar, long lowPressure) {
        // Temperature "25", °C and Bar units, 3.0 V and the current time; as the asserts show, id
        // 1 is the left front, 2 the left rear and 4 the right rear.
        DBHelper.getInstance(app).addOrReplace(new tpms(id, bar, "25", 0L, 0L, 0L, 0L, lowPressure, 0L,
                "°C", "Bar", System.currentTimeMillis(), 3.0));
    }

    /** Places the widget as the launcher does: enabled, then updated. */
    private View place() {
        id = widgets.createWidget(TpmsWidget.class, R.layout.tpms_widget);
        TpmsWidget provider = (TpmsWidget) widgets.getAppWidgetProviderFor(id);
        provider.onReceive(app, new Intent(AppWidgetManager.ACTION_APPWIDGET_ENABLED));
        provider.onReceive(app, new Intent(AppWidgetManager.ACTION_APPWIDGET_UPDATE)
                .putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, new int[]{id}));
        // getViewFor returns the view built from the widget's latest RemoteViews.
        return widgets.getViewFor(id);
    }

    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    private static int image(View view, int id) {
        // getCreatedFromResId gives the drawable resource the image was set from.
        return shadowOf(((ImageView) view.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    @Test
    public void showsStoredWheelsAndRefreshesOnDataChange() {
        store(1, "2.3", 0);
        store(2, "1.8", 1);
        store(3, "2.4", 0);
        View view = place();
        assertEquals("2.3 Bar", text(view, R.id.tv_pressure_lf));
        assertEquals("25 °C", text(view, R.id.tv_temp_lf));
        assertEquals(R.drawable.iv_widget_lf, image(view, R.id.iv_left_front));
        // Wheel 2 was stored with lowPressure 1, so it shows the wrong-state image, while the
        // normal left front shows its plain image.
        assertEquals(R.drawable.iv_widget_wrong_lr, image(view, R.id.iv_left_rear));
        // Wheel 4 has no row yet, so the widget prompts to bind a device.
        assertEquals(app.getString(R.string.pls_bind_device), text(view, R.id.tv_no_device_rr));
        assertEquals(MainService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
        // Cleared so the later null check sees only services started after this point.
        shadowOf(app).clearStartedServices();

        store(4, "2.5", 0);
        // setPackage makes the broadcast explicit to this app; idling the looper delivers it.
        app.sendBroadcast(new Intent(Configs.DATA_CHANGE).setPackage(app.getPackageName()));
        shadowOf(Looper.getMainLooper()).idle();
        view = widgets.getViewFor(id);
        assertEquals("2.5 Bar", text(view, R.id.tv_pressure_rr));
        // The bind prompt becomes empty once wheel 4 has data.
        assertEquals("", text(view, R.id.tv_no_device_rr));
        // A data-change refresh does not start MainService again.
        assertNull(shadowOf(app).getNextStartedService());
    }

    @Test
    public void clicksOpenMainForBoundAndBindScreenForUnboundWheels() {
        store(1, "2.3", 0);
        View view = place();
        // Drops activities started while placing, so only the tap results are read.
        shadowOf(app).clearNextStartedActivities();
        view.findViewById(R.id.iv_left_front).performClick();
        assertEquals(TpmsMainActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        // The right rear has no stored row, so its tap opens the bind screen instead of the main
        // screen.
        view.findViewById(R.id.iv_right_rear).performClick();
        assertEquals(ChooseDeviceActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }
}
